/*
 * A floating comment bubble: a styled background, centred text and a delete icon that starts
 * hidden, laid out at a fixed height with a width that follows the text. fadeIn plays a
 * half-second appear animation and schedules fadeOutTask, which fades the view and then detaches
 * it from its parent. Each tap wobbles the view harder and postpones the fade, and on a bubble the
 * current user sent it also reveals the delete icon. The icon starts confirmDelete, which checks
 * the balance through ChargeService and sets up a confirmation dialog whose confirm callback runs
 * deleteDanmu, shrinking the view away and asking DanmuManager to remove the model. setModel must
 * run before the icon is tapped, because the delete path reads model.senderId.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeRecord;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.group.CardBinding;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;

import java.util.ArrayList;

public class DanmuView extends ViewGroup {
    protected View backgroundView;
    protected TextView textView;
    private ImageView deleteIcon;
    /**
     * Style index handed to ViewTools.applyTextColor and read back by getDanmu; setModel applies
     * its own style without changing this field, and the same holds for backgroundStyle.
     */
    private int foregroundStyle = 0;
    private int backgroundStyle = 0;
    private Danmu model;

    /**
     * Last value given to setText, which getDanmu copies; setModel leaves it untouched.
     */
    protected String text = "";

    /**
     * Taps in the current burst: each tap adds one and resetTask takes one away every 500 ms, so
     * rapid tapping makes the wobble wider and longer.
     */
    private int clickCount = 0;
    /**
     * True when the current user sent this bubble. It is set by the constructor or by setModel and
     * never cleared, and it picks the longer fade delay and the delete icon on tap.
     */
    private boolean selfSent = false;

    public DanmuView(Context context, boolean selfSent) {
        super(context);
        this.selfSent = selfSent;
        backgroundView = new View(getContext());
        addView(backgroundView);
        textView = new TextView(getContext());
        textView.setPadding(DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12), 0);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        addView(textView);
        deleteIcon = new ImageView(getContext());
        deleteIcon.setImageResource(R.drawable.danmu_delete);
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        addView(deleteIcon);
        // onMeasure reserves extra width for the icon only while it is visible, so a hidden icon
        // costs no space.
        DisplayUtil.hideAll(new View[]{deleteIcon});
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending fade and the running animation lets a tap keep the bubble
                // alive and restart the wobble from rest.
                removeCallbacks(fadeOutTask);
                clearAnimation();
                clickCount++;
                // Angle and duration scale with clickCount: the third quick tap swings up to 15
                // degrees either way around the centre, for 4 cycles over 3000 ms.
                RotateAnimation shakeAnimation = new RotateAnimation(0f, 5f * clickCount, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shakeAnimation.setInterpolator(new CycleInterpolator(clickCount + 1));
                shakeAnimation.setDuration(clickCount * 1000);
                startAnimation(shakeAnimation);
                // Removing before posting keeps a single resetTask chain pending, so the decay
                // restarts 500 ms after each tap.
                removeCallbacks(resetTask);
                scheduleReset();
                // Own bubbles stay 5 s past the wobble so the delete icon can be reached; other
                // bubbles fade 200 ms after it, for example 1200 ms after a first tap.
                if (DanmuView.this.selfSent) {
                    relayout();
                    postDelayed(fadeOutTask, clickCount * 1000 + 5000);
                } else {
                    postDelayed(fadeOutTask, clickCount * 1000 + 200);
                }
            }
        });
    }

    /**
     * Fades over 500 ms and detaches the view at the end; setFillAfter keeps the view transparent
     * between the end of the animation and the detach.
     */
    private DelayedTask fadeOutTask = new DelayedTask() {
        @Override
        public void execute() {
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DisplayUtil.detachFromParent(DanmuView.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            fadeOutAnimation.setDuration(500);
            startAnimation(fadeOutAnimation);
        }
    };

    /**
     * Without a tap or a delete, the bubble is gone about 3.5 s later: a 3 s delay plus the 500 ms
     * fade.
     */
    public void fadeIn() {
        AlphaAnimation appearAnimation = new AlphaAnimation(0f, 1f);
        appearAnimation.setDuration(500);
        startAnimation(appearAnimation);
        postDelayed(fadeOutTask, 3000);
    }

    /**
     * Exit used by deleteDanmu: a 500 ms jitter of up to 5 dp on each axis, then a 100 ms shrink
     * to 30% toward the top-left corner with a fade, then a detach 200 ms later, about 700 ms in
     * all.
     */
    private void shake() {
        int xFar = (int) (Math.random() * DisplayUtil.dpToPx(5));
        int yFar = (int) (Math.random() * DisplayUtil.dpToPx(5));
        TranslateAnimation shakeAnimation = new TranslateAnimation(0, xFar, 0, yFar);
        shakeAnimation.setInterpolator(new CycleInterpolator(5));
        shakeAnimation.setDuration(500);
        startAnimation(shakeAnimation);
        postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(100);
                animationSet.setFillAfter(true);
                animationSet.addAnimation(new ScaleAnimation(1, 0.3f, 1, 0.3f));
                animationSet.addAnimation(new AlphaAnimation(1f, 0f));
                startAnimation(animationSet);
                postDelayed(new DelayedTask() {
                    @Override
                    public void execute() {
                        DisplayUtil.detachFromParent(DanmuView.this);
                    }
                }, 200);
            }
        }, 500);
    }

    /**
     * Reveals the icon, then re-measures and lays out at the current left/top, so the bubble
     * widens to the right without moving; onMeasure ignores the 0 specs.
     */
    private void relayout() {
        DisplayUtil.showAll(new View[]{deleteIcon});
        deleteIcon.requestLayout();
        measure(0, 0);
        DisplayUtil.layoutAt(this, getLeft(), getTop());
    }

    /**
     * Decays clickCount by one every 500 ms until it reaches zero; for example, three quick taps
     * are back to zero 1.5 s after the last one.
     */
    private DelayedTask resetTask = new DelayedTask() {
        @Override
        public void execute() {
            clickCount--;
            if (clickCount <= 0) {
                removeCallbacks(resetTask);
            } else {
                scheduleReset();
            }
        }
    };

    private void scheduleReset() {
        postDelayed(resetTask, 500);
    }

    /**
     * Cancels the fade so the bubble stays while the balance request and dialog are pending; the
     * failure, shortfall, confirm and cancel paths repost it 50 ms later.
     */
    private void confirmDelete() {
        removeCallbacks(fadeOutTask);
        ChargeService.getInstance().requestCharge(new ChargeService.ChargeListener() {
            @Override
            public void onBalance(int balance) {
                // Deleting one's own bubble is free, so the balance is not checked on this path.
                if (model.senderId == AppUser.getUserId()) {
                    AppContext.getUiDispatcher().dialog().setMessage("确定要删除弹幕吗").setConfirmCallback(new ErrorCallback() {
                        @Override
                        public void onError(Exception e) {
                            deleteDanmu();
                        }
                    }).setDialogCallback(new PopupDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            postDelayed(fadeOutTask, 50);
                        }

                        @Override
                        public void onCancel() {
                            postDelayed(fadeOutTask, 50);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    return;
                }
                // Other users' bubbles cost 5: a balance of 4 only shows the shortfall message,
                // while 5 or more leads to the paid confirmation.
                if (balance < 5) {
                    AppContext.getUiDispatcher().dialog().setMessage("删除别人的弹幕需要消耗5个聊豆，你的聊豆余额不足，评论点赞可以获得更多聊豆").show();
                    postDelayed(fadeOutTask, 50);
                } else {
                    AppContext.getUiDispatcher().dialog().setMessage("删除别人的弹幕需要消耗5个聊豆，确定删除吗？").setConfirmCallback(new ErrorCallback() {
                        @Override
                        public void onError(Exception e) {
                            deleteDanmu();
                        }
                    }).setDialogCallback(new PopupDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            postDelayed(fadeOutTask, 50);
                        }

                        @Override
                        public void onCancel() {
                            postDelayed(fadeOutTask, 50);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }

            @Override
            public void onRecords(ArrayList<ChargeRecord> records) {

            }

            @Override
            public void onFailed(int errorCode) {
                // If the balance cannot be fetched, nothing is deleted and the normal fade
                // resumes.
                postDelayed(fadeOutTask, 50);
            }
        });

    }

    /**
     * shake detaches the view after about 700 ms, the model leaves the card's list at once, and
     * the DanmuManager request waits 250 ms, partway through the exit animation.
     */
    private void deleteDanmu() {
        shake();
        removeFromParent();
        postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                DanmuManager.getInstance().removeDanmu(model, new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        // The success toast is shown from the callback's onError method.
                        AppContext.getUiDispatcher().toast("删除成功");
                    }
                });
            }
        }, 250);
    }

    /**
     * Only removes the model from the parent card's feed list; with no parent, or a parent of
     * another type, nothing changes, and the view itself is detached by shake.
     */
    private void removeFromParent() {
        if (getParent() == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent instanceof WaGroupStreamCombinationCard) {
            CardBinding cardBinding = ((WaGroupStreamCombinationCard) parent).mModel;
            cardBinding.feed.danmus.remove(model);
        }
    }

    public void setForegroundStyle(int foregroundStyle) {
        this.foregroundStyle = foregroundStyle;
        ViewTools.applyTextColor(textView, foregroundStyle);
    }

    public void setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        ViewTools.applyBackground(backgroundView, backgroundStyle);
    }

    /**
     * Re-measures and lays out at the current left/top, so the width tracks the new text without
     * moving the bubble.
     */
    public void setText(String text) {
        this.text = text;
        textView.setText(this.text);
        measure(0, 0);
        DisplayUtil.layoutAt(this, getLeft(), getTop());
    }

    /**
     * Builds a fresh Danmu from the values last passed to setText and the style setters; its other
     * fields keep their defaults.
     */
    public Danmu getDanmu() {
        Danmu danmu = new Danmu();
        danmu.text = text;
        danmu.foregroundStyle = foregroundStyle;
        danmu.backgroundStyle = backgroundStyle;
        return danmu;
    }

    public void setModel(Danmu danmu) {
        model = danmu;
        // A sender id of 0 never counts as the current user, even when AppUser reports 0.
        if (danmu.senderId == AppUser.getUserId() && danmu.senderId != 0) {
            // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to
            // be set again on the next line.
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
            selfSent = true;
        }
        // Writes the model straight to the child views; the text and style fields that getDanmu
        // reads stay as they were.
        textView.setText(danmu.text);
        textView.requestLayout();
        ViewTools.applyTextColor(textView, danmu.foregroundStyle);
        ViewTools.applyBackground(backgroundView, danmu.backgroundStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored: the height is always 28 dp, and the width is the text's
        // natural width plus dipToPx(18) while the icon shows.
        int height = DisplayUtil.dpToPx(28);
        // A spec of 0 is UNSPECIFIED with size 0, so the text takes whatever width it asks for.
        textView.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        DisplayUtil.measureSquare(deleteIcon, DisplayUtil.dpToPx(22));
        int width = textView.getMeasuredWidth();
        if (deleteIcon.getVisibility() == VISIBLE) {
            width += DisplayUtil.dipToPx(18);
        }
        DisplayUtil.measureExactly(backgroundView, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(backgroundView, 0, 0);
        DisplayUtil.layoutAt(textView, 0, 0);
        // The 22 dp icon sits 2 dp below the top, with its left edge 24 dp in from the bubble's
        // right edge.
        DisplayUtil.layoutAt(deleteIcon, getMeasuredWidth() - DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(2));
    }
}

/*
 * Shows a full-screen overlay menu of post-type buttons over a dark mask, plus a drafts button
 * near the bottom. show attaches the view to the app overlay and slides the buttons up;
 * hideWithCallback slides them down, then detaches after 300 ms and runs the given callback. Every
 * button except the danmaku one hides the menu first and then pushes a WaEditUGCView opened in its
 * own mode string. The animating flag shared by show and hide drops calls made while a transition
 * is still running. The danmaku button only shows once a target list has been set, and onLayout
 * picks one of two button arrangements by its visibility.
 */
package cn.fenbedex.talkmoment.home.user.ugc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.list.WaChatListView;
import cn.fenbedex.talkmoment.home.user.GroupStreamPanel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;

import unnamed.DanmuEditLayer;
import unnamed.DisplayUtil;
import unnamed.RoundedButton;
import unnamed.ThrottledClickListener;

public class UgcMenuView extends ViewGroup {
    private UgcMenuItem imageButton;
    private UgcMenuItem textButton;
    private UgcMenuItem videoButton;
    private UgcMenuItem repostButton;
    private UgcMenuItem danmakuButton;
    private UgcMenuItem activityButton;
    private UgcMenuItem voteButton;
    private RoundedButton draftButton;
    private View footer;
    private View mask;

    /**
     * Set by showWithCallback and called at the start of every later hide; it is never cleared, so
     * it fires again on each hide.
     */
    private ResultCallback closeCallback;
    /**
     * True from the start of a show or hide until its 300 ms delayed task finishes; show and hide
     * return early while it is set.
     */
    private boolean animating = false;
    /**
     * Targets for the danmaku editor, set through setRecycleView; when both are set, recycleUser
     * wins.
     */
    private GroupStreamPanel recycleUser;
    private WaChatListView recycleChatList;

    public UgcMenuView(Context context, final FansGroupModel model, boolean editFans) {
        super(context);
        initViews(model);
    }

    private void initViews(final FansGroupModel model) {
        // Added first so it draws behind every button.
        mask = new View(getContext());
        mask.setBackgroundColor(0xcc000000);
        addView(mask);
        // A tap that reaches the menu itself rather than a button closes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        imageButton = new UgcMenuItem(getContext(), 2131231178, "图片");
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the editor only after the hide finishes means the overlay has already
                // been detached when the page is pushed.
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("image");

                    }
                });
            }
        });
        addView(imageButton);

        textButton = new UgcMenuItem(getContext(), 2131231181, "文字");
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("text");
                    }
                });
            }
        });
        addView(textButton);

        videoButton = new UgcMenuItem(getContext(), 2131231182, "视频");
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("video");
                    }
                });
            }
        });
        addView(videoButton);

        activityButton = new UgcMenuItem(getContext(), 2131231174, "活动");
        // Uses ThrottledClickListener instead of a plain listener, as the vote button does too.
        activityButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("activity_edit");

                    }
                });
            }
        });
        addView(activityButton);

        voteButton = new UgcMenuItem(getContext(), 2131231183, "投票");
        voteButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("vote_edit");

                    }
                });
            }
        });
        addView(voteButton);

        repostButton = new UgcMenuItem(getContext(), 2131231179, "转帖");
        repostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("import");
                    }
                });
            }
        });
        addView(repostButton);

        danmakuButton = new UgcMenuItem(getContext(), 2131231175, "弹幕");
        danmakuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        // If neither target has been set, the menu closes and nothing else
                        // happens.
                        if (recycleUser != null) {
                            DanmuEditLayer.create(getContext(), recycleUser);
                        } else if (recycleChatList != null) {
                            DanmuEditLayer.create(getContext(), recycleChatList);
                        }
                    }
                });
            }
        });
        addView(danmakuButton);
        // Without a model the danmaku button starts hidden, which also switches onLayout to the
        // six-button arrangement.
        if (model == null) {
            DisplayUtil.hideAll(danmakuButton);
        }


        draftButton = new RoundedButton(getContext());
        draftButton.setText("草稿箱");
        draftButton.setTextSize(14);
        draftButton.setBackgroundResource(2131231829);
        // Opens the editor in draft mode, presumably to list stored drafts; it is not animated by
        // show or hide.
        draftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWithCallback(new ResultCallback<Exception>() {
                    @Override
                    public void onResult(Exception e) {
                        WaEditUGCView host = new WaEditUGCView(getContext(), model);
                        AppContext.getInstance().pushPage(host, host.getUGCViewCallback());
                        host.openEditor("draft");
                    }
                });
            }
        });
        addView(draftButton);

        footer = new View(getContext());
        footer.setBackgroundResource(2131231176);
        addView(footer);
    }

    /**
     * Each overload makes the danmaku button visible again, even when the menu was built without a
     * model.
     */
    public void setRecycleView(GroupStreamPanel view) {
        recycleUser = view;
        DisplayUtil.showAll(danmakuButton);
    }

    public void setRecycleView(WaChatListView view) {
        recycleChatList = view;
        DisplayUtil.showAll(danmakuButton);
    }

    public void showWithCallback(ResultCallback callback) {
        this.closeCallback = callback;
        show();
    }

    /**
     * Show animations run 500 ms plus a random start offset of up to 100 ms, so animating clears
     * at 300 ms while the buttons are still moving, and a hide can start mid-slide.
     */
    public void show() {
        if (animating) {
            return;
        }
        animating = true;
        AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation.setDuration(300);
        mask.startAnimation(fadeAnimation);

        imageButton.startAnimation(createShowAnimation());
        repostButton.startAnimation(createShowAnimation());
        activityButton.startAnimation(createShowAnimation());
        voteButton.startAnimation(createShowAnimation());
        textButton.startAnimation(createShowAnimation());
        videoButton.startAnimation(createShowAnimation());
        danmakuButton.startAnimation(createShowAnimation());

        // Attached after the animations are started, so the buttons first draw from 300 dp below
        // their place.
        AppContext.getInstance().overlay.attach(this);

        AppContext.getInstance().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                animating = false;
            }
        }, 300);
    }

    public void hide() {
        hideWithCallback(null);
    }

    /**
     * A second call during a running show or hide is dropped, so its callback never runs.
     */
    public void hideWithCallback(final ResultCallback callback) {
        if (animating) {
            return;
        }
        animating = true;

        // Runs before the animation starts, so the caller hears of the close about 300 ms before
        // the view is detached.
        if (closeCallback != null) {
            closeCallback.onResult(null);
        }

        AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(300);
        // fillAfter keeps the mask faded out until the detach, so it does not flash back for a
        // frame.
        fadeAnimation.setFillAfter(true);
        mask.startAnimation(fadeAnimation);

        imageButton.startAnimation(createHideAnimation());
        repostButton.startAnimation(createHideAnimation());
        activityButton.startAnimation(createHideAnimation());
        voteButton.startAnimation(createHideAnimation());
        textButton.startAnimation(createHideAnimation());
        videoButton.startAnimation(createHideAnimation());
        danmakuButton.startAnimation(createHideAnimation());
        // 300 ms covers the longest hide animation: 200 ms plus at most 100 ms of random offset.
        AppContext.getInstance().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                AppContext.getInstance().overlay.detach(UgcMenuView.this);
                if (callback != null) {
                    callback.onResult(null);
                }
                animating = false;
            }
        }, 300);
    }

    /**
     * Slides a button from 300 dp below into place; the overshoot makes it pass its spot slightly
     * and settle back.
     */
    private TranslateAnimation createShowAnimation() {
        TranslateAnimation transitionAnimation = new TranslateAnimation(0, 0, DisplayUtil.dpToPx(300), 0);
        transitionAnimation.setInterpolator(new OvershootInterpolator(1.0f));
        // A random 0–100 ms offset per button staggers the buttons so they do not all move
        // together.
        transitionAnimation.setStartOffset((long) (Math.random() * 100));
        transitionAnimation.setDuration(500);
        return transitionAnimation;
    }

    /**
     * fillAfter keeps each button at 300 dp below until the detach, as the hide delay runs past
     * each button's own animation.
     */
    private TranslateAnimation createHideAnimation() {
        TranslateAnimation transitionAnimation = new TranslateAnimation(0, 0, 0, DisplayUtil.dpToPx(300));
        transitionAnimation.setStartOffset((long) (Math.random() * 100));
        transitionAnimation.setDuration(200);
        transitionAnimation.setFillAfter(true);
        return transitionAnimation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        DisplayUtil.measureExactly(mask, width, height);

        // A spec of 0 is UNSPECIFIED; UgcMenuItem ignores the spec anyway and always sizes itself
        // to 60 × 88 dp.
        imageButton.measure(0, 0);
        textButton.measure(0, 0);
        videoButton.measure(0, 0);
        activityButton.measure(0, 0);
        voteButton.measure(0, 0);
        repostButton.measure(0, 0);
        danmakuButton.measure(0, 0);

        // The draft button and footer get fixed sizes here, not sizes taken from their content.
        DisplayUtil.measureExactly(draftButton, DisplayUtil.dipToPx(100), DisplayUtil.dipToPx(32));
        DisplayUtil.measureExactly(footer, DisplayUtil.dpToPx(18), DisplayUtil.dpToPx(18));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DisplayUtil.layoutAt(mask, 0, 0);
        // Everything is placed relative to imageButton, which sits at the center shifted up 24 dp.
        // With danmaku shown, text sits 108 dp above and danmaku 108 dp below, with pairs 96 dp to
        // each side; without it the lower pair moves in to 64 dp at 74 dp below.
        if (danmakuButton.getVisibility() == View.VISIBLE) {
            DisplayUtil.layoutAt(imageButton,
                    (getMeasuredWidth() - imageButton.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - imageButton.getMeasuredHeight()) / 2 - DisplayUtil.dpToPx(24));
            DisplayUtil.layoutAt(textButton, imageButton.getLeft(), imageButton.getTop() - DisplayUtil.dpToPx(108));
            // These pairs mix dipToPx and dpToPx; voteButton and repostButton copy the top of
            // their partner so each pair stays level.
            DisplayUtil.layoutAt(videoButton, imageButton.getLeft() - DisplayUtil.dpToPx(96), imageButton.getTop() - DisplayUtil.dipToPx(46));
            DisplayUtil.layoutAt(voteButton, imageButton.getLeft() + DisplayUtil.dpToPx(96), videoButton.getTop());
            DisplayUtil.layoutAt(activityButton, imageButton.getLeft() - DisplayUtil.dpToPx(96), imageButton.getTop() + DisplayUtil.dipToPx(58));
            DisplayUtil.layoutAt(repostButton, imageButton.getLeft() + DisplayUtil.dpToPx(96), activityButton.getTop());
            DisplayUtil.layoutAt(danmakuButton, imageButton.getLeft(), imageButton.getTop() + DisplayUtil.dipToPx(108));
        } else {
            DisplayUtil.layoutAt(imageButton, (getMeasuredWidth() - imageButton.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - imageButton.getMeasuredHeight()) / 2 - DisplayUtil.dpToPx(24));
            DisplayUtil.layoutAt(textButton, imageButton.getLeft(), imageButton.getTop() - DisplayUtil.dpToPx(108));
            DisplayUtil.layoutAt(videoButton, imageButton.getLeft() - DisplayUtil.dpToPx(96), imageButton.getTop() - DisplayUtil.dpToPx(32));
            DisplayUtil.layoutAt(voteButton, imageButton.getLeft() + DisplayUtil.dpToPx(96), videoButton.getTop());
            DisplayUtil.layoutAt(activityButton, imageButton.getLeft() - DisplayUtil.dpToPx(64), imageButton.getTop() + DisplayUtil.dpToPx(74));
            DisplayUtil.layoutAt(repostButton, imageButton.getLeft() + DisplayUtil.dpToPx(64), activityButton.getTop());
        }
        // The footer sits 16 dp above the bottom edge, centered, and the draft button sits 46 dp
        // above it.
        DisplayUtil.layoutAt(footer, (getMeasuredWidth() - footer.getMeasuredWidth()) / 2,
                getMeasuredHeight() - DisplayUtil.dpToPx(16) - footer.getMeasuredHeight());
        DisplayUtil.layoutAt(draftButton, (getMeasuredWidth() - draftButton.getMeasuredWidth()) / 2,
                footer.getTop() - draftButton.getMeasuredHeight() - DisplayUtil.dipToPx(46));
    }

    /**
     * One menu entry: an icon above a centered label, drawn in translucent white.
     */
    class UgcMenuItem extends ViewGroup {
        private ImageView icon = new ImageView(getContext());
        private TextView label;

        public UgcMenuItem(Context context, int imageResource, String text) {
            super(context);
            icon.setImageResource(imageResource);
            addView(icon);
            label = new TextView(getContext());
            label.setTextColor(0xccffffff);
            label.setTextSize(12);
            label.setGravity(Gravity.CENTER);
            label.setText(text);
            addView(label);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fixed size whatever the parent asks: a 60 dp square icon and a 28 dp label below it,
            // since 88 − 60 = 28.
            int buttonSize = DisplayUtil.dpToPx(60);
            int itemHeight = DisplayUtil.dpToPx(88);
            DisplayUtil.measureExactly(icon, buttonSize, buttonSize);
            DisplayUtil.measureExactly(label, buttonSize, itemHeight - buttonSize);
            setMeasuredDimension(buttonSize, itemHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            DisplayUtil.layoutAt(icon, 0, 0);
            DisplayUtil.layoutAt(label, 0, icon.getBottom());
        }
    }
}

/*
 * Builds the lottery page as a FrameLayout that measures and places every child by hand in
 * onMeasure and onLayout, using pixel sizes fixed in the constructor. The constructor creates all
 * children first and only then starts three ChargeService loads: prize config for the wheel, the
 * shard bag, and the winners ticker. Their callbacks touch the wheel, countView and winnerFlipper,
 * so those views must already exist. A draw goes onDrawClick, then a confirm dialog, then
 * requestDraw and wheel.startRotate; the wheel's end callback calls showDrawResult with the prize
 * matched by name. beanCount, drawChances, currentCategory, rankItems and pendingItem are the
 * state these steps share.
 */
package unnamed;

import cn.fenbedex.talkmoment.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ui.ScreenUtil;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.card_feature.task.TaskPageView;
import cn.fenbedex.talkmoment.card_feature.task.TaskService;
import cn.fenbedex.talkmoment.home.user.profile.ProfileNavigator;
import cn.fenbedex.talkmoment.topic.rank.PrizeItem;
import cn.fenbedex.talkmoment.widget.TitleBar;

import static unnamed.JsonUtils.showToast;
import static unnamed.DisplayUtil.dipToPx;
import static unnamed.DisplayUtil.dpToPx;
import static unnamed.DisplayUtil.layoutAt;
import static unnamed.DisplayUtil.measureExactly;
import static unnamed.DisplayUtil.measureSquare;

/*
  抽奖主页面
 */
public class LotteryView extends FrameLayout {

    /**
     * Dialog content for a won prize: a fixed-size background image at the top-left, a full-width
     * title line, and the prize text centered below it.
     */
    class WinResultView extends FrameLayout{
        private TextView titleView;
        private TextView prizeView;
        private View background;
        public WinResultView(@NonNull Context context, String prize) {
            super(context);

            background = new View(context);
            background.setBackgroundResource(R.drawable.ic_lottery_reswardbg);
            addView(background);

            titleView = new TextView(context);
            titleView.setText("恭喜你抽中");
            titleView.setTextColor(0xFF424242);
            titleView.setTextSize(22.0f);
            titleView.setGravity(Gravity.CENTER);
            addView(titleView);

            prizeView = new TextView(context);
            prizeView.setText(prize);
            prizeView.setTextColor(0xFFFF7100);
            prizeView.setTextSize(18.0f);
            prizeView.setGravity(Gravity.CENTER);
            addView(prizeView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both dimensions are taken from the specs whatever their mode, so the parent must
            // pass real sizes.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Only the title uses the full width. The background and prize box have fixed sizes,
            // so onLayout has to center the prize box itself.
            measureExactly(background, dpToPx(105), dpToPx(78));
            measureExactly(titleView, width, dpToPx(30));
            measureExactly(prizeView, dpToPx(217), dpToPx(50));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutAt(background, 0, 0);

            int titleViewY = dpToPx(20);
            layoutAt(titleView, 0, titleViewY);

            // Centers the 217dp prize box. With a measured width of 900 px and a 651 px box, the
            // box starts at (900 - 651) / 2 = 124 px.
            int prizeViewX = (getMeasuredWidth() - dpToPx(217)) / 2;
            // Sits directly under the title, which starts 20dp down and is 30dp tall.
            int prizeViewY = titleViewY + titleView.getMeasuredHeight();
            layoutAt(prizeView, prizeViewX, prizeViewY);
        }
    }

    /**
     * Pill-shaped "switch prize wheel" button holding an icon and a label, with a left-to-right
     * two-color gradient background.
     */
    class SwitchButton extends ViewGroup{
        private ImageView icon = new ImageView(getContext());
        private TextView label;
        public SwitchButton(Context context) {
            super(context);
            icon.setImageResource(R.drawable.ic_switch_gold);
            addView(icon);

            label = new TextView(getContext());
            label.setText("切换奖盘");
            label.setTextSize(14);
            label.setTextColor(Color.WHITE);
            addView(label);

            GradientDrawable bgOval = new GradientDrawable();
            bgOval.setCornerRadius(dipToPx(16));
            bgOval.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            bgOval.setColors(new int[]{getResources().getColor(R.color.lottery_switch_color1),
                    getResources().getColor(R.color.lottery_switch_color2)});
            setBackground(bgOval);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always reports 108x32dp, ignoring the parent's specs, so callers get this size
            // whatever they ask for.
            int width = dipToPx(108);
            int height = dipToPx(32);

            measureSquare(icon, dipToPx(16));
            // Zero is an UNSPECIFIED spec, so the label takes its natural text size.
            label.measure(0, 0);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The icon is laid out first because the label's x is read from icon.getRight(), which
            // holds a real value only after the icon has been placed.
            layoutAt(icon, dipToPx(16), (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);
            layoutAt(label, icon.getRight() + dipToPx(4), (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
        }
    }

    /**
     * beanCount seeds the banner text and the minimum-bean check. drawChances and currentCategory
     * already hold their field defaults here, because field initializers run before the
     * constructor body.
     */
    public LotteryView(@NonNull Context context, final int beanCount) {
        super(context);
        this.beanCount = beanCount;

        // These pixel sizes must be set before any child is built. countView's gradient drawable
        // and setCountViewText read them, and so do onMeasure and onLayout.
        countViewWidth = DisplayUtil.dpToPx(240);
        countViewHeight =DisplayUtil.dpToPx(32);
        taskButtonWidth=DisplayUtil.dpToPx(116);
        taskButtonHeight=DisplayUtil.dpToPx(32);
        margin = DisplayUtil.dpToPx(17);
        wheelSize = DisplayUtil.dpToPx(340);
        buttonWidth = DisplayUtil.dpToPx(120);
        buttonHeight = DisplayUtil.dpToPx(42);
        switchButtonWidth = DisplayUtil.dpToPx(108);
        switchButtonHeight = DisplayUtil.dpToPx(32);

        titleBar = new TitleBar(context);
        titleBar.setTitle("抽奖中心");
        titleBar.setBgAlpha(0.0f);
        titleBar.setWhiteBackArrow(true);
        titleBar.setTitleColor(Color.WHITE);
        addView(titleBar);

        taskButton=new TextView(context);
        taskButton.setText("赚取聊豆");
        taskButton.setTextColor(Color.WHITE);
        taskButton.setTextSize(14);
        taskButton.setGravity(Gravity.CENTER);
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads LotteryView.this.beanCount when tapped, so the task page gets the count as
                // last updated by a draw response.
                TaskPageView taskCenter=new TaskPageView(getContext(),LotteryView.this.beanCount);
                AppContext.getUiDispatcher().showPage(taskCenter,new PopupManager.PopupAdapterCallback());
            }
        });
        addView(taskButton);
        GradientDrawable bgOval = new GradientDrawable();
        bgOval.setCornerRadius(DisplayUtil.dipToPx(16));
        bgOval.setStroke(DisplayUtil.dipToPx(1), 0x66ffffff);
        taskButton.setBackground(bgOval);

        countView = new TextView(context);
        // The argument is not used for the text; the wording comes from beanCount alone.
        setCountViewText(0);
        countView.setTextSize(16.0f);
        countView.setTextColor(0xffff7a00);
        countView.setGravity(Gravity.CENTER);
        countView.setBackground(getTextViewBgDrawable());
        addView(countView);

        winnerFlipper = new ViewFlipper(context);
        winnerFlipper.setBackground(null);
        // Outgoing ticker rows slide up by their own height while fading out. Incoming rows rise
        // from one height below while fading in. Both take 1000 ms, well inside the 5000 ms flip
        // interval.
        TranslateAnimation outSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f);
        AlphaAnimation outAlpha = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet outAnime = new AnimationSet(true);
        outAnime.addAnimation(outSlide);
        outAnime.addAnimation(outAlpha);
        outAnime.setDuration(1000);

        TranslateAnimation inSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation inAlpha = new AlphaAnimation(0f, 1f);
        AnimationSet inAnime = new AnimationSet(true);
        inAnime.addAnimation(inSlide);
        inAnime.addAnimation(inAlpha);
        inAnime.setDuration(1000);

        winnerFlipper.setOutAnimation(outAnime);
        winnerFlipper.setInAnimation(inAnime);
        addView(winnerFlipper);

        switchButton = new SwitchButton(getContext());
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCategory();
            }
        });
        addView(switchButton);

        wheel = new LuckyWheelView(context);
        // Only onRotateEnd and onStartClick do anything. Rotation progress updates are ignored.
        wheel.setRotateListener(new RotateListener() {
            @Override
            public void onRotateUpdate(ValueAnimator valueAnimator) {

            }

            @Override
            public void onRotateEnd(int position, String name) {
                // The wheel reports the landed prize by name. findPrizeByName returns null when
                // nothing matches, and showDrawResult then returns without showing a dialog.
                showDrawResult(findPrizeByName(name));
            }

            @Override
            public void onStartClick(ImageView smallArrow) {
                onDrawClick();
            }
        });
        addView(wheel);

        // Each background view is added just before its button, so it is drawn behind the button
        // at the same position.
        shardBgView = new View(context);
        shardBgView.setBackground(getButtonBgViewDrawable());
        addView(shardBgView);

        shardBagButton = new Button(context);
        shardBagButton.setText("碎片背包");
        shardBagButton.setTextSize(16.0f);
        shardBagButton.setTextColor(Color.WHITE);
        shardBagButton.setPadding(0, 0, 0, 0);
        shardBagButton.setBackground(getButtonBgDrawable());
        shardBagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openShardBag();
            }
        });
        addView(shardBagButton);

        payBgView = new View(context);
        payBgView.setBackground(getButtonBgViewDrawable());
        addView(payBgView);

        rechargeButton = new Button(context);
        rechargeButton.setText("话费充值");
        rechargeButton.setTextSize(16.0f);
        rechargeButton.setTextColor(Color.WHITE);
        rechargeButton.setPadding(0, 0, 0, 0);
        rechargeButton.setBackground(getButtonBgDrawable());
        rechargeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // enterFromTask is read at click time, so a later setEnterFromTask call still
                // affects the recharge page.
                RechargeView rechargeView=new RechargeView(context,enterFromTask);
                AppContext.getUiDispatcher().showPage(rechargeView);
            }
        });
        addView(rechargeButton);
        setBackgroundResource(R.drawable.ic_lottery_lottery_background);

        // All three loads deliver their data through callbacks. Until the prize config arrives,
        // rankItems is null and drawChances stays at its default of 5.
        loadPrizeConfig();
        loadShardBag();
        loadWinners();
    }

    /**
     * Records whether the page was opened from a task. A confirmed prize then marks the task
     * completed, and the recharge page receives the flag.
     */
    public void setEnterFromTask(boolean value){
        enterFromTask = value;
    }

    /**
     * Steps through three categories in a fixed cycle and reloads the wheel after each step. If
     * currentCategory holds any other value, the tap does nothing and no reload happens.
     */
    private void switchCategory() {
        if ("电子产品".equals(currentCategory)) {
            currentCategory = "女生";
            loadPrizeConfig();
        } else if ("女生".equals(currentCategory)) {
            currentCategory = "王者皮肤";
            loadPrizeConfig();
        } else if ("王者皮肤".equals(currentCategory)) {
            currentCategory = "电子产品";
            loadPrizeConfig();
        }
    }

    /**
     * Checks run in a fixed order, and the first failing one shows its own message and stops.
     * Fewer than 100 beans opens the earn-beans dialog. No chances left shows a toast. A
     * ChargeService count of 60 or more opens the bag-full dialog. Only when all three pass is the
     * confirm dialog shown.
     */
    private void onDrawClick() {
        if (beanCount < 100) {
            showNotEnoughBeansDialog();
            return;
        }
        if (drawChances <= 0) {
            JsonUtils.showToast(getContext(), "你今天已经没有抽奖机会啦");
            return;
        }
        if (ChargeService.getInstance().getBeanCount() >= 60) {
            showBagFullDialog();
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setActionText("确定");
        dialog.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the draw request, then closes the dialog with dismissTop. The wheel starts
                // only when the response comes back.
                requestDraw();
                AppContext.getUiDispatcher().dismissTop();
            }
        });

        TextView content = new TextView(getContext());
        // Shows the current drawChances, which the latest prize load or draw response has set.
        content.setText("确定要花费100聊豆抽奖吗? \n (每天最多抽5次，今天还有" + drawChances + "次)");
        content.setTextSize(18);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, ScreenUtil.dpToPx(getContext(), 16), 0, ScreenUtil.dpToPx(getContext(), 16));
        content.setTextColor(getResources().getColor(R.color.text_black));
        dialog.setContentView(content);
        AppContext.getUiDispatcher().showDialog(dialog, null);
    }

    private void showNotEnoughBeansDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setActionText("确定");
        dialog.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskPageView taskCenter=new TaskPageView(getContext(),beanCount);
                AppContext.getUiDispatcher().showPage(taskCenter,new PopupManager.PopupAdapterCallback());

                // 关掉遮罩层
                AppContext.getUiDispatcher().dismissTop();
            }
        });

        TextView content = new TextView(getContext());
        content.setText("聊豆不足100，进入任务中心赚取聊豆?");
        content.setTextSize(18);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, ScreenUtil.dpToPx(getContext(), 16), 0, ScreenUtil.dpToPx(getContext(), 16));
        content.setTextColor(getResources().getColor(R.color.text_black));
        dialog.setContentView(content);
        AppContext.getUiDispatcher().showDialog(dialog, null);
    }

    private void showBagFullDialog(){
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setActionText("确定");
        dialog.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openShardBag();
                AppContext.getUiDispatcher().dismissTop();
            }
        });

        TextView content = new TextView(getContext());
        content.setText("碎片背包已满，请丢弃部分碎片继续抽奖");
        content.setTextSize(18);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, ScreenUtil.dpToPx(getContext(), 16), 0, ScreenUtil.dpToPx(getContext(), 16));
        content.setTextColor(getResources().getColor(R.color.text_black));
        dialog.setContentView(content);
        AppContext.getUiDispatcher().showDialog(dialog, null);
    }

    /**
     * Back presses close an open sub-page inside the bag first. The bag page itself is left only
     * when no sub-page is showing.
     */
    private void openShardBag() {
        final ShardBagView shardBag = new ShardBagView(getContext());
        AppContext.getUiDispatcher().showPage(shardBag, new PopupManager.PopupAdapterCallback() {
            @Override
            public boolean interceptsBack() {
                return shardBag.isSubPageShowing();
            }

            @Override
            public void onBackPressed() {
                if (shardBag.isSubPageShowing()) {
                    // 关闭子页面
                    shardBag.closeSubPage();
                } else {
                    // 退出碎片背包
                    super.onBackPressed();
                }
            }
        });
    }

    /**
     * Sends the user id with the current category as "type". A JSONException while building the
     * request is printed and nothing is sent.
     */
    private void requestDraw() {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", UserManager.getInstance().getUserId());
            data.put("type", currentCategory);
            ChargeService.getInstance().drawPrize(data, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    if (result != null) {
                        try {
                            // A nonzero err_code shows err_msg as a toast and stops before any
                            // state is changed.
                            JSONObject errorJson=result.getJSONObject("error");
                            int errorNo=errorJson.getInt("err_code");
                            if(errorNo!=0){
                                String errorMsg=errorJson.getString("err_msg");
                                showToast(getContext(),errorMsg);
                                return;
                            }
                            // chance and total_bean overwrite local state even when the uid or
                            // position check below then fails.
                            drawChances = result.getInt("chance");
                            int uid = result.getInt("uid");
                            int position = result.getInt("position");
                            beanCount=result.getInt("total_bean");
                            // The wheel spins only for this user's own result with a non-negative
                            // chance count and a positive position. Otherwise the page just keeps
                            // the new counts.
                            if (uid == UserManager.getInstance().getUserId()
                                    && drawChances >= 0
                                    && position > 0) {
                                // 转换为转盘上的位置
                                if (position != 1) {
                                    // Maps the server's position to a wheel slot. Position 1 stays
                                    // 1, and every other position p becomes 8 - p, so 2 becomes 6
                                    // and 5 becomes 3.
                                    position = 8 - position;
                                }
                                // 告诉转盘开始旋转
                                wheel.startRotate(position);
                                // The banner is redrawn after the spin starts. Its text is based
                                // on the beanCount just taken from total_bean.
                                setCountViewText(drawChances);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the won shard and offers to claim or discard it. pendingItem is a field, and both
     * dialog callbacks read it when they run, not when the dialog is built.
     */
    private void showDrawResult(final PrizeItem prize) {
        if (prize == null) {
            return;
        }

        // An item already pending under the same name gets one more owned shard. A new prize is
        // stamped with the user id, starts at owned = 1, and is saved as pending.
        pendingItem = ChargeService.getInstance().findPendingItem(prize.name);
        if (pendingItem == null) {
            pendingItem = prize;
            pendingItem.uid = UserManager.getInstance().getUserId();
            pendingItem.owned = 1;
            ChargeService.getInstance().savePendingItem(pendingItem);
        } else {
            pendingItem.owned += 1;
        }

        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setActionText("立即领取");
        dialog.setCancelText("放弃");
        dialog.setCancelable(true);
        dialog.setContenViewPaddingTop(dpToPx(10));
        dialog.setOnConfirm(new ActionCallback() {
            @Override
            public void onComplete(Exception e) {

                if(enterFromTask){
                    TaskService.getInstance().setTaskCompleted(true);
                }
                // A positive required count opens the task reward page for the pending item.
                if (pendingItem.required > 0) {
                    TaskReward taskReward=new TaskReward(getContext(), pendingItem);
                    AppContext.getUiDispatcher().showPage(taskReward,new PopupManager.PopupAdapterCallback());
                }

                int index = winnerFlipper.getDisplayedChild();
                WinnerInfo winnerInfo = new WinnerInfo();
                winnerInfo.uid = UserManager.getInstance().getUserId();
                winnerInfo.userName = UserManager.getInstance().getUserIdentifier();
                winnerInfo.prizeInfo = prize.descr;
                // Inserts the user's own win right after the row now showing, so the ticker shows
                // it on the next flip.
                winnerFlipper.addView(createWinnerView(winnerInfo), index + 1);
            }
        });
        dialog.setOnCancel(new ActionCallback() {
            @Override
            public void onComplete(Exception e) {
                ChargeService.getInstance().discardShard(prize.name, new ResultCallback<String>() {
                    @Override
                    public void onResult(String s) {
                        try {
                            JSONObject json=new JSONObject(s);
                            int errorNo=json.getInt("err_no");
                            if(errorNo!=0){
                                showToast(getContext(),"丢弃碎片失败");
                            }else{
                                showToast(getContext(),"丢弃碎片成功");
                            }
                            // owned is decremented after the toast whether err_no reported success
                            // or failure. A parse failure skips the decrement.
                            pendingItem.owned-=1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.setContentView(new WinResultView(getContext(), prize.descr));
        AppContext.getUiDispatcher().showDialog(dialog, null);
    }

    /**
     * Builds the banner from beanCount and keeps only the number orange. Below 100 beans, 40 beans
     * gives "聊豆不足,还差60个就能抽奖了", where the first 7 and last 6 characters are white. Otherwise the
     * count is beanCount / 100 with integer division, so 350 beans gives 3, shown with the first 9
     * characters and the last one white.
     */
    private void setCountViewText(int count) {
        if (beanCount < 100) {
            // The two wordings need different widths. onMeasure and onLayout read this field, so
            // the new width applies on the next measure and layout pass.
            countViewWidth = DisplayUtil.dpToPx(240);
            SpannableString ss = new SpannableString("聊豆不足,还差" + (100 - beanCount) + "个就能抽奖了");
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), ss.length() - 6, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            countView.setText(ss);
        } else {
            countViewWidth = DisplayUtil.dpToPx(200);
            int totalCount = beanCount / 100;
            SpannableString ss = new SpannableString("你的聊豆还能再抽奖" + totalCount + "次");
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            countView.setText(ss);
        }
    }

    /**
     * Fetches the prize list for currentCategory and rebuilds every prize collection from scratch.
     * drawChances is refreshed from the same response. A null result or a JSONException leaves the
     * wheel on its previous config; the exception is only printed.
     */
    private void loadPrizeConfig() {
        ChargeService.getInstance().fetchPrizes(currentCategory, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                if (result != null) {
                    try {
                        drawChances = result.getInt("chance");
                        JSONArray prizes = result.getJSONArray("list");
                        // The color, name and bitmap entries all share the response's index i, so
                        // slice i of the wheel gets the i-th prize's color, name and icon.
                        // rankItems keeps the full items for lookup by name.
                        rankItems = new ArrayList<>();
                        prizeColors = new Integer[prizes.length()];
                        prizeNames = new String[prizes.length()];
                        prizeBitmaps = new ArrayList<>();
                        for (int i = 0; i < prizes.length(); ++i) {
                            JSONObject elem = prizes.getJSONObject(i);
                            PrizeItem prize = new PrizeItem();
                            prize.type = elem.getString("type");
                            prize.order = elem.getInt("order");
                            prize.name = elem.getString("name");
                            prize.descr = elem.getString("descr");
                            prize.icon = elem.getString("icon");
                            prize.color = elem.getString("color");
                            prize.required = elem.getInt("required");

                            rankItems.add(prize);
                            // Color.parseColor throws IllegalArgumentException for a malformed
                            // color string, and this catch block, which handles only
                            // JSONException, does not catch it.
                            prizeColors[i] = Color.parseColor(prize.color);
                            prizeNames[i] = prize.name;
                            prizeBitmaps.add(loadPrizeBitmap(prize));
                        }
                        prizeBitmaps = LuckyWheelView.processBitmaps(prizeBitmaps);
                        LuckyWheelView.Config config = new LuckyWheelView.Config()
                                .setColors(prizeColors)
                                .setNames(prizeNames)
                                .setIcons(prizeBitmaps)
                                .setMode(1)
                                .setCount(prizeColors.length)
                                .setTextColor(Color.WHITE)
                                .setTextSize((float) dpToPx(17))
                                .build();
                        wheel.setConfig(config);
                        setCountViewText(drawChances);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Picks a bundled icon from order and type. Orders 1 and 2 use the same two icons in every
     * category. Orders 3 to 6 depend on the category. Any other combination returns null.
     */
    private Bitmap loadPrizeBitmap(PrizeItem prize) {
        if(prize.order==1){
            return BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_lottery_huafei5);
        }else if(prize.order==2){
            return BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_lottery_huafei3);
        } else if ("电子产品".equals(prize.type) && prize.order == 3) {
            return BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_lottery_gift);
        } else if ("电子产品".equals(prize.type) && prize.order == 4) {
            return BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_lottery_merchandise);
        } else if ("电子产品".equals(prize.type) && prize.order == 5) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_smartphone);
        } else if ("电子产品".equals(prize.type) && prize.order == 6) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_tv);
        } else if ("女生".equals(prize.type) && prize.order == 3) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_cosmetics);
        } else if ("女生".equals(prize.type) && prize.order == 4) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_handbag);
        } else if ("女生".equals(prize.type) && prize.order == 5) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_necklace);
        } else if ("女生".equals(prize.type) && prize.order == 6) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_cosmeticsmirror);
        } else if ("王者皮肤".equals(prize.type) && prize.order == 3) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_king_skin3);
        } else if ("王者皮肤".equals(prize.type) && prize.order == 4) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_king_skin4);
        } else if ("王者皮肤".equals(prize.type) && prize.order == 5) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_king_skin1);
        } else if ("王者皮肤".equals(prize.type) && prize.order == 6) {
            return BitmapFactory.decodeResource(getResources(),R.drawable.ic_lottery_king_skin2);
        } else {
            return null;
        }
    }

    /**
     * Parses the shard bag into PrizeItems and hands the whole list to ChargeService. The list is
     * saved only after every entry parses, so one bad entry saves nothing.
     */
    private void loadShardBag() {
        ChargeService.getInstance().fetchShardBag(new ResultCallback<JSONArray>() {
            @Override
            public void onResult(JSONArray result) {
                if (result != null) {
                    try {
                        List<PrizeItem> bag = new ArrayList<>();
                        for (int i = 0; i < result.length(); ++i) {
                            JSONObject elem = result.getJSONObject(i);
                            PrizeItem prize = new PrizeItem();
                            prize.uid = elem.getInt("uid");
                            prize.type = elem.getString("type");
                            prize.order = elem.getInt("order");
                            prize.name = elem.getString("name");
                            prize.icon = elem.getString("icon");
                            prize.chipIcon = elem.getString("chip_icon");
                            prize.owned = elem.getInt("owned");
                            prize.required = elem.getInt("required");
                            bag.add(prize);
                        }

                        ChargeService.getInstance().saveShardBag(bag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each winner gets a ticker row and a list entry. A JSONException partway keeps the rows
     * already added but skips scheduleNextWinner, so the ticker does not advance on its own.
     */
    private void loadWinners() {
        ChargeService.getInstance().fetchWinners(new ResultCallback<JSONArray>() {
            @Override
            public void onResult(JSONArray result) {
                if (result != null) {
                    try {
                        winners = new ArrayList<>();
                        for (int i = 0; i < result.length(); ++i) {
                            JSONObject elem = result.getJSONObject(i);
                            JSONObject user = elem.getJSONObject("user");
                            WinnerInfo winnerInfo = new WinnerInfo();
                            winnerInfo.userName = user.getString("name");
                            winnerInfo.uid = user.getInt("uid");
                            winnerInfo.prizeInfo = elem.getString("prize_info");
                            winnerFlipper.addView(createWinnerView(winnerInfo));
                            winners.add(winnerInfo);
                        }
                        scheduleNextWinner();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void scheduleNextWinner() {
        // The task reposts itself every 5000 ms, so one call keeps the flipper advancing until the
        // page is closed (detached). Each call to loadWinners would start a separate chain.
        AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                // Once the page is detached, the chain stops without posting again.
                if (!isAttachedToWindow()) {
                    return;
                }
                winnerFlipper.showNext();
                scheduleNextWinner();
            }
        }, 5000);
    }

    /**
     * The winner's name is a clickable span that opens that user's profile. LinkMovementMethod is
     * required for the span to receive taps.
     */
    private TextView createWinnerView(final WinnerInfo winner) {
        SpannableString ss = new SpannableString(winner.userName + " 抽中" + winner.prizeInfo);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint drawState) {
                drawState.setColor(drawState.linkColor);
                drawState.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                ProfileNavigator.openProfile(getContext(), winner.uid);
            }
        }, 0, winner.userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A blue foreground span covers the same name range as the clickable span. The rest of the
        // line takes the white text color.
        ss.setSpan(new ForegroundColorSpan(0xff117bfd), 0, winner.userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        TextView v = new TextView(getContext());
        v.setMovementMethod(LinkMovementMethod.getInstance());
        v.setText(ss);
        v.setTextColor(Color.WHITE);
        v.setTextSize(12);
        v.setGravity(Gravity.CENTER);
        return v;
    }

    /**
     * Returns the first prize whose name matches exactly, or null. rankItems must already be
     * loaded by loadPrizeConfig.
     */
    private PrizeItem findPrizeByName(String name) {
        for (PrizeItem prize : rankItems) {
            if (prize.name.equals(name)) {
                return prize;
            }
        }
        return null;
    }

    private Drawable getTextViewBgDrawable() {
        int deltaDP = dpToPx(8);
        // RoundRectShape takes eight values, an x and y radius for each of the four corners, so
        // every corner gets an 8dp radius.
        Shape shape = new RoundRectShape(new float[]{deltaDP, deltaDP, deltaDP, deltaDP, deltaDP, deltaDP, deltaDP, deltaDP},
                null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        // The gradient runs vertically from 0 to countViewHeight, and CLAMP holds the end colors
        // past that range.
        LinearGradient lg = new LinearGradient(0, 0, 0, countViewHeight,
                new int[] { 0xa63e2dc9, 0xa62c46e0 },
                null, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(lg);
        return drawable;
    }

    private Drawable getButtonBgViewDrawable() {
        int deltaDP = dpToPx(21);
        Shape shape = new RoundRectShape(new float[]{deltaDP, deltaDP, deltaDP, deltaDP, deltaDP, deltaDP, deltaDP, deltaDP},
                null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(0x590D083E);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    private Drawable getButtonBgDrawable() {
        int radius = dpToPx(21);
        // Passing both an inset and inner radii makes a rounded ring instead of a solid shape. The
        // hole is inset 8 px on each side, in raw pixels rather than dp.
        RectF inset = new RectF(8f, 8f, 8f, 8f);
        float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        Shape shape = new RoundRectShape(radii, inset, radii);

        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // The gradient spans buttonHeight, which matches the height both buttons are measured to.
        LinearGradient lg = new LinearGradient(0, 0, 0, buttonHeight,
                new int[] { 0x80ffffff, 0x59ffffff },
                null, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(lg);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size of both specs as this page's size. Each child gets a fixed size set
        // in the constructor, except the title bar and ticker, which take the full width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 标题栏
        measureExactly(titleBar, width, 0);

        // 任务中心按钮
        measureExactly(taskButton, taskButtonWidth, taskButtonHeight);

        // 额度
        measureExactly(countView, countViewWidth, countViewHeight);

        // 滚动公告
        measureExactly(winnerFlipper, width, margin);

        // 转盘
        measureExactly(wheel, wheelSize, wheelSize);

        // 按钮
        measureExactly(switchButton, switchButtonWidth, switchButtonHeight);
        measureExactly(shardBgView, buttonWidth, buttonHeight);
        measureExactly(shardBagButton, buttonWidth, buttonHeight);
        measureExactly(payBgView, buttonWidth, buttonHeight);
        measureExactly(rechargeButton, buttonWidth, buttonHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 布局标题栏
        layoutAt(titleBar, 0, 0);

        // 布局额度
        int countViewX = (getMeasuredWidth() - countViewWidth) / 2;
        // The banner sits directly under the title bar and is centered. For a 1080 px width and a
        // 600 px banner, x = (1080 - 600) / 2 = 240.
        int countViewY = 0 + titleBar.getMeasuredHeight();
        layoutAt(countView, countViewX, countViewY);
        //布局任务中心

        int taskButtonViewX=getMeasuredWidth()-taskButtonWidth-DisplayUtil.getDefaultMargin();
        // The task button sits above the banner's top edge, 14dp plus its own height up,
        // right-aligned with DisplayUtil's default margin.
        int taskButtonViewY=countViewY-DisplayUtil.dpToPx(14)-taskButtonHeight;
        layoutAt(taskButton,taskButtonViewX,taskButtonViewY);



        // 布局奖盘按钮
        int switchButtonX=(getMeasuredWidth()-switchButtonWidth)/2;
        int switchButtonY=countViewY+countViewHeight+
                DisplayUtil.dpToPx(8);
        layoutAt(switchButton, switchButtonX, switchButtonY);

        // 布局转盘
        int wheelX = (getMeasuredWidth() - wheelSize) / 2;
        // The wheel's top is offset from switchButtonY by countViewHeight plus 8dp.
        int wheelY = switchButtonY + countViewHeight + dpToPx(8);
        layoutAt(wheel, wheelX, wheelY);

        // 布局广播
        int winnerFlipperX = 0;
        int winnerFlipperY = wheelY + wheel.getMeasuredHeight();
        layoutAt(winnerFlipper, winnerFlipperX, winnerFlipperY);

        // 布局按钮
        int shardBagButtonX = (getMeasuredWidth() - buttonWidth * 2 - dpToPx(40)) / 2;
        int shardBagButtonY = winnerFlipperY + (margin + dpToPx(16));
        layoutAt(shardBgView, shardBagButtonX, shardBagButtonY);
        layoutAt(shardBagButton, shardBagButtonX, shardBagButtonY);

        int payButtonX = shardBagButtonX + buttonWidth + dpToPx(40);
        int payButtonY = shardBagButtonY;
        layoutAt(payBgView, payButtonX, payButtonY);
        layoutAt(rechargeButton, payButtonX, payButtonY);
    }

    /**
     * One ticker row: who won, their id for opening the profile, and the prize text shown after
     * their name.
     */
    class WinnerInfo {
        public int uid;
        public String userName;
        public String prizeInfo;
    }

    private View shardBgView;
    private Button shardBagButton;
    private View payBgView;
    private Button rechargeButton;
    private TitleBar titleBar;
    private TextView countView;
    private TextView taskButton;
    private ViewFlipper winnerFlipper;
    private LuckyWheelView wheel;
    private SwitchButton switchButton;

    /**
     * Rebuilt together by loadPrizeConfig and indexed alike, one entry per prize in response
     * order.
     */
    private Integer[] prizeColors;
    private String[] prizeNames;
    private List<Bitmap> prizeBitmaps = new ArrayList<>();

    /**
     * Prizes of the current category, searched by name when the wheel stops. The field is null
     * until the first prize load succeeds.
     */
    private List<PrizeItem> rankItems;
    private List<WinnerInfo> winners;
    /**
     * Sent as the category to fetchPrizes and as "type" in the draw request. switchCategory moves
     * it through its three values.
     */
    private String currentCategory = "电子产品";
    /**
     * Shard from the latest draw result, shared by the claim and discard callbacks.
     */
    private PrizeItem pendingItem;
    private boolean enterFromTask;
    /**
     * Compared with the 100-bean draw cost and used for the banner text. Draw responses replace it
     * with total_bean.
     */
    private int beanCount = 0;
    /**
     * Remaining draws for today, replaced by "chance" from prize loads and draw responses. A value
     * of 0 or less blocks drawing.
     */
    private int drawChances = 5;

    /**
     * Changed by setCountViewText: 240dp for the not-enough-beans wording and 200dp for the
     * remaining-draws wording.
     */
    private int countViewWidth;
    private int countViewHeight;
    private int taskButtonWidth;
    private int taskButtonHeight;
    private int margin;
    private int wheelSize;
    private int buttonWidth;
    private int buttonHeight;
    private int switchButtonWidth;
    private int switchButtonHeight;
}

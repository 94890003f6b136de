/*
 * Shows a full-screen phone-credit recharge page: a solid background, a transparent title bar and
 * a BalancePanel below it. The constructor starts a balance query, and its callback divides the
 * result by 1000 and writes it into the panel's value text. In the panel, the user picks 1, 5 or
 * 10 into the outer selectedAmount field and types a phone number. The recharge button checks the
 * amount, the balance and the number length before calling ChargeService.recharge. On success, the
 * local balance is reduced and, when the page was entered from a task, the recharge task is
 * marked.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.chatbean.ChargeService;
import cn.fenbedex.talkmoment.card_feature.task.TaskService;
import cn.fenbedex.talkmoment.widget.TitleBar;

public class RechargeView extends ViewGroup {
    private View backgroundView;
    private BalancePanel balancePanel;
    private TitleBar titleBar;
    /**
     * Read only when a recharge succeeds, to decide whether TaskService is told about it.
     */
    private boolean enterFromTask = false;
    /**
     * 0 means no amount is chosen yet. The recharge click rejects this value before anything else.
     */
    private int selectedAmount;
    /**
     * Holds the queried value after division by 1000. A successful recharge lowers it locally
     * without a new query.
     */
    private double balance;

    public void setEnterFromTask(boolean fromTask) {
        this.enterFromTask = fromTask;
    }

    public RechargeView(Context context, boolean enterType) {
        super(context);
        this.enterFromTask = enterType;
        selectedAmount = 0;
        balance = 0.0;
        // Children draw in the order they are added, so the background goes first and the title
        // bar last, on top of the panel.
        backgroundView = new View(context);
        backgroundView.setBackgroundColor(0xff170e47);
        addView(backgroundView);
        balancePanel = new BalancePanel(context);
        addView(balancePanel);
        titleBar = new TitleBar(context);
        titleBar.setTitle("话费充值");
        // A zero background alpha lets the dark purple background view show through the title bar.
        titleBar.setBgAlpha(0);
        titleBar.setWhiteBackArrow(true);
        titleBar.setTitleColor(0xffffffff);
        addView(titleBar);
        // The query must start after balancePanel exists, because its callback writes into
        // balancePanel.balanceValue.
        getCharge();
    }

    private void getCharge() {
        ChargeService.getInstance().queryBalance(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Casting the Object result to double unboxes a Double, so the service must
                // deliver a Double. For example, 25000 becomes 25.0.
                double resultDouble = ((double) result) / 1000;
                balance = resultDouble;
                balancePanel.balanceValue.setText(balance + "");
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The panel ignores the height it is given and uses its fixed panelHeight, so the 0 passed
        // here does not limit it.
        DisplayUtil.measureExactly(titleBar, selfWidth, 0);
        DisplayUtil.measureExactly(backgroundView, selfWidth, selfHeight);
        DisplayUtil.measureExactly(balancePanel, selfWidth, 0);
        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(backgroundView, 0, 0);
        DisplayUtil.layoutAt(titleBar, 0, 0);
        int left = DisplayUtil.getDefaultMargin();
        // The panel starts half a default margin below the title bar. Its left offset equals the
        // sidePadding it subtracts from each side of its width, so it sits centred.
        int top = titleBar.getMeasuredHeight() + DisplayUtil.getDefaultMargin() / 2 + 0;
        DisplayUtil.layoutAt(balancePanel, left, top);
    }

    class BalancePanel extends ViewGroup implements View.OnClickListener {
        private int sidePadding = DisplayUtil.getDefaultMargin();
        /**
         * The panel height is fixed at 349dp, whatever height spec it receives.
         */
        private int panelHeight = DisplayUtil.dpToPx(349);
        private TextView balanceLabel;
        private TextView balanceValue;
        private TextView yuanSign;
        private View divider;
        private EditText phoneInput;
        private AmountButton amountOneButton;
        private AmountButton amountFiveButton;
        private AmountButton amountTenButton;
        private int innerMargin = DisplayUtil.dpToPx(32);
        /**
         * Shared height of the phone field and the recharge button. onLayout also uses it to step
         * down past the phone field.
         */
        private int controlHeight = DisplayUtil.dpToPx(48);
        private TextView rechargeButton;

        public BalancePanel(final Context context) {
            super(context);
            setBackgroundResource(R.drawable.my_gold_total_bg);
            balanceLabel = new TextView(context);
            balanceLabel.setTextSize(14);
            balanceLabel.setTextColor(0xffffffff);
            balanceLabel.setText("可充值话费余额");
            addView(balanceLabel);
            balanceValue = new TextView(context);
            balanceValue.setTextSize(28);
            balanceValue.setTextColor(0xffff7a00);
            balanceValue.getPaint().setFakeBoldText(true);
            // At construction, balance is still 0.0, so this shows "0.0" until the query callback
            // replaces it.
            balanceValue.setText(balance + "");
            addView(balanceValue);
            yuanSign = new TextView(context);
            yuanSign.setTextSize(16);
            yuanSign.setTextColor(0xffffffff);
            yuanSign.setText("¥");
            addView(yuanSign);
            divider = new View(context);
            divider.setBackgroundColor(0xffe5e5e5);
            addView(divider);
            phoneInput = new EditText(context);
            phoneInput.setHintTextColor(0xffcccccc);
            phoneInput.setTextColor(0xffffffff);
            phoneInput.setBackgroundResource(R.drawable.search_bg_empty);
            phoneInput.setTextSize(18);
            phoneInput.setSingleLine();
            phoneInput.setHint("输入手机号");
            phoneInput.setGravity(Gravity.CENTER);
            addView(phoneInput);
            amountOneButton = new AmountButton(context, "1");
            amountOneButton.setOnClickListener(this);
            addView(amountOneButton);
            amountFiveButton = new AmountButton(context, "5");
            amountFiveButton.setOnClickListener(this);
            addView(amountFiveButton);
            amountTenButton = new AmountButton(context, "10");
            amountTenButton.setOnClickListener(this);
            addView(amountTenButton);
            rechargeButton = new TextView(context);
            rechargeButton.setTextColor(0xffffffff);
            rechargeButton.setBackgroundResource(R.drawable.my_account_bind_btn_bg);
            rechargeButton.setGravity(Gravity.CENTER);
            rechargeButton.setText("充值");
            rechargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order (amount chosen, balance enough, phone length), and
                    // each one stops with its own toast at the first failure.
                    if (selectedAmount == 0) {
                        JsonUtils.showToast(context, "请选择充值金额");
                        return;
                    }
                    // This compares an int amount with the double balance. For example, a balance
                    // of 4.5 rejects 5 and 10 but allows 1.
                    if (selectedAmount > balance) {
                        JsonUtils.showToast(context, "余额不足");
                        return;
                    }
                    //判断输入手机号码格式
                    String phoneNum = phoneInput.getText().toString();
                    // Only the length of 11 characters is checked. The contents are not.
                    if (phoneNum.length() != 11) {
                        JsonUtils.showToast(context, "请输入正确的手机号");
                        return;
                    }
                    //开始充值
                    JsonUtils.hideKeyboard(phoneInput);
                    // Each path through the callback hides this loading indicator first.
                    AppContext.getUiDispatcher().showLoading();
                    ChargeService.getInstance().recharge(phoneNum, selectedAmount, new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result) {
                            AppContext.getUiDispatcher().hideLoading();
                            if (result == null) {
                                JsonUtils.showToast(context, "充值失败");
                                return;
                            }
                            try {
                                // getJSONObject throws when "error" is absent, which skips to the
                                // catch block. So success handling runs only when the response has
                                // an error object whose err_code is 0.
                                JSONObject error = result.getJSONObject("error");
                                if (error != null) {
                                    int errorCode = error.getInt("err_code");
                                    if (errorCode != 0) {
                                        String errorMsg = error.getString("err_msg");
                                        JsonUtils.showToast(context, errorMsg);
                                        return;
                                    }
                                }
                                //充值成功
                                balance = balance - selectedAmount;
                                balanceValue.setText("" + balance);
                                //更新余额，弹出成功透明框
                                JsonUtils.showToast(context, "充值成功");
                                if (enterFromTask) {
                                    TaskService.getInstance().markRechargeTask(true);
                                }
                                AppContext.getUiDispatcher().refresh();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            addView(rechargeButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The panel is narrower than its parent by sidePadding on each side, matching the left
            // offset the parent uses in onLayout.
            selfWidth -= sidePadding * 2;
            int selfHeight = panelHeight;
            // Labels and amount buttons are measured UNSPECIFIED, so they take their natural
            // sizes. AmountButton always reports a fixed square.
            balanceLabel.measure(0, 0);
            balanceValue.measure(0, 0);
            yuanSign.measure(0, 0);
            DisplayUtil.measureExactly(divider, selfWidth, DisplayUtil.dpToPx(1));
            amountOneButton.measure(0, 0);
            amountFiveButton.measure(0, 0);
            amountTenButton.measure(0, 0);
            // The phone field and recharge button are inset innerMargin (32dp) on each side and
            // are horizontally centred in onLayout.
            int controlWidth = selfWidth - innerMargin * 2;
            DisplayUtil.measureExactly(phoneInput, controlWidth, controlHeight);
            DisplayUtil.measureExactly(rechargeButton, controlWidth, controlHeight);
            setMeasuredDimension(selfWidth, selfHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int padding = DisplayUtil.dpToPx(16);
            DisplayUtil.layoutAt(balanceLabel, padding, padding);
            int left = padding + balanceLabel.getMeasuredWidth() + DisplayUtil.dpToPx(4);
            // The larger value text is centred vertically on the label, so its top may sit above
            // the 16dp padding.
            int top = (balanceLabel.getMeasuredHeight() - balanceValue.getMeasuredHeight()) / 2 + padding;
            DisplayUtil.layoutAt(balanceValue, left, top);
            left += balanceValue.getMeasuredWidth() + DisplayUtil.dpToPx(2);
            // The currency sign is nudged 9dp lower than the value's top so it sits nearer the
            // value's baseline.
            top += DisplayUtil.dpToPx(9);
            DisplayUtil.layoutAt(yuanSign, left, top);
            left = 0;
            // The divider sits at a fixed 52dp and spans the full panel width.
            top = DisplayUtil.dpToPx(52);
            DisplayUtil.layoutAt(divider, left, top);
            left = (getMeasuredWidth() - phoneInput.getMeasuredWidth()) / 2;
            top += DisplayUtil.dpToPx(16);
            DisplayUtil.layoutAt(phoneInput, left, top);
            left = DisplayUtil.dpToPx(7);
            // Three buttons sit inside a 7dp margin at each edge, and the leftover width is split
            // into four equal gaps. Example: width 300, buttons 70, margin 7 gives (300 - 210 -
            // 14) / 4 = 19, so buttons start at 26, 115 and 204.
            int spaceLeft = getMeasuredWidth() - amountOneButton.getMeasuredWidth() * 3 - left * 2;
            spaceLeft = spaceLeft / 4;
            left += spaceLeft;
            top += controlHeight + DisplayUtil.dpToPx(32);
            DisplayUtil.layoutAt(amountOneButton, left, top);
            left += amountOneButton.getMeasuredWidth() + spaceLeft;
            DisplayUtil.layoutAt(amountFiveButton, left, top);
            // Stepping by amountOneButton's width works because all three buttons measure to the
            // same fixed size.
            left += amountOneButton.getMeasuredWidth() + spaceLeft;
            DisplayUtil.layoutAt(amountTenButton, left, top);
            left = (getMeasuredWidth() - rechargeButton.getMeasuredWidth()) / 2;
            // The recharge button sits 32dp below the amount buttons, which are themselves 32dp
            // below the phone field.
            top += amountOneButton.getMeasuredHeight() + DisplayUtil.dpToPx(32);
            DisplayUtil.layoutAt(rechargeButton, left, top);
        }

        @Override
        public void onClick(View v) {
            // Works like a radio group: the clicked amount is stored and is the only one
            // highlighted. Clicks from any other view change nothing.
            if (v == amountOneButton) {
                selectedAmount = 1;
                amountOneButton.setHighlighted(true);
                amountFiveButton.setHighlighted(false);
                amountTenButton.setHighlighted(false);
            } else if (v == amountFiveButton) {
                selectedAmount = 5;
                amountOneButton.setHighlighted(false);
                amountFiveButton.setHighlighted(true);
                amountTenButton.setHighlighted(false);
            } else if (v == amountTenButton) {
                selectedAmount = 10;
                amountOneButton.setHighlighted(false);
                amountFiveButton.setHighlighted(false);
                amountTenButton.setHighlighted(true);
            }
        }

        /**
         * Draws a square amount tile with a number, a unit label and a check icon that is shown
         * only while highlighted.
         */
        class AmountButton extends ViewGroup {
            private int horizontalSize;
            private int verticalSize;
            private TextView amountText;
            private TextView unitText;
            private ImageView checkIcon;

            public AmountButton(Context context, String text) {
                super(context);
                setBackgroundResource(R.drawable.flow_buy_btn_bg_normal);
                horizontalSize = DisplayUtil.dpToPx(70);
                verticalSize = DisplayUtil.dpToPx(28);
                amountText = new TextView(context);
                amountText.setTextSize(26);
                amountText.getPaint().setFakeBoldText(true);
                amountText.setTextColor(0xffffffff);
                amountText.setText(text);
                addView(amountText);
                unitText = new TextView(context);
                unitText.setTextSize(16);
                unitText.setTextColor(0xffffffff);
                unitText.setText("元");
                addView(unitText);
                checkIcon = new ImageView(context);
                checkIcon.setImageResource(R.drawable.ticket_check);
                checkIcon.setVisibility(GONE);
                addView(checkIcon);
            }

            /**
             * Toggles the check icon, the background drawable and the orange or white text colour
             * together, so a tile's look always matches its selected state.
             */
            public void setHighlighted(boolean beHighlighted) {
                if (beHighlighted) {
                    checkIcon.setVisibility(VISIBLE);
                    setBackgroundResource(R.drawable.flow_buy_btn_bg_pressed);
                    amountText.setTextColor(0xffff7a00);
                    unitText.setTextColor(0xffff7a00);
                } else {
                    checkIcon.setVisibility(GONE);
                    setBackgroundResource(R.drawable.flow_buy_btn_bg_normal);
                    amountText.setTextColor(0xffffffff);
                    unitText.setTextColor(0xffffffff);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Both sides use horizontalSize, so the tile is a 70dp square. verticalSize is
                // used only for the check icon.
                int selfWidth = horizontalSize;
                int selfHeight = horizontalSize;
                amountText.measure(0, 0);
                unitText.measure(0, 0);
                DisplayUtil.measureExactly(checkIcon, verticalSize, verticalSize);
                setMeasuredDimension(selfWidth, selfHeight);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // The check icon sits in the top-left corner. Being added last, it draws over the
                // texts.
                DisplayUtil.layoutAt(checkIcon, 0, 0);
                // The number and unit are centred together horizontally as one group. Each is then
                // centred vertically on its own height.
                int left = (horizontalSize - amountText.getMeasuredWidth() - unitText.getMeasuredWidth()) / 2;
                int top = (horizontalSize - amountText.getMeasuredHeight()) / 2;
                DisplayUtil.layoutAt(amountText, left, top);
                left += amountText.getMeasuredWidth();
                top = (horizontalSize - unitText.getMeasuredHeight()) / 2;
                DisplayUtil.layoutAt(unitText, left, top);
            }
        }
    }
}

/*
 * Renders a chat-list row that puts a grey description and a colored action label on one centered
 * background, and sends action 13 to the list bridge when tapped. setModel reads the two texts
 * from the model; startLoading swaps the label for a loading hint and blocks taps; stopLoading
 * lifts the block and rebinds the stored model, so the label comes back. Measurement sizes the
 * background around both texts and the row around the background.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;

/**
 * 操作卡片
 */

public class WaActionCard extends WaChatBasicCard {

    /**
     * Horizontal gap between the background edge and the texts; onLayout also uses it to place the
     * description inside the background.
     */
    private int mSidePadding = DisplayUtil.dpToPx(12);
    /**
     * Used twice: as the inner gap above and below the texts inside the background, and as the
     * margin between the background and the row's top and bottom edges.
     */
    private int mTopPadding = DisplayUtil.dpToPx(4);

    private View mBg;
    private TextView mDescText;
    private TextView mActionText;

    /**
     * True between startLoading and stopLoading; while it is set, taps are ignored and updateText
     * leaves the loading hint in place.
     */
    private boolean mIsLoading;

    public WaActionCard(Context context) {
        super(context, "action");

        mBg = new View(context);
        mBg.setBackgroundResource(R.drawable.wa_chat_red_packet_card);
        addView(mBg);

        mDescText = new TextView(context);
        mDescText.setTextSize(12);
        mDescText.setTextColor(0xff808080);
        addView(mDescText);

        mActionText = new TextView(context);
        mActionText.setTextSize(12);
        mActionText.setTextColor(DisplayUtil.getColorRes(R.color.wa_text_tag_color_2));
        addView(mActionText);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while loading so a second action is not sent while one is still
                // running.
                if(mIsLoading)
                    return;

                mListBridge.onAction(13, WaActionCard.this);
            }
        });
    }

    @Override
    public void setModel(ChatItemModel model) {
        super.setModel(model);

        updateText(model);
    }

    private void updateText(ChatItemModel model) {
        // The item model must be a Pair. The first value is the description and the second is the
        // action label.
        Pair<CharSequence, CharSequence> data = (Pair<CharSequence, CharSequence>)model.getModel();
        mDescText.setText(data.first);
        mDescText.requestLayout();

        // keep the loading hint while a request is running
        if(!mIsLoading) {
            mActionText.setText(data.second);
            mActionText.requestLayout();
        }
    }

    @Override
    protected void onModelChanged(ChatItemModel model) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cardWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Both texts are measured with an unspecified spec, so their natural widths decide the
        // background width.
        mDescText.measure(0,0);
        mActionText.measure(0,0);

        int bgWidth = mDescText.getMeasuredWidth() + mActionText.getMeasuredWidth() + mSidePadding * 2;
        int bgHeight = Math.max(mDescText.getMeasuredHeight(), mActionText.getMeasuredHeight()) + mTopPadding * 2;

        DisplayUtil.measureExactly(mBg, bgWidth, bgHeight);

        // Example: texts 16dp tall give a 24dp background and a 32dp row; a 100dp description and
        // a 40dp label give a 164dp-wide background.
        setMeasuredDimension(cardWidth, bgHeight + mTopPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The background is centered horizontally. Because the row is exactly two top paddings
        // taller than the background, centering the texts in the row also centers them in the
        // background.
        int startX = (getMeasuredWidth() - mBg.getMeasuredWidth()) / 2;
        DisplayUtil.layoutAt(mBg, startX, mTopPadding);

        startX = mBg.getLeft() + mSidePadding;
        DisplayUtil.layoutAt(mDescText, startX, (getMeasuredHeight() - mDescText.getMeasuredHeight()) / 2);

        startX += mDescText.getMeasuredWidth();
        DisplayUtil.layoutAt(mActionText, startX, (getMeasuredHeight() - mActionText.getMeasuredHeight()) / 2);

    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    public void startLoading() {
        mActionText.setText("正在加载中...");
        mIsLoading = true;
    }

    /**
     * The flag has to be cleared before updateText runs, or updateText would keep the loading
     * hint.
     */
    public void stopLoading() {
        mIsLoading = false;
        updateText(mModel);
    }
}

/*
 * Displays a prompt card titled "换换口味?" with a centered row of round topic chips; tapping a chip
 * logs a click event and passes its topic to TopicRecommender. setModel casts the item model to
 * CardFeed and hands its topics to the chip row, which fills chips in order and hides the rest.
 * The number of chips is fixed once in the constructor from the screen width. Measurement and
 * layout place only chips whose text is non-empty, so the row shrinks to the bound topics and
 * stays centered.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.card_feature.recommend.TopicRecommender;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;

import java.util.ArrayList;

import unnamed.DisplayUtil;
import unnamed.EventTracker;
import unnamed.JsonUtils;

public class WaChatListChangeTopicView extends WaChatBasicCard {
    private TopicContentView mContentView;

    private int mOffSetX = DisplayUtil.dpToPx(16);
    private int mOffSetY = DisplayUtil.dpToPx(8);
    /**
     * Fixed card height. The content view is measured at mContentViewHeight and placed mOffSetY
     * below the card's top.
     */
    private int mHeight = DisplayUtil.dpToPx(136);

    private int mTitleWidth = DisplayUtil.dpToPx(80);
    private int mTitleHeight = DisplayUtil.dpToPx(44);

    private int mContentViewHeight = DisplayUtil.dpToPx(144);

    public WaChatListChangeTopicView(Context context) {
        super(context, "topic_change");

        mContentView = new TopicContentView(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cardWidth = MeasureSpec.getSize(widthMeasureSpec);

        DisplayUtil.measureExactly(mContentView, cardWidth, 0);

        setMeasuredDimension(cardWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayUtil.layoutAt(mContentView, 0, mOffSetY);
    }

    @Override
    public void setModel(ChatItemModel model) {
        // The item model must be a CardFeed.
        CardFeed cardData = (CardFeed)model.getModel();

        // Only the chip row reads the feed; the title text never changes.
        mContentView.mTipList.bindTopics(cardData);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    class TopicContentView extends ViewGroup {
        private TextView mTitleView;
        private TopicTipList mTipList;

        public TopicContentView(Context context) {
            super(context);

            mTitleView = new TextView(context);
            mTitleView.setText("换换口味?");
            mTitleView.setTextSize(14);
            mTitleView.getPaint().setFakeBoldText(true);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setTextColor(0xff424242);

            addView(mTitleView);

            mTipList = new TopicTipList(context);
            addView(mTipList);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int viewHeight = mContentViewHeight;

            // The title spans the full width in a 44dp band, and gravity centers its text.
            DisplayUtil.measureExactly(mTitleView, viewWidth, mTitleHeight);
            DisplayUtil.measureExactly(mTipList, 0, 0);

            setMeasuredDimension(viewWidth, viewHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = 0;
            int y = 0;

            DisplayUtil.layoutAt(mTitleView, x, y);

            // The chip row is centered using its own measured width, which shrinks when fewer
            // topics are bound.
            x = (getMeasuredWidth() - mTipList.getMeasuredWidth()) / 2;
            y += mTitleHeight;
            DisplayUtil.layoutAt(mTipList, x, y);
        }

        class TopicTipList extends ViewGroup {
            /**
             * Each chip is a 64dp square, and neighbouring chips are 12dp apart.
             */
            private int mTipWidth = DisplayUtil.dpToPx(64);
            private int mTipGap = DisplayUtil.dpToPx(12);

            public TopicTipList(Context context) {
                super(context);

                // add up to 4 tips, as many as fit into the screen width
                for (int i = 0; i < 4; i ++) {
                    // Chip i needs (i+1) chip widths plus i gaps. Example: on a 240dp-wide screen
                    // the fourth chip needs 4*64 + 3*12 = 292dp and is not added, while three
                    // chips need 216dp, so the row holds three.
                    if((i + 1) * mTipWidth + i * mTipGap > DisplayUtil.getScreenWidth())
                        return;

                    TopicTipView view = new TopicTipView(getContext());
                    addView(view);
                }
            }

            public void bindTopics(CardFeed feed) {
                ArrayList<WaTopicTipModel> topics = feed.topics;

                // Topics beyond the child count are not shown. Unused children are cleared as well
                // as hidden, because measurement and layout pick chips by non-empty text, not by
                // visibility; a leftover text would keep its slot.
                for (int i = 0; i < getChildCount(); i ++) {
                    TopicTipView tipView = (TopicTipView)getChildAt(i);
                    if(i < topics.size()) {
                        tipView.bindTopic(topics.get(i));
                        tipView.setVisibility(VISIBLE);
                    } else {
                        tipView.mTopic = null;
                        tipView.setText("");
                        tipView.setVisibility(GONE);
                    }
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Empty chips are neither measured nor counted, so the row width follows the bound
                // topics. With none, the max keeps the width at zero instead of -12dp.
                int viewSize = mTipWidth;
                int shown = 0;

                for (int i = 0; i < getChildCount(); i ++) {
                    TopicTipView view = (TopicTipView)getChildAt(i);
                    if(view.getText() != null && view.getText().length() > 0) {
                        DisplayUtil.measureExactly(view, viewSize , viewSize);
                        shown ++;
                    }
                }

                // The width covers every non-empty child plus the gaps between them. For example, 4 tips
                // give 4*76 - 12 = 292dp.
                setMeasuredDimension(Math.max(0, shown * (viewSize + mTipGap) - mTipGap), viewSize);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int left = 0;

                for (int i = 0; i < getChildCount(); i ++) {
                    TopicTipView view = (TopicTipView)getChildAt(i);
                    if(view.getText() == null || view.getText().length() <= 0)
                        continue;

                    // Each placed chip moves the next one over by one chip width plus one gap,
                    // matching the width computed in onMeasure.
                    DisplayUtil.layoutAt(view, left, 0);
                    left += (mTipWidth + mTipGap);
                }

            }

            class TopicTipView extends TextView {
                /**
                 * Each chip has its own drawable, so recoloring its stroke in bindTopic changes
                 * only that chip.
                 */
                private final GradientDrawable mBorder = new GradientDrawable();
                private WaTopicTipModel mTopic;

                public TopicTipView(Context context) {
                    super(context);

                    mBorder.setStroke(1, 0x0c000000);
                    // A radius of half the 64dp side turns the square background into a circle.
                    // The faint 1px stroke set here is replaced when a topic is bound.
                    mBorder.setCornerRadius(mTipWidth / 2);

                    setBackground(mBorder);
                    setTextSize(12);
                    setGravity(Gravity.CENTER);
                    setSingleLine();
                    setEllipsize(TextUtils.TruncateAt.END);

                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rapid repeat taps are dropped before the event is logged or the
                            // topic is selected.
                            if(JsonUtils.isFastClick())
                                return;

                            EventTracker.getInstance().onEvent(context, "home_suggesttopic_click");
                            TopicRecommender.getInstance().onTopicSelected(mTopic);
                        }
                    });
                }

                public void bindTopic(WaTopicTipModel model) {
                    mTopic = model;
                    setText(mTopic.getText());

                    // Border and text share one color chosen from the topic's root topic, so chips
                    // with the same root match.
                    int color = TagColorHelper.getInstance().getColor(model.getRootTopic());
                    mBorder.setStroke(1, color);
                    setTextColor(color);
                }
            }
        }
    }


}

/*
 * Draws one topic as a rounded, colored chip with white 11dp text, plus a small remove icon at its
 * top-right corner in edit mode. The chip color comes from the topic's subroot via TagColorHelper,
 * and its width from the text width plus horizontal padding. In edit mode the whole view grows by
 * half the icon size so the icon can overlap the chip's top edge. Tapping the icon reports the
 * topic to the listener set through setOnRemoveTopicClickListener.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.utils.TextMeasureUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.TagColorHelper;
import cn.fenbedex.talkmoment.topic.rank.RankedTopic;

import unnamed.DisplayUtil;

/**
 * 圈子话题小组件, 如标签
 */
public class TopicChipView extends FrameLayout {

    private int chipHeight, horizontalPadding, removeIconSize;
    private View removeButton;
    private ChipLabelView labelView;

    /**
     * Shared by the outer measure and by the inner label's measure and draw, so all of them
     * compute the same text width.
     */
    private Paint textPaint;

    private RankedTopic topic;

    private OnRemoveTopicClickListener removeListener;

    private boolean editable = false;

    public TopicChipView(final Context context, final RankedTopic topic, final boolean inEditMode) {
        super(context);

        // Assigned before the label is created, because ChipLabelView's constructor reads
        // topic.subroot for its color.
        this.topic = topic;
        editable = inEditMode;

        chipHeight = DisplayUtil.dpToPx(28);
        horizontalPadding = DisplayUtil.dpToPx(10);

        removeIconSize = DisplayUtil.dpToPx(18);

        labelView = new ChipLabelView(context);
        addView(labelView);

        removeButton = new View(context);
        removeButton.setBackgroundResource(R.drawable.fan_group_tag_cancel);
        if (inEditMode) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        // Taps are ignored until a listener is set; the field is read at click time, so the
        // listener can be set after construction.
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemoveClick(topic);
                }
            }
        });
        addView(removeButton);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtil.dpToPx(11));
        textPaint.setColor(0xFFFFFFFF);
    }

    public void setOnRemoveTopicClickListener(final OnRemoveTopicClickListener onRemoveTopicClickListener) {
        this.removeListener = onRemoveTopicClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is two paddings plus the text width, e.g. 30 px padding at 3x density and 90 px of
        // text give 150 px. The remove icon sits inside this width rather than widening it.
        int width = horizontalPadding * 2 + TextMeasureUtils.measureTextWidth(textPaint, topic.text);
        int height = chipHeight;

        DisplayUtil.measureExactly(removeButton, removeIconSize, removeIconSize);
        DisplayUtil.measureExactly(labelView, 0,  0);

        // Edit mode adds half an icon height, e.g. 84 + 27 = 111 px at 3x density, to leave room
        // for the icon above the chip.
        setMeasuredDimension(width, editable ? height + removeIconSize / 2 : height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (editable) {
            // The icon goes at the top-right corner and the chip is shifted down by half the icon,
            // so the icon straddles the chip's top edge.
            DisplayUtil.layoutAt(removeButton, getMeasuredWidth() - removeIconSize, 0);
            DisplayUtil.layoutAt(labelView, 0, removeIconSize / 2);
        } else {
            DisplayUtil.layoutAt(labelView, 0, 0);
        }
    }

    interface OnRemoveTopicClickListener {
        void onRemoveClick(final RankedTopic topic);
    }

    class ChipLabelView extends View {
        public ChipLabelView(final Context context) {
            super(context);

            setWillNotDraw(false);

            // Reading the outer topic here works only because the outer constructor sets topic
            // before creating this view.
            setChipColor(TagColorHelper.getInstance().getColor(TopicChipView.this.topic.subroot));
        }

        public void setChipColor(final int color) {
            int radius = DisplayUtil.dpToPx(20);

            // All four corners use the same 20dp radius; the eight entries are x/y radius pairs,
            // one pair per corner.
            float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

            RoundRectShape rrs = new RoundRectShape(outerRadii, null, null);

            ShapeDrawable sd = new ShapeDrawable(rrs);
            sd.getPaint().setColor(color);

            sd.getPaint().setAntiAlias(true);
            sd.getPaint().setStyle(Paint.Style.FILL);

            setBackground(sd);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = horizontalPadding * 2 + TextMeasureUtils.measureTextWidth(textPaint, topic.text);
            int height = chipHeight;

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The baseline comes from TextMeasureUtils for the full chip height. The text starts
            // at the horizontal padding, matching the width computed in onMeasure.
            final float textHeight = TextMeasureUtils.getBaselineY(chipHeight, textPaint);

            canvas.drawText(topic.text, horizontalPadding, textHeight, textPaint);
        }
    }
}

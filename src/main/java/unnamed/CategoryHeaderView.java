/*
 * Builds a header row with a hint text line, a small marker placed on that text, and a trailing
 * control on the right: either two rank icons or a create button. onMeasure picks the text width
 * based on which trailing control is visible. onLayout then places every child relative to the
 * text's measured height, so a measure pass must run before layout and before the height getters
 * are read. The measured height is topPadding, plus the text height, plus verticalPadding above
 * and below the text.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CategoryHeaderView extends FrameLayout {
    private int topPadding;

    public void setCategory(int category) {
        this.category = category;
    }
    private int category;

    private int verticalPadding;

    private int sidePadding;

    private View markerView;

    private int markerSize;

    private int markerOffset;

    private TextView hintText;

    private int textWidth;

    private int textMaxHeight;

    private int rankIconSize;

    private View rankIcon;

    private View secondRankIcon;

    private int secondRankIconSize;

    private int rankIconGap;

    private TextView createButton;

    private int createButtonGap;

    public void setHintText(String hintText) {
        this.hintText.setText(hintText);
    }

    public int getTextTop() {
        return hintText.getTop();
    }

    public int getTextHeight() {
        return hintText.getMeasuredHeight();
    }

    /**
     * Unlike the height from onMeasure, this leaves out topPadding, so it covers only the text
     * line and its two vertical paddings.
     */
    public int getTitleHeight() {
        return hintText.getMeasuredHeight() + verticalPadding * 2;
    }

    /**
     * Both rank icons always share one visibility value. onMeasure only checks the first one.
     */
    public void setRankIconVisibility(int visible) {
        rankIcon.setVisibility(visible);
        secondRankIcon.setVisibility(visible);
    }

    public void setCreateButtonVisibility(int visible) {
        createButton.setVisibility(visible);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Rank icons take precedence over the create button: when both are visible, only the icons
        // reserve width. Example: selfWidth 1080, sidePadding 40, icon width 60, rankIconGap 20
        // gives textWidth 1080 - 60 - 80 - 20 = 920.
        if (rankIcon.getVisibility() == VISIBLE) {
            DisplayUtil.measureExactly(rankIcon, rankIconSize, rankIconSize);
            DisplayUtil.measureExactly(secondRankIcon, secondRankIconSize, secondRankIconSize);
            textWidth = selfWidth - rankIcon.getMeasuredWidth() - sidePadding * 2 - rankIconGap;
        } else if (createButton.getVisibility() == VISIBLE) {
            // A spec of 0 is UNSPECIFIED, so the button takes its natural size, and that size is
            // then subtracted from the text width.
            createButton.measure(0, 0);
            textWidth = selfWidth - sidePadding * 2 - createButton.getMeasuredWidth() - createButtonGap;
        } else {
            textWidth = selfWidth - sidePadding * 2;
        }
        DisplayUtil.measureExactly(hintText, textWidth, textMaxHeight);
        DisplayUtil.measureExactly(markerView, markerSize, markerSize);
        int selfHeight = topPadding + hintText.getMeasuredHeight() + verticalPadding * 2;
        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The text is anchored to the bottom, verticalPadding above it, so the extra topPadding
        // space ends up above the text.
        DisplayUtil.layoutAt(hintText, sidePadding, getMeasuredHeight() - verticalPadding - hintText.getMeasuredHeight());
        // The marker is shifted markerOffset from the text's left edge and centred vertically on
        // the text line.
        DisplayUtil.layoutAt(markerView, hintText.getLeft() + markerOffset,
                hintText.getTop() + (hintText.getMeasuredHeight() - markerView.getMeasuredHeight()) / 2);
        // The icon's top is the bottom padding line, moved up by half the height difference
        // between the text and the icon, then up by the icon size, which centres the icon on the
        // text line.
        DisplayUtil.layoutAt(rankIcon, getMeasuredWidth() - sidePadding - rankIconSize, getMeasuredHeight() - verticalPadding - (hintText.getMeasuredHeight() - rankIconSize) / 2 - rankIconSize);
        DisplayUtil.layoutAt(secondRankIcon, getMeasuredWidth() - sidePadding - secondRankIconSize, getMeasuredHeight() - verticalPadding - (hintText.getMeasuredHeight() - rankIconSize) / 2 - rankIconSize);
        // The create button is right-aligned inside sidePadding and centred on the text line the
        // same way the icons are.
        DisplayUtil.layoutAt(createButton, getMeasuredWidth() - sidePadding - createButton.getMeasuredWidth(),
                getMeasuredHeight() - verticalPadding - (hintText.getMeasuredHeight() - createButton.getMeasuredHeight()) / 2 - createButton.getMeasuredHeight());
    }

    protected CategoryHeaderView() {
        super(null);
    }
}

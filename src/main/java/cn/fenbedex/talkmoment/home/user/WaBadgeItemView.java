/*
 * Shows one badge as a list cell: an 80dp icon chosen from the badge name, with the name centred
 * under it. onModelChanged binds the model to the two children. onMeasure fixes the cell height at
 * 152dp and takes the parent's width. onLayout stacks the icon and the title in one centred
 * column.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.DisplayUtil;

public class WaBadgeItemView extends WaBaseRecycleItem<WaBadgeModel>{
    private ImageView mImageView;
    private TextView  mTitle;

    private int mHeight           = DisplayUtil.dpToPx(152);
    private int mIconSize         = DisplayUtil.dpToPx(80);
    private int mTitleHeight      = DisplayUtil.dpToPx(20);
    private int mTimeHeight       = DisplayUtil.dpToPx(18);
    private int mOffSetY          = DisplayUtil.dpToPx(28);
    /**
     * Vertical gap between the bottom of the icon and the top of the title.
     */
    private int mTitleToIconDistance = DisplayUtil.dpToPx(7);

    public WaBadgeItemView(@NonNull Context context) {
        super(context);

        mImageView = new ImageView(context);
        addView(mImageView);

        mTitle = new TextView(context);
        mTitle.setTextColor(0xff424242);
        mTitle.setTextSize(13);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle);
    }

    @Override
    protected void onModelChanged(WaBadgeModel model) {
        String badgeName = model.getName();
        // Only these four names map to a drawable. Any other name clears the image, and the name
        // is still shown as the title.
        if (badgeName.equals("内测老鸟")) {
            mImageView.setImageResource(R.drawable.ic_badge_verify);
        } else if (badgeName.equals("种子用户")) {
            mImageView.setImageResource(R.drawable.ic_badge_seed);
        } else if (badgeName.equals("成为KOL")) {
            mImageView.setImageResource(R.drawable.ic_badge_kol);

        } else if (badgeName.equals("内容官")) {
            mImageView.setImageResource(R.drawable.ic_badge_content);
        } else {
            // Clearing the image means this view never keeps a drawable from a model it showed
            // earlier.
            mImageView.setImageDrawable(null);
        }
        mTitle.setText(badgeName);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec, so every cell is 152dp tall whatever the parent
        // asks for.
        int height = mHeight;
        DisplayUtil.measureExactly(mImageView, mIconSize,mIconSize);
        // The title is exactly as wide as the icon and 20dp tall. With centred gravity, longer
        // names have only that 80dp width to fit in.
        DisplayUtil.measureExactly(mTitle, mIconSize, mTitleHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The icon and the title share this x because both are mIconSize wide.
        int x = (getMeasuredWidth() - mIconSize) / 2;

        int y = mOffSetY;
        DisplayUtil.layoutAt(mImageView, x, y);

        // Example: 28dp offset + 80dp icon + 7dp gap puts the title at 115dp. It ends at 135dp,
        // inside the 152dp cell.
        y += mImageView.getMeasuredHeight() + mTitleToIconDistance;
        DisplayUtil.layoutAt(mTitle, x, y);
    }
}

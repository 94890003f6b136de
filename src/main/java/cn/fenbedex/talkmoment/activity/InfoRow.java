/*
 * A single row with a grey description on the left, a value placed just left of an arrow icon at
 * the right edge, and a 1dp bottom line. The row's height is the description's height plus 10dp
 * above and below, and the children are measured and placed by hand. setValue requests a new
 * layout because the value's left edge depends on its measured width.
 */
package cn.fenbedex.talkmoment.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;

public class InfoRow extends FrameLayout
{
    protected int vPadding = DisplayUtil.dpToPx( 10 );
    /**
     * hPadding is also the size of the square arrow icon and its inset from the right edge.
     */
    protected int hPadding = DisplayUtil.dpToPx( 14 );

    protected TextView descView;
    protected TextView valueView;
    protected View divider;
    protected View bottomLine;

    public InfoRow( @NonNull Context context )
    {
        super( context );


        descView = createLabel();
        descView.setTextColor( 0xff808080 );
        addView( descView );

        valueView = createLabel();
        valueView.setHintTextColor( 0xffa9a9a9 );
        valueView.setTextColor( 0xff424242 );
        addView( valueView );

        divider = new View( context );
        divider.setBackgroundResource( R.drawable.ic_arrow_right );

        addView( divider );

        bottomLine = new View( context );
        bottomLine.setBackgroundColor( 0xfff1f3f5 );
        addView( bottomLine );
    }

    private TextView createLabel()
    {
        TextView textView = new TextView( getContext() );
        textView.setTextSize( 15 );
        return textView;
    }

    public void hideBottomLine()
    {
        bottomLine.setVisibility( GONE );
    }

    public void setDesc( String desc )
    {
        descView.setText( desc );
    }

    public void setValue( String val )
    {
        valueView.setText( val );
        // The value is right-aligned through its own width, so new text needs a new measure and
        // layout.
        valueView.requestLayout();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );

        descView.measure(0, 0);
        valueView.measure( 0, 0 );

        DisplayUtil.measureExactly( divider, hPadding, hPadding );
        DisplayUtil.measureExactly( bottomLine, width, DisplayUtil.dpToPx( 1 ) );

        // Only the description sets the height, so a taller value does not make the row taller.
        setMeasuredDimension( width, descView.getMeasuredHeight() + vPadding * 2 );

    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        // The description sits at x 0, with no left padding.
        DisplayUtil.alignVerticalCenter( descView, this, 0 );

        // The arrow's left edge is width - hPadding, so it fills the last hPadding pixels of the
        // row.
        int x = ( getMeasuredWidth() - hPadding );

        DisplayUtil.alignVerticalCenter( divider, this, x );

        // The value ends 1dp before the arrow, for example at 3x: the arrow is at 1038, so a 200px
        // value starts at 1038 - 3 - 200 = 835.
        x -= DisplayUtil.dpToPx( 1 ) + valueView.getMeasuredWidth();

        DisplayUtil.alignVerticalCenter( valueView, this, x );

        // The bottom line is pinned to the bottom edge across the full width.
        DisplayUtil.layoutAt( bottomLine, 0, getMeasuredHeight() - bottomLine.getMeasuredHeight() );
    }
}

/*
 * A white row 81dp tall holding an EditText inflated from a layout resource, with text aligned
 * top-left. The input is inset 16dp horizontally and 8dp vertically and is measured and placed by
 * hand. The hint, text and text watchers are passed straight through to the EditText.
 */
package cn.fenbedex.talkmoment.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;

public class TextInputRow extends FrameLayout
{
    protected EditText input;
    protected int fieldHeight;

    protected int paddingH;
    protected int paddingV;

    /**
     * startPadding is the left inset used when measuring, while onLayout places the input at
     * paddingH; the two are equal as set in the constructor.
     */
    protected int startPadding;

    public TextInputRow( @NonNull Context context, String hint )
    {
        super( context );

        setBackgroundColor( 0xffffffff );

        fieldHeight = DisplayUtil.dpToPx( 81 );
        paddingH = DisplayUtil.dpToPx( 16 );
        paddingV = DisplayUtil.dpToPx( 8 );
        startPadding = paddingH;

        // Inflated with no parent, so the layout's own params are not applied; onMeasure sets the
        // input's size directly.
        input = (EditText) LayoutInflater.from( getContext() ).inflate( R.layout.text_input, null );

        input.setTextSize( 15 );
        input.setHint( hint  );
        input.setGravity( Gravity.TOP | Gravity.LEFT );
        input.setHintTextColor( 0xffa9a9a9 );

        addView( input );
    }

    public void setHint( String hint )
    {
        input.setHint( hint );
    }

    public void addTextWatcher( TextWatcher watcher )
    {
        input.addTextChangedListener( watcher );
    }

    @Override

    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = fieldHeight;

        // For example at 3x, with a width of 1080 and insets of 48 each: the input is 984 wide and
        // 243 - 48 = 195 tall.
        width -= paddingH + startPadding;
        height -= paddingV * 2;

        DisplayUtil.measureExactly( input, width, height );

        // The inset pixels are added back so the row reports the full width it was given.
        setMeasuredDimension( width + paddingH + startPadding, fieldHeight );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        int x = paddingH;
        int y = paddingV;

        DisplayUtil.layoutAt( input, x, y );
    }

    public void setText( String text )
    {
        input.setText(text);
    }
}

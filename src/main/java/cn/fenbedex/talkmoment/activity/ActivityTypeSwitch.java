/*
 * Two-tab selector between an online activity (index 0) and a match (index 1), with a hint line
 * beneath. A click calls selectTab, which restyles both TabButtons and notifies the listener only
 * when the index actually changes. The constructor selects tab 0 before any listener can be set,
 * so that first selection is never reported. The view is a fixed 108dp tall, the tabs are centered
 * horizontally with a 28dp gap, and the hint is aligned with the first tab's left edge.
 */
package cn.fenbedex.talkmoment.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;

import unnamed.DisplayUtil;

/**
 * 活动类型切换
 */
public class ActivityTypeSwitch extends FrameLayout implements View.OnClickListener
{

    interface SelectListener
    {
        void onSelect( int index ); // 0 线上活动  1 比赛
    }

    private TabButton onlineTab;
    private TabButton matchTab;

    private int tabHeight = DisplayUtil.dpToPx( 108 );

    /**
     * Starts at -1 so the constructor's selectTab(0) is not skipped by the equality check.
     */
    private int selectIndex = -1;
    private TextView hintView;

    private SelectListener listener;

    private int tabGap = DisplayUtil.dpToPx( 28 );

    public ActivityTypeSwitch( @NonNull Context context )
    {
        super( context );
        onlineTab = new TabButton( context, "线上活动" );
        onlineTab.setOnClickListener( this );
        addView( onlineTab );

        matchTab = new TabButton( context, "比赛" );
        matchTab.setOnClickListener( this );
        addView( matchTab );

        hintView = new TextView( context );
        hintView.setTextSize( 12 );
        hintView.setTextColor( 0xffb3b3b3 );

        hintView.setText( "发起线上活动，征集大家的创意；发起比赛还可以投票哦～" );

        addView( hintView );

        selectTab( 0 );
    }

    public void selectTab( int index )
    {
        // Re-selecting the current tab does nothing and does not notify the listener.
        if ( selectIndex == index ) return;
        selectIndex = index;
        // Any index other than 0 selects the match tab.
        if ( selectIndex == 0 ) {
            onlineTab.updateSelected( true );
            matchTab.updateSelected( false );
        } else {
            onlineTab.updateSelected( false );
            matchTab.updateSelected( true );

        }
        if ( listener != null ) {
            listener.onSelect( selectIndex );
        }
    }

    public void setSelectChangedListener( SelectListener listener )
    {
        this.listener = listener;

    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );

        // Measured with unspecified specs; TabButton ignores them and always reports 150x56dp.
        onlineTab.measure( 0, 0 );
        matchTab.measure( 0, 0 );
        hintView.measure( 0, 0 );

        // The height is fixed at 108dp whatever the parent offers.
        setMeasuredDimension( width, tabHeight );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        // Centers the pair of tabs plus the gap, for example at 3x: (1080 - 450 - 450 - 84) / 2 =
        // 48, which puts matchTab at 48 + 450 + 84 = 582.
        int startX = ( getMeasuredWidth() - onlineTab.getMeasuredWidth() - matchTab.getMeasuredWidth() - tabGap ) / 2;

        DisplayUtil.layoutAt( onlineTab, startX, DisplayUtil.getDefaultMargin() );

        startX += onlineTab.getMeasuredWidth() + tabGap;

        DisplayUtil.layoutAt( matchTab, startX, DisplayUtil.getDefaultMargin() );

        // getLeft and getBottom come from the layoutAt call on onlineTab above, so this line must
        // stay after it.
        DisplayUtil.layoutAt( hintView, onlineTab.getLeft(), onlineTab.getBottom() + DisplayUtil.dpToPx( 8 ) );
    }

    @Override
    public void onClick( View view )
    {
        if ( view == onlineTab ) {
            selectTab( 0 );
        } else if ( view == matchTab ) {
            selectTab( 1 );
        }
    }

    public int getSelectIndex()
    {
        return selectIndex;
    }

    /**
     * A single tab with a label and a check icon; its layout depends on the selected flag.
     */
    class TabButton extends FrameLayout {
        private TextView label;
        private View underline;
        private int tabWidth = DisplayUtil.dpToPx( 150 );
        private int tabHeight = DisplayUtil.dpToPx( 56 );

        private int padding = DisplayUtil.dpToPx( 16 );

        private boolean selected;

        public TabButton( @NonNull Context context, String title )
        {
            super( context );
            label = new TextView( context );
            label.setText( title );
            label.setTextSize( 16 );
            addView( label );

            underline = new View( context );
            underline.setBackgroundResource( R.drawable.ic_checked );

            addView( underline );
        }

        /**
         * Sets both the visuals and the selected flag that onLayout reads.
         */
        public void updateSelected( boolean select )
        {
            this.selected = select;
            if ( select ) {
                underline.setVisibility( VISIBLE );
                label.setTextColor( 0xff117bfd );
                setBackgroundResource( R.drawable.tab_activity_bg_on );
            } else {
                underline.setVisibility( GONE );
                label.setTextColor( 0xff333333 );
                setBackgroundResource( R.drawable.tab_activity_bg_off );
            }
            // A relayout is requested because onLayout places the label differently when the tab
            // is selected.
            requestLayout();
        }

        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
        {
            label.measure( 0, 0 );

            // The check icon is a 16dp square.
            DisplayUtil.measureExactly( underline, padding , padding );


            setMeasuredDimension( tabWidth, tabHeight );
        }

        @Override
        protected void onLayout( boolean changed, int l, int t, int r, int b )
        {
            if ( selected ) {
                // Centers the icon plus a 5dp gap plus the label as one group, for example at 3x:
                // (450 - (48 + 15 + 144)) / 2 = 121, with the label then at 121 + 63 = 184.
                int startX = ( getMeasuredWidth() - ( padding + DisplayUtil.dpToPx( 5 ) + label.getMeasuredWidth() ) ) / 2;

                DisplayUtil.alignVerticalCenter( underline, this, startX );
                startX +=  padding + DisplayUtil.dpToPx( 5 );

                DisplayUtil.alignVerticalCenter( label, this, startX );
            } else {
                // An unselected tab hides the icon and simply centers the label.
                DisplayUtil.centerOn( label, this );
            }
        }


    }

}

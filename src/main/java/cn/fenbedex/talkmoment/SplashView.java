/*
 * Splash screen showing a center-cropped background over the full view, with a logo centered
 * horizontally 56dp above the bottom. The constructor runs the first-start hooks once, guarded by
 * a stored boolean, and picks the logo image and size from the app_name string. onMeasure and
 * onLayout place both children by hand rather than through FrameLayout's layout.
 */
package cn.fenbedex.talkmoment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.AppUtils;
import unnamed.BooleanPreference;
import unnamed.DisplayUtil;
import unnamed.EventTracker;

/**
 * 欢迎界面
 */
public class SplashView extends FrameLayout
{
    private ImageView bgImage;
    private ImageView logoImage;
    private int logoWidth;
    private int logoHeight;
    private int bottomMargin;

    private String startMode;
    public SplashView( @NonNull Context context )
    {
        super( context );
        // Stored flag that defaults to false, so the block below runs on the first start only and
        // then sets the flag to true.
        BooleanPreference firstLogin = new BooleanPreference( context, "is_first_start", 3, false );

        if ( !firstLogin.getBoolean() ) {
            AppUtils.onFirstStart( getResources().getString( R.string.app_name ) );
            firstLogin.set( true );
            EventTracker.getInstance().init( context );
        }

        bgImage = new ImageView( context );
        bgImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
        bgImage.setImageResource( R.drawable.bg_splash );
        addView( bgImage );
        bottomMargin = DisplayUtil.dpToPx( 56 );

        logoImage = new ImageView( context );
        // Only the "ppfirst" case sets a logo; for any other name logoWidth and logoHeight stay 0
        // and the logo is measured as 0x0.
        startMode = getResources().getString( R.string.app_name );
        applyStartMode();
        addView( logoImage );
    }

    private void applyStartMode()
    {
        switch ( startMode ) {
            case "ppfirst" : {
                logoImage.setImageResource( R.drawable.ic_logo_ppfirst );
                logoWidth = DisplayUtil.dpToPx(160);
                logoHeight = DisplayUtil.dpToPx( 30 );
            }
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );

        DisplayUtil.measureExactly( bgImage, width, height );

        setMeasuredDimension( width, height );

        // The logo gets its fixed size no matter what space the parent offers.
        DisplayUtil.measureExactly( logoImage, logoWidth, logoHeight );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        DisplayUtil.layoutAt( bgImage, 0, 0 );

        int x = ( getMeasuredWidth() - logoImage.getMeasuredWidth() ) / 2;
        // Bottom-anchored: for example, with a height of 1920px at 3x density, bottomMargin is 168
        // and logoHeight is 90, so y = 1920 - 168 - 90 = 1662.
        int y = getMeasuredHeight() - bottomMargin - logoHeight;

        DisplayUtil.layoutAt( logoImage, x, y );
    }

}

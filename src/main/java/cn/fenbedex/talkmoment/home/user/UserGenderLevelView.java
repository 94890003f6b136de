/*
 * Draws a small horizontal row of up to two icons for a user, a gender icon and a level badge,
 * each vertically centered in a fixed 20 dp tall strip. setData decides which icons are visible
 * and what they show. onMeasure sizes the row from the visible icons and spacing, and onLayout
 * places them left to right using the same arithmetic.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

import unnamed.DisplayUtil;

public class UserGenderLevelView extends ViewGroup {
    private ImageView genderView;
    private ImageView levelView;

    /**
     * The view's height in pixels. onMeasure uses it regardless of the parent's measure spec.
     */
    private int height = DisplayUtil.dpToPx( 20 );
    private int genderSize = DisplayUtil.dpToPx( 14 );
    private int levelSize = DisplayUtil.dpToPx( 20 );
    private int distance = DisplayUtil.dpToPx(4);

    public UserGenderLevelView( Context context ) {
        super( context );

        genderView = new ImageView( context );
        genderView.setVisibility(GONE);
        addView( genderView );

        levelView = new ImageView( context );
        addView( levelView );
    }

    /**
     * Takes pixels. Neither setter requests a new layout, so a change shows at the next measure.
     */
    public void setDistance( int distance ) {
        this.distance = distance;
    }

    public void setLevelSize(int levelSize) {
        this.levelSize = levelSize;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int contentWidth = 0;
        int contentHeight = height;

        if( genderView.getVisibility() == VISIBLE ) {
            DisplayUtil.measureExactly( genderView, genderSize, genderSize );
            // Each visible icon adds its size plus one gap. With the defaults and both icons
            // shown, this is 14 + 4 + 20 + 4 = 42 dp.
            contentWidth += genderSize + distance;
        }

        if( levelView.getVisibility() == VISIBLE ) {
            DisplayUtil.measureExactly( levelView, levelSize, levelSize );
            contentWidth += levelSize + distance;
        }

        // One extra gap is added only when some icon is visible, giving 46 dp for the defaults.
        // With both icons hidden the width stays 0.
        if( contentWidth != 0 )
            contentWidth += distance;

        setMeasuredDimension( contentWidth, contentHeight );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        // Starts one gap in from the left. After the gender icon, it advances by the same size
        // plus gap used in onMeasure.
        int current = distance;

        if( genderView.getVisibility() == VISIBLE ) {
            int offsetY = centerOffset( genderView );
            DisplayUtil.layoutAt( genderView, current, offsetY );

            current += genderSize + distance;
        }

        if( levelView.getVisibility() == VISIBLE ) {
            int offsetY = centerOffset( levelView );
            DisplayUtil.layoutAt( levelView, current, offsetY );
        }
    }

    private int centerOffset( View view ) {
        // Half the leftover height. For the default 14 dp gender icon in a 20 dp row, this is 3
        // dp.
        return (getMeasuredHeight() - view.getMeasuredHeight()) / 2;
    }

    public void setData( WaUserInfoModel userInfoModel ) {
        // The gender icon is made visible first, so only gender 0 hides it. A gender other than 0,
        // 1 or 2 leaves it visible with whatever image it last had.
        genderView.setVisibility( VISIBLE );

        switch( userInfoModel.getGender() ) {
            case 0:
                genderView.setVisibility( GONE );
                break;
            case 1:
                genderView.setImageResource( R.drawable.img_friend_gender_male_small );
                break;
            case 2:
                genderView.setImageResource( R.drawable.img_friend_gender_female_small );
                break;
        }

        if( userInfoModel.isNotAi() ) {
            int level = userInfoModel.getLevel();

            ApplicationInfo info = this.getContext().getApplicationInfo();
            // Looks up a drawable named "level" followed by the level number, in the app's own
            // package.
            int resId = getResources().getIdentifier( "level" + level, "drawable", info.packageName );

            Bitmap bitmap = BitmapFactory.decodeResource( getResources(), resId );
            levelView.setImageBitmap( bitmap );
            levelView.setVisibility( VISIBLE );
        } else {
            // A model for which isNotAi is false shows no level badge.
            levelView.setVisibility( GONE );
        }
    }
}

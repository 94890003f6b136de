/*
 * Screen for creating or editing an activity: a title bar above an ActivityEditView that fills the
 * rest of the height. The editor works on a copy of the given model, or on a fresh model when none
 * is given. When the editor finishes and its input is valid, publish posts the model; a returned
 * id is written into the model, passed to the caller's callback, and the screen navigates back.
 * Picking the "game" type changes the title to the match wording, and any other type restores the
 * activity title.
 */
package cn.fenbedex.talkmoment.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.FinishCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * 活动发布页面
 */
public class ActivityPublishView extends FrameLayout
{
    private cn.fenbedex.talkmoment.widget.TitleBar titleBar;

    private ActivityEditView editor;

    private ResultCallback<WaActivityModel> callback;

    public ActivityPublishView( @NonNull Context context, WaActivityModel activityModel, boolean isEdit, ResultCallback<WaActivityModel> callback )
    {
        super( context );

        setBackgroundColor( DisplayUtil.getColorRes( R.color.color_grey_0 ) );

        // The fresh model with mIsEdit set to true is used only when activityModel is null;
        // otherwise it is replaced by the copy.
        WaActivityModel model = new WaActivityModel();
        model.mIsEdit = true;

        if ( activityModel != null ) {
            model = activityModel.copy();
        }

        this.callback = callback;

        titleBar = new cn.fenbedex.talkmoment.widget.TitleBar( context );
        titleBar.setTitle( "发起活动" );
        titleBar.setLineHiden( true );

        addView( titleBar );

        // The editor receives the group and the isEdit flag at construction, and the model
        // separately through setModel.
        editor = new ActivityEditView( context, model.mGroup, isEdit );
        editor.setModel( model );
        editor.setFinishCallback( new FinishCallback() {
            @Override
            public void onFinish( Exception error )
            {
                // Invalid input ends the finish handling silently and nothing is posted.
                if ( !editor.isValid() ) return;

                final WaActivityModel model =  editor.getModel();

                publish( model, new ResultCallback<Integer>() {
                    @Override
                    public void onResult( Integer value )
                    {
                        // The caller only receives the model after the server returns an id, and
                        // the screen only closes then.
                        model.mId = value;
                        callback.onResult( model );
                        AppContext.getInstance().goBack();
                    }
                } );
            }
        } );

        editor.setTypeSelectCallback( new DataCallback<String>() {

            @Override
            public void onResult( Exception error, String value )
            {
                // The title follows the chosen type: "game" shows the match title, and every other
                // value shows the activity title.
                if ( value.equals( "game" ) ) {
                    titleBar.setTitle( "发起比赛" );
                } else {
                    titleBar.setTitle( "发起活动" );
                }
            }
        } );


        addView( editor );
    }

    private void publish( WaActivityModel model, final ResultCallback<Integer> callback )
    {
        // The request body comes from getPublishString, which leaves out id and is_edit.
        HttpHelper.post2( "http://chatbot.api.app.example/group/activity/post", model.getPublishString(), new HttpHelper.ResponseCallback() {
            @Override
            public void onResult( Exception error, String result )
            {
                JSONObject jsonObject = JsonUtils.parseObject( result );
                // An unparseable response, including a request error with no body, ends here
                // without calling the callback.
                if ( jsonObject == null ) return;

                // A server error message is shown as a toast, and the callback is not called.
                String errorMsg = JsonUtils.getErrorMessage( jsonObject );
                if ( errorMsg != null ) {
                    JsonUtils.showToast( getContext(), errorMsg );
                    return;
                }

                try {
                    // The id is read from the nested group_activity object; if it is missing, the
                    // JSONException is caught and the callback is not called.
                    jsonObject = jsonObject.getJSONObject( "group_activity" );
                    int id = jsonObject.getInt( "id" );
                    callback.onResult( id );
                } catch ( JSONException e ) {
                    // malformed response is ignored
                }
            }
        } );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );

        // The title bar keeps the parent's width spec and gets an unspecified height; the editor
        // then takes what is left, for example 1920 - 150 = 1770px.
        titleBar.measure( widthMeasureSpec, 0 );
        DisplayUtil.measureExactly( editor, width, height - titleBar.getMeasuredHeight() );

        setMeasuredDimension( width, height );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        int x = 0;
        int y = 0;

        DisplayUtil.layoutAt( titleBar, x, y );
        // The editor starts directly under the title bar's measured height.
        y += titleBar.getMeasuredHeight();

        DisplayUtil.layoutAt( editor, x, y );
    }
}

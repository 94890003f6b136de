package cn.fenbedex.talkmoment.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.FinishCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.home.user.ugc.WaEditUGCView;

import java.util.Calendar;

import unnamed.DisplayUtil;
import unnamed.JsonUtils;

/**
 * 活动编辑表单: type (活动/比赛), title, description, start, deadline (比赛 only) and end times, cover.
 * 完成 hands over to the finish callback; isValid() tells whether the form can be published.
 */
public class ActivityEditView extends ScrollView
{
    private static final long DAY = 24 * 3600 * 1000L;

    private WaActivityModel model = new WaActivityModel();
    private final String group;
    private final ActivityTypeSwitch typeSwitch;
    private final TextInputRow titleRow;
    private final TextInputRow descRow;
    private final InfoRow startRow;
    private final InfoRow deadlineRow;
    private final InfoRow endRow;
    private final InfoRow coverRow;
    private FinishCallback finishCallback;
    private DataCallback<String> typeSelectCallback;

    public ActivityEditView( Context context, String group, boolean isEdit )
    {
        super( context );
        this.group = group;

        LinearLayout content = new LinearLayout( context );
        content.setOrientation( LinearLayout.VERTICAL );
        addView( content );

        typeSwitch = new ActivityTypeSwitch( context );
        typeSwitch.setSelectChangedListener( new ActivityTypeSwitch.SelectListener() {
            @Override
            public void onSelect( int index )
            {
                model.mActivityType = index == 1 ? "game" : "theme";
                deadlineRow.setVisibility( index == 1 ? VISIBLE : GONE );
                if ( typeSelectCallback != null ) {
                    typeSelectCallback.onResult( null, model.mActivityType );
                }
            }
        } );
        content.addView( typeSwitch );

        titleRow = new TextInputRow( context, "活动主题" );
        titleRow.addTextWatcher( new Watcher() {
            @Override
            public void afterTextChanged( Editable s )
            {
                model.mContent = s.toString();
            }
        } );
        content.addView( titleRow );

        descRow = new TextInputRow( context, "活动描述" );
        descRow.addTextWatcher( new Watcher() {
            @Override
            public void afterTextChanged( Editable s )
            {
                model.mDesc = s.toString();
            }
        } );
        content.addView( descRow );

        startRow = timeRow( content, "开始时间", 0 );
        deadlineRow = timeRow( content, "征集截止时间", 1 );
        endRow = timeRow( content, "结束时间", 2 );

        coverRow = new InfoRow( context );
        coverRow.setDesc( "封面" );
        coverRow.setValue( "选择图片" );
        coverRow.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                WaEditUGCView.pickAndUpload( getContext(), new ResultCallback<String>() {
                    @Override
                    public void onResult( String link )
                    {
                        model.mCoverImg = link;
                        coverRow.setValue( "已上传" );
                    }
                } );
            }
        } );
        content.addView( coverRow );

        TextView finishButton = new TextView( context );
        finishButton.setText( "完成" );
        finishButton.setTextSize( 16 );
        finishButton.setTextColor( 0xffffffff );
        finishButton.setGravity( Gravity.CENTER );
        finishButton.setBackgroundColor( 0xff117bfd );
        finishButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                if ( finishCallback != null ) {
                    finishCallback.onFinish( null );
                }
            }
        } );
        content.addView( finishButton, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx( 48 ) ) );
    }

    private InfoRow timeRow( LinearLayout content, String desc, final int which )
    {
        final InfoRow row = new InfoRow( getContext() );
        row.setDesc( desc );
        row.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v )
            {
                pickTime( which );
            }
        } );
        content.addView( row );
        return row;
    }

    /** Date, then time of day, for the start (0), deadline (1) or end (2). */
    private void pickTime( final int which )
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( which == 0 ? model.mStartTime : which == 1 ? model.mDeadLine : model.mEndTime );
        new DatePickerDialog( getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet( DatePicker view, int year, int month, int day )
            {
                calendar.set( year, month, day );
                new TimePickerDialog( getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet( TimePicker view, int hour, int minute )
                    {
                        calendar.set( Calendar.HOUR_OF_DAY, hour );
                        calendar.set( Calendar.MINUTE, minute );
                        long time = calendar.getTimeInMillis();
                        if ( which == 0 ) {
                            model.mStartTime = time;
                        } else if ( which == 1 ) {
                            model.mDeadLine = time;
                        } else {
                            model.mEndTime = time;
                        }
                        showTimes();
                    }
                }, calendar.get( Calendar.HOUR_OF_DAY ), calendar.get( Calendar.MINUTE ), true ).show();
            }
        }, calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) ).show();
    }

    private void showTimes()
    {
        startRow.setValue( TimeFormatUtils.formatDateTime( model.mStartTime ) );
        deadlineRow.setValue( TimeFormatUtils.formatDateTime( model.mDeadLine ) );
        endRow.setValue( TimeFormatUtils.formatDateTime( model.mEndTime ) );
    }

    /** A new activity starts now and runs a week (a contest collects for the first half). */
    public void setModel( WaActivityModel model )
    {
        this.model = model;
        model.mGroup = group;
        model.mUid = AppUser.getUid();
        if ( model.mStartTime == 0 ) {
            model.mStartTime = System.currentTimeMillis();
            model.mEndTime = model.mStartTime + 7 * DAY;
        }
        if ( model.mDeadLine == 0 ) {
            model.mDeadLine = ( model.mStartTime + model.mEndTime ) / 2;
        }
        titleRow.setText( model.mContent );
        descRow.setText( model.mDesc );
        coverRow.setValue( JsonUtils.isEmpty( model.mCoverImg ) ? "选择图片" : "已上传" );
        typeSwitch.selectTab( "game".equals( model.mActivityType ) ? 1 : 0 );
        deadlineRow.setVisibility( "game".equals( model.mActivityType ) ? VISIBLE : GONE );
        showTimes();
    }

    public WaActivityModel getModel()
    {
        return model;
    }

    public boolean isValid()
    {
        String error = null;
        if ( JsonUtils.isBlank( model.mContent ) ) {
            error = "请填写活动主题";
        } else if ( model.mEndTime <= model.mStartTime ) {
            error = "结束时间要晚于开始时间";
        } else if ( "game".equals( model.mActivityType ) && ( model.mDeadLine <= model.mStartTime || model.mDeadLine >= model.mEndTime ) ) {
            error = "征集截止时间要在比赛时间之内";
        }
        if ( error != null ) {
            AppContext.getInstance().showToast( error );
        }
        return error == null;
    }

    public void setFinishCallback( FinishCallback callback )
    {
        finishCallback = callback;
    }

    public void setTypeSelectCallback( DataCallback<String> callback )
    {
        typeSelectCallback = callback;
    }

    private abstract static class Watcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after )
        {
        }

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count )
        {
        }
    }
}

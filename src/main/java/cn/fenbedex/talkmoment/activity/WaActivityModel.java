/*
 * JSON-mapped record for an activity or a match, with each field bound to a key through JsonField.
 * Its state, label and color all come from comparing the current time with mStartTime, mDeadLine
 * and mEndTime. A "game" record has an extra voting phase between the deadline and the end, while
 * any other type goes straight from running to complete. getState, getStateString and
 * getStateColor repeat the same boundaries, so a change to one must be made in all three.
 * getPublishString produces the post body without id and is_edit.
 */
package cn.fenbedex.talkmoment.activity;

import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.talkmoment.framework.yang.json.JsonField;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WaActivityModel extends WaJSONModel implements Cloneable
{
    public static final String TAG_ID = "id";  // 活动ID
    public static final String TAG_CONTENT = "content"; // 活动主要内容
    public static final String TAG_GROUP = "group";  // 活动所属群组
    public static final String TAG_UID = "uid";
    public static final String TAG_START_TIME = "start_time"; // 活动开始时间。
    public static final String TAG_END_TIME = "end_time"; // 活动结束时间。
    public static final String TAG_COVER_IMG = "cover_img";  // 活动图片URL
    public static final String TAG_DESC = "descr"; // 活动描述
    public static final String TAG_TYPE = "type"; // 父类型
    public static final String TAG_ACTIVITY_TYPE = "classify"; // 子类型
    public static final String TAG_DEADLINE = "deadline"; // 截止时间
    public static final String TAG_IS_EDIT = "is_edit";
    public static final String TAG_VISIBLE = "visible";
    public static final String TAG_USER_COUNT = "user_count"; // 活动所参与人数

    /**
     * getState returns only these four values; STATE_IN_VOTING occurs only for "game".
     */
    public static final int STATE_BEFORE = 0;
    public static final int STATE_IN_COLLECTING = 1;
    public static final int STATE_IN_VOTING = 2;
    public static final int STATE_COMPLETE = 3;

    @JsonField( key = TAG_CONTENT )
    public String  mContent;

    @JsonField( key = TAG_GROUP )
    public String mGroup;

    @JsonField( key = TAG_UID )
    public int mUid;

    @JsonField( key = TAG_START_TIME )
    public long mStartTime;

    @JsonField( key = TAG_END_TIME )
    public long mEndTime;

    @JsonField( key = TAG_COVER_IMG )
    public String mCoverImg;

    @JsonField( key = TAG_DESC )
    public String mDesc;

    /**
     * These defaults apply until JSON data overwrites them.
     */
    @JsonField( key = TAG_VISIBLE )
    public boolean mIsVisible = true;

    @JsonField( key = TAG_TYPE )
    public String mType = "activity";

    @JsonField( key = TAG_ACTIVITY_TYPE )
    public String mActivityType = "theme";

    @JsonField( key = TAG_DEADLINE )
    public long mDeadLine;

    @JsonField( key = TAG_IS_EDIT )
    public boolean mIsEdit = false;

    @JsonField( key = TAG_ID )
    public int mId;

    /**
     * mUsers has no JsonField key, so it is not bound to a JSON key.
     */
    public ArrayList<WaUserModel> mUsers = new ArrayList<>();


    /**
     * Copies through clone(); if cloning is refused, the result is a new model with default
     * values.
     */
    public WaActivityModel copy()
    {
        try {
            return (WaActivityModel) this.clone();
        } catch ( CloneNotSupportedException e ) {
            return new WaActivityModel();
        }
    }

    public int getState()
    {
       long currentTime = System.currentTimeMillis();
        // Start and end boundaries are exclusive: at exactly mStartTime the record is no longer
        // STATE_BEFORE. For example, with start 1000, deadline 2000 and end 3000, a time of 2500
        // gives STATE_IN_VOTING for "game" and STATE_IN_COLLECTING for any other type.
        if ( mActivityType.equals( "game" ) ) {
            if ( currentTime < mStartTime ) {
                return STATE_BEFORE;
            } else if ( currentTime < mDeadLine ) {
                return STATE_IN_COLLECTING;
            } else if ( currentTime < mEndTime ) {
                return STATE_IN_VOTING;
            } else {
                return STATE_COMPLETE;
            }
        } else {
            // Types other than "game" ignore mDeadLine.
            if ( currentTime < mStartTime ) {
                return STATE_BEFORE;
            } else if ( currentTime < mEndTime ) {
                return STATE_IN_COLLECTING;
            } else {
                return STATE_COMPLETE;
            }
        }
    }

    public String getStateString()
    {
        long currentTime = System.currentTimeMillis();
        if ( mActivityType.equals( "game" ) ) {
            if ( currentTime < mStartTime ) {
                return "比赛未开始";
            } else if ( currentTime < mDeadLine ) {
                return "比赛征集中";
            } else if ( currentTime < mEndTime ) {
                return "比赛投票中";
            } else {
                return "比赛已结束";
            }
        } else {
            if ( currentTime < mStartTime ) {
                return "活动未开始";
            } else if ( currentTime < mEndTime ) {
                return "活动进行中";
            } else {
                return "活动已结束";
            }
        }
    }

    /**
     * The before state shares one color in both branches, as does the complete state; a running
     * activity uses the match's collecting color.
     */
    public int getStateColor()
    {
        long currentTime = System.currentTimeMillis();
        if ( mActivityType.equals( "game" ) ) {
            if ( currentTime < mStartTime ) {
                return 0xfff93fff;
            } else if ( currentTime < mDeadLine ) {
                return 0xffe20c3a;
            } else if ( currentTime < mEndTime ) {
                return 0xff32c4ff;
            } else {
                return 0xff41368f;
            }
        } else {
            if ( currentTime < mStartTime ) {
                return 0xfff93fff;
            } else if ( currentTime < mEndTime ) {
                return 0xffe20c3a;
            } else {
                return 0xff41368f;
            }
        }
    }

    public String getPublishString()
    {
        try {
            // The model's toString output is parsed as JSON; a parse failure returns null.
            JSONObject jsonObject = new JSONObject( toString() );
            // id and is_edit are removed because the server assigns the id and is_edit is an
            // editor-side flag.
            jsonObject.remove( TAG_ID );
            jsonObject.remove( TAG_IS_EDIT );
            return jsonObject.toString();
        } catch ( JSONException e ) {
           return null;
        }


    }

}

package cn.fenbedex.talkmoment.activity.vote;

import cn.fenbedex.talkmoment.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.talkmoment.framework.yang.json.JsonField;
import cn.fenbedex.talkmoment.framework.yang.json.WaJSONModel;

import java.util.ArrayList;

/**
 * A vote as a post carries it: title, options, end time (ms), cover and the users who voted.
 */
public class WaVoteModel extends WaJSONModel
{
    @JsonField( key = "id" )
    public int mId;

    @JsonField( key = "group" )
    public String mGroup;

    @JsonField( key = "content" )
    public String mContent;

    @JsonField( key = "end_time" )
    public long mEndTime;

    @JsonField( key = "cover_img" )
    public String mCoverImg;

    @JsonField( key = "is_single" )
    public boolean mIsSingle = true;

    @JsonField( key = "is_anonymous" )
    public boolean mIsAnonymous = false;

    /** Option texts while editing; the server's {id, text, count} objects once posted. */
    @JsonField( key = "options" )
    public ArrayList<Object> mOptions = new ArrayList<>();

    @JsonField( key = "users" )
    public ArrayList<WaUserModel> mUsers = new ArrayList<>();
}

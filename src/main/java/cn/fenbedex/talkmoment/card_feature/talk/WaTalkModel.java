package cn.fenbedex.talkmoment.card_feature.talk;

import java.util.List;

import cn.fenbedex.corelib.core.sqlite.Condition;
import cn.fenbedex.corelib.core.sqlite.DatabaseConfig;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;
import cn.fenbedex.corelib.core.sqlite.SqliteHelper;

/**
 * One talk of the message centre (a chat room, a group discussion or a notification card), stored
 * in SQLite with the time it was last read.
 */
public class WaTalkModel {

    public String mRoomId;
    public String mHost;
    public String mName;
    public String mAvatar;
    public String mDesc;
    public boolean mJoined;
    public long mCreateTime;
    /** 1 system, 5 group discussion, 6-9 notification cards, others private chats. */
    public int mType;
    public boolean mIsTop;
    public long mLastUpdateTime;
    public long mReadTime;
    public int mUnread;

    public static DatabaseConfig.Table bindTable() {
        return DatabaseManager.bindTable(WaTalkModel.class);
    }

    public boolean hasUnread() {
        return mUnread > 0 && mLastUpdateTime > mReadTime;
    }

    /**
     * Marks the talk read now and stores it.
     */
    public void updateReadTime() {
        mReadTime = System.currentTimeMillis();
        mUnread = 0;
        save();
    }

    /**
     * Replaces the stored row of this talk (same room and type).
     */
    public void save() {
        if (mRoomId == null) {
            mRoomId = "";
        }
        for (Object stored : query(mRoomId, mType)) {
            SqliteHelper.delete(stored);
        }
        SqliteHelper.insert(this);
    }

    @SuppressWarnings("unchecked")
    static List<WaTalkModel> query(String roomId, int type) {
        return SqliteHelper.query(WaTalkModel.class, "mRoomId = ? AND mType = ?", new Condition(roomId == null ? "" : roomId, type), false, -1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WaTalkModel)) {
            return false;
        }
        WaTalkModel other = (WaTalkModel) o;
        return mType == other.mType && (mRoomId == null ? other.mRoomId == null : mRoomId.equals(other.mRoomId));
    }

    @Override
    public int hashCode() {
        return (mRoomId == null ? 0 : mRoomId.hashCode()) * 31 + mType;
    }
}

package cn.fenbedex.talkmoment.lab.chat;

import cn.fenbedex.corelib.core.sqlite.DatabaseConfig;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;

/**
 * A message of the lab chat, as stored in SQLite.
 */
public class WaLabChatModel {

    public long mMsgId;
    public String mRoomId;
    public String mContent;
    public long mCreateTime;

    public static DatabaseConfig.Table bindTable() {
        return DatabaseManager.bindTable(WaLabChatModel.class);
    }
}

package cn.fenbedex.talkmoment.card_feature.flow;

import cn.fenbedex.corelib.core.sqlite.DatabaseConfig;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;

/**
 * A topic of the topic flow, as stored in SQLite.
 */
public class WaTopicFlowModel {

    public int mTopicId;
    public String mText;
    public String mDisplay;
    public String mRootTopic;
    public long mCreateTime;

    public static DatabaseConfig.Table bindTable() {
        return DatabaseManager.bindTable(WaTopicFlowModel.class);
    }
}

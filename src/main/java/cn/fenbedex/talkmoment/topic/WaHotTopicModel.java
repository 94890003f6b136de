package cn.fenbedex.talkmoment.topic;

import cn.fenbedex.corelib.core.sqlite.DatabaseConfig;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;

/**
 * A hot topic as stored in talkmoment.db: {id, text, display, subroot, size}.
 */
public class WaHotTopicModel {

    public int id;

    public String text;

    public String display;

    public String subroot;

    public int size;

    public static DatabaseConfig.Table bindTable() {
        return DatabaseManager.bindTable(WaHotTopicModel.class);
    }
}

package cn.fenbedex.talkmoment.framework.media;

import java.util.List;

import cn.fenbedex.corelib.core.sqlite.Condition;
import cn.fenbedex.corelib.core.sqlite.DatabaseConfig;
import cn.fenbedex.corelib.core.sqlite.DatabaseManager;
import cn.fenbedex.corelib.core.sqlite.SqliteHelper;

/**
 * A resolved page link stored in SQLite: the page url, its cover and its video url.
 */
public class WaMediaDataEntity {

    public String mUrl;
    public String mImgUrl;
    public String mVideoUrl;
    public long mCreateTime;

    public WaMediaDataEntity() {
        mCreateTime = System.currentTimeMillis();
    }

    public static DatabaseConfig.Table bindTable() {
        return DatabaseManager.bindTable(WaMediaDataEntity.class);
    }

    @SuppressWarnings("unchecked")
    public static List<WaMediaDataEntity> queryByUrl(String url) {
        return SqliteHelper.query(WaMediaDataEntity.class, "mUrl = ?", new Condition(url).orderBy("mCreateTime DESC"), false, -1);
    }

    public static long insert(WaMediaDataEntity entity) {
        return SqliteHelper.insert(entity);
    }

    public static int delete(WaMediaDataEntity entity) {
        return SqliteHelper.delete(entity);
    }
}

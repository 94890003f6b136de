package cn.fenbedex.corelib.core.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fenbedex.talkmoment.DatabaseSetup;
import cn.fenbedex.talkmoment.framework.media.WaMediaDataEntity;

/** talkmoment.db as DatabaseSetup configures it, used through the models' own calls. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSetupTest {

    private static final String URL = "http://video.example/v/1";

    @Test
    public void databaseOpensWithItsTablesAndStoresALink() {
        Context ctx = RuntimeEnvironment.getApplication();
        DatabaseSetup.initDatabase(ctx);

        WaMediaDataEntity entity = new WaMediaDataEntity();
        entity.mUrl = URL;
        entity.mImgUrl = "http://img.example/1.jpg";
        entity.mVideoUrl = "http://video.example/1.mp4";
        WaMediaDataEntity.insert(entity);

        List<WaMediaDataEntity> back = WaMediaDataEntity.queryByUrl(URL);
        assertEquals(1, back.size());
        assertEquals("http://img.example/1.jpg", back.get(0).mImgUrl);
        assertEquals("http://video.example/1.mp4", back.get(0).mVideoUrl);
        assertTrue(WaMediaDataEntity.queryByUrl("http://video.example/other").isEmpty());

        WaMediaDataEntity.delete(back.get(0));
        assertTrue(WaMediaDataEntity.queryByUrl(URL).isEmpty());

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(WaMediaDataEntity.class);
        assertEquals(18, db.getVersion());
        List<String> tables = tableNames(db);
        for (String name : new String[]{"WaLabChatModel", "WaMediaDataEntity", "WaTalkModel",
              "WaHotTopicModel", "WaTopicFlowModel"}) {
            assertTrue(name + " in " + tables, tables.contains(name));
        }
    }

    @Test
    public void olderFileGainsTablesAndColumnsAndKeepsItsRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = ctx.getDatabasePath("talkmoment.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE WaMediaDataEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT, mUrl TEXT)");
        old.execSQL("INSERT INTO WaMediaDataEntity (mUrl) VALUES (?)", new Object[]{URL});
        old.setVersion(17);
        old.close();

        DatabaseSetup.initDatabase(ctx);

        List<WaMediaDataEntity> back = WaMediaDataEntity.queryByUrl(URL);
        assertEquals(1, back.size());
        assertNull(back.get(0).mImgUrl);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(WaMediaDataEntity.class);
        assertEquals(18, db.getVersion());
        assertTrue(tableNames(db).contains("WaTalkModel"));
    }

    private static List<String> tableNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }
}

package cn.fenbedex.corelib.core.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the registered databases. register() adds a config (one of the same file name is
 * replaced); init() opens a helper for each, and the database file with its tables is created on
 * first use. A version above the file's adds the missing tables and columns; rows stay.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Map<String, DatabaseConfig> configs = new LinkedHashMap<>();
    private final Map<String, OpenHelper> helpers = new LinkedHashMap<>();
    private Context context;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * The table binding of a model class: table named after the class, one column per stored field
     * (see SqliteHelper). Models return it from their static bindTable().
     */
    public static DatabaseConfig.Table bindTable(Class<?> modelClass) {
        return new DatabaseConfig.Table(modelClass);
    }

    public synchronized void register(DatabaseConfig config) {
        configs.put(config.name, config);
        if (context != null) {
            openHelper(config);
        }
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        for (DatabaseConfig config : configs.values()) {
            openHelper(config);
        }
    }

    private void openHelper(DatabaseConfig config) {
        OpenHelper old = helpers.get(config.name);
        if (old != null) {
            if (old.config == config && old.context == context) {
                return;
            }
            old.close();
        }
        helpers.put(config.name, new OpenHelper(context, config));
    }

    synchronized DatabaseConfig.Table getTable(Class<?> modelClass) {
        for (DatabaseConfig config : configs.values()) {
            for (DatabaseConfig.Table table : config.tables) {
                if (table.modelClass == modelClass) {
                    return table;
                }
            }
        }
        throw new IllegalStateException("no table is bound for " + modelClass.getName());
    }

    /**
     * The open database that holds the table of modelClass.
     */
    synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
        for (DatabaseConfig config : configs.values()) {
            for (DatabaseConfig.Table table : config.tables) {
                if (table.modelClass == modelClass) {
                    OpenHelper helper = helpers.get(config.name);
                    if (helper == null) {
                        throw new IllegalStateException("database " + config.name + " is not initialised");
                    }
                    return helper.getWritableDatabase();
                }
            }
        }
        throw new IllegalStateException("no table is bound for " + modelClass.getName());
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        final Context context;
        final DatabaseConfig config;

        OpenHelper(Context context, DatabaseConfig config) {
            super(context, config.name, null, config.version);
            this.context = context;
            this.config = config;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (DatabaseConfig.Table table : config.tables) {
                db.execSQL(table.createSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (DatabaseConfig.Table table : config.tables) {
                db.execSQL(table.createSql());
                Set<String> existing = new HashSet<>();
                Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table.name + "\")", null);
                try {
                    while (cursor.moveToNext()) {
                        existing.add(cursor.getString(cursor.getColumnIndex("name")));
                    }
                } finally {
                    cursor.close();
                }
                List<Field> missing = new ArrayList<>();
                for (Field field : SqliteHelper.columnsOf(table.modelClass)) {
                    if (!existing.contains(field.getName())) {
                        missing.add(field);
                    }
                }
                for (Field field : missing) {
                    db.execSQL("ALTER TABLE \"" + table.name + "\" ADD COLUMN \"" + field.getName() + "\" "
                          + SqliteHelper.columnType(field.getType()));
                }
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (config.callback != null) {
                config.callback.call();
            }
        }
    }
}

package cn.fenbedex.corelib.core.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.fenbedex.corelib.core.CoreCache;
import cn.fenbedex.corelib.core.CoreRuntime;

/**
 * Stores and reads model objects in the table that their class is bound to
 * (DatabaseManager.bindTable). The stored fields of a model are its instance fields, its
 * superclasses' first, that are neither static nor transient and whose type is String, byte[], a
 * primitive or a boxed primitive; other fields are not stored. A model needs a constructor without
 * arguments. Values always go to SQLite as bound parameters.
 */
public class SqliteHelper {

    public interface QueryListener {

        void onResult(List result);
    }

    /**
     * Adds one row holding the model's stored fields; returns its row id, or -1 on failure.
     */
    public static long insert(Object model) {
        Class<?> modelClass = model.getClass();
        DatabaseConfig.Table table = DatabaseManager.getInstance().getTable(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnsOf(modelClass)) {
                putValue(values, "\"" + field.getName() + "\"", field.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return DatabaseManager.getInstance().getDatabase(modelClass).insert("\"" + table.name + "\"", null, values);
    }

    /**
     * Deletes the rows whose stored columns all equal the model's fields; returns how many.
     */
    public static int delete(Object model) {
        Class<?> modelClass = model.getClass();
        DatabaseConfig.Table table = DatabaseManager.getInstance().getTable(modelClass);
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(table.name).append("\" WHERE 1");
        List<Object> args = new ArrayList<>();
        try {
            for (Field field : columnsOf(modelClass)) {
                Object value = field.get(model);
                sql.append(" AND \"").append(field.getName()).append('"');
                if (value == null) {
                    sql.append(" IS NULL");
                } else {
                    sql.append(" = ?");
                    args.add(value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(modelClass);
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            for (int i = 0; i < args.size(); i++) {
                bindValue(statement, i + 1, args.get(i));
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * The models whose rows match selection (a WHERE clause with "?" placeholders, null for all
     * rows), the placeholders taking the condition's values in order. limit < 0 means no limit.
     */
    public static List query(Class modelClass, String selection, Condition condition, boolean distinct, int limit) {
        DatabaseConfig.Table table = DatabaseManager.getInstance().getTable(modelClass);
        List<Field> fields = columnsOf(modelClass);
        String[] columns = new String[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = "\"" + fields.get(i).getName() + "\"";
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(modelClass);
        Cursor cursor = db.query(distinct, "\"" + table.name + "\"", columns, selection,
              condition == null ? null : condition.args, null, null,
              condition == null ? null : condition.orderBy, limit < 0 ? null : String.valueOf(limit));
        List<Object> result = new ArrayList<>();
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object model = constructor.newInstance();
                for (int i = 0; i < columns.length; i++) {
                    Field field = fields.get(i);
                    field.set(model, readValue(cursor, i, field.getType()));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * query() on the core worker thread; the listener gets the list on the main thread.
     */
    public static void queryAsync(final Class modelClass, final String selection, final Condition condition,
          final boolean distinct, final int limit, final QueryListener listener) {
        CoreRuntime.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List result = query(modelClass, selection, condition, distinct, limit);
                CoreRuntime.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * The stored fields of a model class (see the class comment), cached in CoreCache.
     */
    @SuppressWarnings("unchecked")
    static List<Field> columnsOf(Class<?> modelClass) {
        List<Field> cached = (List<Field>) CoreCache.get(modelClass);
        if (cached != null) {
            return cached;
        }
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && !c.getName().startsWith("java.")
              && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                      || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        fields = Collections.unmodifiableList(fields);
        CoreCache.put(modelClass, fields);
        return fields;
    }

    /**
     * The SQLite column type for a field type, or null when such fields are not stored.
     */
    static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
              || type == short.class || type == Short.class || type == byte.class || type == Byte.class
              || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static void bindValue(SQLiteStatement statement, int index, Object value) {
        if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    private static Object readValue(Cursor cursor, int i, Class<?> type) {
        if (cursor.isNull(i)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : defaultNumber(type)) : null;
        }
        if (type == String.class) {
            return cursor.getString(i);
        }
        if (type == byte[].class) {
            return cursor.getBlob(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(i) != 0;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(i);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        }
        return cursor.getDouble(i);
    }

    private static Object defaultNumber(Class<?> type) {
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}

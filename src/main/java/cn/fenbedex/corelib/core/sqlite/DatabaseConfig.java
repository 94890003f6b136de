package cn.fenbedex.corelib.core.sqlite;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One database: its file name, its version and the tables it holds. Tables come from the models'
 * bindTable() (see DatabaseManager.bindTable).
 */
public class DatabaseConfig {

    final String name;
    final int version;
    final List<Table> tables = new ArrayList<>();
    DatabaseCallback callback;

    public DatabaseConfig(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public void setCallback(DatabaseCallback callback) {
        this.callback = callback;
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    /**
     * The table that stores one model class: named after the class, one column per stored field
     * (named after the field), plus the row id "_id".
     */
    public static class Table {

        final Class<?> modelClass;
        final String name;

        Table(Class<?> modelClass) {
            this.modelClass = modelClass;
            this.name = modelClass.getSimpleName();
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
                  .append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : SqliteHelper.columnsOf(modelClass)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(SqliteHelper.columnType(field.getType()));
            }
            return sql.append(')').toString();
        }
    }
}

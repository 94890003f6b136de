package cn.fenbedex.corelib.core.sqlite;

/**
 * Called by DatabaseManager each time the database of a config has been opened (after its tables
 * are created or upgraded).
 */
public interface DatabaseCallback {

    void call();
}

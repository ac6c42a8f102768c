/*
 * Stand-in for sqlcipher-android's SQLiteConnection, over android.database.sqlite, with no
 * encryption. The real library ships native code for Android devices only, which does not load on
 * the JVM (Robolectric). Written from the app's callers: only the members they use.
 */
package net.zetetic.database.sqlcipher;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.os.CancellationSignal;

/**
 * The connection handed to a SQLiteDatabaseHook. Statements run on the plain database.
 */
public final class SQLiteConnection {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Runs the statement and returns the first column of its first row as a long. A statement
     * that yields no row returns -1: a cipher PRAGMA such as cipher_migrate is unknown to plain
     * SQLite, which ignores it and yields no row.
     */
    public long executeForLong(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            cancellationSignal.throwIfCanceled();
        }
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            if (bindArgs != null) {
                for (int i = 0; i < bindArgs.length; i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
                }
            }
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            return -1;
        } finally {
            statement.close();
        }
    }
}

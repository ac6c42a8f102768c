/*
 * Stand-in for sqlcipher-android's SQLiteDatabase, over android.database.sqlite, with no
 * encryption. The real library ships native code for Android devices only, which does not load on
 * the JVM (Robolectric). Written from the app's callers: only the members they use.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Delegates each call to one android.database.sqlite.SQLiteDatabase. acquireReference and close
 * act on that database's reference count, so closing the last reference closes it.
 */
public final class SQLiteDatabase implements AutoCloseable {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void acquireReference() {
        database.acquireReference();
    }

    /**
     * Releases one reference.
     */
    @Override
    public void close() {
        database.close();
    }
}

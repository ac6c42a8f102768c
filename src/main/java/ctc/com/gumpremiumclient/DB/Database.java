/*
 * Thin wrapper over an SQLCipher database obtained from GumOpenHelper. Callers open it, then run
 * queries, inserts, updates, deletes or a transaction through the forwarding methods, and then
 * close it. Every forwarding method uses the db field, so each must be called between open and
 * close. One instance holds one handle at a time.
 */
package ctc.com.gumpremiumclient.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class Database {

    private static final String TAG = "Database";

    private final GumOpenHelper helper;
    private SQLiteDatabase db;

    public Database(GumOpenHelper helper) {
        this.helper = helper;
    }

    public Context getContext() {
        return helper.getContext();
    }

    public void open() {
        open(false);
    }

    public void open(boolean readOnly) {
        Log.d(TAG, "===> Open:" + readOnly);
        // A second open without a close only logs a warning, and the earlier handle is replaced.
        if (db != null) {
            Log.w(TAG, "Open,close not consistency.");
        }
        db = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();

        if (!isMainThread(helper.getContext())) {
            // Increase reference count.
            db.acquireReference();
        }
    }

    public boolean isOpen() {
        return db != null ? db.isOpen() : false;
    }

    public void close() {
        Log.d(TAG, "<=== Close");
        // Requires a prior open; afterwards isOpen returns false because db is null.
        db.close();
        db = null;
    }

    /**
     * Call beginTransaction, setTransactionSuccessful and endTransaction in that order on the same
     * handle. Ending without marking success rolls the work back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * True when called on the thread that runs the application's main looper.
     */
    private static boolean isMainThread(Context context) {
        return Thread.currentThread().equals(context.getMainLooper().getThread());
    }

}

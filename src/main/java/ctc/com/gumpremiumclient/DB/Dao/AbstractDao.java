/*
 * Generic base for table access objects: subclasses supply insert, update, delete, truncate and a
 * row mapper, while this class runs raw SQL through the shared db handle and turns cursor rows
 * into entities or ContentValues. Each read helper follows one pattern: run rawQuery with bound
 * parameters, walk every row from first to last, log and swallow any exception, and close the
 * cursor in finally. Entity reads go through createUsingCursor, and text values pass through the
 * overridable encode and decode hooks.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Common;
import ctc.com.gumpremiumclient.DB.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * DB操作インターフェース
 */
public abstract class AbstractDao<T> {

    private static final String TAG = "AbstractDao";

    /**
     * CRUD : Create
     * DBに１レコード新規登録
     *
     */
    public abstract long insert(T t);

    /**
     * CRUD : Read
     * DBから１レコード取得
     *
     */
    protected T get(String sql, String[] params) {
        // Holds the most recently mapped row; stays null when the query returns no rows or throws
        // before the first row is mapped.
        T t = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, params);
            int max = cursor.getCount();
            if(0 < max){
                cursor.moveToFirst();
                // Every row is mapped but each overwrites t, so with several matches the last row
                // wins; for example three matching rows give the entity built from the third.
                for(int i=0; i<max; i++) {
                    t = createUsingCursor(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex){
            // Exceptions are logged and not rethrown, so the caller sees null, or the entity from
            // the last row mapped before the failure.
            Log.e(TAG, " error.\n" + ex.getMessage());
        } finally {
            // Closing in finally releases the cursor on success and failure alike; a failure while
            // closing is only logged.
            if(null != cursor){
                try{
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, " close error.\n" + ex.getMessage());
                }
            }
        }
        return t;
    }

    /**
     * CRUD : Read
     * DBから複数レコード取得
     *
     */
    protected List<T> list(String sql, String[] params) {
        // Null is returned if the query or the mapping of any row throws; a query with no
        // rows gives an empty list.
        List<T> tList = null;
        T t = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, params);
            int max = cursor.getCount();
            tList = new ArrayList<T>();
            if(0 < max){
                cursor.moveToFirst();
                for(int i=0; i<max; i++) {
                    t = createUsingCursor(cursor);
                    tList.add(t);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex){
            // A failure partway through the loop discards the rows mapped so far.
            Log.e(TAG, " error.\n" + ex.getMessage());
            tList = null;
        } finally {
            if(null != cursor){
                try{
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, " close error.\n" + ex.getMessage());
                }
            }
        }
        return tList;
    }

    /**
     * CRUD : Read
     * DBから１レコード取得し、ContentValues形式に生成
     *
     */
    protected ContentValues getValues(String sql, String[] params, String[] columnIds) {
        // As in get, only the last row's values are returned; each row starts a fresh
        // ContentValues.
        ContentValues contentValues = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, params);
            int max = cursor.getCount();
            if(0 < max){
                cursor.moveToFirst();
                for(int i=0; i<max; i++) {
                    contentValues = new ContentValues();
                    // Columns are looked up by name, and getColumnIndex gives -1 for a name absent
                    // from the result. If reading any column throws, whatever was already put for
                    // the current row is what gets returned.
                    for (String column: columnIds) {
                        int index = cursor.getColumnIndex(column);
                        int type = cursor.getType(index);
                        switch (type) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                // Integers are read with getInt, so they are stored as Integer,
                                // which is what getAsInteger reads back in CsTradeDataDao.
                                contentValues.put(column, cursor.getInt(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                contentValues.put(column, cursor.getFloat(index));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                contentValues.put(column, cursor.getString(index));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                contentValues.put(column, cursor.getBlob(index));
                                break;
                            // NULL-typed columns reach this branch and are read with getString.
                            default:
                                contentValues.put(column, cursor.getString(index));
                                break;
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex){
            Log.e(TAG, " error.\n" + ex.getMessage());
        } finally {
            if(null != cursor){
                try{
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, " close error.\n" + ex.getMessage());
                }
            }
        }
        return contentValues;
    }

    /**
     * CRUD : Read
     * DBから複数レコード取得し、ContentValues形式に生成
     *
     */
    protected List<ContentValues> listValues(String sql, String[] params, String[] columnIds, String[] decodeColumns) {
        // Unlike list, this is not reset on failure, so an error partway returns the rows built so
        // far; it is null only if rawQuery or getCount throws.
        List<ContentValues> contentValuesList = null;
        ContentValues contentValues;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, params);
            int max = cursor.getCount();
            contentValuesList = new ArrayList<ContentValues>();
            if(0 < max){
                cursor.moveToFirst();
                for(int i=0; i<max; i++) {
                    contentValues = new ContentValues();
                    for (String column: columnIds) {
                        boolean isDecode = false;
                        // A null decodeColumns means no column is decoded; matching is by exact,
                        // case-sensitive column name.
                        if(decodeColumns != null) {
                            for (String dColumn : decodeColumns) {
                                if (dColumn.equals(column)) {
                                    isDecode = true;
                                    break;
                                }
                            }
                        }
                        int index = cursor.getColumnIndex(column);
                        int type = cursor.getType(index);
                        switch (type) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                contentValues.put(column, cursor.getInt(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                contentValues.put(column, cursor.getFloat(index));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                // decode applies only to text and NULL-typed columns; integer,
                                // float and blob values are stored as read.
                                if(isDecode) {
                                    contentValues.put(column, decode(cursor.getString(index)));
                                } else {
                                    contentValues.put(column, cursor.getString(index));
                                }
                                break;
                        case Cursor.FIELD_TYPE_BLOB:
                            contentValues.put(column, cursor.getBlob(index));
                            break;
                        // NULL-typed columns are read with getString and passed through decode
                        // when requested, so an override of decode also receives that value.
                        case Cursor.FIELD_TYPE_NULL:
                        default:
                            if(isDecode) {
                                contentValues.put(column, decode(cursor.getString(index)));
                            } else {
                                contentValues.put(column, cursor.getString(index));
                            }
                            break;
                        }
                    }
                    // Rows are added in cursor order, so the list follows any ORDER BY in the SQL.
                    contentValuesList.add(contentValues);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex){
            Log.e(TAG, " error.\n" + ex.getMessage());
        } finally {
            if(null != cursor){
                try{
                    cursor.close();
                } catch (Exception ex){
                    Log.e(TAG, " close error.\n" + ex.getMessage());
                }
            }
        }
        return contentValuesList;
    }

    /**
     * CRUD : Read
     * Create an entity from the current cursor row.
     *
     */
    protected abstract T createUsingCursor(Cursor cursor);

    /**
     * CRUD : Update
     * Update one record in the DB.
     *
     */
    public abstract int update(T t);

    /**
     * CRUD : Delete
     * Delete one record from the DB.
     *
     */
    public abstract int delete(T t);

    /**
     * DB : Truncate
     * Delete records from the DB.
     *
     */
    public abstract int truncate();

    /**
     * Set common field
     *
     */
    protected void applyCommon(Common result, Cursor cursor) {

        // 登録ユーザID : createUserId
        result.createUserId = cursor.getString(cursor.getColumnIndex("createUserId"));
        // 登録日 : createDate
        result.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
        // 更新ユーザID : updateUserId
        result.updateUserId = cursor.getString(cursor.getColumnIndex("updateUserId"));
        // 更新日 : updateDate
        result.updateDate = cursor.getString(cursor.getColumnIndex("updateDate"));

    }

    /**
     * encode value
     *
     */
    protected String encode(String str) {
        // Returns the input unchanged. CsTradeDataDao passes entryUserId and entryUserName through
        // it on writes and WHERE bindings and reverses them with decode on reads, so the two must
        // stay inverses for lookups to match stored rows.
        return str;


    }

    /**
     * decode value
     *
     */
    protected String decode(String str) {
        // Returns the input unchanged; it is the read-side counterpart of encode.
        return str;
    }

    /**
     * Set once by the constructor; used by every query helper here and by subclasses for insert,
     * update and delete.
     */
    protected Database db;

    public AbstractDao (Database database) {
        this.db = database;
    }
}

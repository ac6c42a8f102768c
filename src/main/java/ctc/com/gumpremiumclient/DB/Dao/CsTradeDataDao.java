/*
 * Maps CsTradeData entities to rows of the CsTradeData table and back. Writes build ContentValues
 * from the entity fields and stamp audit columns with the current UTC time. Reads hand SQL to the
 * base-class helpers, which call createUsingCursor for each row. entryUserId and entryUserName are
 * stored in encode form and restored by decode, so every query that filters on entryUserId encodes
 * its argument first. Beyond CRUD by id, it deletes by entryUserId and groupSub, finds the highest
 * id for a login and lists the distinct groupSub values for an entryUserId.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.CsTradeData;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CsTradeData用DB操作
 */
public class CsTradeDataDao extends AbstractDao<CsTradeData> {

    private static final String TAG = "CsTradeDataDao";

    /*
     * ******************************************************
     * Common
     * ******************************************************
     */
    // テーブル名を退避
    private static final String TABLE_NAME = "CsTradeData";

    public CsTradeDataDao(Database database) {
        super(database);
    }

    /**
     * CRUD : Create
     * DBに１レコード新規登録
     *
     */
    public long insert(CsTradeData result) {
        long row = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("loginId", result.loginId);
        contentValues.put("tradeDate", result.tradeDate);
        contentValues.put("approvalDate", result.approvalDate);
        contentValues.put("entryUserId", encode(result.entryUserId));
        contentValues.put("entryUserName", encode(result.entryUserName));
        contentValues.put("groupSub", result.groupSub);
        // On insert the creator is taken from loginId, not from result.createUserId; updateUserId
        // and updateDate are left unset.
        contentValues.put("createUserId", result.loginId);
        contentValues.put("createDate", DatetimeUtil.getUTCDatetimeStr());

        // データ追加実行 : イベント
        row = db.insert(TABLE_NAME, null, contentValues);

        // This runs before result.id is overwritten, so the logged id is the one the entity held
        // on entry.
        Log.d(TAG, "insert [row:" + row + "][id:" + result.id + "]");
        // 登録成功時のみ引数にIDをセット
        if(row >= 0){
            // A negative return is treated as failure and leaves result.id unchanged; otherwise
            // the new row id is written back, so later update and delete calls can find the row by
            // id.
            result.id = row;
        }
        return row;
    }

    /**
     * CRUD : Read
     * DBから１レコード取得
     *
     */
    public CsTradeData get(long id) {
        CsTradeData result = null;
        // Matches on _id; super.get returns null when no row matches or the query fails.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE _id = ?";
        String[] params = new String[1];
        // where条件 : idの指定
        params[0] = String.valueOf(id);

        result = super.get(sql, params);

        return result;
    }

    /**
     * CRUD : Update
     * Update one record in the DB.
     *
     */
    public int update(CsTradeData result) {

        int affected = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("loginId", result.loginId);
        contentValues.put("tradeDate", result.tradeDate);
        contentValues.put("approvalDate", result.approvalDate);
        contentValues.put("entryUserId", encode(result.entryUserId));
        contentValues.put("entryUserName", encode(result.entryUserName));
        contentValues.put("groupSub", result.groupSub);
        // createUserId and createDate are not in the values, so update keeps the creation audit
        // fields; updateUserId is taken from the entity as given.
        contentValues.put("updateUserId", result.updateUserId);
        // 更新日付
        contentValues.put("updateDate", DatetimeUtil.getUTCDatetimeStr());

        // where条件 : idでレコード特定
        String whereClause = "_id = ?";
        String[] whereArgs = new String[1];
        // where条件 : idの指定
        whereArgs[0] = String.valueOf(result.id);

        // データ更新
        affected = db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
        Log.d(TAG, "update [affected:" + affected + "][id:" + result.id + "]");

        return affected;
    }

    /**
     * CRUD : Delete
     * Delete one record from the DB.
     *
     */
    public int delete(CsTradeData result) {
        int affected = 0;

        // where条件 : idでレコード特定
        String whereClause = "_id = ?";
        String[] whereArgs = new String[1];
        // where条件 : idの指定
        whereArgs[0] = String.valueOf(result.id);

        // データ削除
        affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][id:" + result.id + "]");

        return affected;
    }

    /**
     * DB : Truncate
     * Delete records from the DB.
     *
     */
    public int truncate() {
        // The delete below has a null where clause, so every row is removed and the count removed
        // is returned.
        int affected = 0;

        // データ全削除
        affected = db.delete(TABLE_NAME, null, null);
        Log.d(TAG, "truncate [affected:" + affected + "]");

        return affected;
    }

    /**
     * CRUD : Read
     * Create an entity from the current cursor row.
     *
     */
    protected CsTradeData createUsingCursor(Cursor cursor) {
        // Fields are read by column name, so the query must select _id, every mapped column and
        // the four audit columns read in applyCommon; the SELECT * in get meets this.
        CsTradeData result = new CsTradeData();

        // ID : id _id
        result.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // ログインID : loginId
        result.loginId = cursor.getString(cursor.getColumnIndex("loginId"));
        // 取引日 : tradeDate
        result.tradeDate = cursor.getString(cursor.getColumnIndex("tradeDate"));
        // 承認日 : approvalDate
        result.approvalDate = cursor.getString(cursor.getColumnIndex("approvalDate"));
        // 依頼先ユーザID : entryUserId
        result.entryUserId = cursor.getString(cursor.getColumnIndex("entryUserId"));
        // Stored values are in encode form, so decode restores them after the raw read.
        result.entryUserId = decode(result.entryUserId);
        // 依頼先ユーザ氏名 : entryUserName
        result.entryUserName = cursor.getString(cursor.getColumnIndex("entryUserName"));
        result.entryUserName = decode(result.entryUserName);
        // 絞込グループサブコード : groupSub
        if(!cursor.isNull(cursor.getColumnIndex("groupSub"))) {
            // A NULL groupSub skips the assignment and leaves the value the new CsTradeData was
            // constructed with.
            result.groupSub = cursor.getInt(cursor.getColumnIndex("groupSub"));
        }
        // 共通項目
        applyCommon(result, cursor);

        return result;
    }

    /*
     * ******************************************************
     * Table only
     * ******************************************************
     */

    /**
     * SQL : Delete
     * entryUserId,groupSubでレコード削除
     *
     */
    public int deleteByGroupSub(String entryUserId, int groupSub) {
        int affected = 0;
        // where条件 : entryUserId,groupSubの指定
        String whereClause = "entryUserId = ? AND groupSub = ?";
        String[] whereArgs = new String[2];
        // where条件 : entryUserId,groupSubの指定
        whereArgs[0] = encode(entryUserId);
        // groupSub is bound as decimal text, and entryUserId is encoded to match the form insert
        // and update stored.
        whereArgs[1] = String.valueOf(groupSub);

        // データ削除
        affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][entryUserId:" + entryUserId + "][groupSub:" + groupSub + "]");

        return affected;
    }

    /*
     * *****************************************************************************************
     * SQL Read( ContentValues )
     */
    /*
     * SQL : Read
     * DBから１レコード取得(ContentValues形式で取得し最大IDを返す)
     *
     */
    public int getMaxCsTradeDataId(String loginId) {
        int result = 0;
        ContentValues contentValues;
        // MAX over no matching rows still yields one row holding NULL, which getValues reads with
        // getString and the null check below turns into 0. For example, rows with _id 3 and 7 for
        // this loginId return 7.
        String sql = "SELECT MAX(_id) AS CsTradeDataIdMax FROM " + TABLE_NAME + " WHERE loginId = ? ";
        String[] params = new String[1];
        // where条件 : loginIdの指定
        params[0] = loginId;
        String[] columnIds = new String[1];
        columnIds[0] = "CsTradeDataIdMax";
        contentValues = super.getValues(sql, params, columnIds);

        if(contentValues.get("CsTradeDataIdMax") != null) {
            result = contentValues.getAsInteger("CsTradeDataIdMax").intValue();
        }
        return result;
    }
    /*
     * *****************************************************************************************
     */

    // リスト取得
    public List<Integer> findRegistGroupSubList(String entryUserId) {

        List<Integer> result = null;

        List<ContentValues> contentValuesList;
        // GROUP BY with ORDER BY yields each distinct groupSub once, in ascending order; for
        // example stored values 2, 1, 2 give [1, 2].
        String sql = "SELECT groupSub FROM " + TABLE_NAME
                + " WHERE entryUserId = ?"
                + " GROUP BY groupSub ORDER BY groupSub";

        String[] params = new String[1];
        // bind1 : entryUserId
        params[0] = encode(entryUserId);
        // Columns of records that can be acquired
        String[] columnIds = new String[1];
        columnIds[0] = "groupSub";

        // No decode columns are needed because only groupSub is selected; a null from listValues
        // is passed on as a null result.
        contentValuesList = super.listValues(sql, params, columnIds, null);

        if(contentValuesList !=null) {
            result = new ArrayList<>();
            for(ContentValues contentValues : contentValuesList) {
                result.add(contentValues.getAsInteger("groupSub").intValue());
            }
        }

        return result;
    }

}

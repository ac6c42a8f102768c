/*
 * Reads and writes trade item rows in the CsTradeItemData table, using the query helpers and the
 * db handle inherited from AbstractDao. Each item belongs to a trade through tradeDataId and is
 * keyed by an _id that SQLite assigns, which insert then copies back into the entity. Smallholder
 * IDs and names pass through encode on the way in and decode on the way out, so they read back
 * correctly through createUsingCursor. Besides single-row insert, update and delete, the class
 * looks up items by trade, deletes all items of a trade, finds a trade's highest item id, and
 * totals gum per smallholder by joining CsTradeData.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.CsTradeItemData;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CsTradeItemDataDao extends AbstractDao<CsTradeItemData> {
    private static final String TAG = "CsTradeItemDataDao";

    private static final String TABLE_NAME = "CsTradeItemData";

    public CsTradeItemDataDao(Database db) {
        super(db);
    }

    /**
     * レコードを取得すする。
     *
     * @param id 主キー
     * @return エンティティ
     */
    public CsTradeItemData get(long id) {

        // Only one row can match, since _id is the table's primary key.
        String sql = "SELECT * FROM CsTradeItemData WHERE _id = ?";
        return get(sql,
                new String[]{String.valueOf(id)});
    }

    /**
     * CS取引データIDに紐づく取引明細レコードを検索する。
     *
     * @param tradeDataId　CS取引データID
     * @return エンティティ
     */
    public List<CsTradeItemData> findByCsTradeData(long tradeDataId) {

        // Ordering by _id returns a trade's items in the order their ids were assigned by insert.
        String sql = "SELECT * FROM CsTradeItemData WHERE tradeDataId = ? ORDER BY _id";
        return list(sql,
                new String[]{String.valueOf(tradeDataId)});
    }

    /**
     * CS作業者Idとグループ枝IDに紐づく取引明細レコードを集計し、返す。
     *
     * @param csCoopUserId　CS作業者ID
     * @param groupSub      グループ枝番
     */
    public List<ContentValues> findCsTradeAmountGroupList(String csCoopUserId, int groupSub) {

        // Sums smallholderGumAmount per smallholder (id plus name) over the trades entered by the
        // given user in the given group. For example, items of 10 and 5 for the same smallholder
        // give gumSaveAmount 15. SQLite converts the text amounts to numbers for SUM. Bare columns
        // such as tradeDataId and the tapping dates come from one of the grouped
        // rows, as SQLite allows.
        String sql = "SELECT T.tradeDataId, T.smallholderUserId, T.smallholderUserName, SUM(T.smallholderGumAmount) AS gumSaveAmount, " +
                "T.smallholderTappingStartDate, T.smallholderTappingEndDate, " +
                "T2.lastTradeDate AS lastTradeDate, T2.lastApprovalDate AS lastApprovalDate " +
                "FROM CsTradeItemData AS T " +
                "INNER JOIN CsTradeData AS P  ON (P._id = T.tradeDataId) " +
                "INNER JOIN  (SELECT  tid.smallholderUserId, tid.smallholderUserName, MAX(td.tradeDate) AS lastTradeDate, max(td.approvalDate) AS lastApprovalDate  " +
                "FROM CsTradeItemData tid JOIN CsTradeData td ON (td._id = tid.tradeDataId)  " +
                "GROUP BY tid.smallholderUserId, tid.smallholderUserName) AS T2  " +
                "ON T.smallholderUserId = T2.smallholderUserId  " +
                "AND T.smallholderUserName = T2.smallholderUserName " +
                "WHERE P.entryUserId = ? AND P.groupSub = ? " +
                "GROUP BY T.smallholderUserId,  T.smallholderUserName";
        // The user ID goes through encode before binding, the same transform insert applies to
        // this table's smallholder columns. The third array lists the selected column names,
        // aliases included.
        List<ContentValues> result = listValues(sql,
                new String[] {
                        encode(csCoopUserId),String.valueOf(groupSub)},
                new String[] {
                        "tradeDataId","smallholderUserId", "smallholderUserName", "gumSaveAmount", "smallholderTappingStartDate", "smallholderTappingEndDate",
                        "lastTradeDate","lastApprovalDate"},
                new String[] {"smallholderUserId", "smallholderUserName"});
        // The sort compares smallholderUserId as strings, character by character, so "10" sorts
        // before "9".
        Collections.sort(result, Comparator.comparing((ContentValues contentValues) -> contentValues.getAsString("smallholderUserId")));
        return result;
    }

    /**
     * tradeDataId に紐づく取引明細レコードを削除する。
     *
     * @param tradeDataId CS取引データID
     */
    public void deleteByTradeDataId(int tradeDataId) {

        String selection = "tradeDataId = ?";
        String[] selectionArgs = {String.valueOf(tradeDataId)};
        // Removes every item of the trade in one statement. An affected count of 0 means the trade
        // had no items.
        int affected = db.delete(TABLE_NAME, selection, selectionArgs);
        Log.d(TAG, "delete [affected:" + affected + "][tradeDataId:" + tradeDataId + "]");
    }

    /**
     * カーソルから値をセットし、エンティティを取得する
     *
     * @param cr カーソル
     * @return エンティティ
     */
    @Override
    protected CsTradeItemData createUsingCursor(Cursor cr) {
        CsTradeItemData entity = new CsTradeItemData();
        entity.id = cr.getLong(cr.getColumnIndex("_id"));
        entity.tradeDataId = cr.getLong(cr.getColumnIndex("tradeDataId"));
        entity.smallholderUserId = cr.getString(cr.getColumnIndex("smallholderUserId"));
        // Insert and update store IDs and names encoded, so each is decoded right after reading.
        // The amount and the dates are stored as given and read back as is.
        entity.smallholderUserId = decode(entity.smallholderUserId);
        entity.smallholderUserName = cr.getString(cr.getColumnIndex("smallholderUserName"));
        entity.smallholderUserName = decode(entity.smallholderUserName);
        entity.smallholderGumAmount = cr.getString(cr.getColumnIndex("smallholderGumAmount"));
        entity.smallholderTappingStartDate = cr.getString(cr.getColumnIndexOrThrow("smallholderTappingStartDate"));
        entity.smallholderTappingEndDate = cr.getString(cr.getColumnIndexOrThrow("smallholderTappingEndDate"));
        // applyCommon, from the base class, fills the remaining fields from the same cursor row.
        applyCommon(entity, cr);
        return entity;
    }

    /**
     * エンティティをインサートする
     *
     * @param entity エンティティ
     * @return 新しい行のID。エラーが発生した場合は-1
     */
    @Override
    public long insert(CsTradeItemData entity) {

        // _id is left out so that SQLite assigns it. createDate is stamped with the current UTC
        // time rather than taken from the entity.
        ContentValues row = new ContentValues();
        row.put("tradeDataId", entity.tradeDataId);
        row.put("smallholderUserId", encode(entity.smallholderUserId));
        row.put("smallholderUserName", encode(entity.smallholderUserName));
        row.put("smallholderGumAmount", entity.smallholderGumAmount);
        row.put("smallholderTappingStartDate", entity.smallholderTappingStartDate);
        row.put("smallholderTappingEndDate", entity.smallholderTappingEndDate);
        row.put("createUserId", entity.createUserId);
        row.put("createDate", DatetimeUtil.getUTCDatetimeStr());
        long row_id = db.insert(TABLE_NAME, null, row);
        // This log shows the entity's id from before the new key replaces it below.
        Log.d(TAG, "insert [row:" + row_id + "][id:" + entity.id + "]");
        // A negative result means the insert failed, and the entity keeps its old id. Otherwise
        // the entity now carries the new key, for example 42, for later update or delete calls.
        if (row_id >= 0) {
            entity.id = row_id;
        }
        return row_id;
    }

    /**
     * エンティティを更新する
     *
     * @param entity エンティティ
     * @return エンティティの行が影響を受ける数
     */
    @Override
    public int update(CsTradeItemData entity) {

        // Rewrites every data column, tradeDataId included, so an item can move to another trade.
        // createUserId and createDate keep their inserted values.
        ContentValues row = new ContentValues();
        row.put("tradeDataId", entity.tradeDataId);
        row.put("smallholderUserId", encode(entity.smallholderUserId));
        row.put("smallholderUserName", encode(entity.smallholderUserName));
        row.put("smallholderGumAmount", entity.smallholderGumAmount);
        row.put("smallholderTappingStartDate", entity.smallholderTappingStartDate);
        row.put("smallholderTappingEndDate", entity.smallholderTappingEndDate);
        row.put("updateUserId", entity.updateUserId);
        row.put("updateDate", DatetimeUtil.getUTCDatetimeStr());
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(entity.id)};
        // Rows are matched on entity.id alone. If that id matches no row, the method returns 0.
        int affected = db.update(TABLE_NAME, row, whereClause, whereArgs);
        Log.d(TAG, "update [affected:" + affected + "][id:" + entity.id + "]");
        return affected;
    }

    /**
     * エンティティを削除する
     *
     * @param entity エンティティ
     * @return エンティティの行が影響を受ける数
     */
    @Override
    public int delete(CsTradeItemData entity) {

        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(entity.id)};
        int affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][id:" + entity.id + "]");
        return affected;
    }

    /***
     * CS取引データＩＤに紐づく取引明細データの最大ＩＤを取得する。
     * @param CsTradeDataId　仕訳CSデータID
     * @return 最大ＩＤ
     */
    public int getMaxCsTradeItemDataId(long CsTradeDataId) {
        // MAX over no matching rows yields one row holding NULL, not an empty result.
        String sql = "SELECT MAX(_id) AS CsTradeItemDataIdMax" +
                " FROM CsTradeItemData WHERE tradeDataId = ? ";

        ContentValues vn = getValues(sql, new String[]{
                String.valueOf(CsTradeDataId)}, new String[]{"CsTradeItemDataIdMax"});
        int dir = 0;
        // The NULL case maps to 0. For example, items 3 and 7 give 7, and a trade with no items
        // gives 0.
        if (vn.get("CsTradeItemDataIdMax") != null) {
            dir = vn.getAsInteger("CsTradeItemDataIdMax");
        }
        return dir;
    }

    /**
     * テーブルの全レコードを削除する
     *
     * @return テーブルの全行が影響を受ける数
     */
    @Override
    public int truncate() {

        // A null where clause deletes every row. The returned count is the number of rows removed.
        int affected = db.delete(TABLE_NAME, null, null);
        Log.d(TAG, "truncate [affected:" + affected + "]");
        return affected;
    }
}

/*
 * Persists trade item rows in OfflineCsTradeItemData, which has the same item fields as
 * CsTradeItemData. Each item, however, is linked by offlineDataId and carries its own trade date
 * and approval date. Rows are keyed by an _id that SQLite assigns, insert copies it back into the
 * entity, and update and delete find rows by that id. Smallholder IDs and names are encoded when
 * written and decoded when read, while amounts and dates pass through unchanged.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.OfflineCsTradeItemData;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.List;

public class OfflineCsTradeItemDataDao extends AbstractDao<OfflineCsTradeItemData> {
    private static final String TAG = "OfflineCsTradeItemDataDao";

    private static final String TABLE_NAME = "OfflineCsTradeItemData";

    public OfflineCsTradeItemDataDao(Database db) {
        super(db);
    }

    /**
     * レコードを取得すする。
     *
     * @param id 主キー
     * @return エンティティ
     */
    public OfflineCsTradeItemData get(long id) {

        // Only one row can match, since _id is the key.
        String sql = "SELECT * FROM OfflineCsTradeItemData WHERE _id = ?";
        return get(sql,
                new String[]{String.valueOf(id)});
    }

    /**
     * オフラインデータIDに紐づく取引明細レコードを検索する。
     *
     * @param offlineDataId　オフラインデータID
     * @return エンティティ
     */
    public List<OfflineCsTradeItemData> findByOfflineData(long offlineDataId) {

        // Ordering by _id keeps the items of one offline record in the order their ids were
        // assigned.
        String sql = "SELECT * FROM OfflineCsTradeItemData WHERE offlineDataId = ? " +
                " ORDER BY _id";
        return list(sql,
                new String[]{String.valueOf(offlineDataId)});
    }

    /**
     * カーソルから値をセットし、エンティティを取得する
     *
     * @param cr カーソル
     * @return エンティティ
     */
    @Override
    protected OfflineCsTradeItemData createUsingCursor(Cursor cr) {
        OfflineCsTradeItemData entity = new OfflineCsTradeItemData();
        entity.id = cr.getLong(cr.getColumnIndex("_id"));
        entity.offlineDataId = cr.getLong(cr.getColumnIndex("offlineDataId"));
        entity.tradeDate = cr.getString(cr.getColumnIndex("tradeDate"));
        entity.approveDate = cr.getString(cr.getColumnIndex("approveDate"));
        // Insert and update store IDs and names encoded, so both are decoded right after reading.
        entity.smallholderUserId = cr.getString(cr.getColumnIndex("smallholderUserId"));
        entity.smallholderUserId = decode(entity.smallholderUserId);
        entity.smallholderUserName = cr.getString(cr.getColumnIndex("smallholderUserName"));
        entity.smallholderUserName = decode(entity.smallholderUserName);
        // The amount stays a string, just as it was written.
        entity.smallholderGumAmount = cr.getString(cr.getColumnIndex("smallholderGumAmount"));
        entity.smallholderTappingStartDate = cr.getString(cr.getColumnIndexOrThrow("smallholderTappingStartDate"));
        entity.smallholderTappingEndDate = cr.getString(cr.getColumnIndexOrThrow("smallholderTappingEndDate"));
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
    public long insert(OfflineCsTradeItemData entity) {

        // _id is left out so that SQLite assigns it. createDate is set to the current UTC time,
        // not taken from the entity.
        ContentValues row = new ContentValues();
        row.put("offlineDataId", entity.offlineDataId);
        row.put("tradeDate", entity.tradeDate);
        row.put("approveDate", entity.approveDate);
        row.put("smallholderUserId", encode(entity.smallholderUserId));
        row.put("smallholderUserName", encode(entity.smallholderUserName));
        row.put("smallholderGumAmount", entity.smallholderGumAmount);
        row.put("smallholderTappingStartDate", entity.smallholderTappingStartDate);
        row.put("smallholderTappingEndDate", entity.smallholderTappingEndDate);
        row.put("createUserId", entity.createUserId);
        row.put("createDate", DatetimeUtil.getUTCDatetimeStr());
        long row_id = db.insert(TABLE_NAME, null, row);
        Log.d(TAG, "insert [row:" + row_id + "][id:" + entity.id + "]");
        // Only a non-negative row id replaces entity.id, so a failed insert (-1) leaves the entity
        // unchanged. The log line above still shows the old id.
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
    public int update(OfflineCsTradeItemData entity) {

        ContentValues row = new ContentValues();
        // Every data column is rewritten, offlineDataId included, so an item can move to another
        // offline record. The create fields keep their inserted values.
        row.put("offlineDataId", entity.offlineDataId);
        row.put("tradeDate", entity.tradeDate);
        row.put("approveDate", entity.approveDate);
        row.put("smallholderUserId", encode(entity.smallholderUserId));
        row.put("smallholderUserName", encode(entity.smallholderUserName));
        row.put("smallholderGumAmount", entity.smallholderGumAmount);
        row.put("smallholderTappingStartDate", entity.smallholderTappingStartDate);
        row.put("smallholderTappingEndDate", entity.smallholderTappingEndDate);
        row.put("updateUserId", entity.updateUserId);
        row.put("updateDate", DatetimeUtil.getUTCDatetimeStr());
        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(entity.id)};
        // Rows are matched on entity.id only. Returns 0 when that id has no row.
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
    public int delete(OfflineCsTradeItemData entity) {

        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(entity.id)};
        // Deletes the single row whose _id equals entity.id.
        int affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][id:" + entity.id + "]");
        return affected;
    }

    /**
     * テーブルの全レコードを削除する
     *
     * @return テーブルの全行が影響を受ける数
     */
    @Override
    public int truncate() {

        // A null where clause removes every offline item.
        int affected = db.delete(TABLE_NAME, null, null);
        Log.d(TAG, "truncate [affected:" + affected + "]");
        return affected;
    }
}

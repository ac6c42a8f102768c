/*
 * Maps Farm table rows to Farm entities and back, using the query helpers and db handle inherited
 * from AbstractDao. Each row is identified by smallholderUserId together with farmSub. That pair
 * selects the row for get, update and delete, and getMaxFarmSubBySmallholderUserId reports the
 * highest farmSub a smallholder has. Unlike the trade item tables, IDs here are stored and bound
 * as given, with no encode or decode step.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.Farm;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.List;

public class FarmDao extends AbstractDao<Farm> {
    private static final String TAG = "FarmDao";

    private static final String TABLE_NAME = "Farm";

    public FarmDao(Database db) {
        super(db);
    }

    /**
     * レコードを取得すする。
     *
     * @param smallholderUserId 生産者ID
     * @param farmSub           農園枝番
     * @return エンティティ
     */
    public Farm get(String smallholderUserId, int farmSub) {

        // Binds both key parts, with farmSub sent as its decimal string.
        String sql = "SELECT * FROM Farm WHERE smallholderUserId = ? AND farmSub = ?";
        return get(sql,
                new String[]{smallholderUserId, String.valueOf(farmSub)});
    }

    /**
     * レコードを取得すする。
     *
     * @return エンティティリスト
     */
    public List<Farm> findBySmallholderUserId(String smallholderUserId) {

        // Sorting by farmSub lists the farms in the numbering whose top value
        // getMaxFarmSubBySmallholderUserId reports.
        String sql = "SELECT * FROM Farm WHERE smallholderUserId = ? " +
                " ORDER BY farmSub ";
        return list(sql,
                new String[]{smallholderUserId});
    }

    /**
     * 生産者IDに紐づく、農園の最大枝番を取得する。
     *
     * @return 最大枝番。レコードがない場合は0
     */
    public int getMaxFarmSubBySmallholderUserId(String smallholderUserId) {

        String sql = "SELECT MAX(farmSub) AS farmSubMax" +
                " FROM Farm WHERE smallholderUserId = ? ";

        // When the smallholder has no farms, MAX yields one row holding NULL.
        ContentValues vn = getValues(sql, new String[]{smallholderUserId}, new String[]{"farmSubMax"});
        int dir = 0;
        // The NULL case maps to 0. For example, farms 1, 2 and 5 give 5, and no farms gives 0.
        if (vn.get("farmSubMax") != null) {
            dir = vn.getAsInteger("farmSubMax");
        }
        return dir;
    }


    /**
     * カーソルから値をセットし、エンティティを取得する
     *
     * @param cr カーソル
     * @return エンティティ
     */
    @Override
    protected Farm createUsingCursor(Cursor cr) {
        Farm entity = new Farm();
        // Each field comes straight from its same-named column. applyCommon then fills the
        // remaining fields from the same row.
        entity.smallholderUserId = cr.getString(cr.getColumnIndex("smallholderUserId"));
        entity.farmSub = cr.getInt(cr.getColumnIndex("farmSub"));
        entity.status = cr.getString(cr.getColumnIndex("status"));
        entity.farmName = cr.getString(cr.getColumnIndex("farmName"));
        entity.areaId = cr.getString(cr.getColumnIndex("areaId"));
        entity.invalidFlag = cr.getString(cr.getColumnIndex("invalidFlag"));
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
    public long insert(Farm entity) {

        ContentValues row = new ContentValues();
        // The key columns come from the entity, so the caller must choose farmSub before calling.
        // createDate is set to the current UTC time.
        row.put("smallholderUserId", entity.smallholderUserId);
        row.put("farmSub", entity.farmSub);
        row.put("status", entity.status);
        row.put("farmName", entity.farmName);
        row.put("areaId", entity.areaId);
        row.put("invalidFlag", entity.invalidFlag);
        row.put("createUserId", entity.createUserId);
        row.put("createDate", DatetimeUtil.getUTCDatetimeStr());
        long row_id = db.insert(TABLE_NAME, null, row);
        Log.d(TAG, "insert [row:" + row_id + "][smallholderUserId:" + entity.smallholderUserId
                + "][farmSub:" + entity.farmSub + "]");
        // The returned row id is not copied into the entity, because a Farm is addressed by its
        // key columns.
        return row_id;
    }

    /**
     * エンティティを更新する
     *
     * @param entity エンティティ
     * @return エンティティの行が影響を受ける数
     */
    @Override
    public int update(Farm entity) {

        ContentValues row = new ContentValues();
        // The key columns are not in the row, so update cannot change smallholderUserId or
        // farmSub. They only select which row to overwrite.
        row.put("status", entity.status);
        row.put("farmName", entity.farmName);
        row.put("areaId", entity.areaId);
        row.put("invalidFlag", entity.invalidFlag);
        row.put("updateUserId", entity.updateUserId);
        row.put("updateDate", DatetimeUtil.getUTCDatetimeStr());
        String whereClause = "smallholderUserId=? AND farmSub = ? ";
        String[] whereArgs = {entity.smallholderUserId, String.valueOf(entity.farmSub)};
        // Returns 0 when no farm has this key.
        int affected = db.update(TABLE_NAME, row, whereClause, whereArgs);
        Log.d(TAG, "update [affected:" + affected + "][smallholderUserId:" + entity.smallholderUserId
                + "][farmSub:" + entity.farmSub + "]");
        return affected;
    }

    /**
     * エンティティを削除する
     *
     * @param entity エンティティ
     * @return エンティティの行が影響を受ける数
     */
    @Override
    public int delete(Farm entity) {

        String whereClause = "smallholderUserId=? AND farmSub = ? ";
        // Removes only the Farm row. Rows in FarmLocation under the same key are not touched here.
        String[] whereArgs = {entity.smallholderUserId, String.valueOf(entity.farmSub)};
        int affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][smallholderUserId:" + entity.smallholderUserId
                + "][farmSub:" + entity.farmSub + "]");
        return affected;
    }

    /**
     * テーブルの全レコードを削除する
     *
     * @return テーブルの全行が影響を受ける数
     */
    @Override
    public int truncate() {

        // A null where clause removes every farm.
        int affected = db.delete(TABLE_NAME, null, null);
        Log.d(TAG, "truncate [affected:" + affected + "]");
        return affected;
    }
}

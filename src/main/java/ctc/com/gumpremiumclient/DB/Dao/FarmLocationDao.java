/*
 * Stores the registered coordinates of farms in the FarmLocation table, where smallholderUserId,
 * farmSub and registNo together identify each row. The first two parts name the farm, as in the
 * Farm table, and registNo numbers the locations within that farm. findByFarm and deleteByFarm
 * therefore act on all locations of one farm, while get, update and delete act on a single
 * location. Latitude, longitude and the registration date are kept as strings, exactly as the
 * entity holds them.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.FarmLocation;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.List;

public class FarmLocationDao extends AbstractDao<FarmLocation> {
    private static final String TAG = "FarmLocationDao";

    private static final String TABLE_NAME = "FarmLocation";

    public FarmLocationDao(Database db) {
        super(db);
    }

    /**
     * レコードを取得すする。
     *
     * @param smallholderUserId 生産者ID
     * @param farmSub           農園枝番
     * @param registNo          登録No
     * @return エンティティ
     */
    public FarmLocation get(String smallholderUserId, int farmSub, int registNo) {

        // All three key parts are bound, with the numbers passed as decimal strings.
        String sql = "SELECT * FROM FarmLocation WHERE smallholderUserId = ? AND farmSub = ? AND registNo = ?";
        return get(sql,
                new String[]{smallholderUserId, String.valueOf(farmSub), String.valueOf(registNo)});
    }

    /**
     * レコードを取得すする。
     *
     * @param smallholderUserId 生産者ID
     * @param farmSub           農園枝番
     * @return エンティティ
     */
    public List<FarmLocation> findByFarm(String smallholderUserId, int farmSub) {

        // Returns the farm's locations ordered by registNo (for example 1, 2, 3), whatever order
        // they were inserted in.
        String sql = "SELECT * FROM FarmLocation WHERE smallholderUserId = ? AND farmSub = ? " +
                " ORDER BY registNo";
        return list(sql,
                new String[]{smallholderUserId, String.valueOf(farmSub)});
    }

    /**
     * レコードを削除すする。
     *
     * @param smallholderUserId 生産者ID
     * @param farmSub           農園枝番
     * @return 削除された行数
     */
    public int deleteByFarm(String smallholderUserId, int farmSub) {

        String whereClause = "smallholderUserId=? AND farmSub = ?";
        String[] whereArgs = {smallholderUserId, String.valueOf(farmSub)};
        // Deletes every location of the farm in one statement. This is the bulk form of delete,
        // which also needs registNo.
        int affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][smallholderUserId:" + smallholderUserId
                + "][farmSub:" + farmSub + "]");
        return affected;
    }

    /**
     * カーソルから値をセットし、エンティティを取得する
     *
     * @param cr カーソル
     * @return エンティティ
     */
    @Override
    protected FarmLocation createUsingCursor(Cursor cr) {
        FarmLocation entity = new FarmLocation();
        // Each field is read from its same-named column with no decoding. applyCommon fills the
        // remaining fields from the row.
        entity.smallholderUserId = cr.getString(cr.getColumnIndex("smallholderUserId"));
        entity.farmSub = cr.getInt(cr.getColumnIndex("farmSub"));
        entity.registNo = cr.getInt(cr.getColumnIndex("registNo"));
        entity.latitude = cr.getString(cr.getColumnIndex("latitude"));
        entity.longitude = cr.getString(cr.getColumnIndex("longitude"));
        entity.locationRegistDate = cr.getString(cr.getColumnIndex("locationRegistDate"));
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
    public long insert(FarmLocation entity) {

        ContentValues row = new ContentValues();
        // The caller supplies the whole key, registNo included. This method assigns no number
        // itself.
        row.put("smallholderUserId", entity.smallholderUserId);
        row.put("farmSub", entity.farmSub);
        row.put("registNo", entity.registNo);
        row.put("latitude", entity.latitude);
        row.put("longitude", entity.longitude);
        row.put("locationRegistDate", entity.locationRegistDate);
        row.put("createUserId", entity.createUserId);
        row.put("createDate", DatetimeUtil.getUTCDatetimeStr());
        // The returned row id is only logged and passed back. Nothing is written into the entity.
        long row_id = db.insert(TABLE_NAME, null, row);
        Log.d(TAG, "insert [row:" + row_id + "][smallholderUserId:" + entity.smallholderUserId
                + "][farmSub:" + entity.farmSub + "][registNo:" + entity.registNo + "]");
        return row_id;
    }

    /**
     * エンティティを更新する
     *
     * @param entity エンティティ
     * @return エンティティの行が影響を受ける数
     */
    @Override
    public int update(FarmLocation entity) {

        ContentValues row = new ContentValues();
        // Only the coordinates, the registration date and the update fields change. The key
        // columns identify the row and stay fixed.
        row.put("latitude", entity.latitude);
        row.put("longitude", entity.longitude);
        row.put("locationRegistDate", entity.locationRegistDate);
        row.put("updateUserId", entity.updateUserId);
        row.put("updateDate", DatetimeUtil.getUTCDatetimeStr());
        String whereClause = "smallholderUserId=? AND farmSub = ? AND registNo = ?";
        String[] whereArgs = {entity.smallholderUserId, String.valueOf(entity.farmSub), String.valueOf(entity.registNo)};
        // An affected count of 0 means no location has this key.
        int affected = db.update(TABLE_NAME, row, whereClause, whereArgs);
        Log.d(TAG, "update [affected:" + affected + "][smallholderUserId:" + entity.smallholderUserId
                + "][farmSub:" + entity.farmSub + "][registNo:" + entity.registNo + "]");
        return affected;
    }

    /**
     * エンティティを削除する
     *
     * @param entity エンティティ
     * @return エンティティの行が影響を受ける数
     */
    @Override
    public int delete(FarmLocation entity) {

        String whereClause = "smallholderUserId=? AND farmSub = ? AND registNo = ?";
        // Removes a single location. deleteByFarm covers all locations of a farm.
        String[] whereArgs = {entity.smallholderUserId, String.valueOf(entity.farmSub), String.valueOf(entity.registNo)};
        int affected = db.delete(TABLE_NAME, whereClause, whereArgs);
        Log.d(TAG, "delete [affected:" + affected + "][smallholderUserId:" + entity.smallholderUserId
                + "][farmSub:" + entity.farmSub + "][registNo:" + entity.registNo + "]");
        return affected;
    }

    /**
     * テーブルの全レコードを削除する
     *
     * @return テーブルの全行が影響を受ける数
     */
    @Override
    public int truncate() {

        // A null where clause clears the locations of every farm.
        int affected = db.delete(TABLE_NAME, null, null);
        Log.d(TAG, "truncate [affected:" + affected + "]");
        return affected;
    }
}

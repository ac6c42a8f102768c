/*
 * Maps rows of the OfflineData table to OfflineData entities and back. Reads pass SQL and bind
 * arrays to the inherited list or get helper, which builds one entity per row through
 * createUsingCursor. Writes build ContentValues, stamp createDate or updateDate with the current
 * UTC string from DatetimeUtil, and go through the inherited db handle. Single rows are addressed
 * by the _id key, and bulk changes by gum_code alone or by gum_code together with gum_code_sub.
 * Each write logs its affected count under the OfflineDataDao tag.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.List;

public class OfflineDataDao extends AbstractDao<OfflineData> {

	/**
	 * Concatenated into every SQL string and write call; only values go through bind placeholders,
	 * so this must stay a fixed constant.
	 */
	private static final String TABLE_NAME = "OfflineData";
	private static final String TAG = "OfflineDataDao";

	public OfflineDataDao(Database database) {
		super(database);
	}
	
	public List<OfflineData> list() {
		String sql = "SELECT * FROM " + TABLE_NAME;
		// The query has no placeholders, so the bind array is empty.
		String[] binds = {};
		return list(sql, binds);
	}

	public List<OfflineData> findByGumCode(String gumCode) {
		// Ordering by _id ascending returns the rows of one gum_code by their key, e.g. ids 3, 7,
		// 12 in that order.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE gum_code = ? ORDER BY _id ASC";
		String[] binds = { gumCode };
		return list(sql, binds);
	}
	
	/**
	 * gum_code単位でデータ削除
	 * @param entity
	 * @return int affected number of rows
	 */
	public int deleteByGumCode(OfflineData entity) {
		// Only the entity's gumCode is read; every row with that gum_code is removed, whatever its
		// gum_code_sub or _id.
		String[] whereArgs = { entity.gumCode };
		int affected = db.delete(TABLE_NAME, "gum_code = ?", whereArgs);
		Log.d(TAG, "delete [affected:" + affected + "]" 
				+ "[gum_code:" + entity.gumCode + "]");
		return affected;
	}
	
	/**
	 * gum_code と gum_code_sub の振り直し
	 * @param oldGumCode 
	 * @param oldGumCodeSub 
	 * @param firstTime
	 * @param newGumCode
	 * @param newGumCodeSub
	 * @param userId
	 * @return int affected number of rows
	 */
	public int updateRenumber(String oldGumCode, String oldGumCodeSub, String firstTime, String newGumCode ,String newGumCodeSub ,String userId) { 
		// Rewrites firstTime, both codes and the update audit fields on every row that matches the
		// old pair, so several rows can move to the new pair in one call; createUserId and
		// createDate keep their values.
		ContentValues values = new ContentValues();
		
		values.put("firstTime" ,firstTime);
		values.put("gum_code" ,newGumCode);
		values.put("gum_code_sub" ,newGumCodeSub);
		values.put("updateUserId" ,userId);
		values.put("updateDate" ,DatetimeUtil.getUTCDatetimeStr());
		
		// Both old values must match, in placeholder order; a row with the old gum_code but
		// another gum_code_sub is left untouched.
		String[] whereArgs = { oldGumCode , oldGumCodeSub};
		int affected = db.update(TABLE_NAME, values, "gum_code = ? AND gum_code_sub = ?", whereArgs);

		Log.d(TAG, "update [affected:" + affected + "]" + "[gum_code:" + oldGumCode + "]"+ "[gum_code_sub:" + oldGumCodeSub + "]");
		return affected;
	}

	public OfflineData get(long id) {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE _id = ?";
		// The long id is bound as its decimal text, e.g. 42 becomes "42".
		String[] binds = { String.valueOf(id) };
		return get(sql, binds);
	}
	
	@Override
	protected OfflineData createUsingCursor(Cursor cursor) {
		OfflineData entity = new OfflineData();
		
		// Each column index is looked up by name on every call, so the SELECT must return columns
		// with exactly these names; getColumnIndex returns -1 for a name it cannot find.
		entity.id = cursor.getLong(cursor.getColumnIndex("_id"));
		entity.type = cursor.getString(cursor.getColumnIndex("type"));
		entity.linkId = cursor.getLong(cursor.getColumnIndex("linkId"));
		entity.loginId = cursor.getString(cursor.getColumnIndex("loginId"));
		entity.targetDate = cursor.getString(cursor.getColumnIndex("targetDate"));
		entity.tradeDate = cursor.getString(cursor.getColumnIndex("tradeDate"));
		entity.entryUserId = cursor.getString(cursor.getColumnIndex("entryUserId"));
		entity.firstTime = cursor.getString(cursor.getColumnIndex("firstTime"));
		entity.receiveOrganization = cursor.getString(cursor.getColumnIndex("receiveOrganization"));
		entity.deliveryUserId = cursor.getString(cursor.getColumnIndex("deliveryUserId"));
		entity.gumCode = cursor.getString(cursor.getColumnIndex("gum_code"));
		entity.gumCodeSub = cursor.getString(cursor.getColumnIndex("gum_code_sub"));
		entity.gumAmount = cursor.getString(cursor.getColumnIndex("gumAmount"));
		entity.truckNumber = cursor.getString(cursor.getColumnIndex("truckNumber"));
		entity.locationLat = cursor.getString(cursor.getColumnIndex("locationLat"));
		entity.locationLong = cursor.getString(cursor.getColumnIndex("locationLong"));
		entity.dealerLocationLat = cursor.getString(cursor.getColumnIndex("dealerLocationLat"));
		entity.dealerLocationLong = cursor.getString(cursor.getColumnIndex("dealerLocationLong"));
		entity.storePlanFactory = cursor.getString(cursor.getColumnIndex("storePlanFactory"));
		// groupSub may be NULL; the check keeps the value the new entity already holds instead of
		// reading NULL through getInt, whose result for NULL depends on the cursor implementation.
		if (!cursor.isNull(cursor.getColumnIndex("groupSub"))) {
			entity.groupSub = cursor.getInt(cursor.getColumnIndex("groupSub"));
		}
		entity.weightDiffFlag = cursor.getString(cursor.getColumnIndex("weightDiffFlag"));
		
		// Fills the shared audit fields from the same cursor through the parent class.
		applyCommon(entity , cursor);
		return entity;
	}
	
	@Override
	public long insert(OfflineData entity) {
		// _id is left out so the database assigns it, and the update audit columns are not written
		// on insert.
		ContentValues values = new ContentValues();

		values.put("type", entity.type);
		values.put("linkId", entity.linkId);
		values.put("loginId", entity.loginId);
		values.put("targetDate", entity.targetDate);
		values.put("tradeDate", entity.tradeDate);
		values.put("entryUserId", entity.entryUserId);
		values.put("firstTime", entity.firstTime);
		values.put("receiveOrganization", entity.receiveOrganization);
		values.put("deliveryUserId", entity.deliveryUserId);
		values.put("gum_code", entity.gumCode);
		values.put("gum_code_sub", entity.gumCodeSub);
		values.put("gumAmount", entity.gumAmount);
		values.put("truckNumber", entity.truckNumber);
		values.put("locationLat", entity.locationLat);
		values.put("locationLong", entity.locationLong);
		values.put("dealerLocationLat", entity.dealerLocationLat);
		values.put("dealerLocationLong", entity.dealerLocationLong);
		values.put("storePlanFactory", entity.storePlanFactory);
		values.put("groupSub", entity.groupSub);
		values.put("weightDiffFlag", entity.weightDiffFlag);
		values.put("createUserId", entity.createUserId);
		values.put("createDate", DatetimeUtil.getUTCDatetimeStr());

		// db.insert returns the new row id, or -1 when the insert fails.
		long row = db.insert(TABLE_NAME, null, values);
		Log.d(TAG, "insert [row:" + row + "]" + "[id:" + entity.id + "]");
		// Only a successful insert copies the new id back into the entity; on failure entity.id
		// keeps its value and the caller gets -1.
		if (row >= 0) {
			entity.id = row;
		}
		return row;
	}

	@Override
	public int update(OfflineData entity) {
		// Overwrites every data column of the row with this _id and stamps the update audit
		// fields; createUserId and createDate are not part of the values, so they stay as stored.
		ContentValues values = new ContentValues();
		values.put("type", entity.type);
		values.put("linkId", entity.linkId);
		values.put("loginId", entity.loginId);
		values.put("targetDate", entity.targetDate);
		values.put("tradeDate", entity.tradeDate);
		values.put("entryUserId", entity.entryUserId);
		values.put("firstTime", entity.firstTime);
		values.put("receiveOrganization", entity.receiveOrganization);
		values.put("deliveryUserId", entity.deliveryUserId);
		values.put("gum_code", entity.gumCode);
		values.put("gum_code_sub", entity.gumCodeSub);
		values.put("gumAmount", entity.gumAmount);
		values.put("truckNumber", entity.truckNumber);
		values.put("locationLat", entity.locationLat);
		values.put("locationLong", entity.locationLong);
		values.put("dealerLocationLat", entity.dealerLocationLat);
		values.put("dealerLocationLong", entity.dealerLocationLong);
		values.put("storePlanFactory", entity.storePlanFactory);
		values.put("groupSub", entity.groupSub);
		values.put("weightDiffFlag", entity.weightDiffFlag);
		values.put("updateUserId", entity.updateUserId);
		values.put("updateDate", DatetimeUtil.getUTCDatetimeStr());

		String[] whereArgs = { String.valueOf(entity.id) };
		int affected = db.update(TABLE_NAME, values, "_id = ?", whereArgs);

		Log.d(TAG, "update [affected:" + affected + "]" + "[id:" + entity.id + "]");
		return affected;
	}

	@Override
	public int delete(OfflineData entity) {
		// Removes only the row whose _id equals the entity's id; other fields of the entity are
		// ignored.
		String[] whereArgs = { String.valueOf(entity.id) };

		int affected = db.delete(TABLE_NAME, "_id = ?", whereArgs);
		Log.d(TAG, "delete [affected:" + affected + "]" + "[id:" + entity.id + "]");
		return affected;
	}

	@Override
	public int truncate() {
		// A null where clause removes all rows of the table; the value the database returns is
		// logged and passed back unchanged.
		int affected = db.delete(TABLE_NAME, null, null);
		Log.d(TAG, "truncate [affected:" + affected + "]");
		return affected;
	}
}

/*
 * Stores settings in the SystemConfigurations table, each row identified by the triple
 * deviceCategory, category and keyName and carrying up to three string values. Lookups bind the
 * whole triple, or its first two parts for lists, into the inherited get and list helpers, which
 * build entities through createUsingCursor. Update and delete target rows by the same triple, and
 * insert and update stamp UTC audit dates from DatetimeUtil.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.SystemConfigurations;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.List;

public class SystemConfigurationsDao extends AbstractDao<SystemConfigurations> {

	private static final String TABLE_NAME = "SystemConfigurations";
	private static final String TAG = "SystemConfigurationsDao";

	public SystemConfigurationsDao(Database database) {
		super(database);
	}

	/**
	 * All three key parts must match; the result is whatever the inherited get builds from the
	 * matching row.
	 */
	public SystemConfigurations get(String deviceCategory, String category, String keyName) {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE deviceCategory = ? AND category = ? AND keyName = ?";
		String[] binds = { deviceCategory, category, keyName };
		return get(sql, binds);
	}

	/**
	 * Returns every key under one device category and category; the SQL has no ORDER BY, so the
	 * order is not fixed.
	 */
	public List<SystemConfigurations> list(String deviceCategory, String category) {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE deviceCategory = ? AND category = ? ";
		String[] binds = { deviceCategory, category };
		return list(sql, binds);
	}

	@Override
	protected SystemConfigurations createUsingCursor(Cursor cursor) {
		SystemConfigurations entity = new SystemConfigurations();
		entity.deviceCategory = cursor.getString(cursor.getColumnIndex("deviceCategory"));
		entity.category = cursor.getString(cursor.getColumnIndex("category"));
		entity.keyName = cursor.getString(cursor.getColumnIndex("keyName"));
		entity.value1 = cursor.getString(cursor.getColumnIndex("value1"));
		entity.value2 = cursor.getString(cursor.getColumnIndex("value2"));
		entity.value3 = cursor.getString(cursor.getColumnIndex("value3"));
		applyCommon(entity, cursor);
		return entity;
	}

	@Override
	public long insert(SystemConfigurations entity) {
		ContentValues values = new ContentValues();
		// The key triple and all three values are written together with the create audit fields.
		values.put("deviceCategory", entity.deviceCategory);
		values.put("category", entity.category);
		values.put("keyName", entity.keyName);
		values.put("value1", entity.value1);
		values.put("value2", entity.value2);
		values.put("value3", entity.value3);
		values.put("createUserId", entity.createUserId);
		values.put("createDate", DatetimeUtil.getUTCDatetimeStr());

		// db.insert returns the new row id, or -1 when the insert fails; the value is returned
		// unchanged.
		long row = db.insert(TABLE_NAME, null, values);
		Log.d(TAG, "insert [row:" + row + "]" + "[deviceCategory:" + entity.deviceCategory + "]"
				+ "[category:" + entity.category + "]" + "[keyName:" + entity.keyName + "]");
		return row;
	}

	@Override
	public int update(SystemConfigurations entity) {
		// Only the three values and the update audit fields change; the key triple sits in the
		// where clause, so update cannot rename a key.
		ContentValues values = new ContentValues();
		values.put("value1", entity.value1);
		values.put("value2", entity.value2);
		values.put("value3", entity.value3);
		values.put("updateUserId", entity.updateUserId);
		values.put("updateDate", DatetimeUtil.getUTCDatetimeStr());

		// Bind order follows the placeholders: deviceCategory, category, keyName.
		String[] whereArgs = { entity.deviceCategory, entity.category, entity.keyName };
		int affected = db.update(TABLE_NAME, values, "deviceCategory=? AND category = ? AND keyName=?",
				whereArgs);

		Log.d(TAG, "update [affected:" + affected + "]" + "[deviceCategory:" + entity.deviceCategory
				+ "]" + "[category:" + entity.category + "]" + "[keyName:" + entity.keyName
				+ "]");
		return affected;
	}

	@Override
	public int delete(SystemConfigurations entity) {
		// Removes the rows matching the entity's key triple; its values are ignored.
		String[] whereArgs = { entity.deviceCategory, entity.category, entity.keyName };
		int affected = db.delete(TABLE_NAME, "deviceCategory=? AND category = ? AND keyName=?", whereArgs);
		Log.d(TAG, "delete [affected:" + affected + "]" + "[deviceCategory:" + entity.deviceCategory
				+ "]" + "[category:" + entity.category + "]" + "[keyName:" + entity.keyName
				+ "]");
		return affected;
	}

	@Override
	public int truncate() {
		// A null where clause removes every setting, for all device categories.
		int affected = db.delete(TABLE_NAME, null, null);
		Log.d(TAG, "truncate [affected:" + affected + "]");
		return affected;
	}

}

/*
 * Stores UserEntry rows, each keyed by a collector user id plus an integer
 * smallholderIdentificationId and placed in a group by the integer groupSub column. Besides
 * single-row access it answers per-collector questions: the highest identification id, the
 * distinct groups, the groups with rows in selected status codes, and the groups whose counted
 * rows all have status "5". userName and cellephoneNumber are written in the form the inherited
 * encode returns and read back through decode. Writes stamp UTC audit dates via DatetimeUtil and
 * log their affected counts.
 */
package ctc.com.gumpremiumclient.DB.Dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserEntryDao extends AbstractDao<UserEntry> {

	private static final String TABLE_NAME = "UserEntry";
	private static final String TAG = "UserEntryDao";

	public UserEntryDao(Database database) {
		super(database);
	}

	public UserEntry get(String collectorUserId, int smallholderIdentificationId) {
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE collectorUserId = ? AND smallholderIdentificationId = ?";
		// The integer id is bound as its decimal text, e.g. 12 becomes "12".
		String[] binds = { collectorUserId, String.valueOf(smallholderIdentificationId) };
		return get(sql, binds);
	}

	public List<UserEntry> findByCollectorUserId(String collectorUserId) {
		// Returns the collector's entries sorted by identification id.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE collectorUserId = ?  ORDER BY smallholderIdentificationId ";
		String[] binds = { collectorUserId };

		return list(sql, binds);
	}
	
	public int getMaxSmallholderIdentificationIdByCollectorUserId(String collectorUserId) {
		// MAX over no rows yields SQL NULL, so a collector with no entries gives 0; with ids 1, 2
		// and 5 the result is 5.
		String sql = "SELECT MAX(smallholderIdentificationId)" + 
					" AS smallholderIdentificationIdMax" + 
					" FROM " + TABLE_NAME +
					" WHERE collectorUserId = ? ";
		String[] binds = { collectorUserId };
		String[] cols =  { "smallholderIdentificationIdMax" };
		// getValues copies the named result column of the single result row into a ContentValues.
		ContentValues values = getValues(sql, binds , cols);

		return (values.get("smallholderIdentificationIdMax") != null) ? 
				values.getAsInteger("smallholderIdentificationIdMax") : 0;
	}
	/**グループ情報 の取得*/
	public List<Integer> findAllGroupSubList(String collectorUserId){
		// GROUP BY returns each groupSub once, in ascending order; rows in groups 2, 1, 2 give [1,
		// 2].
		String sql = "SELECT groupSub FROM "+TABLE_NAME
				+ " WHERE collectorUserId = ?"
				+ " GROUP BY groupSub"
				+ " ORDER BY groupSub";
		String[] binds = {collectorUserId};
		String[] cols =  { "groupSub" };
		List<ContentValues> listValues = listValues(sql, binds, cols, null);
		List<Integer> list =null;
		// The result is null when listValues returns null, and an empty list when listValues
		// returns an empty list.
		if(listValues != null){
			list = new ArrayList<Integer>();
			for(ContentValues item : listValues){
				list.add(item.getAsInteger("groupSub").intValue());
			}
		}
		return list;
	}

	public List<Integer> findValidGroupSubList(String collectorUserId) {
		// Each of the four != tests must hold; a row with NULL status makes them evaluate to NULL,
		// so it is left out as well.
		String sql = "SELECT groupSub FROM "+TABLE_NAME
				+ " WHERE collectorUserId = ? AND status != ? AND status != ? AND status != ? AND status != ?"
				+ " GROUP BY groupSub"
				+ " ORDER BY groupSub";
		// Rows with status "0", "1", "6" or "7" are excluded; the bind order matches the four
		// status placeholders.
		String[] binds = {collectorUserId, "0", "1", "6", "7"};
		String[] cols =  { "groupSub" };
		List<ContentValues> listValues = listValues(sql, binds, cols, null);
		List<Integer> list =null;
		if(listValues != null){
		list = new ArrayList<Integer>();
		for(ContentValues item : listValues){
			list.add(item.getAsInteger("groupSub").intValue());
		}
		}
		return list;
	}

	public List<UserEntry> findValidUserList(int groupSub , String collectorUserId){
		// Only rows with status "2", "3", "4" or "5" in the given group are returned, sorted by
		// the stored userName text, which is the encoded form.
		String sql = "SELECT * FROM "+TABLE_NAME
				+ " WHERE groupSub = ? AND collectorUserId = ? AND status IN (?, ?, ?, ?)"
				+ " ORDER BY userName ASC";
		String[] binds = { String.valueOf(groupSub), collectorUserId, "2", "3", "4", "5" };
		return list(sql, binds);
	}
	
	/**
	* 同じグループ全員入力完了しているグループ情報を抽出して返す.
	* @param collectorUserId 集荷者ユーザーID 
	* @param groupSubList 準備したグループ情報のListは用意する
	* @return groupSubList 完了したグループを返す
	*/
	public List<Integer> searchCompleteGroupList(String collectorUserId , List<Integer> groupSubList) {
		// Results keep the order of groupSubList, and a group listed twice in the input can appear
		// twice in the output.
		ArrayList<Integer>  hashSetGroupList = new ArrayList<Integer>();
		String sqlQuery ="";
		String[] binds = null;
		String[] cols = null;
		ContentValues values = null;
		int groupCount = 0, completeCount = 0;

		// Each group costs up to two count queries: all rows except status "7" and "6", then rows
		// with status "5".
		for (int i = 0; i < groupSubList.size(); i++) {
			sqlQuery = "SELECT COUNT(*) AS groupCount FROM " + TABLE_NAME 
						+ " WHERE collectorUserId = ? AND groupSub = ? AND status != ? AND status != ?";
			binds = new String[]{collectorUserId,String.valueOf(groupSubList.get(i)),"7","6"};
			cols = new String[]{ "groupCount"};
			values = getValues(sqlQuery, binds, cols);
			if(values != null && values.get("groupCount") != null){
				groupCount = values.getAsInteger("groupCount");
				// A group with no counted rows is skipped, so an empty group is never reported as
				// complete.
				if(groupCount != 0){
					sqlQuery = "SELECT COUNT(*) AS completegroupCount FROM " + TABLE_NAME
							  + " WHERE collectorUserId = ? AND groupSub = ? AND status = ?";
					binds = new String[]{collectorUserId , String.valueOf(groupSubList.get(i)) , "5"};
					cols =  new String[]{ "completegroupCount"};
					values = getValues(sqlQuery, binds, cols);
					if(values !=null && values.get("completegroupCount")!=null){
						completeCount = values.getAsInteger("completegroupCount");
						// A group counts as complete when the two totals are equal: statuses 5, 5,
						// 7 give 2 and 2, so it is added; statuses 5, 5, 4 give 3 and 2, so it is
						// not.
						if(groupCount == completeCount){
							hashSetGroupList.add(groupSubList.get(i));
						}
					}
				}
			}
		}
		return hashSetGroupList;
	}

	@Override
	protected UserEntry createUsingCursor(Cursor cursor) {
		UserEntry entity = new UserEntry();
		entity.collectorUserId = cursor.getString(cursor.getColumnIndex("collectorUserId"));
		entity.smallholderIdentificationId = cursor.getInt(cursor.getColumnIndex("smallholderIdentificationId"));
		entity.status = cursor.getString(cursor.getColumnIndex("status"));
		entity.groupSub = cursor.getInt(cursor.getColumnIndex("groupSub"));
		entity.userName = cursor.getString(cursor.getColumnIndex("userName"));
		// The stored value goes through decode before use, since insert and update write this
		// column through encode.
		entity.userName = decode(entity.userName);
		entity.cellephoneNumber = cursor.getString(cursor.getColumnIndex("cellephoneNumber"));
		// Same decode step as for userName.
		entity.cellephoneNumber = decode(entity.cellephoneNumber);
		entity.smallholderUserId = cursor.getString(cursor.getColumnIndex("smallholderUserId"));
		entity.sendFlag = cursor.getString(cursor.getColumnIndex("sendFlag"));

		applyCommon(entity, cursor);
		return entity;
	}

	@Override
	public long insert(UserEntry entity) {
		ContentValues values = new ContentValues();
		values.put("collectorUserId", entity.collectorUserId);
		// Both key parts are written here; the two personal fields go through encode before they
		// are stored.
		values.put("smallholderIdentificationId", entity.smallholderIdentificationId);
		values.put("status", entity.status);
		values.put("groupSub", entity.groupSub);
		values.put("userName", encode(entity.userName));
		values.put("cellephoneNumber", encode(entity.cellephoneNumber));
		values.put("smallholderUserId", entity.smallholderUserId);
		values.put("sendFlag", entity.sendFlag);

		values.put("createUserId", entity.createUserId);
		values.put("createDate", DatetimeUtil.getUTCDatetimeStr());

		long row = db.insert(TABLE_NAME, null, values);
		Log.d(TAG, "insert [row:" + row + "]" + "[collectorUserId:" + entity.collectorUserId + "]"
				+ "[smallholderIdentificationId:" + entity.smallholderIdentificationId + "]");
		return row;
	}

	@Override
	public int update(UserEntry entity) {
		ContentValues values = new ContentValues();
		// The key columns are not part of the values, so update cannot move an entry to another
		// collector or identification id.
		values.put("status", entity.status);
		values.put("groupSub", entity.groupSub);
		values.put("userName", encode(entity.userName));
		values.put("cellephoneNumber", encode(entity.cellephoneNumber));
		values.put("smallholderUserId", entity.smallholderUserId);
		values.put("sendFlag", entity.sendFlag);

		values.put("updateUserId", entity.updateUserId);
		values.put("updateDate", DatetimeUtil.getUTCDatetimeStr());

		String[] whereArgs = { entity.collectorUserId, String.valueOf(entity.smallholderIdentificationId) };
		// Both key parts must match, so at most the rows of that one entry change.
		int affected = db.update(TABLE_NAME, values, "collectorUserId=? AND smallholderIdentificationId = ? ",
				whereArgs);

		Log.d(TAG, "update [affected:" + affected + "]" + "[collectorUserId:" + entity.collectorUserId
				+ "]" + "[smallholderIdentificationId:" + entity.smallholderIdentificationId + "]");
		return affected;
	}

	@Override
	public int delete(UserEntry entity) {
		// Only the two key parts of the entity are used.
		return delete(entity.collectorUserId, entity.smallholderIdentificationId);
	}

	public int delete(String collectorUserId, int smallholderIdentificationId) {
		String[] whereArgs = { collectorUserId, String.valueOf(smallholderIdentificationId) };
		// Removes the rows that match both key parts; rows of the same collector with other ids
		// are kept.
		int affected = db.delete(TABLE_NAME, "collectorUserId=? AND smallholderIdentificationId = ? ",
				whereArgs);
		Log.d(TAG, "delete [affected:" + affected + "]" + "[collectorUserId:" + collectorUserId
				+ "]" + "[smallholderIdentificationId:" + smallholderIdentificationId + "]");
		return affected;
	}

	@Override
	public int truncate() {
		// A null where clause removes every entry of every collector.
		int affected = db.delete(TABLE_NAME, null, null);
		Log.d(TAG, "truncate [affected:" + affected + "]");
		return affected;
	}

}

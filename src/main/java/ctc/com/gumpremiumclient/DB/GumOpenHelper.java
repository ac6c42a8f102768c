package ctc.com.gumpremiumclient.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.Service.FarmService;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.DB.Service.UserService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import java.util.List;

/**
 * SQLCipher DBヘルパー
 * Holds the schema of every table, hands out the services (each over its own Database), and
 * stores the legacy TradeData/ConfirmData buffers and the truck-number history itself.
 */
public class GumOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "GumOpenHelper";

    private static final String DB_NAME = "gum_trace.db";
    private static final int DB_VERSION = 1;
    // No key is given anywhere in the sources, so a fixed one is used. The JVM stand-in of the
    // cipher library ignores it.
    private static final String DB_PASSWORD = "gum_trace_db_key";

    private static final String TABLE_TRADE_DATA = "TradeData";
    private static final String TABLE_CONFIRM_DATA = "ConfirmData";
    private static final String TABLE_TRUCK_NUMBER = "TruckNumber";

    /**
     * Column spelling follows the DAOs (SQL, ContentValues keys and cursor reads). Numeric types
     * are used only where the DAOs need numbers back: MAX(), SUM(), ORDER BY and getInt/getLong.
     * Everything else is TEXT, so codes such as "05" and amounts keep their exact text.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE SystemConfigurations ("
                    + " deviceCategory TEXT, category TEXT, keyName TEXT,"
                    + " value1 TEXT, value2 TEXT, value3 TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            "CREATE TABLE UserEntry ("
                    + " collectorUserId TEXT, smallholderIdentificationId INTEGER, status TEXT, groupSub INTEGER,"
                    + " userName TEXT, cellephoneNumber TEXT, smallholderUserId TEXT, sendFlag TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            "CREATE TABLE Farm ("
                    + " smallholderUserId TEXT, farmSub INTEGER, status TEXT, farmName TEXT, areaId TEXT, invalidFlag TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            "CREATE TABLE FarmLocation ("
                    + " smallholderUserId TEXT, farmSub INTEGER, registNo INTEGER,"
                    + " latitude TEXT, longitude TEXT, locationRegistDate TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            // AUTOINCREMENT keeps a deleted _id from being reused, so rows that still point at it
            // (tradeDataId, offlineDataId) never attach to a newer row.
            "CREATE TABLE CsTradeData ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, loginId TEXT, tradeDate TEXT, approvalDate TEXT,"
                    + " entryUserId TEXT, entryUserName TEXT, groupSub INTEGER,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            // smallholderGumAmount holds whole numbers; its SUM() is read back with Integer.parseInt.
            "CREATE TABLE CsTradeItemData ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, tradeDataId INTEGER,"
                    + " smallholderUserId TEXT, smallholderUserName TEXT, smallholderGumAmount INTEGER,"
                    + " smallholderTappingStartDate TEXT, smallholderTappingEndDate TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            "CREATE TABLE OfflineData ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, linkId INTEGER, loginId TEXT,"
                    + " targetDate TEXT, tradeDate TEXT, entryUserId TEXT, firstTime TEXT,"
                    + " receiveOrganization TEXT, deliveryUserId TEXT, gum_code TEXT, gum_code_sub TEXT,"
                    + " gumAmount TEXT, truckNumber TEXT, locationLat TEXT, locationLong TEXT,"
                    + " dealerLocationLat TEXT, dealerLocationLong TEXT, storePlanFactory TEXT,"
                    + " groupSub INTEGER, weightDiffFlag TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            "CREATE TABLE OfflineCsTradeItemData ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, offlineDataId INTEGER, tradeDate TEXT, approveDate TEXT,"
                    + " smallholderUserId TEXT, smallholderUserName TEXT, smallholderGumAmount TEXT,"
                    + " smallholderTappingStartDate TEXT, smallholderTappingEndDate TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            // 買取実績情報入力画面用バッファデータ
            "CREATE TABLE " + TABLE_TRADE_DATA + " ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, linkId INTEGER, loginId TEXT, type TEXT,"
                    + " gum_code TEXT, gum_code_sub TEXT, entryDate TEXT, firstTime TEXT,"
                    + " gumAmount TEXT, truckNumber TEXT, locationLat TEXT, locationLong TEXT, storePlanFactory TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            // 買取実績情報確認画面用バッファデータ
            "CREATE TABLE " + TABLE_CONFIRM_DATA + " ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, linkId INTEGER, loginId TEXT, type TEXT,"
                    + " gum_code TEXT, gum_code_sub TEXT, approvalDate TEXT, entryUserId TEXT,"
                    + " receiveOrganization TEXT, deliveryUserId TEXT, gumAmount TEXT, truckNumber TEXT,"
                    + " locationLat TEXT, locationLong TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)",
            // トラックNo.履歴
            "CREATE TABLE " + TABLE_TRUCK_NUMBER + " ("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, truckNumber TEXT,"
                    + " createUserId TEXT, createDate TEXT, updateUserId TEXT, updateDate TEXT)"
    };

    /**
     * Kept here because Database and the services reach the Context through the helper.
     */
    private final Context context;

    public GumOpenHelper(Context context) {
        this(context, null);
    }

    /**
     * @param hook called on every connection open, e.g. MenuActivity's cipher_migrate hook
     */
    public GumOpenHelper(Context context, SQLiteDatabaseHook hook) {
        super(context, DB_NAME, DB_PASSWORD, null, DB_VERSION, 0, null, hook, false);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
        Log.d(TAG, "onCreate [version:" + DB_VERSION + "]");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first schema, so there is nothing to migrate yet.
        Log.d(TAG, "onUpgrade [old:" + oldVersion + "][new:" + newVersion + "]");
    }

    public TradeService getTradeService() {
        return new TradeService(new Database(this));
    }

    public UserService getUserService() {
        return new UserService(new Database(this));
    }

    public UtilityService getUtilityService() {
        return new UtilityService(new Database(this));
    }

    public FarmService getFarmService() {
        return new FarmService(new Database(this));
    }

    /**
     * システムコンフィグデータの保存
     * Replaces the stored configuration with list.
     */
    public void setUtilityService(List<SystemConfigurations> list) {
        getUtilityService().saveConfigurationData(list);
    }

    /**
     * 未送信のオフラインデータ取得
     * Only OfflineData is sent later, so only its rows count here.
     *
     * @return the unsent rows, or null when there are none
     */
    public List<OfflineData> getOfflineData() {
        List<OfflineData> list = getTradeService().findOfflineData();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * 買取実績情報の保存
     * A failed insert is logged only, since one caller has no try/catch around it.
     */
    public void addTradeData(TradeData data) {
        ContentValues values = commonValues(data);
        values.put("entryDate", data.entryDate);
        values.put("firstTime", data.firstTime);
        values.put("gumAmount", data.gumAmount);
        values.put("truckNumber", data.truckNumber);
        values.put("locationLat", data.locationLat);
        values.put("locationLong", data.locationLong);
        values.put("storePlanFactory", data.storePlanFactory);

        long row = insert(TABLE_TRADE_DATA, values);
        Log.d(TAG, "addTradeData [row:" + row + "][gum_code:" + data.gum_code + "][gum_code_sub:" + data.gum_code_sub + "]");
        if (row >= 0) {
            data._id = (int) row;
        } else {
            Log.e(TAG, "TradeData not insert");
        }
    }

    /**
     * 買取実績情報の入力日更新
     * Callers rebuild TradeData without _id, so the row is found by loginId, gum_code and
     * gum_code_sub.
     */
    public void updateTradeDataEntryDate(TradeData data) {
        ContentValues values = new ContentValues();
        values.put("entryDate", data.entryDate);
        values.put("updateUserId", data.loginId);
        values.put("updateDate", DatetimeUtil.getUTCDatetimeStr());
        String[] whereArgs = { data.loginId, data.gum_code, data.gum_code_sub };

        Database db = new Database(this);
        db.open();
        try {
            int affected = db.update(TABLE_TRADE_DATA, values, "loginId = ? AND gum_code = ? AND gum_code_sub = ?", whereArgs);
            Log.d(TAG, "updateTradeDataEntryDate [affected:" + affected + "][gum_code:" + data.gum_code
                    + "][gum_code_sub:" + data.gum_code_sub + "]");
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 買取実績確認情報の保存
     *
     * @throws Exception when the row is not inserted
     */
    public void addConfirmData(ConfirmData data) throws Exception {
        ContentValues values = commonValues(data);
        values.put("approvalDate", data.approvalDate);
        values.put("entryUserId", data.entryUserId);
        values.put("receiveOrganization", data.receiveOrganization);
        values.put("deliveryUserId", data.deliveryUserId);
        values.put("gumAmount", data.gumAmount);
        values.put("truckNumber", data.truckNumber);
        values.put("locationLat", data.locationLat);
        values.put("locationLong", data.locationLong);

        long row = insert(TABLE_CONFIRM_DATA, values);
        Log.d(TAG, "addConfirmData [row:" + row + "][gum_code:" + data.gum_code + "][gum_code_sub:" + data.gum_code_sub + "]");
        if (row < 0) {
            throw new Exception("ConfirmData not insert");
        }
        data._id = (int) row;
    }

    /**
     * The columns that TradeData and ConfirmData share (TradeCommon), with the creation stamp.
     */
    private static ContentValues commonValues(TradeCommon data) {
        ContentValues values = new ContentValues();
        values.put("linkId", data.linkId);
        values.put("loginId", data.loginId);
        values.put("type", data.type);
        values.put("gum_code", data.gum_code);
        values.put("gum_code_sub", data.gum_code_sub);
        values.put("createUserId", data.loginId);
        values.put("createDate", DatetimeUtil.getUTCDatetimeStr());
        return values;
    }

    /**
     * Inserts one row.
     *
     * @return the new row's _id, or -1 when it is not inserted
     */
    private long insert(String table, ContentValues values) {
        Database db = new Database(this);
        db.open();
        try {
            return db.insert(table, null, values);
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * トラックNo.の保存
     * A number already in the user's history is moved to the top instead of being added twice.
     * Failures are logged only, since neither caller has a try/catch around it.
     */
    public void addTruckNumber(String userId, String truckNumber) {
        Database db = new Database(this);
        db.open();
        db.beginTransaction();
        try {
            db.delete(TABLE_TRUCK_NUMBER, "userId = ? AND truckNumber = ?", new String[]{ userId, truckNumber });

            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("truckNumber", truckNumber);
            values.put("createUserId", userId);
            values.put("createDate", DatetimeUtil.getUTCDatetimeStr());
            long row = db.insert(TABLE_TRUCK_NUMBER, null, values);
            Log.d(TAG, "addTruckNumber [row:" + row + "][userId:" + userId + "]");
            if (row < 0) {
                throw new Exception("TruckNumber not insert");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "addTruckNumber error.\n" + e.getMessage());
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * トラックNo.履歴の取得
     *
     * @return the user's truck numbers, most recently saved first, or null when there are none
     */
    public String[] loadTruckNumberList(String userId) {
        String[] result = null;
        Cursor cursor = null;
        Database db = new Database(this);
        db.open(true);
        try {
            cursor = db.rawQuery("SELECT truckNumber FROM " + TABLE_TRUCK_NUMBER + " WHERE userId = ? ORDER BY _id DESC",
                    new String[]{ userId });
            int max = cursor.getCount();
            if (0 < max) {
                result = new String[max];
                cursor.moveToFirst();
                for (int i = 0; i < max; i++) {
                    result[i] = cursor.getString(cursor.getColumnIndex("truckNumber"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadTruckNumberList error.\n" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return result;
    }
}

/*
 * Stores and reads system configuration rows, each addressed by a device category code, a category
 * code and a key name, and carrying up to three text values. saveConfigurationData replaces the
 * whole table inside one transaction. Each getter opens the shared Database, asks
 * SystemConfigurationsDao for one row or for a category's rows, and converts value1 or value2 to
 * the type the caller needs. It then closes the database again in a finally block. Every getter
 * logs and swallows exceptions and falls back to a default: an empty string, 0 or null.
 * createTestData fills the table with sample rows that the getters can read back.
 */
package ctc.com.gumpremiumclient.DB.Service;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.Dao.SystemConfigurationsDao;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.SystemConfigurations;

import java.util.ArrayList;
import java.util.List;

/**
 * The db field used throughout is not declared here, so it comes from AbstractService, which
 * receives the Database through super(db).
 */
public class UtilityService extends AbstractService {

    public UtilityService(Database db) {
        super(db);
        // The DAO is built over the same Database object that each method opens and closes, so its
        // queries run on whatever connection the calling method has opened.
        systemConfigurationsDao = new SystemConfigurationsDao(db);
    }

    /**
     * システムコンフィグデータの保存
     * 
     * @ param list
     */
    public void saveConfigurationData(List<SystemConfigurations> list) {
        db.open();
        db.beginTransaction();

        try {
            // The truncate runs inside the transaction, so a failure later in this method also
            // leaves the truncate without setTransactionSuccessful. An empty list simply truncates
            // the table.
            systemConfigurationsDao.truncate();

            for (SystemConfigurations data : list) {
                long rc = systemConfigurationsDao.insert(data);
                // A negative return from insert counts as a failed row. Throwing jumps past
                // setTransactionSuccessful, so none of this call's changes are marked successful.
                if (rc < 0) {
                    throw new Exception("Configurations not insert");
                }
            }

            // Reached only after every row has been inserted, and it must come before
            // endTransaction in the finally block.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is logged and not rethrown, so the caller cannot tell a failed save from a
            // successful one.
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            // endTransaction and close run on both the success path and the failure path, but only
            // while the database still reports open.
            if (db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * コールセンター電話番号の抽出
     * 
     * @ return 電話番号
     */
    public String getCallCenterTel() {
        db.open(true);
        // Stays the empty string when no row matches or when the lookup throws.
        String rs = "";

        try {
            // Looked up under DEVICE_COMMON ("2"), category "08" and the information_tel key; only
            // value1 is returned, and value2 is ignored.
            SystemConfigurations tmp = systemConfigurationsDao.get(DEVICE_COMMON, CATEGORY_CALL_CENTER, KEY_CALL_CENTER_TEL);
            if (tmp != null) {
                rs = tmp.value1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return rs;
    }

    /**
     * 員数グループ可能人数の抽出
     * 
     * @ return 最大人数
     */
    public int getLimitGroupSub() {
        db.open(true);
        // 0 stands for both "no row" and "unparsable value", because the catch leaves rs
        // untouched.
        int rs = 0;

        try {
            // Looked up under DEVICE_ANDROID ("1") rather than DEVICE_COMMON, so a common-device
            // row with the same category and key is not found here.
            SystemConfigurations tmp = systemConfigurationsDao.get(DEVICE_ANDROID, CATEGORY_GROUP_LIMIT, KEY_GROUP_LIMIT);
            if (tmp != null) {
                // Integer.valueOf throws NumberFormatException for text such as "" or "abc", and
                // the result then stays 0. With the test row value1 "20", the method returns 20.
                rs = Integer.valueOf(tmp.value1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return rs;
    }

    /**
     * 圃場アクレージの取得
     * 
     * @return 圃場アクレージ
     */
    public int getLimitFarm() {
        db.open(true);
        int rs = 0;

        try {
            SystemConfigurations tmp = systemConfigurationsDao.get(DEVICE_ANDROID, CATEGORY_FARM_LIMIT, KEY_FARM_LIMIT);
            if (tmp != null) {
                // Follows the same parse rule as getLimitGroupSub; the test row's value1 "3" gives
                // 3.
                rs = Integer.valueOf(tmp.value1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return rs;
    }

    /**
     * 圃場本数の抽出（アンケートのカテゴリID）
     * 
     * @ return カテゴリID
     */
    public int getFarmCountQuestionCategoryId() {
        db.open(true);
        int rs = 0;

        try {
            SystemConfigurations tmp = systemConfigurationsDao.get(DEVICE_COMMON, CATEGORY_FARM_COUNT_QUESTION_CATEGORY, KEY_FARM_COUNT_QUESTION_CATEGORY_ID);
            if (tmp != null) {
                // The category ID comes from value1; the test row's "5" gives 5.
                rs = Integer.valueOf(tmp.value1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return rs;
    }

    /**
     * 圃場本数の抽出（アンケートの設問NO）
     * 
     * @ return 設問NO
     */
    public int getFarmCountQuestionNo() {
        db.open(true);
        int rs = 0;

        try {
            // Reads exactly the same row as getFarmCountQuestionCategoryId; only the field read
            // from it differs.
            SystemConfigurations tmp = systemConfigurationsDao.get(DEVICE_COMMON, CATEGORY_FARM_COUNT_QUESTION_CATEGORY, KEY_FARM_COUNT_QUESTION_CATEGORY_ID);
            if (tmp != null) {
                // The question number comes from value2 of that row; the test row's "13" gives 13.
                rs = Integer.valueOf(tmp.value2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return rs;
    }

    /**
     * 重量判定の抽出
     * 
     * @ return 重量範囲
     */
    public Range getWeightDiff() {
        db.open(true);
        // null means no row or an error, so callers must check for it before reading min or max.
        Range range = null;

        try {
            SystemConfigurations tmp = systemConfigurationsDao.get(DEVICE_COMMON, CATEGORY_WIGHT_DIFF, KEY_WEIGHT_DIFF);
            if (tmp != null) {
                // The Range exists before either parse, so if value1 parses and value2 fails (for
                // example "10" and "x"), the returned Range has min 10 and max 0 rather than being
                // null.
                range = new Range();
                range.min = Integer.valueOf(tmp.value1);
                range.max = Integer.valueOf(tmp.value2);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return range;
    }

    /**
     * 栽培状況のリスト作成
     * 
     * @ return 栽培状能リスト
     */
    public List<FarmDimention> getFarmDimentions() {
        db.open(true);
        // The result is null when the DAO returns null or the query throws; an empty DAO list
        // gives an empty ArrayList instead.
        List<FarmDimention> ret = null;

        try {
            List<SystemConfigurations> list = systemConfigurationsDao.list(DEVICE_COMMON, CATEGORY_DIMENTION);
            if (list != null) {
                ret = new ArrayList<>();

                // Entries keep the order the DAO returns them in. If an exception occurs part way
                // through, the entries added so far are still returned.
                for (SystemConfigurations tmp : list) {
                    FarmDimention farmDimention = new FarmDimention();
                    // The id keeps the stored text as is, leading zeros included, so "01" stays
                    // "01" and is not turned into 1.
                    farmDimention.id = tmp.value1;
                    farmDimention.name = tmp.value2;

                    ret.add(farmDimention);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }

        return ret;
    }

    /**
     * テストデータの作成
     */
    public void createTestData() {
        // Runs with no transaction and no try block: each insert is issued on its own and its
        // return value is ignored.
        db.open();
        // Clears every existing row first, so any configuration saved earlier is replaced by these
        // samples.
        systemConfigurationsDao.truncate();

        List<SystemConfigurations> testData = new ArrayList<>();
        SystemConfigurations tmp;
        tmp = new SystemConfigurations();
        // Stored under DEVICE_ANDROID, the code getLimitGroupSub queries.
        tmp.deviceCategory = DEVICE_ANDROID;
        tmp.category = CATEGORY_GROUP_LIMIT;
        tmp.keyName = KEY_GROUP_LIMIT;
        tmp.value1 = "20";
        tmp.value2 = "";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_CALL_CENTER;
        tmp.keyName = KEY_CALL_CENTER_TEL;
        tmp.value1 = "021-0000-0000";
        tmp.value2 = "+6221-0000-0000";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_ANDROID;
        tmp.category = CATEGORY_FARM_LIMIT;
        tmp.keyName = KEY_FARM_LIMIT;
        tmp.value1 = "3";
        tmp.value2 = "";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_FARM_COUNT_QUESTION_CATEGORY;
        tmp.keyName = KEY_FARM_COUNT_QUESTION_CATEGORY_ID;
        tmp.value1 = "5";
        tmp.value2 = "13";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_WIGHT_DIFF;
        tmp.keyName = KEY_WEIGHT_DIFF;
        tmp.value1 = "10";
        tmp.value2 = "20";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_DIMENTION;
        // Each dimension row has its own key; getFarmDimentions lists rows by device and category
        // only, so the keys just keep the rows distinct.
        tmp.keyName = "dimention1";
        tmp.value1 = "01";
        tmp.value2 = "Kurang dari 2";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_DIMENTION;
        tmp.keyName = "dimention2";
        tmp.value1 = "02";
        tmp.value2 = "3-5";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_DIMENTION;
        tmp.keyName = "dimention3";
        tmp.value1 = "03";
        tmp.value2 = "5-10";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_DIMENTION;
        tmp.keyName = "dimention4";
        tmp.value1 = "04";
        tmp.value2 = "Diatas 10";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        // This is a second weight-difference row with the same device, category and key as the
        // earlier "10"/"20" row. Which of the two getWeightDiff sees depends on the DAO's get and
        // on the table's constraints.
        tmp = new SystemConfigurations();
        tmp.deviceCategory = DEVICE_COMMON;
        tmp.category = CATEGORY_WIGHT_DIFF;
        tmp.keyName = KEY_WEIGHT_DIFF;
        tmp.value1 = "5";
        tmp.value2 = "5";
        tmp.value3 = "";
        tmp.createUserId = "1234567890";
        testData.add(tmp);

        // Rows are inserted in the order they were added to the list above.
        for (SystemConfigurations d : testData) {
            systemConfigurationsDao.insert(d);
        }

        db.close();
    }

    /**
     * An inner (non-static) class, so every Range is tied to a UtilityService instance.
     * getWeightDiff fills min from value1 and max from value2.
     */
    public class Range {
        public int min;
        public int max;
    }

    /**
     * Also an inner class; getFarmDimentions fills id from value1 and name from value2, both as
     * text.
     */
    public class FarmDimention {
        public String id;
        public String name;
    }

    /**
     * Set once in the constructor and used by every method below.
     */
    private SystemConfigurationsDao systemConfigurationsDao;

    private static final String TAG = "UtilityService";

    /**
     * Device category codes matched against the deviceCategory column. The getters use ANDROID for
     * the group and farm limits and COMMON for the other settings.
     */
    private static final String DEVICE_WEB = "0";
    private static final String DEVICE_ANDROID = "1";
    private static final String DEVICE_COMMON = "2";


    private static final String CATEGORY_GROUP_LIMIT          = "11";    // 員数グループ可能員数
    private static final String CATEGORY_FARM_LIMIT           = "09";    // 圃場の最大アクレージ
    private static final String CATEGORY_CALL_CENTER          = "08";    // コールセンター電話番号
    private static final String CATEGORY_FARM_COUNT_QUESTION_CATEGORY = "12";    // 圃場本数の質問のカテゴリ
    /**
     * Key names pair with the category codes above; a single-row lookup needs the device code, the
     * category and the key to all match.
     */
    private static final String KEY_FARM_COUNT_QUESTION_CATEGORY_ID   = "plot_info_category";
    private static final String KEY_GROUP_LIMIT     = "collector_group_limit";
    private static final String KEY_FARM_LIMIT      = "farm_limit";
    private static final String KEY_CALL_CENTER_TEL = "information_tel";

    private static final String CATEGORY_WIGHT_DIFF = "05";    // 重量判定
    private static final String KEY_WEIGHT_DIFF     = "weightDiff";

    /**
     * Only a category code exists for dimensions, because those rows are listed by device and
     * category without a key.
     */
    private static final String CATEGORY_DIMENTION = "06";     // 栽培状態
}

/*
 * Reads and writes farm records and their location rows through FarmDao and FarmLocationDao, both
 * built over the Database held by the base class. The public methods open the database themselves,
 * directly or through getFarmList, and close it when done, so callers never open or close it.
 * Reads open with open(true) and return null or an empty list on failure. Writes call open()
 * inside a transaction that is marked successful only after every step has succeeded. Status
 * strings decide which farms count as unsent or valid, and in sync mode a stored farm that is
 * still unsent is left unchanged.
 */
package ctc.com.gumpremiumclient.DB.Service;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.Dao.FarmDao;
import ctc.com.gumpremiumclient.DB.Dao.FarmLocationDao;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.Farm;
import ctc.com.gumpremiumclient.DB.FarmLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 農家情報 サービスクラス
 * 農家情報、及び、その圃場情報とのやり取りを行う
 */
public class FarmService extends AbstractService
{
    private static final String TAG = "FarmService";

    private FarmDao farmDao;
    private FarmLocationDao farmLocationDao;

    /**
     * 無効フラグ(有効)
     */
    public static final String INVALIDFLAG_VALID = "";

    /**
     * 無効フラグ(無効)
     */
    public static final String INVALIDFLAG_INVALID = "1";

    /**
     * 送信STATUS(未送信)
     */
    public static final String STATUS_UNSEND = "0";

    /**
     * 送信STATUS(送信済)
     */
    public static final String STATUS_SENT = "1";

    /**
     * 送信STATUS(変更なし)
     */
    public static final String STATUS_NONE = "";

    /**
     * コンストラクター
     *
     * @param db DB
     */
    public FarmService(Database db)
    {
        super(db);
        // Both DAOs share the base class's Database, so the open, transaction and close calls made
        // in this class cover their queries.
        farmDao = new FarmDao(db);
        farmLocationDao = new FarmLocationDao(db);
    }

    /**
     * 指定ログインユーザで登録した農家情報一覧を取得(圃場情報除く)
     *
     * @param smallholderUserId ログインユーザID
     * @return 農家情報(無効フラグ関わらず)一覧
     */
    public List<Farm> getFarmList(String smallholderUserId)
    {
        // Stays null when the DAO throws, so callers must tell null (failure) apart from an empty
        // list; both filtering methods below check for it.
        List<Farm> farmList = null;
        // The read methods in this class pass true, while the writing ones call open() with no
        // argument.
        db.open(true);
        try
        {
            // 農家情報(無効フラグ関わらず)一覧を取得
            farmList = farmDao.findBySmallholderUserId(smallholderUserId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        finally
        {
            if (db.isOpen())
            {
                db.close();
            }
        }
        return farmList;
    }

    /**
     * 指定ログインユーザの未送信の農家情報一覧を取得(圃場情報含む)
     *
     * @param smallholderUserId ログインユーザID
     * @return 未送信の農家情報一覧
     */
    public List<Farm> getUnsendFarmList(String smallholderUserId)
    {
        // Starts empty rather than null, so a failed lookup in getFarmList yields an empty list
        // here.
        List<Farm> unsendFarmList = new ArrayList<>();
        // 指定ログインユーザで登録した農家情報一覧を取得(圃場情報除く)
        List<Farm> farmList = getFarmList(smallholderUserId);
        if (farmList != null)
        {
            db.open(true);
            for (Farm farm : farmList)
            {
                // Any status other than "1" counts as unsent, including "0", the empty STATUS_NONE
                // and null, because equals is called on the constant.
                if (!STATUS_SENT.equals(farm.status))
                {
                    // 未送信の農家情報の場合
                    // 関連する農家の圃場情報を取得し、リストに追加
                    List<FarmLocation> locationList = farmLocationDao.findByFarm(smallholderUserId, farm.farmSub);
                    farm.locations = locationList;
                    unsendFarmList.add(farm);
                }
            }
            if (db.isOpen())
            {
                db.close();
            }
        }
        return unsendFarmList;
    }

    /**
     * 指定ログインユーザで登録した有効の農家情報一覧を取得(圃場情報除く)
     * 送信済(status="1")+未送信(status="0")
     *
     * @param smallholderUserId ログインユーザID
     * @return 有効の農家情報一覧(現在有効)
     */
    public List<Farm> getValidFarmList(String smallholderUserId)
    {
        List<Farm> validFarmList = new ArrayList<>();
        // 指定ログインユーザで登録した農家情報一覧を取得(圃場情報除く)
        List<Farm> farmList = getFarmList(smallholderUserId);
        if (farmList != null)
        {
            for (Farm farm : farmList)
            {
                // Only "0" and "1" pass; an empty or any other status is dropped, and invalidFlag
                // is not checked. With the test data (statuses "", "0", "1"), farms 2 and 3 are
                // returned, even though farm 3 has invalidFlag "1".
                if (STATUS_UNSEND.equals(farm.status) || STATUS_SENT.equals(farm.status))
                {
                    // 有効な農家情報の場合、リストに追加
                    validFarmList.add(farm);
                }
            }
        }
        return validFarmList;
    }

    /**
     * 指定ログインユーザIDと農家IDに該当する農家情報取得(圃場情報含む)
     *
     * @param smallholderUserId ログインユーザID
     * @param farmSub           農家管理枝番
     * @return 農家情報
     */
    public Farm getFarm(String smallholderUserId, int farmSub)
    {
        Farm farm = null;
        db.open(true);
        try
        {
            farm = farmDao.get(smallholderUserId, farmSub);
            // Locations are loaded only when the farm row exists; a missing farm or an exception
            // gives null.
            if (farm != null)
            {
                // 取得した農家情報から圃場テーブルを参照し、取得した農家IDに該当する圃場を取得し、設定
                List<FarmLocation> locationList = farmLocationDao.findByFarm(smallholderUserId, farmSub);
                farm.locations = locationList;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        finally
        {
            if (db.isOpen())
            {
                db.close();
            }
        }
        return farm;
    }

    /**
     * 農家情報及び圃場情報登録
     * 農家管理枝番が未設定の場合自動採番し登録を行う
     *
     * @param farm 農家情報
     * @throws Exception 例外
     */
    public void regist(Farm farm) throws Exception
    {
        registFarm(farm, false);
    }

    /**
     * 農家情報及び圃場情報同期(新規登録or更新)を行う
     * 農家管理枝番で存在確認し、既存データがstatus="0"の場合は更新しない
     *
     * @param farm 農家情報
     * @throws Exception 例外
     */
    public void registSync(Farm farm) throws Exception
    {
        registFarm(farm, true);
    }

    /**
     * 農家情報及び圃場情報の登録(新規登録or更新)を行う
     * 農家管理枝番が未設定の場合自動採番し登録を行う
     * また、isSyncがtrueの場合は、
     * 農家管理枝番で存在確認し、既存データがstatus="0"の場合は更新しない
     *
     * @param farm   農家情報
     * @param isSync true:同期、false:自動採番
     * @throws Exception 例外
     */
    private void registFarm(Farm farm, boolean isSync) throws Exception
    {
        // The farm and its locations are written in one transaction, and setTransactionSuccessful
        // is reached only after the last location insert.
        db.open();
        db.beginTransaction();
        try
        {
            // 取得した農家IDをもとに農家情報から該当するレコードがあるかチェックする
            Farm dbfarm = farmDao.get(farm.smallholderUserId, farm.farmSub);
            // In the normal path, a farm with no matching row is treated as new, and any farmSub
            // the caller set is replaced by the user's maximum plus one. For example, with farms
            // 1, 2 and 3 stored, the new farm gets 4. In sync mode the given farmSub is kept.
            if (dbfarm == null)
            {
                // 構成されたレコードがない場合は、新規作成と判断し、農家情報インサートを行う
                if (!isSync)
                {
                    // 通常の採番処理の場合、該当ログインユーザIDの農家情報の最大農家管理枝番を取得し、+1する
                    farm.farmSub = farmDao.getMaxFarmSubBySmallholderUserId(farm.smallholderUserId) + 1;
                }
                // 農家情報の同期登録の場合、上記の計算を行わず指定した農家管理枝番をそのまま使用する
                long result = farmDao.insert(farm);
                // A negative insert result counts as failure; the exception skips
                // setTransactionSuccessful.
                if (result < 0)
                {
                    throw new Exception("Farm not insert");
                }
            }
            else
            {
                // 同期登録かつ未送信の場合は更新しない
                if (!(isSync && STATUS_UNSEND.equals(dbfarm.status)))
                {
                    // Reached for every stored farm except, in sync mode, one whose stored status
                    // is "0". Here 0 rows updated also counts as failure. After the update, the
                    // old location rows are deleted so the loop below can reinsert the full set
                    // from farm.locations.
                    long result = farmDao.update(farm);
                    if (result <= 0)
                    {
                        throw new Exception("Farm not update");
                    }
                    // もとの農家に配下の圃場をDB削除
                    farmLocationDao.deleteByFarm(farm.smallholderUserId, farm.farmSub);
                }
                else
                {
                    // Sync over a stored unsent farm keeps the local data. The empty transaction
                    // is marked successful and the method returns before touching locations, while
                    // finally still ends the transaction and closes.
                    db.setTransactionSuccessful();
                    return;
                }
            }
            // farm.locations must not be null here. Each location takes the farm's final farmSub,
            // which matters after auto-numbering because the caller's value may have been
            // replaced.
            for (FarmLocation location : farm.locations)
            {
                // 農情報の農家管理枝番を圃場情報に設定
                location.farmSub = farm.farmSub;

                // 圃場情報は枝番で登録
                long result = farmLocationDao.insert(location);
                if (result < 0)
                {
                    throw new Exception("FarmLocation not insert");
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            // Rethrown after logging so callers of regist and registSync see the failure.
            throw e;
        }
        finally
        {
            // The same finally runs on success, on failure and on the early sync return.
            if (db.isOpen())
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 農家情報及び圃場情報の削除
     *
     * @param farm 農家情報
     * @throws Exception 例外
     */
    public void delete(Farm farm) throws Exception
    {
        db.open();
        db.beginTransaction();
        try
        {
            // The farm row is deleted first and must report at least one row, so a farm that is
            // not stored throws before its locations are touched.
            long result = farmDao.delete(farm);
            if (result <= 0)
            {
                throw new Exception("Farm not delete");
            }
            // Locations are removed by the farm's user and farmSub, and they commit together with
            // the farm delete.
            farmLocationDao.deleteByFarm(farm.smallholderUserId, farm.farmSub);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            throw e;
        }
        finally
        {
            if (db.isOpen())
            {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * テスト用DATA作成
     */
    public void createTestData()
    {
        // Runs without a transaction and ignores insert results. Both tables are truncated first,
        // so any stored farms and locations are lost.
        db.open();
        farmDao.truncate();
        farmLocationDao.truncate();
        List<Farm> farmList = new ArrayList<>();

        // Three farms for one user with farmSub 1 to 3 and statuses "", "0" and "1", one each, so
        // both filters can be exercised; farm 3 also has invalidFlag "1".
        Farm a1 = new Farm();
        a1.smallholderUserId = "Collector001";
        a1.farmSub = 1;
        a1.status = "";
        a1.farmName = "Farm 1-1";
        a1.areaId = "01";
        a1.invalidFlag = "";
        a1.createUserId = "1234567890";

        FarmLocation l1 = new FarmLocation();
        l1.smallholderUserId = "Collector001";
        l1.farmSub = 1;
        l1.registNo = 1;
        l1.latitude = "latitude 1-1-1";
        l1.longitude = "longitude 1-1-1";
        l1.locationRegistDate = "20220101010000";
        l1.createUserId = "1234567890";
        a1.locations.add(l1);

        FarmLocation l2 = new FarmLocation();
        l2.smallholderUserId = "Collector001";
        l2.farmSub = 1;
        l2.registNo = 2;
        l2.latitude = "latitude 1-1-2";
        l2.longitude = "longitude 1-1-2";
        l2.locationRegistDate = "20220101020000";
        l2.createUserId = "1234567890";
        a1.locations.add(l2);

        farmList.add(a1);

        Farm a2 = new Farm();
        a2.smallholderUserId = "Collector001";
        a2.farmSub = 2;
        a2.status = "0";
        a2.farmName = "Farm 1-2";
        a2.areaId = "02";
        a2.invalidFlag = "";
        a2.createUserId = "1234567890";

        FarmLocation l3 = new FarmLocation();
        l3.smallholderUserId = "Collector001";
        l3.farmSub = 2;
        l3.registNo = 1;
        l3.latitude = "latitude 1-2-1";
        l3.longitude = "longitude 1-2-1";
        l3.locationRegistDate = "20220102010000";
        l3.createUserId = "1234567890";
        a2.locations.add(l3);

        FarmLocation l4 = new FarmLocation();
        l4.smallholderUserId = "Collector001";
        l4.farmSub = 2;
        l4.registNo = 2;
        l4.latitude = "latitude 1-2-2";
        l4.longitude = "longitude 1-2-2";
        l4.locationRegistDate = "20220102020000";
        l4.createUserId = "1234567890";
        a2.locations.add(l4);

        farmList.add(a2);

        Farm a3 = new Farm();
        a3.smallholderUserId = "Collector001";
        a3.farmSub = 3;
        a3.status = "1";
        a3.farmName = "Farm 1-3";
        a3.areaId = "03";
        a3.invalidFlag = "1";
        a3.createUserId = "1234567890";

        FarmLocation l5 = new FarmLocation();
        l5.smallholderUserId = "Collector001";
        l5.farmSub = 3;
        l5.registNo = 1;
        l5.latitude = "latitude 1-3-1";
        l5.longitude = "longitude 1-3-1";
        l5.locationRegistDate = "20220103010000";
        l5.createUserId = "1234567890";
        a3.locations.add(l5);

        FarmLocation l6 = new FarmLocation();
        l6.smallholderUserId = "Collector001";
        l6.farmSub = 3;
        l6.registNo = 2;
        l6.latitude = "latitude 1-3-2";
        l6.longitude = "longitude 1-3-2";
        l6.locationRegistDate = "20220103020000";
        l6.createUserId = "1234567890";
        a3.locations.add(l6);

        farmList.add(a3);

        // Locations already carry their farm's farmSub, so they are inserted as built, unlike
        // registFarm, which copies it from the farm.
        for (Farm farm : farmList)
        {
            farmDao.insert(farm);

            for (FarmLocation location : farm.locations)
            {
                farmLocationDao.insert(location);
            }
        }
        db.close();
    }
}

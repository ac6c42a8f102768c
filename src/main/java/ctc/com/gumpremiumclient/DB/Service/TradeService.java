/*
 * Stores collection trade headers and their item rows, and offline trade records with their item
 * rows, through four DAOs that share the base class's Database. The database methods each open the
 * database for their own work and close it in finally. Reads use open(true) and return null on
 * failure, while writes run in a transaction, log failures and rethrow them. createGumCode and
 * renumberOfflineData get a GumCodeInfo from GumTraceCommon, either freshly created or read back
 * with its sub code advanced. They write it back so the next call continues from it, and put its
 * code and sub code on offline records. The sync variants of the register methods call no DAO and
 * write no rows.
 */
package ctc.com.gumpremiumclient.DB.Service;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import ctc.com.gumpremiumclient.DB.CsTradeData;
import ctc.com.gumpremiumclient.DB.CsTradeItemData;
import ctc.com.gumpremiumclient.DB.Dao.CsTradeDataDao;
import ctc.com.gumpremiumclient.DB.Dao.CsTradeItemDataDao;
import ctc.com.gumpremiumclient.DB.Dao.OfflineCsTradeItemDataDao;
import ctc.com.gumpremiumclient.DB.Dao.OfflineDataDao;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.OfflineCsTradeItemData;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.GumTrace.GumCodeInfo;
import ctc.com.gumpremiumclient.GumTrace.GumTraceCommon;
import ctc.com.gumpremiumclient.SharedData;

import java.util.ArrayList;
import java.util.List;

public class TradeService extends AbstractService
{
    private static final String TAG = "TradeService";

    /**
     * 送信STATUS(送信済)
     */
    public static final String STATUS_SENT = "1";

    private CsTradeDataDao csTradeDataDao;
    private CsTradeItemDataDao csTradeItemDataDao;

    /** 取引用シリアル番号テーブルアウセス用 */
    private OfflineDataDao offlineDataDao;

    /** 取引用シリアル番号詳細テーブルアウセス用 */
    private OfflineCsTradeItemDataDao offlineCsTradeItemDataDao;

    /**
     * コンストラクター
     *
     * @param db DB
     */
    public TradeService(Database db)
    {
        super(db);
        // All four DAOs are built over the same Database, so a method's open, transaction and
        // close cover every DAO it calls.
        csTradeDataDao = new CsTradeDataDao(db);
        csTradeItemDataDao = new CsTradeItemDataDao(db);
        offlineDataDao = new OfflineDataDao(db);
        offlineCsTradeItemDataDao = new OfflineCsTradeItemDataDao(db);
    }

    /**
     * 該当ログインユーザで登録済の集荷管理枝番で集荷数(金量)を取得
     *
     * @param loginId  ログインユーザID
     * @param groupSub 集荷管理枝番
     * @return 集荷数(金量)含むContentValuesのList
     */
    public List<ContentValues> getCsTradeAmountGroupList(String loginId, int groupSub)
    {
        // Left null if the query throws; otherwise the DAO's list is returned as it is.
        List<ContentValues> amountGroupList = null;
        db.open(true);
        try
        {
            amountGroupList = csTradeItemDataDao.findCsTradeAmountGroupList(loginId, groupSub);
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
        return amountGroupList;
    }

    /**
     * 該当ログインユーザで該当の集荷管理枝番履歴の削除
     * 「1集荷」の履歴削除の場合
     *
     * @param loginId  ログインユーザID
     * @param groupSub 集荷管理枝番
     * @return 削除件数
     * @throws Exception
     */
    public int deleteCsTradeDataGroup(String loginId, int groupSub) throws Exception
    {
        int deleteCount = 0;
        db.open();
        db.beginTransaction();
        try
        {
            // Only csTradeDataDao is called here, and the count is its return value; item rows are
            // not deleted through csTradeItemDataDao in this method.
            deleteCount = csTradeDataDao.deleteByGroupSub(loginId, groupSub);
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
        return deleteCount;
    }

    /**
     * 集荷履歴単位の農家に対し登録されたグム量の削除
     * 「集荷」の履歴削除の場合
     *
     * @param tradeDataId 取引データID
     * @throws Exception
     */
    public void deleteByTradeDataId(int tradeDataId) throws Exception
    {
        db.open();
        db.beginTransaction();
        try
        {
            // Deletes the item rows for one trade data ID; the header row is not touched and no
            // count is returned.
            csTradeItemDataDao.deleteByTradeDataId(tradeDataId);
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
     * 該当ログインユーザが登録した集荷管理枝番の一覧取得
     *
     * @param loginId ログインユーザID
     * @return 集荷管理枝番のList
     */
    public List<Integer> getRegistGroupSubList(String loginId)
    {
        // Left null if the query throws.
        List<Integer> groupSubList = null;
        db.open(true);
        try
        {
            groupSubList = csTradeDataDao.findRegistGroupSubList(loginId);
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
        return groupSubList;
    }

    /**
     * 集荷データ登録
     * 集荷管理枝番が未設定の場合、自動採番にて登録を行う
     *
     * @param csTradeData 集荷データ
     * @return 登録した取引データID
     * @throws Exception
     */
    public int registCsTradeData(CsTradeData csTradeData) throws Exception
    {
        // Non-sync path: the header is inserted and its new ID is returned.
        return registCsTradeData(csTradeData, false);
    }

    /**
     * 集荷詳細データ登録
     *
     * @param csTradeItemData 集荷詳細データ
     * @throws Exception
     */
    public void registCsTradeItemData(CsTradeItemData csTradeItemData) throws Exception
    {
        registCsTradeItemData(csTradeItemData, false);
    }

    /**
     * 集荷データ同期
     * 存在チェックだけ行う
     *
     * @param csTradeData 集荷データ
     * @throws Exception
     */
    public void registCsTradeDataSync(CsTradeData csTradeData) throws Exception
    {
        // The sync path writes nothing, and the 0 it returns is dropped.
        registCsTradeData(csTradeData, true);
    }

    /**
     * 集荷詳細データ同期
     * 存在チェックだけ行う
     *
     * @param csTradeItemData 集荷詳細データ
     * @throws Exception
     */
    public void registCsTradeItemDataSync(CsTradeItemData csTradeItemData) throws Exception
    {
        registCsTradeItemData(csTradeItemData, true);
    }

    /**
     * 集荷データ登録
     * 集荷管理枝番が未設定の場合、自動採番にて登録を行う
     * 登録した取引データIDを返す
     *
     * @param csTradeData 集荷データ
     * @param isSync
     * @return 登録した取引データID
     * @throws Exception
     */
    private int registCsTradeData(CsTradeData csTradeData, boolean isSync) throws Exception
    {
        db.open();
        db.beginTransaction();
        // Stays 0 on the sync path, so that call returns 0; otherwise it holds the DAO insert
        // result.
        long id = 0;
        try
        {
            // In sync mode the transaction is opened and ended with no DAO call and without
            // setTransactionSuccessful.
            if (!isSync)
            {
                // 登録処理
                id = csTradeDataDao.insert(csTradeData);
                // Only a negative result counts as failure; 0 and above is taken as the new ID.
                if (id < 0)
                {
                    throw new Exception("csTradeData not insert");
                }

                // コミット
                db.setTransactionSuccessful();
            }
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
        // Narrowed from long to int, so an ID above Integer.MAX_VALUE wraps; for example,
        // 2147483648 becomes -2147483648.
        return (int) id;
    }

    /**
     * 集荷詳細データ登録
     *
     * @param csTradeItemData 集荷詳細データ
     * @param isSync
     * @throws Exception
     */
    private void registCsTradeItemData(CsTradeItemData csTradeItemData, boolean isSync) throws Exception
    {
        db.open();
        db.beginTransaction();
        try
        {
            if (!isSync)
            {
                long id = csTradeItemDataDao.insert(csTradeItemData);
                if (id < 0)
                {
                    throw new Exception("csTradeItemData not insert");
                }
            }

            // Unlike registCsTradeData, the transaction is marked successful on the sync path too,
            // where it holds no writes.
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
     * オフライン時の取引データを登録
     *
     * @param data 取引データ
     * @throws Exception
     */
    public void registOfflineData(OfflineData data) throws Exception
    {
        db.open();
        db.beginTransaction();
        try
        {
            // The header is inserted first, and its insert result is used only for the failure
            // check.
            if (offlineDataDao.insert(data) < 0)
            {
                throw new Exception("offlineDataDao not insert");
            }

            for(OfflineCsTradeItemData detail : data.items)
            {
                // Each detail is linked through data.id as it stands after the header insert, so
                // that ID must be set by then, and data.items must not be null. If any detail
                // fails to insert, the exception skips setTransactionSuccessful for the whole
                // record.
                detail.offlineDataId = data.id;
                if (offlineCsTradeItemDataDao.insert(detail) < 0)
                {
                    throw new Exception("offlineCsTradeItemDataDao not insert");
                }
            }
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
     * DBに書き込んだオフライン時の取引データを削除
     * @param data 対象のIDが入ったオフライン時の取引データ
     * @return 削除件数
     */
    public int deleteOfflineData(OfflineData data)
    {
        int result = 0;
        db.open();
        db.beginTransaction();
        try
        {
            // Deletes through offlineDataDao only; no separate call here removes the item rows.
            result = offlineDataDao.delete(data);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            // No throws clause is needed because the try body throws no checked exception, so this
            // rethrow can only pass on unchecked ones.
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
        return result;
    }

    /**
     * DBに書き込んだオフライン時の取引データを全て取得
     * @return transaction一覧
     */
    public List<OfflineData> findOfflineData()
    {
        List<OfflineData> offlineDataList = null;
        db.open(true);
        try
        {
            offlineDataList = offlineDataDao.list();
            if (offlineDataList != null)
            {
                // 取引用シリアル番号詳細データを取得し設定
                for (OfflineData data : offlineDataList)
                {
                    // One item query per record: each record's items list is replaced with the
                    // rows found by its ID.
                    List<OfflineCsTradeItemData> itemList = offlineCsTradeItemDataDao.findByOfflineData(data.id);
                    data.items = itemList;
                }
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
        return offlineDataList;
    }

    /**
     * DBに書き込んだオフライン時の取引データをGum取引コードの存在確認をして、
     * データ存在すれば削除
     * @param data 対象のGum取引コードが入ったオフライン時の取引データ
     * @return 削除件数
     */
    public int deleteOfflineData4GumCode(OfflineData data)
    {
        int result = 0;
        db.open();
        db.beginTransaction();
        try
        {
            result = offlineDataDao.deleteByGumCode(data);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            // As in deleteOfflineData, only unchecked exceptions can be rethrown here.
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
        return result;
    }

    /**
     * GumCodeのサブコードのみ書き換え
     *
     * @param gumCode 書き換え前のGumCode
     * @return 更新件数
     */
    public int renumberOfflineData(String gumCode)
    {
        // Kept when gumCode holds only underscores, because split then returns an empty array. An
        // empty gumCode splits to one empty string instead, and that string is used.
        String userUniqCode = "OFFLINE";
        String[] splitKeys = gumCode.split("_");

        if (splitKeys.length > 0)
        {
            // The part before the first underscore; for example, "AB_12_3" gives "AB". A null
            // gumCode throws at the split above.
            userUniqCode = splitKeys[0];
        }

        // The application context must be the SharedData class or the cast below throws. The user
        // code is stored before any GumCodeInfo is created and outside the transaction, so it
        // stays set even when no row matches.
        Context context = this.db.getContext();

        // ユーザ固有コード設定
        ((SharedData) context.getApplicationContext()).setUserUniqCode(userUniqCode);

        int updateCount = 0;
        db.open();
        db.beginTransaction();
        try
        {
            // All rows sharing the old gumCode; each gets its own new sub code, in list order.
            List<OfflineData> offlineDataList = offlineDataDao.findByGumCode(gumCode);

            GumCodeInfo gumCodeInfo = null;
            // These mark the first row: it is written with flag "1" and "OFFLINE", and later rows
            // with "0" and an empty string.
            boolean newGumCode = true;
            String local = "OFFLINE";

            for (OfflineData data : offlineDataList)
            {
                String oldGumCodeSub = data.gumCodeSub;

                // The first row always gets a freshly created GumCodeInfo. Later rows read back
                // the one written in the previous pass and advance its sub code, and create a new
                // one only when nothing can be read.
                if (gumCodeInfo == null)
                {
                    gumCodeInfo = GumTraceCommon.createGumCodeInfo(context);
                    Log.d(TAG, "updateOfflineData:1");
                }
                else
                {
                    gumCodeInfo = GumTraceCommon.readGumCodeInfo(context);

                    if (gumCodeInfo != null)
                    {
                        gumCodeInfo.updateGumSubCode();
                        Log.d(TAG, "updateOfflineData:2");
                    }
                    else
                    {
                        gumCodeInfo = GumTraceCommon.createGumCodeInfo(context);
                        Log.d(TAG, "updateOfflineData:3");
                    }
                }

                // Written on each pass so the next pass, and later createGumCode calls, continue
                // from this sub code.
                GumTraceCommon.writeGumCodeInfo(context, gumCodeInfo);

                Log.d(TAG, String.format("updateOfflineData:firstTime=%s old[%s:%s] new[%s:%s]",
                        String.valueOf(newGumCode), gumCode, oldGumCodeSub,
                        gumCodeInfo.getGumCode(), gumCodeInfo.getGumSubCodeStr()));

                // The row is matched by the old gumCode and its own old sub code. With three rows,
                // the first gets a fresh code with flag "1", and the second and third read it back
                // with the sub code advanced each time and flag "0". updateCount is the sum of the
                // three DAO results.
                updateCount += offlineDataDao.updateRenumber(gumCode, oldGumCodeSub, newGumCode ? "1" : "0",
                        gumCodeInfo.getGumCode(), gumCodeInfo.getGumSubCodeStr(), local);

                newGumCode = false;
                local = "";
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            // Only unchecked exceptions can reach this rethrow, since the method declares none.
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
        // 0 when no row has the given gumCode.
        return updateCount;
    }

    /**
     * GumCodeを新規登録
     *
     * @param gumCodeUpd        GumCodeのサブコード更新を行う
     * @param data              登録したGumCodeを設定する
     */
    public void createGumCode(boolean gumCodeUpd, OfflineData data)
    {
        // No database connection is used; the Context only serves the GumTraceCommon calls.
        Context appContext = this.db.getContext();
        GumCodeInfo gumCodeInfo = null;

        // true forces a new GumCodeInfo. false continues from the saved one by advancing its sub
        // code, and falls back to a new one when none can be read.
        if (gumCodeUpd)
        {
            // 新規で作成
            gumCodeInfo = GumTraceCommon.createGumCodeInfo(appContext);
        }
        else
        {
            // GumTrace取引コードを読み込み
            gumCodeInfo = GumTraceCommon.readGumCodeInfo(appContext);

            if (gumCodeInfo != null)
            {
                // GumSubCode更新
                gumCodeInfo.updateGumSubCode();
            }
            else
            {
                // 新規で作成
                gumCodeInfo = GumTraceCommon.createGumCodeInfo(appContext);
            }
        }

        // Formatted from the numeric getGumSubCode with %d, whereas renumberOfflineData stores
        // getGumSubCodeStr.
        String gumCodeSubStr = String.format("%d", gumCodeInfo.getGumSubCode());

        // Only the passed record is changed; nothing is written to the database here.
        data.gumCode = gumCodeInfo.getGumCode();
        data.gumCodeSub = gumCodeSubStr;

        // GumTrace取引コードを保存
        GumTraceCommon.writeGumCodeInfo(appContext, gumCodeInfo);
    }

    /**
     * テスト用DATA作成
     */
    public void createTestData()
    {
        // Truncates both trade tables, then inserts three headers (ids 1 to 3, groupSub 11 to 13)
        // with two items each, without a transaction and without checking insert results.
        db.open();
        csTradeDataDao.truncate();
        csTradeItemDataDao.truncate();
        List<CsTradeData> csTradeDataList = new ArrayList<>();

        CsTradeData a1 = new CsTradeData();
        a1.id = 1;
        a1.loginId = "cc01010101";
        a1.tradeDate = "20220103010000";
        a1.approvalDate = "20220103020000";
        a1.entryUserId = "cc01010101";
        a1.entryUserName = "collector";
        a1.groupSub = 11;
        a1.createUserId = "1234567890";
        a1.createDate = "20220106020000";

        CsTradeItemData b1 = new CsTradeItemData();
        b1.id = 1;
        b1.tradeDataId = 1;
        b1.smallholderUserId = "Smallholder001";
        b1.smallholderUserName = "test001";
        b1.smallholderGumAmount = "10";
        b1.createUserId = "1234567890";
        b1.createDate = "20220105020000";
        a1.items.add(b1);

        CsTradeItemData b2 = new CsTradeItemData();
        b2.id = 2;
        b2.tradeDataId = 1;
        b2.smallholderUserId = "Smallholder002";
        b2.smallholderUserName = "test002";
        b2.smallholderGumAmount = "20";
        b2.createUserId = "1234567891";
        b2.createDate = "20220105020000";
        a1.items.add(b2);

        csTradeDataList.add(a1);

        CsTradeData a2 = new CsTradeData();
        a2.id = 2;
        a2.loginId = "cc01010101";
        a2.tradeDate = "20220104010000";
        a2.approvalDate = "20220104020000";
        a2.entryUserId = "cc01010101";
        a2.entryUserName = "collector";
        a2.groupSub = 12;
        a2.createUserId = "1234567891";
        a2.createDate = "20220106020000";

        CsTradeItemData b3 = new CsTradeItemData();
        b3.id = 3;
        b3.tradeDataId = 2;
        b3.smallholderUserId = "Smallholder003";
        b3.smallholderUserName = "test003";
        b3.smallholderGumAmount = "30";
        b3.createUserId = "1234567893";
        b3.createDate = "20220105020000";
        a2.items.add(b3);

        CsTradeItemData b4 = new CsTradeItemData();
        b4.id = 4;
        b4.tradeDataId = 2;
        b4.smallholderUserId = "Smallholder004";
        b4.smallholderUserName = "test004";
        b4.smallholderGumAmount = "40";
        b4.createUserId = "1234567894";
        b4.createDate = "20220105020000";
        a2.items.add(b4);

        csTradeDataList.add(a2);

        CsTradeData a3 = new CsTradeData();
        a3.id = 3;
        a3.loginId = "cc01010101";
        a3.tradeDate = "20220104010000";
        a3.approvalDate = "20220104020000";
        a3.entryUserId = "cc01010101";
        a3.entryUserName = "collector";
        a3.groupSub = 13;
        a3.createUserId = "1234567891";
        a3.createDate = "20220106020000";

        CsTradeItemData b5 = new CsTradeItemData();
        b5.id = 5;
        b5.tradeDataId = 3;
        b5.smallholderUserId = "Smallholder005";
        b5.smallholderUserName = "test005";
        b5.smallholderGumAmount = "100";
        b5.createUserId = "1234567893";
        b5.createDate = "20220105020000";
        a3.items.add(b5);

        CsTradeItemData b6 = new CsTradeItemData();
        b6.id = 6;
        b6.tradeDataId = 3;
        b6.smallholderUserId = "Smallholder006";
        b6.smallholderUserName = "test006";
        b6.smallholderGumAmount = "120";
        b6.createUserId = "1234567893";
        b6.createDate = "20220105020000";
        a3.items.add(b6);

        csTradeDataList.add(a3);

        for (CsTradeData tradeData : csTradeDataList)
        {
            csTradeDataDao.insert(tradeData);

            for (CsTradeItemData tradeItemData : tradeData.items)
            {
                // Reset from the header's id before insert; here it already matches, because both
                // were set by hand above.
                tradeItemData.tradeDataId = tradeData.id;
                csTradeItemDataDao.insert(tradeItemData);
            }
        }
        db.close();
    }
}

/*
 * Keeps the local store of smallholder entries for a collector and applies the status and
 * send-flag rules that decide what counts, what can be edited and what is still unsent. Each
 * public read or write wraps one UserEntryDao call set in db.open/close, and writes also in a
 * transaction that is marked successful only after every DAO result passes its check. Server sync
 * runs through registSmallholderSyncList, which upserts every received entry in a single
 * transaction. After that commit, it deletes local entries the server no longer lists, unless
 * their status is still none. Read methods log failures and return a fallback value instead of
 * throwing, while write methods log and rethrow.
 */
package ctc.com.gumpremiumclient.DB.Service;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.Dao.UserEntryDao;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserService extends AbstractService {
    private static final String TAG = "UserService";

    /**
     * Counter pair filled by getCover: total counts entries that take part in coverage and count
     * counts finished ones. Being a non-static inner class, an instance needs an enclosing
     * UserService.
     */
    public class Cover{
        public int count = 0;
        public int total = 0;
    };

    /**
     * Status and send-flag values are stored and compared as strings with equals, so a null or
     * unknown status simply matches none of these constants.
     */
    public static final String STATUS_NONE = "0";
    public static final String STATUS_ENTRY = "1";
    public static final String STATUS_WAIT_APPROVE = "2";
    public static final String STATUS_WAIT_QUESTION = "3";
    public static final String STATUS_WAIT_FARM = "4";
    public  static final String STATUS_COMPLATE = "5";
    public static final String STATUS_DENY = "6";
    public static final String STATUS_INVALID = "7";
    public static final String SENDFLAG_UNSEND = "0";
    public static final String SENDFLAG_SENT = "1";

    private UserEntryDao userEntryDao;

    public  UserService(Database db){
        super(db);
        userEntryDao = new UserEntryDao(db);
    }

    /**
     * Fetches one entry by collector and identification id but hides denied entries by returning
     * null. If the DAO call throws, the exception is only logged and whatever was assigned so far
     * is returned.
     */
    public UserEntry getSmallholderUserEntry(String collectorUserId, int smallholderIdentificationId){
        UserEntry userEntry = null;
        db.open(true);
        try{
            userEntry = userEntryDao.get(collectorUserId, smallholderIdentificationId);
            if(STATUS_DENY.equals(userEntry.status)){
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            // The isOpen guard lets the finally block run after an early return or an exception
            // without closing twice.
            if(db.isOpen()){
                db.close();
            }
        }

        return userEntry;
    }

    /**
     * Starts from an empty list, so a caller receives an empty list rather than null when the DAO
     * call throws.
     */
    public List<UserEntry> getSmallholderUserEntryList(String collectorUserId){
        List<UserEntry> userEntryList = new ArrayList<UserEntry>();
        db.open(true);
        try{
            userEntryList = userEntryDao.findByCollectorUserId(collectorUserId);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return  userEntryList;
    }

    /**
     * Works on the list read above, so it opens no connection of its own. An entry is unsent
     * unless its flag equals SENDFLAG_SENT exactly, so a null or empty flag also counts as unsent.
     */
    public List<UserEntry> getSmallholderUnsendUserEntryList(String collectorUserId){
        List<UserEntry> unsendUserEntryList = new ArrayList<UserEntry>();

        List<UserEntry> userEntryList = getSmallholderUserEntryList(collectorUserId);
        if(userEntryList != null){
            for(UserEntry userEntry : userEntryList){
                if(!SENDFLAG_SENT.equals(userEntry.sendFlag)){
                    unsendUserEntryList.add(userEntry);
                }
            }
        }

        return unsendUserEntryList;
    }

    /**
     * Delegates the group search to the DAO with the caller's subgroup list and returns an empty
     * list on failure.
     */
    public List<Integer> getCompleteGroupList(String collectorUserId, List<Integer> unlockGroupSubList){
        List<Integer> groupList = new ArrayList<Integer>();
        db.open();
        try{
            groupList = userEntryDao.searchCompleteGroupList(collectorUserId, unlockGroupSubList);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return groupList;
    }

    /**
     * Loads every entry of the collector and filters in memory, keeping those in the requested
     * groupSub whose status is neither deny nor invalid.
     */
    public List<UserEntry> getSmallholderGroupUserEntryList(String collectorUserId, int groupSub){
        List<UserEntry> groupUserEntryList = new  ArrayList<UserEntry>();
        db.open(true);

        try{
            List<UserEntry> userEntryList = userEntryDao.findByCollectorUserId(collectorUserId);

            if(userEntryList != null){
                for(UserEntry userEntry : userEntryList){
                    if(groupSub == userEntry.groupSub){
                        if(!STATUS_DENY.equals(userEntry.status) &&
                                !STATUS_INVALID.equals(userEntry.status)){
                            groupUserEntryList.add(userEntry);
                        }
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return groupUserEntryList;
    }

    /**
     * Tallies over the given list without touching the database. For statuses 5, 1 and 6, total
     * becomes 2 because deny is excluded and count becomes 1 because only the complete status
     * counts. An empty list yields 0 and 0.
     */
    public Cover getCover(List<UserEntry> userEntryList){
        UserService.Cover smallholderCover = new UserService.Cover();
        for(UserEntry userEntry : userEntryList){
            if(isTargetCoverTotal(userEntry.status)){
                smallholderCover.total += 1;
            }
            if(isTargetCover(userEntry.status)){
                smallholderCover.count += 1;
            }
        }
        return smallholderCover;
    }

    /**
     * Every status except deny and invalid counts toward the total, including null, the empty
     * string and unknown values.
     */
    public boolean isTargetCoverTotal(String status){
        if(STATUS_DENY.equals(status) ||
                STATUS_INVALID.equals(status)){
            return false;
        }else{
            return true;
        }
    }

    public boolean isTargetCover(String status){
        if(STATUS_COMPLATE.equals(status)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The empty string is accepted alongside none and entry, so an entry whose status was never
     * set can still be edited, while a null status cannot.
     */
    public boolean isEditable(String status){
        if("".equals(status) ||
                STATUS_NONE.equals(status) ||
                STATUS_ENTRY.equals(status)){
            return true ;
        }else{
            return false;
        }
    }

    /**
     * Deletion is allowed only for the none status, a narrower rule than editing, which also
     * allows entry.
     */
    public boolean isDeletable(String status){
        if(STATUS_NONE.equals(status)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Duplicate check on phone number within one group. Another active entry of the same collector
     * with the same groupSub and the same number makes the result true. A null or empty number
     * returns false before any database access.
     */
    public boolean exsistSmallholderUserEntry(String collectorUserId, Integer smallholderIdentificationId, int groupSub, String cellephoneNumber){
        if(cellephoneNumber == null || cellephoneNumber.isEmpty()){
            return false;
        }

        boolean exsist = false;
        db.open(true);

        try{
            List<UserEntry> userEntryList = userEntryDao.findByCollectorUserId(collectorUserId);

            if(userEntryList != null){
                for(UserEntry userEntry : userEntryList){
                    // Skips the entry being edited so that it does not count as its own duplicate.
                    // A null id, as for a new entry, skips nothing.
                    if(smallholderIdentificationId != null && userEntry.smallholderIdentificationId == smallholderIdentificationId){
                        continue;
                    }
                    if(groupSub == userEntry.groupSub){
                        if(cellephoneNumber.equals(userEntry.cellephoneNumber)){
                            if(!STATUS_DENY.equals(userEntry.status) &&
                                    !STATUS_INVALID.equals(userEntry.status)) {
                                exsist = true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return exsist;
    }

    /**
     * Standalone registration in its own transaction. setTransactionSuccessful is reached only
     * when the private upsert returns normally, and the exception is rethrown so the caller learns
     * of the failure.
     */
    public void registSmallholder(UserEntry userEntry) throws  Exception{
        db.open();
        db.beginTransaction();

        try{
            registSmallholder(userEntry, false);
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            throw  e;
        }
        finally {
            if(db.isOpen()){
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Opens no connection or transaction itself, so it relies on the caller having done both, as
     * registSmallholderSyncList does.
     */
    public void registSmallholderSync(UserEntry userEntry) throws Exception {
        registSmallholder(userEntry, true);
    }

    /**
     * Upserts keyed on collector and identification id. A missing row is inserted and an existing
     * one updated. A negative insert result or a non-positive update count throws, so the
     * surrounding transaction is not marked successful.
     */
    private void registSmallholder(UserEntry userEntry, boolean sync) throws Exception {
        long result = -1;
        UserEntry dbUserEntry = userEntryDao.get(userEntry.collectorUserId, userEntry.smallholderIdentificationId);

        if(dbUserEntry == null){
            if(!sync){
                // Local registrations get the next free id for the collector: if the highest
                // stored id is 6, the new entry gets 7. Synced entries keep the server's id.
                userEntry.smallholderIdentificationId = userEntryDao.getMaxSmallholderIdentificationIdByCollectorUserId(userEntry.collectorUserId) + 1;
            }
            result = userEntryDao.insert(userEntry);
            if(result < 0){
                throw new Exception("UserEntry not insert");
            }
        } else {
            // On sync, an unsent local entry is kept unless its status is still none
            if (!(sync && SENDFLAG_UNSEND.equals(dbUserEntry.sendFlag) && !SENDFLAG_UNSEND.equals(dbUserEntry.status))) {
                // For example, when syncing onto a stored row with send flag 0 and status 1, the
                // condition holds, so no update runs and the local values stay.
                result = userEntryDao.update(userEntry);
                if (result <= 0) {
                    throw new Exception("UserEntry not update");
                }
            }
        }
    }

    /**
     * Converts each server map into an entry marked as sent and owned by createUserId, then
     * upserts it. A missing or non-numeric id or group value makes Integer.valueOf throw, which
     * aborts the whole batch.
     */
    public void registSmallholderSyncList(List<HashMap<String, String>> userEntryParamList, String createUserId) throws Exception {
        db.open();
        db.beginTransaction();

        try{
            for(int i = 0 ; i < userEntryParamList.size(); i++){
                HashMap<String,String> param = userEntryParamList.get(i);

                UserEntry userEntry = new UserEntry();
                userEntry.collectorUserId = param.get(HttpSmallholderEntryListResponse.ParamKey.CollectorUserId.getKey());
                userEntry.smallholderIdentificationId = Integer.valueOf(param.get(HttpSmallholderEntryListResponse.ParamKey.SmallholderIdentificationId.getKey()));
                userEntry.status = param.get(HttpSmallholderEntryListResponse.ParamKey.Status.getKey());
                userEntry.groupSub = Integer.valueOf(param.get(HttpSmallholderEntryListResponse.ParamKey.GroupSub.getKey()));
                userEntry.userName = param.get(HttpSmallholderEntryListResponse.ParamKey.SmallholderUserName.getKey());
                userEntry.cellephoneNumber = param.get(HttpSmallholderEntryListResponse.ParamKey.SmallholderPhoneNumber.getKey());
                userEntry.smallholderUserId = param.get(HttpSmallholderEntryListResponse.ParamKey.SmallholderUserId.getKey());
                userEntry.sendFlag = SENDFLAG_SENT;
                userEntry.createUserId = createUserId;
                userEntry.updateUserId = createUserId;
                registSmallholderSync(userEntry);
            }
            // Reached only after every entry succeeded, so one bad entry leaves the batch
            // uncommitted.
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            throw  e;
        }
        finally {
            if(db.isOpen()){
                db.endTransaction();
                db.close();
            }
        }

        // The stale-entry cleanup runs only after the upsert transaction has ended without an
        // exception. Skipping it for an empty list also keeps the cleanup's get(0) from failing.
        if(userEntryParamList.size() > 0){
            deleteSmallholderSyncList(userEntryParamList);
        }
    }

    /**
     * Takes the collector id from the first map for the whole list, so every map is expected to
     * carry the same collector. It gathers local ids whose status is not none and removes those
     * the server sent. For example, local ids 1 (status 1), 2 (status 0) and 3 (status 5) with
     * server id 1 leave only 3 to delete.
     */
    private void deleteSmallholderSyncList(List<HashMap<String, String>> userEntryParamList) throws Exception {
        String collectorUserId = userEntryParamList.get(0).get(HttpSmallholderEntryListResponse.ParamKey.CollectorUserId.getKey());
        List<UserEntry> userEntryList = getSmallholderUserEntryList(collectorUserId);
        List<String> smallholderIdentificationIdList = new ArrayList<>();
        for(UserEntry userEntry : userEntryList){
            if(!STATUS_NONE.equals(userEntry.status)){
                smallholderIdentificationIdList.add(String.valueOf(userEntry.smallholderIdentificationId));
            }
        }
        for(int i = 0 ; i < userEntryParamList.size(); i++){
            HashMap<String,String> param = userEntryParamList.get(i);
            String smallholderIdentificationIdStr = param.get(HttpSmallholderEntryListResponse.ParamKey.SmallholderIdentificationId.getKey());
            // Matching uses string equality between the server value and String.valueOf of the
            // local id.
            if(smallholderIdentificationIdList.contains(smallholderIdentificationIdStr)){
                smallholderIdentificationIdList.remove(smallholderIdentificationIdStr);
            }
        }
        // All deletions share one transaction, and any row that reports nothing deleted throws and
        // rolls the batch into an uncommitted state.
        if(smallholderIdentificationIdList.size() > 0){
            db.open();
            db.beginTransaction();
            try{
                for(String smallholderIdentificationIdStr : smallholderIdentificationIdList ){
                    long result = -1;
                    int smallholderIdentificationId = Integer.valueOf(smallholderIdentificationIdStr);
                    result = userEntryDao.delete(collectorUserId, smallholderIdentificationId);
                    if(result <= 0){
                        throw new Exception("UserEntry not delete");
                    }
                }
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, e.getLocalizedMessage());
                throw  e;
            }
            finally {
                if(db.isOpen()){
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Unlike the list readers above, this starts from null, so a failed query returns null and
     * callers must check for it.
     */
    public List<Integer> getAllGroupSubList(String collectorUserId){
        List<Integer> groupSubList = null;

        db.open(true);

        try{
            groupSubList = userEntryDao.findAllGroupSubList(collectorUserId);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return groupSubList;
    }

    /**
     * Also returns null when the DAO call throws.
     */
    public List<Integer> getValidGroupSubList(String collectorUserId){
        List<Integer> userGroupSubList = null;

        db.open(true);

        try{
            userGroupSubList = userEntryDao.findValidGroupSubList(collectorUserId);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return userGroupSubList;
    }

    /**
     * Returns null on failure. Which entries count as valid is decided by the DAO query.
     */
    public List<UserEntry> getValidUserList(int userGroupSub, String collectorUserId){
        List<UserEntry> userList = null;

        db.open(true);

        try{
            userList = userEntryDao.findValidUserList(userGroupSub, collectorUserId);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        } finally {
            if(db.isOpen()){
                db.close();
            }
        }

        return userList;
    }

    /**
     * Deletes one entry in its own transaction and throws when the DAO reports no deleted rows,
     * for example when the entry no longer exists.
     */
    public void deleteSmallholder(UserEntry userEntry) throws Exception{
        db.open();
        db.beginTransaction();

        try{
            long result = -1;
            result = userEntryDao.delete(userEntry);
            if(result <= 0){
                throw new Exception("UserEntry not delete");
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
            throw  e;
        }
        finally {
            if(db.isOpen()){
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Empties the entry table and inserts six fixed entries for one collector without a
     * transaction, ignoring each insert result. Entries 5 and 6 share a group and a phone number,
     * so exsistSmallholderUserEntry for either one's group and number, with the other's id,
     * returns true.
     */
    public void createTestData(){
        db.open();
        userEntryDao.truncate();

        List<UserEntry> userEntryList = new ArrayList<>();
        UserEntry userEntry = new UserEntry();
        userEntry.collectorUserId = "cc01010101";
        userEntry.smallholderIdentificationId = 1;
        userEntry.status = "1";
        userEntry.groupSub = 11;
        userEntry.userName = "test001";
        userEntry.cellephoneNumber = "00000000001";
        userEntry.smallholderUserId = "Smallholder001";
        userEntry.sendFlag = "1";
        userEntry.createUserId = "123456789";
        userEntry.createDate = "20220105020000";
        userEntryList.add(userEntry);

        userEntry = new UserEntry();
        userEntry.collectorUserId = "cc01010101";
        userEntry.smallholderIdentificationId = 2;
        userEntry.status = "2";
        userEntry.groupSub = 11;
        userEntry.userName = "test002";
        userEntry.cellephoneNumber = "00000000002";
        userEntry.smallholderUserId = "Smallholder002";
        userEntry.sendFlag = "1";
        userEntry.createUserId = "123456789";
        userEntry.createDate = "20220105020000";
        userEntryList.add(userEntry);

        userEntry = new UserEntry();
        userEntry.collectorUserId = "cc01010101";
        userEntry.smallholderIdentificationId = 3;
        userEntry.status = "3";
        userEntry.groupSub = 12;
        userEntry.userName = "test003";
        userEntry.cellephoneNumber = "00000000003";
        userEntry.smallholderUserId = "Smallholder003";
        userEntry.sendFlag = "1";
        userEntry.createUserId = "123456789";
        userEntry.createDate = "20220105020000";
        userEntryList.add(userEntry);

        userEntry = new UserEntry();
        userEntry.collectorUserId = "cc01010101";
        userEntry.smallholderIdentificationId = 4;
        userEntry.status = "5";
        userEntry.groupSub = 12;
        userEntry.userName = "test004";
        userEntry.cellephoneNumber = "00000000004";
        userEntry.smallholderUserId = "Smallholder004";
        userEntry.sendFlag = "1";
        userEntry.createUserId = "123456789";
        userEntry.createDate = "20220105020000";
        userEntryList.add(userEntry);

        userEntry = new UserEntry();
        userEntry.collectorUserId = "cc01010101";
        userEntry.smallholderIdentificationId = 5;
        userEntry.status = "5";
        userEntry.groupSub = 13;
        userEntry.userName = "test005";
        userEntry.cellephoneNumber = "00000000004";
        userEntry.smallholderUserId = "Smallholder005";
        userEntry.sendFlag = "1";
        userEntry.createUserId = "123456789";
        userEntry.createDate = "20220105020000";
        userEntryList.add(userEntry);

        userEntry = new UserEntry();
        userEntry.collectorUserId = "cc01010101";
        userEntry.smallholderIdentificationId = 6;
        userEntry.status = "5";
        userEntry.groupSub = 13;
        userEntry.userName = "test006";
        userEntry.cellephoneNumber = "00000000004";
        userEntry.smallholderUserId = "Smallholder006";
        userEntry.sendFlag = "1";
        userEntry.createUserId = "123456789";
        userEntry.createDate = "20220105020000";
        userEntryList.add(userEntry);

        // Inserts go straight to the DAO, bypassing registSmallholder, so the fixed ids are kept
        // rather than reassigned from the maximum.
        for(UserEntry testEntry : userEntryList){
            userEntryDao.insert(testEntry);
        }

        db.close();
    }
}

/*
 * Lists users for the access-status screen, lets the operator filter and sort that list, and
 * disables the users whose rows are checked. All server calls go through numbered loaders. On
 * creation, loader 1 fetches message info, and its completion starts loader 2 for the role master.
 * Loader 3 runs a user search built from the saved find criteria, and loader 4 sends a status
 * change and then restarts loader 3. Find criteria live in preferences keyed by the function name,
 * so the find dialog, the search request and the sort headers all read and write the same stored
 * values. Search results are copied into dataList, which the row adapter shows and whose checkbox
 * flags decide which users the disable request sends.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpRoleMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpUserListHelper;
import ctc.com.gumpremiumclient.Logic.HttpUserStatusChangeHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpUserListResponse;
import ctc.com.gumpremiumclient.Model.HttpUserStatusChangeRequest;
import ctc.com.gumpremiumclient.Model.HttpUserStatusChangeResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.AutoLogoutUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.PreferenceUtil;
import ctc.com.gumpremiumclient.Util.RoleMasterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the buttons and its own loader callbacks, so creating
 * and handling every request is dispatched by loader id inside this class.
 */
public class UserListActivity extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<HttpGumResponse> {

    /**
     * One row of the search result. The public fields hold the server's strings as parsed in
     * searchResponse. disableId is the row's checkbox state and is the only field changed after
     * creation, by the adapter.
     */
    public class UserDataDetail {
        private boolean disableId;
        public UserDataDetail(){};

        public UserDataDetail(boolean disableId, String loginId, String name, String ktpName, String role,
                              String group, String status, String lastLoginDate){
            this.disableId = disableId;
            this.loginId = loginId;
            this.name = name;
            this.ktpName = ktpName;
            this.role = role;
            this.group = group;
            this.status = status;
            this.lastLoginDate = lastLoginDate;
        }


        public String loginId = null;
        public String name = null;
        public String ktpName = null;
        public String role = null;
        public String group = null;
        /**
         * "0" marks an enabled user and "1" a disabled one, matching ENABLED_USER and
         * DISABLED_USER. The adapter, the disable button and the disable request all call equals
         * on it, so each row is expected to carry a status.
         */
        public String status = null;
        public String lastLoginDate = null;

        /**
         * True when the row's checkbox is ticked to ask for disabling; read by the button check,
         * the request builder and the adapter.
         */
        public boolean getDiableId() {
            return disableId;
        }
        public void setDisableId(boolean disableId) {
            this.disableId = disableId;
        }
        public String getLoginId() {
            return loginId;
        }
        public String getName() {
            return name;
        }
        public String getKtpName() {
            return ktpName;
        }
        public String getRole() {
            return role;
        }
        public String getGroup() {
            return group;
        }
        public String getStatus() {
            return status;
        }
        public String getLastLoginDate() {
            return lastLoginDate;
        }
    }

    /**
     * Search criteria as entered in the find dialog. Text fields hold trimmed input, status holds
     * the localized valid/invalid label, and the sort orders hold the localized none/asc/desc
     * label. searchRequest turns these into request codes. The one-argument constructor gives
     * empty criteria apart from the searching user id.
     */
    class FindRequestData {
        public FindRequestData(String searchUserId){
            this.searchUserId = searchUserId;
        }

        public FindRequestData(
                String searchUserId
                , String loginId
                , String sortOrderName
                , String name
                , String sortOrderKtpName
                , String ktpName
                , String role
                , String group
                , String status
                , String[] lastLoginDate){
            this.searchUserId = searchUserId;
            this.loginId = loginId;
            this.sortOrderName = sortOrderName;
            this.name = name;
            this.sortOrderKtpName = sortOrderKtpName;
            this.ktpName = ktpName;
            this.role = role;
            this.group = group;
            this.status = status;
            this.lastLoginDate = lastLoginDate;
        }
        public void clear() {
            searchUserId = null;
            loginId = null;
            sortOrderName = null;
            name = null;
            sortOrderKtpName = null;
            ktpName = null;
            role = null;
            group = null;
            status = null;
            lastLoginDate = null;
        }
        public String searchUserId = null;
        public String loginId = null;
        public String sortOrderName = null;
        public String name = null;
        public String sortOrderKtpName = null;
        public String ktpName = null;
        public String role = null;
        public String group = null;
        public String status = null;
        /**
         * Index 0 is the "from" date and 1 the "to" date, each "yyyy/MM/dd" as produced by the
         * date picker, or null when unset.
         */
        public String[] lastLoginDate = {null, null};
    }

    private final String TAG = "UserListActivity";
    /**
     * Rows of the last search, shared with the adapter, which receives this same list, and with
     * the disable flow. searchResponse replaces it with a new list, and update() then builds a new
     * adapter over it.
     */
    List<UserDataDetail> dataList = new ArrayList<UserDataDetail>();
    /**
     * Confirms a successful disable. It is hidden again when a search starts, the criteria are
     * cleared, the disable is cancelled, or there is nothing to disable.
     */
    private TextView tvMessageDisableId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the id is already set for anything the base class
        // does during creation. It is also passed to the message-info and role-master response
        // handlers.
        this.functionId = Constant.FunctionID.USER_LIST;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        initActivity(getString(R.string.word_user_list_access_status), false, MenuActivity.class);

        setOnclickListner(this, R.id.btn_find_settings); //find data
        setOnclickListner(this, R.id.btn_find_clear);
        setOnclickListner(this, R.id.btn_disable);

        tvMessageDisableId = (TextView)findViewById(R.id.tv_message_disabled_id);

        // group column is only shown for collectors
        if (sharedData.getOrganizationCode() != Constant.Organization.COLLECTOR) {
            TextView tvGroup = (TextView)findViewById(R.id.title_col4);
            tvGroup.setVisibility(View.GONE);
        }

        setOnclickListner4Logout(this);
        setupMessageInfo(this);

        // Starts the chain: loader 1's handler starts loader 2. No search runs until the user
        // executes a find.
        showProgressDialog();
        loaderManager.initLoader(1, new Bundle(), this);
    }

    /**
     * Thin wrapper over readFineData, which also refreshes tmpFindDataDateString when saved
     * criteria exist.
     */
    private FindRequestData loadFindData(Context context){
        return readFineData(context);
    }

    /**
     * Builds the loader for a request id. Each id is destroyed in onLoadFinished, so every later
     * initLoader with that id comes back here and builds a request from the current state; for
     * example, loader 3 rereads the saved criteria each time. Unknown ids yield null.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // 1: message info, 2: role master, 3: user search, 4: user disable
        Loader loader = null;
        switch (id) {
            case 1:
                loader = MessageInfoUtil.createRequest(this);
                break;
            case 2:
                loader = RoleMasterUtil.createRequest(this);
                break;
            case 3:
                loader = searchRequest();
                break;
            case 4:
                loader = userDisableRequest();
                break;
            default:
                break;
        }
        return loader;
    }

    /**
     * Builds the GET search from the saved criteria, with 10-second timeouts and up to two
     * retries. Null text filters become empty strings and sort labels become codes. Status is sent
     * as "0" for the valid label, "1" for any other stored label, and empty when none is stored.
     */
    private HttpGumAsyncTask searchRequest() {
        HttpGumAsyncTask asyncTask;
        HttpGumRequest httpRequest = new HttpGumRequest();
        FindRequestData findData = loadFindData(this);
        httpRequest.setUrl(BuildConfig.SERVER_URI + "/userList");
        httpRequest.setConnectTimeout(10000);
        httpRequest.setReadTimeout(10000);
        httpRequest.setMaxRetryCount(2);
        httpRequest.setMethod(HttpGumRequest.RequestMethod.GET);

        // Bounds start empty, so an unset or unparseable bound is sent as an empty string rather
        // than null.
        String[] lastLoginDateStr = {"", ""};

        // Turns "yyyy/MM/dd" into "yyyyMMdd" by taking characters 0-4, 5-7 and 8-10, then appends
        // 000000 so the lower bound is the start of that local day before conversion to UTC. A
        // string shorter than ten characters makes substring throw, and the bound falls back to
        // empty.
        if(findData.lastLoginDate[0] != null && findData.lastLoginDate[0].length() > 1){
            try {
                String tempDateString = findData.lastLoginDate[0].substring(0,4) + findData.lastLoginDate[0].substring(5,7) + findData.lastLoginDate[0].substring(8,10);
                lastLoginDateStr[0] = DatetimeUtil.convertLocalToUTCTimeStr(tempDateString + "000000");
            } catch (Exception e) {
                lastLoginDateStr[0] = "";
            }
        }
        // The upper bound gets 235959 so the whole last day is included: "yyyy/MM/dd" becomes
        // "yyyyMMdd235959" before conversion.
        if(findData.lastLoginDate[1] != null && findData.lastLoginDate[1].length() > 1){
            try {
                String tempDateString = findData.lastLoginDate[1].substring(0,4) + findData.lastLoginDate[1].substring(5,7) + findData.lastLoginDate[1].substring(8,10);
                lastLoginDateStr[1] = DatetimeUtil.convertLocalToUTCTimeStr(tempDateString + "235959");
            } catch (Exception e) {
                lastLoginDateStr[1] = "";
            }
        }

        String loginId  = findData.loginId != null ?  findData.loginId: "";
        String name= findData.name != null ?  findData.name: "";
        String ktpName= findData.ktpName != null ?  findData.ktpName: "";
        String status = "";
        if(findData.status != null){
            status = findData.status.equals(getString(R.string.word_user_list_status_valid)) ? "0" : "1";
        }
        String role= findData.role != null ?  findData.role: "";
        String group= findData.group != null ?  findData.group: "";

        // Arguments are positional, and status comes before group here, unlike the field order of
        // FindRequestData. Any reordering has to keep to CreateRequest's parameter list.
        httpRequest.setRequestData(HttpUserListHelper.CreateRequest(
                 findData.searchUserId
                ,loginId
                ,getSortOderCode(this, findData.sortOrderName)
                ,name
                ,getSortOderCode(this, findData.sortOrderKtpName)
                ,ktpName
                ,role
                ,status
                ,group
                ,lastLoginDateStr[0]
                ,lastLoginDateStr[1]));
        asyncTask = new HttpGumAsyncTask(this, httpRequest);
        return asyncTask;
    }
    /**
     * Builds the POST JSON status-change request from dataList: one map with login id and group
     * for each row that is both checked and still enabled ("0"). Checked rows that are already
     * disabled are left out. The request is built when loader 4 is created, so it reflects the
     * checkbox state at confirmation time.
     */
    private HttpGumAsyncTask userDisableRequest() {
        HttpGumAsyncTask asyncTask;
        HttpGumRequest httpRequest = new HttpGumRequest();
        httpRequest.setUrl(BuildConfig.SERVER_URI + "/userStatusChange");
        httpRequest.setConnectTimeout(10000);
        httpRequest.setReadTimeout(10000);
        httpRequest.setMaxRetryCount(2);
        httpRequest.setMethod(HttpGumRequest.RequestMethod.POST); //POST
        httpRequest.setPostJson(true);


        List<Map<String, String>> statusChangeParamList = new ArrayList<Map<String, String>>();
        for (UserDataDetail userDataDetail : dataList) {
            Map<String, String> statusChangeParam = new HashMap<String, String>();
            if ((userDataDetail.getDiableId() == true) && userDataDetail.status.equals("0")) {
                statusChangeParam.put(HttpUserStatusChangeRequest.ParamKey.LoginId.getKey(), userDataDetail.getLoginId());
                statusChangeParam.put(HttpUserStatusChangeRequest.ParamKey.Group.getKey(), userDataDetail.getGroup());
                statusChangeParamList.add(statusChangeParam);
            }
        }
        // The acting user's id is sent alongside the list of users to change.
        httpRequest.setRequestData(HttpUserStatusChangeHelper.CreateRequest(statusChangeParamList, sharedData.getUserId_2()));
        asyncTask = new HttpGumAsyncTask(this, httpRequest);
        return asyncTask;
    }

    /**
     * Maps a sort label to its code by comparing it with the localized strings. Ascending gives
     * "1" and descending gives "2"; the none label, null or any other text gives "0".
     */
    private String getSortOderCode(Context context, String sortOrderName) {
        String sortOrderCode = "0";
        String sortOrderNone = context.getString(R.string.word_sort_order_none);
        String sortOrderAsc = context.getString(R.string.word_sort_order_asc);
        String sortOrderDesc = context.getString(R.string.word_sort_order_desc);
        if (sortOrderAsc.equals(sortOrderName)) {
            sortOrderCode = "1";
        } else if (sortOrderDesc.equals(sortOrderName)) {
            sortOrderCode = "2";
        }
        return sortOrderCode;
    }

    /**
     * The loader is destroyed first so the same id can be started again and build a new request;
     * initLoader on a live id would reuse the existing loader and its old result. The progress
     * dialog closes for every id and reopens only when another request follows.
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int id = loader.getId();
        loaderManager.destroyLoader(id);
        endProgressDialog();
        switch (id) {
            case 1:
                TextView  tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView  tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout flayoutMessage =   (FrameLayout)findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, this.functionId, this.getLatitude(), this.getLongitude(), response, flayoutMessage, tvMessage, tvMessageCount);
                // The role master is fetched only after message info completes, so these two
                // requests never overlap.
                showProgressDialog();
                loaderManager.initLoader(2, new Bundle(), this);
                break;
            case 2:
                getRoleResponse(response);
                break;
            case 3:
                searchResponse(response);
                break;
            case 4:
                userDisableResponse(response);
                // Reruns the search with the saved criteria whatever the disable outcome was, so
                // the list shows the current statuses.
                loaderManager.initLoader(3, new Bundle(), this);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the role master result returned by RoleMasterUtil.response. On HTTP 200, a NoData
     * error or an empty roleList shows the no-data message, and any other error id shows the
     * dialog that returns to the menu. Other statuses show the communication error. On success
     * nothing else happens here; the find dialog later reads the roles from
     * HttpRoleMasterHelper.roleList.
     */
    private void getRoleResponse(HttpGumResponse response) {
        HttpGumError error = RoleMasterUtil.response(this, this.functionId, this.getLatitude(), this.getLongitude(), response);
        if (response.getStatusCode() == 200) {
            // NoData is tested first so it gets its own message instead of the menu-return dialog
            // below.
            if (Errors.GetRoleMasterError.NoData.toString().equals(error.getError())) {
                showErrorStringDialog(this, getString(R.string.error_get_role_master_nodata));
                return;
            }
            if (-1 != error.getErrorStringId()) {
                showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
                return;
            }
            if (HttpRoleMasterHelper.roleList.size() < 1) {
                showErrorStringDialog(this, getString(R.string.error_get_role_master_nodata));
                return;
            }
        } else {
            createCommunicationErrorDialog(2);
            Log.d(TAG, "910");
            return;
        }
    }

    /**
     * Parses the search result into dataList; an error id of -1 means success. Any non-200 status
     * shows the communication error.
     */
    private void searchResponse(HttpGumResponse response) {
        if (response.getStatusCode() == 200) {
            HttpUserListResponse httpResponse = new HttpUserListResponse(response.getStatusCode(), response.getResponseHeader(), response.getResponseBody());
            HttpUserListHelper.init();
            HttpGumError error = HttpUserListHelper.ParseResponse(httpResponse);
            // NoData and ExceedMax show their message but fall through, so the list is still
            // rebuilt from whatever searchResults holds. Any other error returns after its message
            // without touching dataList.
            if (-1 != error.getErrorStringId()) {
                if(Errors.UserListError.NoData.toString().equals(error.getError())
                   || Errors.UserListError.ExceedMax.toString().equals(error.getError())){
                    showErrorDialog(this, error.getErrorStringId());
                } else {
                    showErrorStringDialog(this, getString(error.getErrorStringId()));
                    return;
                }
            }

            UserDataDetail dataDetail = null;

            // A new list object replaces the old one. The adapter built in update() receives this
            // new list, so the rows and the disable request work on the same data.
            dataList = new ArrayList<UserDataDetail>();
            for (int i = 0; i < HttpUserListHelper.searchResults.size(); i++) {
                HashMap<String,String> item = HttpUserListHelper.searchResults.get(i);
                dataDetail = new UserDataDetail();
                dataDetail.loginId = item.get(HttpUserListResponse.ParamKey.LoginId.getKey());
                dataDetail.name = item.get(HttpUserListResponse.ParamKey.Name.getKey());
                dataDetail.ktpName = item.get(HttpUserListResponse.ParamKey.KtpName.getKey());
                dataDetail.role = item.get(HttpUserListResponse.ParamKey.Role.getKey());
                dataDetail.group = item.get(HttpUserListResponse.ParamKey.Group.getKey());
                dataDetail.status = item.get(HttpUserListResponse.ParamKey.Status.getKey());
                dataDetail.lastLoginDate = item.get(HttpUserListResponse.ParamKey.LastLoginDate.getKey());

                dataList.add(dataDetail);
            }

            // Besides setting the adapter, update() rereads and rewrites the saved criteria to
            // refresh the sort headers.
            update();

        } else {
            createCommunicationErrorDialog(3);
            Log.d(TAG, "910");
            return;
        }
    }

    /**
     * On HTTP 200 with no error, shows the disabled message. A parsed error with result code "500"
     * shows a plain error dialog and keeps the user here; other errors show the dialog that
     * returns to the menu. Non-200 shows the communication error. The caller reruns the search in
     * every case.
     */
    private void userDisableResponse(HttpGumResponse response) {
        if (response.getStatusCode() == 200) {
            HttpUserStatusChangeResponse httpResponse = new HttpUserStatusChangeResponse(response.getStatusCode(), response.getResponseHeader(), response.getResponseBody());
            HttpUserStatusChangeHelper.init();
            HttpGumError error = HttpUserStatusChangeHelper.ParseResponse(httpResponse);
            if (-1 != error.getErrorStringId()) {
                if("500".equals(HttpUserStatusChangeHelper.resultCode)){
                    showErrorDialog(this, error.getErrorStringId());
                } else {
                    showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
                }
            } else {
                tvMessageDisableId.setVisibility(View.VISIBLE);
            }
        } else {
            createCommunicationErrorDialog(4);
            Log.d(TAG, "910");
        }
    }

    /**
     * The dialog's button only clears currentDialog, so nothing is retried from here.
     */
    private void createCommunicationErrorDialog(int requestId) {
        DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentDialog = null;
            }
        });
    }

    /**
     * Working copy of the from/to dates while the find dialog is open. The picker writes index
     * dateMode, the clear icons null their own entry, and Find copies both into the criteria. It
     * is loaded from preferences only when the saved criteria are valid.
     */
    String[] tmpFindDataDateString = {null, null};
    /**
     * Set by whichever date label opened the picker; the picker's Apply writes
     * tmpFindDataDateString at this index.
     */
    private int dateMode = 0; //from:0 to:1

    /**
     * Preference key suffixes. Each is prefixed with the function name and an underscore, so the
     * criteria are kept per screen.
     */
    private final String FIND_DATA_VALID = "FIND_DATA_VALID";
    private final String FIND_DATA_LOGIN_ID = "FIND_DATA_LOGIN_ID";
    private final String FIND_DATA_SORT_NAME = "FIND_DATA_SORT_NAME";
    private final String FIND_DATA_NAME = "FIND_DATA_NAME";
    private final String FIND_DATA_SORT_KTP_NAME = "FIND_DATA_SORT_KTP_NAME";
    private final String FIND_DATA_KTP_NAME = "FIND_DATA_KTP_NAME";
    private final String FIND_DATA_ROLE = "FIND_DATA_ROLE";
    private final String FIND_DATA_GROUP = "FIND_DATA_GROUP";
    private final String FIND_DATA_STATUS = "FIND_DATA_STATUS";
    private final String FIND_DATA_LAST_LOG_FROM = "FIND_DATA_LAST_LOG_FROM";
    private final String FIND_DATA_LAST_LOG_TO = "FIND_DATA_LAST_LOG_TO";
    private final String ENABLED_USER = "0";
    private final String DISABLED_USER = "1";

    /**
     * Date labels of the find dialog currently open. They are assigned in createFindDataDialog and
     * read by the clear icons and by the picker's dismiss listener.
     */
    private TextView tvLastLoginDatePickerFrom = null;
    private TextView tvLastLoginDatePickerTo = null;

    /**
     * Reads every saved criterion but uses them only when the valid flag is set. Otherwise it
     * returns empty criteria with just the user id and leaves tmpFindDataDateString untouched.
     * When the flag is set, the saved dates are also copied into tmpFindDataDateString so the
     * picker starts from them.
     */
    private FindRequestData readFineData(Context context) {
        FindRequestData findData = null;
        boolean isValid = PreferenceUtil.getBoolean(context, this.getFunctionName() + "_" + FIND_DATA_VALID);

        String loginId = PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_LOGIN_ID);
        String sortOrderName = PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_SORT_NAME);
        String name= PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_NAME);
        String sortOrderKtpName = PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_SORT_KTP_NAME);
        String ktpName= PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_KTP_NAME);
        String role= PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_ROLE);
        String group= PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_GROUP);
        String status= PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_STATUS);
        String[] lastLoginDate = {
              PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_LAST_LOG_FROM)
             ,PreferenceUtil.getString(context, this.getFunctionName() + "_" + FIND_DATA_LAST_LOG_TO)
        };
        if (isValid) {
            findData = new FindRequestData(
                    sharedData.getUserId_2()
                     , loginId
                     , sortOrderName
                     , name
                     , sortOrderKtpName
                     , ktpName
                     , role
                     , group
                     , status
                     , lastLoginDate);
            this.tmpFindDataDateString[0] = findData.lastLoginDate[0];
            this.tmpFindDataDateString[1] = findData.lastLoginDate[1];
        } else {
            findData = new FindRequestData(sharedData.getUserId_2());
        }
        return findData;
    }

    /**
     * Saves all criteria and sets the valid flag, so the next read returns them. It is reached
     * from Find and also from every sort-header refresh, which writes back whatever was just read.
     */
    private void writeFindData(Context context, FindRequestData findData) {
        PreferenceUtil.putBoolean(context, this.getFunctionName() + "_" + FIND_DATA_VALID, true);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_LOGIN_ID, findData.loginId);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_NAME,findData.name);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_KTP_NAME,findData.ktpName);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_ROLE, findData.role);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_GROUP, findData.group);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_STATUS, findData.status);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_LAST_LOG_FROM, findData.lastLoginDate[0]);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_LAST_LOG_TO, findData.lastLoginDate[1]);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_SORT_NAME, findData.sortOrderName);
        PreferenceUtil.putString(context, this.getFunctionName() + "_" + FIND_DATA_SORT_KTP_NAME, findData.sortOrderKtpName);
    }

    /**
     * Removes every key, including the valid flag, so readFineData returns empty criteria
     * afterwards. It also forgets the working dates.
     */
    private void clearFindData(Context context) {
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_VALID);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_LOGIN_ID);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_NAME);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_KTP_NAME);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_ROLE);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_GROUP);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_STATUS);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_LAST_LOG_FROM);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_LAST_LOG_TO);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_SORT_NAME);
        PreferenceUtil.remove(context, this.getFunctionName() + "_" + FIND_DATA_SORT_KTP_NAME);
        this.tmpFindDataDateString[0] = this.tmpFindDataDateString[1] = null;
    }

    /**
     * Builds the find dialog prefilled from the saved criteria. Each selection spinner puts a
     * no-selection entry at position 0, and the Find handler maps positions back to values. Date
     * labels open the picker, clear icons reset single fields, and every interaction refreshes the
     * auto-logout alarm.
     */
    private void createFindDataDialog(Context context) {
        FindRequestData findData = loadFindData(context);
//set layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = (View) inflater.inflate(R.layout.dialog_user_list_find_data,
                (ViewGroup)((Activity) context).findViewById(R.id.layout_root));

// set data
        ((EditText)dialogLayout.findViewById(R.id.ed_find_login_id)).setText(findData.loginId);
        ((EditText)dialogLayout.findViewById(R.id.ed_find_name)).setText(findData.name);
        ((EditText)dialogLayout.findViewById(R.id.ed_find_ktp_name)).setText(findData.ktpName);

        Spinner spFindRole =(Spinner)dialogLayout.findViewById(R.id.spinner_find_role);
        // collectors have no role selection
        if(sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR) {
            LinearLayout lineRoll1 = (LinearLayout) dialogLayout.findViewById(R.id.role1);
            lineRoll1.setVisibility(View.GONE);

            LinearLayout lineRoll2 = (LinearLayout) dialogLayout.findViewById(R.id.role2);
            lineRoll2.setVisibility(View.GONE);
        }
        else {
            //set role from master
            if (HttpRoleMasterHelper.roleList.size() >= 1) {
                // One extra slot holds the no-selection entry. With three roles the array is [no
                // selection, role 0, role 1, role 2], so role i sits at position i + 1.
                int spinnerCount = HttpRoleMasterHelper.roleList.size() + 1;
                String[] rollSpiData = new String[spinnerCount];
                for (int i = 0 ; i <= HttpRoleMasterHelper.roleList.size() ; i++) {
                    if(i == 0){
                        rollSpiData[i] = getString(R.string.word_no_select_data);
                    } else {
                        rollSpiData[i] = HttpRoleMasterHelper.roleList.get(i - 1);
                    }
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rollSpiData);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spFindRole.setAdapter(arrayAdapter);

                // The saved role is restored by matching its text; a saved role no longer in the
                // master leaves position 0.
                if (findData.role != null && findData.role.length() > 0) {
                    for (int i = 0; i < spinnerCount; i++) {
                        if (findData.role.equals(rollSpiData[i])) {
                            spFindRole.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

// set group
        GumOpenHelper gumOpenHelper = new GumOpenHelper(context);
        // Group choices run from 1 to the utility service's group limit. With a limit of 3 the
        // spinner holds [no selection, "1", "2", "3"].
        int groupLimit = gumOpenHelper.getUtilityService().getLimitGroupSub();
        int spinnerCount = groupLimit + 1;
        String[] groups = new String[spinnerCount];

        // group selection is only shown for collectors
        Spinner spGroup =(Spinner)dialogLayout.findViewById(R.id.spinner_find_group);
        if(sharedData.getOrganizationCode() != Constant.Organization.COLLECTOR) {
            LinearLayout lineGroup1 = (LinearLayout)dialogLayout.findViewById(R.id.group1);
            lineGroup1.setVisibility(View.GONE);
            LinearLayout lineGroup2 = (LinearLayout)dialogLayout.findViewById(R.id.group2);
            lineGroup2.setVisibility(View.GONE);
        }
        else {
            for (int i = 0; i < spinnerCount; i++) {
                if (i == 0) {
                    groups[i] = getString(R.string.word_no_select_data);
                } else {
                    groups[i] = String.valueOf(i);
                }
            }
            ArrayAdapter<String> groupArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groups);
            groupArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spGroup.setAdapter(groupArrayAdapter);

            if (findData.group != null && findData.group.length() > 0) {
                for (int i = 0; i < spinnerCount; i++) {
                    if (findData.group.equals(groups[i])) {
                        spGroup.setSelection(i);
                        break;
                    }
                }
            }
        }

// set status
        String noSelectDataStr = getString(R.string.word_no_select_data);
        Spinner spFindStatus =(Spinner)dialogLayout.findViewById(R.id.spinner_find_status);
        String validStr = getString(R.string.word_user_list_status_valid);
        String invalidStr = getString(R.string.word_user_list_status_invalid);
        // Status stores labels, not codes: position 1 is the valid label and 2 the invalid one,
        // and the chosen label is what gets saved. searchRequest later turns the valid label into
        // "0" and any other into "1".
        String[] sattusSpiData = {noSelectDataStr, validStr, invalidStr};
        ArrayAdapter<String> sattusArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sattusSpiData);
        sattusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFindStatus.setAdapter(sattusArrayAdapter);
        if (findData.status != null && findData.status.length() > 0) {
            for (int i = 0; i < sattusSpiData.length; i++) {
                if (findData.status.equals(sattusSpiData[i])) {
                    spFindStatus.setSelection(i);
                    break;
                }
            }
        }
        // last login date from / to
        TextView tvLastDtFrom = (TextView)dialogLayout.findViewById(R.id.tv_last_login_dt_from);
        // The labels show the saved dates. Picks go into tmpFindDataDateString, and the labels are
        // refreshed when the picker closes.
        tvLastDtFrom.setText(findData.lastLoginDate[0]);
        TextView tvLastDtTo = (TextView)dialogLayout.findViewById(R.id.tv_last_login_dt_to);
        tvLastDtTo.setText(findData.lastLoginDate[1]);
//set clear buttons
        ImageView clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_login_id);
        // Each clear icon resets one field and restarts the auto-logout timer, like every other
        // interaction in this dialog.
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        EditText text = (EditText) dialogLayout.findViewById(R.id.ed_find_login_id);
                        text.setText("");
                    }
                }
        );
        clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_name);
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        EditText text = (EditText) dialogLayout.findViewById(R.id.ed_find_name);
                        text.setText("");
                    }
                }
        );

        clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_ktp_name);
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        EditText text = (EditText) dialogLayout.findViewById(R.id.ed_find_ktp_name);
                        text.setText("");
                    }
                }
        );
        clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_find_role);
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        Spinner sp = (Spinner) dialogLayout.findViewById(R.id.spinner_find_role);
                        sp.setSelection(0);
                    }
                }
        );
        clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_find_status);
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        Spinner sp = (Spinner) dialogLayout.findViewById(R.id.spinner_find_status);
                        sp.setSelection(0);
                    }
                }
        );
        clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_last_login_dt_from);
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        // The label field is assigned after the dialog is built, so it refers to
                        // this dialog's label by the time the icon can be tapped. Nulling the
                        // working entry means Find sends no lower bound.
                        tvLastLoginDatePickerFrom.setText("");
                        tmpFindDataDateString[0] = null;
                    }
                }
        );
        clear = (ImageView) dialogLayout.findViewById(R.id.iv_clear_last_login_dt_to);
        clear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        tvLastLoginDatePickerTo.setText("");
                        tmpFindDataDateString[1] = null;
                    }
                }
        );

        String title = getString(R.string.word_find_setting);
        String caption1 = getString(R.string.word_find);
        // Find builds new criteria from the widgets rather than editing the saved ones, so
        // anything not set here stays null. Text inputs are trimmed, and blank text becomes null.
        DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                FindRequestData findData = new FindRequestData(sharedData.getUserId_2());
                try {
                    EditText ed = (EditText) dialogLayout.findViewById(R.id.ed_find_login_id);
                    String loginId = ed.getText().toString();
                    if(loginId != null && loginId.trim().length() != 0) {
                        findData.loginId = loginId.trim();
                    } else {
                        findData.loginId = null;
                    }

                    ed = (EditText) dialogLayout.findViewById(R.id.ed_find_name);
                    String name = ed.getText().toString();
                    if(name != null && name.trim().length() != 0) {
                        findData.name = name.trim();
                    } else {
                        findData.name = null;
                    }

                    ed = (EditText) dialogLayout.findViewById(R.id.ed_find_ktp_name);
                    String ktpName = ed.getText().toString();
                    if(ktpName != null && ktpName.trim().length() != 0) {
                        findData.ktpName = ktpName.trim();
                    } else {
                        findData.ktpName = null;
                    }
                    Spinner spinner = (Spinner) dialogLayout.findViewById(R.id.spinner_find_role);
                    int selectItemPositon = spinner.getSelectedItemPosition();

                    // A spinner without an adapter reports -1; this happens for collectors and
                    // when the role master is empty. Negative and 0 both mean no role; otherwise
                    // position p maps to roleList entry p - 1.
                    if(selectItemPositon < 0 || selectItemPositon == 0){ //nothing
                        findData.role = null;
                    } else {
                        findData.role = HttpRoleMasterHelper.roleList.get(selectItemPositon - 1);
                    }

                    spinner = (Spinner) dialogLayout.findViewById(R.id.spinner_find_group);
                    selectItemPositon = spinner.getSelectedItemPosition();
                    // For non-collectors the group spinner has no adapter, so it reports -1 and
                    // group stays null. Otherwise the position indexes the same groups array the
                    // spinner shows.
                    if(selectItemPositon < 0 || selectItemPositon == 0){ //nothing
                        findData.group = null;
                    } else {
                        findData.group = groups[selectItemPositon];
                    }
                    spinner = (Spinner) dialogLayout.findViewById(R.id.spinner_find_status);
                    selectItemPositon = spinner.getSelectedItemPosition();
                    // The status spinner always has its three entries, so only position 0 needs
                    // handling.
                    if(selectItemPositon == 0){ //nothing
                        findData.status = null;
                    } else {
                        findData.status = sattusSpiData[selectItemPositon];
                    }

                    // Dates come from the working copy, which holds the picker's choices and
                    // cleared entries, not from the labels.
                    findData.lastLoginDate[0] = tmpFindDataDateString[0];
                    findData.lastLoginDate[1] = tmpFindDataDateString[1];

                    // The sort spinners return their selected label, with the none label passed to
                    // getSpinnerSelectedItem as the default.
                    Spinner sSortOrderName = (Spinner)(dialogLayout.findViewById(R.id.sp_sort_oder_name));
                    findData.sortOrderName = getSpinnerSelectedItem(
                            context
                            , sSortOrderName
                            , getString(R.string.word_sort_order_none));
                    Spinner sSortOrderKtpName = (Spinner)(dialogLayout.findViewById(R.id.sp_sort_oder_ktp_name));
                    findData.sortOrderKtpName = getSpinnerSelectedItem(
                            context
                            , sSortOrderKtpName
                            ,getString(R.string.word_sort_order_none));
                    executeFind(context, findData);

                } catch (Exception e) {
                    // Any exception while reading the widgets shows as a toast and no search
                    // starts. currentDialog is cleared either way.
                    Toast.makeText(context, "ERROR:execute find.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                currentDialog = null;
            }
        };

        String caption3 = getString(R.string.btn_caption_close);
        DialogInterface.OnClickListener onClickListener3 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentDialog = null;
            }
        };

        // The dialog is shown before the date labels, touch handling and sort spinners are wired;
        // those are attached to the same inflated layout afterwards.
        currentDialog = DialogUtil.alertDialogCustomYesNoModal(
                  context
                , title
                , dialogLayout
                , caption1
                , onClickListener1
                , caption3
                , onClickListener3
                , true
                , true
        );

        tvLastLoginDatePickerFrom = (TextView)dialogLayout.findViewById(R.id.tv_last_login_dt_from);
        tvLastLoginDatePickerFrom.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        // Tells the shared picker which working date to write.
                        dateMode = 0;
                        createDatePicker(context);
                    }
                }
        );

        tvLastLoginDatePickerTo = (TextView)dialogLayout.findViewById(R.id.tv_last_login_dt_to);
        tvLastLoginDatePickerTo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);
                        dateMode = 1;
                        createDatePicker(context);
                    }
                }
        );

        // Any touch on the layout refreshes the auto-logout timer. Returning false lets the touch
        // continue to its normal handling.
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                return false;
            }
        });

        // sort order
        String[] sortOrder = {
                context.getString(R.string.word_sort_order_none)
                ,context.getString(R.string.word_sort_order_asc)
                ,context.getString(R.string.word_sort_order_desc)
        };
        // One adapter serves both sort spinners. They offer the same three labels, with none at
        // position 0.
        ArrayAdapter<String> sortOrderArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortOrder);
        sortOrderArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spSortNameData = (Spinner) dialogLayout.findViewById(R.id.sp_sort_oder_name);
        spSortNameData.setAdapter(sortOrderArrayAdapter);
        setSpinnerSelectedIdx(context, spSortNameData, sortOrder, findData.sortOrderName);

        Spinner spSortKtpNameData = (Spinner) dialogLayout.findViewById(R.id.sp_sort_oder_ktp_name);
        spSortKtpNameData.setAdapter(sortOrderArrayAdapter);
        setSpinnerSelectedIdx(context, spSortKtpNameData, sortOrder, findData.sortOrderKtpName);

        // The scroll view takes focus before its children and requests it on touch, so tapping
        // elsewhere moves focus off a text field. Returning false keeps scrolling working.
        ScrollView rootLayout = (ScrollView)dialogLayout.findViewById(R.id.layout_rootx);
        rootLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        rootLayout.setFocusable(true) ;
        rootLayout.setFocusableInTouchMode(true) ;

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }

        });
        // This also writes the loaded criteria back to preferences, which sets the valid flag even
        // when none were saved.
        updateSortIndicator(context, findData);

    }

    /**
     * Saves the criteria and redraws the name and ktpName headers with their sort state. It runs
     * when the dialog opens and whenever the list is rebuilt.
     */
    private void updateSortIndicator(Context context, FindRequestData findData) {
        writeFindData(context, findData);
        updatesortIndicatior(context, R.id.title_col2, R.string.word_user_list_name, findData.sortOrderName);
        updatesortIndicatior(context, R.id.title_col3, R.string.word_user_list_ktp_name, findData.sortOrderKtpName);
    }

    /**
     * Passes the header view, its base text and the stored sort label to updateSortState, which
     * draws the indicator.
     */
    private void updatesortIndicatior(Context context, int baseTitleId, int baseId, String orderSign) {
        TextView    textViewTicle = (TextView)findViewById(baseTitleId);
        String txtOrgnal = getString(baseId);
        updateSortState(context, textViewTicle, txtOrgnal, orderSign);
    }

    /**
     * The criteria are saved first because loader 3 rereads them from preferences, not from this
     * object. The list is emptied and redrawn before the request, and the disabled message is
     * hidden.
     */
    private void executeFind(Context context, FindRequestData findData) {
        Map<String,Object[]> params = new HashMap<String, java.lang.Object[]>();

        writeFindData(context, findData);
        clearList(this);

        dataList.clear();
        showProgressDialog();
        tvMessageDisableId.setVisibility(View.GONE);
        loaderManager.initLoader(3, new Bundle(), this);
    }

    /**
     * Starts no request: it forgets the working dates, removes the saved criteria and shows an
     * empty list. clearList's update then writes the emptied criteria back through
     * updateSortIndicator.
     */
    private void executeFindWithNoFindData(Context context) {
        this.tmpFindDataDateString[0] = this.tmpFindDataDateString[1] = null;
        clearFindData(context);
        clearList(this);
    }


    /**
     * Opens a picker for the date chosen by dateMode. Apply stores it as "yyyy/MM/dd". That form
     * is zero-padded and fixed width, so string comparison orders the dates correctly, and a to
     * date earlier than the from date is rejected.
     */
    private void createDatePicker(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = (View) inflater.inflate(R.layout.dialog_date_picker,
                (ViewGroup)((Activity) context).findViewById(R.id.layout_root));

        DatePicker date_picker = (DatePicker)dialogLayout.findViewById(R.id.date_picker);

        String title = context.getString(R.string.word_date_setting);
        String caption1 = context.getString(R.string.word_apply);
        DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, hence the + 1. The slash format matches the
                // character positions searchRequest slices.
                tmpFindDataDateString[dateMode] =
                        String.format("%04d/%02d/%02d",
                                date_picker.getYear(),
                                date_picker.getMonth() + 1,
                                date_picker.getDayOfMonth());


                // dateMode is only ever set to 0 or 1, so the pair compared is always indices 0
                // and 1.
                int idxFrom = (dateMode == 0 || dateMode == 1) ? 0: 2;
                int idxTo = idxFrom+1;

                // the "to" date must not be earlier than the "from" date
                if (tmpFindDataDateString[idxTo] != null && tmpFindDataDateString[idxTo].length() >= 0
                    && tmpFindDataDateString[idxFrom] != null && tmpFindDataDateString[idxFrom].length() >= 0) {
                    // Only the entry just picked is undone, and the other bound survives. For
                    // example, picking a to date earlier than the stored from date clears the to
                    // date and shows the error over the picker.
                    if (tmpFindDataDateString[idxTo].compareTo(tmpFindDataDateString[idxFrom]) < 0) {
                        tmpFindDataDateString[dateMode] = null;
                        showDialogOnDialog(UserListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_entry);
                        return;
                    }
                }
            }
        };
        String caption3 = context.getString(R.string.word_cancel);
        currentDialog = DialogUtil.alertDialogCustomYesNoModal(
                context
                , title
                , dialogLayout
                , caption1
                , onClickListener1
                , caption3
                , null
                , true
                , true
        );
// update the date labels when the picker closes
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Labels are refreshed on any dismissal, Apply or Cancel, from the working copy,
                // so a rejected pick shows as cleared.
                tvLastLoginDatePickerFrom.setText(tmpFindDataDateString[0]);
                tvLastLoginDatePickerTo.setText(tmpFindDataDateString[1]);
                currentDialog = null;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A new adapter is created over the current dataList rather than notifying the old one,
     * because searchResponse swaps in a new list object.
     */
    private void update() {
        ListView listView = findViewById(R.id.lv_user_data_list);
        listView.setAdapter(new UserListAdapter(this, dataList));

        // sort indicator
        updateSortIndicator(this, loadFindData(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_find_settings:
                createFindDataDialog(this);
                break;
            case R.id.btn_find_clear:
                executeFindWithNoFindData(this);
                tvMessageDisableId.setVisibility(View.GONE);
                break;

            // The confirmation opens only if some checked row is still enabled. Otherwise the
            // disabled message is hidden and an input error is shown.
            case R.id.btn_disable:
                for(UserDataDetail userDataDetail : dataList){
                    if ((userDataDetail.status.equals("0") && userDataDetail.getDiableId() == true)) {
                        createDialog(this);
                        return;
                    }
                }
                tvMessageDisableId.setVisibility(View.GONE);
                DialogUtil.alertDialogInputError(this, getString(R.string.error_user_list_not_check));
                break;
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Yes starts loader 4, which builds its request from dataList at that moment. No only hides
     * the disabled message.
     */
    private void createDialog(Context context) {
        DialogUtil.alertDialogYesNo(context
                , getString(R.string.dialog_title_info)
                , getString(R.string.word_user_list_confirm_disable)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        loaderManager.initLoader(4, new Bundle(), UserListActivity.this);

                    }
                }
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvMessageDisableId.setVisibility(View.GONE);

                    }
                }
                , null);
    }

    /**
     * Empties the rows and the parsed search results, then rebuilds the list view and the sort
     * headers.
     */
    private void clearList(Context context) {
        dataList.clear();
        HttpUserListHelper.init();
        update();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a confirmation and returns before super.onKeyDown, so the default handling
        // there is skipped. Other keys pass through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                makeReturnConfirmDialog();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Row adapter over the activity's result list. Checkbox changes are written straight into the
     * row objects, which the disable flow reads. Tapping group, name or ktpName opens a detail
     * dialog for that row.
     */
    class UserListAdapter extends ArrayAdapter<UserDataDetail> {
        private LayoutInflater inflater;
        /**
         * The same list object given to the superclass, used for text and detail lookups by
         * position.
         */
        List<UserDataDetail> dataList;

        public UserListAdapter(Context context, List<UserDataDetail> dataList) {
            super(context, 0, dataList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view in the row is reset below for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_user_list_row, parent, false);
            }

            UserDataDetail userDataDetail = getItem(position);

            CheckBox chkboxId = (CheckBox) convertView.findViewById(R.id.col1);
            TextView tvGroup = (TextView) convertView.findViewById(R.id.col4);
            TextView tvName = (TextView) convertView.findViewById(R.id.col2);
            TextView tvKtpName = (TextView) convertView.findViewById(R.id.col3);

            // The old listener is removed before setChecked. Otherwise a recycled row would write
            // this row's state into the item it last showed.
            chkboxId.setOnCheckedChangeListener(null);
            chkboxId.setChecked(userDataDetail.getDiableId());
            chkboxId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getItem(position).setDisableId(isChecked);
                }
            });

            // Users already disabled ("1") cannot be ticked and always show as checked. The later
            // setChecked runs with the listener attached, so it also sets disableId true on such
            // rows. The disable button and the request both require status "0", so those rows are
            // never sent.
            chkboxId.setEnabled(!userDataDetail.status.equals("1")); // status
            boolean d = (userDataDetail.status.equals("1")) ? true : userDataDetail.getDiableId();
            chkboxId.setChecked(d);

            // col4: group
            tvGroup.setText(dataList.get(position).group);
            tvGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is looked up by position at tap time, in the list given to this
                    // adapter.
                    UserDataDetail data = dataList.get(position);
                    UserDetailDialog detailDialog = new UserDetailDialog(UserListActivity.this, UserListActivity.this, data);
                    detailDialog.show();
                }
            });
            // group column is only shown for collectors
            if(  sharedData.getOrganizationCode() != Constant.Organization.COLLECTOR) {
                tvGroup.setVisibility(View.GONE);
            }
            tvName.setText(dataList.get(position).name);
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDataDetail data = dataList.get(position);
                    UserDetailDialog detailDialog = new UserDetailDialog(UserListActivity.this, UserListActivity.this, data);
                    detailDialog.show();
                }
            });

            tvKtpName.setText(dataList.get(position).ktpName);
            tvKtpName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDataDetail data = dataList.get(position);
                    UserDetailDialog detailDialog = new UserDetailDialog(UserListActivity.this, UserListActivity.this, data);
                    detailDialog.show();
                }
            });
            return convertView;
        }
    }
}

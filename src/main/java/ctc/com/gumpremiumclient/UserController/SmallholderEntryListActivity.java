/*
 * Lists the logged-in user's smallholder entries from the local database, filtered by a group
 * spinner and sortable by tapping column headers, and sends entries not yet sent to the server.
 * onCreate sets up the services and controls, then starts the message loader and, when online, the
 * list loader, whose response is written to the sync table before updateList rebuilds the spinner,
 * rows, count label and adapter. The send path runs from the confirm dialog through registRequest
 * and applicationResponse to updateSentApplication, which marks the sent entries and fetches the
 * list again. Offline, nothing is fetched and the list is built from local data in onResume.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.UserService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpSmallholderEntryListHelper;
import ctc.com.gumpremiumclient.Logic.HttpSmallholderEntryRequestHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryListResponse;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses functionId, sharedData and loaderManager, which are not declared here and so come from
 * BaseActivity. Also receives the row buttons, the add and send buttons and the logout view
 * through one onClick, and the three network requests through the loader callbacks.
 */
public class SmallholderEntryListActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    /**
     * Request code given to startActivityForResult in execEditActivity and matched in
     * onActivityResult to decide whether the list must be rebuilt.
     */
    static final int RESULT_SUBACTIVITY = 1000;

    private final String TAG = "SmallholderEntryListActivity";    // ログ出力用のタグ

    /**
     * One displayed row, copied field by field from a UserEntry in selectList. status holds a code
     * string such as "3", which is translated to a label through statusNameList. group holds the
     * group number as text, so the default sort compares it as a string and sortList parses it
     * back to a number.
     */
    class DataDetail {
        String collectorUserId = null;
        int smallholderIdentificationId;
        String status = null;
        String group = null;
        String name = null;
        String phone = null;

        public DataDetail() {
        }

        /**
         * Reads the outer activity's statusNameList, so it only works after initStatusNames has
         * run. A code with no entry in the map returns null.
         */
        String getStatusName() {
            return statusNameList.get(status);
        }
    }

    private UtilityService utilityService;
    private UserService userService;

    /**
     * Rows currently on screen. selectList rebuilds it, sortList reorders it in place, and each
     * ListAdapter is built over this same list object.
     */
    List<DataDetail> dataList = new ArrayList<>();
    /**
     * Snapshot of the unsent entries taken when the send request is built. updateSentApplication
     * marks exactly these as sent, so an entry saved after the request left is not marked by
     * mistake.
     */
    List<UserEntry> listApplication;
    private Spinner spGroup;
    /**
     * Group codes in spinner order. Index 0 is always null and stands for all groups, so a spinner
     * position can be used directly as an index here.
     */
    private List<Integer> groupSubList;
    /**
     * Maps a status code to its display label; filled once in initStatusNames.
     */
    Map<String, String> statusNameList = new HashMap<>();

    /**
     * Message area shown after a successful send and hidden again on most other user actions.
     */
    private TextView tvMessageDisableId = null;
    private TextView tvCover = null;
    private Button btnSend;
    private int selectGroupPosition = 0;
    /**
     * Set just before setGroupSpinner replaces the adapter and selection, so the selection
     * callback that follows is swallowed once instead of starting another updateList.
     */
    private boolean flagInitSpGroup = false;
    /**
     * Asks onResume to rebuild the list. It is set when offline at start-up and after the edit
     * screen returns a result.
     */
    private boolean flagReupdateList = false;

    // ソートキー
    private enum SortKey {
        DEFAULT,    // 初期状態
        STATUS,     // ステータス
        GROUP,      // group
        NAME,       // 氏名
        PHONE,      // 電話番号
    }
    /**
     * Last column chosen by a header tap. selectList does not reset it or sortOrder, so after a
     * reload a tap on the same header flips the order remembered here instead of starting at
     * ascending.
     */
    private SortKey sortKey = SortKey.DEFAULT;
    private enum SortOrder {
        ASC,    // 昇順
        DESC,   // 降順
    }
    private SortOrder sortOrder = SortOrder.ASC;

    /**
     * ローダーID
     */
    private final int LOADER_MESSAGE = 1;
    /**
     * Each ID picks a branch in onCreateLoader and onLoadFinished. Because onLoadFinished destroys
     * the finished loader, a later initLoader with the same ID builds a new request instead of
     * returning the old result.
     */
    private final int LOADER_SELECT = 2;
    private final int LOADER_SEND = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and later passed to MessageInfoUtil.response with the
        // location.
        functionId = Constant.FunctionID.SMALLHOLDER_ENTRY_REQUEST;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smallholder_entry_list);

        // アクティビティ初期処理;
        initActivity(getString(R.string.word_regist_smallholder_list), false, MenuActivity.class);
        // DBオブジェクト作成
        initService();

        // 画面制御
        initControl();
        // メッセージ情報要求
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        // 個人平取引者リスト要求
        if (sharedData.isOnline()) {
            // When online, the list is shown only after the server list arrives and searchResponse
            // calls updateList; onResume does not build it because the flag stays false.
            loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
        } else {
            // Offline there is no fetch, so the first onResume builds the list from local data
            // alone.
            flagReupdateList = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK carrying non-null data from the edit screen asks for a refresh. Android
        // calls onActivityResult before onResume, so the flag is acted on in the onResume that
        // follows.
        if (resultCode == Activity.RESULT_OK) {
            // 処理に成功していたらリストを再取得
            switch (requestCode) {
                case RESULT_SUBACTIVITY:
                    if (data != null) {
                        flagReupdateList = true;
                        break;
                    }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ログイン状態をチェック
        if (!sharedData.isLoginState()) {
            // Execution continues after this call, so a pending list refresh still runs in the
            // same pass.
            execReturnToLogin();
        }
        if (flagReupdateList) {
            // 登録後に呼び出されていたらクリア
            updateList();
            flagReupdateList = false;
        }
    }

    /**
     * サービス初期化
     */
    private void initService() {
        // The do/while(false) gives the catch a break target. On failure both services stay null,
        // and updateList then returns at once because userService is null.
        do {
            try {
                GumOpenHelper helper = new GumOpenHelper(SmallholderEntryListActivity.this);
                utilityService = helper.getUtilityService();
                userService = helper.getUserService();
            } catch (Exception e) {
                // DBオブジェクト作成失敗
                Log.e(TAG, "DB error.\n" + e.getMessage());
                // エラーダイアログを表示
                DialogUtil.alertDialogErrorModalOkButton(this,
                        this.getString(R.string.dialog_title_error),
                        this.getString(R.string.msg_system_error_db001),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // メニュー画面に移動
                                Intent intent = new Intent(SmallholderEntryListActivity.this, MenuActivity.class);
                                startActivity(intent);
                                // 終了
                                execFinish();
                            }
                        }
                );
                break;
            }
        } while (false);
    }

    /**
     * 画面表示制御処理
     */
    private void initControl () {
        //  接続モード
        if (!sharedData.isOnline()) {
            // Offline mode labels the screen, hides the message form here and hides the send
            // button further down, because neither can reach the server.
            TextView tvLoginMode = (TextView)findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);
            // オフラインモードで実行させる場合は、メッセージ情報は取得できないので非表示にする
            LinearLayout layout = (LinearLayout) findViewById(R.id.form_message);
            layout.setVisibility(View.GONE);
        }
        // ステータス名称
        initStatusNames();
        // 処理結果メッセージエリア
        tvMessageDisableId = (TextView)findViewById(R.id.tv_message_area);
        // 件数
        tvCover = (TextView)findViewById(R.id.tv_cover);
        // グループSpinner
        spGroup = (Spinner)findViewById(R.id.spinner_group);
        // Rebuilds the list when the user picks a group. Events caused by the code itself are
        // filtered out first: one event after setGroupSpinner, and the event that arrives while
        // the spinner is not yet focusable, which only makes it focusable.
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (flagInitSpGroup) {
                    flagInitSpGroup = false;
                    return;
                }
                if (!spGroup.isFocusable()) {
                    spGroup.setFocusable(true);
                    return;
                }
                tvMessageDisableId.setVisibility(View.GONE);
                // The position is stored before updateList, because setGroupSpinner reads the
                // group code at this position to keep the choice across the rebuild.
                selectGroupPosition = spGroup.getSelectedItemPosition();
                updateList();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btnSend = (Button)findViewById(R.id.btn_send);
        if (!sharedData.isOnline()) {
            btnSend.setVisibility(View.GONE);
        }
        // ボタン動作設定
        setOnclickListner(this, R.id.btn_add);
        setOnclickListner(this, R.id.btn_send);
        setOnclickListner4Logout(this);
        //  ソート用リスター
        ((TextView)findViewById(R.id.title_col1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.STATUS);
            }
        });
        ((TextView)findViewById(R.id.title_col2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.GROUP);
            }
        });
        ((TextView)findViewById(R.id.title_col3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.NAME);
            }
        });
        ((TextView)findViewById(R.id.title_col4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.PHONE);
            }
        });
        // メッセージ情報　メッセージ欄タップリスナー
        setupMessageInfo(this);
    }

    /**
     * ステータス辞書
     */
    private void initStatusNames() {
        // An empty status code maps to an empty label, so rows with no status show a blank cell.
        statusNameList.put("", "");
        statusNameList.put("0", this.getString(R.string.word_user_entry_status_none));
        statusNameList.put("1", this.getString(R.string.word_user_entry_status_entry));
        statusNameList.put("2", this.getString(R.string.word_user_entry_status_waitapprove));
        statusNameList.put("3", this.getString(R.string.word_user_entry_status_waitquestion));
        statusNameList.put("4", this.getString(R.string.word_user_entry_status_waitfarm));
        statusNameList.put("5", this.getString(R.string.word_user_entry_status_complate));
        statusNameList.put("6", this.getString(R.string.word_user_entry_status_deny));
        statusNameList.put("7", this.getString(R.string.word_user_entry_status_invalid));
    }

   /**
     * グループSpinner
     */
    private void setGroupSpinner() {
        // Raised before setAdapter and setSelection below, both of which can fire the selection
        // listener.
        flagInitSpGroup = true;
        // The chosen group is kept by its code; a group gone from the list falls back to all groups.
        Integer selectGroupCd = (groupSubList != null) ? groupSubList.get(selectGroupPosition) : null;
        // グループリスト
        groupSubList = new ArrayList<Integer>();
        groupSubList.add(null);
        // The spinner is rebuilt from the database on every refresh, so groups added by a sync
        // appear without restarting the screen.
        groupSubList.addAll(userService.getAllGroupSubList(sharedData.getUserId_2()));
        // Example: the old choice was code 12 and the new list is [null, 5, 12], so indexOf gives
        // 2. If 12 is missing, indexOf gives -1 and Math.max turns it into 0.
        selectGroupPosition = Math.max(groupSubList.indexOf(selectGroupCd), 0);
        String[] strGroupList = new String[groupSubList.size()];
        for (int i = 0; i < groupSubList.size(); i++) {
            Integer groupCd = groupSubList.get(i);
            // The null entry at position 0 is shown with the "no selection" label and means no
            // group filter.
            if (groupCd == null) {
                strGroupList[i] = getString(R.string.word_no_select_data);
            } else {
                strGroupList[i] = String.valueOf(groupCd);
            }
        }
        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter(this, android.R.layout.simple_spinner_item, strGroupList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroup.setAdapter(spinnerAdapter);
        // Restores the kept selection. The listener call this can trigger is absorbed by
        // flagInitSpGroup.
        spGroup.setSelection(selectGroupPosition);
    }

    /**
     * 件数
     */
    private void setCoverLabel() {
        // Counts over the visible rows only, so the label changes with the group filter.
        // UserService decides which statuses count toward each number. Example: of 5 rows, 4 count
        // toward the total and 2 toward the covered count, so the label reads "2/4".
        int deonominator = 0;
        int numerator = 0;
        for (DataDetail item : dataList) {
            if (userService.isTargetCoverTotal(item.status)) {
                ++deonominator;
            }
            if (userService.isTargetCover(item.status)) {
                ++numerator;
            }
        }
        tvCover.setText(String.valueOf(numerator) + "/" + String.valueOf(deonominator));
    }

    /**
     * リスト更新
     */
    private void updateList() {
        // The order matters. setGroupSpinner must refresh groupSubList and selectGroupPosition
        // before selectList reads them, and the count and adapter need the rebuilt dataList. Each
        // call sets a new adapter on the ListView.
        Log.d (TAG, "updateList");
        if (userService == null) {
            return;
        }

        // group
        setGroupSpinner();
        // 中身
        selectList();
        // 件数
        setCoverLabel();

        // リスト更新
        ListView listView = (ListView) findViewById(R.id.lv_smallholder_entry_data_list);
        listView.setAdapter(new ListAdapter(this, dataList));
    }

    /**
     * 中身表示
     */
    private void selectList() {
        // 個人平取引者情報をDBから取得する
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // If the service returns null, dataList keeps its previous rows, and the default sort and
        // header labels below are skipped.
        List<UserEntry> userEntryList = userService.getSmallholderUserEntryList(sharedData.getUserId_2());
        if (userEntryList != null) {
            dataList.clear();
            // A null code means the first spinner entry is chosen, so no row is skipped.
            Integer selectGroupCd = groupSubList.get(selectGroupPosition);
            for (UserEntry row : userEntryList) {
                // Spinnerでグループ指定
                if (selectGroupCd != null) {
                    // 全ての場合はチェックなし
                    if (!selectGroupCd.equals(row.groupSub)) {
                        continue;
                    }
                }
                DataDetail dataDetail = new DataDetail();
                dataDetail.collectorUserId = row.collectorUserId;
                dataDetail.smallholderIdentificationId = row.smallholderIdentificationId;
                dataDetail.status = row.status;
                dataDetail.group = String.valueOf(row.groupSub);
                dataDetail.name = row.userName;
                dataDetail.phone = row.cellephoneNumber;
                dataList.add(dataDetail);
            }
            // ソート
            Collections.sort(dataList, new Comparator<DataDetail>() {
                @Override
                public int compare(DataDetail obj1, DataDetail obj2) {
                    int result = obj1.group.compareTo(obj2.group);
                    if (result == 0) {
                        result = obj1.status.compareTo(obj2.status);
                    }
                    if (result == 0) {
                        result = obj1.name.compareTo(obj2.name);
                    }
                    return result;
                }
            });
            // ソートアイコン更新
            updatesortIndicator(R.id.title_col1, R.string.word_status, R.string.word_sort_order_asc);
            updatesortIndicator(R.id.title_col2, R.string.word_group, R.string.word_sort_order_asc);
            updatesortIndicator(R.id.title_col3, R.string.word_smallholder_entry_name, R.string.word_sort_order_asc);
            updatesortIndicator(R.id.title_col4, R.string.word_smallholder_entry_phone, R.string.word_sort_order_none);
        }
    }

    /**
     * Looks up the header TextView and both strings, then passes them to updateSortState, which is
     * not declared here.
     */
    private void updatesortIndicator(int idIssuer, int idTitle, int idState) {
        updateSortState(this, (TextView)findViewById(idIssuer), getString(idTitle), getString(idState));
    }

    /**
     * ローダーマネージャからのコードバック：ローダー作成
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(final int id, final Bundle args) {
        // An ID outside the three known ones leaves task null, and null is returned as the loader.
        HttpGumAsyncTask task = null;
        switch (id) {
            // メッセージ情報取得
            case LOADER_MESSAGE:
                task = MessageInfoUtil.createRequest(this);
                break;
            // 個人平取引者リスト要求
            case LOADER_SELECT:
                // The progress dialog opened for the list and send requests is closed in
                // onLoadFinished; the message request runs without one.
                showProgressDialog();
                task = searchRequest();
                break;
            // 個人平取引者登録要求
            case LOADER_SEND:
                showProgressDialog();
                task = registRequest();
                break;
        }
        return task;
    }

    /**
     * ローダーマネージャからのコールバック：ローダー終了
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int loaderId = loader.getId();
        // Destroying the loader before handling the result lets the retry button and later sends
        // call initLoader with the same ID and run a fresh request.
        loaderManager.destroyLoader(loaderId);
        switch (loaderId) {
            case LOADER_MESSAGE:
                // メッセージ情報処理
                TextView tvMessage = findViewById(R.id.tv_message);
                TextView tvMessageCount = findViewById(R.id.tv_message_count);
                FrameLayout frameLayout = findViewById(R.id.form_message2);
                MessageInfoUtil.response(
                        this, functionId, getLatitude(), getLongitude(),
                        response, frameLayout, tvMessage, tvMessageCount);
                break;
            case LOADER_SELECT:
                // 個人平取引者リスト処理
                searchResponse(response);
                endProgressDialog();
                break;
            case LOADER_SEND:
                // 個人平取引者登録結果処理
                endProgressDialog();
                applicationResponse(response);
                break;
        }
    }

    /**
     * ローダーマネージャからのコールバック：ローダーリセット
     */
    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    /**
     * 個人平取引者リスト検索要求
     *
     * @return タスク
     */
    private HttpGumAsyncTask searchRequest() {
        // リクエスト生成
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        //  個人平取引者一覧検索 要求API
        httpGumRequest.setUrl(BuildConfig.SERVER_URI + "/userListSmallholder");
        // Connect and read timeouts are 10 seconds each, and the request is retried at most twice,
        // as set on HttpGumRequest.
        httpGumRequest.setConnectTimeout(10 * 1000);
        httpGumRequest.setReadTimeout(10 * 1000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.GET);
        httpGumRequest.setRequestData(HttpSmallholderEntryListHelper.CreateRequest(sharedData.getUserId_2()));
        return new HttpGumAsyncTask(this, httpGumRequest);
    }

    /**
     * 個人平取引者登録要求
     *
     * @return タスク
     */
    private HttpGumAsyncTask registRequest() {
        // 未送信データを抽出
        List<UserEntry> unsendList = userService.getSmallholderUnsendUserEntryList(sharedData.getUserId_2());
        // リクエスト生成
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        httpGumRequest.setUrl(BuildConfig.SERVER_URI + "/userRegistrationRequestSmallholder");
        httpGumRequest.setConnectTimeout(10 * 1000);
        httpGumRequest.setReadTimeout(10 * 1000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setPostJson(true);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.POST);
        httpGumRequest.setRequestData(HttpSmallholderEntryRequestHelper.CreateRequest(unsendList, sharedData.getUserId_2()));
        HttpGumAsyncTask httpGumAsyncTask = new HttpGumAsyncTask(this, httpGumRequest);
        // The list used in the request body is kept, so the response handler marks exactly the
        // entries that were sent.
        listApplication = unsendList;
        return httpGumAsyncTask;
    }

    /**
     * 個人平取引者リスト要求レスポンス
     *
     * @param gumResponse Httpレスポンス
     */
    private void searchResponse(HttpGumResponse gumResponse) {
        // success decides whether the server results are written to the sync table. An error ID of
        // -1 from the parser means no error.
        boolean success = false;

        do {
            // 接続自体失敗
            if (gumResponse.getStatusCode() != 200) {
                // A non-200 status returns at once, so updateList is skipped and the screen keeps
                // its rows until the user chooses offline, retry or menu.
                createCommunicationErrorDialog(LOADER_SELECT);
                return;
            }

            HttpSmallholderEntryListResponse httpResponse =
                    new HttpSmallholderEntryListResponse(gumResponse.getStatusCode(), gumResponse.getResponseHeader(), gumResponse.getResponseBody());
            // 申請結果受信処理
            HttpSmallholderEntryListHelper.init();
            HttpGumError error = HttpSmallholderEntryListHelper.ParseResponse(httpResponse);
            if (-1 != error.getErrorStringId()) {
                // When the limit is exceeded, the error dialog is still shown, but success is
                // raised so that the rows received are saved.
                if (Errors.SmallholderEntryListError.ExceedMax.toString().equals(error.getError())) {
                    // 上限数を超えた場合も取得分は反映する
                    success = true;
                }
                // No Dataは標準ダイアログを抑える
                if (!Errors.SmallholderEntryListError.NoData.toString().equals(error.getError())) {
                    // エラー処理
                    showErrorDialog(SmallholderEntryListActivity.this, error.getErrorStringId());
                }
                break;
            }
            success = true;
        } while (false);

        if (success) {
            // SYNCテーブルを更新
            try {
                // SYNCテーブル更新
                userService.registSmallholderSyncList(HttpSmallholderEntryListHelper.searchResults, sharedData.getUserId_2());
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(SmallholderEntryListActivity.this, R.string.error_others);
            }
        }

        // Runs after any parsed response, error or not, so the screen always shows the local data
        // as it stands now.
        updateList();
    }

    /**
     * 個人平取引者登録要求レスポンス
     *
     * @param gumResponse Httpレスポンス
     */
    private void applicationResponse(HttpGumResponse gumResponse) {
        do {
            // 接続自体失敗
            if (gumResponse.getStatusCode() != 200) {
                // A retry from this dialog runs LOADER_SEND again, and registRequest then reads
                // the unsent list afresh.
                createCommunicationErrorDialog(LOADER_SEND);
                break;
            }

            HttpSmallholderEntryResponse httpResponse =
                    new HttpSmallholderEntryResponse(gumResponse.getStatusCode(), gumResponse.getResponseHeader(), gumResponse.getResponseBody());
            // 申請結果受信処理
            HttpSmallholderEntryRequestHelper.init();
            HttpGumError error = HttpSmallholderEntryRequestHelper.ParseResponse(httpResponse);
            // On a parsed error no entry is marked as sent, so the same entries stay unsent and
            // can be sent again.
            if (-1 != error.getErrorStringId()) {
                // エラー処理
                showErrorDialog(SmallholderEntryListActivity.this, error.getErrorStringId());
                break;
            }
            updateSentApplication();
        } while (false);
    }

    /**
     * 申請データ更新
     */
    private void updateSentApplication() {
        // Each entry in the snapshot is marked with sendFlag "1" and the current user ID and saved
        // one at a time. If a save throws, the entries saved before it stay marked and the rest do
        // not.
        do {
            // 送信フラグを更新
            try {
                for (UserEntry item : listApplication) {
                    item.sendFlag = "1";
                    item.updateUserId = sharedData.getUserId_2();
                    userService.registSmallholder(item);
                }
                // After a successful send, the message area is shown and the list is fetched again
                // from the server.
                tvMessageDisableId.setVisibility(View.VISIBLE);
                loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
            } catch (Exception e) {
                showErrorDialog(SmallholderEntryListActivity.this, R.string.error_others);
                break;
            }
        } while(false);
    }

    /**
     * エラーダイアログ生成：オフライン・再送信・メニュー画面へ
     */
    private void createCommunicationErrorDialog(int retryId) {
        // Three choices follow a failed connection. Offline switches the shared state to offline,
        // keeps the login, and restarts this screen so it runs without the server. Retry restarts
        // the failed loader by its ID. The third choice returns to the menu.
        DialogUtil.createSelectStatusDialog(
                SmallholderEntryListActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // オフライン処理
                        sharedData.setOffline();
                        sharedData.setLoginState(true);
                        startFuntionActivity(SmallholderEntryListActivity.class);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // retryId is LOADER_SELECT or LOADER_SEND. Since onLoadFinished destroyed
                        // that loader, initLoader creates it anew and repeats the request.
                        loaderManager.initLoader(retryId, new Bundle(), SmallholderEntryListActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // メニュー画面に戻る
                        startFuntionActivity(MenuActivity.class);
                    }
                });
    }

    /**
     * ボタン機能実行
     */
    public void onClick(View view) {
        // Logout, add and send are all handled here. The message area is hidden after every tap,
        // including one on a view this switch does not handle.
        switch (view.getId()) {
            case R.id.tv_login_user:
                // ログアウト
                makeLogoutConfirmDialog();
                break;
            case R.id.btn_add:
                // 一覧選択→登録
                execEditActivity(null);
                break;
            case R.id.btn_send:
                // 未送信データ有りの時に送信要求
                createSendDialog(this);
                break;
        }
        tvMessageDisableId.setVisibility(View.GONE);
    }

    /**
     * 端末の戻るボタンをタップ
     *
     * @return 戻るボタンの場合はfalse
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens a confirmation dialog and returns false without calling
        // super.onKeyDown, so the default back handling in that method does not run. Other keys go
        // to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 戻る確認ダイアログ
                makeReturnConfirmDialog();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ダイアログ生成：個人平取引者登録
     */
    private void createSendDialog(Context context) {
        // 未送信データを抽出
        List<UserEntry> unsendList = userService.getSmallholderUnsendUserEntryList(sharedData.getUserId_2());
        // An empty or null result shows an information dialog instead, so no request is made with
        // nothing to send.
        if (unsendList != null && unsendList.size() > 0) {
            DialogUtil.alertDialogYesNo(
                    context,
                    this.getString(R.string.dialog_title_info),
                    this.getString(R.string.word_smallholder_confirm_send),
                    // 送信へ
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loaderManager.initLoader(LOADER_SEND, new Bundle(), SmallholderEntryListActivity.this);
                        }
                    },
                    // キャンセル
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvMessageDisableId.setVisibility(View.GONE);
                        }
                    },
                    null);
        } else {
            DialogUtil.alertDialogOkButton(context, getString(R.string.dialog_title_info), R.drawable.information, getString(R.string.word_smallholder_empty_send));
        }
    }

    /**
     * 個人平取引者情報画面起動
     *
     * @param item データ
     */
    private void execEditActivity(DataDetail item) {
        // メッセージエリア制御
        tvMessageDisableId.setVisibility(View.GONE);
        // New entries can always be opened. Existing rows open only when UserService reports their
        // status as editable; otherwise the tap does nothing beyond hiding the message area.
        if ((item == null)|| this.userService.isEditable(item.status)) {
            String collectorUserId = null;
            int smallholderIdentificationId = 0;
            if (item != null) {
                collectorUserId = item.collectorUserId;
                smallholderIdentificationId = item.smallholderIdentificationId;
            }
            Intent intent = new Intent(SmallholderEntryListActivity.this, SmallholderEntryActivity.class);
            intent.putExtra("collectorUserId", collectorUserId);
            intent.putExtra("smallholderIdentificationId", smallholderIdentificationId);
            startActivityForResult(intent, RESULT_SUBACTIVITY);
        }
    }

    // ソート
    private void sortList(SortKey key) {
        // Tapping the same header flips the order; a different header starts at ascending.
        // Example: Name, Name, Status gives name ascending, name descending, then status
        // ascending.
        if (this.sortKey == key) {
            // ソートキーが同じならば並びを反転
            sortOrder = (sortOrder == SortOrder.ASC) ? SortOrder.DESC : SortOrder.ASC;
        } else {
            // 異なるなら昇順でセット
            sortOrder = SortOrder.ASC;
        }
        sortKey = key;
        // ソート
        Collections.sort(dataList, new Comparator<DataDetail>() {
            @Override
            public int compare(DataDetail obj1, DataDetail obj2) {
                int result = 0;
                DataDetail src = obj1;
                DataDetail dst = obj2;
                // Descending order swaps the two rows instead of negating the result, so every key
                // is reversed the same way.
                if (sortOrder != SortOrder.ASC) {   // 降順の場合は比較対象を入れ替える
                    src = obj2;
                    dst = obj1;
                }
                Integer s = -1;
                Integer d = -1;
                switch (sortKey) {
                    case STATUS:
                        // Status and group are compared as numbers, and null or empty values count
                        // as -1, so they come first when ascending. Example: groups "9" and "10"
                        // sort as 9 then 10, unlike the string order of the default sort.
                        s = (src.status == null || src.status.isEmpty()) ? -1 : Integer.valueOf(src.status);
                        d = (dst.status == null || dst.status.isEmpty()) ? -1 : Integer.valueOf(dst.status);
                        result = s.compareTo(d);
                        break;
                    case GROUP:
                        s = (src.group == null || src.group.isEmpty()) ? -1 : Integer.valueOf(src.group);
                        d = (dst.group == null || dst.group.isEmpty()) ? -1 : Integer.valueOf(dst.group);
                        result = s.compareTo(d);
                        break;
                    // Name and phone are compared as plain strings, which is case-sensitive.
                    case NAME:
                        result = src.name.compareTo(dst.name);
                        break;
                    case PHONE:
                        result = src.phone.compareTo(dst.phone);
                        break;
                }
                return result;
            }
        });
        // ソートアイコン更新
        updatesortIndicator(R.id.title_col1, R.string.word_status, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col2, R.string.word_group, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col3, R.string.word_smallholder_entry_name, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col4, R.string.word_smallholder_entry_phone, R.string.word_sort_order_none);
        switch (sortKey) {
            case STATUS:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col1, R.string.word_status, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col1, R.string.word_status, R.string.word_sort_order_desc);
                }
                break;
            case GROUP:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col2, R.string.word_group, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col2, R.string.word_group, R.string.word_sort_order_desc);
                }
                break;
            case NAME:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col3, R.string.word_smallholder_entry_name, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col3, R.string.word_smallholder_entry_name, R.string.word_sort_order_desc);
                }
                break;
            case PHONE:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col4, R.string.word_smallholder_entry_phone, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col4, R.string.word_smallholder_entry_phone, R.string.word_sort_order_desc);
                }
                break;
        }
        // リスト更新
        ListView listView = (ListView) findViewById(R.id.lv_smallholder_entry_data_list);
        // Only the order of dataList changes, so the new adapter shows the same rows in the new
        // order.
        listView.setAdapter(new ListAdapter(this, dataList));
    }

    // 個人平取引者リスト用アダプタ
    class ListAdapter extends ArrayAdapter<DataDetail> {
        /**
         * Keeps the list it was given, which is the activity's dataList, so the click handlers
         * read the rows in their current order.
         */
        private LayoutInflater inflater;
        List<DataDetail> dataList;

        public ListAdapter(Context context, List<DataDetail> list) {
            super(context, 0, list);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataList = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // リストのアイテム画面を作成
            if (convertView == null) {
                // Inflated only when there is no recycled row view, so every field and listener
                // below must be set on each call.
                convertView = inflater.inflate(R.layout.layout_smallholder_entry_list_row, parent, false);
            }

            // リスト1行分のデータを取得
            DataDetail row = getItem(position);

            // リスト1行分の画面部品と取得したデータをバインド
            TextView tv1 = (TextView) convertView.findViewById(R.id.col1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.col2);
            TextView tv3 = (TextView) convertView.findViewById(R.id.col3);
            TextView tv4 = (TextView) convertView.findViewById(R.id.col4);

            // 未応答は表示なし
            String statusName = dataList.get(position).getStatusName();
            tv1.setText(!statusName.equals(getString(R.string.word_user_entry_status_none)) ? dataList.get(position).getStatusName() : "");
            // Every cell in the row opens the same row in execEditActivity. The position is
            // captured for each bind, so a recycled view always opens the row it currently shows.
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataDetail action = dataList.get(position);
                    execEditActivity(action);
                }
            });

            tv2.setText(dataList.get(position).group);
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataDetail action = dataList.get(position);
                    execEditActivity(action);
                }
            });
            tv3.setText(dataList.get(position).name);
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataDetail action = dataList.get(position);
                    execEditActivity(action);
                }
            });
            tv4.setText(dataList.get(position).phone);
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataDetail action = dataList.get(position);
                    execEditActivity(action);
                }
            });

            return convertView;
        }
    }
}

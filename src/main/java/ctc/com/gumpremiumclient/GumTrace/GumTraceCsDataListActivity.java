/*
 * Shows a list of trade history records fetched from the server, filtered and sorted by conditions
 * the user sets in a find dialog. The find conditions are saved in preferences under keys prefixed
 * with the function name. The dialog reads them to fill its widgets and writes them when the user
 * confirms. searchRequest reads them back to build the GET request, so preferences are the channel
 * between the dialog and the request. Loader id LOADER_MESSAGE fetches notices at start and
 * LOADER_SELECT runs the search; onLoadFinished destroys the loader and dispatches on its id.
 * searchResponse copies the helper's static results into dataList and update() rebinds the list
 * and header sort indicators. tmpFindDataDateString and dateMode carry the from/to dates between
 * the find dialog, its date picker and the confirm handler.
 */
package ctc.com.gumpremiumclient.GumTrace;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import ctc.com.gumpremiumclient.Logic.HttpGumTraceCsDataListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpGumTraceCsDataListResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.TrackNoSelectDlg;
import ctc.com.gumpremiumclient.Util.AutoLogoutUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.PreferenceUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is both the click listener for its buttons and the callback for both loaders, so
 * every request and response passes back through this one instance; the loader id picks which
 * request is built and which response handler runs.
 */
public class GumTraceCsDataListActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "GumTraceCsDataListActivity";
    /**
     * Rows shown in the list. searchResponse replaces this with a new list and clearList empties
     * it; the adapter holds the list reference given to it in update(), so update() must run again
     * after a replacement.
     */
    List<TradeDataDetail> dataList = new ArrayList<GumTraceCsDataListActivity.TradeDataDetail>();

    private TrackNoSelectDlg trackDlg = null;
    /**
     * Slot 0 is the from date and slot 1 the to date, as yyyy/MM/dd text. readFineData fills them
     * from saved conditions, the date picker and the clear icons edit them, and the find confirm
     * handler copies them into the saved conditions. They are null when no bound is set.
     */
    String[] tmpFindDataDateString = new String[]{null, null};
    private boolean   debugMode                       = false;

    /**
     * onCreateLoader and onLoadFinished both switch on these ids to pair each request with its
     * response handler.
     */
    private final int LOADER_MESSAGE = 1; // お知らせの取得
    private final int LOADER_SELECT = 3; // 取引データ履歴一覧の取得

    /**
     * Index into tmpFindDataDateString for the date picker: 0 edits the from slot, 1 the to slot.
     * It is set by the date field listeners just before createDatePicker opens.
     */
    private int       dateMode = 0;
    /**
     * Date text views of the currently open find dialog. They are reassigned each time
     * createFindDataDialog runs and are written by the date picker's dismiss listener.
     */
    private TextView  tvTradeDatePickerFrom               = null;
    private TextView  tvTradeDatePickerTo               = null;

    /**
     * Suffixes of preference keys; each value is stored as getFunctionName() + "_" + suffix so
     * this screen's conditions stay apart from other screens'. FIND_DATA_VALID marks that a
     * condition set has been written.
     */
    private final String FIND_DATA_VALID                   = "FIND_DATA_VALID";
    private final String FIND_DATA_CONFIRM_DATE_FROM       = "FIND_DATA_CONFIRM_DATE_FROM";
    private final String FIND_DATA_CONFIRM_DATE_TO         = "FIND_DATA_CONFIRM_DATE_TO";
    private final String FIND_DATA_SORT_CONFIRM_DATE       = "FIND_DATA_SORT_CONFIRM_DATE";
    private final String FIND_DATA_GUM_AMOUNT              = "FIND_DATA_GUM_AMOUNT";
    private final String FIND_DATA_SORT_GUM_AMOUNT         = "FIND_DATA_SORT_GUM_AMOUNT";
    private final String FIND_DATA_GROUP                   = "FIND_DATA_GROUP";
    private final String FIND_DATA_SORT_GROUP              = "FIND_DATA_SORT_GROUP";
    private final String FIND_DATA_COLLECTOR_NAME          = "FIND_DATA_COLLECTOR_NAME";
    private final String FIND_DATA_SORT_COLLECTOR_NAME     = "FIND_DATA_SORT_COLLECTOR_NAME";
    private final String FIND_DATA_SMALLHOLDER_NAME        = "FIND_DATA_SMALLHOLDER_NAME";
    private final String FIND_DATA_SORT_SMALLHOLDER_NAME   = "FIND_DATA_SORT_SMALLHOLDER_NAME";

    public GumTraceCsDataListActivity() {
    }

    /**
     * 1. 機能ID｢GUM_CS_LIST｣をセットしてから"super.onCreate(savedInstanceState);"を呼び出す。
     * 2. Viewの描画を行う。
     * 3. タイトルバーを設定する。
     * 4. 'onClick'通知先を設定する -- この画面独自のボタン＆共通メニューのログアウトボタン
     * 5. お知らせ表示を初期化する。
     * 6. お知らせを問い合わせるローダーを実行する。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // functionId is also handed to MessageInfoUtil.response in onLoadFinished when the notice
        // result arrives.
        functionId = Constant.FunctionID.GUM_CS_LIST;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_cs_data_list);

        initActivity(getString(R.string.word_gum_trace_cs_data_list), false, MenuActivity.class);
        // Both find buttons are dispatched in onClick below: settings opens the find dialog, clear
        // drops the saved conditions and empties the list.
        setOnclickListner(this, R.id.btn_find_settings);
        setOnclickListner(this, R.id.btn_find_clear);
        // Header column visibility depends on the organization code: collectors hide column 3, all
        // other organizations hide columns 4 and 5.
        if (sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR) {
            TextView tvCol3 = (TextView) findViewById(R.id.title_col3);
            tvCol3.setVisibility(View.GONE);
        }
        else {
            TextView tvColx = (TextView)findViewById(R.id.title_col4);
            tvColx.setVisibility(View.GONE);
            tvColx = (TextView)findViewById(R.id.title_col5);
            tvColx.setVisibility(View.GONE);
        }

        // The logout target reaches onClick as R.id.tv_login_user and opens the logout
        // confirmation.
        setOnclickListner4Logout(this);
        // Only the notice loader is started at creation; no search runs here, so the list stays
        // empty until the user confirms the find dialog.
        setupMessageInfo(this);

        // ---------------------------------------------------------------------
        // ここから独自処理
        // （お知らせの取得）
        // ---------------------------------------------------------------------
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);

    }

    /**
     * Never returns null: readFineData gives either the saved conditions or an empty
     * FindRequestData whose fields are null and whose date array holds two nulls.
     */
    private FindRequestData loadFindData(Context context) {
        FindRequestData rtn = readFineData(context);

        return rtn;
    }
    // ==========================================================================
    // 非同期的に呼び出されるバックグラウンド処理
    // ==========================================================================
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        Loader<HttpGumResponse> loader = null;
        HttpGumRequest request = new HttpGumRequest();

        // The progress dialog is opened for whichever request is built; endProgressDialog in
        // onLoadFinished closes it. An id other than the two handled leaves loader null.
        showProgressDialog();
        switch (id) {
            case LOADER_MESSAGE: // お知らせの取得
                loader = MessageInfoUtil.createRequest(this);
                break;
            case LOADER_SELECT: // 取引データ履歴一覧の取得
                loader = searchRequest();
                break;
        }

        return loader;
    }

    // ---------------------------------------------------------------------
    // （取引データ履歴一覧の取得：リクエスト）
    // ---------------------------------------------------------------------
    private HttpGumAsyncTask searchRequest() {
        HttpGumRequest request = new HttpGumRequest();

        // Conditions come back from preferences rather than from the dialog widgets, so
        // executeFind must write them before it starts this loader.
        FindRequestData findData = loadFindData(this);

        // The request is a GET to this path under BuildConfig.SERVER_URI, with both timeouts set
        // to 10000 and a retry count of 2 passed to HttpGumRequest.
        request.setUrl(BuildConfig.SERVER_URI + "/rubberTransactionHistoryCoSh");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        // A copy of the dates so the converted strings do not overwrite the yyyy/MM/dd values in
        // findData. A slot that is null, one character long or fails conversion is sent as null,
        // meaning no bound on that side.
        String[] confirmDate = new String[] {findData.confirmDate[0], findData.confirmDate[1]};

        // yyyy/MM/dd の日付をUTCの日時文字列に変換する
        if (findData.confirmDate[0] != null && findData.confirmDate[0].length() > 1) {
            try {
                // Takes characters 0-3, 5-6 and 8-9 of yyyy/MM/dd to form yyyyMMdd, then appends
                // 000000 so the lower bound is the start of that local day before conversion to
                // UTC.
                String tmp = findData.confirmDate[0].substring(0, 4) + findData.confirmDate[0].substring(5,7) + findData.confirmDate[0].substring(8,10);
                confirmDate[0] = DatetimeUtil.convertLocalToUTCTimeStr(tmp + "000000");
            } catch (Exception ex) {
                // A string shorter than ten characters throws on substring, as can the conversion;
                // either way the lower bound is dropped rather than stopping the search.
                confirmDate[0] = null;
            }
        }
        if (findData.confirmDate[1] != null && findData.confirmDate[1].length() > 1) {
            try {
                String tmp = findData.confirmDate[1].substring(0, 4) + findData.confirmDate[1].substring(5,7) + findData.confirmDate[1].substring(8,10);
                // The upper bound gets 235959 so the whole of the last selected local day falls
                // inside the range.
                confirmDate[1] = DatetimeUtil.convertLocalToUTCTimeStr(tmp + "235959");
            } catch (Exception ex) {
                confirmDate[1] = null;
            }
        }

        // Sort orders are saved as the spinner's display labels; each is turned into a code by
        // getSortOderCode here, only when the request is built.
        request.setRequestData(HttpGumTraceCsDataListHelper.CreateRequest(
                findData.loginId,
                getSortOderCode(this, findData.sortOrderConfirmDate),
                getSortOderCode(this, findData.sortOrderGroup),
                findData.group,
                getSortOderCode(this, findData.sortOrderSmallholderName),
                findData.smallholderName,
                getSortOderCode(this, findData.sortOrderCollectorName),
                findData.collectorName,
                confirmDate[0],
                confirmDate[1]
        ));

        // The task is returned as the loader; its result arrives in onLoadFinished under id
        // LOADER_SELECT.
        HttpGumAsyncTask async = new HttpGumAsyncTask(this, request);

        return async;
    }

    /**
     * Compares the saved label with the localized spinner labels: the ascending label gives "1",
     * the descending label gives "2", and the none label, null or any other text gives "0". For
     * example a saved descending label yields "2".
     */
    private String getSortOderCode(Context context, String sortOrder) {
        String SORT_ORDER_NONE= context.getString(R.string.word_sort_order_none);
        String SORT_ORDER_ASC= context.getString(R.string.word_sort_order_asc);
        String SORT_ORDER_DESC= context.getString(R.string.word_sort_order_desc);
        return SORT_ORDER_ASC.equals(sortOrder) ? "1" :  SORT_ORDER_DESC.equals(sortOrder) ? "2" : "0";
    }

    // ==========================================================================
    // 非同期処理（スレッド）が完了すると呼び出される処理（コールバック）
    // ==========================================================================
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse argResponse) {

        int id = loader.getId();

        HttpGumResponse response = argResponse;

        // Destroying the loader before handling its result means the next initLoader with the same
        // id creates and runs a new loader instead of handing back this finished one, which lets a
        // search be repeated.
        loaderManager.destroyLoader(id);
        // Closes the progress dialog opened in onCreateLoader, for both ids.
        endProgressDialog();
        switch (id) {
            case LOADER_MESSAGE: // お知らせの取得
                TextView messageView = (TextView) findViewById(R.id.tv_message);
                TextView messageCountView = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout messageLayout = (FrameLayout)findViewById(R.id.form_message2);
                // The notice result is rendered into the three notice views, together with the
                // current location and functionId.
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), response, messageLayout, messageView, messageCountView);
                break;
            case LOADER_SELECT: // 取引データ履歴一覧の取得
                searchResponse(response);
                break;
        }
    }

    /**
     * Builds a status-200 response in memory whose body holds a result_code and a ten-row data
     * array, without any network call.
     */
    private HttpGumResponse dummyResponse() {
        HttpGumResponse response = new HttpGumResponse();
        response.setStatusCode(HttpURLConnection.HTTP_OK);
        response.addResponseBody("{\"result_code\":\"000\",\"data\":[{  \"tradeDate\":\"2021/08/15 10:00\",  \"tradeAmount\":\"10\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder1\"},{  \"tradeDate\":\"2021/08/15 10:00\",  \"tradeAmount\":\"10\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder2\"},{  \"tradeDate\":\"2021/08/15 10:00\",  \"tradeAmount\":\"10\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder4\"},{  \"tradeDate\":\"2021/08/10 9:00\",  \"tradeAmount\":\"5\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder3\"},{  \"tradeDate\":\"2021/08/09 16:30\",  \"tradeAmount\":\"20\",  \"group\":\"GROUP-2\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder5\"},{  \"tradeDate\":\"2021/08/08 17:10\",  \"tradeAmount\":\"10\",  \"group\":\"GROUP-2\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder6\"},{  \"tradeDate\":\"2021/08/08 16:20\",  \"tradeAmount\":\"5\",  \"group\":\"GROUP-2\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder7\"},{  \"tradeDate\":\"2021/08/08 13:30\",  \"tradeAmount\":\"10\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder1\"},{  \"tradeDate\":\"2021/08/07 11:00\",  \"tradeAmount\":\"5\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder3\"},{  \"tradeDate\":\"2021/08/07 10:30\",  \"tradeAmount\":\"10\",  \"group\":\"GROUP-1\",  \"collectorName\":\"collector1\",  \"smallholderName\":\"smallholder4\"}]}");
        return response;
    }

    // ---------------------------------------------------------------
    // 取引データ履歴一覧の取得：レスポンス
    // ---------------------------------------------------------------
    private void searchResponse(HttpGumResponse response) {

        // もしHTTPステータスコードが「200」以外の場合は共通エラーへ
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            // A status other than 200 shows the shared communication error dialog and leaves
            // dataList and the list view as they were.
            createCommunicationErrorDialog(LOADER_SELECT);
            Log.d(TAG, "910");
            return;
        }

        HttpGumTraceCsDataListResponse httpResponse = new HttpGumTraceCsDataListResponse(response.getStatusCode(), response.getResponseHeader(), response.getResponseBody());
        // searchResults is static on the helper, so it is reset before parsing to keep rows from
        // an earlier search out of this one.
        HttpGumTraceCsDataListHelper.init();
        HttpGumError httpError = HttpGumTraceCsDataListHelper.ParseResponse(httpResponse);
        // An error string id of -1 means no error. NoData shows its dialog and stops; ExceedMax
        // shows its dialog but falls through so the returned rows are still listed; any other
        // error shows its message text and stops.
        if (-1 != httpError.getErrorStringId()) {
            if (Errors.CSGumHistoryList.NoData.toString().equals(httpError.getError())) {
                showErrorDialog(this, httpError.getErrorStringId());
                return;
            }
            else if (Errors.CSGumHistoryList.ExceedMax.toString().equals(httpError.getError())) {
                showErrorDialog(this, httpError.getErrorStringId());
            }
            else {
                showErrorStringDialog(this, getString(httpError.getErrorStringId()));
                return;
            }
        }
        
        // With no rows, the no-data dialog is shown unless the ExceedMax dialog was already shown
        // above; in both cases the list is left unchanged.
        if (HttpGumTraceCsDataListHelper.searchResults.size() < 1) {
            if (!Errors.CSGumHistoryList.ExceedMax.toString().equals(httpError.getError())) {
                showErrorDialog(this, R.string.error_gum_history_list_nodata);
            }
            return;
        }

        HashMap<String, String> map;
        // A new list is built for each search; update() below binds it to a new adapter.
        dataList = new ArrayList<GumTraceCsDataListActivity.TradeDataDetail>();
        for (int i = 0; i < HttpGumTraceCsDataListHelper.searchResults.size(); i ++) {
            map = HttpGumTraceCsDataListHelper.searchResults.get(i);
            GumTraceCsDataListActivity.TradeDataDetail tmp = new GumTraceCsDataListActivity.TradeDataDetail();
            // Each result row is a map keyed by the response's ParamKey names; a key absent from
            // the map leaves that field null.
            tmp.tradeDate = map.get(HttpGumTraceCsDataListResponse.ParamKey.tradeDate.getKey());
            tmp.transactionAmount = map.get(HttpGumTraceCsDataListResponse.ParamKey.transactionAmount.getKey());
            tmp.collectorGroup = map.get(HttpGumTraceCsDataListResponse.ParamKey.collectorGroup.getKey());
            tmp.collectorName = map.get(HttpGumTraceCsDataListResponse.ParamKey.collectorName.getKey());
            tmp.smallholderUserName = map.get(HttpGumTraceCsDataListResponse.ParamKey.smallholderUserName.getKey());
            try {
                String localDate = map.get(HttpGumTraceCsDataListResponse.ParamKey.tappingStartDate.getKey());
                // A null or empty tapping start date is turned into "" through the catch below, so
                // after parsing this field is never null.
                if (localDate == null || localDate.isEmpty()) {
                    throw new RuntimeException();
                }
                tmp.tappingStartDate = localDate;
            }
            catch (Exception ex) {
                tmp.tappingStartDate = "";
            }
            try {
                String localDate = map.get(HttpGumTraceCsDataListResponse.ParamKey.tappingEndDate.getKey());
                // Same rule as the start date: a missing or empty end date becomes "".
                if (localDate == null || localDate.isEmpty()) {
                    throw new RuntimeException();
                }
                tmp.tappingEndDate = localDate;
            }
            catch (Exception ex) {
                tmp.tappingEndDate = "";
            }
            dataList.add(tmp);
        }

        // Rebinds the list to the new dataList and refreshes the header sort indicators.
        update();
    }

    private void createCommunicationErrorDialog(final int executeFunctionId) {
        // The OK handler only clears currentDialog; no retry is started, the user has to run the
        // search again.
        DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentDialog = null;
            }
        });
    }

    /**
     * Every condition is stored under its function-scoped key, then the valid flag is set to true,
     * so any later readFineData takes the saved values instead of the empty default.
     */
    private void writeFindData(Context context, FindRequestData data) {
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_FROM, data.confirmDate[0]);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_TO, data.confirmDate[1]);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_GROUP, data.group);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME, data.collectorName);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SMALLHOLDER_NAME, data.smallholderName);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_CONFIRM_DATE, data.sortOrderConfirmDate);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_GROUP, data.sortOrderGroup);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME, data.sortOrderCollectorName);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_SMALLHOLDER_NAME, data.sortOrderSmallholderName);
        PreferenceUtil.putBoolean(context, getFunctionName() + "_" + FIND_DATA_VALID, true);
    }
    /**
     * All keys are read whatever the valid flag says, but they are used only when the flag is
     * true; in that case the saved dates are also copied into tmpFindDataDateString so the dialog
     * and the date picker start from them. The login id comes from sharedData, not from
     * preferences.
     */
    private FindRequestData readFineData(Context context) {
        FindRequestData rtn = null;

        boolean valid                 = PreferenceUtil.getBoolean(context, getFunctionName() + "_" + FIND_DATA_VALID);
        String[]  confirmDate          = new String[]{PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_FROM)
                , PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_TO)};
        String sortOrderConfirmDate = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_CONFIRM_DATE);
        String sortOrderAmount      = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT);
        String group                = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_GROUP);
        String sortOrderGroup   = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_GROUP);
        String collectorName   = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME);
        String sortOrderCollectorName      = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME);
        String smallholderName      = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SMALLHOLDER_NAME);
        String sortOrderSmallholderName   = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_SMALLHOLDER_NAME);
        if(valid) {
            rtn = new FindRequestData(sharedData.getUserId_2(), sortOrderConfirmDate, confirmDate, sortOrderAmount
                    , sortOrderGroup, group, sortOrderCollectorName, collectorName, sortOrderSmallholderName, smallholderName);
            tmpFindDataDateString[0] = rtn.confirmDate[0];
            tmpFindDataDateString[1] = rtn.confirmDate[1];
        } else {
            // Without a valid saved set the result is an empty object with a null login id, and
            // tmpFindDataDateString is left as it was.
            rtn = new FindRequestData();
        }

        return rtn;
    }
    /**
     * Removes every saved key including the valid flag and clears both date slots, so the next
     * readFineData returns the empty default.
     */
    private void clearFindData(Context context) {
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_FROM);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_TO);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_GUM_AMOUNT);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_GROUP);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SMALLHOLDER_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_CONFIRM_DATE);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_GROUP);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_SMALLHOLDER_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_VALID);
        tmpFindDataDateString[1] = null;
        tmpFindDataDateString[0] = null;
    }
    private void createFindDataDialog(final Context context) {
        // The dialog starts from the saved conditions; when they are valid this also reloads
        // tmpFindDataDateString from them.
        FindRequestData data = loadFindData(context);
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.dialog_gum_trace_cs_data_list_find_data, (ViewGroup) ((Activity)context).findViewById(R.id.layout_root));

        ((TextView) layout.findViewById(R.id.tv_confirm_date_from)).setText(data.confirmDate[0]);
        ((TextView) layout.findViewById(R.id.tv_confirm_date_to)).setText(data.confirmDate[1]);

        // 小農家の場合は「小農家」「グループ」の条件を表示しない
        if (sharedData.getOrganizationCode() == Constant.Organization.SMALLHOLDER) {
            // Any organization other than smallholder instead hides the collector condition rows.
            layout.findViewById(R.id.smallholder1_area).setVisibility(View.GONE);
            layout.findViewById(R.id.smallholder2_area).setVisibility(View.GONE);
            layout.findViewById(R.id.group1_area).setVisibility(View.GONE);
            layout.findViewById(R.id.group2_area).setVisibility(View.GONE);
        }
        else {
            layout.findViewById(R.id.collector1_area).setVisibility(View.GONE);
            layout.findViewById(R.id.collector2_area).setVisibility(View.GONE);
        }

        Spinner sp =(Spinner)layout.findViewById(R.id.sp_find_group);
        GumOpenHelper dbOpenHelper = new GumOpenHelper(context);

        // The group spinner has limit + 1 entries: index 0 is the no-select label and indices 1 to
        // limit hold the numbers as text. For example limit 3 gives the label, "1", "2", "3".
        int limit = dbOpenHelper.getUtilityService().getLimitGroupSub();

        final String[] initQuery = new String[limit + 1];
        initQuery[0] = getString(R.string.word_no_select_data);
        for (int i = 1; i < limit + 1; i ++) {
            initQuery[i] = String.valueOf(i);
        }
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, initQuery);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(spAdapter);
        // Restores the saved group by matching its text against the entries; if nothing matches
        // the selection stays at index 0.
        if (data.group != null && data.group.length() > 0) {
            for(int i = 0; i < initQuery.length; i ++) {
                if (data.group.equals(initQuery[i])) {
                    sp.setSelection(i);
                    break;
                }
            }
        }
        ((EditText)layout.findViewById(R.id.ed_find_smallholder)).setText(data.smallholderName);
        ((EditText)layout.findViewById(R.id.ed_find_collector)).setText(data.collectorName);

        ((ImageView) layout.findViewById(R.id.iv_clear_confirm_date_from)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each clear icon and date field refreshes the auto-logout alarm before doing its
                // work, so using the dialog counts as activity.
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                ((TextView) tvTradeDatePickerFrom).setText("");
                // Emptying the slot, not just the text, is what makes the confirm handler save and
                // send no lower bound.
                tmpFindDataDateString[0] = null;
            }
        });
        ((ImageView) layout.findViewById(R.id.iv_clear_confirm_date_to)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                ((TextView) tvTradeDatePickerTo).setText("");
                // Same as the from date: the slot is cleared so no upper bound is saved.
                tmpFindDataDateString[1] = null;
            }
        });
        ((ImageView) layout.findViewById(R.id.iv_clear_smallholder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                ((EditText)layout.findViewById(R.id.ed_find_smallholder)).setText("");
            }
        });
        ((ImageView) layout.findViewById(R.id.iv_clear_collector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                ((EditText)layout.findViewById(R.id.ed_find_collector)).setText("");
            }
        });
        ((ImageView) layout.findViewById(R.id.iv_clear_group)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                ((Spinner)layout.findViewById(R.id.sp_find_group)).setSelection(0);
            }
        });
        // The confirm handler reads the widgets only when it is clicked, so the date fields and
        // sort spinners wired after this call still feed it.
        currentDialog = DialogUtil.alertDialogCustomYesNoModal(context, getString(R.string.word_find_setting), layout, getString(R.string.word_find)
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                // Built fresh from the widgets rather than from the loaded data, so loginId stays
                // null here; it is filled from sharedData when the conditions are read back.
                FindRequestData data = new FindRequestData();
                try {
                    // Dates come from the shared slots set by the date picker and clear icons, not
                    // from the date text views.
                    data.confirmDate[0] = tmpFindDataDateString[0];
                    data.confirmDate[1] = tmpFindDataDateString[1];
                    String tmpSmallholderName = ((EditText) layout.findViewById(R.id.ed_find_smallholder)).getText().toString();
                    // Text that is empty or only whitespace is saved as null, otherwise it is
                    // saved trimmed.
                    data.smallholderName = tmpSmallholderName == null || tmpSmallholderName.trim().length() == 0 ? null :  tmpSmallholderName.trim();
                    String tmpCollectorName = ((EditText) layout.findViewById(R.id.ed_find_collector)).getText().toString();
                    data.collectorName = tmpCollectorName == null || tmpCollectorName.trim().length() == 0 ? null :  tmpCollectorName.trim();
                    Spinner spTmp = (Spinner)layout.findViewById(R.id.sp_find_group);
                    int idx = spTmp.getSelectedItemPosition();
                    // Position 0 (the no-select label) and -1 (nothing selected) both give a null
                    // group; any other position gives its number text.
                    data.group = idx >= 0 && idx != 0 ? initQuery[idx] : null;
                    spTmp = (Spinner) layout.findViewById(R.id.sp_sort_oder_group);
                    // Sort orders are taken as spinner display labels; getSortOderCode converts
                    // them to codes only when the request is built.
                    data.sortOrderGroup = getSpinnerSelectedItem(context, spTmp, getString(R.string.word_sort_order_none));

                    spTmp = (Spinner) layout.findViewById(R.id.sp_sort_oder_smallholder);
                    data.sortOrderSmallholderName = getSpinnerSelectedItem(context, spTmp, getString(R.string.word_sort_order_none));

                    spTmp = (Spinner) layout.findViewById(R.id.sp_sort_oder_confirm_date);
                    data.sortOrderConfirmDate = getSpinnerSelectedItem(context, spTmp, getString(R.string.word_sort_order_none));

                    spTmp = (Spinner) layout.findViewById(R.id.sp_sort_oder_collector);
                    data.sortOrderCollectorName = getSpinnerSelectedItem(context, spTmp, getString(R.string.word_sort_order_none));

                    // Saves these conditions and starts the search loader.
                    executeFind(context, data);
                } catch (Exception ex) {
                    // Any exception while reading the widgets shows a toast with its message, and
                    // no search is started.
                    Toast.makeText(context, "ERROR:execute find.\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // currentDialog is cleared whether or not the search was started.
                currentDialog = null;
            }
        }, getString(R.string.btn_caption_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing only drops the dialog reference; nothing is saved.
                currentDialog = null;
            }
        }, true, true);

        // The fields are pointed at this dialog's views each time it opens, so the date picker's
        // dismiss listener updates the dialog that is on screen.
        tvTradeDatePickerFrom = (TextView) layout.findViewById(R.id.tv_confirm_date_from);
        tvTradeDatePickerFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                // Selects slot 0 of tmpFindDataDateString for the picker's result.
                dateMode = 0; // from
                createDatePicker(context);
            }
        });
        tvTradeDatePickerTo = (TextView) layout.findViewById(R.id.tv_confirm_date_to);
        tvTradeDatePickerTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                // Selects slot 1 of tmpFindDataDateString for the picker's result.
                dateMode = 1; // to
                createDatePicker(context);
            }
        });
        // Returning false lets the touch continue to normal handling after the alarm refresh.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                return false;
            }
        });

        // One adapter is shared by all four sort spinners; its order of none, ascending,
        // descending matches the codes "0", "1", "2" in getSortOderCode.
        String[] initQuerySortOder = new String[]{context.getString(R.string.word_sort_order_none), context.getString(R.string.word_sort_order_asc), context.getString(R.string.word_sort_order_desc)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, initQuerySortOder);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spSortConfirmDate = (Spinner) layout.findViewById(R.id.sp_sort_oder_confirm_date);
        spSortConfirmDate.setAdapter(adapter);
        // With no saved value, the trade date sort starts at descending; the other three spinners
        // are set from their saved values, which may be null.
        if (data.sortOrderConfirmDate == null) {
            setSpinnerSelectedIdx(context, spSortConfirmDate, initQuerySortOder, context.getString(R.string.word_sort_order_desc));
        }
        else {
            setSpinnerSelectedIdx(context, spSortConfirmDate, initQuerySortOder, data.sortOrderConfirmDate);
        }
        Spinner spSortGroup = (Spinner) layout.findViewById(R.id.sp_sort_oder_group);
        spSortGroup.setAdapter(adapter);
        setSpinnerSelectedIdx(context, spSortGroup, initQuerySortOder, data.sortOrderGroup);
        Spinner spSortSmallholder = (Spinner) layout.findViewById(R.id.sp_sort_oder_smallholder);
        spSortSmallholder.setAdapter(adapter);
        setSpinnerSelectedIdx(context, spSortSmallholder, initQuerySortOder, data.sortOrderSmallholderName);
        Spinner spSortCollector = (Spinner) layout.findViewById(R.id.sp_sort_oder_collector);
        spSortCollector.setAdapter(adapter);
        setSpinnerSelectedIdx(context, spSortCollector, initQuerySortOder, data.sortOrderCollectorName);

        // Scrollviewにフォーカスを移す
        ScrollView layoutRootX = (ScrollView) layout.findViewById(R.id.layout_rootx);
        layoutRootX.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        layoutRootX.setFocusable(true);
        layoutRootX.setFocusableInTouchMode(true);
        layoutRootX.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the scroll area pulls focus onto it, which takes focus away from any
                // edit field that had it.
                view.requestFocusFromTouch();
                return false;
            }
        });

        // This also writes the loaded conditions back through writeFindData, which sets the valid
        // flag, and refreshes the header labels behind the dialog.
        updateSortIndicator(context, data);
    }

    /**
     * Saves the given conditions first, then updates the sort indicator of header columns 1, 3, 4
     * and 5 from the saved sort labels.
     */
    private void updateSortIndicator(Context context, FindRequestData data) {
        writeFindData(context, data);

        updatesortIndicator(context, R.id.title_col1, R.string.word_gum_trace_cs_data_trade_date, data.sortOrderConfirmDate);
        updatesortIndicator(context, R.id.title_col3, R.string.word_gum_trace_cs_collector_name, data.sortOrderCollectorName);
        updatesortIndicator(context, R.id.title_col4, R.string.word_group, data.sortOrderGroup);
        updatesortIndicator(context, R.id.title_col5, R.string.word_gum_trace_cs_smallholder_name, data.sortOrderSmallholderName);
    }

    /**
     * Looks up the header view and its label text and hands both with the sort label to
     * updateSortState.
     */
    private void updatesortIndicator(Context context, int txtId, int labelId, String sortOrder) {
        updateSortState(context, (TextView) findViewById(txtId), getString(labelId), sortOrder);
    }
    private void executeFind(Context context, FindRequestData data) {
        new HashMap<>();

        // Must come before the loader starts, because searchRequest reads the conditions back from
        // preferences.
        writeFindData(context, data);

        // Empties the list and the helper's static results and rebinds, so the old rows vanish
        // while the request runs.
        clearList(this);
        dataList.clear();
        // onLoadFinished destroyed any earlier LOADER_SELECT loader, so this creates a new loader
        // and sends a new request.
        loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
    }
    private void executeFindWithNoFindData(Context context) {
        // Clears both date slots so the find dialog and date picker start without bounds; no
        // request is sent.
        tmpFindDataDateString[1] = null;
        tmpFindDataDateString[0] = null;
        clearFindData(context);

        // update() inside clearList reloads the now-empty conditions and writes them back, which
        // sets the valid flag again with empty values.
        clearList(this);
    }
    private void createDatePicker(Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds a modal dialog around a DatePicker; apply stores the chosen date, cancel leaves
        // the slots alone.
        final View datePickerView = layoutInflater.inflate(R.layout.dialog_date_picker, (ViewGroup) ((Activity) context).findViewById(R.id.layout_root));

        final DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.date_picker);
        currentDialog = DialogUtil.alertDialogCustomYesNoModal(context, context.getString(R.string.word_date_setting),datePickerView,
                context.getString(R.string.word_apply),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, so one is added; the zero-padded
                        // yyyy/MM/dd form makes string order match date order, e.g. month index 0
                        // is written as 01.
                        tmpFindDataDateString[dateMode]
                                = String.format("%04d/%02d/%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                        int toPos;
                        int fromPos;
                        // For the two modes used here, the to slot is 1 and the from slot is 0.
                        toPos = dateMode == 0 || dateMode == 1 ? 1 : 3;
                        fromPos = dateMode == 0 || dateMode == 1 ? 0 : 2;
                        // Only a to date strictly earlier than the from date fails; equal dates
                        // pass because compareTo must be below zero. On failure the date just
                        // picked is cleared and an error dialog is shown over the picker.
                        if (tmpFindDataDateString[toPos] != null && tmpFindDataDateString[toPos].length() >= 0
                                && tmpFindDataDateString[fromPos] != null && tmpFindDataDateString[fromPos].length() >= 0
                                && tmpFindDataDateString[toPos].compareTo(tmpFindDataDateString[fromPos]) < 0  ){
                            // 終了日が開始日より前の場合は選択した日付を取り消してエラーを表示する
                            tmpFindDataDateString[dateMode] = null;
                            showDialogOnDialog(GumTraceCsDataListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_entry);

                        }
                    }
                },
                context.getString(R.string.word_cancel),
                null,
                true,
                true
        );
        // On apply or cancel both date fields are refreshed from the slots, so a rejected or
        // cleared date shows as empty.
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tvTradeDatePickerFrom.setText(tmpFindDataDateString[0]);
                tvTradeDatePickerTo.setText(tmpFindDataDateString[1]);
                currentDialog = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void update() {
        // A new adapter is built over the current dataList each time, then the saved conditions
        // are reloaded to refresh the header sort indicators, which also writes them back.
        ListView lv = (ListView) findViewById(R.id.lv_gum_trace_data_list);
        lv.setAdapter(new GumListAdapter(this, dataList));

        FindRequestData data = loadFindData(this);
        updateSortIndicator(this, data);
    }

    @Override
    public void onClick(View view) {
        // Find clear drops saved conditions and empties the list without searching; find settings
        // opens the dialog, whose confirm starts the search.
        switch (view.getId()) {
            case R.id.btn_find_clear:
                executeFindWithNoFindData(this);
                break;
            case R.id.btn_find_settings:
                createFindDataDialog(this);
                break;
            case R.id.tv_login_user:
                // ログアウトの確認ダイアログ
                makeLogoutConfirmDialog();
                break;
        }
    }
    // ----------------------------------------------------
    // 結果一覧のクリア
    // ----------------------------------------------------
    private void clearList(Context context) {
        // Empties the rows, resets the helper's static results and rebinds the now-empty list and
        // the header indicators.
        dataList.clear();
        HttpGumTraceCsDataListHelper.init();
        update();
    }
    // ==========================================================================
    // UIイベント処理
    // ==========================================================================
    // ---------------------------------------------------------------
    // 「戻るボタン」が押された時の処理
    // ---------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the return confirmation and returns false without calling super, so
        // the default back handling does not run for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                makeReturnConfirmDialog();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    /**
     * One list row. searchResponse fills every field but no from a result map; tapping dates are
     * "" rather than null after parsing.
     */
    public class TradeDataDetail {
        public int no = 0;
        public String tradeDate = null;
        public String transactionAmount = null;
        public String collectorGroup = null;
        public String collectorName = null;
        public String smallholderUserName = null;
        public String tappingStartDate = null;
        public String tappingEndDate = null;

        public TradeDataDetail() {
        }
        /**
         * Leaves the tapping dates null, so rows made this way show empty tapping columns.
         */
        public TradeDataDetail(int no, String tradeDate, String transactionAmount, String collectorGroup, String collectorName, String smallholderUserName) {
            this.no = no;
            this.tradeDate = tradeDate;
            this.transactionAmount = transactionAmount;
            this.collectorGroup = collectorGroup;
            this.collectorName = collectorName;
            this.smallholderUserName = smallholderUserName;
        }
    }

    /**
     * An inner class, so it reads sharedData and string resources from the activity. It keeps the
     * same list passed to the base adapter, so getItem and dataList.get return the same row.
     */
    class GumListAdapter extends ArrayAdapter<TradeDataDetail> {
        private LayoutInflater inflater;
        List<TradeDataDetail> dataList;
        public GumListAdapter(Context context, List<TradeDataDetail> data) {
            super(context, 0, data);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // Recycled rows are reused, so every field below is set again for each position.
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.layout_gum_trace_cs_data_list_row, parent, false);
            }
            TradeDataDetail dt = getItem(position);

            TextView tvCol1 = (TextView)view.findViewById(R.id.col1);
            TextView tvCol2 = (TextView)view.findViewById(R.id.col2);
            TextView tvCol3 = (TextView)view.findViewById(R.id.col3);
            TextView tvCol4 = (TextView)view.findViewById(R.id.col4);
            TextView tvCol5 = (TextView)view.findViewById(R.id.col5);
            // For the user role "9" the collector column is hidden, otherwise the group and
            // smallholder columns; the same choice is made for every row, so recycled rows never
            // need resetting to visible.
            if (sharedData.getUserRole().equals("9")) {
                tvCol3.setVisibility(View.GONE);
            }
            else {
                tvCol4.setVisibility(View.GONE);
                tvCol5.setVisibility(View.GONE);
            }

            tvCol1.setText(dataList.get(position).tradeDate);
            // Shows the amount text followed by a space and the unit string; a null amount appears
            // as the text null.
            tvCol2.setText(dataList.get(position).transactionAmount + " " + getString(R.string.word_gum_amount_unit));
            tvCol3.setText(dataList.get(position).collectorName);
            tvCol4.setText(dataList.get(position).collectorGroup);
            tvCol5.setText(dataList.get(position).smallholderUserName);

            TextView tvCol6 = (TextView)view.findViewById(R.id.col6);
            // Tapping dates are "" when absent, so these cells are blank instead of null.
            tvCol6.setText(dataList.get(position).tappingStartDate);
            TextView tvCol7 = (TextView)view.findViewById(R.id.col7);
            tvCol7.setText(dataList.get(position).tappingEndDate);

            return view;
        }
    }
    /**
     * A set of find conditions as saved in preferences. Sort orders are spinner display labels,
     * confirmDate holds from and to as yyyy/MM/dd or null, and group is a number as text or null.
     */
    class FindRequestData{
        public String loginId = null;
        public String sortOrderConfirmDate = null;
        public String[] confirmDate = new String[]{null, null};
        public String sortOrderAmount = null;
        public String sortOrderGroup = null;
        public String group = null;
        public String sortOrderCollectorName = null;
        public String collectorName = null;
        public String sortOrderSmallholderName = null;
        public String smallholderName = null;

        public FindRequestData() {
        }

        public FindRequestData(String loginId, String sortOrderConfirmDate, String[] confirmDate
                , String sortOrderAmount, String sortOrderGroup, String group
                , String sortOrderCollectorName, String collectorName
                , String sortOrderSmallholderName, String smallholderName) {
            this.loginId = loginId;
            this.sortOrderConfirmDate = sortOrderConfirmDate;
            // The array is kept by reference; readFineData passes a freshly built one each time.
            this.confirmDate = confirmDate;
            this.sortOrderAmount = sortOrderAmount;
            this.sortOrderGroup = sortOrderGroup;
            this.group = group;
            this.sortOrderCollectorName = sortOrderCollectorName;
            this.collectorName = collectorName;
            this.sortOrderSmallholderName = sortOrderSmallholderName;
            this.smallholderName = smallholderName;
        }

        /**
         * Resets every condition to null, the date array itself included; loginId is left as it
         * was.
         */
        public void clear() {
            this.sortOrderConfirmDate = null;
            this.confirmDate = null;
            this.sortOrderAmount = null;
            this.sortOrderGroup = null;
            this.group = null;
            this.sortOrderCollectorName = null;
            this.collectorName = null;
            this.sortOrderSmallholderName = null;
            this.smallholderName = null;
        }
    }
}

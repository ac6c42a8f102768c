/*
 * Shows a searchable list of incentive trade history rows fetched from the server, with a
 * search-settings dialog for two date ranges and two sort orders. Search conditions are stored
 * through PreferenceUtil under keys prefixed with getFunctionName(). searchRequest reads them back
 * from there, so every search writes them first and then starts the LOADER_SELECT loader. Each
 * loader result arrives in onLoadFinished, which destroys the loader and passes it to
 * MessageInfoUtil or to searchResponse. searchResponse fills dataList from the helper's static
 * searchResults and rebinds the list. Date ranges are edited through the shared
 * tmpFindDataDateString array, indexed by dateMode, which the date picker, the clear icons and the
 * dialog's search button all read or write.
 */
package ctc.com.gumpremiumclient.IncentiveTrade;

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
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpIncentiveTradeCsHistoryListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpIncentiveTradeCsHistoryListResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.TrackNoSelectDlg;
import ctc.com.gumpremiumclient.Util.AutoLogoutUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for its own buttons and as loader callback for both HTTP requests; the
 * loader ids LOADER_MESSAGE and LOADER_SELECT choose the request in createRequest and the handler
 * in onLoadFinished.
 */
public class IncentiveTradeCsHistoryListActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    /** ログタグ */
    private final String TAG = "IncentiveTradeCsHistoryListActivity";

    /** セッション保存キー:検索条件の有無 */
    private final String FIND_DATA_VALID = "FIND_DATA_VALID";

    /** セッション保存キー:ソート順:E-GUM受渡し日 */
    private final String FIND_DATA_SORT_TRADE_DATE = "FIND_DATA_SORT_TRADE_DATE";

    /** セッション保存キー:受渡し日付:開始 */
    private final String FIND_DATA_TRADE_DATE_FROM = "FIND_DATA_TRADE_DATE_FROM";

    /** セッション保存キー:受渡し日付:終了 */
    private final String FIND_DATA_TRADE_DATE_TO = "FIND_DATA_TRADE_DATE_TO";

    /** セッション保存キー:ソート順:インセンティブ精算日 */
    private final String FIND_DATA_SORT_INNCENTIVE_DATE = "FIND_DATA_SORT_INNCENTIVE_DATE";

    /** セッション保存キー:インセンティブ添付日付:開始 */
    private final String FIND_DATA_INCENTIVE_DATE_FROM = "FIND_DATA_INCENTIVE_DATE_FROM";

    /** セッション保存キー:インセンティブ添付日付:終了 */
    private final String FIND_DATA_INCENTIVE_DATE_TO = "FIND_DATA_INCENTIVE_DATE_TO";

    /** デバッグモード */
    private boolean debugMode = false;

    /**
     * ローダー：メッセージ取得
     */
    private final int LOADER_MESSAGE = 1;

    /**
     * ローダー：検索結果取得
     */
    private final int LOADER_SELECT = 2;

    /**
     * 一覧データ.
     */
    List<IncentiveDataDetail> dataList = new ArrayList<IncentiveDataDetail>();

    /**
     * トレースラベル選択ダイアログ.
     **/
    private TrackNoSelectDlg trackDlg = null;

    /**
     * 検索条件データ
     */
    String[] tmpFindDataDateString = new String[] {
            null,//受渡し日付から
            null,//受渡し日付まで
            null,//インセンティブ日付から
            null};//インセンティブ日付まで
    /**
     * Index of the tmpFindDataDateString slot the next date picker writes; the tapped date field
     * sets it just before createDatePicker opens, and it also decides which pair the picker's
     * range check compares.
     */
    private int dateMode = 0;   //0:受渡し日付から、1：受渡し日付まで、2：インセンティブ日付から、3：インセンティブ日付まで
    /**
     * These four fields point at the date text views of the most recently built search dialog;
     * createFindDataDialog assigns them, and the clear icons and the date picker's dismiss
     * listener update them.
     */
    private TextView tvTradeDatePickerFrom = null;
    private TextView tvTradeDatePickerTo = null;
    private TextView tvIncentiveDatePickerFrom = null;
    private TextView tvIncentiveDatePickerTo = null;

    /////////////////////////////////////////////////////////////
    // グループ[共通]
    /////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // functionId is set before super.onCreate and is later passed to MessageInfoUtil.response
        // when the message loader finishes.
        functionId = Constant.FunctionID.INSENTIVE_CS_LIST;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incentive_trade_cs_history_list);
        initActivity(getString(R.string.word_insentive_cs_list), false, MenuActivity.class);
        setOnclickListner(this, R.id.btn_find_settings);
        setOnclickListner(this, R.id.btn_find_clear);
        setOnclickListner4Logout(this); // ログアウト
        setupMessageInfo(this);

        // Only the message request starts here; the search list is not loaded until a search is
        // run from the dialog.
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
    }

    /**
     * When a saved search exists, readFineData also copies the saved dates into
     * tmpFindDataDateString as a side effect of this read.
     */
    private FindRequestData loadFindData(Context context) {
        return readFineData(context);
    }


    /////////////////////////////////////////////////////////////
    // グループ[ローダー]
    /////////////////////////////////////////////////////////////
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // The progress dialog opened here is closed in onLoadFinished, so each request opens and
        // closes it once.
        showProgressDialog();
        //--------- ローダーインスタンスの作成 ---------
        return createRequest(id);
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int id = loader.getId();
        // Destroying the finished loader makes the next initLoader call with the same id build a
        // new request instead of returning this cached result, which is what lets repeated
        // searches reach the server again.
        loaderManager.destroyLoader(id);

        endProgressDialog();

        switch (id) {
            case LOADER_MESSAGE: {
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.form_message2);
                // Passes the message response, the current latitude and longitude from the base
                // activity, and the three message views to MessageInfoUtil.
                MessageInfoUtil.response(this, functionId,
                        this.getLatitude(), this.getLongitude(),
                        response, frameLayout, tvMessage, tvMessageCount);
            }
            break;
            case LOADER_SELECT:
                // Search results go to searchResponse, which also handles every error case for the
                // list.
                this.searchResponse(response);
                break;

            default:
                // 抜ける
                break;
        }
    }

    private HttpGumResponse dummyResponse() {
        HttpGumResponse response = new HttpGumResponse();
        response.setStatusCode(200);
        response.addResponseBody(
                "{\"result_code\":\"000\",\"data\":[" +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/08/15\",  \"insentveDate\":\"2021/08/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/08/01\",  \"insentveDate\":\"2021/08/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/07/20\",  \"insentveDate\":\"2021/07/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/07/05\",  \"insentveDate\":\"2021/07/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/06/25\",  \"insentveDate\":\"2021/06/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/06/10\",  \"insentveDate\":\"2021/06/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/05/22\",  \"insentveDate\":\"2021/05/25\",  \"transferAmount\":\"5\"}," +
                        "{  \"tradeAmount\":\"10\",  \"collectorName\":\"collector1\",  \"tradeDate\":\"2021/05/08\",  \"insentveDate\":\"2021/05/25\",  \"transferAmount\":\"5\"}" +
                        "]}");
        return response;

    }

    /**
     * Nothing to release here because each loader is destroyed as soon as its result arrives.
     */
    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    private HttpGumAsyncTask createRequest(int id) {
        HttpGumAsyncTask retval = null;

        // Maps a loader id to its HTTP task; an unknown id yields null as the loader.
        switch (id) {
            case LOADER_MESSAGE:
                retval = MessageInfoUtil.createRequest(this);
                break;
            case LOADER_SELECT:
                retval = searchRequest();
                break;

            default:
                // 抜ける
                return retval;
        }
        // リクエストの作成
        return retval;
    }


    //取引一覧取得
    private HttpGumAsyncTask searchRequest() {
        HttpGumAsyncTask retval = null;

        HttpGumRequest requestObj = new HttpGumRequest();
        // Conditions come from preferences, not from the dialog, so executeFind must write them
        // before this loader starts.
        FindRequestData findDataRequest = loadFindData(this);

        requestObj.setUrl(BuildConfig.SERVER_URI + "/incentiveDataListCoSh");
        // Ten-second connect and read timeouts, a retry count of 2, and a GET request to the
        // incentive list path under BuildConfig.SERVER_URI.
        requestObj.setConnectTimeout(10000);
        requestObj.setReadTimeout(10000);
        requestObj.setMaxRetryCount(2);
        requestObj.setMethod(HttpGumRequest.RequestMethod.GET);

        // Each bound starts as the stored display value and is replaced only when it converts, so
        // a null or one-character value is sent unchanged.
        String[] tradeDateUtc = new String[]{findDataRequest.tradeDate[0], findDataRequest.tradeDate[1]};
        if (findDataRequest.tradeDate[0] != null && findDataRequest.tradeDate[0].length() > 1) {
            try {
                // Cuts the slashes out of a yyyy/MM/dd value, giving yyyyMMdd; appending 000000
                // marks the start of that local day, which DatetimeUtil converts to UTC. A value
                // too short for these substrings throws, and the bound becomes null.
                String targetDate = findDataRequest.tradeDate[0].substring(0, 4) + findDataRequest.tradeDate[0].substring(5, 7) + findDataRequest.tradeDate[0].substring(8, 10);
                tradeDateUtc[0] = DatetimeUtil.convertLocalToUTCTimeStr(targetDate + "000000");
            } catch (Exception e) {
                tradeDateUtc[0] = null;
            }
        }
        if (findDataRequest.tradeDate[1] != null && findDataRequest.tradeDate[1].length() > 1) {
            try {
                String targetDate = findDataRequest.tradeDate[1].substring(0, 4) + findDataRequest.tradeDate[1].substring(5, 7) + findDataRequest.tradeDate[1].substring(8, 10);
                // The end bound uses 235959 so the whole last local day falls inside the range.
                tradeDateUtc[1] = DatetimeUtil.convertLocalToUTCTimeStr(targetDate + "235959");
            } catch (Exception e) {
                tradeDateUtc[1] = null;
            }
        }
        // Same conversion for the incentive date range: 000000 for the start bound, 235959 for the
        // end bound, null when conversion fails.
        String[] inseDateUtc = new String[]{findDataRequest.incentiveDate[0], findDataRequest.incentiveDate[1]};
        if (findDataRequest.incentiveDate[0] != null && findDataRequest.incentiveDate[0].length() > 1) {
            try {
                String targetDate = findDataRequest.incentiveDate[0].substring(0, 4) + findDataRequest.incentiveDate[0].substring(5, 7) + findDataRequest.incentiveDate[0].substring(8, 10);
                inseDateUtc[0] = DatetimeUtil.convertLocalToUTCTimeStr(targetDate + "000000");
            } catch (Exception e) {
                inseDateUtc[0] = null;
            }
        }
        if (findDataRequest.incentiveDate[1] != null && findDataRequest.incentiveDate[1].length() > 1) {
            try {
                String targetDate = findDataRequest.incentiveDate[1].substring(0, 4) + findDataRequest.incentiveDate[1].substring(5, 7) + findDataRequest.incentiveDate[1].substring(8, 10);
                inseDateUtc[1] = DatetimeUtil.convertLocalToUTCTimeStr(targetDate + "235959");
            } catch (Exception e) {
                inseDateUtc[1] = null;
            }
        }
        // Sort orders are stored as display texts and become codes here; the UTC bounds may be
        // null when unset or unconvertible.
        HashMap<String, String> requestData = HttpIncentiveTradeCsHistoryListHelper.CreateRequest(
                findDataRequest.loginId,
                getSortOderCode(this, findDataRequest.sortOrderTradeDate), tradeDateUtc[0], tradeDateUtc[1],
                getSortOderCode(this, findDataRequest.sortOrderIncentiveDate), inseDateUtc[0], inseDateUtc[1]
        );
        requestObj.setRequestData(requestData);
        retval = new HttpGumAsyncTask(this, requestObj);
        return retval;
    }

    private String getSortOderCode(Context context, final String displayText) {
        // Returns "1" for the ascending label and "2" for descending; the none label, null or any
        // other text falls through to "0". Example: a saved text equal to word_sort_order_desc
        // sends "2".
        String retval = "0";
        String noneText = context.getString(R.string.word_sort_order_none);
        String ascText = context.getString(R.string.word_sort_order_asc);
        String descText = context.getString(R.string.word_sort_order_desc);
        if (ascText.equals(displayText)) {
            retval = "1";
        } else if (descText.equals(displayText)) {
            retval = "2";
        }
        return retval;
    }

    /////////////////////////////////////////////////////////////
    // グループ[HTTP]
    /////////////////////////////////////////////////////////////
    private void searchResponse(HttpGumResponse responseObj) {
        // Any status other than 200 ends here with the communication error dialog and leaves the
        // current list as it was.
        if (responseObj.getStatusCode() != 200) {
            // エラー
            createCommunicationErrorDialog(2);
            Log.d("IncentiveTradeCsHistoryListActivity", "910");
            return;
        }
        HttpIncentiveTradeCsHistoryListResponse response = new HttpIncentiveTradeCsHistoryListResponse(responseObj.getStatusCode(), responseObj.getResponseHeader(), responseObj.getResponseBody());
        // init runs before ParseResponse, and the rows below are read from
        // HttpIncentiveTradeCsHistoryListHelper.searchResults after this parse.
        HttpIncentiveTradeCsHistoryListHelper.init();
        HttpGumError error = HttpIncentiveTradeCsHistoryListHelper.ParseResponse(response);
        // An error string id of -1 means the parse reported no error. NoData and any unlisted
        // error stop here after their dialog; ExceedMax shows its dialog and then still displays
        // the rows that were returned.
        if (-1 != error.getErrorStringId()) {
            if (Errors.CSIncentiveHistoryList.NoData.toString().equals(error.getError())) {
                showErrorDialog(IncentiveTradeCsHistoryListActivity.this, error.getErrorStringId());
                return;
            } else if (Errors.CSIncentiveHistoryList.ExceedMax.toString().equals(error.getError())) {
                showErrorDialog(IncentiveTradeCsHistoryListActivity.this, error.getErrorStringId());
                // 続けて表示
            } else {
                showErrorStringDialog(IncentiveTradeCsHistoryListActivity.this, getString(error.getErrorStringId()));
                return;
            }

        }
        // Empty results end here; the no-data dialog is skipped under ExceedMax because that
        // dialog has already been shown.
        if (HttpIncentiveTradeCsHistoryListHelper.searchResults.size() < 1) {
            if (!Errors.CSIncentiveHistoryList.ExceedMax.toString().equals(error.getError())) {
                showErrorDialog(IncentiveTradeCsHistoryListActivity.this, R.string.error_incentive_history_list_nodata);
            }
            return;
        }

        // A new list replaces dataList and update binds a new adapter to it; the no field is left
        // at 0 for every row.
        dataList = new ArrayList<IncentiveDataDetail>();
        for (int pos = 0; pos < HttpIncentiveTradeCsHistoryListHelper.searchResults.size(); pos++) {
            HashMap<String, String> result = HttpIncentiveTradeCsHistoryListHelper.searchResults.get(pos);

            IncentiveDataDetail item = new IncentiveDataDetail();
            // Each row map is read with the response's ParamKey keys; a key absent from the map
            // gives null.
            item.gumAmount = result.get(HttpIncentiveTradeCsHistoryListResponse.ParamKey.TradeAmount.getKey());
            item.collectorName = result.get(HttpIncentiveTradeCsHistoryListResponse.ParamKey.CollectorName.getKey());
            item.tradeDate = result.get(HttpIncentiveTradeCsHistoryListResponse.ParamKey.TradeDate.getKey());
            item.incentiveDate = result.get(HttpIncentiveTradeCsHistoryListResponse.ParamKey.InsentveDate.getKey());
            item.payAmount = result.get(HttpIncentiveTradeCsHistoryListResponse.ParamKey.TransferAmount.getKey());
            dataList.add(item);
        }

        update();
    }

    private void createCommunicationErrorDialog(int errorType) {
        // The dialog's button listener only clears currentDialog.
        DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentDialog = null;
            }
        });
    }


    /**
     * One list row, holding the response values as strings; the adapter shows four of them and
     * hands the whole object to the detail dialog on tap.
     */
    public class IncentiveDataDetail {
        public int no = 0;
        public String gumAmount = null;
        public String collectorName = null;
        public String tradeDate = null;
        public String incentiveDate = null;
        public String payAmount = null;

        public IncentiveDataDetail() {

        }

        /**
         * Positional constructor that fills every field; searchResponse uses the no-argument
         * constructor and assigns the fields one by one instead.
         */
        public IncentiveDataDetail(final int no,
                                   final String gumAmount,
                                   final String collectorName,
                                   final String tradeDate,
                                   final String incentiveDate,
                                   final String payAmount
        ) {
            this.no = no;
            this.gumAmount = gumAmount;
            this.collectorName = collectorName;
            this.tradeDate = tradeDate;
            this.incentiveDate = incentiveDate;
            this.payAmount = payAmount;
        }
    }

    /////////////////////////////////////////////////////////////
    // グループ[一覧ビュー]
    /////////////////////////////////////////////////////////////
    class IncentiveListAdapter extends ArrayAdapter<IncentiveDataDetail> {
        private LayoutInflater inflater;
        List<IncentiveDataDetail> dataList;

        public IncentiveListAdapter(Context context, List<IncentiveDataDetail> dataList) {
            // Resource id 0 is passed because getView inflates the row layout itself instead of
            // using ArrayAdapter's default view.
            super(context, 0, dataList);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The adapter keeps the same list object it was given, so getView reads whatever that
            // list holds at draw time.
            this.dataList = dataList;
        }

        @Override
        public View getView(int cur_positon, View convertView, ViewGroup parent) {
            // Rows are recycled: a row view is inflated only when none is offered, and every text
            // and listener below is set again on each call so a reused view never keeps an earlier
            // row's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_incentive_trade_cs_history_list_row, parent, false);
            }

            IncentiveDataDetail item = getItem(cur_positon);
            TextView col2 = (TextView) convertView.findViewById(R.id.col2);
            TextView col3 = (TextView) convertView.findViewById(R.id.col3);
            TextView col4 = (TextView) convertView.findViewById(R.id.col4);
            TextView col5 = (TextView) convertView.findViewById(R.id.col5);

            // The amount is shown followed by a space and the unit text.
            col2.setText(dataList.get(cur_positon).gumAmount + " " + getString(R.string.word_gum_amount_unit));
            // All four cells open the detail dialog for the same row; each listener captures
            // cur_positon and looks the row up in dataList only when tapped.
            col2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail detailData = dataList.get(cur_positon);
                    IncentiveTradeCsHistoryDetailDialog dlg = new IncentiveTradeCsHistoryDetailDialog(IncentiveTradeCsHistoryListActivity.this, IncentiveTradeCsHistoryListActivity.this, detailData);
                    dlg.show();
                }
            });


            col3.setText(dataList.get(cur_positon).collectorName);
            col3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail detailData = dataList.get(cur_positon);
                    IncentiveTradeCsHistoryDetailDialog dlg = new IncentiveTradeCsHistoryDetailDialog(IncentiveTradeCsHistoryListActivity.this, IncentiveTradeCsHistoryListActivity.this, detailData);
                    dlg.show();
                }
            });


            col4.setText(dataList.get(cur_positon).tradeDate.toString());
            col4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail detailData = dataList.get(cur_positon);
                    IncentiveTradeCsHistoryDetailDialog dlg = new IncentiveTradeCsHistoryDetailDialog(IncentiveTradeCsHistoryListActivity.this, IncentiveTradeCsHistoryListActivity.this, detailData);
                    dlg.show();
                }
            });


            col5.setText(dataList.get(cur_positon).incentiveDate.toString());
            col5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail detailData = dataList.get(cur_positon);
                    IncentiveTradeCsHistoryDetailDialog dlg = new IncentiveTradeCsHistoryDetailDialog(IncentiveTradeCsHistoryListActivity.this, IncentiveTradeCsHistoryListActivity.this, detailData);
                    dlg.show();
                }
            });

            return convertView;
        }
    }



    /////////////////////////////////////////////////////////////
    // グループ[検索]
    /////////////////////////////////////////////////////////////
    /**
     * 検索項目データ（このアクティビティの検索条件に合わせる）
     **/
    class FindRequestData {
        // 基本項目
        public String loginId = null;

        // 検索項目:ソート順:E-GUM受渡し日
        public String sortOrderTradeDate = null;
        // 検索項目:受渡し日付
        public String[] tradeDate = new String[]{null, null};

        // 検索項目:ソート順:インセンティブ精算日
        public String sortOrderIncentiveDate = null;
        // 検索項目:インセンティブ添付
        public String[] incentiveDate = new String[]{null, null};

        // コンストラクタ
        public FindRequestData(String loginId) {
            // Only the login id is set; both date arrays stay {null, null} and both sort orders
            // stay null.
            this.loginId = loginId;
        }

        /**
         * The given arrays are stored by reference, so later changes to them show up in this
         * object.
         */
        public FindRequestData(String loginId,
                               String sortOrderTradeDate,
                               String[] tradeDate,
                               String sortOrderIncentiveDate,
                               String[] incentiveDate) {
            this.loginId = loginId;

            this.sortOrderTradeDate = sortOrderTradeDate;
            this.tradeDate = tradeDate;

            this.sortOrderIncentiveDate = sortOrderIncentiveDate;
            this.incentiveDate = incentiveDate;
        }

        /**
         * clear sets the date arrays themselves to null, not their elements, so callers must not
         * index them afterwards.
         */
        public void clear() {
            this.loginId = null;
            this.sortOrderTradeDate = null;
            this.tradeDate = null;
            this.sortOrderIncentiveDate = null;
            this.incentiveDate = null;
        }
    }

    /**
     * Every key is prefixed with getFunctionName() and an underscore, so each function keeps its
     * own conditions; the valid flag set here is what readFineData checks before using the other
     * values.
     */
    private void writeFindData(Context context, FindRequestData findData) {
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_FROM, findData.tradeDate[0]);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_TO, findData.tradeDate[1]);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_FROM, findData.incentiveDate[0]);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_TO, findData.incentiveDate[1]);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_TRADE_DATE, findData.sortOrderTradeDate);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_INNCENTIVE_DATE, findData.sortOrderIncentiveDate);
        PreferenceUtil.putBoolean(context, getFunctionName() + "_" + FIND_DATA_VALID, true);
    }

    /**
     * All six values are read on every call but used only when the valid flag is set; otherwise
     * the result carries just the login id with empty ranges and no sort orders.
     */
    private FindRequestData readFineData(Context context) {
        FindRequestData findData = null;
        boolean isValied = PreferenceUtil.getBoolean(context, getFunctionName() + "_" + FIND_DATA_VALID);
        String[] tradeDate = new String[]{
                PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_FROM),
                PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_TO)
        };
        String sortOrderTradeDate = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_TRADE_DATE);
        String[] incentiveDate = new String[]{
                PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_FROM),
                PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_TO)
        };
        String sortOrderIncentiveDate = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_INNCENTIVE_DATE);
        if (isValied) {
            // The login id comes from the shared session data, not from preferences.
            findData = new FindRequestData(sharedData.getUserId_2(), sortOrderTradeDate, tradeDate, sortOrderIncentiveDate, incentiveDate);
            // 保存済みの日付条件を一時領域へ反映
            tmpFindDataDateString[0] = findData.tradeDate[0];
            tmpFindDataDateString[1] = findData.tradeDate[1];
            tmpFindDataDateString[2] = findData.incentiveDate[0];
            tmpFindDataDateString[3] = findData.incentiveDate[1];
        } else {
            findData = new FindRequestData(sharedData.getUserId_2());
        }

        return findData;
    }


    /**
     * Removes every stored key including the valid flag, so the next readFineData returns a
     * login-id-only object, and resets the dialog's working dates.
     */
    private void clearFindData(Context context) {
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_FROM);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_TO);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_FROM);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_TO);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_TRADE_DATE);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_INNCENTIVE_DATE);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_VALID);
        tmpFindDataDateString[0] = null;
        tmpFindDataDateString[1] = null;
        tmpFindDataDateString[2] = null;
        tmpFindDataDateString[3] = null;
    }

    private void createFindDataDialog(final Context context) {
        // When saved conditions exist, this load also overwrites tmpFindDataDateString with them,
        // so unsaved picks from an earlier closed dialog are dropped.
        FindRequestData findDataRequest = loadFindData(context);

        // レイアウトを設定してAlertDialogを生成
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.dialog_incentive_trade_cs_history_list_find_data,
                (ViewGroup) ((Activity) context).findViewById(R.id.layout_root));

        TextView tvTradeDateFrom = (TextView) alertDialogView.findViewById(R.id.tv_trade_date_from);
        // Saved dates are shown as stored; a null value leaves the field empty.
        tvTradeDateFrom.setText(findDataRequest.tradeDate[0]);

        TextView tvTradeDateTo = (TextView) alertDialogView.findViewById(R.id.tv_trade_date_to);
        tvTradeDateTo.setText(findDataRequest.tradeDate[1]);

        TextView tvIncentiveDateFrom = (TextView) alertDialogView.findViewById(R.id.tv_insentive_date_from);
        tvIncentiveDateFrom.setText(findDataRequest.incentiveDate[0]);

        TextView tvIncentiveDateTo = (TextView) alertDialogView.findViewById(R.id.tv_insentive_date_to);
        tvIncentiveDateTo.setText(findDataRequest.incentiveDate[1]);

        ImageView ivClearTradeDateFrom = (ImageView) alertDialogView.findViewById(R.id.iv_clear_trade_date_from);
        // Each clear icon empties its field and its tmpFindDataDateString slot, so the search
        // button later sends no value for that bound. The field references used here are assigned
        // further down in this method, before the dialog can be tapped.
        ivClearTradeDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                tvTradeDatePickerFrom.setText("");
                tmpFindDataDateString[0] = null;
            }
        });
        ImageView ivClearTradeDateTo = (ImageView) alertDialogView.findViewById(R.id.iv_clear_trade_date_to);
        ivClearTradeDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                tvTradeDatePickerTo.setText("");
                tmpFindDataDateString[1] = null;
            }
        });

        ImageView ivClearIncFrom = (ImageView) alertDialogView.findViewById(R.id.iv_clear_insentive_date_from);
        ivClearIncFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                tvIncentiveDatePickerFrom.setText("");
                tmpFindDataDateString[2] = null;
            }
        });
        ImageView ivClearIncTo = (ImageView) alertDialogView.findViewById(R.id.iv_clear_insentive_date_to);
        ivClearIncTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                tvIncentiveDatePickerTo.setText("");
                tmpFindDataDateString[3] = null;
            }
        });
        // The search button builds conditions from the working dates and the two spinners, not
        // from the values loaded above, then saves and runs them.
        this.currentDialog = DialogUtil.alertDialogCustomYesNoModal(context, getString(R.string.word_find_setting), alertDialogView,
                getString(R.string.word_find),
                new DialogInterface.OnClickListener() {
                    // OKボタンの処理
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ユーザ操作による無操作監視をリセット
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);

                        // 検索実行
                        // 検索項目を取得
                        FindRequestData findDataRequest = new FindRequestData(sharedData.getUserId_2());
                        // Any exception while reading the dialog or starting the search is shown
                        // as a long toast instead of propagating; currentDialog is cleared in both
                        // cases.
                        try {
                            findDataRequest.tradeDate[0] = tmpFindDataDateString[0];
                            findDataRequest.tradeDate[1] = tmpFindDataDateString[1];
                            findDataRequest.incentiveDate[0] = tmpFindDataDateString[2];
                            findDataRequest.incentiveDate[1] = tmpFindDataDateString[3];

                            Spinner tradeDateSprt = (Spinner) alertDialogView.findViewById(R.id.sp_sort_oder_trade_date);
                            // Sort orders are kept as the spinner's display text; getSortOderCode
                            // turns them into request codes later.
                            findDataRequest.sortOrderTradeDate = getSpinnerSelectedItem(context, tradeDateSprt, getString(R.string.word_sort_order_none));

                            Spinner incentiveSprt = (Spinner) alertDialogView.findViewById(R.id.sp_sort_oder_insentive_date);
                            findDataRequest.sortOrderIncentiveDate = getSpinnerSelectedItem(context, incentiveSprt, getString(R.string.word_sort_order_none));

                            executeFind(context, findDataRequest);

                        } catch (Exception e) {
                            Toast.makeText(context, "ERROR:execute find.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        currentDialog = null;
                    }
                },
                getString(R.string.btn_caption_close),
                new DialogInterface.OnClickListener() {
                    // Cancelボタンの処理
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing without a search leaves the stored conditions and the working
                        // dates unchanged.
                        currentDialog = null;
                    }
                },
                true,
                true);

        // These find the same views already filled above and keep them in fields so the clear
        // icons and the date picker's dismiss listener can update them.
        tvTradeDatePickerFrom = (TextView) alertDialogView.findViewById(R.id.tv_trade_date_from);
        tvTradeDatePickerFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                // The mode must be set before the picker opens because the picker's apply handler
                // reads dateMode when it runs.
                dateMode = 0;
                createDatePicker(context);
            }
        });
        tvTradeDatePickerTo = (TextView) alertDialogView.findViewById(R.id.tv_trade_date_to);
        tvTradeDatePickerTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                dateMode = 1;
                createDatePicker(context);
            }
        });
        tvIncentiveDatePickerFrom = (TextView) alertDialogView.findViewById(R.id.tv_insentive_date_from);
        tvIncentiveDatePickerFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                dateMode = 2;
                createDatePicker(context);
            }
        });
        tvIncentiveDatePickerTo = (TextView) alertDialogView.findViewById(R.id.tv_insentive_date_to);
        tvIncentiveDatePickerTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                dateMode = 3;
                createDatePicker(context);
            }
        });

        // A touch anywhere on the dialog resets the auto-logout timer; returning false lets the
        // touch continue to the views.
        alertDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ユーザ操作による無操作監視をリセット
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                return false;
            }
        });

        // Labels are ordered none, ascending, descending, matching codes "0", "1" and "2" in
        // getSortOderCode.
        String[] typeList = new String[3];
        typeList[0] = context.getString(R.string.word_sort_order_none);
        typeList[1] = context.getString(R.string.word_sort_order_asc);
        typeList[2] = context.getString(R.string.word_sort_order_desc);

        // adapter の用意
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeList);
        // One adapter serves both spinners since both offer the same three labels.
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spTradeDateSprt = (Spinner) alertDialogView.findViewById(R.id.sp_sort_oder_trade_date);
        spTradeDateSprt.setAdapter(adapter3);
        // With no saved trade-date order the spinner starts at descending; the incentive spinner
        // gets the saved value as is, which may be null.
        if (findDataRequest.sortOrderTradeDate == null) {
            setSpinnerSelectedIdx(context, spTradeDateSprt, typeList, context.getString(R.string.word_sort_order_desc));
        } else {
            setSpinnerSelectedIdx(context, spTradeDateSprt, typeList, findDataRequest.sortOrderTradeDate);
        }

        Spinner spIncentiveSprt = (Spinner) alertDialogView.findViewById(R.id.sp_sort_oder_insentive_date);
        spIncentiveSprt.setAdapter(adapter3);
        setSpinnerSelectedIdx(context, spIncentiveSprt, typeList, findDataRequest.sortOrderIncentiveDate);
        // Viewがタッチされるときに子のフォーカスが移動しないようにする
        ScrollView srv = (ScrollView) alertDialogView.findViewById(R.id.layout_rootx);
        srv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        srv.setFocusable(true);
        srv.setFocusableInTouchMode(true);
        srv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the scroll view on each touch keeps it off the child views;
                // returning false still lets the touch scroll.
                v.requestFocusFromTouch();
                return false;
            }
        });

        // This also calls writeFindData, so opening the dialog stores the loaded conditions and
        // sets the valid flag even if no search follows.
        updateSortIndicator(context, findDataRequest);

    }

    private void updateSortIndicator(Context context, FindRequestData findDataRequest) {
        // Stores the given conditions, then refreshes the header cells of both date columns with
        // their sort order.
        this.writeFindData(context, findDataRequest);

        updatesortIndicator(context, R.id.title_col8, R.string.word_trade_date, findDataRequest.sortOrderTradeDate);
        updatesortIndicator(context, R.id.title_col9, R.string.word_gum_data_list_item_insentive_date, findDataRequest.sortOrderIncentiveDate);
    }

    private void updatesortIndicator(Context context, int id, int stringId, String sortCondition) {
        // サマリー部のタイトル行の処理
        TextView statusText = findViewById(id);
        // The header view is looked up in the activity layout, not in a dialog; updateSortState
        // receives the column label and the stored sort text.
        String sortString = getString(stringId);
        updateSortState(context, statusText, sortString, sortCondition);
    }

    private void executeFind(Context context, FindRequestData findDataRequest) {

        // 永続化
        HashMap<String, String> callParam = new HashMap<String, String>();
        // Writing first is required because searchRequest reads the conditions back from
        // preferences when the loader starts.
        this.writeFindData(context, findDataRequest);

        // clearList empties the shown list before the request runs; through update it also rebinds
        // the list and rewrites the conditions.
        this.clearList(this);

        // 初期ローダー取得
        dataList.clear();
        // LOADER_SELECT was destroyed after its last result, so this starts a new request, and
        // onCreateLoader shows the progress dialog.
        loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
    }

    /**
     * 検索条件クリア
     **/
    private void clearFindDataAndList(Context context) {
        tmpFindDataDateString[0] = null;
        tmpFindDataDateString[1] = null;
        tmpFindDataDateString[2] = null;
        tmpFindDataDateString[3] = null;
        // clearFindData also nulls these slots. clearList then ends in update, which reads the
        // now-empty conditions and writes them back through updateSortIndicator, setting the valid
        // flag again with null dates and sort orders.
        clearFindData(context);

        this.clearList(this);
    }

    /**
     * 日付入力ダイアログ
     */
    private void createDatePicker(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // レイアウトを設定してAlertDialogを生成
        View alertDialogView = inflater.inflate(R.layout.dialog_date_picker,
                (ViewGroup) ((Activity) context).findViewById(R.id.layout_root));

        final DatePicker datePicker = (DatePicker) alertDialogView.findViewById(R.id.date_picker);

        currentDialog = DialogUtil.alertDialogCustomYesNoModal(context, context.getString(R.string.word_date_setting), alertDialogView, context.getString(R.string.word_apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, hence the +1; zero padding gives fixed-width
                // yyyy/MM/dd text, so month index 0 and day 5 become /01/05.
                tmpFindDataDateString[dateMode] = String.format("%04d/%02d/%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                // The new value is stored first and then checked against its partner; when the end
                // sorts before the start, the slot just set goes back to null and an error is
                // shown over this dialog.
                if (dateMode == 0 || dateMode == 1) {
                    // 受渡し日
                    if (tmpFindDataDateString[1] != null && tmpFindDataDateString[1].length() >= 0) {
                        if (tmpFindDataDateString[0] != null && tmpFindDataDateString[0].length() >= 0) {
                            // Plain string comparison is enough because both values are
                            // zero-padded yyyy/MM/dd, where text order equals date order; an end
                            // whose day is one less than the start's in the same month compares
                            // negative and is rejected.
                            if (tmpFindDataDateString[1].compareTo(tmpFindDataDateString[0]) < 0) {
                                // エラー
                                tmpFindDataDateString[dateMode] = null;
                                showDialogOnDialog(IncentiveTradeCsHistoryListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_entry);
                            }
                        }
                    }
                } else {
                    // インセンティブ日
                    if (tmpFindDataDateString[3] != null && tmpFindDataDateString[3].length() >= 0) {
                        if (tmpFindDataDateString[2] != null && tmpFindDataDateString[2].length() >= 0) {
                            if (tmpFindDataDateString[3].compareTo(tmpFindDataDateString[2]) < 0) {
                                // エラー
                                tmpFindDataDateString[dateMode] = null;
                                showDialogOnDialog(IncentiveTradeCsHistoryListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_distribution);
                            }
                        }
                    }
                }
                // 表示の更新はダイアログのonDismiss()で行う
            }
        }, context.getString(R.string.word_cancel), null, true, true);
        // Runs after both apply and cancel, so all four fields end up showing the working dates,
        // including a slot the range check just reset.
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tvTradeDatePickerFrom.setText(tmpFindDataDateString[0]);
                tvTradeDatePickerTo.setText(tmpFindDataDateString[1]);
                tvIncentiveDatePickerFrom.setText(tmpFindDataDateString[2]);
                tvIncentiveDatePickerTo.setText(tmpFindDataDateString[3]);
                currentDialog = null;
            }
        });

    }

    /////////////////////////////////////////////////////
    // ライフサイクルメソッド
    /////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; the list changes only through searches and clears.
        super.onResume();

    }

    /////////////////////////////////////////////////////
    // グループ[更新系処理]
    /////////////////////////////////////////////////////
    private void update() {
        // 一覧更新表示
        ListView lvParentList = findViewById(R.id.lv_incentive_trade_history_data_list);
        // A new adapter is created on every call and bound to the current dataList object.
        IncentiveListAdapter adapter2 = new IncentiveListAdapter(this, dataList);
        lvParentList.setAdapter(adapter2);

        // Conditions are reloaded from preferences and written back while the sort headers
        // refresh, so the headers show what is stored.
        FindRequestData findDataRequest = loadFindData(this);
        this.updateSortIndicator(this, findDataRequest);
    }

    /////////////////////////////////////////////////////
    // イベント処理
    /////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        Context context = this;
        // tv_login_user is the logout link; any other id falls to default and is ignored.
        switch (v.getId()) {
            case R.id.tv_login_user:
                //　ログアウトリンク　クリック処理
                this.makeLogoutConfirmDialog();
                break;
            case R.id.btn_find_settings:
                // 検索項目委設定
                this.createFindDataDialog(context);
                break;
            case R.id.btn_find_clear:
                this.clearFindDataAndList(context);
                break;

            // クリック処理：ボタン
            default:
                return;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 「戻る」ボタン押下
            case KeyEvent.KEYCODE_BACK:
                // クリック処理：ボタン
                this.makeReturnConfirmDialog();
                return false;
            default:

        }

        return super.onKeyDown(keyCode, event);
    }

    /////////////////////////////////////////////////////
    // グループ[ユーティリティ処理]
    /////////////////////////////////////////////////////
    private void clearList(Context context) {
        // Empties dataList, resets the helper and redraws the empty list through update, which
        // also rewrites the stored conditions.
        dataList.clear();

        HttpIncentiveTradeCsHistoryListHelper.init();

        this.update();
    }

}

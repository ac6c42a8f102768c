/*
 * Shows a list of incentive trade history rows fetched from the server, with a search and sort
 * dialog whose settings are kept in preferences. On creation, loader 1 fetches message info, and
 * its completion starts loader 2 for the factory master; loader 3 runs the search only after the
 * user confirms the find dialog. Criteria are saved under keys prefixed with getFunctionName(),
 * read back into a FindRequestData by readFineData, turned into UTC date bounds in searchRequest,
 * and each returned row becomes an IncentiveDataDetail shown by IncentiveListAdapter. The find
 * dialog, the date picker dialog and the date clear buttons all share tmpFindDataDateString;
 * dateMode selects which slot of it the next picked date fills.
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
import android.widget.Button;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpIncentiveTradeHistoryListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpIncentiveTradeHistoryListResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.TrackNoSelectDlg;
import ctc.com.gumpremiumclient.Util.AutoLogoutUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.FactoryMasterUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.PreferenceUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the screen's find buttons and as the loader callback for all
 * three request ids, so every network result comes back through onLoadFinished.
 */
public class IncentiveTradeHistoryListActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse>{

    private final String TAG = IncentiveTradeHistoryListActivity.class.getSimpleName();

    /**
     * Rows of the current result. searchResponse replaces it with a fresh list on each successful
     * search, clearList empties it, and update() builds a new adapter on it.
     */
    List<IncentiveDataDetail> dataList = new ArrayList<IncentiveDataDetail>();
    /**
     * Non-null only while the truck number picker opened from the find dialog is on screen; its
     * dismiss and cancel listeners set it back to null.
     */
    private TrackNoSelectDlg trackDlg = null;

    //NULL：全指定（日付） [0]受入日From [1]受入日To [2]インセンティブ支払日From [3]インセンティブ支払日To
    String[] tmpFindDataDateString = {null, null, null, null};
    /**
     * Set by the four date TextView click listeners just before createDatePicker runs, and read by
     * the picker's Apply handler to choose the slot it writes and which From/To pair it checks.
     */
    private int dateMode = 0;
    /**
     * These views belong to whichever find dialog was built last. createFindDataDialog reassigns
     * them, and the date picker's dismiss listener refreshes all four from tmpFindDataDateString.
     */
    private TextView  tvTradeDatePickerFrom = null;
    private TextView  tvTradeDatePickerTo = null;
    private TextView  tvIncentiveDatePickerFrom = null;
    private TextView  tvIncentiveDatePickerTo = null;

    /**
     * Preference key suffixes. Each value is stored as getFunctionName() + "_" + suffix, so
     * criteria saved by different functions stay apart. readFineData uses the other keys only when
     * the FIND_DATA_VALID flag is true.
     */
    private final String FIND_DATA_VALID = "FIND_DATA_VALID";
    private final String FIND_DATA_SORT_TRUCK_NO = "FIND_DATA_SORT_TRUCK_NO";
    private final String FIND_DATA_TRUCK_NO = "FIND_DATA_TRUCK_NO";
    private final String FIND_DATA_SORT_PLAN_FACTORY = "FIND_DATA_SORT_PLAN_FACTORY";
    private final String FIND_DATA_PLAN_FACTORY = "FIND_DATA_PLAN_FACTORY";
    private final String FIND_DATA_SORT_GUM_AMOUNT = "FIND_DATA_SORT_GUM_AMOUNT";
    private final String FIND_DATA_SORT_DEALER_ORG = "FIND_DATA_SORT_DEALER_ORG";
    private final String FIND_DATA_DEALER_ORG = "FIND_DATA_DEALER_ORG";
    private final String FIND_DATA_SORT_ASSISTANT_NAME = "FIND_DATA_SORT_ASSISTANT_NAME";
    private final String FIND_DATA_ASSISTANT_NAME = "FIND_DATA_ASSISTANT_NAME";
    private final String FIND_DATA_SORT_COLLECTOR_NAME = "FIND_DATA_SORT_COLLECTOR_NAME";
    private final String FIND_DATA_COLLECTOR_NAME = "FIND_DATA_COLLECTOR_NAME";
    private final String FIND_DATA_SORT_TRADE_DATE = "FIND_DATA_SORT_TRADE_DATE";
    private final String FIND_DATA_TRADE_DATE_FROM = "FIND_DATA_TRADE_DATE_FROM";
    private final String FIND_DATA_TRADE_DATE_TO = "FIND_DATA_TRADE_DATE_TO";
    private final String FIND_DATA_SORT_INNCENTIVE_DATE = "FIND_DATA_SORT_INNCENTIVE_DATE";
    private final String FIND_DATA_INCENTIVE_DATE_FROM = "FIND_DATA_INCENTIVE_DATE_FROM";
    private final String FIND_DATA_INCENTIVE_DATE_TO = "FIND_DATA_INCENTIVE_DATE_TO";

    private boolean debugMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the id is already set during the base class's
        // creation. The same id is later passed to the message and factory master response
        // handlers.
        functionId = Constant.FunctionID.INSENTIVE_LIST;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incentive_trade_history_list);

        initActivity(getString(R.string.word_insentive_list), false, MenuActivity.class);
        setOnclickListner(this, R.id.btn_find_settings);
        setOnclickListner(this, R.id.btn_find_clear);
        // Collectors lose the collector column and everyone else loses the dealer column. The row
        // adapter hides the matching col7 or col5 in each row, so the headers and cells stay
        // aligned.
        if(sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR){
            ((TextView)findViewById(R.id.title_col7)).setVisibility(View.GONE);
        }else{
            ((TextView)findViewById(R.id.title_col5)).setVisibility(View.GONE);
        }

        setOnclickListner4Logout(this);
        setupMessageInfo(this);

        // Starts the request chain with loader 1. Its handler in onLoadFinished starts loader 2,
        // and no search is sent until the user confirms the find dialog.
        loaderManager.initLoader(1,new Bundle(),this);
    }

    /**
     * Wraps readFineData. Besides returning the criteria, reading also copies the saved dates into
     * tmpFindDataDateString when saved criteria exist.
     */
    private FindRequestData loadFindData(Context xcontext){
        return readFineData(xcontext);
    }

    @NonNull
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int req, @Nullable Bundle data) {
        showProgressDialog();

        HttpGumAsyncTask hgat = null;

        switch (req) {
            case 1:
                hgat = MessageInfoUtil.createRequest(this);
                break;
            case 2:
                hgat = FactoryMasterUtil.createRequest(this);
                break;
            case 3:
                hgat = searchRequest();
                if (hgat == null) {
                    return null;
                }
                break;
            // An unknown id leaves hgat null, so no loader is created for it.
            default:
                break;
        }

        return hgat;
    }

    /**
     * Builds the GET request for the incentive list from the saved criteria, not from the dialog
     * widgets. executeFind must therefore persist the criteria before it starts loader 3. Dates
     * stored as yyyy/MM/dd are widened to whole local days and converted to UTC.
     */
    private HttpGumAsyncTask searchRequest() {
        // Two-slot holders for the From and To bounds sent to the server. They start as the raw
        // saved strings and are replaced by UTC strings when the conversion succeeds.
        final String[] tradeDate_to_utc = {null, null};
        final String[] incentiveDate_to_utc = {null, null};

        // インセンティブ一覧取得要求
        HttpGumRequest request = new HttpGumRequest();
        // Criteria are read from preferences. When saved data exists, this read also refills
        // tmpFindDataDateString.
        final FindRequestData findData = loadFindData(this);

        // HTTPリクエスト値設定
        request.setUrl(BuildConfig.SERVER_URI + "/incentiveDataList");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);

        //UTC変換
        StringBuilder dateTimeConv = null;

        // Copied before conversion, so a null value stays null and a one-character value is sent
        // unchanged.
        tradeDate_to_utc[0] = findData.tradeDate[0];
        tradeDate_to_utc[1] = findData.tradeDate[1];
        // Characters 0-3, 5-6 and 8-9 of the yyyy/MM/dd string pick the year, month and day,
        // skipping the slashes at 4 and 7. Appending six zeros gives a 14-digit local start-of-day
        // string for the From bound.
        if(findData.tradeDate[0] != null && findData.tradeDate[0].length() > 1){
            //yyyy/MM/dd -> yyyymmdd to utc
            try{
                dateTimeConv = new StringBuilder();
                dateTimeConv.append(findData.tradeDate[0].substring(0, 4));
                dateTimeConv.append(findData.tradeDate[0].substring(5, 7));
                dateTimeConv.append(findData.tradeDate[0].substring(8, 10));
                dateTimeConv.append("000000");
                tradeDate_to_utc[0] = DatetimeUtil.convertLocalToUTCTimeStr(dateTimeConv.toString());
            }catch(Exception ex){
                tradeDate_to_utc[0] = null;
            }
        }
        if(findData.tradeDate[1] != null && findData.tradeDate[1].length() > 1){
            //yyyy/MM/dd -> yyyymmdd to utc
            try{
                dateTimeConv = new StringBuilder();
                dateTimeConv.append(findData.tradeDate[1].substring(0, 4));
                dateTimeConv.append(findData.tradeDate[1].substring(5, 7));
                dateTimeConv.append(findData.tradeDate[1].substring(8, 10));
                // The To bound ends at 235959, so the whole last local day is included, while the
                // From bound starts at 000000.
                dateTimeConv.append("235959");
                tradeDate_to_utc[1] = DatetimeUtil.convertLocalToUTCTimeStr(dateTimeConv.toString());
            }catch(Exception ex){
                tradeDate_to_utc[1] = null;
            }
        }

        incentiveDate_to_utc[0] = findData.incentiveDate[0];
        incentiveDate_to_utc[1] = findData.incentiveDate[1];
        // The incentive payment date range gets the same widening as the trade dates: From starts
        // at 000000 and To ends at 235959.
        if(findData.incentiveDate[0] != null && findData.incentiveDate[0].length() > 1){
            //yyyy/MM/dd -> yyyymmdd to utc
            try{
                dateTimeConv = new StringBuilder();
                dateTimeConv.append(findData.incentiveDate[0].substring(0, 4));
                dateTimeConv.append(findData.incentiveDate[0].substring(5, 7));
                dateTimeConv.append(findData.incentiveDate[0].substring(8, 10));
                dateTimeConv.append("000000");
                incentiveDate_to_utc[0] = DatetimeUtil.convertLocalToUTCTimeStr(dateTimeConv.toString());
            }catch(Exception ex){
                incentiveDate_to_utc[0] = null;
            }
        }
        if(findData.incentiveDate[1] != null && findData.incentiveDate[1].length() > 1){
            //yyyy/MM/dd -> yyyymmdd to utc
            try{
                dateTimeConv = new StringBuilder();
                dateTimeConv.append(findData.incentiveDate[1].substring(0, 4));
                dateTimeConv.append(findData.incentiveDate[1].substring(5, 7));
                dateTimeConv.append(findData.incentiveDate[1].substring(8, 10));
                dateTimeConv.append("235959");
                incentiveDate_to_utc[1] = DatetimeUtil.convertLocalToUTCTimeStr(dateTimeConv.toString());
            }catch(Exception ex){
                incentiveDate_to_utc[1] = null;
            }
        }

        // getSortOderCode maps each sort caption to a code, and the helper assembles the parameter
        // map from this fixed argument order. The gum amount has a sort order but no filter value.
        HashMap<String, String> requestJson = HttpIncentiveTradeHistoryListHelper.CreateRequest(
                findData.loginId
                , getSortOderCode(this, findData.sortOrderTruckNumber)
                , findData.truckNumber
                , getSortOderCode(this, findData.sortOrderPlanFactory)
                , findData.planFactory
                , getSortOderCode(this, findData.sortOrderGumAmount)
                , getSortOderCode(this, findData.sortOrderDealerOrg)
                , findData.dealerOrg
                , getSortOderCode(this, findData.sortOrderAssistantName)
                , findData.assistantName
                , getSortOderCode(this, findData.sortOrderCollectorName)
                , findData.collectorName
                , getSortOderCode(this, findData.sortOrderTradeDate)
                , tradeDate_to_utc[0]
                , tradeDate_to_utc[1]
                , getSortOderCode(this, findData.sortOrderIncentiveDate)
                , incentiveDate_to_utc[0]
                , incentiveDate_to_utc[1]
        );
        request.setRequestData(requestJson);
        // The returned task is the Loader handed to the LoaderManager for id 3.
        return new HttpGumAsyncTask(this, request);
    }

    /**
     * Compares the stored spinner caption with the localized captions. Ascending gives "1",
     * descending gives "2", and anything else gives "0", including null and the none caption.
     */
    private String getSortOderCode(Context context, String sortOder){
        String result = "0";
        final String caption_none = context.getString(R.string.word_sort_order_none);
        final String caption_asc = context.getString(R.string.word_sort_order_asc);
        final String caption_desc = context.getString(R.string.word_sort_order_desc);
        if(caption_asc.equals(sortOder)){
            result = "1";
        }else if(caption_desc.equals(sortOder)){
            result = "2";
        }
        return result;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<HttpGumResponse> loader, HttpGumResponse data) {
        int id = loader.getId();
        loaderManager.destroyLoader(id);
        endProgressDialog();

        switch (id) {
            case 1:
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout bodyView = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), data, bodyView, tvMessage, tvMessageCount);
                // Requests the factory master right after the messages.
                // HttpFactoryMasterHelper.factoryList fills the factory spinner in the find
                // dialog.
                loaderManager.initLoader(2, new Bundle(), this);
                break;
            case 2:
                HttpGumError hge;
                // The response is parsed before the status is checked. On HTTP 200, a NoData error
                // shows a plain message, and any other error with a string id shows a dialog that
                // returns to the menu. A string id of -1 means no error.
                hge = FactoryMasterUtil.response2(this,functionId, getLatitude(), getLongitude(), data);
                if (data.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    if (Errors.GetFactoryMasterError.NoData.toString().equals(hge.getError())) {
                        showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
                    } else if (-1 != hge.getErrorStringId()) {
                        showErrorDialogWithRetuenMenu(this, hge.getErrorStringId());
                    }
                } else {
                    // A non-200 status shows the shared communication error dialog.
                    this.createCommunicationErrorDialog(2);
                    Log.d(TAG, "910");
                }
                break;
            case 3:
                searchResponse(data);
                break;
            default:
                break;
        }
    }

    /**
     * Each result is consumed in onLoadFinished and nothing from the loader is kept, so a reset
     * needs no cleanup.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<HttpGumResponse> loader) {

    }

    /**
     * Turns the search reply into dataList and redraws the list. A NoData error shows its message
     * and stops. ExceedMax shows its message but still lists the parsed rows. Any other error
     * stops with a generic message. An empty result shows the no-data message unless ExceedMax was
     * already shown.
     */
    private void searchResponse(HttpGumResponse data) {
        final HttpIncentiveTradeHistoryListResponse response;
        final HttpGumError hge;
        if (data.getStatusCode() == HttpURLConnection.HTTP_OK) {
            response = new HttpIncentiveTradeHistoryListResponse(
                    data.getStatusCode(),
                    data.getResponseHeader(),
                    data.getResponseBody());

            // The helper keeps its parsed rows in the static searchResults list. It is reset
            // before parsing so rows from an earlier search are not mixed in.
            HttpIncentiveTradeHistoryListHelper.init();
            hge = HttpIncentiveTradeHistoryListHelper.ParseResponse(response);
            if (-1 != hge.getErrorStringId()) {
                if (Errors.IncentiveHistoryList.NoData.toString().equals(hge.getError())) {
                    showErrorDialog(this, hge.getErrorStringId());
                    return;
                } else if (Errors.IncentiveHistoryList.ExceedMax.toString().equals(hge.getError())) {
                    showErrorDialog(this, hge.getErrorStringId());
                } else {
                    //通信中にエラーが発生した旨を示すダイアログを表示
                    showErrorStringDialog(this, getString(hge.getErrorStringId()));
                    return;
                }
            }
            // With ExceedMax and zero rows, the ExceedMax dialog has already been shown, so the
            // no-data dialog is skipped. The method returns either way.
            if (HttpIncentiveTradeHistoryListHelper.searchResults.size() < 1) {
                if (!Errors.IncentiveHistoryList.ExceedMax.toString().equals(hge.getError())) {
                    showErrorDialog(this, R.string.error_incentive_history_list_nodata);
                }
                return;
            }

            // The old list is replaced rather than cleared, so the adapter built in update() gets
            // a fresh backing list.
            dataList = new ArrayList<IncentiveDataDetail>();
            for (int i = 0; i < HttpIncentiveTradeHistoryListHelper.searchResults.size(); i++) {
                HashMap<String, String> item = HttpIncentiveTradeHistoryListHelper.searchResults.get(i);

                IncentiveDataDetail obj = new IncentiveDataDetail();
                // Each row map is read with the response's ParamKey keys. A key missing from the
                // map leaves that field null.
                obj.truckNumber = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.TruckNumber.getKey());
                obj.planFactory = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.StoreFactory.getKey());
                obj.gumAmount = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.TradeAmount.getKey());
                obj.dealerOrg = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.ReceiptDealerOrg.getKey());
                obj.assistantName = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.AssistantName.getKey());
                obj.collectorName = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.CollectorName.getKey());
                obj.tradeDate = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.TradeDate.getKey());
                obj.incentiveDate = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.InsentveDate.getKey());
                obj.payAmount = item.get(HttpIncentiveTradeHistoryListResponse.ParamKey.TransferAmount.getKey());
                dataList.add(obj);
            }
            update();

        } else {
            createCommunicationErrorDialog(data.getStatusCode());
            Log.d(TAG, "910");
        }
    }
    /**
     * Shows the shared error status dialog. Its button only sets currentDialog to null, so the
     * field no longer refers to the closed dialog.
     */
    private void createCommunicationErrorDialog(int code) {

        DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentDialog = null;
            }
        });
    }

    /**
     * Reads every saved value first but uses them only when FIND_DATA_VALID is true. Otherwise it
     * returns criteria holding just the login id, with all filters and sorts null and empty date
     * pairs. In both branches the login id comes from sharedData, not from preferences.
     */
    private FindRequestData readFineData(Context xcontext){

        FindRequestData result = null;

        boolean validFlg = PreferenceUtil.getBoolean(xcontext, getFunctionName() + "_" + FIND_DATA_VALID);
        String val_sort_order_track_no = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_TRUCK_NO);
        String val_track_no = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_TRUCK_NO);
        String val_plan_factory = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_PLAN_FACTORY);
        String val_sort_order_plan_factory = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_PLAN_FACTORY);
        String val_sort_order_gum_amount = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT);
        String val_dealer_org = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_DEALER_ORG);
        String val_sort_order_dealer_org = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_ORG);
        String val_assistant = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_ASSISTANT_NAME);
        String val_sort_order_assistant = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_ASSISTANT_NAME);
        String val_collector = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME);
        String val_sort_order_collector = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME);
        String[] val_trade_date = new String[2];
        val_trade_date[0]= PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_FROM);
        val_trade_date[1]= PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_TO);
        String val_sort_order_trade_date = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_TRADE_DATE);
        String[] val_incentive_date = new String[2];
        val_incentive_date[0] = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_FROM);
        val_incentive_date[1] = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_TO);
        String val_sort_order_incentive_date = PreferenceUtil.getString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_INNCENTIVE_DATE);

        if(validFlg){
            //保存値あり
            result = new FindRequestData(
                    sharedData.getUserId_2()
                    , val_sort_order_track_no
                    , val_track_no
                    , val_sort_order_plan_factory
                    , val_plan_factory
                    , val_sort_order_gum_amount
                    , val_sort_order_dealer_org
                    , val_dealer_org
                    , val_sort_order_assistant
                    , val_assistant
                    , val_sort_order_collector
                    , val_collector
                    , val_sort_order_trade_date
                    , val_trade_date
                    , val_sort_order_incentive_date
                    , val_incentive_date
            );
            // Seeds the shared date slots from the saved criteria, so the find dialog, its clear
            // buttons and the picker all start from the saved dates.
            tmpFindDataDateString[0] = result.tradeDate[0];
            tmpFindDataDateString[1] = result.tradeDate[1];
            tmpFindDataDateString[2] = result.incentiveDate[0];
            tmpFindDataDateString[3] = result.incentiveDate[1];
        }else{
            //保存値なし
            result = new FindRequestData(sharedData.getUserId_2());
        }
        return result;
    }

    /**
     * Stores every filter and sort caption under the function-prefixed keys and sets
     * FIND_DATA_VALID last. After this, readFineData returns these values, null fields included.
     */
    private void writeFindData(Context xcontext, FindRequestData req){
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_TRUCK_NO, req.truckNumber);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_PLAN_FACTORY, req.planFactory);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_DEALER_ORG, req.dealerOrg);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_ASSISTANT_NAME, req.assistantName);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME, req.collectorName);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_FROM, req.tradeDate[0]);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_TO, req.tradeDate[1]);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_FROM, req.incentiveDate[0]);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_TO, req.incentiveDate[1]);

        //ソート値も同時に保持
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_TRUCK_NO, req.sortOrderTruckNumber);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_PLAN_FACTORY, req.sortOrderPlanFactory);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT, req.sortOrderGumAmount);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_ORG, req.sortOrderDealerOrg);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_ASSISTANT_NAME, req.sortOrderAssistantName);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME, req.sortOrderCollectorName);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_TRADE_DATE, req.sortOrderTradeDate);
        PreferenceUtil.putString(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_INNCENTIVE_DATE, req.sortOrderIncentiveDate);

        PreferenceUtil.putBoolean(xcontext, getFunctionName() + "_" + FIND_DATA_VALID, true);
    }

    /**
     * Removes exactly the keys that writeFindData sets, the flag included, so the next
     * readFineData returns empty criteria. It also empties the shared date slots.
     */
    private void clearFindData(Context xcontext){
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_TRUCK_NO);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_PLAN_FACTORY);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_DEALER_ORG);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_ASSISTANT_NAME);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_FROM);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_TRADE_DATE_TO);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_FROM);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_INCENTIVE_DATE_TO);

        //ソート値もクリア
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_TRUCK_NO);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_PLAN_FACTORY);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_ORG);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_ASSISTANT_NAME);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_TRADE_DATE);
        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_SORT_INNCENTIVE_DATE);

        PreferenceUtil.remove(xcontext, getFunctionName() + "_" + FIND_DATA_VALID);

        this.tmpFindDataDateString[3] = this.tmpFindDataDateString [2] = this.tmpFindDataDateString[1] = this.tmpFindDataDateString[0] = null;
    }

    /**
     * Builds the search dialog from the saved criteria and wires its clear buttons and date
     * fields. On confirm it gathers the widgets into a new FindRequestData and runs executeFind.
     * Text and spinner values are read from the layout at confirm time, while dates come only from
     * tmpFindDataDateString.
     */
    private void createFindDataDialog(Context xcontext){

        // Loading the criteria here also refills tmpFindDataDateString when saved data exists, so
        // the dialog's dates and the shared slots match.
        final FindRequestData loadFindData = loadFindData(xcontext);

        LayoutInflater li = (LayoutInflater) xcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_incentive_trade_history_list_find_data, (ViewGroup)((Activity)xcontext).findViewById(R.id.layout_root));

        final EditText edTruckNumberTmp = (EditText)layout.findViewById(R.id.ed_gum_track_no);
        //Gumトラック番号（２）
        edTruckNumberTmp.setText(loadFindData.truckNumber);
        final Button btnTruckNoTmp = (Button)layout.findViewById(R.id.btn_gum_track_no);
        // Opens the truck number picker. When it closes, the chosen number is copied into the text
        // field unless it equals the no-selection caption.
        btnTruckNoTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                IncentiveTradeHistoryListActivity.this.trackDlg = new TrackNoSelectDlg(IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this);
                IncentiveTradeHistoryListActivity.this.trackDlg.createList();
                IncentiveTradeHistoryListActivity.this.trackDlg.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Android runs the cancel listener before dismiss. A cancelled picker has
                        // therefore already set trackDlg to null, and the text field keeps its
                        // value.
                        if (IncentiveTradeHistoryListActivity.this.trackDlg != null) {
                            String no = IncentiveTradeHistoryListActivity.this.trackDlg.getTrackNumber();
                            if (!IncentiveTradeHistoryListActivity.this.getString(R.string.word_no_select_data).equals(no)) {
                                edTruckNumberTmp.setText(no);
                            }
                            IncentiveTradeHistoryListActivity.this.trackDlg = null;
                        }
                    }
                });
                IncentiveTradeHistoryListActivity.this.trackDlg.alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        IncentiveTradeHistoryListActivity.this.trackDlg = null;
                    }
                });
                IncentiveTradeHistoryListActivity.this.trackDlg.show();
            }
        });

        //貯蔵場所名（工場）はスピナーを採用、HttpFactoryMasterHelper参照
        Spinner spFactoryTmp = (Spinner)layout.findViewById(R.id.sp_plan_factory);
        // The spinner is filled only when the factory master has at least one entry. Position 0
        // holds the no-selection caption and position i holds factory i-1, so three factories give
        // a four-item array.
        if(HttpFactoryMasterHelper.factoryList.size()>=1){
            String requestStatusTmp[] = new String[HttpFactoryMasterHelper.factoryList.size()+1];

            for(int i=0; i<=HttpFactoryMasterHelper.factoryList.size(); i++){
                if(i==0) {
                    requestStatusTmp[i] = getString(R.string.word_no_select_data);
                }else{
                    requestStatusTmp[i] = HttpFactoryMasterHelper.factoryList.get(i-1);
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, requestStatusTmp);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spFactoryTmp.setAdapter(adapter);

            final String find_plan_factory = loadFindData.planFactory;
            // Restores the saved factory by matching its name. If no entry matches, the spinner
            // stays at position 0, the no-selection item.
            if(find_plan_factory != null && find_plan_factory.length() > 0){
                for(int i=0; i < requestStatusTmp.length; i++){
                    if(find_plan_factory.equals(requestStatusTmp[i])){
                        spFactoryTmp.setSelection(i);
                        break;
                    }
                }
            }
        }

        //受入販売会社（溶解）テキスト入力
        EditText edDealerOrgTmp = (EditText)layout.findViewById(R.id.ed_find_dealer_org);
        edDealerOrgTmp.setText(loadFindData.dealerOrg);

        //販売会社の場合は受入販売会社欄を非表示
        if(sharedData.getOrganizationCode() == Constant.Organization.DEALER){
            LinearLayout lineLayout = (LinearLayout)layout.findViewById(R.id.dealer_org1);
            lineLayout.setVisibility(View.GONE);
            lineLayout = (LinearLayout)layout.findViewById(R.id.dealer_org2);
            lineLayout.setVisibility(View.GONE);
        }

        //アシスタント名（漢字）テキスト入力
        EditText edAssistantTmp = (EditText)layout.findViewById(R.id.ed_find_assistant);
        edAssistantTmp.setText(loadFindData.assistantName);

        //集金担当（溶解）テキスト入力
        EditText edCollectorTmp = (EditText)layout.findViewById(R.id.ed_find_collector);
        edCollectorTmp.setText(loadFindData.collectorName);

        //集金担当の場合は集金担当欄を非表示
        if(sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR){
            LinearLayout lineLayout = (LinearLayout)layout.findViewById(R.id.collector_name1);
            lineLayout.setVisibility(View.GONE);
            lineLayout = (LinearLayout)layout.findViewById(R.id.collector_name2);
            lineLayout.setVisibility(View.GONE);
        }

        //受入日FromTo
        this.tvTradeDatePickerFrom = (TextView)layout.findViewById(R.id.tv_trade_date_from);
        this.tvTradeDatePickerFrom.setText(loadFindData.tradeDate[0]);
        this.tvTradeDatePickerTo = (TextView)layout.findViewById(R.id.tv_trade_date_to);
        this.tvTradeDatePickerTo.setText(loadFindData.tradeDate[1]);

        //インセンティブ支払日FromTo
        this.tvIncentiveDatePickerFrom = (TextView)layout.findViewById(R.id.tv_insentive_date_from);
        this.tvIncentiveDatePickerFrom.setText(loadFindData.incentiveDate[0]);
        this.tvIncentiveDatePickerTo = (TextView)layout.findViewById(R.id.tv_insentive_date_to);
        this.tvIncentiveDatePickerTo.setText(loadFindData.incentiveDate[1]);

        //Gumトラック番号ｘボタン
        ImageView iv = (ImageView)layout.findViewById(R.id.iv_clear_truck_no);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                EditText edTruckNumberTmp = (EditText)layout.findViewById(R.id.ed_gum_track_no);
                //Gumトラック番号（２）
                edTruckNumberTmp.setText("");
            }
        });

        //貯蔵場所名（受入工場）ｘボタン＆スピナー連動処理
        iv = (ImageView)layout.findViewById(R.id.iv_clear_store_factory);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                Spinner spFactoryTmp = (Spinner)layout.findViewById(R.id.sp_plan_factory);
                spFactoryTmp.setSelection(0);
            }
        });

        //受入販売会社（溶解）ｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_dealer_org);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                EditText edDealerOrgTmp = (EditText)layout.findViewById(R.id.ed_find_dealer_org);
                edDealerOrgTmp.setText("");
            }
        });

        //アシスタント名（漢字）ｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_assistant);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                EditText edAssistantTmp = (EditText)layout.findViewById(R.id.ed_find_assistant);
                edAssistantTmp.setText("");
            }
        });

        //集金担当（溶解）ｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_collector);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                EditText edCollectorTmp = (EditText)layout.findViewById(R.id.ed_find_collector);
                edCollectorTmp.setText("");
            }
        });

        //受入日Fromｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_trade_date_from);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                // A date clear button must reset both the visible text and the shared slot,
                // because the confirm handler reads dates only from tmpFindDataDateString.
                tvTradeDatePickerFrom.setText("");
                IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[0]  = null;
            }
        });

        //受入日Toｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_trade_date_to);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                tvTradeDatePickerTo.setText("");
                IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[1]  = null;
            }
        });

        //インセンティブ支払日Fromｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_insentive_date_from);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                tvIncentiveDatePickerFrom.setText("");
                IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[2]  = null;
            }
        });

        //インセンティブ支払日Toｘボタン
        iv = (ImageView)layout.findViewById(R.id.iv_clear_insentive_date_to);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                tvIncentiveDatePickerTo.setText("");
                IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[3]  = null;
            }
        });

        // The dialog is kept in currentDialog, and each of its two buttons sets that field back to
        // null when pressed.
        this.currentDialog = DialogUtil.alertDialogCustomYesNoModal(
                xcontext,
                getString(R.string.word_find_setting),
                layout,
                getString(R.string.word_find),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                        // A fresh FindRequestData is filled from the widgets, so a field left
                        // blank becomes null instead of keeping the saved value.
                        FindRequestData findData = new FindRequestData(sharedData.getUserId_2());
                        try {

                            String tmp = null;

                            //Gumトラック番号
                            EditText edTruckNumberTmp = (EditText)layout.findViewById(R.id.ed_gum_track_no);
                            tmp = edTruckNumberTmp.getText().toString();
                            // Blank or whitespace-only input becomes null and other input is
                            // trimmed; for example, "  12 " becomes "12".
                            findData.truckNumber = (tmp==null||tmp.trim().length()==0?null:tmp.trim());

                            //貯蔵場所名（受入工場）
                            Spinner spFactoryTmp = (Spinner)layout.findViewById(R.id.sp_plan_factory);
                            // Position 0 is the no-selection item, and -1 means the spinner never
                            // received an adapter; both give null. Any other position i maps back
                            // to factoryList entry i-1.
                            int index = spFactoryTmp.getSelectedItemPosition();
                            tmp = index<=0?null:HttpFactoryMasterHelper.factoryList.get(index-1);
                            findData.planFactory = (tmp==null||tmp.trim().length()==0?null:tmp.trim());

                            //受入販売会社（溶解）
                            EditText edDealerOrgTmp = (EditText)layout.findViewById(R.id.ed_find_dealer_org);
                            tmp = edDealerOrgTmp.getText().toString();
                            findData.dealerOrg = (tmp==null||tmp.trim().length()==0?null:tmp.trim());

                            //アシスタント名（漢字）
                            EditText edAssistantTmp = (EditText)layout.findViewById(R.id.ed_find_assistant);
                            tmp = edAssistantTmp.getText().toString();
                            findData.assistantName = (tmp==null||tmp.trim().length()==0?null:tmp.trim());

                            //集金担当（溶解）
                            EditText edCollectorTmp = (EditText)layout.findViewById(R.id.ed_find_collector);
                            tmp = edCollectorTmp.getText().toString();
                            findData.collectorName = (tmp==null||tmp.trim().length()==0?null:tmp.trim());

                            // Dates are taken from the shared slots, which the picker or the saved
                            // criteria have already filled in yyyy/MM/dd form.
                            findData.tradeDate[0] = IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[0];
                            findData.tradeDate[1] = IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[1];
                            findData.incentiveDate[0] = IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[2];
                            findData.incentiveDate[1] = IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[3];

                            //SortItem選択肢
                            Spinner spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_truck_number);
                            // Sort orders are stored as the selected caption text. getSortOderCode
                            // later maps that text to "0", "1" or "2".
                            findData.sortOrderTruckNumber = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_store_factory);
                            findData.sortOrderPlanFactory = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_trade_amount);
                            findData.sortOrderGumAmount = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_dealer_org);
                            findData.sortOrderDealerOrg = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_order_assistant);
                            findData.sortOrderAssistantName = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_collector);
                            findData.sortOrderCollectorName = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_trade_date);
                            findData.sortOrderTradeDate = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            spSortItemTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_insentive_date);
                            findData.sortOrderIncentiveDate = getSpinnerSelectedItem(xcontext, spSortItemTmp, getString(R.string.word_sort_order_none));

                            // Persists the criteria and starts loader 3. An exception anywhere in
                            // this block shows a toast instead of starting the search.
                            executeFind(xcontext, findData);

                        } catch (Exception ex) {
                            Toast.makeText(xcontext, "ERROR:execute find.\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Reached after both a started and a failed search, so currentDialog is
                        // cleared either way.
                        IncentiveTradeHistoryListActivity.this.currentDialog = null;
                    }
                },
                getString(R.string.btn_caption_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IncentiveTradeHistoryListActivity.this.currentDialog = null;
                    }
                },
                true,
                true
        );

        // The date fields open the picker instead of taking typed input. Modes 0 and 1 are trade
        // date From and To, and modes 2 and 3 are incentive date From and To.
        this.tvTradeDatePickerFrom = (TextView) layout.findViewById(R.id.tv_trade_date_from);
        this.tvTradeDatePickerFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                IncentiveTradeHistoryListActivity.this.dateMode  = 0;
                createDatePicker(xcontext);
            }
        });
        this.tvTradeDatePickerTo = (TextView) layout.findViewById(R.id.tv_trade_date_to);
        this.tvTradeDatePickerTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                IncentiveTradeHistoryListActivity.this.dateMode = 1;
                createDatePicker(xcontext);
            }
        });
        this.tvIncentiveDatePickerFrom = (TextView) layout.findViewById(R.id.tv_insentive_date_from);
        this.tvIncentiveDatePickerFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                IncentiveTradeHistoryListActivity.this.dateMode  = 2;
                createDatePicker(xcontext);
            }
        });
        this.tvIncentiveDatePickerTo = (TextView) layout.findViewById(R.id.tv_insentive_date_to);
        this.tvIncentiveDatePickerTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                IncentiveTradeHistoryListActivity.this.dateMode = 3;
                createDatePicker(xcontext);
            }
        });
        // A touch anywhere in the dialog refreshes the auto-logout timer. The listener returns
        // false so the touch still reaches the views.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AutoLogoutUtil.updateAutoLogoutAlarm(xcontext);
                return false;
            }
        });

        // The caption order gives every sort spinner positions 0 for none, 1 for ascending and 2
        // for descending. All eight spinners share this one adapter.
        String[] factoryTmp = new String[]{
                xcontext.getString(R.string.word_sort_order_none)
                ,xcontext.getString(R.string.word_sort_order_asc)
                ,xcontext.getString(R.string.word_sort_order_desc)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, factoryTmp);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinnerTruckNumberTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_truck_number);
        spinnerTruckNumberTmp.setAdapter(adapter);
        // Each spinner gets the caption array and its saved caption so setSpinnerSelectedIdx can
        // restore the earlier choice.
        setSpinnerSelectedIdx(xcontext, spinnerTruckNumberTmp, factoryTmp, loadFindData.sortOrderTruckNumber);

        Spinner spinnerPlanFactoryTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_store_factory);
        spinnerPlanFactoryTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerPlanFactoryTmp, factoryTmp, loadFindData.sortOrderPlanFactory);

        Spinner spinnerGumAmountTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_trade_amount);
        spinnerGumAmountTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerGumAmountTmp, factoryTmp, loadFindData.sortOrderGumAmount);

        Spinner spinnerDealerOrgTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_dealer_org);
        spinnerDealerOrgTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerDealerOrgTmp, factoryTmp, loadFindData.sortOrderDealerOrg);

        Spinner spinnerAssistantTmp = (Spinner)layout.findViewById(R.id.sp_sort_order_assistant);
        spinnerAssistantTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerAssistantTmp, factoryTmp, loadFindData.sortOrderAssistantName);

        Spinner spinnerCollectorTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_collector);
        spinnerCollectorTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerCollectorTmp, factoryTmp, loadFindData.sortOrderCollectorName);

        Spinner spinnerTradeDateTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_trade_date);
        spinnerTradeDateTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerTradeDateTmp, factoryTmp, loadFindData.sortOrderTradeDate);

        Spinner spinnerIncentiveDateTmp = (Spinner)layout.findViewById(R.id.sp_sort_oder_insentive_date);
        spinnerIncentiveDateTmp.setAdapter(adapter);
        setSpinnerSelectedIdx(xcontext,spinnerIncentiveDateTmp, factoryTmp, loadFindData.sortOrderIncentiveDate);

        //タッチ時にScrollView自身へフォーカスを移す
        ScrollView scrollView = (ScrollView) layout.findViewById(R.id.layout_rootx);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        // Returning false after taking focus leaves scrolling and child touches working as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Because this writes the loaded criteria back, opening the dialog sets FIND_DATA_VALID to
        // true even when nothing had been saved. It also refreshes the header sort marks.
        updateSortIndicator(xcontext, loadFindData);
    }

    /**
     * Saves the criteria, then gives each of the eight column titles its sort state. It is called
     * after every list update and when the find dialog opens.
     */
    private void updateSortIndicator(Context xcontext, FindRequestData loadFindData){

        writeFindData(xcontext, loadFindData);

        //ソート表記
        updatesortIndicator(xcontext, R.id.title_col2
                , R.string.word_track_no
                , loadFindData.sortOrderTruckNumber);

        updatesortIndicator(xcontext, R.id.title_col3
                , R.string.word_store_factory_name
                , loadFindData.sortOrderPlanFactory);

        updatesortIndicator(xcontext, R.id.title_col4
                , R.string.word_incentive_trade_history_list_item_trade_amount
                , loadFindData.sortOrderGumAmount);

        updatesortIndicator(xcontext, R.id.title_col5
                , R.string.word_receipt_dealer_org
                , loadFindData.sortOrderDealerOrg);

        updatesortIndicator(xcontext, R.id.title_col6
                , R.string.word_assistant_name
                , loadFindData.sortOrderAssistantName);

        updatesortIndicator(xcontext, R.id.title_col7
                , R.string.word_gum_data_list_item_collector
                , loadFindData.sortOrderCollectorName);

        updatesortIndicator(xcontext, R.id.title_col8
                , R.string.word_trade_date
                , loadFindData.sortOrderTradeDate);

        updatesortIndicator(xcontext, R.id.title_col9
                , R.string.word_gum_data_list_item_insentive_date
                , loadFindData.sortOrderIncentiveDate);
    }

    /**
     * Looks up the header view by id and passes it to updateSortState together with its plain
     * caption and the stored sort caption.
     */
    private void updatesortIndicator(Context xcontext, int col_NO, int word_ID, String sortString){
        TextView v_title = (TextView) findViewById(col_NO);
        this.updateSortState(xcontext, v_title, getString(word_ID), sortString);
    }

    /**
     * Saving must come before initLoader(3), because searchRequest reads the criteria back from
     * preferences, not from this object. The old rows are cleared first so the list is empty while
     * the request runs.
     */
    private void executeFind(Context xcontext, FindRequestData findData){

        new HashMap<String, String>();

        writeFindData(xcontext, findData);

        clearList(this);
        dataList.clear();

        loaderManager.initLoader(3, new Bundle(), this);
    }

    /**
     * The clear button drops the saved criteria and empties the list without asking the server.
     * clearList ends in update(), which writes the now-empty criteria back, so the headers show no
     * sort marks.
     */
    private void executeFindWithNoFindData(Context xcontext){

        this.tmpFindDataDateString[3] = this.tmpFindDataDateString [2] = this.tmpFindDataDateString[1] = this.tmpFindDataDateString[0] = null;
        clearFindData(xcontext);
        clearList(this);
    }

    /**
     * Shows a date picker whose Apply stores the picked date in tmpFindDataDateString[dateMode].
     * The new value is then rejected if it would put To before From within its pair.
     */
    private void createDatePicker(Context xcontext){
        LayoutInflater li = (LayoutInflater) xcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_date_picker, (ViewGroup)((Activity)xcontext).findViewById(R.id.layout_root));

        final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.date_picker);

        this.currentDialog = DialogUtil.alertDialogCustomYesNoModal(
                xcontext,
                xcontext.getString(R.string.word_date_setting),
                layout,
                xcontext.getString(R.string.word_apply),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, hence the +1. Zero padding makes the
                        // strings sort in date order; for example, month 9 and day 5 become
                        // /09/05. That is why a plain compareTo can order them below.
                        IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[IncentiveTradeHistoryListActivity.this.dateMode] = String.format("%04d/%02d/%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                        // Modes 0 and 1 check the trade date pair and modes 2 and 3 check the
                        // incentive date pair. The comparison runs only when both ends of the pair
                        // are set.
                        if(dateMode == 0 || dateMode == 1){
                            if(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[1] != null && IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[1].length() >= 0
                                    && IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[0] != null && IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[0].length() >= 0){
                                // If To sorts before From, the end just picked is reset to null
                                // and the other end keeps its value. An error is then shown over
                                // the open dialog.
                                if(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[1].compareTo(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[0]) < 0 ){
                                    IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[IncentiveTradeHistoryListActivity.this.dateMode] = null;
                                    IncentiveTradeHistoryListActivity.this.showDialogOnDialog(IncentiveTradeHistoryListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_entry);
                                }
                            }
                        }else{
                            if(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[3] != null && IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[3].length() >= 0
                                    && IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[2] != null && IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[2].length() >= 0){
                                if(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[3].compareTo(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[2]) < 0 ){
                                    IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[IncentiveTradeHistoryListActivity.this.dateMode] = null;
                                    IncentiveTradeHistoryListActivity.this.showDialogOnDialog(IncentiveTradeHistoryListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_distribution);
                                }
                            }
                        }
                    }
                },
                xcontext.getString(R.string.word_cancel),
                null,
                true,
                true);

        // On any close, Cancel included, all four date fields are refreshed from the shared slots,
        // so a rejected pick shows as empty.
        IncentiveTradeHistoryListActivity.this.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                IncentiveTradeHistoryListActivity.this.tvTradeDatePickerFrom.setText(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[0]);
                IncentiveTradeHistoryListActivity.this.tvTradeDatePickerTo.setText(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[1]);
                IncentiveTradeHistoryListActivity.this.tvIncentiveDatePickerFrom.setText(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[2]);
                IncentiveTradeHistoryListActivity.this.tvIncentiveDatePickerTo.setText(IncentiveTradeHistoryListActivity.this.tmpFindDataDateString[3]);
                IncentiveTradeHistoryListActivity.this.currentDialog = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ListViewの更新
    private void update() {
        // A new adapter over dataList is set on every call. The header sort marks are then
        // refreshed from the saved criteria.
        ListView lvMedicineList = (ListView) findViewById(R.id.lv_incentive_trade_history_data_list);

        IncentiveListAdapter incentiveListAdapter = new IncentiveListAdapter(this, dataList);
        lvMedicineList.setAdapter(incentiveListAdapter);

        updateSortIndicator(this, loadFindData(this));
    }

    @Override
    public void onClick(View v) {
        // Clear resets the criteria and the list, settings opens the find dialog, and the login
        // user label asks to confirm logout.
        switch(v.getId()) {
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
            case R.id.btn_find_clear:
                executeFindWithNoFindData(this);
                break;
            case R.id.btn_find_settings:
                createFindDataDialog(this);
                break;
        }
    }

    /**
     * Empties both the local rows and the helper's static results, then redraws the list through
     * update().
     */
    private void clearList(Context xcontext){
        this.dataList.clear();
        HttpIncentiveTradeHistoryListHelper.init();
        update();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK(戻るボタン) は確認ダイアログを表示
        switch (keyCode) {
            // Back shows a confirmation dialog and skips super.onKeyDown, so the default back
            // handling does not run.
            case KeyEvent.KEYCODE_BACK:
                makeReturnConfirmDialog();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * One result row. searchResponse fills it through the no-argument constructor, which leaves no
     * at 0. The adapter and the detail dialog read its fields.
     */
    public class IncentiveDataDetail{
        public int no = 0;
        public String truckNumber = null;
        public String planFactory = null;
        public String gumAmount = null;
        public String dealerOrg = null;
        public String assistantName = null;
        public String collectorName = null;
        public String tradeDate = null;
        public String incentiveDate = null;
        public String payAmount = null;

        public IncentiveDataDetail(){}

        public IncentiveDataDetail(int no, String truckNumber, String planFactory, String gumAmount,
                                   String dealerOrg, String assistantName, String collectorName,
                                   String tradeDate, String incentiveDate, String payAmount){
            this.no = no;
            this.truckNumber = truckNumber;
            this.planFactory = planFactory;
            this.gumAmount = gumAmount;
            this.dealerOrg = dealerOrg;
            this.assistantName = assistantName;
            this.collectorName = collectorName;
            this.tradeDate = tradeDate;
            this.incentiveDate = incentiveDate;
            this.payAmount = payAmount;
        }
    }

    /**
     * Search criteria: filter values, sort captions as text, and From/To date pairs at index 0 and
     * 1.
     */
    class FindRequestData {
        public String loginId = null;

        public String sortOrderTruckNumber = null;
        public String truckNumber = null;
        public String sortOrderPlanFactory = null;
        public String planFactory = null;
        public String sortOrderGumAmount = null;
        public String sortOrderDealerOrg = null;
        public String dealerOrg = null;
        public String sortOrderAssistantName = null;
        public String assistantName = null;
        public String sortOrderCollectorName = null;
        public String collectorName = null;
        public String sortOrderTradeDate = null;
        public String[] tradeDate =  {null, null};
        public String sortOrderIncentiveDate = null;
        public String incentiveDate[] = {null, null};

        /**
         * Keeps the given arrays rather than copying them, so readFineData's arrays become this
         * object's date pairs.
         */
        public FindRequestData(String loginId, String sortOrderTruckNumber, String truckNumber
                , String sortOrderPlanFactory, String planFactory
                , String sortOrderGumAmount
                , String sortOrderDealerOrg, String dealerOrg
                , String sortOrderAssistantName, String assistantName
                , String sortOrderCollectorName, String collectorName
                , String sortOrderTradeDate, String[] tradeDate
                , String sortOrderIncentiveDate, String[] incentiveDate
        ){

            this.loginId = loginId;
            this.sortOrderTruckNumber = sortOrderTruckNumber;
            this.truckNumber = truckNumber;
            this.sortOrderPlanFactory = sortOrderPlanFactory;
            this.planFactory = planFactory;
            this.sortOrderGumAmount = sortOrderGumAmount;
            this.sortOrderDealerOrg = sortOrderDealerOrg;
            this.dealerOrg = dealerOrg;
            this.sortOrderAssistantName = sortOrderAssistantName;
            this.assistantName = assistantName;
            this.sortOrderCollectorName = sortOrderCollectorName;
            this.collectorName = collectorName;
            this.sortOrderTradeDate =  sortOrderTradeDate;
            this.tradeDate = tradeDate;
            this.sortOrderIncentiveDate =  sortOrderIncentiveDate;
            this.incentiveDate =  incentiveDate;
        }
        /**
         * Leaves filters and sorts null and keeps both date fields as fresh two-slot arrays, so
         * callers can index them directly.
         */
        public FindRequestData(String loginId){
            this.loginId = loginId;
        }
        /**
         * Unlike the one-argument constructor, this also sets the date arrays themselves to null,
         * not just their slots.
         */
        public void clear(){
            this.loginId = null;
            this.sortOrderTruckNumber = null;
            this.truckNumber = null;
            this.sortOrderPlanFactory = null;
            this.planFactory = null;
            this.sortOrderGumAmount = null;
            this.sortOrderDealerOrg = null;
            this.dealerOrg = null;
            this.sortOrderAssistantName = null;
            this.assistantName = null;
            this.sortOrderCollectorName = null;
            this.collectorName = null;
            this.sortOrderTradeDate = null;
            this.tradeDate = null;
            this.sortOrderIncentiveDate = null;
            this.incentiveDate = null;
        }
    }

    /**
     * Renders rows from the list it is given. A click on any column opens the detail dialog for
     * that row.
     */
    class IncentiveListAdapter extends ArrayAdapter<IncentiveDataDetail> {

        private LayoutInflater inflater;
        List<IncentiveDataDetail> dataList;

        public IncentiveListAdapter(Context context, List<IncentiveDataDetail> gumDataList) {
            super(context, 0, gumDataList);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = gumDataList;
        }

        @Override
        public View getView(final int cur_positon, View convertView, ViewGroup parent) {

            // A recycled row view is reused. A new one is inflated without attaching it to the
            // parent, because the ListView adds it itself.
            if(convertView == null) {
                // 再利用可能なViewがない場合,xmlからViewを生成して、convertViewとする
                convertView = inflater.inflate(R.layout.layout_incentive_trade_history_list_row, parent, false);
            }
            // getItem()で positionに対応した要素を取得できる
            IncentiveDataDetail item = getItem(cur_positon);

            TextView col2 = (TextView) convertView.findViewById(R.id.col2);
            TextView col3 = (TextView) convertView.findViewById(R.id.col3);
            TextView col4 = (TextView) convertView.findViewById(R.id.col4);
            TextView col5 = (TextView) convertView.findViewById(R.id.col5);
            TextView col6 = (TextView) convertView.findViewById(R.id.col6);
            TextView col7 = (TextView) convertView.findViewById(R.id.col7);
            TextView col8 = (TextView) convertView.findViewById(R.id.col8);
            TextView col9 = (TextView) convertView.findViewById(R.id.col9);

            // Hides the same column that onCreate hid in the header for the user's organization,
            // so the cells line up with the titles.
            if(sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR){
                col7.setVisibility(View.GONE);
            }else{
                col5.setVisibility(View.GONE);
            }

            col2.setText(dataList.get(cur_positon).truckNumber);
            // The listeners capture cur_positon and are replaced each time the view is bound, so a
            // recycled row opens the detail of the row it now shows.
            col2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });
            col3.setText(dataList.get(cur_positon).planFactory);
            col3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });
            col4.setText(dataList.get(cur_positon).gumAmount);
            col4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });
            col5.setText(dataList.get(cur_positon).dealerOrg);
            col5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });

            col6.setText(dataList.get(cur_positon).assistantName);
            col6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });
            col7.setText(dataList.get(cur_positon).collectorName);
            col7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });
            // new StringBuilder throws on a null string, so each row needs tradeDate set before it
            // can be drawn; col9 below has the same need for incentiveDate.
            col8.setText(new StringBuilder(dataList.get(cur_positon).tradeDate).toString());
            col8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });
            col9.setText(new StringBuilder(dataList.get(cur_positon).incentiveDate).toString());
            col9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IncentiveDataDetail curData = dataList.get(cur_positon);
                    IncentiveTradeHistoryDetailDialog dialog = new IncentiveTradeHistoryDetailDialog(
                            IncentiveTradeHistoryListActivity.this, IncentiveTradeHistoryListActivity.this, curData);
                    dialog.show();
                }
            });

            return convertView;
        }
    }
}

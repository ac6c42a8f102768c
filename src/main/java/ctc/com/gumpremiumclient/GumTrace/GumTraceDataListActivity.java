/*
 * Displays a list of trade records fetched from the server, with a search-settings dialog whose
 * criteria are saved in preferences between visits. onCreate starts loader 0 (message info), and
 * its completion starts loader 1 (factory master list). Confirming the search dialog saves the
 * criteria and starts loader 2, whose request is rebuilt from the saved preferences rather than
 * from the dialog. searchResponse turns the parsed results into TradeDataDetail rows, and update()
 * rebinds the ListView and refreshes the sort indicators in the column headings. The date range is
 * carried between the search dialog and the date picker in tmpFindDataDateString, and the picker
 * writes the slot chosen by dateMode. Which columns and filters are shown depends on whether the
 * organization code is COLLECTOR.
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

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpGumTraceDataListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataListResponse;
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
 * Acts as the click listener for the find-settings, find-clear and login-user views, and as the
 * loader callback for three loader ids: 0 message info, 1 factory master, 2 trade-data search.
 * Each id is started only after the previous step or a user action, as described in onLoadFinished
 * and executeFind.
 */
public class GumTraceDataListActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    /**
     * Tag for the Log.d calls that record a non-200 response from the factory master or search
     * request.
     */
    private final String TAG = "GumTraceDataListActivity";
    /**
     * Rows currently shown; searchResponse replaces this with a new list and update() hands it to
     * a new adapter, while clearList empties it in place.
     */
    List<TradeDataDetail> dataList = new ArrayList<TradeDataDetail>();
    /**
     * Non-null only while the truck-number picker is open; the picker's cancel listener sets it to
     * null so the dismiss listener knows not to copy a value back into the search field.
     */
    private TrackNoSelectDlg trackDlg = null;
    /**
     * Working copy of the date range, slot 0 the from-date and slot 1 the to-date, each
     * "yyyy/MM/dd" or null. readFineData fills it from saved criteria, the date picker and clear
     * icons edit it, and the search dialog's OK handler copies it into the new criteria.
     */
    String[] tmpFindDataDateString = new String[] { null, null };
    private boolean debugMode = false;
    /**
     * Selects which slot of tmpFindDataDateString the date picker writes: the from-date label sets
     * 0 and the to-date label sets 1 before opening it.
     */
    private int dateMode = 0;
    /**
     * Point at the date labels of the most recently built search dialog; the date picker's dismiss
     * listener and the date clear icons write through these references.
     */
    private TextView tvTradeDatePickerFrom = null;
    private TextView tvTradeDatePickerTo = null;

    /**
     * Preference key suffixes; every stored key is getFunctionName() + "_" + suffix.
     * FIND_DATA_VALID is a boolean flag, and readFineData uses the stored criteria only while it
     * is true.
     */
    private final String FIND_DATA_VALID = "FIND_DATA_VALID";
    private final String FIND_DATA_TRUCK_NUMBER = "FIND_DATA_TRUCK_NUMBER";
    private final String FIND_DATA_SORT_TRUCK_NUMBER = "FIND_DATA_SORT_TRUCK_NUMBER";
    private final String FIND_DATA_USER_FACTORY = "FIND_DATA_USER_FACTORY";
    private final String FIND_DATA_SORT_USER_FACTORY = "FIND_DATA_SORT_USER_FACTORY";
    private final String FIND_DATA_GUM_AMOUNT = "FIND_DATA_GUM_AMOUNT";
    private final String FIND_DATA_SORT_GUM_AMOUNT = "FIND_DATA_SORT_GUM_AMOUNT";
    private final String FIND_DATA_DEALER_ORG = "FIND_DATA_DEALER_ORG";
    private final String FIND_DATA_SORT_DEALER_ORG = "FIND_DATA_SORT_DEALER_ORG";
    private final String FIND_DATA_DEALER_NAME = "FIND_DATA_DEALER_NAME";
    private final String FIND_DATA_SORT_DEALER_NAME = "FIND_DATA_SORT_DEALER_NAME";
    private final String FIND_DATA_GROUP = "FIND_DATA_GROUP";
    private final String FIND_DATA_SORT_GROUP = "FIND_DATA_SORT_GROUP";
    private final String FIND_DATA_COLLECTOR_NAME = "FIND_DATA_COLLECTOR_NAME";
    private final String FIND_DATA_SORT_COLLECTOR_NAME = "FIND_DATA_SORT_COLLECTOR_NAME";
    private final String FIND_DATA_CONFIRM_DATE_FROM = "FIND_DATA_CONFIRM_DATE_FROM";
    private final String FIND_DATA_CONFIRM_DATE_TO = "FIND_DATA_CONFIRM_DATE_TO";
    private final String FIND_DATA_SORT_CONFIRM_DATE = "FIND_DATA_SORT_CONFIRM_DATE";

    /**
     * One result row: the display strings for each column plus the nested per-row list that the
     * detail dialog receives when a cell is tapped.
     */
    public class TradeDataDetail {
        public int no = 0;
        public String truckNumber = null;
        public String userFactory = null;
        public String tradeAmount = null;
        public String dealerOrganization = null;
        public String collectorGroup = null;
        public String dealerName = null;
        public String collectorName = null;
        public String tradeDate = null;
        public ArrayList<HashMap<String,String>> smallholderTransactionData = null;

        /**
         * Used by searchResponse, which then assigns each field from the parsed result map.
         */
        public TradeDataDetail() {
        }

        /**
         * Assigns every field directly; smallholderTransactionData is kept as the same list object
         * that was passed in.
         */
        public TradeDataDetail(final int no, final String truckNumber, final String userFactory, final String tradeAmount, final
                String dealerOrganization, final String collectorGroup, final String dealerName, final String collectorName, final String tradeDate,
                ArrayList<HashMap<String, String>> smallholderTransactionData) {
            this.no = no;
            this.truckNumber = truckNumber;
            this.userFactory = userFactory;
            this.tradeAmount = tradeAmount;
            this.dealerOrganization = dealerOrganization;
            this.dealerName = dealerName;
            this.collectorGroup = collectorGroup;
            this.collectorName = collectorName;
            this.tradeDate = tradeDate;
            this.smallholderTransactionData = smallholderTransactionData;
        }
    }

    /**
     * Row adapter for the trade list; it inflates its own row layout in getView, so the layout
     * resource given to the ArrayAdapter constructor is not used for rendering.
     */
    class GumListAdapter extends ArrayAdapter<TradeDataDetail> {
        private LayoutInflater inflater;
        /**
         * Refers to the same list handed to super, so dataList.get(position) and getItem(position)
         * return the same row object.
         */
        List<TradeDataDetail> dataList = null;

        /**
         * Passing 0 as the layout resource is workable only because getView is overridden and
         * never falls back to the ArrayAdapter default view creation.
         */
        public GumListAdapter(Context context, List<TradeDataDetail> dataList) {
            //レイアウトを指定
            super(context, 0, dataList);
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        //１行ごとの行ビュー
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when the ListView offers one; otherwise a new row is
            // inflated below, and all texts, visibilities and listeners are then reset for this
            // position.
            View listItemView = convertView;

            //ビューが初回の生成の場合
            if (null == convertView) {
                // attachToRoot is false because the ListView adds the returned row itself;
                // attaching it here would add it twice.
                listItemView = inflater.inflate(R.layout.layout_gum_trace_data_list_row, parent, false);  //行のビューを自動生成する
            }

            //データを提供している元のリストからn番目のデータを項目とする
            TradeDataDetail tradeData = getItem(position);

            // Column ids col2 to col8 and group_col line up with the heading ids title_col2 to
            // title_col8 and title_group_col that onCreate hides, so each row hides exactly the
            // same columns as the header.
            TextView tvTruckNumber = listItemView.findViewById(R.id.col2);
            TextView tvUserFactory = listItemView.findViewById(R.id.col3);
            TextView tvTradeAmount = listItemView.findViewById(R.id.col4);
            TextView tvDealerOrganization = listItemView.findViewById(R.id.col5);
            TextView tvDealer = listItemView.findViewById(R.id.col6);
            TextView tvCollector = listItemView.findViewById(R.id.col7);
            TextView tvTradeDate = listItemView.findViewById(R.id.col8);
            TextView tvGroupTitle = listItemView.findViewById(R.id.group_col);

            // COLLECTOR rows hide truck number, user factory, dealer organization and collector
            // name; any other organization hides user factory, dealer organization, dealer name
            // and group. Visibility is set on every call, so a recycled row carries the right
            // state.
            if (sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR) {
                // 農家の場合、個人情報に関する品目を非表示にする
                tvTruckNumber.setVisibility(View.GONE);
                tvUserFactory.setVisibility(View.GONE);
                tvDealerOrganization.setVisibility(View.GONE);
                tvCollector.setVisibility(View.GONE);
            } else {
                // ディーラーの場合、農家に関する品目を非表示にする
                tvUserFactory.setVisibility(View.GONE);
                tvDealerOrganization.setVisibility(View.GONE);
                tvDealer.setVisibility(View.GONE);
                tvGroupTitle.setVisibility(View.GONE);
            }

            // Each visible cell gets its own click listener, and every one opens the same detail
            // dialog; the row is looked up from dataList at click time using the captured
            // position.
            tvTruckNumber.setText(dataList.get(position).truckNumber);
            tvTruckNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    // The detail dialog receives the whole TradeDataDetail, including
                    // smallholderTransactionData, for the tapped row.
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvUserFactory.setText(dataList.get(position).userFactory);
            tvUserFactory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvTradeAmount.setText(dataList.get(position).tradeAmount);
            tvTradeAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvDealerOrganization.setText(dataList.get(position).dealerOrganization);
            tvDealerOrganization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvDealer.setText(dataList.get(position).dealerName);
            tvDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvCollector.setText(dataList.get(position).collectorName);
            tvCollector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvTradeDate.setText(dataList.get(position).tradeDate);
            tvTradeDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });
            tvGroupTitle.setText(dataList.get(position).collectorGroup);
            tvGroupTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TradeDataDetail item = dataList.get(position);
                    TradeDataDetailDialog popup = new TradeDataDetailDialog(GumTraceDataListActivity.this, GumTraceDataListActivity.this, item);
                    popup.show();
                }
            });

            // The same row view is returned whether it was recycled or freshly inflated.
            return listItemView;
        }
    }

//**********************************************************************************************************************************
//**********************************************************************************************************************************
//**********************************************************************************************************************************

    class FindRequestData {
        /**
         * Search criteria. Text filters are null when unused, and each sortOrder field holds the
         * displayed sort label (none, ascending or descending), which getSortOderCode converts to
         * a code only when the request is built.
         */
        public String loginId = null;
        public String sortOrderTruckNumber = null;
        public String truckNumber = null;
        public String sortOrderUserFactory = null;
        public String userFactory = null;
        public String sortOrderGumAmount = null;
        public String gumAmount = null;
        public String sortOrderDealerOrganization = null;
        public String dealerOrganization = null;
        public String sortOrderDealerName = null;
        public String dealerName = null;
        public String sortOrderGroup = null;
        public String group = null;
        public String sortOrderCollectorName = null;
        public String collectorName = null;
        public String sortOrderConfirmDate = null;
        /**
         * Two-slot date range in "yyyy/MM/dd", from-date first, to-date second; searchRequest
         * converts each slot to UTC before sending.
         */
        public String[] confirmDate = new String[]{null,null};

        /**
         * Criteria with only the login id: every filter and sort label null and an empty two-slot
         * date range, which searchRequest sends as an unfiltered search with sort code "0"
         * everywhere.
         */
        public FindRequestData(final String loginId) {
            this.loginId = loginId;
        }

        /**
         * Stores every argument as given; confirmDate keeps the caller's array object, so later
         * writes to that array show through here.
         */
        public FindRequestData(final String loginId,
                               final String sortOrderTruckNumber, final String truckNumber,
                               final String sortOrderUserFactory, final String userFactory,
                               final String sortOrderGumAmount, final String gumAmount,
                               final String sortOrderDealerOrganization, final String dealerOrganization,
                               final String sortOrderDealerName, final String dealerName,
                               final String sortOrderGroup, final String group,
                               final String sortOrderCollectorName, final String collectorName,
                               final String sortOrderConfirmDate, final String[] confirmDate
        ) {
            this.loginId = loginId;
            this.sortOrderTruckNumber = sortOrderTruckNumber;
            this.truckNumber = truckNumber;
            this.sortOrderUserFactory = sortOrderUserFactory;
            this.userFactory = userFactory;
            this.sortOrderGumAmount = sortOrderGumAmount;
            this.gumAmount = gumAmount;
            this.sortOrderDealerOrganization = sortOrderDealerOrganization;
            this.dealerOrganization = dealerOrganization;
            this.sortOrderDealerName = sortOrderDealerName;
            this.dealerName = dealerName;
            this.sortOrderGroup = sortOrderGroup;
            this.group = group;
            this.sortOrderCollectorName = sortOrderCollectorName;
            this.collectorName = collectorName;
            this.sortOrderConfirmDate = sortOrderConfirmDate;
            this.confirmDate = confirmDate;
        }

        /**
         * Resets every filter and sort label but keeps loginId; confirmDate becomes null instead
         * of an empty array, so code that indexes it afterwards must check for null first.
         */
        public void clear() {
            // 検索用
            sortOrderTruckNumber = null;
            truckNumber = null;
            sortOrderUserFactory = null;
            userFactory = null;
            sortOrderGumAmount = null;
            gumAmount = null;
            sortOrderDealerOrganization = null;
            dealerOrganization = null;
            sortOrderDealerName = null;
            dealerName = null;
            sortOrderGroup = null;
            group = null;
            sortOrderCollectorName = null;
            collectorName = null;
            sortOrderConfirmDate = null;
            confirmDate = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // functionId is assigned before super.onCreate, so the value is already set while the base
        // class's onCreate runs.
        functionId = Constant.FunctionID.GUM_LIST;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_data_list);
        initActivity(getString(R.string.gum_trace_menu_data_list), false, MenuActivity.class);

        setOnclickListner(this, R.id.btn_find_settings);
        setOnclickListner(this, R.id.btn_find_clear);

        // Headings are hidden with the same rule GumListAdapter.getView applies to row cells,
        // keeping header and row columns aligned.
        if (sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR) {
            // 農家の場合、個人情報に関する見出しを非表示にする
            ((TextView) findViewById(R.id.title_col2)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_col3)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_col5)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_col7)).setVisibility(View.GONE);
        } else {
            // ディーラーの場合、農家に関する見出しを非表示にする
            ((TextView) findViewById(R.id.title_col3)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_col5)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_col6)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_group_col)).setVisibility(View.GONE);
        }

        setOnclickListner4Logout(this);
        // After listeners and the message area are set up, loader 0 starts the chain; loader 1
        // follows from onLoadFinished, and the search loader 2 starts only from the search dialog.
        setupMessageInfo(this);

        // メッセージ情報の取得から開始する
        loaderManager.initLoader(0, new Bundle(), this);
    }

    /**
     * 画面表示時検索データを読み込む
     * @param context
     * @return 検索データ
     */
    private FindRequestData loadFindData(Context context) {
        // Reads the saved criteria from preferences on each call, so the result reflects whatever
        // writeFindData or clearFindData last stored.
        return readFineData(context);
    }
    //種別ごとにインスタンス化する
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, final Bundle args) {
        // A progress dialog is shown for each loader created here; onLoadFinished ends it as soon
        // as any of them delivers.
        HttpGumRequest request = new HttpGumRequest();

        showProgressDialog();

        // Loader ids: 0 builds the message-info request, 1 the factory master request, and 2 the
        // trade search from saved criteria. Any other id returns null.
        switch (id) {
            case 0:    // メッセージ一覧取得
                return MessageInfoUtil.createRequest(this);
            case 1:    // ガム工場マスタ取得
                return FactoryMasterUtil.createRequest(this);
            case 2:    // 取引データ一覧の検索
                return searchRequest();
        }
        return null;
    }

    /**
     * 検索を実行
     */
    private HttpGumAsyncTask searchRequest() {
        // The search is rebuilt from preferences, not from dialog widgets, so executeFind must
        // call writeFindData before starting loader 2 or the previous criteria would be sent.
        HttpGumRequest request = new HttpGumRequest();

        FindRequestData findData = loadFindData(this);

        // GET request to the tradeDataList endpoint, with 10-second connect and read timeouts and
        // a maximum retry count of 2.
        request.setUrl(BuildConfig.SERVER_URI + "/tradeDataList");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);

        // 集計日の変換
        String[] utcDate = new String[2];
        // Each bound starts as the stored local text and is replaced by its UTC form only when
        // conversion is attempted; a null or one-character value passes through unchanged.
        utcDate[0] = findData.confirmDate[0];
        utcDate[1] = findData.confirmDate[1];
        // "yyyy/MM/dd" is cut at characters 0-3, 5-6 and 8-9 into "yyyyMMdd", then the start of
        // the day "000000" is appended before conversion. Any exception, including a string
        // shorter than ten characters, drops the from-bound to null.
        if (findData.confirmDate[0] != null && findData.confirmDate[0].length() > 1) {
            try {
                String baseDate = findData.confirmDate[0].substring(0, 4) + findData.confirmDate[0].substring(5, 7) + findData.confirmDate[0].substring(8, 10);
                utcDate[0] = DatetimeUtil.convertLocalToUTCTimeStr(baseDate + "000000");
            } catch (Exception ex) {
                // UTCへの変換に失敗した場合nullを設定する
                utcDate[0] = null;
            }
        }
        // The to-bound uses "235959", so records from anywhere within the last selected day are
        // inside the range; a failed conversion drops this bound to null.
        if (findData.confirmDate[1] != null && findData.confirmDate[1].length() > 1) {
            try {
                String baseDate = findData.confirmDate[1].substring(0, 4) + findData.confirmDate[1].substring(5, 7) + findData.confirmDate[1].substring(8, 10);
                utcDate[1] = DatetimeUtil.convertLocalToUTCTimeStr(baseDate + "235959");
            } catch (Exception ex) {
                // UTCへの変換に失敗した場合nullを設定する
                utcDate[1] = null;
            }
        }

        // Each sort label becomes "0", "1" or "2" and is sent beside its filter; the date range
        // goes as the two converted UTC strings, and null filters are passed as null.
        request.setRequestData(HttpGumTraceDataListHelper.CreateRequest(
                findData.loginId,
                getSortOderCode(this, findData.sortOrderTruckNumber), findData.truckNumber,
                getSortOderCode(this, findData.sortOrderUserFactory), findData.userFactory,
                getSortOderCode(this, findData.sortOrderGumAmount), findData.gumAmount,
                getSortOderCode(this, findData.sortOrderDealerOrganization), findData.dealerOrganization,
                getSortOderCode(this, findData.sortOrderDealerName), findData.dealerName,
                getSortOderCode(this, findData.sortOrderGroup), findData.group,
                getSortOderCode(this, findData.sortOrderCollectorName), findData.collectorName,
                getSortOderCode(this, findData.sortOrderConfirmDate), utcDate[0], utcDate[1]
        ));

        // The task is returned as this loader's instance; its result reaches onLoadFinished with
        // id 2.
        return new HttpGumAsyncTask(this, request);
    }

    /**
     * ソート順をコード値に変換する
     * @param context
     * @param sortOrder
     * @return
     * 0:ソートなし、1：昇順、2：降順
     */
    private String getSortOderCode(Context context, String sortOrder) {
        // Defaults to "0" (no sort), so a null label, the "none" label or any unrecognised text
        // all map to no sorting.
        String sortNo = "0";
        String none = context.getString(R.string.word_sort_order_none);
        String asc = context.getString(R.string.word_sort_order_asc);
        String desc = context.getString(R.string.word_sort_order_desc);

        // Matching is against the localized resource strings, so the stored label must come from
        // the same string resources; for example the descending label gives "2".
        if (asc.equals(sortOrder)) {
            sortNo = "1";
        } else if (desc.equals(sortOrder)) {
            sortNo = "2";
        }
        return sortNo;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse httpGumResponse) {
        // The finished loader is destroyed first because LoaderManager.initLoader reuses an
        // existing loader with the same id; without this a second search would not build a fresh
        // request.
        int loaderId = loader.getId();
        loaderManager.destroyLoader(loaderId);
        endProgressDialog();

        // These message-area views are used only by the id 0 branch below.
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
        FrameLayout messageInfoForm = (FrameLayout) findViewById(R.id.form_message2);

        switch (loaderId) {
            case 0:    // メッセージ情報を表示
                // Fills the message area from the loader 0 response, then starts loader 1, so the
                // factory list is requested only after the messages are handled.
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), httpGumResponse, messageInfoForm, tvMessage, tvMessageCount);

                // メッセージ情報を表示した後に工場情報を取得する
                Bundle args = new Bundle();
                loaderManager.initLoader(1, args, this);
                break;
            case 1: // 工場マスタの取得
                // APIにアクセスできたかチェック
                HttpGumError error = FactoryMasterUtil.response2(this, functionId, getLatitude(), getLongitude(), httpGumResponse);

                // Any non-200 status shows the generic communication error dialog, and the "910"
                // marker goes to the debug log.
                if (httpGumResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    createCommunicationErrorDialog(1);
                    Log.d(TAG,"910");
                } else {
                    // 工場マスタの取得のエラー処理
                    if (Errors.GetFactoryMasterError.NoData.toString().equals(error.getError())) {
                        // NoData shows its message and leaves factoryList as the helper left it;
                        // any other mapped error (errorStringId not -1) shows a dialog that
                        // returns to the menu.
                        showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
                    } else if (-1 != error.getErrorStringId()) {
                        showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
                    } else {
                        // Success path: HttpFactoryMasterHelper.factoryList is what
                        // createFindDataDialog later uses to fill the factory spinner.
                        HttpFactoryMasterHelper.factoryList.size();
                    }
                }
                break;
            case 2: // データリストの検索処理
                // Search results are handled in searchResponse, which also rebuilds the list.
                searchResponse(httpGumResponse);
                break;
        }
    }

    private void searchResponse(HttpGumResponse httpGumResponse) {
        // APIにアクセスできたかチェック
        if (httpGumResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
            // A non-200 status shows the communication error dialog and leaves the current list
            // untouched.
            createCommunicationErrorDialog(2);
            Log.d(TAG,"910");
        } else {
            //  正常に取得
            HttpGumTraceDataListResponse response = new HttpGumTraceDataListResponse(httpGumResponse.getStatusCode(), httpGumResponse.getResponseHeader(), httpGumResponse.getResponseBody());

            // Resets the helper's static results before parsing so rows from a previous search are
            // not merged into this one.
            HttpGumTraceDataListHelper.init();

            // レスポンスの解析
            HttpGumError error = HttpGumTraceDataListHelper.ParseResponse(response);

            // エラーのチェック
            if (-1 != error.getErrorStringId()) {
                // errorStringId -1 means no error. NoData shows its message and stops; ExceedMax
                // shows its message but still goes on to display the rows returned; any other
                // error shows its message and stops.
                if (Errors.GumHistoryList.NoData.toString().equals(error.getError())) {
                    showErrorDialog(this, error.getErrorStringId());
                    return;
                } else if (Errors.GumHistoryList.ExceedMax.toString().equals(error.getError())) {
                    // 件数が超えた場合は、エラーメッセージで来るが
                    // 実行はするのでラッチ
                    showErrorDialog(this, error.getErrorStringId());
                } else {
                    String errorMessage = getString(error.getErrorStringId());
                    showErrorStringDialog(this, errorMessage);
                    return;
                }
            }

            // With no rows, ExceedMax has already been reported above, so nothing more is shown;
            // otherwise a no-data message is displayed and the old list stays on screen.
            if (HttpGumTraceDataListHelper.searchResults.size() < 1) {
                // 検索結果が無い場合
                if (Errors.GumHistoryList.ExceedMax.toString().equals(error.getError())) {
                    // 取得件数の上限を超えているが、先に表示はしているので何もしない
                } else {
                    // データが無い旨を表示
                    showErrorDialog(this, R.string.error_gum_history_list_nodata);
                    return;
                }
            } else {

                //リストの要素数
                dataList = new ArrayList<TradeDataDetail>();

                // Each parsed result map becomes one TradeDataDetail. Values are cast straight to
                // String, so the parser must store these keys as String or null; any other type
                // throws ClassCastException here.
                for (int i = 0; i < HttpGumTraceDataListHelper.searchResults.size(); i++) {

                    HashMap<String, Object> result = HttpGumTraceDataListHelper.searchResults.get(i);

                    TradeDataDetail data = new TradeDataDetail();
                    data.truckNumber = (String) result.get(HttpGumTraceDataListResponse.ParamKey.truckNumber.getKey());
                    data.userFactory = (String)result.get(HttpGumTraceDataListResponse.ParamKey.userFactory.getKey());
                    data.tradeAmount = (String)result.get(HttpGumTraceDataListResponse.ParamKey.tradeAmount.getKey());
                    data.dealerOrganization = (String)result.get(HttpGumTraceDataListResponse.ParamKey.dealerOrganization.getKey());
                    data.dealerName = (String)result.get(HttpGumTraceDataListResponse.ParamKey.dealerName.getKey());
                    data.collectorName = (String)result.get(HttpGumTraceDataListResponse.ParamKey.collectorName.getKey());
                    data.tradeDate = (String)result.get(HttpGumTraceDataListResponse.ParamKey.tradeDate.getKey());
                    data.collectorGroup = (String)result.get(HttpGumTraceDataListResponse.ParamKey.collectorGroup.getKey());
                    // The nested per-row list is cast without a check; its element type is trusted
                    // as stored by the parser.
                    data.smallholderTransactionData = (ArrayList<HashMap<String,String>>)result.get(HttpGumTraceDataListResponse.ParamKey.smallholderTransactionData.getKey());

                    // Rows keep server order. Once every row is added, update() below binds a new
                    // adapter to this list.
                    dataList.add(data);
                }
                //UI更新
                update();
            }
        }
    }

    /**
     * Shows the shared error-status dialog; the fromProcess argument does not change its content,
     * and the button handler clears currentDialog.
     */
    private void createCommunicationErrorDialog(int fromProcess) {
        DialogUtil.createErrorStatusDialog(
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                    }
                }
        );
    }

    private void writeFindData(Context context, final FindRequestData findData) {
        // 検索用データを保存
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_TRUCK_NUMBER, findData.truckNumber);
        // Every filter is stored under getFunctionName() + "_" + its key, so each function keeps
        // its own saved criteria.
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_USER_FACTORY, findData.userFactory);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_GUM_AMOUNT, findData.gumAmount);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_DEALER_ORG, findData.dealerOrganization);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_DEALER_NAME, findData.dealerName);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME, findData.collectorName);

        // 集荷日は範囲指定のため、２つの検索日指定を持つ
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_FROM, findData.confirmDate[0]);
        // Requires confirmDate to be a two-slot array; a criteria object whose clear() has nulled
        // it would fail here.
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_TO, findData.confirmDate[1]);

        // ソート順
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_TRUCK_NUMBER, findData.sortOrderTruckNumber);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_USER_FACTORY, findData.sortOrderUserFactory);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT, findData.sortOrderGumAmount);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_ORG, findData.sortOrderDealerOrganization);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_NAME, findData.sortOrderDealerName);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_GROUP, findData.sortOrderGroup);
        // The group filter is stored together with the sort labels; readFineData reads it back
        // under the same key.
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_GROUP, findData.group);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME, findData.sortOrderCollectorName);
        PreferenceUtil.putString(context, getFunctionName() + "_" + FIND_DATA_SORT_CONFIRM_DATE, findData.sortOrderConfirmDate);

        // 検索データは有効
        PreferenceUtil.putBoolean(context, getFunctionName() + "_" + FIND_DATA_VALID, true);
    }

    /**
     * 検索データを読み込む
     * @param context
     * @return 検索データ（保存された検索条件が無い場合はログインIDのみ）
     */
    private FindRequestData readFineData(Context context) {
        // 検索データは有効
        boolean findDataValid = PreferenceUtil.getBoolean(context, getFunctionName() + "_" + FIND_DATA_VALID);

        // All keys are read regardless of the FIND_DATA_VALID flag, but the values are used only
        // when that flag is true.
        String truckNumber = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_TRUCK_NUMBER);
        String sortOrderTruckNumber = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_TRUCK_NUMBER);
        String userFactory = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_USER_FACTORY);
        String sortOrderUserFactory = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_USER_FACTORY);
        String gumAmount = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_GUM_AMOUNT);
        String sortOrderGumAmount = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT);
        String dealerOrg = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_DEALER_ORG);
        String sortOrderDealerOrg = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_ORG);
        String dealerName = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_DEALER_NAME);
        String sortOrderDealerName = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_NAME);
        String group = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_GROUP);
        String sortOrderGroup = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_GROUP);
        String collectorName = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME);
        String sortOrderCollectorName = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME);

        // 集荷日は範囲指定のため、２つの検索日指定を持つ
        String[] confirmDate = new String[] {PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_FROM), PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_TO)};
        String sortOrderConfirmDate = PreferenceUtil.getString(context, getFunctionName() + "_" + FIND_DATA_SORT_CONFIRM_DATE);

        FindRequestData findData = null;
        // With valid saved criteria, every stored value is used, and the dates are also copied
        // into tmpFindDataDateString so the dialog's date labels and OK handler start from the
        // saved range.
        if (findDataValid) {
            findData = new FindRequestData(
                    sharedData.getUserId_2() ,
                    sortOrderTruckNumber, truckNumber,
                    sortOrderUserFactory, userFactory,
                    sortOrderGumAmount, gumAmount,
                    sortOrderDealerOrg, dealerOrg,
                    sortOrderDealerName, dealerName,
                    sortOrderGroup, group,
                    sortOrderCollectorName, collectorName,
                    sortOrderConfirmDate, confirmDate
            );

            // 日付指定のダイアログ表示のための保持
            tmpFindDataDateString[0] = findData.confirmDate[0];
            tmpFindDataDateString[1] = findData.confirmDate[1];
        } else {
            // Without valid saved criteria, only the login id is set, and tmpFindDataDateString is
            // left as it was.
            findData = new FindRequestData(sharedData.getUserId_2());
        }

        return findData;
    }

    /**
     * 検索データ保存クリア
     * @param context
     */
    private void clearFindData(Context context) {
        // 検索用データを削除
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_TRUCK_NUMBER);
        // Removes the stored filters and sort labels; once FIND_DATA_VALID is also removed,
        // readFineData returns login-only criteria on its next call.
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_USER_FACTORY);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_GUM_AMOUNT);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_DEALER_ORG);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_DEALER_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_COLLECTOR_NAME);

        // 集荷日は範囲指定のため、２つの検索日指定を持つ
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_FROM);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_CONFIRM_DATE_TO);

        // ソート順
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_TRUCK_NUMBER);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_USER_FACTORY);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_GUM_AMOUNT);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_ORG);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_DEALER_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_COLLECTOR_NAME);
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_SORT_CONFIRM_DATE);

        // 検索データは無効
        PreferenceUtil.remove(context, getFunctionName() + "_" + FIND_DATA_VALID);

        // ダイアログ用の日付データを削除
        tmpFindDataDateString[0] = null;
        // The working date range is reset too, so the next search dialog opens with empty date
        // labels.
        tmpFindDataDateString[1] = null;
    }

    /**
     * 検索設定ダイアログを表示
     * @param context
     */
    private void createFindDataDialog(Context context) {
        // 最新の検索設定を読み込む
        final FindRequestData findData = loadFindData(context);

        // ダイアログ用のレイアウトを生成
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The dialog layout is inflated fresh on each call, so every widget lookup below refers to
        // this dialog's own views.
        final View layout = layoutInflater.inflate(R.layout.dialog_gum_trace_data_list_find_data, (ViewGroup) ((Activity) context).findViewById(R.id.layout_root));

        final EditText edTruckNumberTmp = (EditText)layout.findViewById(R.id.ed_find_truck_number);
        // The truck-number field starts with the saved filter; null leaves it empty.
        edTruckNumberTmp.setText(findData.truckNumber);

        final Button btTruckNumber = (Button)layout.findViewById(R.id.btn_select_truck_number);
        btTruckNumber.setOnClickListener(new View.OnClickListener(){
            //クリックイベント
            @Override
            public void onClick(View v) {
                // As in every handler in this dialog, the auto-logout alarm is updated first.
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                trackDlg = new TrackNoSelectDlg(GumTraceDataListActivity.this, GumTraceDataListActivity.this);
                // The picker builds its list before the dismiss and cancel listeners are attached
                // to its alert.
                trackDlg.createList();

                //アラートダイアログが閉じられた時の処理
                trackDlg.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //ｎｕｌｌは「キャンセル」以外で閉じられた場合
                        if (trackDlg != null) {
                            // The picker's "no selection" label is not copied into the field; any
                            // other choice replaces the field text, and trackDlg is then released.
                            String tmp = trackDlg.getTrackNumber();
                            //【選択なし】は表示出来ないので設定しない
                            if (getString(R.string.word_no_select_data).equals(tmp)) {

                            } else {
                                edTruckNumberTmp.setText(tmp);
                            }
                            trackDlg = null;
                        }
                    }
                });
                trackDlg.alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling nulls trackDlg so the dismiss listener, which checks it,
                        // leaves the field unchanged; this relies on the cancel listener running
                        // before the dismiss listener.
                        trackDlg = null;
                    }
                });
                trackDlg.show();             }
        });

        // Slot 0 holds the "no selection" label and slot i holds factoryList[i - 1]; with three
        // factories there are four items, and item 2 maps to factoryList.get(1). An empty list
        // leaves the spinner without an adapter.
        final String[] factoryItems = new String[HttpFactoryMasterHelper.factoryList.size() + 1];
        Spinner spFactory = (Spinner)layout.findViewById(R.id.sp_user_factory);
        // 要素数が１以上の場合のみ画面に表示する
        if (HttpFactoryMasterHelper.factoryList.size() >= 1) {
            for (int idx = 0; idx <= HttpFactoryMasterHelper.factoryList.size(); idx++) {
                if (idx == 0) {
                    // 【なし】を挿入
                    factoryItems[idx] = getString(R.string.word_no_select_data);
                } else {
                    factoryItems[idx] = HttpFactoryMasterHelper.factoryList.get(idx - 1);
                }
            }
            // アダプター設定
            ArrayAdapter<String> factoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, factoryItems);
            // ドロップダウンのレイアウトを設定
            factoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // アダプターを設定
            spFactory.setAdapter(factoryAdapter);

            // The saved factory is matched by exact string against the items; if none matches, the
            // spinner stays on item 0, "no selection".
            String targetFactory = findData.userFactory;
            if (targetFactory != null && targetFactory.length() > 0) {
                // ガム製造工場
                for (int idx = 0; idx < factoryItems.length; idx++) {
                    if (targetFactory.equals(factoryItems[idx])) {
                        spFactory.setSelection(idx);
                        break;
                    }
                }
            }
        }
        // This field holds the gum-amount filter despite the variable's name.
        EditText edUserFactoryTmp = (EditText) layout.findViewById(R.id.ed_find_gum_amount);
        edUserFactoryTmp.setText(findData.gumAmount);
        EditText edDealerOrgTmp = (EditText) layout.findViewById(R.id.ed_find_dealer_org);
        edDealerOrgTmp.setText(findData.dealerOrganization);
        // グループ
        Spinner spGroup = null;
        GumOpenHelper gumDatabase = new GumOpenHelper(context);
        // Group choices are "no selection" plus "1" up to the database's group limit; a limit of 5
        // gives six entries, and entry 3 is "3".
        int groupCnt = gumDatabase.getUtilityService().getLimitGroupSub() + 1;
        final String[] groupValues = new String[groupCnt];
        // Organizations other than COLLECTOR hide both group rows; their spinner gets no adapter,
        // so the OK handler reads position -1 and sends no group filter.
        if (sharedData.getOrganizationCode() != Constant.Organization.COLLECTOR) {
            // 農家以外はグループの選択を非表示に
            LinearLayout layGroup01 = (LinearLayout) layout.findViewById(R.id.form_group1);
            layGroup01.setVisibility(View.GONE);
            LinearLayout layGroup02 = (LinearLayout) layout.findViewById(R.id.form_group2);
            layGroup02.setVisibility(View.GONE);
        } else {
            spGroup = (Spinner) layout.findViewById(R.id.sp_find_group);
            for (int i = 0; i < groupCnt; i++) {
                // 【なし】を挿入
                if (i == 0) {
                    groupValues[i] = getString(R.string.word_no_select_data);
                } else {
                    groupValues[i] = String.valueOf(i);
                }
            }
            // アダプター設定
            ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, groupValues);
            // ドロップダウンのレイアウトを設定
            groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // アダプターを設定
            spGroup.setAdapter(groupAdapter);

            // The saved group is matched by string, for example "3" selects entry 3; if nothing
            // matches, "no selection" stays selected.
            String targetGroup = findData.group;
            if (targetGroup != null && targetGroup.length() > 0) {
                // グループ
                for (int idx = 0; idx < groupValues.length; idx++) {
                    if (targetGroup.equals(groupValues[idx])) {
                        spGroup.setSelection(idx);
                        break;
                    }
                }
            }
        }
        EditText edDealerTmp = (EditText) layout.findViewById(R.id.ed_find_dealer_name);
        edDealerTmp.setText(findData.dealerName);
        EditText edCollectorTmp = (EditText) layout.findViewById(R.id.ed_find_collector_name);
        edCollectorTmp.setText(findData.collectorName);
        // COLLECTOR users do not see the collector-name filter, matching the hidden collector
        // column in the list.
        if (sharedData.getOrganizationCode() == Constant.Organization.COLLECTOR) {
            // 農家の場合、個人情報に関する品目を非表示にする
            LinearLayout layCollector01 = (LinearLayout) layout.findViewById(R.id.form_collector_name1);
            layCollector01.setVisibility(View.GONE);
            LinearLayout layCollector= (LinearLayout) layout.findViewById(R.id.form_collector_name2);
            layCollector.setVisibility(View.GONE);
        }

        // 集荷日
        TextView tvConfirmDateFrom = (TextView) layout.findViewById(R.id.tv_confirm_date_from);
        // Date labels show the saved range, while the values actually sent come from
        // tmpFindDataDateString, which readFineData set to the same dates.
        tvConfirmDateFrom.setText(findData.confirmDate[0]);
        TextView tvConfirmDateTo = (TextView) layout.findViewById(R.id.tv_confirm_date_to);
        tvConfirmDateTo.setText(findData.confirmDate[1]);

        // トラックNo条件クリア
        ImageView ivClearTruckNo = layout.findViewById(R.id.iv_clear_truck_number);
        ivClearTruckNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                EditText edFactory = (EditText) layout.findViewById(R.id.ed_find_truck_number);
                // Emptying the text is enough because the OK handler turns blank or
                // whitespace-only input into a null filter.
                edFactory.setText("");
            }
        });


        // 製造工場条件クリア
        ImageView ivClearFactory = layout.findViewById(R.id.iv_clear_user_factory);
        ivClearFactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                Spinner spUserFactory = (Spinner) layout.findViewById(R.id.sp_user_factory);
                // Item 0 is "no selection", which the OK handler maps to a null factory filter.
                spUserFactory.setSelection(0);
            }
        });

        // 生産量条件クリア
        ImageView ivClearUserFactory = layout.findViewById(R.id.iv_clear_gum_amount);
        ivClearUserFactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                EditText edUserFactory = (EditText) layout.findViewById(R.id.ed_find_gum_amount);
                // Clears the gum-amount field, which is found by id here as well.
                edUserFactory.setText("");
            }
        });

        // 集荷組織条件クリア
        ImageView ivClearDealerOrg = layout.findViewById(R.id.iv_clear_dealer_org);
        ivClearDealerOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                EditText edFactory = (EditText) layout.findViewById(R.id.ed_find_dealer_org);
                edFactory.setText("");
            }
        });

        // グループ条件クリア
        ImageView ivClearGroup = layout.findViewById(R.id.iv_clear_group);
        ivClearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                Spinner spinnerGroup = (Spinner) layout.findViewById(R.id.sp_find_group);
                // Resets the group spinner to "no selection"; for non-COLLECTOR users the spinner
                // is hidden and has no adapter.
                spinnerGroup.setSelection(0);
            }
        });
        // 集荷者条件クリア
        ImageView ivClearDealer = layout.findViewById(R.id.iv_clear_dealer_name);
        ivClearDealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                EditText edFactory = (EditText) layout.findViewById(R.id.ed_find_dealer_name);
                edFactory.setText("");
            }
        });

        // 農家条件クリア
        ImageView ivClearCollector = layout.findViewById(R.id.iv_clear_collector_name);
        ivClearCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                EditText edFactory = (EditText) layout.findViewById(R.id.ed_find_collector_name);
                edFactory.setText("");
            }
        });

        // 取引日（FROM）条件クリア
        ImageView ivClearDateFrom = layout.findViewById(R.id.iv_clear_confirm_date_from);
        ivClearDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                // Both the label and the tmp slot are cleared, because the OK handler reads the
                // tmp slot and not the label text.
                GumTraceDataListActivity.this.tvTradeDatePickerFrom.setText("");
                GumTraceDataListActivity.this.tmpFindDataDateString[0] = null;
            }
        });

        // 取引日（TO）条件クリア
        ImageView ivClearDateTo = layout.findViewById(R.id.iv_clear_confirm_date_to);
        ivClearDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                GumTraceDataListActivity.this.tvTradeDatePickerTo.setText("");
                GumTraceDataListActivity.this.tmpFindDataDateString[1] = null;
            }
        });

        // The confirm button builds a fresh criteria object from the widgets, saves it and starts
        // the search; any exception is shown as a toast instead, and currentDialog is reset either
        // way.
        currentDialog = DialogUtil.alertDialogCustomYesNoModal(context,
                getString(R.string.word_find_setting),
                layout,
                getString(R.string.word_find),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AutoLogoutUtil.updateAutoLogoutAlarm(context);

                        FindRequestData findDataTmp = new FindRequestData(sharedData.getUserId_2());
                        try {
                            String truckNumberTmp = ((EditText) layout.findViewById(R.id.ed_find_truck_number)).getText().toString();
                            // Text filters are trimmed, and blank input becomes null, so spaces
                            // alone never count as a filter.
                            findDataTmp.truckNumber = (truckNumberTmp == null || truckNumberTmp.trim().length() == 0) ? null : truckNumberTmp.trim();

                            int userFactoryIndex = ((Spinner) layout.findViewById(R.id.sp_user_factory)).getSelectedItemPosition();
                            // Position -1 (no adapter) or 0 ("no selection") gives no filter; any
                            // other position reads factoryList at position - 1, mirroring the
                            // offset used to build factoryItems.
                            String userFactoryTmp = (userFactoryIndex <= 0) ? null : HttpFactoryMasterHelper.factoryList.get(userFactoryIndex - 1);
                            findDataTmp.userFactory = (userFactoryTmp == null || userFactoryTmp.trim().length() == 0) ? null : userFactoryTmp.trim();

                            String gumAmountTmp = ((EditText) layout.findViewById(R.id.ed_find_gum_amount)).getText().toString();
                            findDataTmp.gumAmount = (gumAmountTmp == null || gumAmountTmp.trim().length() == 0) ? null : gumAmountTmp.trim();

                            String dealerOrgTmp = ((EditText) layout.findViewById(R.id.ed_find_dealer_org)).getText().toString();
                            findDataTmp.dealerOrganization = (dealerOrgTmp == null || dealerOrgTmp.trim().length() == 0) ? null : dealerOrgTmp.trim();

                            int groupIndex = ((Spinner) layout.findViewById(R.id.sp_find_group)).getSelectedItemPosition();
                            // Position -1 (spinner without adapter) or 0 gives no group filter;
                            // otherwise the shown value, such as "3", is used.
                            findDataTmp.group = (groupIndex < 0 || groupIndex == 0) ? null : groupValues[groupIndex];

                            String dealerNameTmp = ((EditText) layout.findViewById(R.id.ed_find_dealer_name)).getText().toString();
                            findDataTmp.dealerName = (dealerNameTmp == null || dealerNameTmp.trim().length() == 0) ? null : dealerNameTmp.trim();

                            String collectorNameTmp = ((EditText) layout.findViewById(R.id.ed_find_collector_name)).getText().toString();
                            findDataTmp.collectorName = (collectorNameTmp == null || collectorNameTmp.trim().length() == 0) ? null : collectorNameTmp.trim();

                            // Dates come from the working copy, which the picker and the clear
                            // icons keep current.
                            findDataTmp.confirmDate[0] = tmpFindDataDateString[0];
                            findDataTmp.confirmDate[1] = tmpFindDataDateString[1];

                            Spinner spinner1 = (Spinner) layout.findViewById(R.id.sp_sort_oder_truck_number);
                            // Each sort spinner falls back to the "none" label when nothing is
                            // selected, which getSortOderCode maps to "0".
                            findDataTmp.sortOrderTruckNumber = getSpinnerSelectedItem(context, spinner1, getString(R.string.word_sort_order_none));

                            Spinner spinner2 = (Spinner) layout.findViewById(R.id.sp_sort_oder_user_factory);
                            findDataTmp.sortOrderUserFactory = getSpinnerSelectedItem(context, spinner2, getString(R.string.word_sort_order_none));

                            Spinner spinner3 = (Spinner) layout.findViewById(R.id.sp_sort_oder_gum_amount);
                            findDataTmp.sortOrderGumAmount = getSpinnerSelectedItem(context, spinner3, getString(R.string.word_sort_order_none));

                            Spinner spinner4 = (Spinner) layout.findViewById(R.id.sp_sort_oder_dealer_org);
                            findDataTmp.sortOrderDealerOrganization = getSpinnerSelectedItem(context, spinner4, getString(R.string.word_sort_order_none));

                            Spinner spinner5 = (Spinner) layout.findViewById(R.id.sp_sort_oder_dealer_name);
                            findDataTmp.sortOrderDealerName = getSpinnerSelectedItem(context, spinner5, getString(R.string.word_sort_order_none));

                            Spinner spinner6 = (Spinner) layout.findViewById(R.id.sp_sort_oder_group);
                            findDataTmp.sortOrderGroup = getSpinnerSelectedItem(context, spinner6, getString(R.string.word_sort_order_none));

                            Spinner spinner7 = (Spinner) layout.findViewById(R.id.sp_sort_oder_collector_name);
                            findDataTmp.sortOrderCollectorName = getSpinnerSelectedItem(context, spinner7, getString(R.string.word_sort_order_none));

                            Spinner spinner8 = (Spinner) layout.findViewById(R.id.sp_sort_oder_confirm_date);
                            findDataTmp.sortOrderConfirmDate = getSpinnerSelectedItem(context, spinner8, getString(R.string.word_sort_order_none));
                            // executeFind persists these criteria before starting the loader,
                            // which is the order searchRequest depends on.
                            executeFind(context, findDataTmp);
                        } catch (Exception ex) {
                            String logMessage = "ERROR:execute find.\n" + ex.getMessage();
                            Toast.makeText(context, logMessage, Toast.LENGTH_LONG).show();
                        }
                        currentDialog = null;
                    }
                },
                getString(R.string.btn_caption_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                    }
                },
                true, // 自動的に閉じる
                true  // 自動的に閉じる
        );

        // The activity fields are assigned after the dialog is built, so they always refer to the
        // newest dialog's labels; the picker's dismiss listener writes through them.
        tvTradeDatePickerFrom = (TextView) layout.findViewById(R.id.tv_confirm_date_from);
        tvTradeDatePickerFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                // Mode 0 makes the picker write the from-date into tmpFindDataDateString[0].
                dateMode = 0;
                // 日付入力用ピッカーを生成
                GumTraceDataListActivity.this.createDatePicker(context);
            }
        });

        tvTradeDatePickerTo = (TextView) layout.findViewById(R.id.tv_confirm_date_to);
        tvTradeDatePickerTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                // Mode 1 makes the picker write the to-date into tmpFindDataDateString[1].
                dateMode = 1;
                // 日付入力用ピッカーを生成
                GumTraceDataListActivity.this.createDatePicker(context);
            }
        });

        // Returning false lets the touch continue to the dialog's own widgets after the alarm
        // update.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
                return false;
            }
        });

        // ソート順選択肢の設定
        // 選択肢を生成
        String[] sortOderItem = new String[]{
                context.getString(R.string.word_sort_order_none),
                context.getString(R.string.word_sort_order_asc),
                context.getString(R.string.word_sort_order_desc)};
        // アダプター設定
        ArrayAdapter<String> adapterOfVersion = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sortOderItem);
        // ドロップダウンのレイアウトを設定
        adapterOfVersion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // sp_sort_oder_truck_number
        Spinner spSortTruckNumber = (Spinner) layout.findViewById(R.id.sp_sort_oder_truck_number);
        // One adapter instance with the three sort labels is shared by every sort spinner; each
        // spinner then preselects its saved label.
        spSortTruckNumber.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortTruckNumber, sortOderItem, findData.sortOrderTruckNumber);
        // sp_sort_oder_user_factory
        Spinner spSortUserFactory = (Spinner) layout.findViewById(R.id.sp_sort_oder_user_factory);
        spSortUserFactory.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortUserFactory, sortOderItem, findData.sortOrderUserFactory);
        // sp_sort_oder_gum_amount
        Spinner spSortGumAmount = (Spinner) layout.findViewById(R.id.sp_sort_oder_gum_amount);

        spSortGumAmount.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortGumAmount, sortOderItem, findData.sortOrderGumAmount);
        // sp_sort_oder_dealer_org
        Spinner spSortDealerOrg = (Spinner) layout.findViewById(R.id.sp_sort_oder_dealer_org);
        spSortDealerOrg.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortDealerOrg, sortOderItem, findData.sortOrderDealerOrganization);
        // sp_sort_oder_dealer_name
        Spinner spSortDealerName = (Spinner) layout.findViewById(R.id.sp_sort_oder_dealer_name);
        spSortDealerName.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortDealerName, sortOderItem, findData.sortOrderDealerOrganization);
        // sp_sort_oder_dealer_name
        Spinner spSortDealerName2 = (Spinner) layout.findViewById(R.id.sp_sort_oder_dealer_name);
        // This second setup of the same sp_sort_oder_dealer_name spinner replaces the one just
        // above, so its final selection comes from sortOrderDealerName.
        spSortDealerName2.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortDealerName2, sortOderItem, findData.sortOrderDealerName);
        // sp_sort_oder_group
        Spinner spSortGroup = (Spinner) layout.findViewById(R.id.sp_sort_oder_group);
        spSortGroup.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortGroup, sortOderItem, findData.sortOrderGroup);
        // sp_sort_oder_collector_name
        Spinner spSortCollectorName = (Spinner) layout.findViewById(R.id.sp_sort_oder_collector_name);
        spSortCollectorName.setAdapter(adapterOfVersion);
        setSpinnerSelectedIdx(context, spSortCollectorName, sortOderItem, findData.sortOrderCollectorName);
        // sp_sort_oder_confirm_date
        Spinner spSortConfirmDate = (Spinner) layout.findViewById(R.id.sp_sort_oder_confirm_date);
        spSortConfirmDate.setAdapter(adapterOfVersion);
        // With no saved choice, the confirm-date sort starts on descending; any saved label,
        // including "none", is restored as stored.
        if (findData.sortOrderConfirmDate == null) {
            // 初期状態は降順にする
            setSpinnerSelectedIdx(context, spSortConfirmDate, sortOderItem, context.getString(R.string.word_sort_order_desc));
        } else {
            setSpinnerSelectedIdx(context, spSortConfirmDate, sortOderItem, findData.sortOrderConfirmDate);
        }

        // ダイアログ内のForm全体をタッチするとフォーカスを取る
        ScrollView viewScrollRoot = (ScrollView) layout.findViewById(R.id.layout_rootx);
        // Letting the scroll root take focus before its children means a tap on an empty area
        // pulls focus away from the text fields.
        viewScrollRoot.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        viewScrollRoot.setFocusable(true);
        viewScrollRoot.setFocusableInTouchMode(true);
        viewScrollRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // ソートインジケータの更新
        updateSortIndicator(context, findData);
    }

    /**
     * ソートインジケータの更新
     * @param context
     * @param findData
     */
    private void updateSortIndicator(Context context, final FindRequestData findData) {
        // 検索データを保存(ソート順を保存し更新するため)
        writeFindData(context, findData);

        // ソートの指示をユーザーインターフェイスに反映
        updatesortIndicator(context, R.id.title_col2, R.string.word_trade_data_detail_truck_number, findData.sortOrderTruckNumber);
        // writeFindData above runs each time indicators are refreshed, which also marks the saved
        // criteria valid, so readFineData returns full criteria afterwards. The headings then show
        // each column's sort label.
        updatesortIndicator(context, R.id.title_col3, R.string.word_trade_data_detail_user_factory, findData.sortOrderUserFactory);
        updatesortIndicator(context, R.id.title_col4, R.string.word_trade_data_detail_gum_amount, findData.sortOrderGumAmount);
        updatesortIndicator(context, R.id.title_col5, R.string.word_trade_data_detail_dealer_organization_name, findData.sortOrderDealerOrganization);
        updatesortIndicator(context, R.id.title_col6, R.string.word_trade_data_detail_dealer_name, findData.sortOrderDealerName);
        updatesortIndicator(context, R.id.title_group_col, R.string.word_trade_data_detail_group, findData.sortOrderGroup);
        updatesortIndicator(context, R.id.title_col7, R.string.word_trade_data_detail_collector_name, findData.sortOrderCollectorName);
        updatesortIndicator(context, R.id.title_col8, R.string.word_trade_data_detail_confirm_date, findData.sortOrderConfirmDate);
    }

    private void updatesortIndicator(Context context, int titleViewId, int titleStringResId, String sortOErder) {
        // Headings live in the activity layout, not in the dialog, so they are found through the
        // activity.
        TextView tvTitle = (TextView) findViewById(titleViewId);
        String title = getString(titleStringResId);
        // updateSortState receives the heading view, its base title and the stored sort label for
        // that column.
        updateSortState(context, tvTitle, title, sortOErder);
    }

    /**
     * 検索を実行
     * @param findData
     */
    private void executeFind(Context context, final FindRequestData findData) {
        HashMap<String, String> find = new HashMap<String, String>();

        // 検索条件を保持する
        writeFindData(context, findData);

        // リストをクリア
        clearList(this);
        // clearList has already emptied the list, reset the helper and rebound the view;
        // writeFindData ran before it, so the loader 2 request reads these new criteria.
        dataList.clear();

        // 検索実行
        loaderManager.initLoader(2, new Bundle(), this);
    }

    /**
     * 検索データを空にして、リストのデータを削除する
     * @param context
     */
    private void executeFindWithNoFindData(Context context) {
        // 検索用データをクリア
        tmpFindDataDateString[0] = null;
        // Resets the working date range and removes the saved criteria, then empties the list
        // without running a search.
        tmpFindDataDateString[1] = null;
        clearFindData(context);

        // リストをクリア
        clearList(this);
    }

    //==========取引日DatePicker
    private void createDatePicker(Context context) {
        // Each call inflates a new picker dialog; the OK handler writes into the slot chosen by
        // dateMode.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_date_picker, (ViewGroup) ((Activity) context).findViewById(R.id.layout_root));
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

        currentDialog = DialogUtil.alertDialogCustomYesNoModal(
                context,
                context.getString(R.string.word_date_setting),
                view,
                context.getString(R.string.word_apply),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 日付を設定
                        tmpFindDataDateString[dateMode] = String.format("%04d/%02d/%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());

                        if (dateMode == 0 || dateMode == 1) {
                            // 取引日のfromtoをチェック
                            int dateFrom = 0;
                            int dateTo = 1;
                            // If both bounds are set and the to-date sorts before the from-date,
                            // the value just picked is cleared and an error is shown over the
                            // dialog, so an inverted range is never kept.
                            if (tmpFindDataDateString[dateTo] != null && tmpFindDataDateString[dateTo].length() >= 0 &&
                                    tmpFindDataDateString[dateFrom] != null && tmpFindDataDateString[dateFrom].length() >= 0) {
                                // 不整合な入力をしようとしているかを判定
                                if ((tmpFindDataDateString[dateTo].compareTo(tmpFindDataDateString[dateFrom]) < 0)) {
                                    tmpFindDataDateString[dateMode] = null;
                                    // エラーダイアログ表示
                                    showDialogOnDialog(GumTraceDataListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_entry);
                                }
                            }
                        } else {
                            // それ以外の日付モードのfromtoをチェック
                            int dateFrom = 2;
                            int dateTo = 3;
                            if (tmpFindDataDateString[dateTo] != null && tmpFindDataDateString[dateTo].length() >= 0 &&
                                    tmpFindDataDateString[dateFrom] != null && tmpFindDataDateString[dateFrom].length() >= 0) {
                                if ((tmpFindDataDateString[dateTo].compareTo(tmpFindDataDateString[dateFrom]) < 0)) {
                                    tmpFindDataDateString[dateMode] = null;
                                    // エラーダイアログ表示
                                    showDialogOnDialog(GumTraceDataListActivity.this, R.drawable.error, R.string.dialog_title_error, R.string.msg_no_input_date_check_entry);
                                    return;
                                }
                            }
                        }
                    }
                },
                context.getString(R.string.word_cancel),
                null,
                true,
                true
        );

        // ダイアログが閉じられた時の処理を上書きする
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

                // On any close, whether apply or cancel, both labels are refreshed from the
                // working copy, so a value rejected above shows as empty; this replaces the
                // dismiss listener the dialog was created with.
                tvTradeDatePickerFrom.setText(tmpFindDataDateString[0]);
                tvTradeDatePickerTo.setText(tmpFindDataDateString[1]);

                // 元に戻す
                currentDialog = null;
            }
        });
    }

//**********************************************************************************************************************************
//**********************************************************************************************************************************
//**********************************************************************************************************************************

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    @Override
    protected void onResume() {
        // No refresh happens on resume; the list changes only through a search or the clear
        // button.
        super.onResume();
    }

    /**
     * リストの内容をUI上に反映させる
     */
    private void update(){
        //明細画面
        ListView lvDetail = (ListView) findViewById(R.id.lv_gum_trace_data_list);
        //行のビュークラスなどを指定してリストビューにアダプタを設定する
        lvDetail.setAdapter(new GumListAdapter(this, dataList));

        // ソートの指示をユーザーインターフェイスに反映
        updateSortIndicator(this, loadFindData(this));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: find settings opens the search dialog, find clear removes the
        // criteria and empties the list, and the login-user view asks to confirm logout.
        switch (v.getId()) {
            case R.id.btn_find_settings:
                // 検索設定ダイアログ表示
                createFindDataDialog(this);
                break;
            case R.id.btn_find_clear:
                // クリアボタン
                executeFindWithNoFindData(this);
                break;
            case R.id.tv_login_user:
                // ログアウト確認ダイアログ表示
                makeLogoutConfirmDialog();
                break;
            default:
                // 何もしない
                break;
        }
    }

    private void clearList(Context context) {
        // Empties the rows and the helper's static results, then update() binds an empty adapter.
        // update() also reloads the criteria and writes them back through updateSortIndicator, so
        // after clearFindData the login-only criteria are saved again with the valid flag.
        dataList.clear();
        HttpGumTraceDataListHelper.init();
        update();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: a return-confirmation dialog is shown and the key is not passed to
        // super; other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                makeReturnConfirmDialog();
                    /* make return confirm Dialog */
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a fixed HttpGumTraceDataListResponse from a literal JSON body with HTTP_OK, reusing
     * the given response's headers.
     */
    HttpGumTraceDataListResponse setTestData1(HttpGumResponse httpGumResponse) {
        // test
        StringBuffer responseBody = new StringBuffer("{\"result_code\":\"500\",\"data\":[{\"truckNumber\":\"TRC001\",\"userFactory\":\"Factory001\",\"tradeAmount\":\"12345678\",\"dealerOrganization\":\"ORG001\",\"dealerName\":\"dealer001\",\"collectorName\":\"collect001\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"},{\"truckNumber\":\"TRC002\",\"userFactory\":\"Factory002\",\"tradeAmount\":\"1\",\"dealerOrganization\":\"ORG002XXXXXXXXXXXXXX\",\"dealerName\":\"dealer003\",\"tradeDate\":\"20200430010203\"}]}");
        HttpGumTraceDataListResponse response = new HttpGumTraceDataListResponse(
                HttpURLConnection.HTTP_OK, httpGumResponse.getResponseHeader(), responseBody
        );
        // The given response receives the new response's status code, so a caller checking that
        // status sees HTTP_OK.
        httpGumResponse.setStatusCode(response.getStatusCode());
        return response;
    }

}

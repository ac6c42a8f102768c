/*
 * Lists the growers of the chosen group with each one's saved gum amount from stored trades, lets
 * the user enter a collected amount and tapping dates per row, and passes the entered rows to the
 * QR output screen. onCreate gets the trade and user services, wires the buttons, group spinner
 * and column headers, then calls updateList. updateList rebuilds the spinner, reloads dataList
 * through selectList and attaches a fresh ListAdapter. The adapter writes edits straight into the
 * DataDetail objects of dataList, so sorting, clearing and the QR step all read that one shared
 * list. In online mode a loader fetches messages, and onLoadFinished shows them.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.DB.Service.UserService;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ガムトレース（CS） / データ入力画面
 */
public class GumTraceCsDataRegistActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse>{
    private final String TAG = "GumTraceCsDataRegistActivity";
    /**
     * Sum of gumSaveAmount over every matched trade row of the selected group; selectList rebuilds
     * it from 0 on each run and shows it with a Kg suffix.
     */
    private int totalgum;   // 合計ガム保存量
    private TextView tv_totalgum;
    private Spinner spGroup; // グループプルダウン
    private Button btnClear; // クリアボタン
    private Button btnQrDisplay; // QR作成・出力
    /**
     * Rows of the list; the adapter, sortList, clearCheckDialog and execOutputQrActivity all work
     * on this same list object, which selectList clears and refills rather than replaces.
     */
    List<DataDetail> dataList = new ArrayList<>();
    private TradeService tradeService; // 取引サービス
    private UserService userService; // ユーザーサービス
    /**
     * Set just before the spinner adapter is replaced, so the selection event that follows is
     * ignored instead of reloading the list again.
     */
    private boolean flagInitSpGroup = false;
    /**
     * Spinner index restored after each spinner rebuild, so a reload stays on the group the user
     * picked.
     */
    private int selectGroupPosition = 0;

    /**
     * Group numbers in spinner order; a null entry is shown as the no-selection word and makes
     * selectList skip loading.
     */
    private List<Integer> groupSubList;
    private String selectGroup;

    /**
     * Filled only with rows that have an amount, in the same order, so index i of each list refers
     * to the same grower.
     */
    private List<String>idList;
    private List<String>nameList;
    private List<String>gumAmountList;
    private List<Pair<LocalDate, LocalDate>> tappingDateList;
    private final int LOADER_MESSAGE = 1;

    private boolean flagReupdateList = false;

    /** ソート項目 */
    private enum SortKey {
        DEFAULT, // 既定
        NAME, // 栽培者名
        AMOUNT, // 収穫量
        SAVE_AMOUNT, // 残量
        TAPPING_START_DATE, // タッピング開始日
        TAPPING_END_DATE  // タッピング終了日
    }
    /** ソート順 */
    private enum SortOrder {
        ASC,   // 昇順
        DESC   // 降順
    }
    /** 現在のソート項目 */
    private SortKey sortKey = SortKey.DEFAULT;
    /** 現在のソート順 */
    private SortOrder sortOrder = SortOrder.ASC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate; onLoadFinished later passes it to
        // MessageInfoUtil.response.
        functionId = Constant.FunctionID.GUM_CS_DATA_ENTRY;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_cs_data_regist);
        // バー情報初期処理
        initActivity(getString(R.string.word_gum_trace_cs_data_regist), false, MenuActivity.class);

        // DBからサービスを取得
        initService();

        // 画面項目処理の初期化
        initControl();
        setOnclickListner4Logout(this); // ログイン中ユーザー名クリックイベント
        // Runs after initService and initControl because updateList needs userService,
        // tradeService, spGroup and tv_totalgum to be set.
        updateList();
    }

    //===========================================================
    // 画面項目の初期化関連
    //===========================================================

    /**
     * サービス初期化
     */
    private void initService() {
        // DB初期化
        try {
            GumOpenHelper gumOpenHelper = new GumOpenHelper(this);
            tradeService = gumOpenHelper.getTradeService();
            userService = gumOpenHelper.getUserService();
        } catch (Exception e) {
            // If the helper fails, a modal error is shown and its OK button opens the menu screen
            // and finishes this one.
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(this, this.getString(R.string.dialog_title_error), getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gotoMenu = new Intent(GumTraceCsDataRegistActivity.this, MenuActivity.class);
                            startActivity(gotoMenu);
                            execFinish();
                        }
                    });
        }
    }

    /**
     * 各イベント初期化
     */
    private void initControl() {
        // メッセージ受信情報処理
        if (sharedData.isOnline()) {
            // Messages are requested only in online mode; the progress dialog opened here is
            // closed in onLoadFinished when the loader reports back.
            setupMessageInfo(this);

            showProgressDialog();
            loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        } else {
            ((TextView) findViewById(R.id.tv_login_mode)).setText(R.string.login_mode_offline); // 非接続モード表示設定
            ((LinearLayout) findViewById(R.id.form_message)).setVisibility(View.GONE);    //メッセージ非表示
        }
        // クリアボタン処理
        btnClear = (Button) findViewById(R.id.btn_clear);
        setOnclickListner(this, R.id.btn_clear);

        // QR作成・出力ボタン
        btnQrDisplay = (Button) findViewById(R.id.btn_qr_create);
        setOnclickListner(this, R.id.btn_qr_create);

        tv_totalgum = (TextView) findViewById(R.id.tv_totalgum);
        // グループプルダウン処理
        spGroup = (Spinner) findViewById(R.id.spinner_group);
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first selection event after setGroupSpinner comes from setAdapter and
                // setSelection, not from the user, so it only clears the flag.
                if (flagInitSpGroup) {
                    flagInitSpGroup = false;
                    return;
                }
                // An unfocusable spinner swallows one more event and becomes focusable; only
                // events after that store the position and reload.
                if(!spGroup.isFocusable()) {
                    spGroup.setFocusable(true);
                    return;
                }
                selectGroupPosition = spGroup.getSelectedItemPosition();
                // updateList rebuilds the spinner too, which sets flagInitSpGroup again, so the
                // rebuild does not lead straight back into this handler.
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // ヘッダ部分クリック処理
        ((TextView) findViewById(R.id.title_col1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the same header again flips the order; clicking a different header
                // starts it ascending.
                sortList(SortKey.NAME);
            }
        });
        ((TextView) findViewById(R.id.title_col2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortList(SortKey.AMOUNT);
            }
        });
        ((TextView) findViewById(R.id.title_col3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortList(SortKey.SAVE_AMOUNT);
            }
        });
        ((TextView) findViewById(R.id.title_col4)).setOnClickListener(view -> sortList(SortKey.TAPPING_START_DATE));
        ((TextView) findViewById(R.id.title_col5)).setOnClickListener(view -> sortList(SortKey.TAPPING_END_DATE));

    }

    /**
     * リスト更新処理
     */
    private void updateList() {
        // Order matters: selectList reads the spinner's selected item, so the spinner must be
        // rebuilt first.
        setGroupSpinner();  // グループ設定
        selectList();
        ListView listView = (ListView) findViewById(R.id.lv_gum_trace_cs_regist_list);
        // With an empty list the ListView is hidden and no new adapter is attached.
        if(dataList.size() != 0){
            listView.setVisibility(View.VISIBLE);
            // A new adapter wrapping the same dataList object, so text and date edits in the rows
            // land in dataList.
            ListAdapter adapter = new ListAdapter(this, dataList);//自作のadapter を準備
            listView.setAdapter(adapter);

        } else{
            listView.setVisibility(View.GONE);
        }
    }
    /**
     * グループの選択設定
     */
    private void setGroupSpinner() {
        flagInitSpGroup = true;
        // グループを取得
        groupSubList = new ArrayList<>();
        // Reloaded from the user service on each call; the list may contain null, which is shown
        // as the no-selection word.
        groupSubList.addAll(userService.getValidGroupSubList(sharedData.getUserId_2()));
        String strGroupSub[] = new String[groupSubList.size()];
        // グループ表示を設定
        for(int i = 0; i < groupSubList.size(); i++) {
            if(groupSubList.get(i) == null) {
                strGroupSub[i] = getString(R.string.word_no_select_data);
            } else {
                strGroupSub[i] = String.valueOf(groupSubList.get(i));
            }
        }
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strGroupSub);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroup.setAdapter(adapter);
        spGroup.setSelection(selectGroupPosition);
    }

    /**
     *取得処理
     */
    private void selectList(){
        // The selected item is the group number as text, parsed back with Integer.parseInt for
        // both queries below.
        selectGroup = (String) spGroup.getSelectedItem();
        // With no selection, or the "no selection" row of a null group, dataList and the total
        // are left as they were.
        if(selectGroup == null || selectGroup.isEmpty() || groupSubList.get(spGroup.getSelectedItemPosition()) == null){
            return;
        }
        //取引テーブルのdataidを取得
        if(dataList == null){
            dataList = new ArrayList<>();
        }

        // All CS trade amount rows for the logged-in user and group; each row is matched to
        // growers below by smallholderUserId.
        List<ContentValues> csTradeAmountGroupList = tradeService.getCsTradeAmountGroupList(
                sharedData.getUserId_2(), Integer.parseInt(selectGroup));
        List<UserEntry> userList = userService.getValidUserList(Integer.parseInt(selectGroup),sharedData.getUserId_2());
        totalgum = 0;
        if(userList != null){
            dataList.clear();
            for(UserEntry user : userList){
                DataDetail data = new DataDetail();
                // Defaults for a grower with no matching trade: a shown amount of 0 and a
                // tradeDataId of 0.
                String gumSaveAmount = "0";
                int identification = 0;
                for(ContentValues csTradeAmount : csTradeAmountGroupList){
                    // Matching is by equality of the whole id. Every matching trade row adds its
                    // gumSaveAmount to totalgum, but the list row keeps the id and amount of the
                    // last match only. Example: matches of 30 then 20 show 20 on the row and add
                    // 50 to the total.
                    if(csTradeAmount.get("smallholderUserId").toString().equals(user.smallholderUserId)){
                        identification = Integer.parseInt(csTradeAmount.get("tradeDataId").toString());
                        gumSaveAmount = csTradeAmount.get("gumSaveAmount").toString();
                        totalgum += Integer.parseInt(csTradeAmount.get("gumSaveAmount").toString());
                    }
                }
                data.smallholderUserId = user.smallholderUserId;
                data.smallholderUserName = user.userName;
                data.tradeDataId = identification;
                // 取引が存在しなくても初期値を設定
                data.tappingEndDate = LocalDate.now();
                // The start date defaults to one month before today; minusMonths moves a day that
                // the earlier month lacks to that month's last day.
                data.tappingStartDate = data.tappingEndDate.minusMonths(1);
                // Stored in the display format from CommonUtil.integerToStringWith3Comma; sortList
                // removes the commas before parsing it back.
                data.gumSaveAmount = CommonUtil.integerToStringWith3Comma(Integer.valueOf(((gumSaveAmount == null || gumSaveAmount.isEmpty()) ? "0" : gumSaveAmount)));
                dataList.add(data);
            }
        }
        // Shows 0 Kg when no trade row matched any grower.
        tv_totalgum.setText(CommonUtil.integerToStringWith3Comma(totalgum) + "Kg");
        // Marks the name column ascending and sets sortKey to NAME, so the next click on that
        // header sorts descending; the rows themselves stay in user-list order here.
        updatesortIndicator(R.id.title_col1, R.string.word_gum_trace_smallholder_name, R.string.word_sort_order_asc);
        updatesortIndicator(R.id.title_col2, R.string.word_gum_trace_gum, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col3, R.string.word_gum_trace_save_gum, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col4, R.string.word_gum_trace_tapping_start_date, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col5, R.string.word_gum_trace_tapping_end_date, R.string.word_sort_order_none);
        sortKey = SortKey.NAME;
        sortOrder = SortOrder.ASC;
    }

    /*
     * ソート更新
     */
    private void updatesortIndicator(int titleComponentId, int word, int order){
        TextView view = (TextView) findViewById(titleComponentId);

        // The base class writes the label and the order mark into the header view.
        super.updateSortState(this, view, getString(word), getString(order));
    }

    //===========================================================
    // データ取得関連（DB取得）：DataDetail
    //===========================================================
    /** ユーザー詳細：各ユーザーの詳細を保持 */
    class DataDetail {
        /**
         * Stays 0 when the grower had no trade row; clearCheckDialog still passes it to
         * deleteByTradeDataId.
         */
        public int tradeDataId = 0; // 取引データID
        public String smallholderUserId = null;  // 栽培者ユーザーID
        public String smallholderUserName = null;  // 栽培者名
        /**
         * Amount typed in the row; null means nothing entered, which the QR step skips and the
         * AMOUNT sort ranks as -1.
         */
        public String gumAmount = null; // ガム回収量
        public String gumSaveAmount = null; // 現在の残り保存量
        /**
         * Overwritten by selectList with one month before today and today.
         */
        public LocalDate tappingStartDate = LocalDate.MIN;
        public LocalDate tappingEndDate = LocalDate.MIN;

        public DataDetail(){
        }

        public String getGumAmount() {
            return gumAmount;
        }

        public void setGumAmount(String gumAmount) {
            this.gumAmount = gumAmount;
        }

    }

    //===========================================================
    // リスト制御関連（EditText, Button, TextView）：ListAdapter
    //===========================================================

    class ListAdapter extends ArrayAdapter<DataDetail> {
        private LayoutInflater inflater;
        /**
         * Same list object as the activity's dataList, so edits made through the adapter change
         * the activity's rows directly.
         */
        List<DataDetail> dataList;

        public ListAdapter(Context context, List<DataDetail> data) {
            // 親クラスのコンストラクタ呼び出し
            super(context, 0, data);
            // inflaterを生成
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = data;
        }

        /**
         * One view type per row pairs with getItemViewType returning the position, so ListView
         * only reuses a row view for that same position.
         */
        @Override
        public int getViewTypeCount(){
            // ListViewは1未満のビュータイプ数を受け付けない
            return Math.max(1, getCount());
        }

        @Override
        public View getView(final int cur_positon, View view, ViewGroup parent) {

            // A new row is inflated only when no reused view is passed in.
            if (view == null) {
                // 明示的な指定でinflate
                view = inflater.inflate(R.layout.layout_gum_trace_cs_regist_list_row, parent, false);

            }

            DataDetail item = getItem(cur_positon);

            TextView id = (TextView) view.findViewById(R.id.col1);
            EditText gum = (EditText) view.findViewById(R.id.col2);
            // 数値入力処理
            gum.setInputType(InputType.TYPE_CLASS_NUMBER); // 数値タイプ
            // Number-only keyboard and at most 5 characters, so an entered amount is at most 99999
            // and fits Integer.parseInt.
            InputFilter[] inputFilter = new InputFilter[1];
            inputFilter[0] = new InputFilter.LengthFilter(5);
            gum.setFilters(inputFilter);
            gum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes through to the row's DataDetail; clearing the field stores null
                    // rather than an empty string.
                    dataList.get(cur_positon).gumAmount = (editable.toString().isEmpty() ? null : editable.toString());
                }
            });

            TextView currentAmount = (TextView) view.findViewById(R.id.col3);
            id.setText(dataList.get(cur_positon).smallholderUserName);
            currentAmount.setText(dataList.get(cur_positon).gumSaveAmount + "Kg");

            EditText tappingStartDate = view.findViewById(R.id.col4);
            EditText tappingEndDate = view.findViewById(R.id.col5);
            tappingStartDate.setText(TappingDateHelper.getDateStringForDisplay(dataList.get(cur_positon).tappingStartDate));
            tappingEndDate.setText(TappingDateHelper.getDateStringForDisplay(dataList.get(cur_positon).tappingEndDate));

            // タッピング日クリックイベント
            View.OnClickListener tappingDateClickListenrer = view1 -> {
                EditText et = (EditText) view1;
                // The picker opens on the date currently shown in the field.
                LocalDate date = TappingDateHelper.getDateFromDisplay(et.getText().toString());

                DatePickerDialog dialog = new DatePickerDialog(view1.getContext(), (DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) -> {
                    // DatePicker months run from 0 to 11, hence +1 here and -1 when opening; month
                    // index 2 becomes March.
                    LocalDate newDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth);
                    if(et.getId() == R.id.col4){
                        dataList.get(cur_positon).tappingStartDate = newDate;
                    } else if(et.getId() == R.id.col5){
                        dataList.get(cur_positon).tappingEndDate = newDate;
                    }
                    et.setText(TappingDateHelper.getDateStringForDisplay(newDate));
                }, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());

                // 未来日を選択させない
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                // 表示
                dialog.show();
            };
            tappingStartDate.setOnClickListener(tappingDateClickListenrer);
            tappingEndDate.setOnClickListener(tappingDateClickListenrer);

            //ガム収穫データ
            if(dataList.get(cur_positon).gumAmount != null && !dataList.get(cur_positon).gumAmount.isEmpty()){
                gum.setText(dataList.get(cur_positon).gumAmount);
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    //===========================================================
    // Overrideメソッド実装
    //===========================================================

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // Only LOADER_MESSAGE yields a loader; any other id returns null.
        Loader<HttpGumResponse> loader = null;
        switch (id) {
            case LOADER_MESSAGE:
                // メッセージ受信要求実行
                loader = MessageInfoUtil.createRequest(this);
                break;
            default:
                break;
        }
        return loader;
    }

    /**
     * リクエスト処理後のレスポンス解析
     *
     * @param loader   Loader
     * @param response Respose
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int id = loader.getId();	// ローダーID
        // Destroyed before the result is handled, so a later initLoader with the same id starts a
        // new request instead of handing back this result.
        loaderManager.destroyLoader(id);	// ローダーリリース
        endProgressDialog();
        switch (id) {
            case LOADER_MESSAGE:
                // テキストエリア（メッセージのコントロール）
                TextView textMessage = (TextView) findViewById(R.id.tv_message);
                TextView textMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout messageForm = (FrameLayout) findViewById(R.id.form_message2);
                // メッセージ受信情報処理
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), response, messageForm, textMessage, textMessageCount);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once when flagReupdateList is set, then clears it, so later resumes keep the
        // current rows and typed amounts.
        if (this.flagReupdateList) {
            updateList();
            this.flagReupdateList = false;
        }
    }

    /**
     * クリックイベントのinterface定義
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear:
                // クリアボタン
                clearCheckDialog(this);
                break;
            case R.id.btn_qr_create:
                // QR作成・出力画面への遷移処理
                execOutputQrActivity();
                break;
            case R.id.tv_login_user:
                // ログアウトショートカット処理
                makeLogoutConfirmDialog();
                break;
        }
    }

    /**
     * クリア処理
     */
    private void clearCheckDialog(Context c){
        DialogUtil.alertDialogYesNo(c,
                getString(R.string.dialog_title_info),
                getString(R.string.word_gum_trace_clear_check),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Deletes the group's CS trade data, then each row's trade by
                            // tradeDataId (rows without a trade pass 0), then reloads. On any
                            // exception the stack trace is printed and the list is not reloaded.
                            tradeService.deleteCsTradeDataGroup(sharedData.getUserId_2(), Integer.parseInt(selectGroup));
                            for(int i = 0; i < dataList.size(); i++){
                                tradeService.deleteByTradeDataId(dataList.get(i).tradeDataId);
                            }
                            updateList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                null
        );

    }
    /**
     * 戻るキー押下時の処理
     * バックキーの処理を無効にする
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:						// 戻るボタン
                // バックキーの処理を無効にする
                makeReturnConfirmDialog();
                // The base handling is skipped, so Back only opens the return confirmation dialog.
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * QR作成・出力画面
     */
    private void execOutputQrActivity(){

        Intent intent = new Intent(this, GumTraceCsOutputQRActivity.class);
        // ガム回収量が未入力の場合
        int notInputGumCount = 0;
        // Counts the rows with no amount; if every row is blank, including an empty list where 0
        // equals 0, an error is shown and the next screen is not opened.
        for(int i = 0; i < dataList.size(); i++){
            if(dataList.get(i).gumAmount == null || dataList.get(i).gumAmount.length() == 0){
                notInputGumCount++;
            }
        }
        // 全て値を未入
        if(notInputGumCount == dataList.size()){
            DialogUtil.alertDialogInputError(GumTraceCsDataRegistActivity.this, getString(R.string.error_gum_no_input));
            return;
        }

        // ガム回収量が0のデータを入力
        for(int i = 0; i < dataList.size(); i++){
            // Any entered amount below 1, such as "0", stops the step with an error.
            if(dataList.get(i).gumAmount != null && ((Integer.parseInt(dataList.get(i).gumAmount)) < 1)){
                DialogUtil.alertDialogInputError(GumTraceCsDataRegistActivity.this, getString(R.string.error_gum_input_1_over));
                return;
            }
        }

        // タッピング開始日付が終了日付よりも未来
        for (DataDetail data : dataList) {
            // Only rows with an amount are checked; a start date later than the end date stops the
            // step.
            if (data.gumAmount != null && data.tappingStartDate.isAfter(data.tappingEndDate)) {
                DialogUtil.alertDialogInputError(GumTraceCsDataRegistActivity.this, getString(R.string.error_tapping_start_later_than_end));
                return;
            }
        }

        // The entry time is stamped here as UTC text for the next screen.
        intent.putExtra("entryDate", DatetimeUtil.getUTCDatetimeStr());
        intent.putExtra("group", selectGroup);

        idList = new ArrayList<>();
        nameList = new ArrayList<>();
        gumAmountList = new ArrayList<>();
        tappingDateList = new ArrayList<>();
        // Copies only rows with an amount, in the current sorted order.
        for(int i = 0; i < dataList.size(); i++){
            if(dataList.get(i).gumAmount!= null && dataList.get(i).gumAmount.length() != 0){
                idList.add(dataList.get(i).smallholderUserId);
                nameList.add(dataList.get(i).smallholderUserName);
                gumAmountList.add(dataList.get(i).gumAmount);
                tappingDateList.add(new Pair<>(dataList.get(i).tappingStartDate, dataList.get(i).tappingEndDate));
            }
        }

        intent.putStringArrayListExtra("idList", (ArrayList<String>) idList);//ID
        intent.putStringArrayListExtra("nameList", (ArrayList<String>) nameList);//名前
        intent.putStringArrayListExtra("gumAmountList", (ArrayList<String>) gumAmountList);//ガム回収量

        Bundle bundle = new Bundle();
        // The date pairs go into the bundle as a binder wrapping tappingDateList, next to the
        // three string list extras.
        TappingDateHelper helper = new TappingDateHelper(tappingDateList);
        bundle.putBinder("tappingDateList", helper);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void sortList(SortKey key) {
        // ソート順更新
        if (sortKey == key) {
            // Example: after NAME ascending, clicking name again gives descending; clicking amount
            // next gives amount ascending.
            sortOrder = (sortOrder == SortOrder.ASC ? SortOrder.DESC : SortOrder.ASC);
        } else {
            sortOrder = SortOrder.ASC;
        }
        sortKey = key;
        // ソート実行
        Collections.sort(dataList, new Comparator<DataDetail>() {
            @Override
            public int compare(DataDetail data1, DataDetail data2) {
                // Descending order is done by swapping the arguments, so each case below only
                // needs its ascending comparison.
                if (sortOrder != SortOrder.ASC) {
                    // 降順の場合入れ替える
                    DataDetail t = data1;
                    data1 = data2;
                    data2 = t;
                }
                Integer int1, int2;
                switch (sortKey) {
                    case NAME:
                        return data1.smallholderUserName.compareTo(data2.smallholderUserName);
                    case AMOUNT:
                        // A blank amount counts as -1, so blank rows come before any entered
                        // amount in ascending order and after them in descending order.
                        int1 = (data1.gumAmount != null && !data1.gumAmount.isEmpty() ? Integer.valueOf(data1.gumAmount) : -1);
                        int2 = (data2.gumAmount != null && !data2.gumAmount.isEmpty() ? Integer.valueOf(data2.gumAmount) : -1);
                        return int1.compareTo(int2);
                    case SAVE_AMOUNT:
                        // Removes the display commas before parsing, so "1,250" compares as 1250.
                        int1 = (data1.gumSaveAmount != null && !data1.gumSaveAmount.isEmpty() ? Integer.valueOf(data1.gumSaveAmount.replace(",", "")) : -1);
                        int2 = (data2.gumSaveAmount != null && !data2.gumSaveAmount.isEmpty() ? Integer.valueOf(data2.gumSaveAmount.replace(",", "")) : -1);
                        return int1.compareTo(int2);
                    case TAPPING_START_DATE:
                        return data1.tappingStartDate.compareTo(data2.tappingStartDate);
                    case TAPPING_END_DATE:
                        return data1.tappingEndDate.compareTo(data2.tappingEndDate);
                }
                return 0;
            }
        });
        // 各ソートインジケータのリセット
        updatesortIndicator(R.id.title_col1, R.string.word_gum_trace_smallholder_name, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col2, R.string.word_gum_trace_gum, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col3, R.string.word_gum_trace_save_gum, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col4, R.string.word_gum_trace_tapping_start_date, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col5, R.string.word_gum_trace_tapping_end_date, R.string.word_sort_order_none);

        // 対象ソート項目のインジケータ設定
        switch (sortKey) {
            case NAME:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col1, R.string.word_gum_trace_smallholder_name, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col1, R.string.word_gum_trace_smallholder_name, R.string.word_sort_order_desc);
                }
                break;
            case AMOUNT:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col2, R.string.word_gum_trace_gum, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col2, R.string.word_gum_trace_gum, R.string.word_sort_order_desc);
                }
                break;
            case SAVE_AMOUNT:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col3, R.string.word_gum_trace_save_gum, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col3, R.string.word_gum_trace_save_gum, R.string.word_sort_order_desc);
                }
                break;
            case TAPPING_START_DATE:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col4, R.string.word_gum_trace_tapping_start_date, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col4, R.string.word_gum_trace_tapping_start_date, R.string.word_sort_order_desc);
                }
                break;
            case TAPPING_END_DATE:
                if (sortOrder == SortOrder.ASC) {
                    updatesortIndicator(R.id.title_col5, R.string.word_gum_trace_tapping_end_date, R.string.word_sort_order_asc);
                } else {
                    updatesortIndicator(R.id.title_col5, R.string.word_gum_trace_tapping_end_date, R.string.word_sort_order_desc);
                }
                break;
        }
        // 再描画
        ListView listView = (ListView) findViewById(R.id.lv_gum_trace_cs_regist_list);
        // A new adapter is attached so the rows redraw in the sorted order.
        ListAdapter adapter = new ListAdapter(this, dataList);//自作のadapter を準備
        listView.setAdapter(adapter);
    }

}

/*
 * Builds a data-entry screen where a logged-in user picks a completed group, sees the summed saved
 * gum amount for that group, enters a measured gum weight and moves on to a QR confirmation
 * screen. onCreate creates the database services, then the views, then the initial values, in that
 * order. Choosing a group in the spinner runs setTotalAmount, which fills dataList and
 * gumTotalValue. The QR button handler reads both to check the weight against a tolerance range,
 * and execOutputQrActivity then packs everything into the intent. When online, a loader fetches
 * unread-message information, and its result is shown in the message area.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the QR and logout views and as the callback for the message
 * loader, so onClick and the loader methods each dispatch on a view or loader id.
 */
public class GumTraceDcDataRegistActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = GumTraceDcDataRegistActivity.class.getSimpleName();

    private UtilityService utilityService;

    private TextView tvEntryDate;
    private TextView tvEntryName;
    private TextView gumTotal;
    private EditText gumWeight;
    private Spinner spGroup;
    /**
     * Set just before the adapter is attached, so the first selection callback caused by that
     * attachment is ignored rather than treated as a user choice.
     */
    private boolean flagInitSpGroup = false;
    /**
     * Spinner index where 0 is the placeholder entry meaning no group; any value above 0 turns on
     * the weight range check and sends the group to the next screen.
     */
    private int selectGroupPosition = 0;
    private boolean completGroupflg = false;    //完成組一覧取得失敗判定
    private boolean weightflg = false;    //範囲外送信用のフラグ


    private Button btnQrCreate;

    /**
     * UTC timestamp taken when the screen opens; the local form is only shown on screen, and this
     * raw value is what goes into the intent.
     */
    private String entryDate;
    private String selectGroup;
    /**
     * Plain digit string of the summed amount, kept apart from the formatted text in gumTotal
     * because it is parsed for the range check and passed on as an extra.
     */
    private String gumTotalValue;

    private ImageView ivGroupIcon;
    private TextView tvGroupTitle;
    private ImageView gumTotalIcon;
    private TextView gumTotalTitle;
    private TextView gumTotalkg;


    /**
     * Rows for the selected group, rebuilt by setTotalAmount; execOutputQrActivity writes them out
     * in list order, so the comma-joined extras line up by position.
     */
    ArrayList<DataDetail> dataList = new ArrayList<>();

    private TradeService tradeService;
    private UserService userService;
    /**
     * Id used both to start the unread-message loader and to match it in the loader callbacks.
     */
    final private int LOADER_MESSAGE = 1;



    //============================ライフサイクル================================

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 機能IDの設定
        this.functionId = Constant.FunctionID.GUM_CS_DATA_ENTRY;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_dc_data_regist);
        initActivity(getString(R.string.word_gum_trace_dc_data_regist), false, MenuActivity.class);

        // The order matters: initControl must look up the views before setInitData writes to them,
        // and setInitData queries tradeService and userService, which initService creates.
        initService();
        initControl();
        setInitData();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen after the login state is cleared
        // sends the user back to login.
        if (!sharedData.isLoginState()) {
            // 「ログインフラグ」＝無しの場合、強制的にログアウト
            this.execReturnToLogin();
        }
    }

    //============================初期表示================================

    /**
     * サービスの初期化
     */
    private void initService() {
        try {
            // ヘルパーのインスタンスを作成
            GumOpenHelper dbHelper = new GumOpenHelper(this);
            // 各サービスのインスタンスを取得
            this.tradeService = dbHelper.getTradeService();
            this.userService = dbHelper.getUserService();
            this.utilityService = dbHelper.getUtilityService();
        } catch (Exception e) {
            // 各サービスの生成に失敗した場合、エラーを返却
            Log.e(TAG, "DB error." + "\n" + e.getMessage());
            // Modal error; its OK handler opens the menu and finishes this screen, since without
            // the services no group list or totals can be read.
            DialogUtil.alertDialogErrorModalOkButton(this, getString(R.string.dialog_title_error), getString(R.string.msg_system_error_db001)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 画面の遷移（メニュー画面）
                            Intent intent = new Intent(GumTraceDcDataRegistActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    });
        }
    }

    /**
     * 画面コンポーネントの初期化
     */
    private void initControl() {
        // ログアウト
        this.setOnclickListner4Logout(this);

        // 確定日時
        tvEntryDate = findViewById(R.id.tv_confirm_date);
        // 登録者ー
        tvEntryName = findViewById(R.id.tv_torokusha);
        // ゴム総重量
        gumTotal = findViewById(R.id.tv_gum_sum_weight);
        // 計測ゴム重量
        gumWeight = findViewById(R.id.ed_gum_measure_weight);

        // 二次元コード表示ボタン
        btnQrCreate = findViewById(R.id.btn_qr_create);
        setOnclickListner(this, R.id.btn_qr_create);

        spGroup = findViewById(R.id.spinner_group);
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses up the one callback caused by setAdapter and setSelection in
                // setGroupSpinner, then clears the flag so that later picks are handled.
                if (flagInitSpGroup) {
                    flagInitSpGroup = false;
                    return;
                }
                // A callback that arrives while the spinner is not focusable only makes it
                // focusable and is otherwise ignored.
                if (!spGroup.isFocusable()) {
                    spGroup.setFocusable(true);
                    return;
                }
                // Stores the index and then recomputes the total; choosing index 0 clears dataList
                // and resets the total to 0.
                selectGroupPosition = spGroup.getSelectedItemPosition();
                setTotalAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * データを画面にセットする
     */
    private void setInitData() {
        // 現在時刻を設定
        String datetime = DatetimeUtil.getUTCDatetimeStr();
        entryDate = datetime;
        // Converts the UTC string to local time and keeps only its first 16 characters for the
        // label.
        datetime = DatetimeUtil.convertUTCToLocalTimeStr(datetime).substring(0, 16);
        tvEntryDate.setText(datetime);

        // ユーザー名を設定
        tvEntryName.setText(sharedData.getUserName());

        //総量を設定
        gumTotal.setText("0");
        gumTotalValue = "0";

        //完股組一覧セット
        setGroupSpinner();

        // オンライン時のみメッセージを取得
        if (sharedData.isOnline()) {
            // メッセージ確認
            this.setupMessageInfo(this);

            // ［未読数取得］ローダー起動
            this.showProgressDialog();
            this.loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        } else {

            // ログインモード
            ((TextView) findViewById(R.id.tv_login_mode)).setText(R.string.login_mode_offline);

            ((LinearLayout) findViewById(R.id.form_message)).setVisibility(View.GONE);
        }
    }

    //============================情報取得・表示================================

    /**
     * 完股組一覧セット
     */
    private void setGroupSpinner() {
        //初期描画時にgroup1が初期表示されているのを回避するためのflg
        flagInitSpGroup = true;

        //登録されている組リストを取得
        List<Integer> groupSubList = new ArrayList<>();
        // First reads the groups this user already has in trade records, then passes them with the
        // user id to getCompleteGroupList, which returns the group numbers offered in the spinner.
        groupSubList.addAll(tradeService.getRegistGroupSubList(sharedData.getUserId_2()));
        List<Integer> groupList = new ArrayList<>();
        groupList.addAll(userService.getCompleteGroupList(sharedData.getUserId_2(),groupSubList));
        //完股組が0件の場合、入力項目を非表示にする
        if(groupList.size() == 0){
            completGroupflg = true;
            spGroup.setVisibility(View.GONE);
            ivGroupIcon = findViewById(R.id.iv_group);
            ivGroupIcon.setVisibility(View.GONE);
            tvGroupTitle = findViewById(R.id.tv_title_group);
            tvGroupTitle.setVisibility(View.GONE);
            gumTotal.setVisibility(View.GONE);
            gumTotalIcon = findViewById(R.id.iv_gum_total);
            gumTotalIcon.setVisibility(View.GONE);
            gumTotalTitle = findViewById(R.id.tv_title_gum_total);
            gumTotalTitle.setVisibility(View.GONE);
            gumTotalkg = findViewById(R.id.tv_kg);
            gumTotalkg.setVisibility(View.GONE);
            return;
        }

        //Spinnerの2行目以降に表示する内容
        String[] data = new String[groupList.size() + 1];
        data[0] = getString(R.string.word_no_select_data);
        int idx = 0;
        for (Integer key : groupList) {
            idx++;
            data[idx] = String.valueOf(key);
        }

        //ArrayAdapterに渡す
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, data);

        // simple_spinner_item : simple_spinner_dropdown_item
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // アダプターに適用
        spGroup.setAdapter(adapter);

        // 選択位置を設定
        spGroup.setSelection(selectGroupPosition);
    }

    /**
     * 数量計算
     */
    private void setTotalAmount() {
        int amount = 0;
        // Only a real group selection queries the trade data; the placeholder resets the list and
        // total to zero.
        if(selectGroupPosition != 0) {
            selectGroup = (String) spGroup.getSelectedItem();
            if(dataList == null){
                dataList = new ArrayList<>();
            }
            // Queries by user id and by the selected group number, parsed from the spinner's item
            // text.
            List<ContentValues> tradeAmountGroupList = tradeService.getCsTradeAmountGroupList(sharedData.getUserId_2(), Integer.valueOf(selectGroup));
            if (tradeAmountGroupList != null) {
                dataList.clear();
                for (ContentValues item : tradeAmountGroupList) {
                    DataDetail detail = new DataDetail(item.get("smallholderUserId").toString(), item.get("smallholderUserName").toString(), item.get("gumSaveAmount").toString(), item.get("lastTradeDate").toString(),item.get("lastApprovalDate").toString());
                    detail.tappingStartDate = TappingDateHelper.getDateFromQRDB(item.getAsString("smallholderTappingStartDate"));
                    detail.tappingEndDate = TappingDateHelper.getDateFromQRDB(item.getAsString("smallholderTappingEndDate"));
                    dataList.add(detail);
                    // Each row's saved amount is parsed as an int and added up; rows of 120, 80
                    // and 300 give 500, which is formatted for display while gumTotalValue keeps
                    // "500".
                    int a = Integer.parseInt(detail.gumSaveAmount);
                    amount = amount + a;
                }
            }
            gumTotal.setText(CommonUtil.integerToStringWith3Comma(String.valueOf(amount)));
            gumTotalValue = String.valueOf(amount);
        } else{
            dataList.clear();
            gumTotal.setText("0");
            gumTotalValue = "0";
        }
    }

    //============================メッセージ受信================================

    /**
     * onCreateLoader
     *
     * @param loaderId
     * @param args
     * @return
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int loaderId, Bundle args) {
        Loader<HttpGumResponse> ret = null;
        // Only LOADER_MESSAGE produces a loader; any other id returns null.
        switch (loaderId) {
            case LOADER_MESSAGE:
                // ［未読メッセージ取得］ローダーの設定
                ret = MessageInfoUtil.createRequest(this);
        }

        return ret;
    }

    /**
     * onLoadFinished
     *
     * @param loader
     * @param httpResponse
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse httpResponse) {
        // The loader is destroyed once it delivers, and the progress dialog opened in setInitData
        // is closed before the message area is updated.
        int id = loader.getId();
        // Loader完了
        loaderManager.destroyLoader(id);
        // ダイアログを閉じる
        endProgressDialog();

        // Loader完了後の処理
        switch (id) {
            case LOADER_MESSAGE:
                TextView tvMessage = findViewById(R.id.tv_message);
                TextView tvMessageCnt = findViewById(R.id.tv_message_count);
                FrameLayout formMessage = findViewById(R.id.form_message2);
                // ［未読数取得］後の共通処理
                MessageInfoUtil.response(this, this.functionId
                        , this.getLatitude(), this.getLongitude()
                        , httpResponse
                        , formMessage, tvMessage, tvMessageCnt);

        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    //============================イベント処理================================

    /**
     * クリック処理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // クリック判定
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_qr_create:
                // Reset on each press, so a flag set by an earlier dialog answer does not carry
                // over into this submission.
                weightflg = false;
                // Checks run in this order: empty input, then a value below 1, then, only when a
                // group is selected, the tolerance range around gumTotalValue.
                if (gumWeight.getText().toString().length() == 0) {
                    DialogUtil.alertDialogInputError(GumTraceDcDataRegistActivity.this, getString(R.string.error_gum_trace_dc_data_input_no_gum_amount));
                    break;
                }
                if (Integer.parseInt(gumWeight.getText().toString()) < 1) {
                    DialogUtil.alertDialogInputError(GumTraceDcDataRegistActivity.this, getString(R.string.error_gum_trace_dc_data_input_miss_gum_amount));
                    break;
                }
                //組設定済みかつバーコードの範囲外の場合、ダイアログ表示
                if(selectGroupPosition > 0){
                    // The bounds are percentages of the group total read from UtilityService. With
                    // a total of 1000, min 10 and max 5, the accepted weight runs from 900 to
                    // 1050. A weight outside that range opens the confirmation dialog instead of
                    // moving on.
                    UtilityService.Range range = utilityService.getWeightDiff();
                    int minWeight = Math.round(Integer.parseInt(gumTotalValue) * (100 - range.min) / 100);
                    int maxWeight = Math.round(Integer.parseInt(gumTotalValue) * (100 + range.max) / 100);
                    if(minWeight <= Integer.parseInt(gumWeight.getText().toString()) && Integer.parseInt(gumWeight.getText().toString()) <= maxWeight){
                        //判定範囲内の場合は何も発生させない
                    }else{
                        // 判定範囲の外の場合はダイアログ表示を行う
                        createIligalDialog(this);
                        break;
                    }
                }
                //組設定無し、範囲内の場合は2次元コード表示画面へ遷移
                execOutputQrActivity();
                break;
            case R.id.tv_login_user:
                // ログアウト
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 画面の［戻る］ボタン押下い時の処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens a confirmation dialog instead of the default back handling; other
        // keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                makeReturnConfirmDialog();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    /**
     * 入力した重量が判定範囲外の場合に発生するアラートダイアログの生成
     *
     * @param context
     */
    private void createIligalDialog(Context context) {
        // "Yes" sets weightflg and goes on to the QR screen, so that screen receives the weight as
        // accepted outside the range; "No" only closes the dialog.
        DialogUtil.alertDialogYesNo(context
                , getString(R.string.dialog_title_info)
                , getString(R.string.msg_confirm_iligal_gum_weight)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 「はい」ボタン
                        weightflg = true;
                        execOutputQrActivity();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 「いいえ」ボタン
                    }
                }, null);
    }

//============================画面遷移================================

    /**
     * QRコード出力画面遷移
     */
    private void execOutputQrActivity() {
        // Intent生成
        Intent intent = new Intent(this , GumTraceDcOutputConfirmQRActivity.class);
        // The group extra is an empty string when no group is selected.
        if(selectGroupPosition > 0){
            intent.putExtra("group", selectGroup);
        }else{
            intent.putExtra("group", "");
        }
        intent.putExtra("gumTotal", gumTotalValue);
        intent.putExtra("gumWeight", gumWeight.getText().toString());
        intent.putExtra("weightflg", weightflg);
        intent.putExtra("entryDate", entryDate);

        String userId = "";
        String gumAmount = "";
        String tradeDatetime = "";
        String approveDatetime = "";
        boolean first = true;

        // Builds four parallel comma-separated strings, adding a separator before every item but
        // the first. Two rows for users 11 and 12 give "11,12", with their amounts and their trade
        // and approval dates in the same order. An empty dataList gives four empty strings.
        for (DataDetail data : dataList) {
            if (!first) {
                userId = userId + ",";
                gumAmount = gumAmount + ",";
                tradeDatetime = tradeDatetime + ",";
                approveDatetime = approveDatetime + ",";
            }
            userId = userId + data.smallholderUserId;
            gumAmount = gumAmount + data.gumSaveAmount;
            tradeDatetime = tradeDatetime + data.tradeDatetime;
            approveDatetime = approveDatetime + data.approveDatetime;
            first = false;
        }
        intent.putExtra("userId", userId);
        intent.putExtra("gumAmount", gumAmount);
        intent.putExtra("tradeDate", tradeDatetime);
        intent.putExtra("approveDate", approveDatetime);

        //2次元コードの印字項目作成
        List<Pair<LocalDate, LocalDate>> tappingDateList = new ArrayList<>();
        // Collects the tapping periods in the same row order and carries them as a binder, wrapped
        // in a TappingDateHelper, rather than as string extras.
        for (DataDetail data : dataList) {
            tappingDateList.add(new Pair<>(data.tappingStartDate, data.tappingEndDate));
        }
        Bundle bundle = new Bundle();
        bundle.putBinder("tappingDateList", new TappingDateHelper(tappingDateList));
        intent.putExtras(bundle);

        // 画面遷移
        startActivity(intent);
    }

    /**
     * One row of the group query. The values are kept as strings exactly as read, plus the tapping
     * start and end dates that setTotalAmount parses through TappingDateHelper.
     */
    class DataDetail implements Serializable {
        DataDetail(String userId, String name, String amount, String tradeDatetime,String approveDatetime) {
            this.smallholderUserId = userId;
            this.smallholderUserName = name;
            this.gumSaveAmount = amount;
            this.tradeDatetime = tradeDatetime;
            this.approveDatetime = approveDatetime;
        }


        String smallholderUserId;
        String smallholderUserName;
        String gumSaveAmount;
        String tradeDatetime;
        String approveDatetime;
        LocalDate tappingStartDate;
        LocalDate tappingEndDate;
    }
}

/*
 * Collects one trace registration (gum amount, truck number, first-time flag, optional factory)
 * and sends it to the server, or stores it locally when offline, then opens the QR output screen.
 * When online, creation chains two loaders, notices (id 0) and then the factory master (id 1), and
 * one progress dialog spans both requests. Registering goes through a confirm dialog, input checks
 * and a GPS start; execAfterGPSEnabledFunc then builds tradeDataSave and starts loader 2, and an
 * "AlreadyEntry" reply to loader 2 rebuilds the record as a first entry and retries it as loader
 * 3. The loader id, loaderId and tradeDataSave are the state shared by these callbacks, and the
 * gum code pair is written back in execOutputQRActivity just before the QR screen opens.
 */
package ctc.com.gumpremiumclient.GumTrace;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.net.HttpURLConnection;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.TradeData;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataRegistResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.TrackNoSelectDlg;
import ctc.com.gumpremiumclient.Util.AlarmUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.FactoryMasterUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.Preference2Util;

public class GumTraceDataRegistActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    /**
     * Log tag used when the database helper cannot be created.
     */
    private final String TAG = "GumTraceDataRegistActivity";
    /**
     * Preference key under which the last confirmed truck number is saved and read back on the
     * next visit.
     */
    private final String TRUCK_NUMBER = "TRACK_NUMBER";
    private final String GUM_CODE = "GUM_CODE";
    private final String GUM_SUB_CODE = "GUM_SUB_CODE";

    private EditText    edGumAmount = null;
    /**
     * Editable truck number; tvTrackNumber shows the same text read-only, and the first-time
     * checkbox decides which of the two is visible.
     */
    private EditText    edTrackNumber = null;
    private TextView    tvTrackNumber = null;
    private CheckBox    cbFirstTime = null;
    private Spinner     spFactoryMaster = null;

    private GumOpenHelper gumDBhelper = null;
    private TrackNoSelectDlg trackDlg = null;

    /**
     * Record of the current registration attempt, built in execAfterGPSEnabledFunc and then read
     * by onCreateLoader, the communication error dialog and the QR output, so it must be set
     * before loader 2 or 3 starts.
     */
    private TradeData tradeDataSave = null;

    /**
     * Passed to GumTraceCommon.responseTradeData whenever a registration reply is handled.
     */
    private static boolean debugMode = false;
    /**
     * Loader id for the next registration request: -1 until the confirm dialog sets 2, and 3 for
     * the retry after an AlreadyEntry reply.
     */
    private int loaderId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate, so they are already set while the base
        // class initializes.
        functionId = Constant.FunctionID.GUM_DATA_ENTRY;

        // GPSの使用は必須
        useGPS = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_data_regist);

        // 登録ボタン押下後にGPS失敗の場合もGPS成功の場合もありうるけど
        // ここではデータの登録関数の上にGPS関数読んでるだけだから
        // ここはGPS値の取得とかはしない
        // timeoutGPSFuncか、execAfterGPSEnabledFuncで処理を実装すること
        if (sharedData.isOnline()) {
            // This dialog stays up through the notice loader (id 0) and is closed when the factory
            // master reply (id 1) arrives, because onLoadFinished skips endProgressDialog for id
            // 0.
            showProgressDialog();
        }

        // A stored gum code means an earlier entry exists, so the form below opens as a follow-up
        // entry; without one it opens as a first entry.
        GumCodeInfo gumCodeInfo = GumTraceCommon.readGumCodeInfo(this);

        initActivity(getString(R.string.gum_trace_menu_data_regist), false, MenuActivity.class);

        edGumAmount = findViewById(R.id.ed_gum_amount);
        edTrackNumber = findViewById(R.id.ed_gum_track_no);
        tvTrackNumber = findViewById(R.id.tv_gum_track_no);
        cbFirstTime = findViewById(R.id.cb_first_time);
        spFactoryMaster = findViewById(R.id.spinner_store_plan_factory);

        setOnclickListner(this, R.id.btn_data_rq);
        setOnclickListner(this, R.id.btn_gum_track_no);

        String truckNumber = readTruckNumber(this);

        if (gumCodeInfo != null) {
            // Follow-up entry: the truck number is shown read-only and the editable field is
            // hidden, though both views hold the saved text.
            cbFirstTime.setChecked(false);

            if(truckNumber != null){
                edTrackNumber.setText(truckNumber);
                tvTrackNumber.setText(truckNumber);
            }
            tvTrackNumber.setVisibility(View.VISIBLE);
            edTrackNumber.setVisibility(View.INVISIBLE);
        } else {
            // First entry: the editable field is shown so a truck number can be typed, prefilled
            // with the saved number if there is one.
            cbFirstTime.setChecked(true);
            if(truckNumber != null){
                edTrackNumber.setText(truckNumber);
                tvTrackNumber.setText(truckNumber);
            }
            tvTrackNumber.setVisibility(View.INVISIBLE);
            edTrackNumber.setVisibility(View.VISIBLE);
        }

        // Toggling the checkbox swaps which truck view is visible; unchecking copies the typed
        // text into the read-only view so that both show the same number.
        cbFirstTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cbFirstTime.isChecked()){
                    String firstTruckNumber = edTrackNumber.getText().toString();
                    String truckNumber = tvTrackNumber.getText().toString();
                    tvTrackNumber.setVisibility(View.INVISIBLE);
                    edTrackNumber.setVisibility(View.VISIBLE);
                } else {
                    String trackNumber = edTrackNumber.getText().toString();
                    tvTrackNumber.setText(trackNumber);
                    tvTrackNumber.setVisibility(View.VISIBLE);
                    edTrackNumber.setVisibility(View.INVISIBLE);
                }
            }
        });

        // If the database cannot be opened, gumDBhelper stays null and the modal error dialog
        // sends the user back to the menu, since both saving truck numbers and offline saving use
        // the helper.
        try {
            gumDBhelper = new GumOpenHelper(this);
        } catch (Exception e) {
            gumDBhelper = null;
            Log.e(TAG, "DB error.\n" + e.getMessage());

            DialogInterface.OnClickListener okListener =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GumTraceDataRegistActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    };

            String errorMessage = getString(R.string.msg_system_error_db001);
            DialogUtil
                    .alertDialogErrorModalOkButton(this, getString(R.string.dialog_title_error), errorMessage, okListener);
        }

        setOnclickListner4Logout(this);
        setInitData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures while closing are ignored because the activity is already being torn down.
        try {
            if(gumDBhelper != null){
                gumDBhelper.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills the header with user and organization, colors the screen by online or offline mode,
     * and when online starts the notice loader that begins the loader chain; offline, the notice
     * and factory sections are hidden because nothing is fetched.
     */
    private void setInitData(){
        // login info
        TextView TVTorokusha = findViewById(R.id.tv_torokusha);
        TVTorokusha.setText(sharedData.getUserName());

        ConstraintLayout topView = findViewById(R.id.topView);
        RelativeLayout mainActivityLayout = findViewById(R.id.mainActivityLayout);

        TextView tvOrganization = findViewById(R.id.tv_organization);
        tvOrganization.setText(sharedData.getOrganizationName());

        if (sharedData.isOnline()) {
            topView.setBackgroundColor(getColor(R.color.base_form));
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form));

            // オンライン時だけお知らせ情報を取得
            setupMessageInfo(this);

            Bundle b = new Bundle();
            // Loader 0 fetches notices; its completion in onLoadFinished starts loader 1 for the
            // factory master.
            loaderManager.initLoader(0, b, this);
        } else {
            TextView tvModeOffline = (TextView) findViewById(R.id.tv_login_mode);
            tvModeOffline.setText(R.string.login_mode_offline);

            topView.setBackgroundColor(getColor(R.color.base_form_offline));
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form_offline));

            LinearLayout layout_message = findViewById(R.id.form_message);
            layout_message.setVisibility(View.GONE);

            // With this section hidden, createTradeData also leaves the factory name null when
            // offline.
            LinearLayout layout_store_plan_factory = findViewById(R.id.form_store_plan_factory);
            layout_store_plan_factory.setVisibility(View.GONE);
        }
    }

    /**
     * Maps loader ids to requests: 0 notices, 1 factory master, 2 and 3 registration; any other id
     * returns null.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        HttpGumRequest request = new HttpGumRequest();

        HttpGumAsyncTask loader = null;

        switch (id) {
            case 0:
                // お知らせ
                loader = MessageInfoUtil.createRequest(this);
                break;

            case 1:
                // 工場マスタ取得
                loader = FactoryMasterUtil.createRequest(this);
                break;

            case 2:
            case 3:
                // トレース情報登録
                showProgressDialog();
                // The first-time flag is refreshed from the checkbox just before the request is
                // built, so the id 3 retry, which checks the box first, is sent as a first entry.
                if (cbFirstTime.isChecked()) {
                    tradeDataSave.firstTime = "1";
                } else {
                    tradeDataSave.firstTime = "0";
                }

                loader = GumTraceCommon.createTradeRequest(this, tradeDataSave);
                break;

            default:
                break;
        }

        return loader;
    }

    /**
     * Dispatches replies by loader id: notices chain to the factory master, the factory master
     * fills the spinner and reports missing data, and registration replies end in an error dialog,
     * an automatic retry or the completion dialog.
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        HttpGumError error = null;

        int id = loader.getId();
        // Destroying the loader first means a later initLoader with the same id, from a retry or
        // the id 2 to 3 fallback, creates a fresh request instead of handing back this finished
        // one.
        loaderManager.destroyLoader(loader.getId());

        if (id != 0) {
            // Only the notice reply leaves the progress dialog up, because the factory master
            // request still follows it.
            endProgressDialog();
        }

        switch (id) {
            case 0:
                // お知らせ取得
                TextView tvInfoMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvInfoMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout formMessageInfo = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), response,
                        formMessageInfo,
                        tvInfoMessage, tvInfoMessageCount);
                // The factory master is requested only after the notice reply has been handled, so
                // these two requests run one after the other.
                loaderManager.initLoader(1, new Bundle(), this);
                break;

            case 1:
                // 工場マスタ取得
                error = FactoryMasterUtil.response(this, functionId, getLatitude(), getLongitude(), response,
                        spFactoryMaster);

                // A non-200 status opens the offline, retry or cancel choice before the error
                // object is looked at.
                if (response.getStatusCode() != 200) {
                    createCommunicationErrorDialog(1);
                    return;
                }

                // Three no-data outcomes are reported: a NoData error code, any other error with a
                // message id (shown with the return-to-menu dialog), or a reply whose factory list
                // is still empty.
                if (Errors.GetFactoryMasterError.NoData.toString().equals(error.getError())) {
                    showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
                } else if (-1 != error.getErrorStringId()) {
                    showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
                } else if (HttpFactoryMasterHelper.factoryList.size() < 1) {
                    showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
                }
                break;

            case 2:
            case 3:
                // トレース情報登録
                error = GumTraceCommon.responseTradeData(this, functionId, getLatitude(), getLongitude(), response, debugMode);
                // A non-200 status passes this id to the choice dialog, so a retry re-sends 2 or 3
                // and continuing offline stores tradeDataSave.
                if (response.getStatusCode() != 200) {
                    createCommunicationErrorDialog(id);
                    return;
                }

                // An error string id of -1 means the registration succeeded and leads to the
                // completion dialog.
                if (-1 != error.getErrorStringId()) {
                    String errorCode = error.getError();

                    if ("AlreadyEntry".equals(errorCode)) {
                        // Example: a follow-up entry sent as id 2 gets AlreadyEntry; the box is
                        // checked, which also shows the editable truck field, loaderId becomes 3,
                        // and createTradeData now issues a fresh gum code. A second AlreadyEntry
                        // on id 3 goes to the menu dialog instead of retrying again.
                        if (id == 2) {
                            // 今回初めての入力扱いとする（初期処理に戻る）
                            cbFirstTime.setChecked(true);
                            loaderId = 3;

                            // 緯度、経度は再作成前の値を引き継ぐ
                            String keepLocationLat = tradeDataSave.locationLat;
                            String keepLocationLong = tradeDataSave.locationLong;
                            tradeDataSave = createTradeData();
                            tradeDataSave.locationLat = keepLocationLat;
                            tradeDataSave.locationLong = keepLocationLong;

                            loaderManager.initLoader(loaderId, new Bundle(), this);
                        }else {
                            showErrorDialogWithRetuenMenu(this, R.string.error_gum_entry_other_error2);
                        }
                    } else if ("FirstDataNotFound".equals(errorCode)) {
                        // 初回登録されていない
                        String overwriteNoErrorMessage = getString(error.getErrorStringId());
                        showErrorStringDialog(this, overwriteNoErrorMessage);
                    }else{
                        showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
                    }
                } else {
                    // QR画面に遷移
                    showDialogGotoQRActivity(this, id, cbFirstTime.isChecked());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Offers three choices after a failed request: continue offline, retry the same loader id, or
     * go back to the menu. Continuing offline restarts this activity in offline mode for id 1, and
     * for 2 or 3 saves tradeDataSave locally, schedules the alarm and opens the QR screen, as
     * execAfterGPSEnabledFunc does offline.
     */
    private void createCommunicationErrorDialog(final int id){
        final DialogInterface.OnClickListener dlgOfflineCBAccess =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int requestId = id;
                        if (requestId == 1) {
                            sharedData.setOffline();
                            sharedData.setLoginState(true);
                            startFuntionActivity(GumTraceDataRegistActivity.class);
                        }

                        if (requestId == 2 || requestId == 3){
                            sharedData.setOffline();
                            sharedData.setLoginState(true);
                            try {
                                gumDBhelper.addTradeData(tradeDataSave);
                                // アラーム登録
                                setupOfflineAlarm(GumTraceDataRegistActivity.this);
                            } catch (Exception ex) {
                                // システムエラーはメニューに戻す
                                showErrorDialogWithRetuenMenu(GumTraceDataRegistActivity.this, R.string.msg_system_error_db003);
                                return;
                            }

                            // The QR screen is reached only when the local save succeeded; on a
                            // database error the return above skips it.
                            execOutputQRActivity(tradeDataSave);
                            execFinish();
                        }
                    }
                };

        final DialogInterface.OnClickListener dlgOfflineRetry =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying works because onLoadFinished already destroyed the loader with
                        // this id.
                        loaderManager.initLoader(id, new Bundle(), GumTraceDataRegistActivity.this);
                    }
                };

        final DialogInterface.OnClickListener dlgCancel =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ネットワークエラー時に選択後はMenuActivityに戻す
                        startFuntionActivity(MenuActivity.class);
                    }
                };

        DialogUtil
                .createSelectStatusDialog(this, dlgOfflineCBAccess, dlgOfflineRetry, dlgCancel);
    }

    /**
     * Clears an alarm that isAlarm reports as set before setting the new one.
     */
    private void setupOfflineAlarm(Context baseContext){
        if (AlarmUtil.isAlarm(baseContext) == true) {
            // 送信設定されていたら、クリア
            AlarmUtil.clearAlarm(baseContext);
        }
        // アラーム設定
        AlarmUtil.setAlarmClockMiddle(baseContext);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once mNoPermissions is true, later resumes skip checkPermissionState and go straight to
        // the user code check.
        if (mNoPermissions || checkPermissionState()) {
            mNoPermissions = true;

            if (sharedData.getUserUniqCode() == null) {
                // ここは書かないとエラーログに初期値書けなくこまることがある
                ErrorLogUtil.init(this);
            }
        }
    }

    /**
     * Builds the register confirmation; its Yes handler validates input, saves the truck number,
     * checks location settings and starts GPS, whose outcome arrives in execAfterGPSEnabledFunc or
     * timeoutGPSFunc.
     */
    private void createDialog(Context context){
        // Layout Resourceより、View を作成
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_textview, (ViewGroup) ((Activity)context).findViewById(R.id.layout_root));

        // タイトルとメッセージを設定
        TextView tvDialogTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDialogTitle.setText(R.string.msg_confirm_output_qr);

        TextView tvMessage = (TextView)view.findViewById(R.id.tv_message);
        // The first-entry note appears only when the box is checked; a follow-up entry shows an
        // empty message.
        if (cbFirstTime.isChecked()) {
            tvMessage.setText(R.string.msg_first_time);
        } else {
            tvMessage.setText("");
        }

        DialogInterface.OnClickListener okListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 入力チェック
                        String gumAmount = edGumAmount.getText().toString();
                        // Empty text or exactly "0" is rejected; any other text, such as "05",
                        // passes this check.
                        if(gumAmount.length() == 0 || gumAmount.equals("0")){
                            DialogUtil.alertDialogInputError(GumTraceDataRegistActivity.this,
                                    getString(R.string.msg_no_input_gum_amount));
                            return;
                        }
                        String trackNo2 = edTrackNumber.getText().toString().trim();

                        // 空文字は許可しない
                        if(edTrackNumber.getText().toString().trim().length() == 0){
                            DialogUtil.alertDialogInputError(GumTraceDataRegistActivity.this,
                                    getString(R.string.msg_no_input_track_no));
                            return;
                        }

                        // The number is stored in the database and in preferences before the
                        // location check, so it is kept even if that check stops the registration.
                        gumDBhelper.addTruckNumber(sharedData.getUserId_2(), edTrackNumber.getText().toString());
                        writeTruckNumber(GumTraceDataRegistActivity.this, edTrackNumber.getText().toString());

                        // 位置情報の設定を確認
                        if (!checkLocationSettings(GumTraceDataRegistActivity.this)) {
                            return;
                        }

                        // Each new registration starts as id 2; id 3 is used only for the
                        // AlreadyEntry retry.
                        loaderId = 2;

                        useTimeoutGPS = true;
                        startGPS();
                    }
                };

        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 何もしない
            }
        };

        DialogUtil
                .alertDialogCustomYesNoModalWithIcon(context, R.drawable.information, getString(R.string.dialog_title_info), view,
                        getString(R.string.word_yes), okListener,
                        getString(R.string.word_no), negListener, false, true);
    }

    /**
     * Runs once GPS is available: builds the record with the current location, then either sends
     * it as loader loaderId (online) or saves it to the database, sets the alarm and opens QR
     * output directly, with no completion dialog (offline).
     */
    @Override
    public void execAfterGPSEnabledFunc(){
        tradeDataSave = createTradeData();
        if (sharedData.isOnline()) {
            loaderManager.initLoader(loaderId, new Bundle(), this);
        } else {
            // If saving fails, the error dialog is shown and execOutputQRActivity is not reached,
            // so the stored gum code pair is not updated.
            try {
                gumDBhelper.addTradeData(tradeDataSave);
                // アラーム登録
                setupOfflineAlarm(this);
            } catch (Exception ex) {
                // システムエラーはメニューに戻す
                showErrorDialogWithRetuenMenu(this, R.string.msg_system_error_db003);
                return;
            }

            execOutputQRActivity(tradeDataSave);
            execFinish();
        }
    }

    /**
     * Reads the form into a TradeData. A first entry gets its code from createGumCodeInfo; a
     * follow-up reuses the stored code with updateGumSubCode applied, and falls back to a new code
     * if nothing is stored.
     */
    private TradeData createTradeData(){
        String gumAmount = edGumAmount.getText().toString();
        String trackNumber = edTrackNumber.getText().toString().trim();
        String factoryName = null;
        if (sharedData.isOnline()) {
            // Offline the factory stays null; online the spinner's placeholder entry also maps to
            // null.
            factoryName = spFactoryMaster.getSelectedItem().toString();
            if (getString(R.string.word_no_select_data).equals(factoryName)) {
                factoryName = null;
            }
        }

        // 初回であれば、新規でGUMコード払い出し
        // 初回でなければ、前回のコードを読み込み、サブコードを1加算
        GumCodeInfo gumCodeInfo = null;
        if (cbFirstTime.isChecked()) {
            // 初回時処理
            gumCodeInfo = GumTraceCommon.createGumCodeInfo(this);
        } else {
            // 前回情報を読込、GUMコードはそのまま、サブコードを内部で1加算
            gumCodeInfo = GumTraceCommon.readGumCodeInfo(this);
            if (gumCodeInfo != null) {
                gumCodeInfo.updateGumSubCode();
            } else {
                // 本来発生しないシステムエラー
                gumCodeInfo = GumTraceCommon.createGumCodeInfo(this);
            }
        }

        // The sub code is formatted as a plain decimal string, so a sub code of 4 becomes "4".
        String gumSubCode = String.format("%d", gumCodeInfo.getGumSubCode());
        // Arguments in order: login id, UTC entry time, first-time flag "1" or "0", gum code, sub
        // code, amount, trimmed truck number, latitude, longitude, factory.
        TradeData tradeData = new TradeData(sharedData.getUserId_2(),
                DatetimeUtil.getUTCDatetimeStr(),
                cbFirstTime.isChecked() ? "1" : "0",
                gumCodeInfo.getGumCode(),
                gumSubCode,
                gumAmount,
                trackNumber,
                getLatitude(),
                getLongitude(),
                factoryName);

        return tradeData;
    }

    /**
     * Called when no GPS fix arrives in time; nothing is registered or saved, and OK returns to
     * the menu and finishes this screen.
     */
    @Override
    public void timeoutGPSFunc(){
        DialogInterface.OnClickListener okListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GumTraceDataRegistActivity.this, MenuActivity.class);
                        startActivity(intent);
                        execFinish();
                    }
                };

        DialogUtil
                .alertDialogErrorModalOkButton(this, getString(R.string.dialog_title_error), getString(R.string.msg_no_gps_data), okListener);
    }

    /**
     * Stores the record's gum code and sub code as the latest pair, which the next visit's
     * onCreate and createTradeData read, then opens the QR screen with each field of the record as
     * an extra.
     */
    private void execOutputQRActivity(TradeData tradeData){
        GumCodeInfo gumCodeInfo = new GumCodeInfo(tradeData.gum_code, tradeData.gum_code_sub);
        GumTraceCommon.writeGumCodeInfo(this, gumCodeInfo);

        Intent intent = new Intent(this, GumTraceOutputQRActivity.class);
        intent.putExtra("entryDate", tradeData.entryDate);
        intent.putExtra("entryUserId", tradeData.loginId);
        intent.putExtra("entryUserName", sharedData.getUserName());
        intent.putExtra("firstTime", tradeData.firstTime);
        intent.putExtra("receiveOrganization", sharedData.getOrganizationName());
        intent.putExtra("gumCode", tradeData.gum_code);
        intent.putExtra("gumSubCode", tradeData.gum_code_sub);
        intent.putExtra("gumAmount", tradeData.gumAmount);
        intent.putExtra("truckNumber", tradeData.truckNumber);
        intent.putExtra("locationLat", tradeData.locationLat);
        intent.putExtra("locationLong", tradeData.locationLong);
        intent.putExtra("storePlanFactory", tradeData.storePlanFactory);

        startActivity(intent);
    }

    /**
     * Register opens the confirm dialog, the truck button opens a list of saved truck numbers, and
     * the login user view opens the logout confirmation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_data_rq:
                createDialog(this);
                break;

            case R.id.btn_gum_track_no:
                trackDlg = new TrackNoSelectDlg(this, this);
                trackDlg.createList();
                // On dismiss the chosen number goes into both truck views unless the placeholder
                // entry was picked; the reference is then cleared.
                trackDlg.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (trackDlg != null) {
                            String trackNo = trackDlg.getTrackNumber();
                            if (!getString(R.string.word_no_select_data).equals(trackNo)) {
                                edTrackNumber.setText(trackNo);
                                tvTrackNumber.setText(trackNo);
                            }
                            trackDlg = null;
                        }
                    }
                });
                // Canceling clears trackDlg first, so the dismiss that follows a cancel copies
                // nothing.
                trackDlg.alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackDlg != null) {
                            trackDlg = null;
                        }
                    }
                });
                trackDlg.show();
                break;

            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Loaders are destroyed in onLoadFinished, so no cleanup is done here.
     */
    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * 戻るキーが押された時の処理
     *
     * @param keyCode int
     * @param evt KeyEvent
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Skipping super.onKeyDown for the back key leaves the decision to leave this
                // screen to the confirm dialog.
                makeReturnConfirmDialog();
                return false;
            default:
                return super.onKeyDown(keyCode, evt);
        }
    }

    /**
     * Pairs with readTruckNumber through the TRUCK_NUMBER key; the value read in onCreate is the
     * one written here on the last confirmed registration.
     */
    private void writeTruckNumber(Context context, String truckNumber){
        Preference2Util.putString(context, TRUCK_NUMBER, truckNumber);
    }

    private String readTruckNumber(Context context){
        return Preference2Util.getString(context, TRUCK_NUMBER);
    }

    /**
     * Builds the completion message: a first entry adds one note for id 2 and a different note for
     * the id 3 retry, while a follow-up shows only the base text. OK opens QR output with
     * tradeDataSave and finishes this screen.
     */
    private void showDialogGotoQRActivity(Context context, int id, boolean isFirstTime){
        String dialogMessage = context.getString(R.string.msg_entry_completed);
        if (isFirstTime && id == 2) {
            dialogMessage += "\n" + context.getString(R.string.msg_entryt_first_time);
        } else if (isFirstTime && id == 3) {
            dialogMessage += "\n" + context.getString(R.string.msg_reentryt_first_time);
        }

        DialogInterface.OnClickListener okListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        execOutputQRActivity(tradeDataSave);
                        execFinish();
                    }
                };

        DialogUtil
                .alertDialogModalOkButton(context, context.getString(R.string.msg_entry_completed), R.drawable.information, dialogMessage,
                        okListener);
    }

    /**
     * Builds a registration reply with status 200 and a fixed JSON body, and copies that status
     * into the given response so a later status check reads 200.
     */
    private static HttpGumTraceDataRegistResponse setTestData1(HttpGumResponse response) {
        final String strJson = "{\"result_code\":\"000\"}";
        StringBuffer responseBodyBuffer = new StringBuffer(strJson);
        HttpGumTraceDataRegistResponse tradeResponse = new HttpGumTraceDataRegistResponse(HttpURLConnection.HTTP_OK, response.getResponseHeader(), responseBodyBuffer);
        // ステータスコードを元のレスポンスにもセット
        response.setStatusCode(tradeResponse.getStatusCode());

        return tradeResponse;
    }
}

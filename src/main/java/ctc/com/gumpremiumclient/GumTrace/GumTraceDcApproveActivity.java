/*
 * Lets a receiving user confirm a gum delivery and record the approval online or offline.
 * setInitData builds one OfflineData record (registData) from the launching intent's extras and
 * the shared login data, and shows it on screen. After validation and a Yes in the confirm dialog,
 * GPS is started; execAfterGPSEnabledFunc and timeoutGPSFunc both lead to approve, which fills the
 * dealer location, stores the gum code and truck number locally, then either sends the approval
 * through a loader or saves it for later upload. Online startup chains a message request and then
 * a factory-list request. A non-200 answer to any request opens a dialog that offers offline mode,
 * retry or the menu.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.OfflineCsTradeItemData;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.TrackNoSelectDlg;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.FactoryMasterUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Worker.ControlWorker;

import java.time.LocalDate;
import java.util.List;

/**
 * Receives button clicks through onClick and HTTP results through the LoaderCallbacks methods; the
 * loader ids below tell the requests apart inside those callbacks.
 */
public class GumTraceDcApproveActivity extends BaseActivity implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<HttpGumResponse> {

    /**
     * Log tag used in the database error paths.
     */
    private final String TAG = "GumTraceDcApproveActivity";
    private TradeService tradeService;
    private UtilityService utilityService;
    private EditText edTrackNumber;
    private TextView tvTrackNumber;
    private CheckBox cbFirstTime;
    private Spinner spFactoryMaster;
    /**
     * Taken from the "entryUserName" extra and shown as the handing-over user's name; it is not
     * copied into registData.
     */
    private String collectorUserName;

    // 登録用のデータ
    private OfflineData registData = null;
    // 集荷記録に登録する車番
    private TrackNoSelectDlg trackDlg = null;
    /**
     * Set only from the truck selection dialog; the value actually sent is read from
     * edTrackNumber.
     */
    private String trackNumber;

    // ローダーID
    private final int LOADER_MESSAGE = 1;
    private final int LOADER_FACTORY = 2;
    private final int LOADER_APPROVE = 3;
    private final int LOADER_REAPPROVE = 4;

    // データベース
    private GumOpenHelper gumDBhelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so both fields already hold these values while the base
        // class's onCreate runs.
        functionId = Constant.FunctionID.GUM_DC_APPROVE;
        useGPS = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_dc_approve);
        initActivity(getString(R.string.word_gum_trace_dc_approve), false, MenuActivity.class);
        // Order matters: initService needs the helper, and setInitData needs the views that
        // initControl looks up.
        openOldDatabase();
        initService();
        initControl();
        setInitData();
        // Only the message request is started here; its completion starts the factory request, so
        // offline mode makes neither request.
        if (sharedData.isOnline()) {
            Bundle args = new Bundle();
            loaderManager.initLoader(LOADER_MESSAGE, args, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while closing is ignored, because the screen is already being destroyed.
        try {
            // データベースクローズ
            if (gumDBhelper != null) {
                gumDBhelper.close();
            }
        } catch (Exception e) {
            // 正常系
        }
    }

    /**
     * GPS取得後の処理
     */
    public void execAfterGPSEnabledFunc() {
        // renew is true, so the location read now is stored as the dealer location.
        approve(true);
    }

    public void timeoutGPSFunc() {
        // renew is false, so the location passed in by the previous screen is reused instead of a
        // fresh reading.
        approve(false);
    }

    /**
     * Completes an approval: with renew false the dealer location copies
     * registData.locationLat/Long from the intent extras. onLoadFinished destroys each loader, so
     * initLoader here always starts a new request instead of returning an old result.
     */
    private void approve(boolean renew) {
        if (renew) {
            registData.dealerLocationLat = getLatitude();
            registData.dealerLocationLong = getLongitude();
        } else {
            registData.dealerLocationLat = registData.locationLat;
            registData.dealerLocationLong = registData.locationLong;
        }
        storeApprovalData();
        registTrackNumber();
        if(sharedData.isOnline()) {
            showProgressDialog();
            Bundle args = new Bundle();
            loaderManager.initLoader(LOADER_APPROVE, args, this);
        } else {
            registOffline();
        }
    }

    /**
     * DB（以前からあるDB）のオープン
     */
    private void openOldDatabase() {
        // On failure the helper is left null and the modal dialog sends the user back to the menu.
        try {
            gumDBhelper = new GumOpenHelper(this);
        } catch (Exception e) {
            gumDBhelper = null;
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(
                    this,
                    getString(R.string.dialog_title_error), getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GumTraceDcApproveActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    });
        }
    }



    private void initService() {
        try {
            // Retries helper creation if openOldDatabase failed; if getting either service throws,
            // the same return-to-menu dialog is shown.
            if (gumDBhelper == null) {
                gumDBhelper = new GumOpenHelper(this);
            }
            utilityService = gumDBhelper.getUtilityService();
            tradeService = gumDBhelper.getTradeService();
        } catch (Exception e) {
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(
                    this,
                    getString(R.string.dialog_title_error), getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GumTraceDcApproveActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    });
        }
    }

    private void initControl() {
        drawOfflineMode();
        setOnclickListner4Logout(this);
        setupMessageInfo(this);
        setOnclickListner(this, R.id.btn_gum_trace_data_confirm);
        setOnclickListner(this, R.id.btn_gum_track_no);
        edTrackNumber = findViewById(R.id.ed_gum_track_no);
        tvTrackNumber = findViewById(R.id.tv_gum_track_no);
        cbFirstTime = findViewById(R.id.cb_first_time);
        spFactoryMaster = findViewById(R.id.spinner_store_plan_factory);
    }

    private void drawOfflineMode() {
        // In offline mode the action bar is recoloured, and the message and factory areas are
        // hidden; storeApprovalData reads the factory spinner only when online, so the hidden
        // spinner is never used.
        if(!sharedData.isOnline()) {
            ColorDrawable colorDrawable = new ColorDrawable(getColor(R.color.action_bar_offline));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            TextView tvLoginMode = (TextView)findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);
            LinearLayout messageArea = findViewById(R.id.form_message);
            messageArea.setVisibility(View.GONE);
            LinearLayout storePlanFactoryArea = findViewById(R.id.store_plan_factory_area);
            storePlanFactoryArea.setVisibility(View.GONE);
        }
    }

    /**
     * Builds registData once per screen. The Integer.valueOf round trip normalises gumWeight, so
     * "0150" becomes "150"; a missing or non-numeric extra throws NumberFormatException here.
     */
    private void setInitData(){
        Intent intent = getIntent();

        // 登録データ
        registData = new OfflineData();
        registData.loginId = sharedData.getUserId_2();
        registData.targetDate = DatetimeUtil.getUTCDatetimeStr();
        registData.entryUserId = sharedData.getUserId_2();
        registData.receiveOrganization = sharedData.getOrganizationName();
        registData.tradeDate = intent.getStringExtra("entryDate");
        registData.deliveryUserId =intent.getStringExtra("entryUserId");
        collectorUserName = intent.getStringExtra("entryUserName");
        Integer gumAmount = Integer.valueOf(intent.getStringExtra("gumWeight"));
        registData.gumAmount = gumAmount.toString();
        // groupSub stays null when the extra is missing or empty, and then the group area is
        // hidden further down.
        String groupSub = intent.getStringExtra("group");
        if(groupSub!=null && !groupSub.isEmpty())
            registData.groupSub = Integer.valueOf(groupSub);
        registData.locationLat = intent.getStringExtra("latitude");
        registData.locationLong = intent.getStringExtra("longitude");
        registData.weightDiffFlag = intent.getStringExtra("flagWeightDiff");
        registData.createUserId = sharedData.getUserId_2();

        String smallholderUserId = intent.getStringExtra("smallholderUserId");
        String smallholderGumAmount = intent.getStringExtra("gumAmount");
        String tradeDate = intent.getStringExtra("tradeDatetime");
        String approveDate = intent.getStringExtra("approveDatetime");
        // The four extras are parallel comma-separated lists, matched by position: "u1,u2" with
        // amounts "10,20" gives two items, u1 with 10 and u2 with 20. The user id is also stored
        // as the name, and the loop assumes every list has at least as many entries as the user id
        // list.
        if(smallholderUserId!=null && !smallholderUserId.isEmpty()) {
            String[] arySmallholderUserId = smallholderUserId.split(",");
            String[] arySmallholderGumAmount = smallholderGumAmount.split(",");
            String[] aryTradeDate = tradeDate.split(",");
            String[] aryApproveDate = approveDate.split(",");
            for(int i=0; i < arySmallholderUserId.length; i++) {
                OfflineCsTradeItemData csTradeItemData = new OfflineCsTradeItemData();
                csTradeItemData.smallholderUserId = arySmallholderUserId[i];
                csTradeItemData.smallholderUserName = arySmallholderUserId[i];
                csTradeItemData.smallholderGumAmount = arySmallholderGumAmount[i];
                csTradeItemData.tradeDate = aryTradeDate[i];
                csTradeItemData.approveDate = aryApproveDate[i];
                csTradeItemData.createUserId = sharedData.getUserId_2();
                registData.items.add(csTradeItemData);
            }
        }
        // タッピング期間に関して
        TappingDateHelper tappingDateHelper = (TappingDateHelper) intent.getExtras().getBinder("tappingDateList");
        List<Pair<LocalDate,LocalDate>> tappingDateList = tappingDateHelper.getData();
        intent.getExtras().clear();
        for(int i=0; i < registData.items.size(); i++) {
            registData.items.get(i).smallholderTappingStartDate =
                    TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).first);
            registData.items.get(i).smallholderTappingEndDate =
                    TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).second);
        }

        TextView tvTradeDateTime = findViewById(R.id.tv_trade_datetime);
        // targetDate is a UTC string created above; only the displayed copy is converted to local
        // time.
        tvTradeDateTime.setText(DatetimeUtil.convertUTCToLocalTimeStr(registData.targetDate));

        TextView tvEntryUserName = findViewById(R.id.tv_entry_user_name);
        tvEntryUserName.setText(sharedData.getUserName());

        TextView tvReceiveOrganization = findViewById(R.id.tv_organization);
        tvReceiveOrganization.setText(registData.receiveOrganization);

        // 引渡人名
        TextView tvDeliveryUserName = findViewById(R.id.tv_hikiwatashi_user_name);
        tvDeliveryUserName.setText(collectorUserName);

        TextView tvGumAmount = findViewById(R.id.tv_gum_amount);
        String gumAmountStr = CommonUtil.integerToStringWith3Comma(registData.gumAmount);
        tvGumAmount.setText(gumAmountStr);

        // A group of 0 is treated the same as no group and hides the whole group row.
        if(registData.groupSub==null || registData.groupSub==0) {
            LinearLayout area = findViewById(R.id.group_area);
            area.setVisibility(View.GONE);
        } else {
            TextView tvGroup = findViewById(R.id.tv_group);
            tvGroup.setText(String.valueOf(registData.groupSub));
        }

        // Prefills both truck number views with the number saved by registTrackNumber on an
        // earlier approval.
        String prevTrackNumber = GumTraceCommon.readTruckNumber(this);
        if(null != prevTrackNumber) {
            tvTrackNumber.setText(prevTrackNumber);
            edTrackNumber.setText(prevTrackNumber);
        }

        // 書き込み中のGUMコードがあれば、初回チェックはOFF
        if(null != GumTraceCommon.readGumCodeInfo(this)) {
            // When the box is checked, the editable field is shown; when it is unchecked, the
            // read-only label is shown, which matches the listener below.
            cbFirstTime.setChecked(false);
            tvTrackNumber.setVisibility(View.VISIBLE);
            edTrackNumber.setVisibility(View.INVISIBLE);
        } else {
            cbFirstTime.setChecked(true);
            tvTrackNumber.setVisibility(View.INVISIBLE);
            edTrackNumber.setVisibility(View.VISIBLE);
        }
        // When the box is unchecked, the typed number is copied into the label so that the label
        // shows what storeApprovalData will read from edTrackNumber.
        cbFirstTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(cbFirstTime.isChecked()){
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
    }

    /**
     * Fills the approval fields that depend on the form: type "C", firstTime "1" or "0", and the
     * truck number. The "no selection" spinner entry becomes a null factory. createGumCode
     * receives the same checkbox state. This runs again, with the box forced on, before a
     * REAPPROVE.
     */
    private void storeApprovalData() {
        registData.type = "C";
        registData.firstTime = cbFirstTime.isChecked() ? "1" : "0";
        if(sharedData.isOnline()) {
            registData.storePlanFactory = spFactoryMaster.getSelectedItem().toString();
            if (this.getString(R.string.word_no_select_data).equals(registData.storePlanFactory))
                registData.storePlanFactory = null;
        }
        registData.truckNumber = edTrackNumber.getText().toString();

        tradeService.createGumCode(cbFirstTime.isChecked(), registData);
    }

    /**
     * Saves the number in the database for the current user and through GumTraceCommon, which
     * setInitData reads to prefill the next approval.
     */
    private void registTrackNumber() {
        // トラックNo.を保存
        gumDBhelper.addTruckNumber(sharedData.getUserId_2(), edTrackNumber.getText().toString());
        GumTraceCommon.writeTruckNumber(this, edTrackNumber.getText().toString());
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        switch(id){
            case LOADER_MESSAGE:
                return MessageInfoUtil.createRequest(this);
            case LOADER_FACTORY:
                return FactoryMasterUtil.createRequest(this);
            case LOADER_APPROVE:
            case LOADER_REAPPROVE:
                return GumTraceCommon.createApproveRequest(this,registData);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {
        // The id is read before the loader is destroyed; destroying it frees the id so that
        // retries and later approvals can call initLoader with the same id.
        int loaderId = loader.getId();
        loaderManager.destroyLoader(loader.getId());
        endProgressDialog();
        switch(loaderId){
            case LOADER_MESSAGE:
                TextView tvMessage = findViewById(R.id.tv_message);
                TextView tvMessageCount = findViewById(R.id.tv_message_count);
                FrameLayout formMessage =  findViewById(R.id.form_message2);
                // After the message result is handled, the factory list is requested, so the
                // factory spinner is filled only after messages have loaded.
                MessageInfoUtil.response(
                        this, functionId,
                        getLatitude(), getLongitude(), data,
                        formMessage, tvMessage, tvMessageCount);
                Bundle args2 = new Bundle();
                loaderManager.initLoader(LOADER_FACTORY, args2, this);
                break;
            case LOADER_FACTORY:
                // The response is parsed before the status check. Then: non-200 opens the
                // communication dialog, NoData shows a plain error, an error string id other than
                // -1 returns to the menu, and an empty factory list shows the no-data message.
                final HttpGumError stdError2 = FactoryMasterUtil.response(this, functionId,
                        getLatitude(), getLongitude(), data, spFactoryMaster);
                if(data.getStatusCode() != 200) {
                    createCommunicationErrorDialog(loaderId);
                } else if(Errors.GetFactoryMasterError.NoData.toString().equals(stdError2.getError())){
                    showErrorStringDialog(this,
                            getString(R.string.error_get_factory_master_nodata));
                } else {
                    if(-1 != stdError2.getErrorStringId())
                        showErrorDialogWithRetuenMenu(this, stdError2.getErrorStringId());
                    else if(HttpFactoryMasterHelper.factoryList.size() < 1)
                        showErrorStringDialog(this,
                                getString(R.string.error_get_factory_master_nodata));
                }
                break;
            case LOADER_APPROVE:
            case LOADER_REAPPROVE:
                // Any error string id other than -1 counts as a failure. AlreadyEntry on the first
                // attempt forces the first-time flag, rebuilds the data and sends REAPPROVE. On
                // REAPPROVE it ends with an error. FirstDataNotFound uses showErrorStringDialog
                // instead of the return-to-menu variant used for every other code.
                final HttpGumError stdError = GumTraceCommon.parseApproveResponse(this, data);
                if(data.getStatusCode() != 200) {
                    createCommunicationErrorDialog(loaderId);
                } else {
                    if(-1 != stdError.getErrorStringId()){
                        String err = stdError.getError();
                        if("AlreadyEntry".equals(err)) {
                            if (loaderId == LOADER_APPROVE) {
                                cbFirstTime.setChecked(true);
                                storeApprovalData();
                                Bundle args = new Bundle();
                                loaderManager.initLoader(LOADER_REAPPROVE, args, this);
                            } else {
                                showErrorDialogWithRetuenMenu(this,
                                        R.string.error_gum_approval_already_entry);
                            }
                        } else if("FirstDataNotFound".equals(err)){
                            showErrorStringDialog(this, getString(stdError.getErrorStringId()));
                        } else {
                            showErrorDialogWithRetuenMenu(this, stdError.getErrorStringId());
                        }
                    } else {
                        // The success message depends on the path: a first approval shows the
                        // first-time or completed message from the checkbox, and a reapproval
                        // always shows the reagreement message.
                        showInforDialogWithRetuenMenu(this,
                                loaderId == LOADER_APPROVE ?
                                        (cbFirstTime.isChecked() ?
                                                R.string.msg_agreement_first_time :
                                                R.string.msg_agreement_completed) :
                                        R.string.msg_reagreement_first_time );
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * Saves registData for later upload. A database exception shows an error and returns early, so
     * the success dialog and the scheduled upload work only follow a successful save.
     */
    private void registOffline() {
        // 登録処理に成功したらメニュー画面に戻る。
        // 失敗したら、エラーダイアログ表示。
        try {
            tradeService.registOfflineData(registData);
            setupOfflineAlarm(this);
        } catch (Exception e) {
            showErrorDialog(this, R.string.msg_system_error_db003);
            return;
        }
        showInforDialogWithRetuenMenu(this, R.string.msg_agreement_completed);
    }

    /**
     * The three listeners are, in order, switching to offline, retrying, and returning to the
     * menu. requestId decides what offline mode does: an approval is saved offline at once, while
     * a message or factory request only redraws the screen in offline style.
     */
    private void createCommunicationErrorDialog(int requestId){
        DialogUtil.createSelectStatusDialog(this,
                new DialogInterface.OnClickListener() {
                    // ネットワークNG
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 操作モード変更
                        sharedData.setOffline();
                        // Login state is set after switching to offline, so the session continues
                        // in offline mode instead of ending.
                        sharedData.setLoginState(true);
                        if(requestId == LOADER_APPROVE || requestId == LOADER_REAPPROVE){
                            registOffline();
                        } else {
                            drawOfflineMode();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    // リトライ
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        Bundle args = new Bundle();
                        // Retries the same loader id; the loader was already destroyed in
                        // onLoadFinished, so this sends a new request.
                        loaderManager.initLoader(requestId, args, GumTraceDcApproveActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    // メニューへ戻る
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startFuntionActivity(MenuActivity.class);
                    }
                });
    }

    private void setupOfflineAlarm(Context context) {
        // Earlier work tagged with ALARM_EXEC is cancelled first, so repeated offline saves leave
        // one delayed request, created with argument 5, instead of several queued ones.
        WorkManager mWorkManager = WorkManager.getInstance(context);
        mWorkManager.cancelAllWorkByTag(Constant.ControlCommand.ALARM_EXEC.toString());
        OneTimeWorkRequest oneTimeWorkRequest = ControlWorker.createDelayedOfflineDataRequest(5);
        mWorkManager.enqueue(oneTimeWorkRequest);
    }

    /**
     * ボタン押下
     */
    @Override
    public void onClick(View v) {
        // The logout label, the truck picker and the confirm button all route through this one
        // listener, registered in initControl.
        switch (v.getId()) {
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;

            //  車番プルダウン
            case R.id.btn_gum_track_no:
                selectTrack();
                break;

            case R.id.btn_gum_trace_data_confirm:
                confirmFunc(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finishActivity and reports the key as not consumed; every other key goes to
        // the default handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The dismiss listener copies the chosen number into both views unless the "no selection"
     * entry was picked. Clearing trackDlg on cancel makes the null check in onDismiss skip the
     * copy.
     */
    private void selectTrack() {
        trackDlg = new TrackNoSelectDlg(this,this);
        trackDlg.createList();
        trackDlg.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                if(trackDlg != null){
                    trackNumber = trackDlg.getTrackNumber();
                    if(!GumTraceDcApproveActivity.this.getString(R.string.word_no_select_data).equals(trackNumber)){
                        edTrackNumber.setText(trackNumber);
                        tvTrackNumber.setText(trackNumber);
                    }
                    trackDlg = null;
                }
            }
        });
        trackDlg.alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            //  キャンセル
            @Override
            public void onCancel(DialogInterface dialog) {
                trackDlg = null;
            }
        });
        trackDlg.show();
    }

    private void confirmFunc(Context context){
        boolean result = checkConfirm();
        if(result){
            confirmDialog(context);
        }
    }

    private boolean checkConfirm(){
        boolean result = true;
        // The only check before confirming is a non-empty truck number; the text is not trimmed,
        // so a number made of spaces passes.
        if(0 == edTrackNumber.getText().toString().length()){
            DialogUtil.alertDialogInputError(this, getString(R.string.msg_no_input_track_no));
            result = false;
        }
        return result;
    }

    /**
     * 取引確定ダイアログを表示する。
     */
    private void confirmDialog(Context context) {
        // Inflates the dialog body from R.layout.dialog_textview; the first-time note appears only
        // when the checkbox is checked at the moment the dialog opens.
        View layoutView =
                ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_textview, (ViewGroup)((Activity)context).findViewById(R.id.layout_root));

        TextView title = layoutView.findViewById(R.id.tv_title);
        title.setText(R.string.msg_agreement_confirm);

        TextView tvMessage = layoutView.findViewById(R.id.tv_message);
        if(cbFirstTime.isChecked()){
            tvMessage.setText(R.string.msg_first_time);
        } else {
            tvMessage.setText("");
        }

        DialogUtil.alertDialogCustomYesNoModalWithIcon(context,
                R.drawable.information,
                getString(R.string.dialog_title_info),
                layoutView,
                getString(R.string.word_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes turns on the GPS timeout and starts GPS; approval continues in
                        // execAfterGPSEnabledFunc or timeoutGPSFunc, and No leaves the screen
                        // unchanged.
                        useTimeoutGPS = true;
                        startGPS();
                    }
                },
                getString(R.string.word_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, false, true);
    }

}

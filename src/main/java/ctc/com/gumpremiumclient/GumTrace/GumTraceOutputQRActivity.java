/*
 * Shows the QR code for a gum shipment entry and keeps the matching trade record either on the
 * server or in the local database. setInitData reads the entry from the Intent, fills the panel,
 * builds the TradeData record and draws the QR at once, and online it also loads notices through
 * loader 0. The redisplay prompt stamps a new entry time into the field and the record. Online, it
 * sends the record through loader 1 and redraws only after a good response; offline, it updates
 * the stored row, resets the alarm and redraws through updatePanel. GPS runs without a timeout and
 * supplies only the position passed when responses are handled.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.TradeData;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.AlarmUtil;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * チューインガム製品ＱＲ出庫 QRコード表示
 *
 */
public class GumTraceOutputQRActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "GumTraceOutputQRActivity";

    private boolean debugMode = false;

    private DateFormat df;

    private String entryDate = null;
    private String entryUserId = null;
    private String entryUserName = null;
    private String receiveOrganization = null;
    private String gumCode = null;
    private String gumSubCode = null;
    private String gumAmount = null;
    private String truckNumber;
    private ImageView qrImage = null;

    // DBアクセス
    private GumOpenHelper gumDBhelper = null;
    // DB保存データ
    private TradeData tradeDataSave = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both values are assigned before super.onCreate, so they are in place while the base
        // class initialises.
        functionId = Constant.FunctionID.GUM_OUTPUT_QR;
        useGPS = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_output_qr);

        // The progress dialog opens only online, where setInitData starts the notice load whose
        // onLoadFinished ends it.
        if(sharedData.isOnline()) {
            showProgressDialog();
        }
        initActivity(getString(R.string.gum_trace_menu_output_qr), false, MenuActivity.class);

        setOnclickListner(this, R.id.btn_redisplay_qr);
        setOnclickListner(this, R.id.btn_input_confirm_qr);
        qrImage = (ImageView)findViewById(R.id.iv_qr_code);

        //
        // データベースのオープン
        //
        try {
            // If the helper cannot be created, it stays null and an error dialog offers a return
            // to the menu. onCreate still continues into setInitData.
            gumDBhelper = new GumOpenHelper(this);

        } catch (Exception e) {
            gumDBhelper = null;

            Log.e(TAG,"DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(this,
                    getString(R.string.dialog_title_error),
                    getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(GumTraceOutputQRActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    });
        }

        df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        setOnclickListner4Logout(this);

        //　初期表示パネルの設定
        setInitData(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Closes the helper only when it was opened; exceptions from close are swallowed so
            // teardown continues.
            if (gumDBhelper != null) {
                gumDBhelper.close();
            }
        }catch(Exception e){
        }
    }

    /**
     * 初期表示パネルの設定
     */
    private void setInitData(Intent data) {
       // entryDate arrives as a UTC string. It is shown converted to local time, while the raw
       // string goes into the QR and into TradeData.
       entryDate = data.getStringExtra("entryDate");
        // 入力した日時を表示
        String dispEntryDate = DatetimeUtil.convertUTCToLocalTimeStr(entryDate);
        TextView tvEntryDate = (TextView)findViewById(R.id.tv_entry_date);
        tvEntryDate.setText(dispEntryDate);

        entryUserId = data.getStringExtra("entryUserId");
        entryUserName =data.getStringExtra("entryUserName");
        TextView tvEntryName = (TextView)findViewById(R.id.tv_entry_user_name);
        tvEntryName.setText(entryUserName);

        receiveOrganization = data.getStringExtra("receiveOrganization");
        TextView tvOrganization = (TextView)findViewById(R.id.tv_organization_name);
        tvOrganization.setText(receiveOrganization);

        gumCode = data.getStringExtra("gumCode");
        TextView tvGumCode = (TextView)findViewById(R.id.tv_gum_code);
        tvGumCode.setText(gumCode);

        gumSubCode = data.getStringExtra("gumSubCode");
        TextView tvGumSubCode = (TextView)findViewById(R.id.tv_gum_sub_code);
        tvGumSubCode.setText(gumSubCode);

        gumAmount = data.getStringExtra("gumAmount");
        // Integer.valueOf throws NumberFormatException for a missing or non-integer gumAmount
        // extra. The parsed value is display-only; the raw string is kept for the QR and the
        // record.
        int amount = Integer.valueOf(gumAmount);
        TextView tvGumAmount = (TextView)findViewById(R.id.tv_gum_amount);
        tvGumAmount.setText(CommonUtil.integerToStringWith3Comma(amount));

        truckNumber = data.getStringExtra("truckNumber");
        TextView tvTruckName = (TextView)findViewById(R.id.tv_truck_number);
        tvTruckName.setText(truckNumber);


        // Built once from the shown fields plus the firstTime, locationLat, locationLong and
        // storePlanFactory extras. It is the body for loader 1 and the row written or updated
        // offline, and only its entryDate changes afterwards.
        tradeDataSave = new TradeData(
                entryUserId,
                entryDate,
                data.getStringExtra("firstTime"),
                gumCode,
                gumSubCode,
                gumAmount,
                truckNumber,
                data.getStringExtra("locationLat"),
                data.getStringExtra("locationLong"),
                data.getStringExtra("storePlanFactory")
        );

        // お知らせ表示
        RelativeLayout mainActivityLayout = (RelativeLayout)findViewById(R.id.mainActivityLayout);
        // オンライン時
        if (sharedData.isOnline()) {
            // Online, notices load through loader 0; offline, the notice area is hidden and the
            // offline label is shown.
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form));
            setupMessageInfo(this);

            //設定完了。お知らせを読み込む。
            loaderManager.initLoader(0, new Bundle(), this);
        }
        // オフライン時
        else{
            TextView tvLoginMode = (TextView)findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form_offline));
            LinearLayout formMessageLayout = (LinearLayout)findViewById(R.id.form_message);
            formMessageLayout.setVisibility(View.GONE);
        }

        // Drawn immediately: this payload holds only entry fields and no position, so it need not
        // wait for GPS.
        setQRImage();
    }

    /**
     * 入力日時変更したときのパネル再表示
     */
    private void updatePanel() {
        // 入力した日時を表示
        String dispEntryDate = DatetimeUtil.convertUTCToLocalTimeStr(entryDate);
        // Redraws after entryDate was replaced or the session went offline. It re-reads
        // sharedData.isOnline(), so the background, label and notice area follow the present mode.
        TextView tvEntryDate = (TextView)findViewById(R.id.tv_entry_date);
        tvEntryDate.setText(dispEntryDate);

        RelativeLayout mainActivityLayout = (RelativeLayout)findViewById(R.id.mainActivityLayout);
        // オンライン時
        if (sharedData.isOnline()) {
            // Reloading with id 0 starts a new request because onLoadFinished destroyed the
            // previous loader 0.
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form));
            setupMessageInfo(this);

            //設定完了。お知らせを読み込む。
            loaderManager.initLoader(0, new Bundle(), this);
        }
        // オフライン時
        else{
            TextView tvLoginMode = (TextView)findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form_offline));
            LinearLayout formMessageLayout = (LinearLayout)findViewById(R.id.form_message);
            formMessageLayout.setVisibility(View.GONE);
        }

        // Offline callers rely on this call to put the new entryDate into the QR.
        setQRImage();
    }



    /**
     * QRコード表示
     */
    private void setQRImage() {

        // The payload is a separator line, then entryDate, entryUserId, entryUserName,
        // receiveOrganization, gumCode, gumSubCode, gumAmount and truckNumber, one per line with
        // no trailing newline. A null field becomes the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("-=-=-=-=-=-\n");
        sb.append(entryDate).append("\n");
        sb.append(entryUserId).append("\n");
        sb.append(entryUserName).append("\n");
        sb.append(receiveOrganization).append("\n");
        sb.append(gumCode).append("\n");
        sb.append(gumSubCode).append("\n");
        sb.append(gumAmount).append("\n");
        sb.append(truckNumber);

        // The text is encoded by CipherUtil.encode2str, and that string is rendered at size 200.
        String qrData =  CipherUtil.encode2str(sb.toString());

        Bitmap qrImageBitmap = null;
        try {
            qrImageBitmap =  QRCodeUtil.generateQR(qrData, 200);
        } catch (Exception e) {
        }
        // A failed generateQR leaves the bitmap null, which clears the image view.
        qrImage.setImageBitmap(qrImageBitmap);

    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        
        // Id 0 requests notices. Id 1 sends tradeDataSave through
        // GumTraceCommon.createTradeRequest, so the record must exist before any retry or
        // redisplay starts loader 1.
        switch (id) {
            case 0 :
                // お知らせ処理のリクエストを返す
                return MessageInfoUtil.createRequest(this);

            case 1 :
                // 通信可能時
                return GumTraceCommon.createTradeRequest(this, tradeDataSave);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {

        int loaderId = loader.getId();
        // Destroying the finished loader lets the retry and redisplay paths call initLoader with
        // the same id and get a fresh request rather than the cached result.
        loaderManager.destroyLoader(loader.getId());

        // 処理中ダイアログを消す
        endProgressDialog();

        switch(loaderId) {
            case 0 :
                // お知らせ処理
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout formMessageLayout2 = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId,
                        getLatitude(), getLongitude(),
                        response, formMessageLayout2, tvMessage, tvMessageCount);
                break;
                
            case 1 :
                // データチェック＆登録処理
                HttpGumError httpGumError =  GumTraceCommon.responseTradeData(this, functionId,
                        getLatitude(), getLongitude(),
                        response,
                        debugMode);

                // 通信エラー発生時
                if(response.getStatusCode() != HttpURLConnection.HTTP_OK){
                    // A non-200 status opens the offline/retry/menu choice for loader 1. Until a
                    // later success, the QR still shows the previous entryDate.
                    createCommunicationErrorDialog(1);
                    return;
                }

                // 業務エラーの場合
                if(-1 != httpGumError.getErrorStringId()){
                    // An error string id other than -1 marks a business error; its message is
                    // shown with a return to the menu.
                    showErrorDialogWithRetuenMenu(this, httpGumError.getErrorStringId());
                    return;
                }

                //　QRコードの表示
                setQRImage();
                break;
                
            default:
                return;
        }
    }


    /**
     * 通信エラー時のダイアログ
     * @param id
     */
    private void createCommunicationErrorDialog(final int id){
        // Listeners are passed in the order their comments name: offline, retry, menu. id is the
        // loader that failed, and only id 1 has an offline action.
        DialogUtil.createSelectStatusDialog(this,
                new DialogInterface.OnClickListener() {
                    // オフライン
                    public void onClick(DialogInterface dialog, int which) {
                        if(id == 1){
                            // Going offline marks the session offline but still logged in. It then
                            // stores tradeDataSave in the database, sets the alarm and redraws
                            // through updatePanel.
                            sharedData.setOffline();
                            sharedData.setLoginState(true);

                            // 登録・更新データを追加
                            gumDBhelper.addTradeData(tradeDataSave);

                            // AlarmManagerのセット
                            setupOfflineAlarm(GumTraceOutputQRActivity.this);

                            // QRコードの更新
                            updatePanel();
                        }
                    }
                },

                new DialogInterface.OnClickListener() {
                    // リトライ
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reopens the progress dialog and restarts the same loader id with
                        // the current tradeDataSave, including any new entryDate.
                        showProgressDialog();
                        loaderManager.initLoader(id, new Bundle(), GumTraceOutputQRActivity.this);
                    }
                },

                new DialogInterface.OnClickListener() {
                    // メニュー
                    public void onClick(DialogInterface dialog, int which) {
                        // Menu leaves through startFuntionActivity without storing tradeDataSave.
                        startFuntionActivity(MenuActivity.class);
                    }
                });
    }

    /**
     * オフライン時のアラーム設定
     * @param context
     */
    private void setupOfflineAlarm(Context context) {

        // 既にアラームチェックの設定の場合、設定を解除
        if (AlarmUtil.isAlarm(context)){
            // clearAlarm runs first when isAlarm reports an alarm; setAlarmClockMiddle then runs
            // in every case.
            AlarmUtil.clearAlarm(context);
        }
        // アラームのセット（中期）
        AlarmUtil.setAlarmClockMiddle(context);

    }

    /**
     * パーミッションチェック後の処理
     */
    @Override
    protected void onResume() {
        super.onResume();

        // After the permission check passes once, mNoPermissions stays true and later resumes skip
        // checkPermissionState. GPS starts only when checkLocationSettings passes.
        if(mNoPermissions || checkPermissionState()) {
            mNoPermissions = true;
            //
            // エラーログ設定
            //
            if(sharedData.getUserUniqCode() == null){
                ErrorLogUtil.init(this);
            }
            //
            // GPS Permission Check
            //
            if(! checkLocationSettings(this)){
                return ;
            }
            //
            // GPS起動(タイムアウトなし)
            //
            useTimeoutGPS = false;
            // No timeout here: the QR does not depend on GPS, and the position is only passed when
            // notice and trade responses are handled.
            startGPS();
        }
        else{
            return;
        }
    }

    /**
     * YES/NO 選択ダイアログ
     */
    private void createDialog(Context context){

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes stamps the current UTC time into both the field and tradeDataSave, so the
                // screen, the QR and the record agree.
                entryDate = DatetimeUtil.getUTCDatetimeStr();
                tradeDataSave.entryDate = entryDate;

                String dispEntryDate = DatetimeUtil.convertUTCToLocalTimeStr(entryDate);
                TextView tvEntryDate = (TextView) findViewById(R.id.tv_entry_date);
                tvEntryDate.setText(dispEntryDate);

                // 登録・更新　or 更新
                if(sharedData.isOnline()) {
                    // Online, the record is sent through loader 1, and the QR is redrawn only in
                    // onLoadFinished after a successful response. Offline, the stored row's entry
                    // date is updated, the alarm reset and the QR redrawn at once.
                    showProgressDialog();
                    loaderManager.initLoader(1, new Bundle(), GumTraceOutputQRActivity.this);
                }
                else{
                    //オフライン時の登録処理
                    gumDBhelper.updateTradeDataEntryDate(tradeDataSave);

                    // AlarmManagerのセット
                    setupOfflineAlarm(GumTraceOutputQRActivity.this);

                    // QRコードの更新
                    updatePanel();
                }
            }
        };

        DialogInterface.OnClickListener ngListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        };

        DialogUtil.alertDialogYesNo(context,
                getString(R.string.dialog_title_info),
                getString(R.string.msg_confirm_output_redisplay_qr),
                okListener,
                ngListener,
                null);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // Opens the input confirmation screen with no extras and finishes this one, so backing
            // out of it does not return here.
            case R.id.btn_input_confirm_qr:

                // QR入力  確認画面へ
                Intent intent = new Intent(this, GumTraceInputConfirmQRActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_redisplay_qr :
                createDialog(this);
                break;

            case R.id.tv_login_user :
                // ログアウト
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to makeReturnConfirmDialog and never reaches super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                makeReturnConfirmDialog();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }
}

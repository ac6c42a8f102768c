/*
 * Shows the outbound confirmation screen with a QR code that encodes the confirmation time, the
 * entry values from the Intent, the current user and the device position. onCreate fills the panel
 * from the Intent extras. Online, it loads notices through loader 0, and GPS starts with a timeout
 * only after that load is handled and the location settings pass. Offline, it hides the notice
 * area and starts GPS at once. The QR is drawn only in execAfterGPSEnabledFunc, because its
 * payload ends with latitude and longitude; a GPS timeout shows an error and returns to the menu
 * instead.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import ctc.com.gumpremiumclient.Logic.DownloadQRImageTask;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 出庫確認
 * QRコード表示
 */
public class GumTraceOutputConfirmQRActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "GumTraceOutputConfirmQRActivity";

    private boolean debugMode = false;

    private ImageView qrImage;
    private DownloadQRImageTask task;
    private DateFormat df;

    /**
     * Set in setInitData to the current UTC datetime string. It is shown converted to local time,
     * and the raw string is the second line of the QR payload.
     */
    private String confirmDate;
    private String entryDate;
    private String entryUserId;
    private String entryUserName;
    private String receiveOrganization;
    private String gumCode;
    private String gumSubCode;
    /**
     * Kept as the raw Intent string for the QR payload; only the on-screen copy is parsed and
     * formatted.
     */
    private String gumAmount;
    private String truckNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both values are assigned before super.onCreate, so they are already in place while the
        // base class's onCreate runs.
        functionId = Constant.FunctionID.GUM_OUTPUT_CONFIRM_QR;
        useGPS = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_output_comfirm_qr);

        // The progress dialog opens only online, matching the notice load started in setInitData;
        // onLoadFinished dismisses it.
        if(sharedData.isOnline()) {
            showProgressDialog();
        }
        initActivity(getString(R.string.word_gum_output_confirm_qr), false, MenuActivity.class);

        setOnclickListner(this, R.id.btn_redisplay_qr);
        qrImage = (ImageView)findViewById(R.id.iv_qr_code);

        df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        setOnclickListner4Logout(this);

        //　初期表示パネルの設定
        setInitData(getIntent());
    }

    /**
     * 初期表示パネルの設定
     */
    private void setInitData(Intent data) {
        // The confirmation time is the moment this screen is built, not an Intent value, so each
        // launch puts a new time into the QR.
        confirmDate = DatetimeUtil.getUTCDatetimeStr();
        String dispProductDate = DatetimeUtil.convertUTCToLocalTimeStr(confirmDate);
        TextView tvConfirmDate = (TextView) findViewById(R.id.tv_confirm_date);
        tvConfirmDate.setText(dispProductDate);

        entryDate = data.getStringExtra("entryDate");
        entryUserId = data.getStringExtra("entryUserId");
        entryUserName =data.getStringExtra("entryUserName");
        TextView tvTourokusha = (TextView)findViewById(R.id.tv_tourokusha_qr);
        tvTourokusha.setText(entryUserName);

        receiveOrganization = data.getStringExtra("receiveOrganization");
        TextView tvOrganization = (TextView)findViewById(R.id.tv_organization);
        tvOrganization.setText(receiveOrganization);

        TextView tvHikiWatashi = (TextView)findViewById(R.id.tv_hikiwatashi_user_name);
        tvHikiWatashi.setText(sharedData.getUserName());
        
        gumAmount = data.getStringExtra("gumAmount");
        // Integer.valueOf throws NumberFormatException when the gumAmount extra is missing or not
        // a plain integer such as "1500"; the parsed number is used only for display.
        int amount = Integer.valueOf(gumAmount);
        TextView tvGumAmount = (TextView)findViewById(R.id.tv_gum_amount_qr);
        tvGumAmount.setText(CommonUtil.integerToStringWith3Comma(amount));

        truckNumber = data.getStringExtra("truckNumber");
        TextView tvTruckNo = (TextView)findViewById(R.id.tv_truck_no_qr);
        tvTruckNo.setText(truckNumber);

        gumCode = data.getStringExtra("gumCode");
        gumSubCode = data.getStringExtra("gumSubCode");

        RelativeLayout mainActivityLayout = (RelativeLayout)findViewById(R.id.mainActivityLayout);
        // オンライン時
        if (sharedData.isOnline()) {
            // Online: loader 0 fetches notices, and GPS is started later in onLoadFinished rather
            // than here.
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form));
            setupMessageInfo(this);
            //
            // お知らせ読込
            //
            loaderManager.initLoader(0, new Bundle(), this);
        }
        // オフライン時
        else{
            TextView tvLoginMode = (TextView)findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);
            mainActivityLayout.setBackgroundColor(getColor(R.color.base_form_offline));
            LinearLayout formMessageLayout = (LinearLayout)findViewById(R.id.form_message);
            formMessageLayout.setVisibility(View.GONE);
            //
            // GPS設定(オフライン時用)
            //
            useTimeoutGPS = true;
            // Offline there is no notice load to wait for, so GPS starts at once with the timeout
            // flag set; success leads to execAfterGPSEnabledFunc drawing the QR, a timeout to
            // timeoutGPSFunc.
            startGPS();
        }
    }

    /**
     * QRコード表示
     */
    private void setQRImage() {

        // Builds 13 newline-separated lines: a separator, confirmDate, the seven Intent values,
        // the current user's id and name, latitude, and finally longitude with no trailing
        // newline. A null field is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("-=-=-=-=-=-\n");
        sb.append(confirmDate).append("\n");
        sb.append(entryUserId).append("\n");
        sb.append(entryUserName).append("\n");
        sb.append(receiveOrganization).append("\n");
        sb.append(gumCode).append("\n");
        sb.append(gumSubCode).append("\n");
        sb.append(gumAmount).append("\n");
        sb.append(truckNumber).append("\n");;
        sb.append(sharedData.getUserId_2()).append("\n");;
        sb.append(sharedData.getUserName()).append("\n");;
        sb.append(getLatitude()).append("\n");;
        sb.append(getLongitude());

        // The joined text is passed through CipherUtil.encode2str, and that string, not the plain
        // lines, is rendered into the QR.
        String qrData =  CipherUtil.encode2str(sb.toString());

        Bitmap qrImageBitmap = null;
        try {
            qrImageBitmap =  QRCodeUtil.generateQR(qrData, 200);
        } catch (Exception e) {
        }
        // If generateQR throws, the bitmap stays null and setImageBitmap(null) leaves the view
        // empty instead of failing the screen.
        qrImage.setImageBitmap(qrImageBitmap);
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        
        // Only id 0 is served, returning the notice request from MessageInfoUtil; any other id
        // gets null.
        switch (id) {
            case 0 :
                // お知らせ読込
                return MessageInfoUtil.createRequest(this);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {

        // The id is read before destroyLoader. Destroying the finished loader lets a later
        // initLoader(0) start a new request instead of returning this one.
        int loaderId = loader.getId();
        loaderManager.destroyLoader(loader.getId());

        // 処理中ダイアログを消す
        endProgressDialog();

        // Any other loader id only dismisses the progress dialog.
        if(0 != loaderId){
            return;
        }
        else {
            // お知らせの共通Response処理

            TextView tvMessage = (TextView)findViewById(R.id.tv_message);
            TextView tvMessageCount = (TextView)findViewById(R.id.tv_message_count);
            FrameLayout formMessageLayout2 = (FrameLayout) findViewById(R.id.form_message2);

            MessageInfoUtil.response(this, functionId,
                    getLatitude(), getLongitude(),
                    response,
                    formMessageLayout2,
                    tvMessage,
                    tvMessageCount);

            // GPS Permission Check
            if(! checkLocationSettings(this)){
                // If the location settings check fails, GPS is not started on this path, so no QR
                // image is drawn.
                return ;
            }
            //
            // GPS起動(タイムアウトあり)
            //
            useTimeoutGPS = true;
            // GPS starts with a timeout only after the notices have been handled. Success draws
            // the QR; a timeout leaves the screen.
            startGPS();
        }
    }

    /**
     * パーミッションチェック後の処理
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Once the permission check passes, mNoPermissions is set, so later resumes skip
        // checkPermissionState through the short-circuit. Error logging is initialised only while
        // no user unique code is stored.
        if(mNoPermissions || checkPermissionState()) {
            mNoPermissions = true;
            //
            // エラーログ設定
            //
            if(sharedData.getUserUniqCode() == null){
                ErrorLogUtil.init(this);
            }
        }
        else{
            return;
        }
    }

    /**
     * GPS起動後の処理
     */
    @Override
    public void execAfterGPSEnabledFunc(){

        // QRコードの設定
        setQRImage();
    }

    /**
     * GPS
     */
    @Override
    public void timeoutGPSFunc(){
        // GPSタイムアウト処理
        // ・エラーダイアログ表示
        // 　　⇒OK:初期　　　メニュー画面に戻る

        DialogUtil.alertDialogErrorModalOkButton(this,
                getString(R.string.dialog_title_error),
                getString(R.string.msg_no_gps_data),
                new DialogInterface.OnClickListener() {
                    // Confirming the GPS error opens the menu and ends this screen through
                    // execFinish, since no QR can be drawn without a position.
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(GumTraceOutputConfirmQRActivity.this, MenuActivity.class);
                        startActivity(intent);
                        execFinish();
                    }
                }
        );
    }

    /**
     * YES/NO 選択ダイアログ
     */
    private void createDialog(Context context){

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        switch (keyCode) {
            // Back never reaches super.onKeyDown; it opens the return confirmation dialog and
            // returns false.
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

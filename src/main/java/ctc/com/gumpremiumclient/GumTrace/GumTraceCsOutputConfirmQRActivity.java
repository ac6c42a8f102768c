/*
 * Shows one smallholder's delivery details received through the Intent. It renders them, together
 * with the entry data and a current UTC timestamp, as an encoded QR code. initControl reads the
 * extras and starts the message loader when online. setQRImage, called after it in onCreate,
 * builds the payload from the fields initControl filled in. The redisplay button refreshes the
 * timestamp and regenerates the code, and back returns to GumTraceReaderQrCodeActivity without
 * extras.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

import java.time.LocalDate;

/**
 * 照合用QRコード画面
 */
public class GumTraceCsOutputConfirmQRActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "GumTraceCsOutputConfirmQRActivity";

    private String entryDate;
    private String entryUserId;
    private String entryUserName;
    private String group;
    private String hikiwatashiUserId;
    private String hikiwatashiUserName;
    private String gumAmount;
    private String approveDatetime;
    private Pair<LocalDate, LocalDate> tappingDatePair;

    /**
     * The only loader id started by this screen.
     */
    private final int LOADER_MESSAGE = 0;
    /**
     * Size value passed to QRCodeUtil.generateQR on every generation.
     */
    private static final int QRCODE_IMAGE_SIZE = 200;

    private TextView tvEntryDate;
    private TextView tvEntryUserName;
    private TextView tvHikiwatashiUserName;
    private TextView tvGumAmount;
    private TextView tvTappingStartDate;
    private TextView tvTappingEndDate;
    private Button btnDisplayQr;
    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set during creation and later when
        // onLoadFinished passes it to MessageInfoUtil.response.
        functionId = Constant.FunctionID.GUM_CS_OUTPUT_CONFIRM_QR;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_cs_output_comfirm_qr);
        initActivity(getString(R.string.word_gum_trace_cs_output_comfirm_qr),
                false,
                GumTraceReaderQrCodeActivity.class);

        setOnclickListner4Logout(this);
        // initControl must run first, because setQRImage reads entryDate, the tapping pair,
        // approveDatetime and qrImage, all of which it assigns.
        initControl();
        setQRImage();
    }

    private void initControl() {

        // Online, messages load in the background behind a progress dialog that onLoadFinished
        // closes; offline, the mode is labelled and the message area is hidden.
        if (sharedData.isOnline()) {
            setupMessageInfo(this);
            showProgressDialog();
            loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        } else {
            TextView tv = (TextView) findViewById(R.id.tv_login_mode);
            tv.setText(R.string.login_mode_offline);
            LinearLayout message = (LinearLayout) findViewById(R.id.form_message);
            message.setVisibility(View.GONE);
        }

        this.btnDisplayQr = (Button) findViewById(R.id.btn_redisplay_qr);
        setOnclickListner(this, R.id.btn_redisplay_qr);

        Intent intent = getIntent();
        this.entryDate = intent.getStringExtra("entryDate");
        this.tvEntryDate = (TextView) findViewById(R.id.tv_confirm_date);
        // The converted local time is cut to its first 16 characters; a shorter string would make
        // substring throw StringIndexOutOfBoundsException.
        this.tvEntryDate.setText(
                DatetimeUtil.convertUTCToLocalTimeStr(this.entryDate).substring(0, 16)
        );
        this.entryUserName = intent.getStringExtra("entryUserName");
        this.tvEntryUserName = (TextView) findViewById(R.id.tv_tourokusha_qr);
        this.tvEntryUserName.setText(this.entryUserName);
        this.hikiwatashiUserName = intent.getStringExtra("smallholderUserName");
        this.tvHikiwatashiUserName = (TextView) findViewById(R.id.tv_hikiwatashi_user_name);
        this.tvHikiwatashiUserName.setText(this.hikiwatashiUserName);

        // The gumWeight text is kept raw for the QR payload, and only the display copy is parsed.
        // Null or empty shows as 0, and non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        this.gumAmount = intent.getStringExtra("gumWeight");
        this.tvGumAmount = (TextView) findViewById(R.id.tv_gum_amount_qr);
        Integer gum = Integer.valueOf((this.gumAmount != null && !this.gumAmount.isEmpty()) ?
                this.gumAmount : "0");
        this.tvGumAmount.setText(CommonUtil.integerToStringWith3Comma(gum));
        this.entryUserId = intent.getStringExtra("entryUserId");
        this.group = intent.getStringExtra("group");
        this.hikiwatashiUserId = intent.getStringExtra("smallholderUserId");
        // The payload timestamp is taken when the screen opens and replaced on each redisplay.
        this.approveDatetime = DatetimeUtil.getUTCDatetimeStr();
        this.qrImage = (ImageView) findViewById(R.id.iv_qr_code);

        // Only the first pair in the helper's list is used, so the sender must supply at least
        // one. A missing Binder leaves helper null and throws on getData.
        TappingDateHelper helper = (TappingDateHelper) intent.getExtras().getBinder("tappingDatePair");
        this.tappingDatePair = helper.getData().get(0);
        intent.getExtras().clear();
        this.tvTappingStartDate = (TextView) findViewById(R.id.tv_tapping_start_date);
        this.tvTappingStartDate.setText(TappingDateHelper.getDateStringForDisplay(this.tappingDatePair.first));
        this.tvTappingEndDate = (TextView) findViewById(R.id.tv_tapping_end_date);
        this.tvTappingEndDate.setText(TappingDateHelper.getDateStringForDisplay(this.tappingDatePair.second));

    }

    private void setQRImage() {
        // The payload is a marker line followed by ten newline-separated values in fixed order,
        // the last without a trailing newline. A null field is written as the text null by string
        // concatenation.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("-=-=-=-=-=-=-=-\n");
        strBuilder.append(this.entryDate + "\n");
        strBuilder.append(this.entryUserId + "\n");
        strBuilder.append(this.entryUserName + "\n");
        strBuilder.append(this.group + "\n");
        strBuilder.append(this.hikiwatashiUserId + "\n");
        strBuilder.append(this.hikiwatashiUserName + "\n");
        strBuilder.append(this.gumAmount + "\n");

        strBuilder.append(TappingDateHelper.getDateStringForInternal(tappingDatePair.first) + "\n");
        strBuilder.append(TappingDateHelper.getDateStringForInternal(tappingDatePair.second) + "\n");
        strBuilder.append(this.approveDatetime);
        // The joined text goes through CipherUtil.encode2str, so the QR holds the encoded form
        // rather than the plain lines.
        String strEncoded = CipherUtil.encode2str(strBuilder.toString());
        Bitmap qr = null;
        // A failed generation is swallowed: qr stays null and the ImageView is given null, so no
        // code is shown.
        try {
            qr = QRCodeUtil.generateQR(strEncoded, QRCODE_IMAGE_SIZE);
        } catch (Exception e) {
        }
        this.qrImage.setImageBitmap(qr);
    }


    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_MESSAGE:
                return MessageInfoUtil.createRequest(this);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse json) {
        final int loaderId = loader.getId();
        // Destroying the loader on arrival makes the message request one-shot; a later initLoader
        // with this id would fetch again.
        loaderManager.destroyLoader(loaderId);
        endProgressDialog();
        switch (loaderId) {
            case LOADER_MESSAGE:
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout miMessage = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), json,
                        miMessage, tvMessage, tvMessageCount);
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_redisplay_qr:
                // Refreshing the timestamp before regenerating gives each press a code with the
                // current time.
                this.approveDatetime = DatetimeUtil.getUTCDatetimeStr();
                setQRImage();
                break;
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes straight to GumTraceReaderQrCodeActivity with no extras and closes this
        // screen, and super.onKeyDown still runs for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, GumTraceReaderQrCodeActivity.class);
            startActivity(intent);
            this.execFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

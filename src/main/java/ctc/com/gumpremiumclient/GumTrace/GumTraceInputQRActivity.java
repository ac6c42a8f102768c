/*
 * Scans a QR code, decrypts it and accepts it only as a 9-line record that starts with the
 * separator line and whose shipment time passes DatetimeUtil.checkTimeoutSec with a 180-second
 * limit. The eight fields after the separator are passed to GumTraceOutputConfirmQRActivity, and
 * this screen finishes. inputCompleted keeps a second result from being handled while one is in
 * progress; every rejection clears it and restarts the camera so the next scan is read.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

/**
 * GumTrace-Gum 受付 回収場所から集荷場への出荷手続きQR画面 のクラス
 */
public class GumTraceInputQRActivity extends CaptureActivity {

    private final String TAG = "GumTraceInputQRActivity";

    /** QRコードから読み込んだ文字列 */
    private String readQRCode;

    //　入力処理が完了しているか保持する項目
    private boolean inputCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面表示
        setContentView(R.layout.activity_gum_trace_input_qr);

        // カメラ設定
        QRCodeUtil.setupCamera(this, this);
    }

    /**
     * QRコード認識によるActivityから戻ってきたときの処理
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 入力されたときにインテントが ない場合
        if (intent == null) {
            // MenuActivity に遷移して終了する
            startActivity(new Intent(this, MenuActivity.class));
            finish();
            return;
        }

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            // Logs the raw scanned contents; String.valueOf writes "null" when there are none.
            Log.d("readQR",String.valueOf(result.getContents()));

            // QRコード読み取り後に、読み込んだ文字列を readQRCode に退避する
            readQRCode = result.getContents();

            // 既に入力完了している場合はリターン
            if (inputCompleted) {
                return;
            }

            //　入力処理開始のフラグを確保
            inputCompleted = true;

            String readQRCodePlain = CipherUtil.decode4str(readQRCode);

            // QRコードから取得した値が 空 もしくは 換算して文字列が1未満の場合
            if(readQRCodePlain == null || readQRCodePlain.length() < 1) {
                inputCompleted = false;
                QRCodeUtil.setupCamera(this, this);
                return;
            }

            // QRコードの文字列を行毎に分割
            String[] lines = readQRCodePlain.split("\n");

            // 読み込んだファイルが 指定形式にそぐわない場合
            if( lines.length != 9 ) {
                inputCompleted = false;
                QRCodeUtil.setupCamera(this, this);
                return;
            }

            // 1行目が "-=-=-=-=-=-"以外の場合、エラーとする。
            if( ! "-=-=-=-=-=-".equals(lines[0]) ) {
                inputCompleted = false;
                QRCodeUtil.setupCamera(this, this);
                return;
            }

            //出荷日時の取得
            String entryDatetime = lines[1];

            //出荷日時がシステム時から3分以上開いたら、エラーとする。
            if(!DatetimeUtil.checkTimeoutSec( entryDatetime, 60L * 3 )) {
                inputCompleted = false;
                DialogUtil.alertDialogErrorModalOkButton(GumTraceInputQRActivity.this,
                        "",
                        getString(R.string.error_gum_agreement_qr_expire),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QRCodeUtil.setupCamera(GumTraceInputQRActivity.this, GumTraceInputQRActivity.this);
                            }
                        });
                return;
            }

            // 読み込んだ情報を GumTraceOutputConfirmQRActivity に渡す
            Intent intentNext = new Intent(this, GumTraceOutputConfirmQRActivity.class);

            // lines[1] to lines[8] map one-to-one onto these extras; entryDate is the same value
            // that was just checked for expiry.
            intentNext.putExtra("entryDate"           , lines[1]);
            intentNext.putExtra("entryUserId"         , lines[2]);
            intentNext.putExtra("entryUserName"       , lines[3]);
            intentNext.putExtra("receiveOrganization" , lines[4]);
            intentNext.putExtra("gumCode"             , lines[5]);
            intentNext.putExtra("gumSubCode"          , lines[6]);
            intentNext.putExtra("gumAmount"           , lines[7]);
            intentNext.putExtra("truckNumber"         , lines[8]);

            startActivity(intentNext);
            finish();
        } else {
            // parseActivityResult found no scan result in this Intent, so scanning simply starts
            // again.
            QRCodeUtil.setupCamera(this, this);
        }
    }

}

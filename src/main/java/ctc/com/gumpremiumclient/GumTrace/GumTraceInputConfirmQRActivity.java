/*
 * Scans a QR code, decrypts it and checks it as a 13-line record that starts with the separator
 * line. Its user id and gum code lines must match the signed-in user and the stored GumCodeInfo; a
 * matching record is passed field by field to GumTraceDataConfirmActivity, and this screen
 * finishes. A rejected scan restarts the camera through QRCodeUtil.setupCamera, so the next code
 * arrives in onActivityResult again, while a missing result Intent or the back key leads to the
 * menu.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

/**
 * GumTrace-Gum 受付 入荷確認QR画面 のクラス
 */

public class GumTraceInputConfirmQRActivity extends CaptureActivity {

    private final String TAG = "GumTraceInputConfirmQRActivity";

    /** QRコードから読み込んだ文字列 */
    private String readQRCode;

    //　入力処理が完了しているか保持する項目
    private boolean inputCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面表示
        setContentView(R.layout.activity_gum_trace_comfirm_input_qr);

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

        // Taken from the application context so the scanned user id can be compared with the
        // signed-in user.
        SharedData sharedData = (SharedData) getApplicationContext();

        // 入力されたときにインテントが ない場合
        if (intent == null) {
            // MenuActivity に遷移して終了する
            startActivity(new Intent(this, MenuActivity.class));
            finish();
            return;
        }

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            // QRコード読み取り後に、読み込んだ文字列を readQRCode に退避する
            readQRCode = result.getContents();
            // CipherUtil.decode4str turns the scanned text back into the plain record; a null or
            // empty result is treated as an unreadable code.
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
            if( lines.length != 13 ) {
                inputCompleted = false;
                QRCodeUtil.setupCamera(this, this);
                return;
            }

            if( ! "-=-=-=-=-=-".equals(lines[0]) ) {
                inputCompleted = false;
                QRCodeUtil.setupCamera(this, this);
                return;
            }
            // GumCodeInfo取得
            GumCodeInfo gumCodeInfo = GumTraceCommon.readGumCodeInfo(this);
            // ユーザーID・ゴムコードが一致しない場合はエラーとする
            if (gumCodeInfo == null || gumCodeInfo.getGumCode() == null || gumCodeInfo.getGumSubCodeStr() == null ||
                    !sharedData.getUserId_2().equals(lines[2]) ||
                    !gumCodeInfo.getGumCode().equals(lines[5]) ||
                    !gumCodeInfo.getGumSubCodeStr().equals(lines[6])) {
                DialogUtil.alertDialogErrorModalOkButton(this,
                        "",
                        getString(R.string.error_msg_illegal_confirm_qr),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QRCodeUtil.setupCamera(GumTraceInputConfirmQRActivity.this, GumTraceInputConfirmQRActivity.this);
                            }
                        });
                return;
            }

            // データを渡して遷移
            Intent intentNext = new Intent(this, GumTraceDataConfirmActivity.class);
            // lines[1] to lines[12] are forwarded under their field names in order; lines[0] holds
            // only the separator and is not passed on.
            intentNext.putExtra("confirmDate", lines[1]);
            intentNext.putExtra("entryUserId", lines[2]);
            intentNext.putExtra("entryUserName", lines[3]);
            intentNext.putExtra("receiveOrganization", lines[4]);
            intentNext.putExtra("gumCode", lines[5]);
            intentNext.putExtra("gumSubCode", lines[6]);
            intentNext.putExtra("gumAmount", lines[7]);
            intentNext.putExtra("truckNumber", lines[8]);
            intentNext.putExtra("confirmUserId", lines[9]);
            intentNext.putExtra("confirmUserName", lines[10]);
            intentNext.putExtra("latitude", lines[11]);
            intentNext.putExtra("longitude", lines[12]);

            startActivity(intentNext);
            finish();
        }
        else {
            QRCodeUtil.setupCamera(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key up only: back finishes this screen and opens the menu, and the event is
        // still passed on to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // キー(戻るボタン)押下時
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                startActivity(new Intent(this, MenuActivity.class));
            }
        }

        return super.dispatchKeyEvent(event);
    }

}

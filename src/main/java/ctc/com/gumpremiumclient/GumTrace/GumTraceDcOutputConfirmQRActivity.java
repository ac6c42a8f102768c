/*
 * Shows one or more QR codes that pass a gum shipment on to another party. Each code carries the
 * measured weight, the signed-in user and the current position; in group mode it also carries one
 * line per smallholder the shipment was requested for, all taken from the launching Intent.
 * onCreate reads the extras in setInitData, starts the message loader when online and then starts
 * GPS. Only when GPS reports back does execAfterGPSEnabledFunc call setQRImage, which has
 * createQrCodeList split the smallholder list into runs whose encrypted text stays under 700
 * characters and draws each run with createQrCodeString. The redisplay button repeats the GPS step
 * with a fresh timestamp, and the finish button and back key both leave through createClearDialog.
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

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.zxing.WriterException;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Gum 出荷 他組合員へ出荷依頼した場合の QR コード表示画面
 */

public class GumTraceDcOutputConfirmQRActivity extends BaseActivity
                                            implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = "GumTraceDcOutputConfirmQRActivity";

    // 出荷日時
    private String entryDate;
    // 所有者群
    private String group;
    // 群内依頼ゴム重量
    private String gumSumWeight;
    // 計量ゴム重量
    private String gumMeasureWeight;
    /**
     * "1" when the boolean extra weightflg was true, "0" otherwise; written as the last header
     * line of every QR code.
     */
    private String gumWeightDiffWarn;

    /**
     * Hidden in single mode (no group); in group mode it shows the group and its total requested
     * weight.
     */
    private LinearLayout vwGroupLayout;
    /**
     * Container for the inflated QR views; setQRImage empties it before refilling, so a redisplay
     * replaces the codes instead of adding to them.
     */
    private LinearLayout vwQrcodeLayout;

    /**
     * Both services come from initService and stay null if opening the database fails there.
     */
    private UtilityService utilityService;
    private TradeService tradeService;

    /**
     * One entry per requested smallholder, filled once in setInitData in the order of the
     * comma-separated extras; left empty in single mode, which makes createQrCodeList produce a
     * single header-only code.
     */
    private List<TradeSmallholder> tradeSmallholders = new ArrayList<>();

    /**
     * Side length handed to QRCodeUtil.generateQR for every bitmap.
     */
    private static final int QRCODE_IMAGE_SIZE = 200;

    /**
     * initControl must run before setInitData, because setInitData hides and fills views that
     * initControl looks up; the QR codes are not drawn here but only after GPS responds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FunctionID Setting
        functionId = Constant.FunctionID.GUM_DC_OUTPUT_CONFIRM_QR;

        // GPS使用
        useGPS = true;

        super.onCreate(savedInstanceState);

        // 画面表示
        setContentView(R.layout.activity_gum_trace_dc_output_confirm_qr);

        initActivity(getString(R.string.word_gum_trace_dc_output_comfirm_qr), false, MenuActivity.class);

        // サービス取得
        initService();

        // コントロール初期化
        initControl();

        // 初期表示データ の設定
        setInitData();
    }

    /**
     * mNoPermissions is latched true once checkPermissionState succeeds, so later resumes skip the
     * check; when the check fails the method simply returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // パーミッションを確認する
        if (mNoPermissions || checkPermissionState()) {
            mNoPermissions = true;
        } else {
            return;
        }
    }

    /**
     * サービス取得
     */
    private void initService() {
        // If opening the database throws, the error is logged and a modal dialog is shown whose OK
        // goes to the menu and finishes this screen.
        try {
            GumOpenHelper openHelper = new GumOpenHelper(this);
            utilityService = openHelper.getUtilityService();
            tradeService = openHelper.getTradeService();
        } catch (Exception e) {
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(GumTraceDcOutputConfirmQRActivity.this,
                    getString(R.string.dialog_title_error),
                    getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GumTraceDcOutputConfirmQRActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    });
        }
    }

    /**
     * コントロール初期化
     */
    private void initControl() {
        // オフラインの場合、メッセージ非表示
        if (!sharedData.isOnline()) {
            // Offline: the login-mode label switches to the offline text and the message form is
            // hidden, since the message loader in setInitData only runs online.
            TextView tvLoginMode = (TextView) findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);
            LinearLayout formMessage = (LinearLayout) findViewById(R.id.form_message);
            formMessage.setVisibility(View.GONE);
        }

        // ヘッダー
        setOnclickListner4Logout(this);
        setupMessageInfo(this);

        // 処理ボタン設定
        setOnclickListner(this, R.id.btn_redisplay_qr);
        setOnclickListner(this, R.id.btn_finish);

        vwGroupLayout = (LinearLayout) findViewById(R.id.vw_group);
        vwQrcodeLayout = (LinearLayout) findViewById(R.id.vw_qrcodes);
    }

    /**
     * 初期表示データ の設定
     */
    private void setInitData() {

        int count;

        // intentで渡ってきたデータを画面に記載
        Intent intentFromGumAgreement = getIntent();

        // Shipment time as received; setQRImage shows it converted from UTC, and the redisplay
        // button overwrites it with the current UTC time.
        entryDate = intentFromGumAgreement.getStringExtra("entryDate");
        group = intentFromGumAgreement.getStringExtra("group");
        gumSumWeight = intentFromGumAgreement.getStringExtra("gumTotal");
        gumMeasureWeight = intentFromGumAgreement.getStringExtra("gumWeight");
        gumWeightDiffWarn = (intentFromGumAgreement.getBooleanExtra("weightflg", false)) ? "1" : "0";

        // Group mode: userId, gumAmount, tradeDate and approveDate are parallel comma-separated
        // lists, and tappingDateList holds one (start, end) pair per entry. They are zipped by
        // position, so every list needs at least as many entries as userId; for example, userId
        // "a,b" needs two amounts, two dates of each kind and two pairs.
        if (group != null && !group.isEmpty()) {
            // 他組合員同意書画面で確定した個口分のQR
            String[] tradeUserIds = intentFromGumAgreement.getStringExtra("userId").split(",");
            String[] tradeGumAmounts = intentFromGumAgreement.getStringExtra("gumAmount").split(",");
            String[] tradeDates = intentFromGumAgreement.getStringExtra("tradeDate").split(",");
            String[] approveDates = intentFromGumAgreement.getStringExtra("approveDate").split(",");
            List<Pair<LocalDate, LocalDate>> tappingDates = ((TappingDateHelper) intentFromGumAgreement.getExtras().getBinder("tappingDateList")).getData();
            intentFromGumAgreement.getExtras().clear();
            for (count = 0; count < tradeUserIds.length; count++) {
                TradeSmallholder ts = new TradeSmallholder();
                ts.smallholderUserId = tradeUserIds[count];
                ts.gumWeight = tradeGumAmounts[count];
                ts.tradeDatetime = tradeDates[count];
                ts.approveDatetime = approveDates[count];
                ts.tappingStartDate = tappingDates.get(count).first;
                ts.tappingEndDate = tappingDates.get(count).second;
                tradeSmallholders.add(ts);
            }
        }

        TextView tvTouroukusha = (TextView) findViewById(R.id.tv_tourokusha_qr);
        tvTouroukusha.setText(sharedData.getUserName());

        // An empty or absent group means single mode; otherwise the group and its summed requested
        // weight are shown.
        if (group == null || group.isEmpty()) {
            // 単独受付
            vwGroupLayout.setVisibility(View.GONE);
        } else {
            // 組合受付
            TextView tvGroup = (TextView) findViewById(R.id.tv_group);
            tvGroup.setText(group);
            // A missing total counts as 0; a non-numeric total would make Integer.valueOf throw
            // NumberFormatException.
            int gumSum = Integer.valueOf(gumSumWeight != null ? gumSumWeight : "0");
            TextView tvGumSumWeight = (TextView) findViewById(R.id.tv_gum_sum_weight);
            tvGumSumWeight.setText(CommonUtil.integerToStringWith3Comma(gumSum));
        }

        // A null or empty measured weight falls back to 0 for display, while createQrCodeString
        // still writes the raw string.
        int gumWeight = Integer.valueOf(gumMeasureWeight != null && !gumMeasureWeight.isEmpty() ? gumMeasureWeight : "0");
        TextView tvGumWeight = (TextView) findViewById(R.id.tv_gum_measure_weight);
        tvGumWeight.setText(CommonUtil.integerToStringWith3Comma(gumWeight));

        // RelativeLayout取得
        RelativeLayout layout = findViewById(R.id.mainActivityLayout);

        // Loader id 0 is the only id that onCreateLoader and onLoadFinished handle; the bundle is
        // empty.
        if (sharedData.isOnline()) {
            Bundle bundle = new Bundle();
            loaderManager.initLoader(0, bundle, this);
        }

        // If the location settings check fails, GPS is never started from here, so no QR code is
        // drawn; otherwise GPS runs with a timeout and ends in either execAfterGPSEnabledFunc or
        // timeoutGPSFunc.
        if (!checkLocationSettings(this)) { return; }
        useTimeoutGPS = true;
        startGPS();
    }

    /**
     *
     * QR コードに格納する文字列を作成する
     *
     * @param entryDate  日時
     * @param qrCount  QRコードの数
     * @param qrNo     QRコード番号（n／XX）のn
     * @param fromIndex QRコードに含まれるtradeSmallholdersのindex最小値
     * @param toIndex   QRコードに含まれるtradeSmallholdersのindex最大値
     * @return qrCodeString QRコードに格納する文字列
     */
    private String createQrCodeString(String entryDate, int qrCount, int qrNo, int fromIndex, int toIndex) {
        // The header is 11 newline-separated lines: separator, entryDate, user id, user name,
        // group, measured weight, qrCount, qrNo, latitude, longitude and warning flag. Values are
        // concatenated as they are, so a null group is written as "null".
        String qrCodeString = "-=-=-=-=-=-" + "\n" +
                entryDate   + "\n" +
                sharedData.getUserId_2()   + "\n" +
                sharedData.getUserName() + "\n" +
                group +        "\n" +
                gumMeasureWeight       + "\n" + // 全て合算した数
                qrCount + "\n" +
                qrNo      + "\n" +
                getLatitude()  + "\n" +
                getLongitude() + "\n" +
                gumWeightDiffWarn;
        int idx;
        // fromIndex and toIndex are both inclusive, and each entry adds one line of six
        // comma-separated fields; when toIndex is below fromIndex (for example 0 and -1) nothing
        // is appended and only the header is returned.
        for (idx = fromIndex; idx <= toIndex; idx++) {
            TradeSmallholder ts = tradeSmallholders.get(idx);
            qrCodeString +=
                    "\n" +
                            ts.getTradeDatetime() +                       "," + // 出荷日時
                            ts.getApproveDatetime() +                     "," + // 依頼日時
                            ts.smallholderUserId +                        "," + // 出荷依頼先
                            ts.gumWeight +                                "," + // 依頼取引ゴム重量
                            TappingDateHelper.getDateStringForInternal(ts.tappingStartDate)+ "," +
                            TappingDateHelper.getDateStringForInternal(ts.tappingEndDate); // 次タッピング開始日・終了日
        }
        return qrCodeString;
    }
    /**
     * Packs tradeSmallholders greedily into consecutive index ranges, each the longest run whose
     * encrypted string is shorter than 700 characters, then builds one bitmap per range in list
     * order, so the list position matches the n in n/XX.
     */
    private List<Bitmap> createQrCodeList(String entryDate) {

        List<Bitmap> qrImageList = new ArrayList<>();

        // QR コード１つにつきtradeSmallholdersの何個目から何個目まで含むかを表したものを格納する
        List<UtilityService.Range> qrContentGroups = new ArrayList<>();
        // Sizing builds each trial string with the fixed count 10 and the running QR number, while
        // the final pass writes the real number of ranges.
        int qrCountPerQr = 10; // QR コードの総数　容量計算用
        int qrNoPerQr    = 1; // QR コード番号（１／XX） 番号出力用
        int idx = 0; // tradeSmallholders　インデックス
        // Worked example with three entries where 0..2 is too long: 0..0 fits (max 1, idx 1), 0..1
        // fits (max 2, idx 2), 0..2 does not, so limitFlag stops the loop; max-- then gives the
        // range 0..1, and the next range starts at idx 2.
        while(idx < tradeSmallholders.size()) {
            UtilityService.Range range = utilityService.new Range();

            boolean limitFlag = false;
            range.min = idx;
            range.max = idx;

            // 要素が被らないようにQRコードの容量を超えるまで
            while (!limitFlag && idx < tradeSmallholders.size() && range.max<tradeSmallholders.size()) {
                String qrString = createQrCodeString(entryDate, qrCountPerQr, qrNoPerQr, range.min, range.max);
                String qrChiperTest = CipherUtil.encode2str(qrString);
                // 700以上だったら toIndex を１つ手前にしたい
                if (qrChiperTest.length() < 700) {
                    range.max++;
                    idx++;
                } else {
                    limitFlag = true; // 容量を越えそうなので次のrangeに進む
                }
            }
            // 容量を超えないrangeを確定させる
            range.max--;
            qrContentGroups.add(range);

            qrNoPerQr++;
        }

        // Happens only when tradeSmallholders is empty; the range 0..-1 yields one header-only
        // code numbered 1 of 1.
        if(qrContentGroups.size() < 1) {
            // 組合モードのQR コード中身が空の場合（0／0）
            UtilityService.Range range = utilityService.new Range();
            range.min = 0;
            range.max = -1;
            qrContentGroups.add(range);
        }

        int qrNo = 1; // 1/XX からカウント
        for(UtilityService.Range range : qrContentGroups) {
            Bitmap bitmap = null;
            try {
                // The final strings use qrContentGroups.size() as the count, so every code of a
                // set carries the same total.
                String qrCodeString = createQrCodeString(entryDate, qrContentGroups.size(), qrNo, range.min, range.max);
                String qrChiper = CipherUtil.encode2str(qrCodeString);
                Log.d(TAG, "===> QR code [" + String.valueOf(qrChiper.length()) + "]\n" + qrCodeString);

                bitmap = QRCodeUtil.generateQR(qrChiper, QRCODE_IMAGE_SIZE);
            } catch (WriterException e) {
                e.printStackTrace();
                qrImageList.clear();
                showErrorDialog(this, R.string.error_others);
            }
            qrImageList.add(bitmap);
            qrNo++;
        }
        return qrImageList;
    }

    /**
     * QRコード設定
     *
     */
    private void setQRImage() {

        // 日時を上書き
        TextView tvTraddate = (TextView) findViewById(R.id.tv_trade_date);
        // The label always shows the entryDate used for the codes, converted from UTC, so a
        // redisplay also updates the time shown.
        tvTraddate.setText(DatetimeUtil.convertUTCToLocalTimeStr(entryDate));

        vwQrcodeLayout.removeAllViews();

        try {
            List<Bitmap> qrImageList = createQrCodeList(entryDate);

            int qrImageCount = 1;
            for (Bitmap qrImage: qrImageList) {
                View view = View.inflate(this, R.layout.layout_gum_trace_dc_output_confirm_qr_code, null);

                TextView tvQRCodeNo = view.findViewById(R.id.qrcode_no);
                // The n/XX label appears only when there is more than one code. The offsets 100
                // and 200 give each inflated view its own ids; for example, the second code gets
                // label id 102 and image id 202.
                if (qrImageList.size() > 1) {
                    // QR が複数の場合のみ　枚数表示
                    tvQRCodeNo.setId(qrImageCount + 100);
                    tvQRCodeNo.setText(String.valueOf(qrImageCount) + "/" + qrImageList.size());
                } else {
                    tvQRCodeNo.setVisibility(View.GONE);
                }

                ImageView ivQRCode = view.findViewById(R.id.iv_qr_code);
                ivQRCode.setId(qrImageCount + 200);
                ivQRCode.setImageBitmap(qrImage);

                vwQrcodeLayout.addView(view);
                qrImageCount++;
            }

            // For several codes an information dialog reports their number; its OK button does
            // nothing further.
            if (qrImageList.size() > 1) {
                String message = String.format(getString(R.string.msg_gum_trace_dc_output_comfirm_qr_multiqr), qrImageList.size());
                DialogUtil.alertDialogModalOkButton(this,
                        getString(R.string.dialog_title_info), R.drawable.information, message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        } catch (Exception e) {
            showErrorDialog(this, R.string.error_others);
        }
    }

    /**
     * The progress dialog opens here and is closed in onLoadFinished; any id other than 0 returns
     * a null loader.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {

        // ProgressDialogを表示
        showProgressDialog();

        Loader<HttpGumResponse> loader = null;
        // ロードの条件により処理を振り分け
        switch(id) {
            case 0:
                loader = MessageInfoUtil.createRequest(this);
                break;
        }

        return loader;    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {

        // 終了したLoaderのIDを取得
        int loaderId = loader.getId();

        // ローダーを破棄し再ロードされないようにする
        loaderManager.destroyLoader(loader.getId());

        // ProgressDialogを閉じる
        endProgressDialog();

        switch(loaderId) {
            case 0:
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout formMessage = (FrameLayout) findViewById(R.id.form_message2);
                // MessageInfoUtil fills the message area, its count and its frame from the
                // response, together with the function id and the current position.
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), data, formMessage, tvMessage, tvMessageCount);
                break;
        }
    }

    /**
     * Nothing is held from the loader's data, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * GPSの取得が終わった後に呼び出されるfunction
     */
    @Override
    public void execAfterGPSEnabledFunc() {
        // The codes are built only at this point because each one embeds the latitude and
        // longitude that GPS has just supplied.
        setQRImage();
    }

    /**
     * タイムアウトした時に呼び出されるfunction
     */
    @Override
    public void timeoutGPSFunc(){
        // エラーダイアログ表示（位置情報がない場合）
        DialogUtil.alertDialogErrorModalOkButton(GumTraceDcOutputConfirmQRActivity.this,
                getString(R.string.dialog_title_error),
                getString(R.string.msg_no_gps_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GumTraceDcOutputConfirmQRActivity.this, MenuActivity.class);
                        startActivity(intent);
                        execFinish();
                    }
                });
    }

    /**
     * メニュー画面に戻る　確定ボタン押下時に使用
     */
    private void createClearDialog(Context context) {
        if (group != null && !group.isEmpty()) {
            DialogUtil.alertDialogYesNo(context,
                    getString(R.string.dialog_title_info),
                    getString(R.string.msg_confirm_clear_store_gum),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // group is parsed as an integer here; a non-numeric group throws
                                // NumberFormatException, which this same catch handles, and the
                                // flow still continues to the return dialog.
                                tradeService.deleteCsTradeDataGroup(sharedData.getUserId_2(), Integer.valueOf(group));
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDialog(GumTraceDcOutputConfirmQRActivity.this, R.string.error_others);
                            }
                            makeReturnConfirmDialog();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            makeReturnConfirmDialog();
                        }
                    },
                    null);
        } else {
            makeReturnConfirmDialog();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // 再表示ボタン
            case R.id.btn_redisplay_qr:
                // A fresh UTC timestamp is taken before GPS restarts, so the codes that
                // execAfterGPSEnabledFunc redraws carry the new time and position.
                entryDate = DatetimeUtil.getUTCDatetimeStr();

                useTimeoutGPS = true;
                startGPS();
                break;
            // 完了ボタン
            case R.id.btn_finish:
                createClearDialog(this);
                break;
            // ログインユーザー名（ログアウトボタン）
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
        }
    }

    /**
     * 戻るボタンを押下した時の処理
     *
     * @param keyCode
     * @param event
     * @return super.onKeyDown(keyCode, event):Boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key shows the same dialog as the finish button and returns without calling
            // super, so the dialog's buttons decide whether the screen is left.
            case KeyEvent.KEYCODE_BACK:
                createClearDialog(this);
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 取引ゴム（他組合員宛）情報 */
    private class TradeSmallholder {
        // 組合員のユーザーID (依頼先)
        String smallholderUserId;

        // 取引ゴム重量
        String gumWeight;

        /**
         * Stored as received. The getter removes spaces, slashes and colons, so "01/02 03:04"
         * becomes "01020304"; a null value is returned unchanged and ends up in the QR line as
         * "null".
         */
        String tradeDatetime;

        String getTradeDatetime() {
            return this.tradeDatetime != null ? this.tradeDatetime.replace(" ", "").replace("/", "").replace(":", "") : tradeDatetime;
        }

        String approveDatetime;

        String getApproveDatetime() {
            // Same compaction as getTradeDatetime, applied to the request time.
            return this.approveDatetime != null ? this.approveDatetime.replace(" ", "").replace("/", "").replace(":", "") : approveDatetime;
        }

        /**
         * Written into the QR line through TappingDateHelper.getDateStringForInternal as the fifth
         * and sixth fields.
         */
        LocalDate tappingStartDate; // 次タッピング開始日時

        LocalDate tappingEndDate; // 次タッピング終了日時
    }

}

/*
 * Runs a camera screen that decodes encrypted QR codes and picks a reader from how the screen was
 * opened and the user's organization. Opened with an entryDate extra, it checks each member code
 * against the lists it was given, marks matching rows, and opens the collector approval screen
 * once all rows are marked. Opened without one, a dealer scans codes whose records pile up until
 * the required count is reached, and a smallholder scans one code and moves on with their own
 * record. Each result pauses the scanner, and each reader's return value decides whether it
 * resumes.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * スキャンしたQRコードによって遷移先が変わる <br>
 */
public class GumTraceReaderQrCodeActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "GumTraceCsInputConfirmQRActivity";
    /**
     * Loader ID for the notice request; onCreateLoader and onLoadFinished act only on this ID.
     */
    private final int LOADER_MESSAGE = 1;
    // メニューから呼び出されたかどうか
    private boolean callingManu = false;
    //読取が必要なQRコード数
    private int maxQrCodeCount = 1;

    /**
     * Its size is compared with maxQrCodeCount to decide whether the dealer flow keeps scanning,
     * and it is cleared after the handoff.
     */
    private Set<String> qrCodeReadCountSet= new HashSet<>(); //読取済みのQRCodeKey値をセットして、重複読取を防ぐ。
    /**
     * Records from every accepted dealer code, in scan order; at handoff they are joined into
     * comma lists and date pairs, then cleared.
     */
    private List<TradeSmallholder> tradeSmallholderList = new ArrayList<>();
    /**
     * Holds only the records of the smallholder code being processed.
     */
    private List<TradeCollector> tradeCollectorList = new ArrayList<>();
    /**
     * Member ID and amount pairs already marked in the collector flow; a rescan matching both
     * fields resumes scanning without counting again.
     */
    private List<ReadTradeCollector> readTradeCollectorList = new ArrayList<>();

    /**
     * Header values taken from the intent or, in the dealer flow, from the latest accepted code,
     * and forwarded as extras to the next screen.
     */
    private String entryDate = null;
    private String entryUserId = null;
    private String entryUserName = null;
    private String group = null;
    private String gumWeight = null;
    private String latitude = null;
    private String longitude = null;
    private String flagWeightDiff = null;

    /**
     * Parallel lists from the intent: entry i in each describes the same member, and dataList row
     * i is built from them. They stay null in menu mode.
     */
    private List<String> idList;
    private List<String> nameList;
    private List<String> gumAmountList;
    private List<Pair<LocalDate, LocalDate>> tappingDateList;

    /**
     * Rows shown in the list view, one per member, in idList order.
     */
    List<GumTraceReaderQrCodeActivity.DataDetail> dataList = new ArrayList<GumTraceReaderQrCodeActivity.DataDetail>();
    /**
     * Number of rows marked in the collector flow; reaching idList.size() triggers the handoff.
     * Nothing here resets it.
     */
    private int scanCount = 0;

    // QRバーコード関連
    private CompoundBarcodeView barcodeView;
    //同じQRコードからスキャンが重複しない制御用フィールド
    private String lastValidQRCode;

    /**
     * 画面ロード時
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate runs; it is later passed to MessageInfoUtil.response
        // when notices arrive.
        functionId = Constant.FunctionID.GUM_INPUT_QR;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_reader_qr_code);
        initActivity(getString(R.string.word_gum_trace_reader_qr_code), false, MenuActivity.class);
        // setInitData must run before initControl, which reads callingManu to hide the list area.
        setInitData();
        initControl();
    }

    /**
     * 画面から遷移する時
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera preview while the screen is hidden; onResume restarts it.
        barcodeView.pause();
    }

    /**
     * 画面に遷移した時
     */
    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
        // Sends the user back to login when the shared state says the session has ended.
        if (sharedData.isLoginState() == false) {
            execReturnToLogin();
        }
    }

    /**
     * 画面破棄時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初期値、値のセット
     */
    private void setInitData() {
        Intent intent = getIntent();
        entryDate= intent.getStringExtra("entryDate");
        entryUserName= intent.getStringExtra("entryUserName");
        entryUserId = intent.getStringExtra("entryUserId");
        group = intent.getStringExtra("group");

        // A missing entryDate is the only sign of menu mode, and every reader path is then chosen
        // from callingManu.
        if(entryDate== null){
            // 名寄ボタンから呼び出し、初期値セットはQrCollector処理実行中のみ必要→スキップ
            callingManu = true;
        }else{
            idList= intent.getStringArrayListExtra("idList");
            nameList= intent.getStringArrayListExtra("nameList");
            gumAmountList= intent.getStringArrayListExtra("gumAmountList");
            // The date pairs are read through the binder that the sending screen stored under this
            // key; its list is indexed like idList.
            tappingDateList= ((TappingDateHelper)intent.getExtras().getBinder("tappingDateList")).getData();
            intent.getExtras().clear();

            if (this.dataList == null) {
                this.dataList = new ArrayList<>();
            }
            // idList drives the loop, so nameList, gumAmountList and tappingDateList must hold at
            // least as many entries.
            for(int i=0;i<idList.size();i++){
                DataDetail data = new DataDetail();
                // A null or empty amount becomes "0" before parsing, so "" shows as 0; text that
                // is not an integer makes Integer.valueOf throw NumberFormatException.
                String gumTemp = gumAmountList.get(i) != null && gumAmountList.get(i).isEmpty() != true ? gumAmountList.get(i) : "0";

                data.setName(nameList.get(i));
                data.setGum(CommonUtil.integerToStringWith3Comma(Integer.valueOf(gumTemp)));
                // Status starts empty; readedQrCollector fills it in when this member's code is
                // read.
                data.setStatus("");

                data.tappingStartDate= tappingDateList.get(i).first;
                data.tappingEndDate= tappingDateList.get(i).second;
                this.dataList.add(data);
            }
            updateList();
        }
    }


    /**
     * 画面コントロールの初期値設定
     */
    private void initControl() {
        setOnclickListner4Logout(this);
        // Menu mode has no selected members, so the list area is hidden.
        if(callingManu){
            LinearLayout ll = findViewById(R.id.list_area);
            ll.setVisibility(View.GONE);
        }

        // QRコード読み取り開始( カメラプレビュー・QR読み取り ）
        this.barcodeView = findViewById(R.id.camera_preview);
        // Only QR codes are decoded; the callback also drops results of any other format.
        List<BarcodeFormat> decodeFormats = Arrays.asList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(decodeFormats));
        // decodeContinuous keeps delivering results, so the callback pauses the view on each one
        // to handle it before the next.
        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText(""); //バーコードリーダーのエリアのステータスを非表示

        // Online, notices are fetched behind a progress dialog that onLoadFinished closes;
        // offline, the offline label is shown and the message form is hidden.
        if (sharedData.isOnline()) {
            setupMessageInfo(this);
            showProgressDialog();
            loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        } else {
            TextView tvMode = findViewById(R.id.tv_login_mode);
            tvMode.setText(R.string.login_mode_offline);
            LinearLayout llMsg = findViewById(R.id.form_message);
            llMsg.setVisibility(View.GONE);
        }
    }

    /**
     * 確認QRコード読取処理(ディーラー）<br>
     * 確認QRコードを読取りして、仮承認画面を表示<br>
     * QRコード内容は以下となる<br>
     * QRバージョン<br>
     * 作成日時<br>
     * ディーラユーザーID<br>
     * ディーラユーザー名<br>
     * 組合コード<br>
     * 締入量合計<br>
     * QRコード生成時スキャン回数（組合員ユーザー分のQRコードを読み込んだ回数）<br>
     * 承認番号<br>
     * 緯度<br>
	 * 経度<br>
     * 締入量差異チェックフラグ<br>
     * 仮承認リスト<br>
     * [取引日時,承認日時,組合員ユーザーID,締入量,タッピング開始日,タッピング終了日][.....][......]<br>
     *
     * @param qrVals qrVals
     */
    private boolean readedQrCodeDealer(String[] qrVals) {
        // Returns true only when more codes are needed. It returns false on errors, where the
        // dialog's OK resumes the view, and after the handoff.
        boolean isBarcodeResume=false;
        if (qrVals.length < 11 || qrVals[0].length() != 11 || !isInteger(qrVals[6]) || !hasRecordFields(qrVals, 11, 6)) {
            // エラー
            DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    barcodeView.resume();
                }
            });
            return isBarcodeResume;
        } else if (DatetimeUtil.checkTimeoutSec(qrVals[1], 180L) == false) {
            // 確認QRコードのQRバージョンと生成日時から3分経過しているかチェック 生成日時がシステム日時から3分以上経過している場合エラー
            // エラー
            DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_gum_agreement_qr_expire), new DialogInterface.OnClickListener() {
                // An expired code shows its own message; the method then falls through to return
                // false.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    barcodeView.resume();
                }
            });
        } else {
            // QRバージョン、生成日時、ディーラユーザーID、ディーラユーザ名、組合コード、締入量合計、本日のスキャン回数がセットされる
            entryDate = qrVals[1];
            entryUserId = qrVals[2];
            entryUserName = qrVals[3];
            group = qrVals[4];
            gumWeight = qrVals[5];
            latitude= qrVals[8];
            longitude = qrVals[9];
            flagWeightDiff = qrVals[10];
            maxQrCodeCount = Integer.valueOf(qrVals[6]);
            //重複読取確認用のキー
            String QRKey = qrVals[7];

            // 12行目以降が仮承認リスト
            // [取引日時,承認日時,組合員ユーザーID,締入量,タッピング開始日,タッピング終了日]
            if(!group.isEmpty() && !qrCodeReadCountSet.contains(QRKey)) {
                // Each record line was checked to have at least six fields; any extra fields are
                // ignored.
                for (int i = 11; i < qrVals.length; i++) {
                    String[] splitVal = qrVals[i].split(",");
                    GumTraceReaderQrCodeActivity.TradeSmallholder tradeSmallholder = new GumTraceReaderQrCodeActivity.TradeSmallholder();
                    tradeSmallholder.tradeDatetime = splitVal[0];
                    tradeSmallholder.approveDatetime = splitVal[1];
                    tradeSmallholder.smallholderUserId = splitVal[2];
                    tradeSmallholder.gumWeight = splitVal[3];
                    tradeSmallholder.tappingStartDate= TappingDateHelper.getDateFromQRDB(splitVal[4]);
                    tradeSmallholder.tappingEndDate= TappingDateHelper.getDateFromQRDB(splitVal[5]);
                    tradeSmallholderList.add(tradeSmallholder);
                }
                // Recording the key after its records are added means a later code with the same
                // key adds nothing but still reaches the count check below.
                qrCodeReadCountSet.add(QRKey);
            }

            // Keeps scanning while fewer distinct keys than maxQrCodeCount have been read; an
            // empty group goes straight to the handoff. For example, with a count of 3 and two
            // keys read this returns true, and the third key triggers the handoff.
            if(!group.isEmpty() && qrCodeReadCountSet.size() < maxQrCodeCount){
                isBarcodeResume=true;
            }else{
                Intent intent = new Intent(this, GumTraceDcApproveActivity.class);
                intent.putExtra("entryDate", entryDate);
                intent.putExtra("entryUserId", entryUserId);
                intent.putExtra("entryUserName", entryUserName);
                intent.putExtra("group", group);
                intent.putExtra("gumWeight", gumWeight);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("flagWeightDiff", flagWeightDiff);

                // Joins each record field into one comma list in scan order, with no leading
                // comma. For example, IDs A and B give "A,B"; with no records every list is empty.
                boolean isInitItem = true;
                String smallholderUserId = "";
                String gumAmount = "";
                String tradeDatetime = "";
                String approveDatetime = "";

                for (TradeSmallholder smallholder : this.tradeSmallholderList) {
                    if (isInitItem != true) {
                        smallholderUserId += ",";
                        gumAmount += ",";
                        tradeDatetime += ",";
                        approveDatetime += ",";
                    }
                    smallholderUserId += smallholder.smallholderUserId;
                    gumAmount += smallholder.gumWeight;
                    tradeDatetime += smallholder.tradeDatetime;
                    approveDatetime += smallholder.approveDatetime;
                    isInitItem = false;
                }

                intent.putExtra("smallholderUserId", smallholderUserId);
                intent.putExtra("gumAmount", gumAmount);
                intent.putExtra("tradeDatetime", tradeDatetime);
                intent.putExtra("approveDatetime", approveDatetime);

                //--------------------------------------------------------------------------------------------
                this.tappingDateList= new ArrayList<>();
                for (TradeSmallholder smallholder : this.tradeSmallholderList) {
                    this.tappingDateList.add(new Pair<LocalDate, LocalDate >(smallholder.tappingStartDate, smallholder.tappingEndDate));
                }
                Bundle extras = new Bundle();
                extras.putBinder("tappingDateList", new TappingDateHelper(this.tappingDateList));
                intent.putExtras(extras);
                //--------------------------------------------------------------------------------------------

                startActivity(intent);

                //同じQRコードからスキャンが重複しない制御
                lastValidQRCode = "";
                // Clearing the last code, the records and the keys lets a new batch start, even
                // from the same first code.
                tradeSmallholderList.clear();
                qrCodeReadCountSet.clear();
            }
        }
        return isBarcodeResume;
    }

    /**
     * 確認QRコード読取処理（組合）<br>
     * 組合員の確認QRコードを読取り、選択した組合員全員分が読み込まれたら承認画面に遷移<br>
     * ・[0]QRバージョン<br>
     * ・[2]ログインユーザーIDを含むこと<br>
     * ・[5]組合員ユーザーID<br>
     * ・[7]取引数量<br>
     * ・[8]タッピング開始日<br>
     * ・[9]タッピング終了日<br>
     * ・[10]作成日時<br>
     *<br>
     * @param qrVals qrVals
     */
    private boolean readedQrCollector(String[] qrVals){
        // Returns true when scanning should resume, either after a repeat scan or while members
        // remain unmarked; returns false on errors and after the handoff.
        boolean isBarcodeResume=false;

        if (qrVals.length < 11 || qrVals[0].length() != 15) {
            // エラー
            DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    barcodeView.resume();
                }
            });
            return isBarcodeResume;
        }else if( DatetimeUtil.checkTimeoutMin(qrVals[10], 120L) == false){
            // エラー
            DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_gum_agreement_qr_expire), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    barcodeView.resume();
                }
            });
            return isBarcodeResume;
        }else if(qrVals[2].contains(sharedData.getUserId_2())==false){
            // ログインユーザー以外宛てのQRコードの場合はエラー
            DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    barcodeView.resume();
                }
            });
            return isBarcodeResume;
        }else{
            boolean mismatchValue = false;
            String tappingStartDateStr;
            String tappingEndDateStr;
            // Stops at the first mismatch. Only rows whose id equals qrVals[5] are
            // compared, so a code for an unselected member passes this check and marks nothing
            // below.
            for(int i=0;i<idList.size() && mismatchValue == false;i++)  {
                tappingStartDateStr= TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).first);
                tappingEndDateStr= TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).second);
                //QRコードの値と、選択した組合員の値（取引数量、タッピング開始日・終了日）が一致することを確認
                if (qrVals[5].equals(idList.get(i)) && (!qrVals[7].equals(gumAmountList.get(i)) || !qrVals[8].equals(tappingStartDateStr) || !qrVals[9].equals(tappingEndDateStr))) {
                    // エラー
                    mismatchValue = true;
                }
            }
            if(mismatchValue){
                DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        barcodeView.resume();
                    }
                });
                return isBarcodeResume;
            }
        }

        // Looks for an earlier scan with the same member ID and amount.
        boolean isRead = false;
        //読取済みのQRコード（組合員ユーザーID、取引数量）と比較して重複読取を防ぐ
        if(readTradeCollectorList.size()!=0) {
            for (int i = 0; i < readTradeCollectorList.size(); i++) {
                if (readTradeCollectorList.get(i).smallholderUserId.equals(qrVals[5]) && readTradeCollectorList.get(i).gumWeight.equals(qrVals[7])) {
                    isRead = true;
                }
            }
        }
        // A repeat is ignored without an error dialog, and scanning resumes.
        if(isRead) {
            isBarcodeResume = true;
        }else {
            // Every row matching both ID and amount is marked and counted, so duplicate rows in
            // idList each add to scanCount. A code that matches no row marks nothing and scanning
            // resumes.
            for (int i = 0; i < idList.size(); i++) {
                // 一致した組合員を読取済みにする
                if (idList.get(i).equals(qrVals[5]) && gumAmountList.get(i).equals(qrVals[7])) {
                    dataList.get(i).setStatus("○");
                    scanCount++;
                    GumTraceReaderQrCodeActivity.ReadTradeCollector readTradeCollector = new GumTraceReaderQrCodeActivity.ReadTradeCollector();
                    readTradeCollector.smallholderUserId = qrVals[5];
                    readTradeCollector.gumWeight = qrVals[7];
                    readTradeCollectorList.add(readTradeCollector);
                }
            }
            updateList();
            // 選択した組合全員分のQRが読み込まれたら確認QRコード検知処理を抜ける
            if (scanCount == idList.size()) {
                // 　組合用組合用確認QRコード画面へ遷移
                Intent intent = new Intent(this, GumTraceCsApproveActivity.class);
                // The lists received from the intent are passed on unchanged; this screen is not
                // finished and scanCount is not reset here.
                intent.putExtra("entryDate", entryDate);
                intent.putExtra("entryUserId", entryUserId);
                intent.putExtra("entryUserName", entryUserName);
                intent.putExtra("group", group);
                // getStringArrayListExtra returns ArrayList instances, so these raw casts hold for
                // lists that came from the intent.
                intent.putStringArrayListExtra("idList", (ArrayList) idList);
                intent.putStringArrayListExtra("nameList", (ArrayList) nameList);
                intent.putStringArrayListExtra("gumAmountList", (ArrayList) gumAmountList);
                Bundle extras = new Bundle();
                extras.putBinder("tappingDateList", new TappingDateHelper(this.tappingDateList));
                intent.putExtras(extras);

                startActivity(intent);
            }else{
                isBarcodeResume=true;
            }
        }
        return isBarcodeResume;
    }

    /**
     * 組合員用組合用確認QRコード検知処理 <br>
     * 組合員用組合用確認QRコードのQRコードを読取、QR実在確認画面に遷移<br>
     * 　QRコードの定義は以下の通り　「0」がインデックス<br>
     * ・[0]QRバージョン<br>
     * ・[3]作成日時<br>
     * ・[4]登録ユーザーID<br>
     * ・[5]登録ユーザー名<br>
     * ・[6]組合コード<br>
     * ・[7]以降 [組合員ユーザーID,組合員ユーザー名,数量,タッピング開始日,タッピング終了日] のリスト<br>
     * 　リスト内にログインユーザーが含まれることが必須<br>
     *<br>
     * @param qrVals qrVals
     */
    private boolean readedQrCodeSmallholder(String[] qrVals) {
        // Every path returns false, so scanning resumes only through an error dialog's OK button.
        boolean isBarcodeResume=false;
        // Needs at least 7 lines, a 13-character first line, and at least five comma fields on
        // each record line from index 7. A 7-line code has no records and fails the ID match
        // below.
        if (qrVals.length < 7 || qrVals[0].length() != 13 || !hasRecordFields(qrVals, 7, 5)) {
            // エラー
            DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    barcodeView.resume();
                }
            });
            return isBarcodeResume;
        } else {
            String TradeDateTime = qrVals[3];
            if (DatetimeUtil.checkTimeoutMin(TradeDateTime, 120L) == false) {
                // エラー
                DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_gum_agreement_qr_expire), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        barcodeView.resume();
                    }
                });
                return isBarcodeResume;
            }

            // tradeCollectorList is cleared first, so it holds only this code's records. The
            // search below keeps the last match.
            tradeCollectorList.clear();
            for (int i = 7; i < qrVals.length; i++) {
                String[] splitVal = qrVals[i].split(",");
                GumTraceReaderQrCodeActivity.TradeCollector tradeCollector = new GumTraceReaderQrCodeActivity.TradeCollector();
                tradeCollector.smallholderUserId = splitVal[0];
                tradeCollector.smallholderUserName = splitVal[1];
                tradeCollector.gumWeight = splitVal[2];
                tradeCollector.tappingStartDate= TappingDateHelper.getDateFromQRDB(splitVal[3]);
                tradeCollector.tappingEndDate= TappingDateHelper.getDateFromQRDB(splitVal[4]);

                tradeCollectorList.add(tradeCollector);
            }

            // indexSmallholder defaults to 0 but is used only when isMatch is true.
            boolean isMatch = false;
            int indexSmallholder = 0;
            // The whole ID must equal the logged-in user ID. If several rows match, the
            // last one wins.
            for (int i = 0; i < tradeCollectorList.size(); i++) {
                if (tradeCollectorList.get(i).smallholderUserId.equals(sharedData.getUserId_2())) {
                    indexSmallholder = i;
                    isMatch = true;
                }
            }

            // A code that lists other members but not the logged-in user is rejected.
            if (isMatch == false) {
                // エラー
                DialogUtil.alertDialogErrorModalOkButton(this, "", getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        barcodeView.resume();
                    }
                });
            } else {
                Intent intent = new Intent(this, GumTraceCsOutputConfirmQRActivity.class);
                // The header extras come straight from the code (creation time, registering user
                // ID and name, group), and only the matched member's record goes with them.
                intent.putExtra("entryDate", TradeDateTime);
                intent.putExtra("entryUserId", qrVals[4]);
                intent.putExtra("entryUserName", qrVals[5]);
                intent.putExtra("group", qrVals[6]);
                intent.putExtra("smallholderUserId", tradeCollectorList.get(indexSmallholder).smallholderUserId);
                intent.putExtra("smallholderUserName", tradeCollectorList.get(indexSmallholder).smallholderUserName);
                intent.putExtra("gumWeight", tradeCollectorList.get(indexSmallholder).gumWeight);

                //--------------------------------------------------------------------------------------------
                List<Pair<LocalDate, LocalDate>> savedTappingDateList =List.of(new Pair<LocalDate, LocalDate>(tradeCollectorList.get(indexSmallholder).tappingStartDate, tradeCollectorList.get(indexSmallholder).tappingEndDate));
                Bundle extras = new Bundle();
                extras.putBinder("tappingDatePair",  new TappingDateHelper(savedTappingDateList));
                intent.putExtras(extras);
                //--------------------------------------------------------------------------------------------

                startActivity(intent);

            }
            isBarcodeResume=false;
        }
        return isBarcodeResume;
    }

    /**
     * バーコードにより読み取り後にスリープする<br>
     * 新しいコードを受け取るために必要<br>
     *
     * @param delayTime delayTime
     */
    private static boolean hasRecordFields(String[] qrVals, int firstRow, int fieldCount) {
        // Returns false at the first line from firstRow that splits into fewer than fieldCount
        // fields, and true when no lines follow. split drops trailing empty strings, so "a,b,c,d,"
        // counts as four fields and fails a check for five.
        for (int i = firstRow; i < qrVals.length; i++) {
            if (qrVals[i].split(",").length < fieldCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts anything Integer.valueOf parses, such as "-3"; values outside the int range, blank
     * text and null all return false.
     */
    private static boolean isInteger(String value) {
        try {
            Integer.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Blocks the caller on this activity's monitor for delayTime milliseconds unless it is
     * notified first; an interrupt ends the wait early and is swallowed. The scan callback calls
     * it with 3000.
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void sleep(long delayTime) {
        try {
            wait(delayTime);
        } catch (InterruptedException e) {
        }
    }

    /**
     * ローダー生成(お知らせ取得)
     *
     * @param id   ローダーID
     * @param args 引数
     * @return ローダ
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // Any ID other than LOADER_MESSAGE gives a null loader.
        Loader<HttpGumResponse> loader = null;

        if (id == LOADER_MESSAGE) {
            // お知らせ取得のみ行う
            loader = MessageInfoUtil.createRequest(this);
        }

        return  loader;
    }

    /**
     * AsyncTaskの処理完了後に呼ばれる
     *
     * @param loader loader
     * @param data   data
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {
        // The loader is destroyed as soon as its result arrives, so each initLoader call fetches
        // only once.
        int id = loader.getId();
        loaderManager.destroyLoader(id);
        endProgressDialog();

        if (id == LOADER_MESSAGE) {
            // お知らせ情報メッセージ取得実行時
            TextView tvMessage = findViewById(R.id.tv_message);
            TextView tvMessageCount = findViewById(R.id.tv_message_count);
            FrameLayout formMessage = findViewById(R.id.form_message2);
            MessageInfoUtil.response(this, functionId, this.getLatitude(), this.getLongitude(), data, formMessage, tvMessage, tvMessageCount);
        }
    }

    /**
     * 選択したリストを更新する
     */
    private void updateList() {
        // A new adapter is set on each call, so the list redraws from dataList and picks up status
        // changes.
        ListView lvList = findViewById(R.id.lv_gum_trace_cs_comfirm_input_qr_list);
        lvList.setAdapter(new GumTraceReaderQrCodeActivity.ListAdapter(this, this.dataList));
    }

    /**
     * 画面上の各項目がクリックされた時の処理<br>
     * ログアウト ボタン<br>
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // Views other than the login user label are ignored.
        if (view.getId() == R.id.tv_login_user) {
            // ユーザー名ボタン押下時実行
            makeLogoutConfirmDialog();
        }
    }

    /**
     * ハードウェア操作（キーの押下）を検知するイベント
     * [キー機能 -> 実装]
     * ・戻るキー→１つ前の画面に戻る
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the member output screen with the original lists, or to the menu in menu
        // mode, and finishes this screen either way. Only the date, group and lists are sent back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(callingManu==false) {
                //遷移元の画面に戻る
                Intent intent = new Intent(this, GumTraceCsOutputQRActivity.class);
                intent.putExtra("entryDate", entryDate);
                intent.putExtra("group", group);
                intent.putStringArrayListExtra("idList", (ArrayList) idList);
                intent.putStringArrayListExtra("nameList", (ArrayList) nameList);
                intent.putStringArrayListExtra("gumAmountList", (ArrayList) gumAmountList);
                Bundle extras = new Bundle();
                extras.putBinder("tappingDateList", new TappingDateHelper(this.tappingDateList));
                intent.putExtras(extras);

                startActivity(intent);
                this.execFinish();
            }else{
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                this.execFinish();
            }
        }
        // The base handler still receives the event after the navigation above.
        return super.onKeyDown(keyCode, event);
    }



    /**
     * One record line of a dealer code, filled from its comma fields in order.
     */
    private class TradeSmallholder {
        String tradeDatetime;
        String approveDatetime;
        String smallholderUserId;
        String gumWeight;
        LocalDate tappingStartDate;
        LocalDate tappingEndDate;
    }

    /**
     * One record line of a smallholder code: ID, name, amount, then start and end dates.
     */
    private class TradeCollector {
        String smallholderUserId;
        String smallholderUserName;
        String gumWeight;
        LocalDate tappingStartDate;
        LocalDate tappingEndDate;
    }

    /**
     * An ID and amount pair already marked, used to ignore rescans in the collector flow.
     */
    private class ReadTradeCollector{
        String smallholderUserId;
        String gumWeight;
    }


    //組合用確認QRコード読取⇒組合員用組合用確認QRコード読取の連携画面で利用
    class ListAdapter extends ArrayAdapter<GumTraceReaderQrCodeActivity.DataDetail> {

        private LayoutInflater inflater;
        List<GumTraceReaderQrCodeActivity.DataDetail> dataList;
        /**
         * コンストラクタ
         *
         * @param context context
         * @param datas   datas
         */
        public ListAdapter(Context context, List<GumTraceReaderQrCodeActivity.DataDetail> datas) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, datas);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = datas;
        }

        /**
         * 一覧選択表示時のレコード表示
         *
         * @param position    position
         * @param convertView convertView
         * @param parent      parent
         * @return 選択表示のビュー
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and all five columns are rewritten so no old text remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_gum_trace_reader_qr_code_list_row, parent, false);
            }
            TextView smallholderUserName = convertView.findViewById(R.id.col1);
            smallholderUserName.setText(dataList.get(position).getName());
            TextView gumWeight = convertView.findViewById(R.id.col2);
            gumWeight.setText(dataList.get(position).getGum());

            TextView tappingStartDateView= convertView.findViewById(R.id.col3);
            // Dates are formatted by getDateStringForDisplay.
            String tappingStartDate= TappingDateHelper.getDateStringForDisplay(this.dataList.get(position).tappingStartDate);
            tappingStartDateView.setText(tappingStartDate);

            TextView tappingEndDateView= convertView.findViewById(R.id.col4);
            String tappingEndDate= TappingDateHelper.getDateStringForDisplay(this.dataList.get(position).tappingEndDate);
            tappingEndDateView.setText(tappingEndDate);

            TextView status = convertView.findViewById(R.id.col5);
            status.setText(dataList.get(position).getStatus());

            return convertView;
        }
    }

    /**
     * Nothing to release here; onLoadFinished already destroys the loader.
     */
    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * バーコードのリストデータクラス（組合用）<br>
     */
    public class DataDetail {
        public String
                name = null,
                gum = null,
                status = null;

        /**
         * LocalDate.MIN stays as the date when setInitData does not overwrite it.
         */
        public LocalDate tappingStartDate= LocalDate.MIN, tappingEndDate= LocalDate.MIN;

        /** コンストラクタ */
        public DataDetail() {
        }

        public String getName() { return name; }
        public String getGum() { return gum; }
        public String getStatus() { return status; }

        public void setName(String smallholderName) { this.name = smallholderName; }
        public void setGum(String usedGumVolume) {
            this.gum = usedGumVolume;
        }

        public void setStatus(String validStatus) { this.status = validStatus; }
    }


    /**
     * QR読取時のコールバックでの処理実装
     * ・重複コードは不可処理
     * ・読取毎の状態チェック
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Pausing first means no further results arrive until a reader or an error dialog
            // resumes the view.
            barcodeView.pause();

            String qrString = result.getText();
            // Comparing the raw text with the last accepted code drops repeats of the same code
            // while the camera stays on it.
            boolean gotAlreadyQRCode = qrString != null && qrString.equals(lastValidQRCode);
            BarcodeFormat barcodeFormat = result.getBarcodeFormat();
            boolean isCorrectBarcodeFormat = barcodeFormat == BarcodeFormat.QR_CODE;
            boolean isScanned = isCorrectBarcodeFormat && qrString != null && !gotAlreadyQRCode;
            boolean isQrCodeOK = false;
            String qrCode = "";
            String[] qrVals=null;
            if (isScanned) {
                //QRコードを復号（空白データは不良QRとみなす）
                qrCode = CipherUtil.decode4str(qrString);
                isQrCodeOK =  qrCode != null && qrCode.length() >= 1;
            }
            if(isQrCodeOK) {
                //QRコードの値をゲットして次のQRコードのスキャンに備える
                lastValidQRCode = qrString;

                //バイブレーション
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // A 300 ms vibration at the default strength confirms the read.
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                // Waits three seconds after the vibration before parsing the code.
                sleep(3 * 1000);

                // Each line of the decoded text becomes one positional field that the readers
                // check by index.
                qrVals = qrCode.split("\n");
                boolean isNext=true;
                // Collector mode applies when the screen was opened with member lists. Otherwise
                // the organization code picks the dealer or smallholder reader; any other
                // organization leaves isNext true, so scanning resumes with nothing done.
                if (callingManu == false) {
                    isNext = readedQrCollector(qrVals);
                } else {
                    //名寄で呼び出し
                    if(sharedData.getOrganizationCode()==Constant.Organization.DEALER) {
                        // ディーラー：組合用確認QRコードを読取
                        isNext = readedQrCodeDealer(qrVals);
                    }else if(sharedData.getOrganizationCode()==Constant.Organization.SMALLHOLDER){
                        // 組合員：組合員用組合用確認QRコードを読取
                        isNext = readedQrCodeSmallholder(qrVals);
                    }
                }
                if(isNext){
                    barcodeView.resume();
                }
            }else{
                barcodeView.resume();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };
}

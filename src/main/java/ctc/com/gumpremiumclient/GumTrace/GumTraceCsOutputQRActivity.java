/*
 * Shows the collection list passed in by the previous screen and turns it into one or more encoded
 * QR codes. initControl reads the entry date, group and per-smallholder lists from the Intent and
 * fills the list view; when online it also starts a loader for message info. setQRImage then
 * splits the rows into chunks whose encoded text stays under 700 characters and draws one numbered
 * image per chunk. The fields idList, nameList, gumAmountList, tappingDateList, entryDate and
 * group feed the display, the QR text and the hand-off to GumTraceReaderQrCodeActivity, so
 * initControl must run before setQRImage. The display button stamps a new entry date and redraws
 * every code.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.QRCodeUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * 集荷QR生成画面
 */
public class GumTraceCsOutputQRActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = GumTraceCsOutputQRActivity.class.getSimpleName();
    /**
     * 入力日時
     */
    private String entryDate = null;
    /**
     * 入力日時View
     */
    private TextView tvEntryDate = null;
    /**
     * 入力者名View
     */
    private TextView tvEntryUserName = null;
    /**
     * 班コード
     */
    private String group = null;
    /**
     * 班コードView
     */
    private TextView tvGroup = null;
    /**
     * 合格リスト表示Data用
     */
    List<DataDetail> dataList = new ArrayList<>();

    /**
     * QrCode生成Imageサイズ(200 × 200)
     */
    private static final int QRCODE_IMAGE_SIZE = 200;

    /**
     * 生ゴム量リスト
     */
    private List<String> gumAmountList;
    /**
     * 小規模農家ユーザIDリスト
     */
    private List<String> idList;
    /**
     * 小規模農家ユーザ名リスト
     */
    private List<String> nameList;
    /**
     * 採取日リスト
     */
    private List<Pair<LocalDate, LocalDate>> tappingDateList;
    /**
     * QR画像生成エリア
     */
    private LinearLayout qrLinearLayout = null;
    /**
     * QR画像生成エリア生成対象のQrの数
     */
    private int qrCount = 0;
    /**
     * 画像表示Button
     */
    private Button btnDisplayQr = null;
    /**
     * QR読込 & 判定Button
     */
    private Button btnInputConfirmQr = null;
    /**
     * Loader id for the message request; onCreateLoader and onLoadFinished both switch on it, and
     * any other id gets a null loader and no handling.
     */
    private final int LOADER_MESSAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // このActivityの機能IDをセット
        functionId = Constant.FunctionID.GUM_CS_OUTPUT_QR;
        // functionId is assigned before super.onCreate; it is later passed to
        // MessageInfoUtil.response when the message request finishes.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gum_trace_cs_output_qr);
        // 基底クラスのActivityを初期化
        initActivity(getString(R.string.word_gum_trace_cs_output_qr), false, /*メッセージボタン表示なし*/
                GumTraceCsDataRegistActivity.class/*"戻る"ボタン押下時遷移先activity*/);
        // Controlを初期化
        initControl();

        setOnclickListner4Logout(this);/*ログアウトボタン*/

        // QR画像生成
        setQRImage();

    }

    /**
     * Controlを初期化
     */
    private void initControl() {

        // メッセージ情報を設定(オンラインの場合のみ実行)
        if (sharedData.isOnline()) {
            // Online only: the progress dialog shown here is closed in onLoadFinished once the
            // message loader delivers.
            setupMessageInfo(this);

            // Progressダイアログ表示
            showProgressDialog();
            // メッセージ取得開始
            loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        } else {        // オフライン時
            // Offline there is no loader, so the message area is hidden and the mode label is
            // switched to the offline text.
            TextView tvNotice = findViewById(R.id.tv_login_mode);
            tvNotice.setText(R.string.login_mode_offline);
            LinearLayout formMessage = findViewById(R.id.form_message);
            formMessage.setVisibility(View.GONE);
        }

        // 画像表示Button Event Listener & 表示制御
        this.btnDisplayQr = findViewById(R.id.btn_display_qr);
        setOnclickListner(this, R.id.btn_display_qr);
        // QR読込 & 判定Button Event Listener
        this.btnInputConfirmQr = findViewById(R.id.btn_input_confirm_qr);
        setOnclickListner(this, R.id.btn_input_confirm_qr);
        // QR画像生成エリア
        this.qrLinearLayout = findViewById(R.id.from_qr);
        Intent intent = getIntent();
        //日時
        this.entryDate = intent.getStringExtra("entryDate");
        tvEntryDate = findViewById(R.id.tv_entry_date);
        // Only the first 16 characters of the local-time string are shown; a shorter string would
        // make substring throw.
        tvEntryDate.setText(DatetimeUtil.convertUTCToLocalTimeStr(entryDate).substring(0, 16));
        //入力者
        tvEntryUserName = findViewById(R.id.tv_entry_user_name);
        tvEntryUserName.setText(sharedData.getUserName());
        //班コード
        group = intent.getStringExtra("group");
        tvGroup = findViewById(R.id.tv_group);
        tvGroup.setText(group);
        //リスト
        idList = intent.getStringArrayListExtra("idList");
        nameList = intent.getStringArrayListExtra("nameList");
        gumAmountList = intent.getStringArrayListExtra("gumAmountList");
        // The tapping date pairs arrive as a TappingDateHelper binder in the extras; its list is
        // index-aligned with idList, nameList and gumAmountList.
        tappingDateList = ((TappingDateHelper) intent.getExtras().getBinder("tappingDateList")).getData();
        intent.getExtras().clear();

        //----- 合格リスト情報作成
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // All four lists are read at index i, so each must be at least as long as idList or get
        // throws.
        for (int i = 0; i < idList.size(); i++) {
            GumTraceCsOutputQRActivity.DataDetail data = new GumTraceCsOutputQRActivity.DataDetail();
            data.smallholderUserId = idList.get(i);       //ID
            data.smallholderUserName = nameList.get(i);         //NAME
            //生ゴム量
            int amount = 0;
            String amountStr = "0";
            // A null or empty amount is treated as 0. Any other text must parse as an integer, or
            // Integer.valueOf throws NumberFormatException. The parsed value is only used for the
            // comma-formatted display text.
            if (gumAmountList.get(i) != null && !gumAmountList.get(i).isEmpty()) {
                amountStr = gumAmountList.get(i);
            }
            amount = Integer.valueOf(amountStr);
            String amountCom3 = CommonUtil.integerToStringWith3Comma(amount);
            data.gumAmount = amountCom3;
            //採取日
            data.tappingStartDate = tappingDateList.get(i).first;
            data.tappingEndDate = tappingDateList.get(i).second;

            dataList.add(data);
        }
        // リストを表示
        ListView lv = findViewById(R.id.lv_gum_trace_cs_output_qr_list);
        // The adapter is given dataList itself, so rows appear in the same order as idList.
        ListAdapter adapter = new GumTraceCsOutputQRActivity.ListAdapter(GumTraceCsOutputQRActivity.this, dataList);
        lv.setAdapter(adapter);
    }

    //Qrコードに入れる文字列を作る関数
    private String createQrCodeString(String entryDate, int qrTotal, int qrIndex, int endPos, int startPos) {
        //決まった書式でQrコードを作る
        //データを行毎に\n(改行)で区切り、列を,(カンマ)で区切る
        //id,name,amount,date1,date2
        String str = "-=-=-=-=-=-=-";
        // Because qrTotal goes into every header, a code built before the final count is known
        // must be rebuilt; setQRImage does this for every code but the last.
        str += "\n" + qrTotal;                                      //QRコード数
        str += "\n" + qrIndex;                                      //QRコードNO
        str += "\n" + entryDate;                                    //登録日時
        str += "\n" + sharedData.getUserId_2();                     //登録ユーザID
        str += "\n" + sharedData.getUserName();                     //登録ユーザ名
        str += "\n" + group;                                        //班コード

        // endPos is inclusive and is passed before startPos, so rows startPos..endPos each become
        // one line. The amount written here is the raw string from gumAmountList, not the
        // comma-formatted display value.
        for (int i = startPos; i <= endPos; i++) {
            str += "\n" + idList.get(i);                            //小規模農家ユーザID
            str += "," + nameList.get(i);                           //小規模農家ユーザ名
            str += "," + gumAmountList.get(i);                      //生ゴム量
            str += "," + TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).first);            //乾期採取開始日
            str += "," + TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).second);            //乾期採取終了日
        }
        // The whole text, marker included, is passed through CipherUtil.encode2str; the length of
        // this result is what setQRImage compares against 700.
        str = CipherUtil.encode2str(str);

        return str;
    }

    /**
     * QR画像生成
     */
    private void setQRImage() {
        // qrCount restarts at 1 on each call and grows whenever a chunk overflows; the outer loop
        // re-reads it on every pass.
        qrCount = 1;

        //生成したQR画像を一時的に入れておく
        List<Bitmap> QR = new ArrayList<>();
        // 先行QRの範囲(開始位置, 終了位置)
        List<int[]> ranges = new ArrayList<>();

        //生成用文字列を作成
        int startPosCount = 0;
        int endPosCount = 0;
        for (int outerIndex = 1; outerIndex <= qrCount; outerIndex++) {
            for (int index = startPosCount; index < idList.size(); index++) {
                // Measures the encoded text for rows startPosCount..endPosCount, that is the rows
                // already accepted plus the candidate at endPosCount.
                int dataLength = createQrCodeString(entryDate, qrCount, outerIndex, endPosCount, startPosCount).length();

                // Example with 3 rows, where rows 0–1 encode under 700 but rows 0–2 do not. Rows 0
                // and 0–1 pass, so endPosCount reaches 2. Rows 0–2 fail, giving range {0,1},
                // qrCount 2 and start 2. The next outer pass accepts row 2 alone, endPosCount hits
                // 3, and that code is drawn as 2 of 2.
                if (dataLength < 700) {
                    endPosCount = endPosCount + 1;
                } else {
                    qrCount++;
                    // qrCount is raised here, so the outer loop runs once more for the rows from
                    // endPosCount on. This code is drawn below, once the final count is known.
                    QR.add(null);
                    ranges.add(new int[]{startPosCount, endPosCount - 1});
                    startPosCount = endPosCount;
                    break;
                }
                // Only the last chunk is drawn inside the loop, once the accepted end reaches the
                // list size. It passes endPosCount - 1 because endPosCount already points one past
                // the last accepted row. With an empty idList nothing is added, so no image is
                // shown.
                if (endPosCount == idList.size()) {
                    String srcString = createQrCodeString(entryDate, qrCount, outerIndex, endPosCount - 1, startPosCount);
                    Bitmap bitmap = null;
                    // If generation throws, null is added instead, so the page count still
                    // includes this code.
                    try {
                        bitmap = QRCodeUtil.generateQR(srcString, QRCODE_IMAGE_SIZE);
                    } catch (Exception e) {
                        // 特に処理なし
                    }
                    QR.add(bitmap);
                }
            }
        }

        // 先行のQRを最終的なQRコード数で生成
        for (int i = 0; i < ranges.size(); i++) {
            try {
                QR.set(i, QRCodeUtil.generateQR(createQrCodeString(entryDate, qrCount, i + 1, ranges.get(i)[1], ranges.get(i)[0]), QRCODE_IMAGE_SIZE));
            } catch (Exception e) {
                // A failed generation leaves the image null. It still counts, so the page labels
                // keep their count and that ImageView shows no image.
            }
        }

        // QR画像生成(複数枚対応)
        int counter = 1;
        // Each entry gets a label above its image reading position over QR.size(), e.g. 2/3; a
        // null bitmap leaves its ImageView empty.
        for (Bitmap b : QR) {
            TextView pageNum = new TextView(this);
            LinearLayout.LayoutParams numLayoutParams = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 20 above each label and 40 below each image keep consecutive
            // codes apart.
            numLayoutParams.setMargins(0, 20, 0, 0);
            pageNum.setLayoutParams(numLayoutParams);
            // Colorオブジェクト取得
            int color = getColor(R.color.text_view_text);
            pageNum.setTextColor(color);
            qrLinearLayout.addView(pageNum);
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 40);
            imageView.setLayoutParams(layoutParams);
            pageNum.setText(counter + "/" + QR.size());
            imageView.setImageBitmap(b);
            qrLinearLayout.addView(imageView);
            counter++;
        }

        // QRコード数が2枚以上
        if (qrCount > 1) {
            // メッセージ表示
            // 情報 集荷
            String msg = String.format(this.getString(R.string.msg_gum_trace_output_qr_display), qrCount);
            DialogUtil.alertDialogModalOkButton(this
                    , this.getString(R.string.dialog_title_info)
                    , R.drawable.information
                    , msg
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 何もなし
                        }
                    });
        }
    }

    /**
     * 合格リスト表示Data
     */
    public class DataDetail {
        /**
         * 小規模農家ユーザID
         */
        public String smallholderUserId = null;
        /**
         * 小規模農家ユーザ名
         */
        public String smallholderUserName = null;
        /**
         * 生ゴム量
         * 整数のみ
         */
        public String gumAmount = null;
        /**
         * 採取日
         */
        public LocalDate tappingStartDate = LocalDate.MIN;
        /**
         * 採取日
         */
        public LocalDate tappingEndDate = LocalDate.MIN;
    }

    /**
     * 合格リスト表示用クラス
     */
    class ListAdapter extends ArrayAdapter<DataDetail> {

        private LayoutInflater inflater;
        /**
         * Holds the same list given to super, so reading it by position gives the same row as
         * getItem.
         */
        List<DataDetail> dataList;

        /**
         * Resource id 0 is passed to super because getView inflates the row layout itself.
         */
        public ListAdapter(Context context, List<DataDetail> dataList) {
            super(context, 0, dataList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and a new one is inflated only when convertView
            // is null; all four columns are set again below, so no stale text stays.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_gum_trace_cs_output_qr_list_row, parent, false);
            }
            DataDetail data = getItem(position);

            {
                TextView tv1 = convertView.findViewById(R.id.col1);
                TextView tv2 = convertView.findViewById(R.id.col2);
                tv1.setText(dataList.get(position).smallholderUserName);
                tv2.setText(dataList.get(position).gumAmount);
            }
            {
                TextView tv3 = convertView.findViewById(R.id.col3);
                TextView tv4 = convertView.findViewById(R.id.col4);
                // Dates use the display format here, while the QR text uses
                // getDateStringForInternal for the same values.
                tv3.setText(TappingDateHelper.getDateStringForDisplay(dataList.get(position).tappingStartDate));
                tv4.setText(TappingDateHelper.getDateStringForDisplay(dataList.get(position).tappingEndDate));
            }

            return convertView;
        }
    }

    /**
     * onResumeイベント
     */
    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the codes built in onCreate or by the last button press
        // stay on screen.
        super.onResume();
    }

    /**
     * onClickイベント
     * ボタンClickイベントの処理を記述
     */
    @Override
    public void onClick(View view) {

        Intent intent;

        switch (view.getId()) {
            //画像表示Button
            case R.id.btn_display_qr:
                // QR画像 複数枚 判定
                if (qrCount > 1) {
                    // QR画像再生成
                    clearCheckDialog(this);
                    // With several codes the redraw goes through clearCheckDialog, which runs the
                    // same clear, restamp and regenerate steps as the single-code path below.
                    return;
                }

                // Old views are removed first because setQRImage appends to the area; the fresh
                // UTC timestamp then goes into every code's header.
                qrLinearLayout.removeAllViews();
                String date = DatetimeUtil.getUTCDatetimeStr();
                entryDate = date;
                tvEntryDate.setText(DatetimeUtil.convertUTCToLocalTimeStr(date).substring(0, 16));

                // QR画像生成
                setQRImage();
                break;
            //QR読込 & 判定Button
            case R.id.btn_input_confirm_qr:
                // The reader screen is given the same lists this screen received, plus the current
                // entryDate, which matches the date inside the codes now shown.
                intent = new Intent(this, GumTraceReaderQrCodeActivity.class);
                //引数で渡す
                intent.putExtra("entryDate", entryDate);             //入力日時
                intent.putExtra("entryUserId", sharedData.getUserId_2());            //入力者ID
                intent.putExtra("entryUserName", sharedData.getUserName());          //入力者名
                intent.putExtra("group", group);                     //班コード
                intent.putStringArrayListExtra("idList", (ArrayList<String>) idList);     //小規模農家ユーザID
                intent.putStringArrayListExtra("nameList", (ArrayList<String>) nameList); //小規模農家ユーザ名
                intent.putStringArrayListExtra("gumAmountList", (ArrayList<String>) gumAmountList); //生ゴム量

                Bundle bundle = new Bundle();
                // Tapping dates are wrapped in a new TappingDateHelper binder, the same form in
                // which initControl reads them.
                bundle.putBinder("tappingDateList", new TappingDateHelper(tappingDateList));
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            //ログアウト
            case R.id.tv_login_user:
                // Taps on the login user view end up here and ask for logout confirmation.
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }


    /**
     * 画像表示Button押下
     *
     */
    private void clearCheckDialog(Context context) {
        // No dialog is shown here; it clears the image area, stamps a new UTC entry date on screen
        // and regenerates every code with it.
        qrLinearLayout.removeAllViews();
        //登録日時
        String date = DatetimeUtil.getUTCDatetimeStr();
        entryDate = date;
        tvEntryDate.setText(DatetimeUtil.convertUTCToLocalTimeStr(date).substring(0, 16));

        // QR画像生成
        setQRImage();
    }

    /**
     * Loaderコールバック
     * メッセージ情報取得開始
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(final int id, final Bundle args) {
        // Stays null for any id other than LOADER_MESSAGE.
        Loader<HttpGumResponse> loader = null;

        switch (id) {
            case LOADER_MESSAGE:
                loader = MessageInfoUtil.createRequest(this);
                break;
            default:
                break;
        }
        return loader;
    }

    /**
     * Loaderコールバック
     * メッセージ情報取得終了
     */
    @Override
    public void onLoadFinished(final Loader<HttpGumResponse> loader
            , final HttpGumResponse response) {
        // The loader is destroyed right after delivery, so a later initLoader with the same id
        // starts a new request instead of returning this result again.
        int id = loader.getId();
        // Loaderの破棄
        loaderManager.destroyLoader(id);

        // Progress SpinnerDialog終了
        endProgressDialog();

        switch (id) {
            case LOADER_MESSAGE: {
                // メッセージ情報をView設定
                TextView message = findViewById(R.id.tv_message);
                TextView messageCount = findViewById(R.id.tv_message_count);
                FrameLayout messageBase = findViewById(R.id.form_message2);

                // メッセージ取得処理
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), response, messageBase, message, messageCount);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loaderコールバック
     * Loader Reset時イベント
     */
    @Override
    public void onLoaderReset(final Loader<HttpGumResponse> loader) {
    }

}

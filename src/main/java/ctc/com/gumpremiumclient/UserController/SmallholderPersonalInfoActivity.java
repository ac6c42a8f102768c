/*
 * Runs a two-page form where a smallholder enters identity data (KTP number, KTP name, birthday,
 * phone, address) on page one and bank and NPWP data on page two. The form then registers the data
 * on the server or updates it, depending on the boolean "add" intent extra. onCreate reads the
 * mode, builds the controls and calls setInitData, which starts loaders for messages, the bank
 * master and, in update mode only, the stored personal info. onLoadFinished sends each finished
 * loader id to its own response handler. The page-one button validates fields and copies them into
 * member strings, and the page-two button validates the rest and opens a confirmation whose Yes
 * starts the register or update loader. The request builders read those member strings, so the
 * button handlers must fill them before those loaders are started.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Logic.HttpBankHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpSmallholderPersonalInfoRegistHelper;
import ctc.com.gumpremiumclient.Logic.HttpUserPersonalInfoByIdHelper;
import ctc.com.gumpremiumclient.Logic.HttpUserPersonalInfoUpdateByIdHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpBankResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpSmallholderPersonalInfoRegistResponse;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoByIdResponse;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoUpdateByIdResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Sustainability.QuestionnaireActivity;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 小口個人情報登録画面。
 */
public class SmallholderPersonalInfoActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    /**
     * Log tag written by each response handler when the HTTP status is not 200.
     */
    private final String TAG = "SmallholderPersonalInfoActivity";

    /**
     * Loader ids shared by onCreateLoader and onLoadFinished, which both switch on them, so every
     * value here must stay distinct.
     */
    private static final int LOADER_MESSAGE = 1;    // メッセージ情報取得

    private static final int LOADER_GET_BANKS = 2;  // 銀行情報取得

    /**
     * Started only from the confirmation dialog's Yes button in add mode, never at startup.
     */
    private static final int LOADER_ADD_PERSONAL = 3;   // 個人情報登録

    /**
     * Started at startup only in update mode, to prefill both pages with the stored data.
     */
    private static final int LOADER_GET_PERSONAL = 4;   // 個人情報取得

    /**
     * Started only from the confirmation dialog's Yes button in update mode.
     */
    private static final int LOADER_UPDATE_PERSONAL = 5;    // 個人情報更新

    // ScrollViewコントロール
  	private ScrollView      scrollView;

    // 初回ログイン時のブロック
    private LinearLayout    layoutPersonal;
    /**
     * layoutMobilePhone is hidden in add mode, and layoutBank is page two, which stays hidden
     * until the page-one button passes validation.
     */
    private LinearLayout    layoutMobilePhone, layoutBank;
    /**
     * btnBankInput moves from page one to page two; btnRegist is shown only on page two, is
     * relabelled for update mode and is enabled or disabled by controlRegist.
     */
    private Button          btnRegist , btnBankInput;
    /**
     * Lets the user confirm an empty NPWP number so the register button can be enabled without one
     * being typed.
     */
    private CheckBox        ckNpwpEmpty;

    // 個人情報画面入力項目
    private EditText        edKtpId;                    // KTP番号
    private EditText        edKtpName;                  // KTP名前
    private TextView        tvBirthday;                 // 生年月日
    private EditText        edPhoneNumber;              // 電話番号
    private EditText        edAddress;                  // 住所

    // 口座引き落とし画面入力項目
    private EditText        edBankName;                 // 銀行名
    /**
     * A Spinner despite its prefix; its items are the placeholder, individual and enterprise
     * labels, and the request builders turn the chosen label into a code.
     */
    private Spinner         edRecipientClassification;  // 受取人区分
    private EditText        edAccountHolder;            // 口座名義
    private EditText        edAccountNumber;            // 口座番号
    private EditText        edNpwpNumber;               // NPWP番号

    // 銀行選択ダイアログ
    private AlertDialog.Builder bankDialog;

    // 入力内容
    private String          ktpId = null;
    private String          ktpName = null;
    /**
     * Holds the yyyy/MM/dd text copied from tvBirthday; the request builders strip the slashes, so
     * 2001/03/05 is sent as 20010305.
     */
    private String          birthday;
    private String          phoneNumber = null;
    private String          address = null;
    /**
     * Display name copied from edBankName on register and shown in the confirmation; the server
     * receives bankCode, not this name.
     */
    private String          bankName = null;
    /**
     * Bank code taken from the bank master map, set either by picking in the bank dialog or by the
     * stored personal info in update mode.
     */
    private String          bankCode = null;
    /**
     * Spinner label text, not a code; it is compared with the individual label to choose A0, and
     * any other label gives E0.
     */
    private String          selectedRecipientClassification = null;
    private String          accountHolder = null;
    private String          accountNumber = null;
    /**
     * Kept current by the NPWP text watcher on every change and copied again when register is
     * pressed.
     */
    private String          npwpNumber = null;
    /**
     * Stays null until the checkbox is first clicked; controlRegist treats null the same as
     * unchecked.
     */
    private Boolean         npwpEmpty;      // NPWP番号空白チェックボックスの選択判定

    /**
     * Kept so the register request can read the authorizedToken extra when it builds its header.
     */
    private Intent          intent;

    // 登録(true)/更新(false)モード
    private boolean         flagAddMode = false;

    // 表示画面
    private int             currentPage = 0;    // 0:ユーザ入力,1:口座引き落とし入力

    /**
     * functionId is assigned before super.onCreate, and MessageInfoUtil.response receives it later
     * when the message loader finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 機能ID
        functionId = Constant.FunctionID.SMALLHOLDER_INFO_UPDATE;

        super.onCreate(savedInstanceState);

        // Classの関連付け
        setContentView(R.layout.activity_smallholder_personalinfo);

        // 引数解析
        intent = getIntent();
        // The mode must be known before initActivity and initControl run, because the title text,
        // the button label and the phone block all branch on it.
        flagAddMode = getIntent().getBooleanExtra("add", false);

        // アクティビティの初期化
        initActivity(getTitlename(), false, MenuActivity.class);

        // コントロールの初期化
        initControl();

        // Network loads start only after every view has been looked up, because the response
        // handlers write straight into those views.
        setInitData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * タイトル取得
     */
    private String getTitlename()
    {
        // Joins the mode title with a page marker; for example, update mode on page two gives the
        // update title followed by (2/2).
        String titleBase;

        // titlename取得
        if (flagAddMode) {
            titleBase = getString(R.string.word_regist_smallholder_personal_info);
        } else {
            titleBase = getString(R.string.word_update_smallholder_personal_info);
        }

        // ページ設定
        String titleMsg;
        // Page zero is the identity page, and any other value is treated as the bank page.
        if (currentPage == 0) {
            titleMsg = "(1/2)";
        } else {
            titleMsg = "(2/2)";
        }

        return titleBase + titleMsg;

    }

    /**
     * Activity共通コントロールの初期化
     */
    private void initControl()
    {
        // ログアウトリンクのイベント登録
        setOnclickListner4Logout(this);

        // お知らせ情報領域の設定
        setupMessageInfo(this);

        // スクロールビューの設定
        this.scrollView   = (ScrollView) findViewById(R.id.scroll_view);

        // ============================================
        // アクティビティ固有コントロール初期化
        // ============================================

        // ボタン取得
        btnBankInput        = (Button) findViewById(R.id.btn_bankinput);
        // The register button keeps its layout text in add mode and shows the update label
        // otherwise.
        btnRegist           = (Button) findViewById(R.id.btn_regist);
        if (flagAddMode == false)
        {
            btnRegist.setText(R.string.word_update);
        }

        // LinearLayoutの取得
        layoutPersonal      = (LinearLayout) findViewById(R.id.personal_info);
        layoutMobilePhone   = (LinearLayout) findViewById(R.id.mobilephone_info);
        // In add mode the phone block is hidden, matching the page-one check and the confirmation
        // text, which both use the phone number only in update mode.
        if (flagAddMode) {
            layoutMobilePhone.setVisibility(View.GONE);
        }
        layoutBank          = (LinearLayout) findViewById(R.id.bank_info);
        // The flow always starts on page one, with the bank block and the register button hidden
        // until the next button passes validation.
        layoutBank.setVisibility(View.GONE);

        btnRegist.setVisibility(View.GONE);
        // ボタンのイベント登録
        setOnclickListner(this, R.id.btn_regist);
        setOnclickListner(this, R.id.btn_bankinput);
        // リンク
        TextView tvBank0 = (TextView) findViewById(R.id.word_link_bank0);
        // Underlined labels that open external bank pages through an ACTION_VIEW intent, so the
        // system browser or app handles them.
        tvBank0.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvBank0.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jenius.com/"))));
        TextView tvBank1 = (TextView) findViewById(R.id.word_link_bank1);
        tvBank1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvBank1.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dbank.co.id/#/digital-onboarding/registrationsteps/"))));
        // 入力項目取得
        edKtpId = (EditText) findViewById(R.id.ktp_id);
        edKtpName = (EditText) findViewById(R.id.ktp_name);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        // Tapping the birthday text opens a date picker, and the chosen date is written back as
        // text rather than kept as a date object.
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, even if a birthday is already shown.
                Calendar c = Calendar.getInstance();
                DatePickerDialog d = new DatePickerDialog(SmallholderPersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months run from zero, so one is added; year 2001, month 2,
                        // day 5 becomes "2001/03/05", which is March.
                        String date = String.format("%d/%02d/%02d", year, month+1, day);
                        tvBirthday.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });
        edPhoneNumber = (EditText) findViewById(R.id.ed_phone_number);
        edAddress = (EditText) findViewById(R.id.ed_address);
        edBankName = (EditText) findViewById(R.id.ed_bank_name);
        setOnclickListner(this, R.id.btn_bank_name);
        // Order matters: index zero is the placeholder that register treats as no selection, and
        // the prefill code looks items up by their label text.
        String[] list = new String[]{
                getString(R.string.word_no_select_data),
                getString(R.string.word_individual),
                getString(R.string.word_enterprise)
        };
        edRecipientClassification = (Spinner) findViewById(R.id.spinner_recipient_classification);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edRecipientClassification.setAdapter(spinnerAdapter);
        edAccountHolder = (EditText) findViewById(R.id.ed_account_holder);
        edAccountNumber = (EditText) findViewById(R.id.ed_account_number);
        edNpwpNumber = (EditText) findViewById(R.id.ed_npwp_number);
        // Keeps npwpNumber and the register button state in sync on every edit, including the
        // setText done by the update-mode prefill.
        edNpwpNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                npwpNumber = s.toString();
                controlRegist();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        ckNpwpEmpty = (CheckBox) findViewById(R.id.check_npwp_empty);
        // Each click copies the checked state into npwpEmpty and recomputes whether register is
        // allowed.
        ckNpwpEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    npwpEmpty = true;
                } else {
                    npwpEmpty = false;
                }
                controlRegist();
            }
        });
    }

    /**
     * 初期データ設定
     */
    private void setInitData() {

        // 進捗ダイアログを表示
        showProgressDialog();

        sharedData.getUserRole();

        // お知らせ情報の検索
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);

        // 銀行等情報の検索
        loaderManager.initLoader(LOADER_GET_BANKS, new Bundle(), this);

        // 更新処理時は個人情報取得
        if (flagAddMode == false) {
            // In update mode three loaders can be in flight at once, and either bank master or
            // personal info may finish first; each response fills the bank name only if the other
            // has already delivered its data.
            loaderManager.initLoader(LOADER_GET_PERSONAL, new Bundle(), this);
        }
    }

	/**
	 * 登録制御
	 */
	private void controlRegist() {
        // Register is enabled when the empty-NPWP box is checked or some NPWP text exists;
        // unchecked with empty text disables it, and a null flag counts as unchecked.
        if ((npwpEmpty != null && npwpEmpty) || (npwpNumber != null && !npwpNumber.isEmpty())) {
            btnRegist.setEnabled(true);
        } else {
            btnRegist.setEnabled(false);
        }
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // Request builders run when a loader is created, so the member strings they read must
        // already be set before initLoader is called with that id.
        switch(id) {
            case LOADER_MESSAGE: return MessageInfoUtil.createRequest(this);
            case LOADER_GET_BANKS: return bankMasterRequest();
            case LOADER_ADD_PERSONAL: return userPersonalInfoRegistRequest();
            case LOADER_GET_PERSONAL: return userPersonalInfoSelectRequest();
            case LOADER_UPDATE_PERSONAL: return userPersonalInfoUpdateRequest();
            default: return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {

        // Each loader is destroyed once its result arrives, so a later initLoader with the same
        // id, such as a second confirmation, creates a new request instead of redelivering the old
        // result.
        int loaderId = loader.getId();

        // レスポンスの取得
        loaderManager.destroyLoader(loaderId);

        // 進捗ダイアログを停止
        endProgressDialog();

        // Each id goes to its handler, and the progress dialog has already been ended whichever
        // loader finished.
        switch(loaderId)
        {
            // 1.お知らせ情報
            case LOADER_MESSAGE:
                // お知らせ情報領域の参照
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout formMessage = (FrameLayout) findViewById(R.id.form_message2);

                // The message handler receives the function id and the current location together
                // with the response and the message views.
                MessageInfoUtil.response(this, this.functionId, getLatitude(), getLongitude(), data, formMessage, tvMessage, tvMessageCount);

                break;

            // 個人情報登録
            case LOADER_ADD_PERSONAL:
                userPersonalInfoRegistResponse(data);
                break;

            // 個人情報取得
            case LOADER_GET_PERSONAL:
                userPersonalInfoSelectResponse(data);
                break;

            // 個人情報更新
            case LOADER_UPDATE_PERSONAL:
                userPersonalInfoUpdateResponse(data);
                break;

            // 銀行情報取得
            case LOADER_GET_BANKS:
                bankMasterResponse(data);
                break;

            // Ids outside the known set are ignored.
            default:
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    /**
     * 個人情報登録リクエスト形成
     */
    private HttpGumAsyncTask userPersonalInfoRegistRequest()
    {
        // Builds the add-mode POST from the values validated and copied by the two button
        // handlers.
        HttpGumRequest request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/userPersonalInfoRegistSmallholder");
        // Connect and read timeouts are ten seconds each (10 * 1000 ms), with a maximum retry
        // count of two.
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.POST);

        //ヘッダの編集
        HashMap<String, String> header = new HashMap<>();
        // A non-empty authorizedToken extra is sent as a bearer header, so "abc" becomes "Bearer
        // abc"; if the extra is absent or empty, the base class header is used.
        if (intent.getStringExtra("authorizedToken") != null && !intent.getStringExtra("authorizedToken").isEmpty()) {
            header.put("authorization", "Bearer " + intent.getStringExtra("authorizedToken"));
            request.setRequestHeader(header);
        } else {
            request.setRequestHeader(getAuthorizationHeader());
        }

        // bodyの編集
        String date = birthday.replace("/", "");
        // Only the individual label yields A0, and everything else yields E0; register blocks the
        // placeholder, so in practice E0 means enterprise.
        String recipientClassificationCode = selectedRecipientClassification.equals(getString(R.string.word_individual)) ? "A0" : "E0";
        // The helper also receives the user id from shared data, which is not one of the form
        // fields.
        request.setRequestData(HttpSmallholderPersonalInfoRegistHelper.CreateRequest(
                ktpId,
                ktpName,
                date,
                address,
                bankCode,
                recipientClassificationCode,
                accountHolder,
                accountNumber,
                npwpNumber,
                sharedData.getUserId_2()
        ));


        return new HttpGumAsyncTask(this, request);
    }

    /**
     * 個人情報検索リクエスト形成
     */
    private HttpGumAsyncTask userPersonalInfoSelectRequest()
    {
        // GET request for the stored personal info of the current user id, using the base class
        // authorization header.
        HttpGumRequest request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/userPersonalInfoByID");
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        request.setMaxRetryCount(2);

        //ヘッダの編集
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        request.setRequestHeader(getAuthorizationHeader());

        // bodyの編集
        request.setRequestData(HttpUserPersonalInfoByIdHelper.CreateRequest(sharedData.getUserId_2()));

        return new HttpGumAsyncTask(this, request);
    }

    /**
     * 個人情報更新リクエスト形成
     */
    private HttpGumAsyncTask userPersonalInfoUpdateRequest()
    {
        // Builds the update-mode POST; unlike register, it includes the phone number and always
        // uses the base class authorization header.
        HttpGumRequest request = new HttpGumRequest();

        // URL + IP
        request.setUrl(BuildConfig.SERVER_URI + "/userPersonalInfoUpdateByID");
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        request.setMaxRetryCount(2);

        //ヘッダの編集
        request.setMethod(HttpGumRequest.RequestMethod.POST);
        request.setRequestHeader(getAuthorizationHeader());

        // bodyの編集
        String date = birthday.replace("/", "");
        String recipientClassificationCode = selectedRecipientClassification.equals(getString(R.string.word_individual)) ? "A0" : "E0";
        // The argument order must match the helper's signature exactly, because every argument
        // here is a plain String.
        request.setRequestData(HttpUserPersonalInfoUpdateByIdHelper.CreateRequest(
                ktpId,
                ktpName,
                date,
                phoneNumber,
                "",
                "",
                address,
                bankCode,
                recipientClassificationCode,
                accountHolder,
                accountNumber,
                npwpNumber,
                sharedData.getUserId_2()
        ));


        return new HttpGumAsyncTask(this, request);
    }

    /**
     * 銀行情報(マスタ)リクエスト形成
     */
    private HttpGumAsyncTask bankMasterRequest()
    {
        // The bank master GET sets no request header, unlike the personal info requests.
        HttpGumRequest request = new HttpGumRequest();

        // URL + IP
        request.setUrl(BuildConfig.SERVER_URI + "/bankMaster");
        request.setConnectTimeout(10 * 1000);
        request.setReadTimeout(10 * 1000);
        request.setMaxRetryCount(2);

        //ヘッダの編集
        request.setMethod(HttpGumRequest.RequestMethod.GET);

        return new HttpGumAsyncTask(this, request);
    }

    /**
     * 個人情報登録レスポンス
     */
    private void userPersonalInfoRegistResponse(HttpGumResponse data)
    {
        /*
         * ●HTTP Code == 200以外の場合
         * 通信異常エラーダイアログを表示します。
         */
        if (data.getStatusCode() != 200)
        {
            // エラー処理
            createCommunicationErrorDialog(LOADER_ADD_PERSONAL);
            Log.d(this.TAG, "910");
            return;
        }

        // Wraps the raw status, header and body so the helper can parse them.
        HttpSmallholderPersonalInfoRegistResponse response = new HttpSmallholderPersonalInfoRegistResponse(data.getStatusCode(), data.getResponseHeader(), data.getResponseBody());

        //ヘッダ受け取り処理＆初期化処理＆解析
        HttpSmallholderPersonalInfoRegistHelper.init();
        // The helper is reset and then parses the response; its results, such as resultCode, are
        // read from static fields afterwards.
        HttpGumError error = HttpSmallholderPersonalInfoRegistHelper.ParseResponse(response);

        // 業務異常
        if (-1 != error.getErrorStringId())
        {
            // Result 504 shows the error and leaves the user on the form to correct it, while any
            // other business error clears the login state and returns to login.
            if ("504".equals(HttpSmallholderPersonalInfoRegistHelper.resultCode))
            {
                showErrorDialog(this, error.getErrorStringId());
                return;
            }

            sharedData.setLoginState(false);
            showErrorDialogWithReturnLogin(this, error.getErrorStringId());
            return;
        }

        // On success an info dialog leads on to the questionnaire screen.
        showInfoDialogToActivity(this, R.string.msg_personal_info_finish, QuestionnaireActivity.class);
    }

    /**
     * 個人情報取得レスポンス
     */
    private void userPersonalInfoSelectResponse(HttpGumResponse data)
    {
        /*
         * ●HTTP Code == 200以外の場合
         * 通信異常エラーダイアログを表示します。
         */
        if (data.getStatusCode() != 200)
        {
            // エラー処理
            createCommunicationErrorDialog(LOADER_GET_PERSONAL);
            Log.d(this.TAG, "910");
            return;
        }

        // Parsing goes through the by-id helper, and the parsed values land in its static
        // searchResult map.
        HttpUserPersonalInfoByIdResponse response = new HttpUserPersonalInfoByIdResponse(data.getStatusCode(), data.getResponseHeader(), data.getResponseBody());

        //ヘッダ受け取り処理＆初期化処理＆解析
        HttpUserPersonalInfoByIdHelper.init();
        HttpGumError error = HttpUserPersonalInfoByIdHelper.ParseResponse(response);

        // 業務異常
        if (-1 != error.getErrorStringId())
        {
            // エラーダイアログを表示してメニューに戻る
            showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
            // Any business error here sends the user back to the menu, because the update form
            // cannot be prefilled.
            return;
        }

        // Static map filled by the helper's parse, keyed by the response ParamKey names.
        HashMap<String , String> result = HttpUserPersonalInfoByIdHelper.searchResult;

        // 取得した個人情報を画面に設定
        String param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.KtpId.getKey());
        edKtpId.setText(param);
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.KtpName.getKey());
        edKtpName.setText(param);
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.Birthday.getKey());
        // The server birthday is eight digits in yyyyMMdd form, so "19800115" becomes
        // "1980/01/15", matching the picker's format.
        String date = param.substring(0, 4) + "/" + param.substring(4, 6) + "/" + param.substring(6, 8);
        tvBirthday.setText(date);
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.PhoneNumber.getKey());
        edPhoneNumber.setText(param);
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.Address.getKey());
        edAddress.setText(param);
        // 銀行コードから銀行名を取得
        bankCode = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.BankCode.getKey());
        // Finds the name by scanning the map values for the stored code; if the bank master has
        // not arrived yet, bankMasterResponse fills the name later from bankCode.
        if (HttpBankHelper.bankData != null && !HttpBankHelper.bankData.isEmpty()) {
            for (String bankName : HttpBankHelper.bankData.keySet()) {
                if (bankCode.equals(HttpBankHelper.bankData.get(bankName))) {
                    edBankName.setText(bankName);
                    break;
                }
            }
        }
        // 受取人区分
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.Receivecategory.getKey());
        // A0 selects individual and E0 selects enterprise; any other code falls back to the
        // placeholder, which register will then reject.
        ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) edRecipientClassification.getAdapter();
        if (spinnerAdapter != null) {
            if (param.equals("A0")) {
                edRecipientClassification.setSelection(spinnerAdapter.getPosition(getString(R.string.word_individual)));
            } else if (param.equals("E0")) {
                edRecipientClassification.setSelection(spinnerAdapter.getPosition(getString(R.string.word_enterprise)));
            } else {
                edRecipientClassification.setSelection(spinnerAdapter.getPosition(getString(R.string.word_no_select_data)));
            }
        }
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.Bankaccount.getKey());
        edAccountHolder.setText(param);
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.BankNumber.getKey());
        edAccountNumber.setText(param);
        param = result.get(HttpUserPersonalInfoByIdResponse.ParamKey.NpwpNumber.getKey());
        // Setting the text fires the NPWP watcher, which updates npwpNumber and the register
        // button state.
        edNpwpNumber.setText(param);
    }

    /**
     * 個人情報更新レスポンス
     */
    private void userPersonalInfoUpdateResponse(HttpGumResponse data)
    {
        /*
         * ●HTTP Code == 200以外の場合
         * 通信異常エラーダイアログを表示します。
         */
        if (data.getStatusCode() != 200)
        {
            // エラー処理
            createCommunicationErrorDialog(LOADER_UPDATE_PERSONAL);
            Log.d(this.TAG, "910");
            return;
        }

        // Wraps the raw update response for the update helper, which is reset and then parses it.
        HttpUserPersonalInfoUpdateByIdResponse response = new HttpUserPersonalInfoUpdateByIdResponse(data.getStatusCode(), data.getResponseHeader(), data.getResponseBody());

        //ヘッダ受け取り処理＆初期化処理＆解析
        HttpUserPersonalInfoUpdateByIdHelper.init();
        HttpGumError error = HttpUserPersonalInfoUpdateByIdHelper.ParseResponse(response);

        // 業務異常
        if (-1 != error.getErrorStringId())
        {
            // Results 503 and 504 show the error and keep the user on the form, while other
            // business errors return to the menu.
            if ("503".equals(HttpUserPersonalInfoUpdateByIdHelper.resultCode)
                    || "504".equals(HttpUserPersonalInfoUpdateByIdHelper.resultCode))
            {
                showErrorDialog(this, error.getErrorStringId());
                return;
            }

            // エラーダイアログを表示してメニューに戻る
            showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
            return;
        }

        // 更新完了ダイアログを表示してメニューに戻る
        showInforDialogWithRetuenMenu(this, R.string.msg_personal_info_update_finish);
    }

    /**
     * 銀行等情報(マスタ)レスポンス
     */
    private void bankMasterResponse(HttpGumResponse data)
    {
        /*
         * ●HTTP Code == 200以外の場合
         * 通信異常エラーダイアログを表示します。
         */
        if (data.getStatusCode() != 200)
        {
            // エラー処理
            createCommunicationErrorDialog(LOADER_GET_BANKS);
            // On a status other than 200 the bank dialog is never built, so the bank name button
            // does nothing.
            Log.d(this.TAG, "910");
            return;
        }

        HttpBankResponse response = new HttpBankResponse(data.getStatusCode(), data.getResponseHeader(), data.getResponseBody());

        //ヘッダ受け取り処理＆初期化処理＆解析
        HttpBankHelper.init();
        HttpGumError error = HttpBankHelper.ParseResponse(response);

        // 業務異常
        if (-1 != error.getErrorStringId())
        {
            // In add mode a failed bank load also clears the login state before leaving for the
            // menu.
            if (flagAddMode) {
                sharedData.setLoginState(false);
            }

            showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
            return;
        }

        // 銀行情報が取得できなかった場合
        if (HttpBankHelper.bankData.size() < 1) {
            // An empty bank list is handled like an error, because register could never pass the
            // bank check.
            if (flagAddMode) {
                sharedData.setLoginState(false);
            }

            showErrorDialogWithRetuenMenu(this, R.string.error_get_bank_data_list_nodata);
            return;
        }

        // The builder is kept and shown on each tap of the bank name button, so the dialog exists
        // only after this point is reached.
        bankDialog = new AlertDialog.Builder(this);

        bankDialog.setTitle(R.string.word_bank_select);
        int count = 0;
        // The array is sized to the map and filled in the map's key iteration order, which is the
        // order shown in the dialog.
        final String[] bankNames = new String[HttpBankHelper.bankData.size()];
        for (String bankName : HttpBankHelper.bankData.keySet()) {
            bankNames[count] = bankName;
            // Covers the case where personal info arrived first and set bankCode before the bank
            // names were known.
            if (bankCode != null && bankCode.equals(HttpBankHelper.bankData.get(bankName)))
            {
                edBankName.setText(bankName);
            }
            count++;
        }
        // A pick stores the code for the request and the name for display and validation.
        bankDialog.setItems(bankNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position, and it indexes the same array passed to setItems.
                String selectedBank = bankNames[which];
                bankCode = HttpBankHelper.bankData.get(selectedBank);
                edBankName.setText(selectedBank);
            }
        });
    }

    /**
     * 通信異常エラーダイアログの設定
     */
    private void createCommunicationErrorDialog(int request_type)
    {
        // Shows the common status error dialog; its listener only clears the shared current dialog
        // reference when a button is tapped.
        DialogUtil.createErrorStatusDialog(this, new NoLoginDialogEventListener());
    }

    /**
     * 個人情報登録・更新確認ダイアログ
     */
    private void createDialog(Context context)
    {
        // The base message depends on the mode, and an empty NPWP switches it to the variant for a
        // missing number.
        int dialogMessage;
        // 登録メッセージを設定
        dialogMessage = flagAddMode ? R.string.msg_personal_info_check1 : R.string.msg_personal_info_update_check1;
        // NPWP番号が未入力の場合は特別メッセージを設定
        String npwpText = npwpNumber;
        // A null or empty NPWP is shown as the empty-word label instead of a blank value.
        if (npwpText == null || npwpText.isEmpty()) {
            dialogMessage = flagAddMode ? R.string.msg_personal_info_check3 : R.string.msg_personal_info_update_check3;
            npwpText = getString(R.string.word_empty);
        }
        // メッセージ作成
        String msg = getString(dialogMessage) +
                "\n\n" + getString(R.string.word_ktp_id) + "：" + ktpId +
                "\n" + getString(R.string.word_ktp_name) + "：" + ktpName +
                "\n" + getString(R.string.word_birthday) + "：" + birthday;
        // 携帯電話番号（更新時のみ）
        if (!flagAddMode) {
            // The phone line appears only in update mode, matching the page-one validation.
            msg += "\n" + getString(R.string.word_smallholder_entry_phone) + "：" + phoneNumber;
        }
        msg +=
                // 住所
                "\n" + getString(R.string.word_address) + ":" + address +
                // 銀行名
                "\n" + getString(R.string.word_bank_name) + "：" + bankName +
                // 受取人区分
                "\n" + getString(R.string.word_recipient_classification) + "：" + selectedRecipientClassification +
                // 口座名義
                "\n" + getString(R.string.word_account_holder) + "：" + accountHolder +
                // 口座番号
                "\n" + getString(R.string.word_account_number) + "：" + accountNumber +
                // NPWP番号
                "\n" + getString(R.string.word_npwp_number) + "：" + npwpText;

        // Yes shows progress and starts the register or update loader, and No only closes the
        // dialog.
        DialogUtil.alertDialogYesNo(
                context,
                getString(R.string.dialog_title_info),
                msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showProgressDialog();

                        // 登録処理
                        if (flagAddMode) {
                            // Because onLoadFinished destroys each loader, confirming again after
                            // a failed attempt sends a fresh request.
                            loaderManager.initLoader(LOADER_ADD_PERSONAL, new Bundle(), SmallholderPersonalInfoActivity.this);
                        }
                        // 更新処理
                        else {
                            loaderManager.initLoader(LOADER_UPDATE_PERSONAL, new Bundle(), SmallholderPersonalInfoActivity.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
    }

    /**
     * onClick処理を定義
     * @param view
     */
    @Override
    public void onClick(View view) {

        // クリックした対象のIDごとに処理を分ける
        switch (view.getId()) {
            // The logged-in user label triggers the logout confirmation.
            case R.id.tv_login_user:
                // ログアウト
                makeLogoutConfirmDialog();
                break;

            // Does nothing until bankMasterResponse has built the dialog.
            case R.id.btn_bank_name:
                if (bankDialog != null) {
                    bankDialog.show();
                }
                break;

            // 次へボタン押下時
            case R.id.btn_bankinput:
                // KTP番号
                if (edKtpId.getText().toString().length() != 16) {
                    // Reached when the KTP number is not exactly 16 characters long, so 15 and 17
                    // both fail; each check stops at the first failure.
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_ktpId));
                    break;
                }
                // KTP名前
                if (edKtpName.getText().toString().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_ktpName));
                    break;
                }
                // 生年月日
                if (tvBirthday.getText().toString().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_birthday));
                    break;
                }
                // The phone check runs only in update mode and needs at least nine characters; its
                // return has the same effect as the break used elsewhere.
                if (!flagAddMode) {
                    if (edPhoneNumber.getText().toString().length() < 9)
                    {
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_user_entry_input_miss_update_phone_number));
                        return;
                    }
                }
                // データセット
                ktpId = edKtpId.getText().toString();
                // Values are copied only after every page-one check passes, so the request
                // builders later see validated text.
                ktpName = edKtpName.getText().toString();
                birthday = tvBirthday.getText().toString();
                phoneNumber = edPhoneNumber.getText().toString();
                // Switching to page two updates the title marker to (2/2) and swaps the visible
                // block and buttons.
                currentPage = 1;
                setTitle(getTitlename());
                layoutBank.setVisibility(View.VISIBLE);
                layoutPersonal.setVisibility(View.GONE);
                // ボタン表示制御
                btnBankInput.setVisibility(View.GONE);
                btnRegist.setVisibility(View.VISIBLE);
                // Recomputes the register button state, since the NPWP field or checkbox may
                // already hold a value.
                controlRegist();

                // Starts page two at its top instead of at the previous scroll position.
                scrollView.scrollTo(0, 0);
                break;
            // 登録ボタン押下
            case R.id.btn_regist:
                // Page-two checks run in the order address, bank, classification, holder, account
                // number and NPWP, and only the first failure is reported.
                if (edAddress.getText().toString().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_address));
                    break;
                }
                // A bank name equal to the placeholder text counts as no bank chosen.
                if (edBankName.getText().toString().equals(getString(R.string.word_no_select_data))) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noselect_bankName));
                    break;
                }
                // Index zero of the spinner is the placeholder, so leaving it selected is rejected
                // here.
                if (edRecipientClassification.getSelectedItem().toString().equals(getString(R.string.word_no_select_data))) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noselect_recipient_classification));
                    break;
                }
                if (edAccountHolder.getText().toString().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_account_holder));
                    break;
                }
                if (edAccountNumber.getText().toString().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_account_number));
                    break;
                }
                String npwp = edNpwpNumber.getText().toString();
                if (!npwp.isEmpty() && !npwp.matches("^[0-9]{2}\\.[0-9]{3}\\.[0-9]{3}\\.[0-9]-[0-9]{3}\\.[0-9]{3}")) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_npwp));
                    break;
                }
                // Fields are copied only after every check passes, so the confirmation text and
                // the request builders use the same values.
                address = edAddress.getText().toString();
                bankName = edBankName.getText().toString();
                selectedRecipientClassification = (String) edRecipientClassification.getSelectedItem();
                accountHolder = edAccountHolder.getText().toString();
                accountNumber = edAccountNumber.getText().toString();
                npwpNumber = edNpwpNumber.getText().toString();

                createDialog(this);
                break;
        }
    }

    /**
     * 戻るボタン連動
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back on page two returns to page one without leaving the screen; on page one, add mode
      // goes to login and update mode goes to the menu.
      switch(keyCode){
          //戻る―ボタン押した時の処理
          case KeyEvent.KEYCODE_BACK:
              // 2ページ目表示中は1ページ目に戻る
              if (currentPage > 0) {
                  // Restores page one's title, blocks and buttons, the reverse of the next-button
                  // handler.
                  currentPage = 0;
                  // 画面表示設定
                  setTitle(getTitlename());
                  layoutPersonal.setVisibility(View.VISIBLE);
                  layoutBank.setVisibility(View.GONE);
                  btnBankInput.setVisibility(View.VISIBLE);
                  btnRegist.setVisibility(View.GONE);
                  // Returning false here does not pass the back key to the superclass handler.
                  return false;
              }

              // ログインから処理された場合はログイン画面へ戻る
              if (flagAddMode) {
                  execReturnToLogin();
                  return false;

              }
              // メニュー画面へ戻る
              execReturnToMenu();

              return false;
          default:
              break;
      }
      return super.onKeyDown(keyCode, event);
    }

    /**
     * 通信異常エラーダイアログ用ハンドル
     */
    private class NoLoginDialogEventListener implements DialogInterface.OnClickListener
    {
        /**
         * Clears the shared current-dialog reference that the base class keeps while a dialog is
         * shown.
         */
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // ダイアログフラグを落とす
            BaseActivity.currentDialog = null;
        }
    }
}

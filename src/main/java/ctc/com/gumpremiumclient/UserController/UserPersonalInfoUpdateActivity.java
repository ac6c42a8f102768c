/*
 * Shows and edits the logged-in user's personal record, with the layout and required fields chosen
 * by the role code held in sharedData. onCreate turns away sessions that are not logged in and
 * shows the panels for role "9", "6" or "11". setInitData then starts loaders for notices and the
 * personal record, plus factories or banks depending on role. Each result comes back through
 * onLoadFinished, which destroys that loader and passes the response to a handler that fills the
 * widgets. Register validates the form, copies widget values into fields and asks for
 * confirmation; only then does the update loader build its request from those copies, and role "9"
 * reaches it through two pages.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpBankHelper;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpUserPersonalInfoByIdHelper;
import ctc.com.gumpremiumclient.Logic.HttpUserPersonalInfoUpdateByIdHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpBankResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoByIdResponse;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoUpdateByIdResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.FactoryMasterUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 個人情報更新画面
 */
public class UserPersonalInfoUpdateActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    /**
     * Log tag for the debug lines written when a response status is not 200.
     */
    private final String TAG = UserPersonalInfoUpdateActivity.class.getSimpleName();
    /**
     * Loader IDs. onCreateLoader builds a request for each ID and onLoadFinished dispatches on the
     * same ID, so each value must stay unique. Because onLoadFinished destroys each finished
     * loader, a later initLoader with the same ID starts a fresh request instead of handing back
     * the earlier result.
     */
    private static final int LOADER_MESSAGE						= 1;
    private static final int LOADER_GET_BANKS                   = 2;
    private static final int LOADER_GET_FACTORIES				= 3;
    private static final int LOADER_GET_PERSONAL                = 4;
    private static final int LOADER_POST_PERSONAL               = 5;
    /**
     * Built only after bankMasterResponse parses a non-empty bank list. It stays null otherwise,
     * and the bank-select button then does nothing.
     */
    private AlertDialog.Builder bankDialog;

    //入力
    private EditText edKtpId;
    private EditText edKtpName;
    private TextView tvBirthday;
    private EditText edPhoneNumber;
    private EditText edMailaddress;
    private Spinner spinnerDefaultFactory;
    private TextView tvGrade;
    private EditText edAddress;
    private EditText edBankName;
    private EditText edAccountHolder;
    private EditText edAccountNumber;
    private EditText edNpwpNumber;
    private CheckBox ckNpwpEmpty;
    private Spinner edRecipientClassification;
	private Button btnBankName;
    /**
     * Null until the NPWP-empty checkbox is first clicked; controlRegist treats null the same as
     * false.
     */
    private Boolean npwpEmpty;

    /**
     * For role "9", layoutPersonal is page one and layoutBank is page two. onClick and onKeyDown
     * swap their visibility.
     */
    private LinearLayout layoutPersonal;
    private LinearLayout layoutBank;
    private LinearLayout layoutCollector;
    private LinearLayout layoutAssistant;
    private LinearLayout layoutDealer;

    private TextView tvLinkBank;
    private Button btnBankInput;
    private Button btnRegist;


    private Intent intent;

    //フラッドデータ
    private String ktpId = null;
    /**
     * These personal fields hold values copied from the widgets only after validation passes. The
     * update request and the confirmation message read these copies, not the widgets.
     */
    private String ktpName = null;
    /**
     * Kept in the picker's yyyy/MM/dd display form. userPersonalInfoUpdateRequest strips the
     * slashes, so 2001/03/09 is sent as 20010309.
     */
    private String birthday;
    private String phoneNumber = null;
    private String mailaddress = null;
    /**
     * Assigned twice. First it comes from the fetched record and is used to preselect the spinner
     * whenever the factory list arrives. On register it is overwritten with the spinner text, or
     * with an empty string for roles other than "11".
     */
    private String defaultFactory = null;
    private String address = null;

    //BANKデータ
    private String[] bankNames = null;
    /**
     * Filled only on register from the bank-name field and used only in the confirmation message;
     * the request sends bankCode instead.
     */
    private String bankName = null;
    /**
     * The code that is actually sent. It is set from the fetched record and replaced when the user
     * picks a bank in the dialog, by looking up the chosen name in HttpBankHelper.bankData.
     */
    private String bankCode = null;
    /**
     * Holds the spinner's display label after register. It is then replaced in place by A0 or E0
     * when the update request is built.
     */
    private String selectedRecipientClassification = null;
    private String accountHolder = null;
    private String accountNumber = null;
    /**
     * Kept in step with the NPWP field by its text watcher, so controlRegist can react while the
     * user types.
     */
    private String npwpNumber = null;

    /**
     * functionId is later passed to the notice and factory response handlers, together with the
     * location from getLatitude and getLongitude.
     */
    @Override
    protected void onCreate( Bundle bundle ) {
        // 機能ＩＤ設定
        functionId = Constant.FunctionID.USER_PERSONAL_INFO_UPDATE;

        useGPS = true;

        super.onCreate( bundle );

        // A missing or logged-out session goes to the login screen and returns before any layout,
        // widget field or loader is set up.
        if ( ( sharedData == null ) || sharedData.isLoginState() != true ) {
            //ログイン画面を表示する
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
            return;
        }

        setContentView(R.layout.activity_user_personalinfo_update);
        setOnclickListner4Logout(this);
        intent = getIntent();
        btnBankInput = (Button)findViewById(R.id.btn_bankinput);
        btnRegist = (Button)findViewById(R.id.btn_regist);
        layoutPersonal = (LinearLayout)findViewById(R.id.personal_info);
        layoutBank = (LinearLayout)findViewById(R.id.bank_info);
        layoutCollector = (LinearLayout)findViewById(R.id.collector_pain);
        layoutAssistant = (LinearLayout)findViewById(R.id.assistant_pain);
        layoutDealer = (LinearLayout)findViewById(R.id.dealer_pain);


        // The bank panel starts hidden for every role; only the role "9" bank-input button reveals
        // it as page two.
        layoutBank.setVisibility(View.GONE);
        String role = sharedData.getUserRole();
        //リレンチマンが選択されている場合、集金画面(金融機関関連の入力等が必要)
        if ("9".equals(role)) {
            // Role "9" starts on page one. The title carries (1/2), the register button is hidden,
            // and the bank-input button is the action wired here.
            initActivity(getString(R.string.word_update_user_personal_info)+"(1/2)", false, MenuActivity.class);
            btnRegist.setVisibility(View.GONE);
            layoutDealer.setVisibility(View.GONE);
            layoutAssistant.setVisibility(View.GONE);
            layoutCollector.setVisibility(View.VISIBLE);
            setOnclickListner(this, R.id.btn_bankinput);

            tvLinkBank = (TextView) findViewById(R.id.word_link_bank_webpage);
            tvLinkBank.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // The underlined label opens an external web page through ACTION_VIEW, handled by
            // whatever app the system picks.
            tvLinkBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.jenius.com/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });


        } else if ("6".equals(role)) {
            // Role "6" gets a single page: the bank-input button is hidden and register is wired
            // directly.
            initActivity(getString(R.string.word_update_user_personal_info), false, MenuActivity.class);
            btnBankInput.setVisibility(View.GONE);
            layoutDealer.setVisibility(View.VISIBLE);
            layoutAssistant.setVisibility(View.GONE);
            layoutCollector.setVisibility(View.GONE);
            setOnclickListner(this, R.id.btn_regist);


            tvLinkBank = (TextView) findViewById(R.id.word_link_bank_webpage);
            tvLinkBank.setVisibility(View.GONE);

        } else if("11".equals(role)) {
            // Role "11" also gets a single page, with the assistant panel instead of the dealer
            // panel.
            initActivity(getString(R.string.word_update_user_personal_info), false, MenuActivity.class);
            btnBankInput.setVisibility(View.GONE);
            layoutDealer.setVisibility(View.GONE);
            layoutAssistant.setVisibility(View.VISIBLE);
            layoutCollector.setVisibility(View.GONE);
            setOnclickListner(this, R.id.btn_regist);

            tvLinkBank = (TextView) findViewById(R.id.word_link_bank_webpage);
            tvLinkBank.setVisibility(View.GONE);
        }

        // A role other than "9", "6" and "11" enters none of the branches above, so initActivity
        // is not called and no button listener is attached. setInitData still runs.
        setInitData();
    }

    /**
     * Starts the background loads and wires the input widgets. Every loader result calls
     * endProgressDialog, so the first result to arrive closes the dialog opened here. This code
     * does not rely on which result comes first: the personal-record handler and the factory
     * handler each try to select defaultFactory.
     */
    private void setInitData() {
        // 通信中ダイアログの表示
        showProgressDialog();


        String role = sharedData.getUserRole();

        //初期メッセージの設定
        setupMessageInfo(this);
        // Notices are requested for every role.
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);

        // 工場情報取得通信
        if ("6".equals(role) || "11".equals(role)) {
            // Only roles "6" and "11" fetch the factory list that fills the default-factory
            // spinner.
            loaderManager.initLoader(LOADER_GET_FACTORIES, new Bundle(), this);
        }

        //個人情報取得
        loaderManager.initLoader(LOADER_GET_PERSONAL, new Bundle(), this);

        // ログインユーザ
        TextView tv_login_user = (TextView) findViewById(R.id.tv_login_user);
        // Clicks on the login-user label go to onClick, which offers logout.
        tv_login_user.setOnClickListener(this);

        //受取区分
        String[] recipientClassification = {
                getString(R.string.word_no_select_data),
                getString(R.string.word_individual),
                getString(R.string.word_enterprise)
        };

        //KTP ID
        edKtpId = (EditText) findViewById(R.id.ktp_id);

        //KTPネーム
        edKtpName = (EditText) findViewById(R.id.ktp_name);

        //誕生日
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);

        // The picker opens on today's date, not on the current birthday text. DatePicker months
        // are zero-based, so month + 1 is written; picking 9 March 2001 gives 2001/03/09.
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(UserPersonalInfoUpdateActivity.this, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tvBirthday.setText(String.format("%d/%02d/%02d", year, month + 1, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //電話番号
        edPhoneNumber = (EditText) findViewById(R.id.ed_phone_number);

        //メールアドレス
        edMailaddress = (EditText) findViewById(R.id.ed_contact_mailaddress);

        //ディーラーではない場合
        if (!"6".equals(role)) {

            // 編集不可に設定
            edMailaddress.setEnabled(false);
        }

        // デフォルト工場
        this.spinnerDefaultFactory = (Spinner) findViewById(R.id.spinner_default_factory);
        // Only role "11" may change the default factory. For other roles the spinner still shows
        // the loaded value but is disabled.
        if (!"11".equals(role)) {

            // 編集不可に設定
            this.spinnerDefaultFactory.setEnabled(false);

        }

        //グレード
        tvGrade = (TextView) findViewById(R.id.grade);

        //住所
        edAddress = (EditText) findViewById(R.id.ed_address);

        //銀行Name
        edBankName = (EditText) findViewById(R.id.ed_bank_name);
        //金融機関選択ボタン
	    btnBankName = (Button) findViewById(R.id.btn_bank_name);
	    // The bank-select button is wired for every role, but it shows nothing until bankDialog
	    // exists, which needs the role "9" bank load.
	    setOnclickListner(this,R.id.btn_bank_name);

        //リレンチマンが選択されている場合、集金画面(金融機関関連の入力等が必要)
        if ("9".equals(role)) {

            //金融機関 リスト取得
            loaderManager.initLoader(LOADER_GET_BANKS, new Bundle(), this);
        }

        //受取区分
        edRecipientClassification = (Spinner) findViewById(R.id.spinner_recipient_classification);
        // Position 0 is the no-selection label, which the role "9" register check rejects. Loaded
        // A0 and E0 values are matched back to the individual and enterprise labels by their text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, recipientClassification);
        // android標準のプルダウンメニュー（スピナー）の動きを指定する
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edRecipientClassification.setAdapter(adapter);

        //口座名義
        edAccountHolder = (EditText) findViewById(R.id.ed_account_holder);

        //口座番号
        edAccountNumber = (EditText) findViewById(R.id.ed_account_number);

        //NPWP番号
        edNpwpNumber = ((EditText)findViewById(R.id.ed_npwp_number));
        // Every change, including the setText from the fetched record, is copied into npwpNumber
        // and re-evaluates the register button.
        edNpwpNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                npwpNumber = charSequence.toString();
                controlRegist();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //NPWP Empty
        ckNpwpEmpty = ((CheckBox)findViewById(R.id.check_npwp_empty));
        // Ticking the box allows register with an empty NPWP; unticking makes register depend on
        // the NPWP text again.
        ckNpwpEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox)view).isChecked()) {
                    npwpEmpty = true;
                } else {
                    npwpEmpty = false;
                }
                controlRegist();
            }
        });

    }

    /**
     * For role "9", register is enabled when the NPWP-empty box is ticked or the NPWP field holds
     * any text. The NPWP format is checked only later in onClick. For other roles the button is
     * left unchanged.
     */
    private void controlRegist() {
        String role = sharedData.getUserRole();
        if ("9".equals(role)) {
            if (npwpEmpty != null && npwpEmpty) {
                btnRegist.setEnabled(true);
            } else if (npwpNumber != null && !npwpNumber.isEmpty()) {
                btnRegist.setEnabled(true);
            } else {
                btnRegist.setEnabled(false);
            }
        }
    }

    /**
     * Builds a fresh request task for the given loader ID; an ID not listed here returns null.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        HttpGumAsyncTask loader = null;

        switch (id) {
            //お知らせ情報取得
            case LOADER_MESSAGE:
                loader = MessageInfoUtil.createRequest(this);
                break;

            //金融機関一覧取得
            case LOADER_GET_BANKS:
                loader = bankMasterRequest();
                break;

            //工場情報取得
            case LOADER_GET_FACTORIES:
                loader = FactoryMasterUtil.createRequest(this);
                break;

            case LOADER_GET_PERSONAL:
                loader = userPersonalInfoSelectRequest();
                break;

            case LOADER_POST_PERSONAL:
                loader = userPersonalInfoUpdateRequest();
                break;
            default:
                break;
        }

        return loader;
    }


    /**
     * Builds the GET that fetches the record for sharedData.getUserId_2(). It carries the
     * authorization header and the same timeout values of 10000 and retry count of 2 as the other
     * requests.
     */
    private HttpGumAsyncTask userPersonalInfoSelectRequest() {
        // URLを設定
        HttpGumRequest req = new HttpGumRequest();

        req.setUrl(BuildConfig.SERVER_URI + "/userPersonalInfoByID");

        // ----------------------------------------
        // 以下は必ず設定すること！
        // ----------------------------------------

        // タイムアウトを設定
        req.setConnectTimeout( 10000 );
        req.setReadTimeout( 10000 );
        // リトライ回数を設定
        req.setMaxRetryCount( 2 );

        // メソッド（GET/POST）を設定
        req.setMethod( HttpGumRequest.RequestMethod.GET );
        // リクエストヘッダを設定
        req.setRequestHeader(getAuthorizationHeader());

        // リクエストデータを設定
        req.setRequestData(HttpUserPersonalInfoByIdHelper.CreateRequest(sharedData.getUserId_2()));

        return new HttpGumAsyncTask( this, req );
    }


    /**
     * Reads only the fields copied in onClick, never the widgets, so it must run after the
     * register path has assigned them. birthday in particular must be non-null when replace is
     * called.
     */
    private HttpGumAsyncTask userPersonalInfoUpdateRequest() {
        // URLを設定
        HttpGumRequest req = new HttpGumRequest();

        req.setUrl(BuildConfig.SERVER_URI + "/userPersonalInfoUpdateByID");

        // ----------------------------------------
        // 以下は必ず設定すること！
        // ----------------------------------------

        // タイムアウトを設定
        req.setConnectTimeout( 10000 );
        req.setReadTimeout( 10000 );
        // リトライ回数を設定
        req.setMaxRetryCount( 2 );

        // メソッド（GET/POST）を設定
        req.setMethod( HttpGumRequest.RequestMethod.POST );
        // リクエストヘッダを設定
        req.setRequestHeader(getAuthorizationHeader());

        // リクエストデータを設定
        // '/' の除去
        String requestBirthday = birthday.replace("/", "");

        String role = sharedData.getUserRole();

        // Roles "6" and "11" send personal data with mail and factory and leave the six address
        // and bank slots blank. Other roles send address and bank data and leave mail and factory
        // blank.
        if ("6".equals(role) || "11".equals(role)) {
            req.setRequestData(HttpUserPersonalInfoUpdateByIdHelper.CreateRequest(ktpId, ktpName, requestBirthday, phoneNumber, mailaddress, defaultFactory, "", "", "", "", "", "", sharedData.getUserId_2()));

        } else {
            // 口座情報-受取種別(A0：個人, E0:会社)
            if (selectedRecipientClassification.equals(getString(R.string.word_individual))) {

                selectedRecipientClassification = "A0";

            } else {
                // Every label other than individual lands here. onClick has already refused the
                // no-selection label, so by this point it is the enterprise label.
                selectedRecipientClassification = "E0";
            }

            req.setRequestData(HttpUserPersonalInfoUpdateByIdHelper.CreateRequest(ktpId, ktpName, requestBirthday, phoneNumber, "","", address, bankCode, selectedRecipientClassification, accountHolder, accountNumber, npwpNumber, sharedData.getUserId_2()));
        }

        return new HttpGumAsyncTask( this, req );
    }

    /**
     * 金融機関マスタ一覧 リクエストクラス生成
     * @return 金融機関マスタ一覧リクエスター
     */
    private HttpGumAsyncTask bankMasterRequest() {

        //URLを設定
        HttpGumRequest req = new HttpGumRequest();

        req.setUrl(BuildConfig.SERVER_URI + "/bankMaster");

        // ----------------------------------------
        // 以下は必ず設定すること！
        // ----------------------------------------

        // タイムアウトを設定
        req.setConnectTimeout( 10000 );
        req.setReadTimeout( 10000 );
        // Unlike the two personal-info requests, this GET sets no authorization header and no
        // request data.
        req.setMaxRetryCount( 2 );

        // メソッド（GET/POST）を設定
        req.setMethod( HttpGumRequest.RequestMethod.GET );

        return new HttpGumAsyncTask( this, req );
    }

    /**
     * The finished loader is destroyed first so that the same ID can start again, for example when
     * the user confirms a second update. The progress dialog is closed for every result.
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse httpResponse) {
        int id = loader.getId();

        loaderManager.destroyLoader(id);

        endProgressDialog();

        switch (id) {
            // お知らせ
            case LOADER_MESSAGE:
                // お知らせ情報反映処理
                TextView tv_message = (TextView) this.findViewById(R.id.tv_message);
                TextView tv_message_count = (TextView) this.findViewById(R.id.tv_message_count);
                FrameLayout form_message = (FrameLayout) this.findViewById(R.id.form_message2);
                // Notice rendering is handed to MessageInfoUtil, together with functionId, the
                // current location and the three message views.
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), httpResponse, form_message, tv_message, tv_message_count);
                break;

            // 工場情報取得
            case LOADER_GET_FACTORIES:
                factorySetting(httpResponse);
                break;
            case LOADER_GET_PERSONAL:
                userPersonalInfoSelectResponse(httpResponse);
                break;
            case LOADER_GET_BANKS:
                //金融機関一覧の取得
                bankMasterResponse(httpResponse);
                break;
            case LOADER_POST_PERSONAL:
                userPersonalInfoUpdateResponse(httpResponse);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the form from the fetched record. A non-200 status only shows the communication
     * dialog, and nothing here requests the record again. A parse error shows the dialog variant
     * that returns to the menu. The parsed values are read from the helper's static searchResult,
     * after init() and ParseResponse have run for this response.
     */
    private void userPersonalInfoSelectResponse(HttpGumResponse httpResponse) {
        // 受信失敗エラーの場合
        if ( 200 != httpResponse.getStatusCode() ) {

            // 通信エラーダイアログを表示
            this.createCommunicationErrorDialog( LOADER_GET_PERSONAL );
            Log.d(TAG,"910");
            // 彼處理は実施しない
            return;
        }

        // レスポンスデータを生成して解析処理の呼び出し
        HttpUserPersonalInfoByIdResponse resp = new HttpUserPersonalInfoByIdResponse(
                httpResponse.getStatusCode(),httpResponse.getResponseHeader(), httpResponse.getResponseBody() );


        // 個人情報取得結果解析
        HttpUserPersonalInfoByIdHelper.init();
        HttpGumError error = HttpUserPersonalInfoByIdHelper.ParseResponse(resp);

        if (-1 != error.getErrorStringId()) {
            // エラーダイアログ表示
            this.showErrorDialogWithRetuenMenu(this, error.getErrorStringId());

            return;
        }

        HashMap<String, String> result = HttpUserPersonalInfoByIdHelper.searchResult;


        // KTP Id 設定
        String ktpId = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.KtpId.getKey() );
        edKtpId.setText(ktpId);
        // KTP Name 設定
        String ktpName = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.KtpName.getKey() );
        edKtpName.setText(ktpName);
        // 生年月日 設定
        String birthday = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.Birthday.getKey() );
        // The server value is expected to hold at least eight characters in yyyyMMdd form. Slashes
        // are inserted to match the picker format, so 20010309 becomes 2001/03/09.
        tvBirthday.setText(birthday.substring(0, 4)+"/"+birthday.substring(4, 6)+"/"+birthday.substring(6, 8));
        // 電話番号 設定
        String phoneNumber = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.PhoneNumber.getKey() );
        edPhoneNumber.setText(phoneNumber);
        // メールアドレス 設定
        String mailaddress = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.Email.getKey() );
        edMailaddress.setText(mailaddress);
        // 代理貸工場 設定
        this.defaultFactory = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.DefaultFactory.getKey() );
        // The factory spinner has an adapter only once the factory list has been applied. If it
        // has not, defaultFactory is kept and factorySetting selects it later.
        ArrayAdapter adapter = (ArrayAdapter) spinnerDefaultFactory.getAdapter();
        if (null != adapter) {

            int position = adapter.getPosition(defaultFactory);

            spinnerDefaultFactory.setSelection(position);
        }
        // グレード 設定
        String grade = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.Grade.getKey() );
        tvGrade.setText(grade);
        // 住所 設定
        String address = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.Address.getKey() );
        edAddress.setText(address);
        // 銀行コード
        this.bankCode = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.BankCode.getKey() );
        // 銀行マスタ情報が有りの場合
        if (null != bankCode && null != HttpBankHelper.bankData && !HttpBankHelper.bankData.isEmpty()) {
            // 全銀行データ分ループ
            for (String bank : HttpBankHelper.bankData.keySet()) {
                // パラメータの銀行コードと同様の物が有れば、銀行名設定
                if (bankCode.equals(HttpBankHelper.bankData.get(bank))){
                    this.edBankName.setText(bank);
                    break;
                }
            }
        }
        // 受取種別
        String receivecategory = result.get( HttpUserPersonalInfoByIdResponse.ParamKey.Receivecategory.getKey() );
        // receivecategory must be non-null here. A0 selects the individual label, E0 the
        // enterprise label, and any other value the no-selection label.
        ArrayAdapter adapter1 = (ArrayAdapter) this.edRecipientClassification.getAdapter();
        if (null != adapter1) {
            // 受取種別が「個人」の場合
            if (receivecategory.equals("A0"))
            {
                int position = adapter1.getPosition( getString( R.string.word_individual ) );

                edRecipientClassification.setSelection(position);

            // 受取種別が「法人」の場合
            } else if (receivecategory.equals("E0")) {
                int position = adapter1.getPosition( getString( R.string.word_enterprise ) );

                edRecipientClassification.setSelection(position);
            // それ以外の場合
            } else {
                // 未選択を設定
                int position = adapter1.getPosition( getString( R.string.word_no_select_data ) );

                edRecipientClassification.setSelection(position);
            }
        }
        // 口座名義
        String accountHolder =  result.get( HttpUserPersonalInfoByIdResponse.ParamKey.Bankaccount.getKey() );
        edAccountHolder.setText(accountHolder);
        // 口座番号
        String accountNumber =  result.get( HttpUserPersonalInfoByIdResponse.ParamKey.BankNumber.getKey() );
        edAccountNumber.setText(accountNumber);
        // NPWP番号
        String npwpNumber =  result.get( HttpUserPersonalInfoByIdResponse.ParamKey.NpwpNumber.getKey() );
        // This setText triggers the NPWP watcher, which updates npwpNumber and the register button
        // state.
        edNpwpNumber.setText(npwpNumber);

    }

    /**
     * Handles the update result. A non-200 status shows the communication dialog. On a parse
     * error, result codes 503 and 504 use showErrorDialog, and every other code uses the variant
     * that returns to the menu. Success shows the completion dialog that returns to the menu.
     */
    private void userPersonalInfoUpdateResponse(HttpGumResponse httpResponse) {
        // 受信失敗エラーの場合
        if ( 200 != httpResponse.getStatusCode() ) {

            // 通信エラーダイアログを表示
            this.createCommunicationErrorDialog( LOADER_POST_PERSONAL );
            Log.d(TAG,"910");
            // 彼處理は実施しない
            return;
        }

        // レスポンスデータを生成して解析処理の呼び出し
        HttpUserPersonalInfoUpdateByIdResponse resp = new HttpUserPersonalInfoUpdateByIdResponse(
                httpResponse.getStatusCode(),httpResponse.getResponseHeader(), httpResponse.getResponseBody() );


        // 個人情報更新情報解析
        HttpUserPersonalInfoUpdateByIdHelper.init();
        HttpGumError error = HttpUserPersonalInfoUpdateByIdHelper.ParseResponse(resp);

        if (-1 != error.getErrorStringId()) {
            if ("503".equals(HttpUserPersonalInfoUpdateByIdHelper.resultCode)
                    || "504".equals(HttpUserPersonalInfoUpdateByIdHelper.resultCode)) {

                // エラーダイアログ表示
                this.showErrorDialog(this, error.getErrorStringId());

            } else {
                // エラーダイアログ表示
                this.showErrorDialogWithRetuenMenu(this, error.getErrorStringId());
            }
            return;

        } else {

            // 更新完了ダイアログ表示
            this.showInforDialogWithRetuenMenu(this, R.string.msg_personal_info_update_finish);
        }

    }

    /**
     * 金融機関一覧の取得結果
     * @param httpResponse 金融機関一覧取得リクエスト結果
     */
    private void bankMasterResponse(HttpGumResponse httpResponse) {

        // 受信失敗エラーの場合
        if ( 200 != httpResponse.getStatusCode() ) {

            // 通信エラーダイアログを表示
            this.createCommunicationErrorDialog( LOADER_GET_BANKS );
            Log.d(TAG,"910");
            // 彼處理は実施しない
            return;
        }
        //レスポンスデータを生成して解析処理の呼び出し
        HttpBankResponse resp = new HttpBankResponse(
                httpResponse.getStatusCode(), httpResponse.getResponseHeader(), httpResponse.getResponseBody() );

        // 解析処理
        HttpBankHelper.init();

        // Parsing fills the static HttpBankHelper.bankData, a map from bank name to bank code,
        // which the selection dialog and the personal-record handler both read.
        HttpGumError error = HttpBankHelper.ParseResponse(resp);

        if (-1 != error.getErrorStringId()) {


            // エラーダイアログ表示
            this.showErrorDialogWithRetuenMenu(this, error.getErrorStringId());

            return;
        }

        // An empty bank list is treated as an error, and bankDialog stays null.
        if (HttpBankHelper.bankData.size() < 1) {

            // エラーダイアログ表示
            this.showErrorDialogWithRetuenMenu(this, R.string.error_get_bank_data_list_nodata);

            return;
        }

        //金融機関選択ダイアログ作成
        bankDialog = new AlertDialog.Builder(this);
        bankDialog.setTitle(R.string.word_bank_select);

        // bankNames is filled in bankData's key order. The dialog's click index points into this
        // array, so the array and the dialog items must come from the same pass.
        bankNames = new String[HttpBankHelper.bankData.size()];

        int i = 0;
        for (String bankName : HttpBankHelper.bankData.keySet()) {

            bankNames[i] = bankName;

            // アカウント情報に銀行名表示
            if(bankCode != null) {

                // If the record arrived before the bank list, this is where the saved bankCode
                // gets its display name.
                if(bankCode.equals(HttpBankHelper.bankData.get(bankName))) {

                    edBankName.setText(bankName);
                }
            }

            i++;
        }

        bankDialog.setItems(bankNames, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the clicked item in bankNames. The matching code replaces
                // bankCode, which is the value the update request sends.
                String bankName = bankNames[which];

                // 金融機関情報に選択した金融機関を追加
                bankCode = HttpBankHelper.bankData.get(bankName);

                // アカウント情報に銀行名を表示
                edBankName.setText(bankName);
            }
        });
    }


    /**
     * 工場設定処理
     * @param httpResponse 工場情報取得リクエスト結果
     */
    private void factorySetting(HttpGumResponse httpResponse) {
        // The response and the spinner are passed to FactoryMasterUtil before the status is
        // checked, and the branches below rely on the error object it returns.
        HttpGumError error = FactoryMasterUtil.response3(this, functionId, getLatitude(), getLongitude(), httpResponse, spinnerDefaultFactory);

        // 受信失敗エラーの場合
        if ( 200 != httpResponse.getStatusCode() ) {

            // 通信エラーダイアログを表示
            this.createCommunicationErrorDialog( LOADER_GET_FACTORIES );
            Log.d(TAG,"910");
            // 以降処理は実施しない
            return;
        }

        // NoData is tested before the generic error id so that it gets its own message dialog,
        // which does not return to the menu.
        if ( Errors.GetFactoryMasterError.NoData.toString().equals( error.getError() ) ) {

            // エラーダイアログを表示
            this.showErrorStringDialog(this, getString( R.string.error_get_factory_master_nodata ) );

            return;

        } else if ( -1 != error.getErrorStringId() ) {

            // エラーダイアログを表示
            this.showErrorDialogWithRetuenMenu(this, error.getErrorStringId() );

            return;

        } else if (HttpFactoryMasterHelper.factoryList.size() < 1) {

            // 工場無しの場合のエラーダイアログ
            this.showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata) );
        }

        // An empty factory list above does not return, so this preselection still runs.
        // defaultFactory is non-null only once the personal record has arrived; otherwise that
        // handler does the selection instead.
        if (null != this.defaultFactory) {

            ArrayAdapter adapter = (ArrayAdapter) this.spinnerDefaultFactory.getAdapter();

            int position = adapter.getPosition(this.defaultFactory);

            this.spinnerDefaultFactory.setSelection(position);
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    /**
     * The OK listener only clears BaseActivity.currentDialog, so that another dialog can be shown
     * later.
     */
    private void createCommunicationErrorDialog( int id ) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 現在のダイアログを解放
                BaseActivity.currentDialog = null;

            }
        };

        // 通信エラー
        DialogUtil.createErrorStatusDialog(this, listener);
    }

    /**
     * The login check runs again on every resume, so a logout elsewhere closes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //ログアウトしたらログイン画面を表示
        if( sharedData == null || sharedData.isLoginState() != true ) {

            //ログイン画面を表示する
            startActivity( new Intent(this, LoginActivity.class) );
            this.finish();
            return;
        }


    }


    /**
     * Only Yes shows progress and starts LOADER_POST_PERSONAL; No does nothing and leaves the form
     * as edited.
     */
    private void createPersonalConfirmDialog(Context context){
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                loaderManager.initLoader(LOADER_POST_PERSONAL, new Bundle(), UserPersonalInfoUpdateActivity.this);
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // 情報反映チェック
        DialogUtil.alertDialogYesNo(
                context,
                getString(R.string.dialog_title_info),
                getString(R.string.msg_personal_info_update_check2),
                yesListener, noListener, null
        );
    }
    /**
     * Lists the copied values for the user to check. The recipient field still shows its display
     * label here, because the A0/E0 conversion happens only when the request is built. An empty
     * NPWP is shown with the empty word and a different prompt, but only through the local
     * variable, so the field stays empty and is sent that way.
     */
    private void createBankConfirmDialog(Context context){

        String npwpNumber = this.npwpNumber;
        String msgCheck;

        if (npwpNumber != null && !npwpNumber.isEmpty()) {
            msgCheck = getString(R.string.msg_personal_info_update_check1);
        } else {
            // NPWP番号未入力の場合は「空」と表示
            npwpNumber = getString(R.string.word_empty);
            msgCheck = getString(R.string.msg_personal_info_update_check3);
        }

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                loaderManager.initLoader(LOADER_POST_PERSONAL, new Bundle(), UserPersonalInfoUpdateActivity.this);
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        String message = msgCheck +
                "\n\n"+ getString(R.string.word_ktp_id) + "：" + ktpId +
                "\n"+ getString(R.string.word_ktp_name) +"：" + ktpName +
                "\n"+ getString(R.string.word_birthday) +"：" + birthday +
                "\n"+ getString(R.string.word_address) +"：" + address +
                "\n"+ getString(R.string.word_bank_name) +"：" + bankName +
                "\n"+ getString(R.string.word_recipient_classification) +"：" + selectedRecipientClassification +
                "\n"+ getString(R.string.word_account_holder) +"：" + accountHolder +
                "\n"+ getString(R.string.word_account_number) +"：" + accountNumber +
                "\n"+ getString(R.string.word_npwp_number) +"：" + npwpNumber;

        // 情報反映チェック
        DialogUtil.alertDialogYesNo(
                context,
                getString(R.string.dialog_title_info),
                message,
                yesListener, noListener, null
        );
    }


    /**
     * Handles clicks on the login-user label, register, bank-input and bank-select.
     */
    @Override
    public void onClick(View view) {
        String role = sharedData.getUserRole();

        switch (view.getId()) {
            case R.id.tv_login_user:
                // ログイン情報クリック
                makeLogoutConfirmDialog();
                break;
            case R.id.btn_regist:
                //必須項目の未入力チェック
                if (!"6".equals(role) && !"11".equals(role)) {

                    //住所確認
                    if (edAddress.getText().toString().length() == 0) {

                        //住所のエラーダイアログ表示
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_address));
                        // Each failed check shows one input-error dialog and leaves the switch, so
                        // only the first problem is reported.
                        break;
                    }

                    //金融機関未選択の場合
                    if (edBankName.getText().toString().equals(getString(R.string.word_no_select_data))) {

                        DialogUtil.alertDialogInputError(this , getString(R.string.error_personal_info_noselect_bankName));
                        break;
                    }

                    //受取区分未選択の場合
                    if (edRecipientClassification.getSelectedItem().toString().equals(getString(R.string.word_no_select_data))) {

                        DialogUtil.alertDialogInputError(this , getString(R.string.error_personal_info_noselect_recipient_classification));
                        break;
                    }

                    //口座名義確認
                    if (edAccountHolder.getText().toString().length() == 0) {

                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_account_holder));
                        break;
                    }

                    //口座番号確認
                    if (edAccountNumber.getText().toString().length() == 0) {

                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_account_number));
                        break;
                    }


                    String inputNpwpNumber = edNpwpNumber.getText().toString();

                    if (!inputNpwpNumber.isEmpty() && !inputNpwpNumber.matches("[0-9]{2}\\.[0-9]{3}\\.[0-9]{3}\\.[0-9]-[0-9]{3}\\.[0-9]{3}")) {
                        //Npwp番号エラーダイアログ表示
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_npwp));
                        break;
                    }

                    // Bank values are copied only after every check passes. The personal fields
                    // were already copied by the bank-input step on page one.
                    address = edAddress.getText().toString();

                    bankName = edBankName.getText().toString();

                    selectedRecipientClassification = (String) edRecipientClassification.getSelectedItem();

                    accountHolder = edAccountHolder.getText().toString();

                    accountNumber = edAccountNumber.getText().toString();

                    // NPWP番号
                    npwpNumber = edNpwpNumber.getText().toString();



                    createBankConfirmDialog(this);

                    break;

                } else {
                    //KTP ID確認
                    if(edKtpId.getText().toString().length() != 16){

                        //KTP IDのエラーダイアログ表示
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_ktpId));
                        // The KTP ID must be exactly 16 characters; only the length is checked,
                        // not the characters.
                        break;
                    }

                    //KTP名前確認
                    if (edKtpName.getText().toString().length() == 0) {

                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_ktpName));
                        break;
                    }

                    //誕生日確認
                    if (tvBirthday.getText().toString().length() == 0) {

                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_birthday));
                        break;
                    }

                    //電話番号確認
                    if (!(edPhoneNumber.getText().toString().length() > 8)) {

                        DialogUtil.alertDialogInputError(this, getString(R.string.error_user_entry_input_miss_update_phone_number));
                        // The phone number needs more than 8 characters, so 9 is the minimum. This
                        // check and the factory check return instead of break, which has the same
                        // effect because nothing follows the switch.
                        return;
                    }

                    //代理店工場未選択の場合
                    if ("11".equals(role)) {

                        if (spinnerDefaultFactory.getSelectedItem().toString().equals(getString(R.string.word_no_select_data))) {

                            DialogUtil.alertDialogInputError(this , getString(R.string.error_user_entry_noselect_factory_name));
                            return;
                        }
                    }

                    ktpId = edKtpId.getText().toString();

                    ktpName = edKtpName.getText().toString();

                    birthday = tvBirthday.getText().toString();

                    phoneNumber = edPhoneNumber.getText().toString();

                    // Mail is sent only for role "6" and the factory only for role "11"; otherwise
                    // an empty string fills the slot.
                    if ("6".equals(role)) {
                        mailaddress = edMailaddress.getText().toString();
                    } else {
                        mailaddress = "";
                    }

                    if ("11".equals(role)) {
                        defaultFactory = spinnerDefaultFactory.getSelectedItem().toString();
                    } else {
                        defaultFactory="";
                    }
                    createPersonalConfirmDialog(this);
                }
                break;

            // Page-one validation for role "9". It repeats the personal checks of the register
            // branch, copies the personal fields, then switches to page two.
            case R.id.btn_bankinput:

                //KTP ID確認
                if(edKtpId.getText().toString().length() != 16){

                    //KTP IDのエラーダイアログ表示
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_ktpId));
                    break;
                }

                //KTP名前確認
                if (edKtpName.getText().toString().length() == 0) {

                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_ktpName));
                    break;
                }

                //誕生日確認
                if (tvBirthday.getText().toString().length() == 0) {

                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_birthday));
                    break;
                }

                //電話番号確認
                if (!(edPhoneNumber.getText().toString().length() > 8)) {

                    DialogUtil.alertDialogInputError(this, getString(R.string.error_user_entry_input_miss_update_phone_number));
                    return;
                }

                ktpId = edKtpId.getText().toString();

                ktpName = edKtpName.getText().toString();

                birthday = tvBirthday.getText().toString();

                phoneNumber = edPhoneNumber.getText().toString();

                // The title doubles as the page marker: onKeyDown compares it with the (2/2) title
                // to decide what Back does.
                setTitle(getString(R.string.word_update_user_personal_info) + "(2/2)");

                layoutBank.setVisibility(View.VISIBLE);
                layoutPersonal.setVisibility(View.GONE);
                btnBankInput.setVisibility(View.GONE);
                btnRegist.setVisibility(View.VISIBLE);
                // Register enablement is recomputed from the current NPWP state on entering page
                // two, since the button was hidden until now.
                controlRegist();

                setOnclickListner(this, R.id.btn_regist);
                break;


            // Shows the bank list once it has loaded; before that the click is ignored.
            case R.id.btn_bank_name:

                // 金融機関一覧未取得の場合は表示しない
                if (bankDialog != null) {
                    bankDialog.show();
                }
                break;

            default:
                break;

        }
    }

    /**
     * On page two, Back restores page one and stays on this screen. Elsewhere, Back opens
     * makeReturnConfirmDialog. In both cases super.onKeyDown is not reached, so Back does not
     * close the activity by default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getTitle().equals(getString(R.string.word_update_user_personal_info) + "(2/2)")) {
                    setTitle(getString(R.string.word_update_user_personal_info) + "(1/2)");

                    layoutPersonal.setVisibility(View.VISIBLE);
                    layoutBank.setVisibility(View.GONE);
                    btnBankInput.setVisibility(View.VISIBLE);
                    btnRegist.setVisibility(View.GONE);

                    return false;
                }

                makeReturnConfirmDialog();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

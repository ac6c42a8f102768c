/*
 * Runs a registration screen that collects a user's identity data and, for role "9", their bank
 * data, then posts it to the server. onCreate picks the flow from the "role" intent extra: role
 * "9" gets a two-step form (personal, then bank), while roles "6" and "11" get a single personal
 * step. Three loaders share one callback path: loader 1 fetches message info, loader 3 fetches the
 * bank list that fills a selection dialog, and loader 2 sends the registration. Loader 2 starts
 * only after the user confirms and a location fix is available, so latitude and longitude go with
 * the request.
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
import ctc.com.gumpremiumclient.Logic.HttpBankHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpUserPersonalInfoRegistHelper;
import ctc.com.gumpremiumclient.Model.HttpBankResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoRegistResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Sustainability.QuestionnaireActivity;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as its own click listener and loader callback, so one onClick and one onLoadFinished switch
 * on view id and loader id.
 */
public class UserPersonalInfoRegistActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse>{
    private final String TAG = UserPersonalInfoRegistActivity.class.getSimpleName();
    private Intent intent;
    private TextView tvBirthday, tvLinkBank;
    private EditText edKtpId, edKtpName, edAddress, edBankName;
    private Button btnBankName;
    private Spinner edRecipientClassification;
    private EditText edAccountHolder, edAccountNumber, edNpwpNumber;
    private CheckBox ckNpwpEmpty;
    private Button btnBankInput, btnRegist;
    private LinearLayout layoutPersonal, layoutBank;
    private AlertDialog.Builder bankDialog;

    /**
     * Form values are copied from the views into these fields only after validation passes, and
     * the confirm dialogs and request body read these fields rather than the views.
     */
    private String ktpId = null;
    private String ktpName = null;
    private String birthday;
    private String address = null;
    private String bankName = null;
    private String bankCode = null;
    private String selectedRecipientClassification = null;
    private String accountHolder = null;
    private String accountNumber = null;
    private String npwpNumber = null;
    /**
     * Stays null until the checkbox is first clicked, which is why controlRegist checks for null
     * before unboxing it.
     */
    private Boolean npwpEmpty;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so both already hold these values when the base setup
        // runs.
        super.functionId = Constant.FunctionID.USER_PERSONAL_INFO_REGIST;
        super.useGPS = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_personalinfo_regist);

        setOnclickListner4Logout(this);
        intent = getIntent();

        btnBankInput = findViewById(R.id.btn_bankinput);
        btnRegist = findViewById(R.id.btn_regist);

        layoutPersonal = findViewById(R.id.personal_info);
        layoutBank = findViewById(R.id.bank_info);
        layoutBank.setVisibility(View.GONE);
        // Role "9" starts on step one: the title carries "(1/2)", the register button is hidden
        // until the bank step, and only the bank-input button is wired.
        if ("9".equals(intent.getStringExtra("role"))) {
            initActivity(getString(R.string.word_regist_user_personal_info)+"(1/2)", false, LoginActivity.class);
            btnRegist.setVisibility(View.GONE);
            setOnclickListner(this, R.id.btn_bankinput);
            tvLinkBank = findViewById(R.id.word_link_bank_webpage);
            tvLinkBank.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Opens a fixed web page in the system browser through an ACTION_VIEW intent.
            tvLinkBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.jenius.com/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

        } else if ("6".equals(intent.getStringExtra("role"))
            || "11".equals(intent.getStringExtra("role"))) {
            initActivity(getString(R.string.word_regist_user_personal_info), false, LoginActivity.class);
            btnBankInput.setVisibility(View.GONE);
            setOnclickListner(this, R.id.btn_regist);
            tvLinkBank = findViewById(R.id.word_link_bank_webpage);
            tvLinkBank.setVisibility(View.GONE);
        }

        setInitData();

    }

    private void setInitData() {

        // Started here and closed in onLoadFinished when the first loader returns.
        showProgressDialog();

        setupMessageInfo(this);
        (loaderManager).initLoader(1, new Bundle(), this);

        TextView tvLoginUser = findViewById(R.id.tv_login_user);
        tvLoginUser.setOnClickListener(this);

        // Index 0 is the "no selection" placeholder, which the register check rejects; the other
        // two items map to request codes A0 and E0.
        String[] EDU_ITEM = new String[] {getString(R.string.word_no_select_data), getString(R.string.word_individual), getString(R.string.word_enterprise)};

        edKtpId = findViewById(R.id.ktp_id);
        edKtpName = findViewById(R.id.ktp_name);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar calendar = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        UserPersonalInfoRegistActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // DatePicker months run from 0, hence month+1: picking 7 March
                                // 1990 gives "1990/03/07", which the request later sends as
                                // "19900307".
                                tvBirthday.setText(String.format(
                                        "%d/%02d/%02d",
                                        year, (month+1), day)
                                );
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)
                );

                datePickerDialog.show();
            }
        });
        edAddress = findViewById(R.id.ed_address);
        edBankName = findViewById(R.id.ed_bank_name);
        btnBankName = findViewById(R.id.btn_bank_name);
        setOnclickListner(this, R.id.btn_bank_name);

        // The bank list is fetched only for the role that reaches the bank step.
        if ("9".equals(intent.getStringExtra("role")) ){
            (loaderManager).initLoader(3, new Bundle(), this);
        }

        edRecipientClassification = findViewById(R.id.spinner_recipient_classification);
        ArrayAdapter adapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item, EDU_ITEM);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edRecipientClassification.setAdapter(adapter);
        edAccountHolder = findViewById(R.id.ed_account_holder);
        edAccountNumber = findViewById(R.id.ed_account_number);
        edNpwpNumber = findViewById(R.id.ed_npwp_number);
        // Copies the NPWP text into npwpNumber on every change so the register button tracks it as
        // the user types.
        edNpwpNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                npwpNumber = sequence.toString();

                controlRegist();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Ticking "no NPWP" is the other way to enable register when the NPWP field is empty.
        ckNpwpEmpty = findViewById(R.id.check_npwp_empty);
        ckNpwpEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox)v).isChecked()) {
                    npwpEmpty = true;

                } else {
                    npwpEmpty = false;
                }

                controlRegist();
            }
        });

    }

    /**
     * Register is enabled when the "no NPWP" box is ticked or the NPWP text is non-empty; with the
     * box never clicked and the field empty, it is disabled.
     */
    private void controlRegist() {
        if ((npwpEmpty != null && npwpEmpty) || npwpNumber != null && !npwpNumber.isEmpty()) {
            btnRegist.setEnabled(true);
        } else {
            btnRegist.setEnabled(false);
        }
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        Loader<HttpGumResponse> loader = null;

        switch (id) {
            case 1:
                loader = MessageInfoUtil.createRequest(this);
                break;

            case 2:
                loader = userPersonalInfoRegistRequest();
                break;

            case 3:
                loader = bankMasterRequest();
                break;

            default:
                break;
        }

        return loader;
    }

    /**
     * Builds the registration POST with 10-second connect and read timeouts and up to 2 retries.
     * It reads the fields filled in onClick, so it must run only after validation has stored them.
     */
    private HttpGumAsyncTask userPersonalInfoRegistRequest() {
        HttpGumRequest req = new HttpGumRequest();

        req.setUrl(BuildConfig.SERVER_URI + "/userPersonalInfoRegist");
        req.setConnectTimeout(10*1000);
        req.setReadTimeout(10*1000);
        req.setMaxRetryCount(2);
        req.setMethod(HttpGumRequest.RequestMethod.POST);
        HashMap param = new HashMap<>();

        // A non-empty "authorizedToken" extra is sent as a Bearer authorization header; without it
        // the header comes from getAuthorizationHeader.
        if (intent.getStringExtra("authorizedToken") != null && !intent.getStringExtra("authorizedToken").isEmpty()) {
            param.put("authorization", "Bearer " + intent.getStringExtra("authorizedToken"));
            req.setRequestHeader(param);
        } else {
            req.setRequestHeader(getAuthorizationHeader());
        }

        // Strips the slashes from the date chosen in the picker, so "1990/03/07" becomes
        // "19900307".
        String newBirthday = birthday.replace("/", "");

        // Roles "6" and "11" send empty strings in all six bank-related positions.
        if ("6".equals(intent.getStringExtra("role"))
                || "11".equals(intent.getStringExtra("role"))) {

            req.setRequestData(HttpUserPersonalInfoRegistHelper.CreateRequest(
                    ktpId, ktpName, newBirthday, "", "", "", "", "", "", sharedData.getUserId_2(), getLatitude(), getLongitude())
            );

        } else {

            // Swaps the spinner label for its code: the "individual" label becomes "A0" and
            // anything else becomes "E0". The field keeps the code afterward, but onClick reloads
            // it from the spinner before each confirm dialog.
            if (selectedRecipientClassification.equals(getString(R.string.word_individual))) {
                selectedRecipientClassification = "A0";
            } else {
                selectedRecipientClassification = "E0";
            }

            req.setRequestData(HttpUserPersonalInfoRegistHelper.CreateRequest(
                    ktpId, ktpName, newBirthday, address, bankCode, selectedRecipientClassification, accountHolder, accountNumber, npwpNumber, sharedData.getUserId_2(), getLatitude(), getLongitude())
            );
        }


        HttpGumAsyncTask due = new HttpGumAsyncTask(this, req);

        return due;
    }

    /**
     * Builds an unauthenticated GET for the bank list with the same timeouts and retry count as
     * the registration request.
     */
    private HttpGumAsyncTask bankMasterRequest() {
        HttpGumRequest req = new HttpGumRequest();

        req.setUrl(BuildConfig.SERVER_URI + "/bankMaster");
        req.setConnectTimeout(10*1000);
        req.setReadTimeout(10*1000);
        req.setMaxRetryCount(2);
        req.setMethod(HttpGumRequest.RequestMethod.GET);

        HttpGumAsyncTask due = new HttpGumAsyncTask(this, req);

        return due;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {
        final int id = loader.getId();
        // Destroying the finished loader lets a later initLoader with the same id build a fresh
        // request; otherwise LoaderManager would hand back the old result.
        loaderManager.destroyLoader(id);
        // Closes the progress dialog for every loader id, before the response is handled.
        endProgressDialog();
        switch (id) {
            case 1:

                final TextView tvMessage = findViewById(R.id.tv_message);
                final TextView tvMessageCount = findViewById(R.id.tv_message_count);
                final FrameLayout messageLayout = findViewById(R.id.form_message2);

                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), data, messageLayout, tvMessage, tvMessageCount);

                break;

            case 2:
                userPersonalInfoRegistResponse(data);
                break;
            case 3:
                bankMasterResponse(data);
                break;
            default:
                break;
        }
    }

    /**
     * Treats any non-200 status as a communication error. For a 200, it parses the body and uses
     * an error string id of -1 as the success signal.
     */
    private void userPersonalInfoRegistResponse(HttpGumResponse data) {
        if (data.getStatusCode() != 200) {
            createCommunicationErrorDialog(2);
            Log.d(TAG, "910");

        } else {
            HttpUserPersonalInfoRegistResponse response = new HttpUserPersonalInfoRegistResponse(
                    data.getStatusCode(),
                    data.getResponseHeader(),
                    data.getResponseBody());

            // Resets the helper's static parse state before parsing, since resultCode and the
            // error come from static members.
            HttpUserPersonalInfoRegistHelper.init();
            HttpGumError helperParseError = HttpUserPersonalInfoRegistHelper.ParseResponse(response);

            if (-1 != helperParseError.getErrorStringId()) {
                // A "503" result only shows an error and keeps the user on this screen. Any other
                // parse error clears the login state and sends the user back to login.
                if ("503".equals(HttpUserPersonalInfoRegistHelper.resultCode)) {
                    showErrorDialog(this, helperParseError.getErrorStringId());
                } else {
                    sharedData.setLoginState(false);
                    showErrorDialogWithReturnLogin(this, helperParseError.getErrorStringId());
                }

            } else {
                // On success, role "6" goes on to the questionnaire screen and every other role
                // gets a dialog that leads to login.
                if (intent.getStringExtra("role").equals("6")) {
                    showInfoDialogToActivity(this, R.string.msg_personal_info_finish, QuestionnaireActivity.class);
                } else {
                    showInfoDialogWithLogin(this, R.string.msg_personal_info_finish);
                }
            }
        }

    }

    /**
     * On success, fills bankDialog with bank names; the dialog is shown later, when the bank-name
     * button is clicked.
     */
    private void bankMasterResponse(HttpGumResponse data) {
        if (data.getStatusCode() != 200) {
            createCommunicationErrorDialog(3);
            Log.d(TAG, "910");

        } else {
            HttpBankResponse response = new HttpBankResponse(
                    data.getStatusCode(),
                    data.getResponseHeader(),
                    data.getResponseBody());

            HttpBankHelper.init();
            HttpGumError helperParseError = HttpBankHelper.ParseResponse(response);

            // Both a parse error and an empty bank list clear the login state and return to login,
            // because the bank step cannot be completed without a list.
            if (-1 != helperParseError.getErrorStringId()) {
                sharedData.setLoginState(false);
                showErrorDialogWithReturnLogin(this, helperParseError.getErrorStringId());

            } else {
                if (HttpBankHelper.bankData.size() < 1) {
                    sharedData.setLoginState(false);
                    showErrorDialogWithReturnLogin(this, R.string.error_get_bank_data_list_nodata);

                } else {
                    bankDialog = new AlertDialog.Builder(this);
                    bankDialog.setTitle(R.string.word_bank_select);
                    // The names come in the key-set order of bankData. Each name is a key into the
                    // same map, so the click handler can look up its code.
                    String[] bankNames = new String[HttpBankHelper.bankData.size()];
                    Iterator iterator = HttpBankHelper.bankData.keySet().iterator();
                    int count = 0;
                    while (iterator.hasNext()) {
                        bankNames[count++] = (String) iterator.next();
                    }

                    bankDialog.setItems(bankNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the chosen bank's code for the request and shows its name in
                            // the bank field, which the register check later compares against the
                            // "no selection" text.
                            String bankName = bankNames[which];
                            bankCode = HttpBankHelper.bankData.get(bankName);
                            edBankName.setText(bankName);
                        }
                    });
                }
            }
        }
    }

    /**
     * エラーダイアログの生成
     */
    private void createCommunicationErrorDialog(int battery) {
        // Only shows the error dialog; its OK handler clears currentDialog so the base activity no
        // longer counts a dialog as open.
        DialogUtil.createErrorStatusDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                    }
                });
    }


    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The only place besides the confirm dialogs that starts loader 2, so a registration that
     * waited for GPS is sent from here.
     */
    @Override
    public void execAfterGPSEnabledFunc() {
        showProgressDialog();
        (loaderManager).initLoader(2, new Bundle(), this);
    }

    /**
     * Without a location fix, registration cannot proceed: OK sends the user to the login screen
     * and ends this activity.
     */
    @Override
    public void timeoutGPSFunc() {
        // エラーダイアログ
        DialogUtil.alertDialogErrorModalOkButton(this, getString(R.string.dialog_title_error),
                getString(R.string.msg_no_gps_data),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UserPersonalInfoRegistActivity.this, LoginActivity.class);
                        startActivity(intent);
                        execFinish();
                    }
                });
    }

    /**
     * Confirmation for the personal-only roles. "Yes" sends at once if a position is already
     * valid; otherwise it checks the location settings and starts GPS with a timeout. If the
     * settings check fails, nothing is sent, and "No" does nothing.
     */
    private void createPersonalConfirmDialog(Context context) {
        DialogUtil.alertDialogYesNo(context,
                getString(R.string.dialog_title_info),
                getString(R.string.msg_personal_info_check2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //位置情報が取得できているかチェックする
                        if (!isPosiionDataValid()) {
                            boolean checkLocationSettings = checkLocationSettings(UserPersonalInfoRegistActivity.this);

                            if (checkLocationSettings) {
                                // 現在地情報取得
                                useTimeoutGPS = true;
                                startGPS();
                            }

                        } else {
                            showProgressDialog();
                            (loaderManager).initLoader(2, new Bundle(), UserPersonalInfoRegistActivity.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                null);
    }

    /**
     * Bank-step confirmation that lists every stored value for review. An empty NPWP picks the
     * check3 message and shows the "empty" word in its place, and a non-empty NPWP picks check1.
     * "Yes" follows the same location check as the personal dialog.
     */
    private void createBankConfirmDialog(Context context) {
        String noNpwp = "";
        int message3Id;

        if (npwpNumber == null || npwpNumber.isEmpty()) {
            noNpwp = getString(R.string.word_empty);
            message3Id = R.string.msg_personal_info_check3;
        } else {
            message3Id = R.string.msg_personal_info_check1;
        }

        DialogUtil.alertDialogYesNo(context,
                getString(R.string.dialog_title_info),
                getString(message3Id)
                        +"\n\n"
                        +getString(R.string.word_ktp_id)+"："+ktpId+"\n"
                        +getString(R.string.word_ktp_name)+"："+ktpName+"\n"
                        +getString(R.string.word_birthday)+"："+birthday+"\n"
                        +getString(R.string.word_address)+"："+address+"\n"
                        +getString(R.string.word_bank_name)+"："+bankName+"\n"
                        +getString(R.string.word_recipient_classification)+"："+selectedRecipientClassification+"\n"
                        +getString(R.string.word_account_holder)+"："+accountHolder+"\n"
                        +getString(R.string.word_account_number)+"："+accountNumber+"\n"
                        +getString(R.string.word_npwp_number)+"："+ (npwpNumber == null || npwpNumber.isEmpty() ? noNpwp : npwpNumber),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //位置情報が取得できているかチェックする
                        if (!isPosiionDataValid()) {
                            boolean checkLocationSettings = checkLocationSettings(UserPersonalInfoRegistActivity.this);

                            if (checkLocationSettings) {
                                // 現在地情報取得
                                useTimeoutGPS = true;
                                startGPS();
                            }

                        } else {
                            showProgressDialog();
                            (loaderManager).initLoader(2, new Bundle(), UserPersonalInfoRegistActivity.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                null);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;

            case R.id.btn_bankinput:

                // The KTP id must be exactly 16 characters; only its length is checked. Name and
                // birthday only need to be non-empty.
                if (edKtpId.getText().toString().length() != 16 )
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_ktpId));
                else if (edKtpName.getText().toString().length() == 0 )
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_ktpName));
                else if (tvBirthday.getText().toString().length() == 0 )
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_birthday));
                else {
                    ktpId = edKtpId.getText().toString();
                    ktpName = edKtpName.getText().toString();
                    birthday = tvBirthday.getText().toString();
                    // The "(2/2)" title is the marker that onKeyDown compares to recognize the
                    // bank step.
                    setTitle(getString(R.string.word_regist_user_personal_info)+"(2/2)");
                    layoutBank.setVisibility(View.VISIBLE);
                    layoutPersonal.setVisibility(View.GONE);
                    btnBankInput.setVisibility(View.GONE);
                    btnRegist.setVisibility(View.VISIBLE);
                    // Sets the register button's enabled state from the current NPWP inputs as
                    // soon as the bank step appears.
                    controlRegist();
                    setOnclickListner(this, R.id.btn_regist);
                }
                break;

            case R.id.btn_bank_name:
                // Stays silent until the bank list has loaded and bankDialog has been built.
                if (bankDialog != null) {
                    bankDialog.show();
                }
                break;

            case R.id.btn_regist:
                if (
                    "6".equals(intent.getStringExtra("role"))
                        || "11".equals(intent.getStringExtra("role"))) {
                    // Applies the same personal checks as the bank-input step, because these roles
                    // register directly from the personal form.
                    if (edKtpId.getText().toString().length() != 16 )
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_ktpId));
                    else if (edKtpName.getText().toString().length() == 0 )
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_ktpName));
                    else if (tvBirthday.getText().toString().length() == 0 )
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_birthday));
                    else {
                        ktpId = edKtpId.getText().toString();
                        ktpName = edKtpName.getText().toString();
                        birthday = tvBirthday.getText().toString();
                        createPersonalConfirmDialog(this);
                    }
                } else {
                    // Bank-step checks run in order and report only the first failure: address,
                    // bank, classification, holder, account number, then NPWP format.
                    if (edAddress.getText().toString().length() == 0)
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_address));
                    else if (edBankName.getText().toString().equals(getString(R.string.word_no_select_data)))
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noselect_bankName));
                    else if (edRecipientClassification.getSelectedItem().toString().equals(getString(R.string.word_no_select_data)))
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noselect_recipient_classification));
                    else if (edAccountHolder.getText().toString().length() == 0)
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_account_holder));
                    else if (edAccountNumber.getText().toString().length() == 0)
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_noinput_account_number));
                    else if (!edNpwpNumber.getText().toString().isEmpty() && !edNpwpNumber.getText().toString().matches("^[0-9]{2}\\.[0-9]{3}\\.[0-9]{3}\\.[0-9]-[0-9]{3}\\.[0-9]{3}")) {
                        DialogUtil.alertDialogInputError(this, getString(R.string.error_personal_info_input_miss_npwp));
                    }
                    else {
                        address = edAddress.getText().toString();
                        bankName = edBankName.getText().toString();
                        selectedRecipientClassification = (String)edRecipientClassification.getSelectedItem();
                        accountHolder = edAccountHolder.getText().toString();
                        accountNumber = edAccountNumber.getText().toString();
                        npwpNumber = edNpwpNumber.getText().toString();
                        createBankConfirmDialog(this);
                    }
                }

                break;

            default:
                break;

        }
    }

    /**
     * Back on the bank step returns to the personal step and keeps the entered data. On any other
     * screen it asks for confirmation instead of leaving. Both paths skip super, so the default
     * back action does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (getTitle().equals(getString(R.string.word_regist_user_personal_info)+"(2/2)")) {
                    setTitle(getString(R.string.word_regist_user_personal_info)+"(1/2)");
                    layoutPersonal.setVisibility(View.VISIBLE);
                    layoutBank.setVisibility(View.GONE);
                    btnBankInput.setVisibility(View.VISIBLE);
                    btnRegist.setVisibility(View.GONE);
                    return false;

                } else {
                    // 戻すの確認ダイアログ
                    makeReturnConfirmDialog();
                    return false;
                }

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Runs the password change screen, using the resultCode extra of the launching intent to choose
 * which fields and guide text to show, how input is checked and where the user goes afterwards.
 * Requests run as loaders keyed by id: 1 loads message info at start, 2 sends the password change,
 * and 3 checks agreement status after a successful change. The chain is: change button,
 * confirmation dialog, input checks, agreement text, then loader 2, loader 3 and a final info
 * dialog that opens the next screen. Each loader is destroyed when its result arrives so the same
 * id can be started again.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Logic.HttpChangePasswordHelper;
import ctc.com.gumpremiumclient.Logic.HttpElectronicContractHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpChangePasswordResponse;
import ctc.com.gumpremiumclient.Model.HttpElectronicContractResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Sustainability.QuestionnaireActivity;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener, loader callback and text watcher for the new password field, so
 * the button taps, typing events and request results of this screen all come back into this one
 * object.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse>,
        TextWatcher {
    private EditText userId;
    private EditText beforePassword;
    private EditText afterPassword;
    private EditText againPassword;
    /**
     * Launching intent, kept because later steps reread its resultCode, role and authorizedToken
     * extras to pick the layout, validation rules, request content and next screen.
     */
    private Intent intent;
    /**
     * One dialog, created once and refilled each time showContractViewDialog runs.
     */
    private Dialog dialog;
    private final String TAG = ChangePasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs so the value is already in place during the base
        // class setup; it is also passed to MessageInfoUtil.response when loader 1 finishes.
        functionId = Constant.FunctionID.CHANGE_PASSWORD;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        this.setOnclickListner4Logout(this);

        userId = findViewById(R.id.collector_name);
        beforePassword = findViewById(R.id.beforePassword);
        afterPassword = findViewById(R.id.afterPassword);
        againPassword = findViewById(R.id.againPassword);
        dialog = new Dialog(this);

        // ログインActivityからの遷移かどうかの判定の為にIntentを取得する
        intent = getIntent();

        // Only the new password field gets the live validity mark; the repeat field is checked
        // only on submit.
        afterPassword.addTextChangedListener(this);

        TextView guide = (TextView) findViewById(R.id.message_guide);
        LinearLayout beforePasswordInput = (LinearLayout) findViewById(R.id.beforePasswordInput);

        // Code 000 hides the guide text and passes MenuActivity to initActivity, while every other
        // code passes LoginActivity and may change the guide text below.
        if("000".equals(intent.getStringExtra("resultCode"))){
            // 初回ログイン（IDログイン）の場合
            guide.setVisibility(View.GONE);
            this.initActivity(getString(R.string.change_password), false, MenuActivity.class);

        } else {
            // パスワード有効期限切れの場合　or 仮パスワードでログインした場合
            this.initActivity(getString(R.string.change_password), false, LoginActivity.class);

            // パスワード有効期限切れの場合
            intent = getIntent();
            if("505".equals(intent.getStringExtra("resultCode"))){
                guide.setText(R.string.msg_password_expired);

            // 仮パスワードでログインした場合
            } else if("506".equals(intent.getStringExtra("resultCode"))){
                // For 506 and 507 the current password row is hidden, which matches the validation
                // and request code that read the current password only for codes 000 and 505.
                beforePasswordInput.setVisibility(View.GONE);
                beforePassword.setVisibility(View.GONE);
                guide.setText(R.string.msg_password_edit);

                // 初回ログインの場合
            } else if("507".equals(intent.getStringExtra("resultCode"))){
                beforePasswordInput.setVisibility(View.GONE);
                beforePassword.setVisibility(View.GONE);
                guide.setText(R.string.msg_first_login);
            }

        }

        // Message info is requested right away as loader 1, before the user can press the change
        // button.
        setupMessageInfo(this);
        loaderManager.initLoader(1, new Bundle(), this);

        setOnclickListner(this, R.id.btn_change);

        // Tapping the logged-in user label goes through onClick to the logout confirmation.
        TextView logout_massage = findViewById(R.id.tv_login_user);
        logout_massage.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit of the new password; a red mark shows while the text passes
        // isValidPassword and is cleared as soon as it fails.
        String newPassword = s.toString();
        TextView check_password_result = findViewById(R.id.check_password_result);
        boolean result = isValidPassword(newPassword);
        if (result){
            check_password_result.setText("○");
            check_password_result.setTextColor(Color.RED);
        }else{
            check_password_result.setText("");
        }
    }
    /**
     * パスワードが有効かどうか
     *
     * @param password パスワード
     * @return true:有効/false:無効
     */
    private boolean isValidPassword(String password) {
        // Checks run in order and the first failure returns false: length 8 to 31, only ASCII
        // letters, digits and hyphens, at least one letter, at least one digit, and for codes 000
        // and 505 not equal to the current password field. Example: "abc-1234" (8 characters)
        // passes, "abcdefgh" fails the digit check, "12345678" fails the letter check, and a 32
        // character string fails the length check.
        if(password.length() < 8){
            return false;
        }else if(password.length() > 31){
            return false;
        }else if(! Pattern.compile("^[-A-Za-z0-9]+$").matcher(password).matches()){
            return false;
        }else if(!Pattern.compile(".*[A-Z|a-z].*").matcher(password).find()){
            return false;
        }else if(!Pattern.compile(".*[0-9].*").matcher(password).matches()) {
            return false;
        }else if(("000".equals(intent.getStringExtra("resultCode")) || "505".equals(intent.getStringExtra("resultCode"))) && password.equals(beforePassword.getText().toString())){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(final int id, final Bundle args) {

        // Each known id shows the progress dialog before building its request, and the matching
        // case in onLoadFinished closes it; an unknown id returns null without showing it.
        switch (id) {
            case 1:
                showProgressDialog();
                return MessageInfoUtil.createRequest(this);
            case 2:
                showProgressDialog();
                return changePassword();

            case 3:
                showProgressDialog();
                return electronicContractRequest();

        }

        return null;
    }

    private HttpGumAsyncTask changePassword() {
        HttpGumRequest request = new HttpGumRequest();
        // Both server requests use 10 second connect and read timeouts and a retry count of 2;
        // only the path, method and body differ.
        request.setUrl(BuildConfig.SERVER_URI + "/changePassword");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.POST);
        HashMap<String, String> customHeader = new HashMap<>();
        // A non-empty authorizedToken extra is sent as a Bearer authorization header; if it is
        // null or empty, the header from getAuthorizationHeader is used instead.
        if (null != intent.getStringExtra("authorizedToken") && !intent.getStringExtra("authorizedToken").isEmpty()) {
            customHeader.put("authorization", "Bearer " +intent.getStringExtra("authorizedToken"));
            request.setRequestHeader(customHeader);
        } else {
            request.setRequestHeader(getAuthorizationHeader());
        }

        // For codes 506 and 507 the old password is sent as an empty string, since its field is
        // hidden for those codes.
        String BeforeNewPassword = "";
        if ("000".equals(intent.getStringExtra("resultCode")) || "505".equals(intent.getStringExtra("resultCode"))){
            BeforeNewPassword = beforePassword.getText().toString();
        }

        // Field values are read when loader 2 is created, which happens only after the user
        // accepts the agreement text.
        request.setRequestData(HttpChangePasswordHelper.CreateRequest(userId.getText().toString(), BeforeNewPassword, afterPassword.getText().toString(), againPassword.getText().toString()));

        return new HttpGumAsyncTask(this, request);
    }

    private HttpGumAsyncTask electronicContractRequest() {
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        httpGumRequest.setUrl(
                BuildConfig.SERVER_URI + "/permission");
        httpGumRequest.setConnectTimeout(10000);
        httpGumRequest.setReadTimeout(10000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.GET);

        // 電子同意当否チェック（未読確認：0）
        httpGumRequest.setRequestData(HttpElectronicContractHelper.CreateRequest(0, sharedData.getUserId_2()));

        return new HttpGumAsyncTask(this, httpGumRequest);
    }


    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {
        // Each case destroys its loader before handling the result, so a later initLoader with the
        // same id starts a new request instead of returning the finished result again.
        switch (loader.getId()) {
            case 1:
                loaderManager.destroyLoader(1);

                endProgressDialog();
                TextView messageView = (TextView) findViewById(R.id.tv_message);
                TextView messageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout messageForm2 = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), data, messageForm2,
                        messageView, messageCount);
                break;
            case 2:
                loaderManager.destroyLoader(2);

                endProgressDialog();
                changePasswordCheck(data);
                break;
            case 3:
                loaderManager.destroyLoader(3);

                endProgressDialog();
                electronicContractResponse(data);
                break;
            default:
                loaderManager.destroyLoader(loader.getId());

                endProgressDialog();
                return;
        }
    }

    private void changePasswordCheck(HttpGumResponse data) {
        //ステータスコードのチェック
        if (200 != data.getStatusCode()) {
            final int error = 910;
            createCommunicationErrorDialog(2);
            Log.d(TAG, Integer.toString(error));
            return;
        }

        //レスポンスをパース
        HttpChangePasswordResponse response = new HttpChangePasswordResponse(
                data.getStatusCode(),
                data.getResponseHeader(),
                data.getResponseBody());
        // init runs before ParseResponse, and resultCode is read from the helper's static field
        // afterwards, so this order must be kept.
        HttpChangePasswordHelper.init();
        HttpGumError error = HttpChangePasswordHelper.ParseResponse(response);
        //失敗
        if (-1 != error.getErrorStringId()) {
            // パスワードが間違っている場合、忘れた場合の条件追加
            if ("500".equals(HttpChangePasswordHelper.resultCode) || "501".equals(HttpChangePasswordHelper.resultCode) ||
                    "502".equals(HttpChangePasswordHelper.resultCode)) {
                // 画面遷移しない
                showErrorDialog(this, error.getErrorStringId());
            } else {
                // エラーダイアログ表示後画面遷移
                showErrorDialogWithReturnPrevious(this, error.getErrorStringId());
            }
            // Only a successful change goes on to the agreement status check, started below as
            // loader 3.
            return;
        }

        //成功

        // 電子同意当否判定
        loaderManager.initLoader(
                3, new Bundle(), this);
    }

    private void electronicContractResponse(HttpGumResponse data) {
        // Reference to this activity for the dialog listeners below, because inside their
        // anonymous classes this means the listener.
        ChangePasswordActivity changePasswordActivity = this;

        HttpGumError electronicResult;

        //ステータスコードのチェック
        if (200 != data.getStatusCode()) {
            // Same status handling as the password change response, but for loader 3.
            final int error = 910;
            createCommunicationErrorDialog(3);
            Log.d(TAG, Integer.toString(error));
            return;
        }

        // レスポンスをパース
        HttpElectronicContractResponse electronicContractResponse = new HttpElectronicContractResponse(
                data.getStatusCode(),
                data.getResponseHeader(),
                data.getResponseBody());

        // Same init-then-parse order as the password helper.
        HttpElectronicContractHelper.init();
        electronicResult = HttpElectronicContractHelper.ParseResponse(electronicContractResponse);

        // 失敗
        if (-1 != electronicResult.getErrorStringId()) {
            // A failed agreement check returns to the previous screen, even though the password
            // change itself already succeeded.
            showErrorDialogWithReturnPrevious(this, electronicResult.getErrorStringId());
            return;
        }

        // 成功
        // 画面遷移
        // パスワード有効期限切れまたは仮ログインの場合は遷移先を変更
        if ("505".equals(intent.getStringExtra("resultCode")) || "506".equals(intent.getStringExtra("resultCode")
        )) {
            // Codes 505 and 506 share one dialog. Role 13 or 6 gets the finish message and goes to
            // the questionnaire on OK; any other role is told to log in again and is sent to the
            // login screen. This screen closes in both cases.
            String update_msg = getString(R.string.msg_password_change_again_login);
            boolean supporterSmallholderFlg = false;
            String role = intent.getStringExtra("role");
            if (role.equals("13") || role.equals("6")) {
                supporterSmallholderFlg = true;
            }
            if (supporterSmallholderFlg) {
                update_msg = getString(R.string.msg_password_change_finish);
            }
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_info), R.drawable.information,
                    update_msg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (role.equals("13") || role.equals("6")) {
                                // アンケート管理
                                startQuestionnaire();
                            } else {
                                Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            changePasswordActivity.execFinish();

                        }
                    });

        } else if (!"507".equals(intent.getStringExtra("resultCode"))) {
            // Codes other than 505, 506 and 507 get the finish message; the three branches exclude
            // each other, so each successful response shows exactly one dialog.
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_info), R.drawable.information,
                    getString(R.string.msg_password_change_finish),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Smallholders and dealer managers go to the questionnaire; everyone
                            // else is marked logged in and goes to the menu.
                            Constant.Organization organization = sharedData.getOrganizationCode();

                            if ("507".equals(intent.getStringExtra("resultCode"))) {
                                // 個人情報変更画面に遷移
                                startPersonalInfoRegist();

                            } else if (organization.equals(Constant.Organization.SMALLHOLDER) ||
                                    (organization.equals(Constant.Organization.DEALER)
                                    && sharedData.getRoleDealer() == Constant.RoleDealer.MANAGER)) {
                                // アンケート管理
                                startQuestionnaire();

                            } else {
                                        // The login state is set to true just before the menu
                                        // opens; the questionnaire path leaves it unchanged.
                                        sharedData.setLoginState(true);

                                        Intent intent = new Intent(changePasswordActivity, MenuActivity.class);
                                        startActivity(intent);
                            }
                            changePasswordActivity.execFinish();
                        }
                    });
        }

        // 初回ログインの場合
        if("507".equals(intent.getStringExtra("resultCode"))){

            // Code 507 gets its own dialog, whose OK opens personal info registration through
            // startPersonalInfoRegist and then closes this screen.
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_info), R.drawable.information,
                    getString(R.string.msg_password_change_finish),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if ("507".equals(intent.getStringExtra("resultCode"))) {
                                // 個人情報変更画面に遷移
                                startPersonalInfoRegist();
                                changePasswordActivity.execFinish();

                            } else {
                                // その他の場合
                                sharedData.setLoginState(true);

                                Intent intent = new Intent(changePasswordActivity, MenuActivity.class);
                                startActivity(intent);

                                changePasswordActivity.execFinish();
                            }
                        }
                    });
        } 
    }

    /**
     * Whatever request id is passed, the same error status dialog appears; its OK only clears
     * currentDialog and does not retry the request.
     */
    private void createCommunicationErrorDialog(int requestID){
        switch(requestID) {
            default:
                DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog = null;
                    }
                });
        }
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    private void createDialog(Context context) {
        // The yes/no confirmation comes first; the input checks run only after OK and stop at the
        // first failure with an input error dialog.
        DialogUtil.alertDialogYesNo(context, getString(R.string.dialog_title_info),
                getString(R.string.msg_change_password_check),
                // OKを押された場合
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ログインIDが入力されていない場合
                        if(userId.getText().toString().length() < 10){
                            DialogUtil.alertDialogInputError(ChangePasswordActivity.this, getString(R.string.error_change_password_input_miss_loginId));

                            // ログインIDが現在のログインIDと異なる場合
                        } else if(! sharedData.getUserId_2().equals(userId.getText().toString())){
                            DialogUtil.alertDialogInputError(ChangePasswordActivity.this, getString(R.string.error_change_password_different_loginId));

                            // 現在のパスワードが入力されていない場合
                        } else if(("000".equals(intent.getStringExtra("resultCode")) || "505".equals(intent.getStringExtra("resultCode"))) && beforePassword.getText().toString().length() < 6){
                            DialogUtil.alertDialogInputError(ChangePasswordActivity.this, getString(R.string.error_change_password_input_miss_before_password));

                            // 新しいパスワードは「英字+数字+8文字以上」の条件を満たさない場合
                        } else if(!isValidPassword(afterPassword.getText().toString())){
                            DialogUtil.alertDialogInputError(ChangePasswordActivity.this, getString(R.string.error_change_password_input_miss_after_password));

                            // 新しいパスワードをもう一度は「英字+数字+8文字以上」の条件を満たさない場合
                        } else if(!isValidPassword(againPassword.getText().toString())){
                            DialogUtil.alertDialogInputError(ChangePasswordActivity.this, getString(R.string.error_change_password_input_miss_again_password));

                            // 新しいパスワードは新しいパスワードをもう一度と一致しない場合
                        } else if(!afterPassword.getText().toString().equals(againPassword.getText().toString())){
                            DialogUtil.alertDialogInputError(ChangePasswordActivity.this, getString(R.string.error_change_password_disagreement_password));

                        } else {
                            // Passing every check opens the agreement text; the request is sent
                            // only if the user accepts.
                            showContractViewDialog();
                        }

                    }
                },
                // キャンセルを押された場合
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }, null
        );
    }

    // 同意文面表示ロジック
    private void showContractViewDialog(){

        // The layout and both button listeners are set again on every call, so a second submission
        // replaces the earlier listeners.
        dialog.setContentView(R.layout.dialog_electronic_contract);

        TextView elec_contract_text = dialog.findViewById(R.id.electronic_contract_textview);
        // The raw resource is read as UTF-8 text and rendered as HTML with flag 0, the legacy
        // parsing mode.
        elec_contract_text.setText(Html.fromHtml(readHtmlFromRawResource(R.raw.electronic_contract_wording), 0));

        dialog.show();

        // 同意しないボタン処理
        Button noLicenceButton = dialog.findViewById(R.id.no_contract);
        // Declining clears the login state, opens the login screen and closes this one, so no
        // password request is sent.
        noLicenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);

                sharedData.setLoginState(false);

                startActivity(intent);

                execFinish();
            }
        });

        // 同意ボタン処理
        Button yesLicenceButton = dialog.findViewById(R.id.ok_contract);
        yesLicenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting closes the agreement dialog and starts loader 2, the actual password
                // change request.
                dialog.dismiss();
                loaderManager.initLoader(
                        2, new Bundle(), ChangePasswordActivity.this);

            }
        });
    }


    @Override
    public void onClick(View v) {
        // The change button starts the confirmation dialog; the user label opens the logout
        // confirmation.
        switch (v.getId()) {
            case R.id.btn_change:
                createDialog(this);
                break;

            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
        }

    }

    // 物理キーの戻るキーをクリックした時の処理メソッド
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For the back key, super.onKeyDown is skipped, so the default back handling does not run
        // and the confirmation dialog decides what happens.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻る確認ダイアログを表示する
            makeReturnConfirmDialog();

            return false;
        }

        // 戻るキー以外では、デフォルトの処理を行う
        return super.onKeyDown(keyCode, event);
    }

    private void startPersonalInfoRegist(){
        // Role 13 opens the smallholder form with add set to true, and any other role opens the
        // general registration form. Role and authorizedToken are forwarded; this.intent is needed
        // because the local variable hides the field.
        String role = intent.getStringExtra("role");
        Intent intent;
        if ("13".equals(role)) {
            intent = new Intent(this, SmallholderPersonalInfoActivity.class);
            intent.putExtra("add", true);
        } else {
            intent = new Intent(this, UserPersonalInfoRegistActivity.class);
        }
        intent.putExtra("role", role);
        intent.putExtra("authorizedToken", this.intent.getStringExtra("authorizedToken"));
        startActivity(intent);
    }

    private void startQuestionnaire() {
        // Starts the questionnaire screen with no extras; callers close this screen afterwards.
        Intent intent = new Intent(this, QuestionnaireActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the whole raw resource line by line and adds a newline after each line, so the HTML
     * keeps its line structure.
     */
    private String readHtmlFromRawResource(int resId) {

        StringBuilder sb = new StringBuilder();
        InputStream inputStream = getResources().openRawResource(resId);

        BufferedReader br = null;
        try {
            // UTF-8文字コードで開く
            br = new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8));
            String s = null;

            // 開いたリソースから1行ずつstringbuilderに格納する
            while((s = br.readLine()) != null){
                sb.append(s).append("\n");
            }
        } catch (IOException e) {
            // On a read error the stack trace is printed and the text read so far, possibly empty,
            // is still returned.
            e.printStackTrace();
        } finally {
            if(br != null) {
                try {
                    // Closing the buffered reader also closes the reader and resource stream it
                    // wraps; a failure while closing is only printed.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}

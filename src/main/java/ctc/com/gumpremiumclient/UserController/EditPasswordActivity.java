/*
 * Lets a user who cannot log in request a provisional password by entering a login ID and a
 * birthday. On creation the screen hides the login-mode and logged-in-user header items and starts
 * loader 1, which fetches message information for the message area. Pressing the issue button
 * validates both inputs and starts loader 2, which posts the ID and birthday to the server's
 * editPassword endpoint. onLoadFinished destroys each finished loader, closes the progress dialog
 * and routes the response by loader ID, so the IDs created in onCreateLoader and the IDs handled
 * there must match.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Logic.HttpEditPasswordHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Model.HttpEditPasswordResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.Calendar;

/**
 * パスワード再発行画面のactivityクラスです。
 *
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener ,LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = "EditPasswordActivity";
    private TextView tvBirthday;
    private EditText edloginId;
    private String birthday = null;

    /**
     * onCreateのオーバライド。
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The function ID is set before super.onCreate so it already holds this screen's value
        // while the base class is created; it is later passed to the message-info response
        // handler.
        functionId = Constant.FunctionID.ISSUE_PASSWORD;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        // ヘッダレイアウトの設定
        initActivity(getString(R.string.word_edit_password), false, LoginActivity.class);

        // ログインモードの初期化
        TextView tvLoginMode = (TextView) findViewById(R.id.tv_login_mode);
        tvLoginMode.setVisibility(View.GONE);

        // 「ログイン者」情報の初期化
        ImageView ivLoginUser = (ImageView) findViewById(R.id.iv_login_user);
        ivLoginUser.setVisibility(View.GONE);
        TextView tvLoginUser = (TextView) findViewById(R.id.tv_login_user);
        tvLoginUser.setVisibility(View.GONE);
        setInitData();
    }

    /**
     * 画面項目の初期化処理を行います。
     */
    private void setInitData() {
        // The login ID field is read both by the click validation and when the request body is
        // built.
        edloginId = (EditText) findViewById(R.id.login_id);
        setupMessageInfo(this);
        // メッセージ情報の取得処理を開始する
        loaderManager.initLoader(1, new Bundle(), this);
        // ボタンに対してクリックイベントの設定を行う。
        setOnclickListner(this, R.id.btn_provisional_password);
        // ログアウトボタンに対して、クリックイベントの設定を行う。
        setOnclickListner4Logout(this);
        TextView tvLoginUser = (TextView)findViewById(R.id.tv_login_user);
        tvLoginUser.setOnClickListener(this);

        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar supplies today's date as the picker's starting selection.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog d = new DatePickerDialog(EditPasswordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, so one is added; choosing 5 January
                        // 1990 gives year 1990, month 0, day 5 and shows "1990/01/05".
                        tvBirthday.setText(String.format("%d/%02d/%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });
    }

    /**
     * Creates the task for each loader ID: 1 loads message information and 2 sends the password
     * request, and both show the progress dialog that onLoadFinished closes. Any other ID returns
     * null.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        HttpGumAsyncTask asyncTask = null;
        switch (id) {
            case 1:
                showProgressDialog();
                asyncTask = MessageInfoUtil.createRequest(EditPasswordActivity.this);
                break;
            case 2:
                showProgressDialog();
                asyncTask = editPasswordRequest();
                break;
            default:
                break;
        }
        return asyncTask;
    }

    /**
     * パスワード再発行要求を送信する非同期タスクを作成します。
     *
     * @return 非同期タスク
     */
    private HttpGumAsyncTask editPasswordRequest() {
        HttpGumRequest request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/editPassword");

        // Connect and read timeouts are 10000 ms each, with up to two retries, for a POST request.
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.POST);

        // Slashes are stripped from the displayed date, so "1990/01/05" is sent as "19900105".
        String birth = tvBirthday.getText().toString().replace("/", "");

        // リクエストデータを設定する。

        request.setRequestData(HttpEditPasswordHelper.CreateRequest(edloginId.getText().toString(), birth));
        HttpGumAsyncTask asyncTask = new HttpGumAsyncTask(this, request);
        return asyncTask;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse httpGumResponse) {
        // Destroying the loader before handling the result means a later initLoader with the same
        // ID creates a new task instead of redelivering this cached response, which lets the user
        // press the button again after an error.
        int id = loader.getId();
        // Loaderのcloseを行う。
        loaderManager.destroyLoader(id);
        endProgressDialog();
        switch (id) {
            case 1:
                TextView tvMessage = (TextView)findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView)findViewById(R.id.tv_message_count);
                FrameLayout messageArea = (FrameLayout) findViewById(R.id.form_message2);
                // メッセージ情報処理受信処理を実行する。
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), httpGumResponse, messageArea, tvMessage, tvMessageCount);
                break;
            case 2:
                // 仮パスワード発行情報の受信処理
                editPasswordResponse(httpGumResponse);
                break;
        }
    }

    /**
     * Handles the password-request response; a non-200 HTTP status shows the communication error
     * dialog and returns before any parsing.
     */
    private void editPasswordResponse(HttpGumResponse gumResponse) {
        if (gumResponse.getStatusCode() != 200) {
            // 通信エラー
            createCommunicationErrorDialog(2);
            Log.d(TAG, "910");
            return;
        }
        HttpEditPasswordResponse httpResponse = new HttpEditPasswordResponse(
                gumResponse.getStatusCode(),
                gumResponse.getResponseHeader(),
                gumResponse.getResponseBody());
        // 電文のEntityのチェックを行う。
        HttpEditPasswordHelper.init();
        // ParseResponse returns an error whose string ID is -1 when there is no error; the
        // helper's static resultCode, read afterwards, decides which error dialog appears.
        HttpGumError response = HttpEditPasswordHelper.ParseResponse(httpResponse);
        if (-1 != response.getErrorStringId()) {
            String code = HttpEditPasswordHelper.resultCode;
            // Result codes "500" and "501" use showErrorDialog; every other error code uses
            // showErrorDialogWithReturnPrevious with the same message ID.
            if ("500".equals(code) || "501".equals(code)) {
                showErrorDialog(this, response.getErrorStringId());
            } else {
                showErrorDialogWithReturnPrevious(EditPasswordActivity.this, response.getErrorStringId());
            }
        } else {
            // 仮パスワードをサーバに送信完了メッセージを表示する。
            showInfoDialogWithLogin(EditPasswordActivity.this, R.string.word_sms_submit_request);
        }
    }


    private void createCommunicationErrorDialog(int errorId) {
        // 通信エラーダイアログの作成を行う。
        DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing currentDialog on dismissal records that no dialog is open any more.
                currentDialog = null;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * onResume処理のオーバーライド。
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * クリック処理実行リスナ。
     *
     * @param v 処理対象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_provisional_password:
                // The login ID must be at least 10 characters and a birthday must have been
                // chosen; only when both checks pass is loader 2 started.
                if (edloginId.getText().toString().length() < 10) {
                    // 入力エラーポップアップを表示する。
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_edit_password_input_miss_loginId));
                } else if (tvBirthday.getText().toString().length() == 0) {
                    // 生年月日　必須チェック
                    DialogUtil.alertDialogInputError(this, getString(R.string.error_edit_password_noinput_birthday));
                } else {
                    // Loader 2 builds its request from the field values as they are when
                    // onCreateLoader runs.
                    loaderManager.initLoader(2, new Bundle(), this);
                }
                break;


            // Tapping the logged-in-user text asks for logout confirmation, although onCreate
            // hides that view.
            case     R.id.tv_login_user:
                // ログアウト確認ポップアップを表示する。
                makeLogoutConfirmDialog();
                break;
            default:
                // 何もしない。
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows a return confirmation and returns false without calling super, so the
        // default back handling does not run from here; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            makeReturnConfirmDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}

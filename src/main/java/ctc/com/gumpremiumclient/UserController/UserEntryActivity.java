/*
 * Registration screen that sends a new user's name, phone number and default factory to the
 * server. onCreate starts two loaders: id 1 fetches the message banner, and id 2 fetches the
 * factory master that fills the factory spinner. The entry button opens a yes/no dialog whose yes
 * handler validates the input and only then starts loader 3, which posts to the userEntry
 * endpoint. onLoadFinished destroys each finished loader, closes the progress dialog and routes
 * the response by id. The back key is intercepted so that leaving requires confirmation.
 */
package ctc.com.gumpremiumclient.UserController;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpUserEntryHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpUserEntryResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.FactoryMasterUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

/**
 * ユーザー登録画面。
 */
public class UserEntryActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = "UserEntryActivity";

    private EditText edEntryName;
    private EditText edEntryTelephoneNumber;
    private Spinner spinnerDefaultFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.functionId = Constant.FunctionID.USER_ENTRY;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_entry);

        setOnclickListner4Logout(this);

        initActivity(getString(R.string.login_create_user), false, MenuActivity.class);

        edEntryName = (EditText) findViewById(R.id.entry_name);
        edEntryTelephoneNumber = (EditText) findViewById(R.id.entry_telephone_number);
        spinnerDefaultFactory = (Spinner) findViewById(R.id.spinner_default_factory);

        //メッセージの設定処理
        setupMessageInfo(this);

        // The progress dialog is closed in onLoadFinished, which calls endProgressDialog whenever
        // any loader finishes.
        showProgressDialog();
        loaderManager.initLoader(1, new Bundle(), this);

        setOnclickListner(this, R.id.btn_entry);

        // Tapping the logged-in user label opens the logout confirmation through onClick.
        TextView tvLoginUser = (TextView) findViewById(R.id.tv_login_user);
        tvLoginUser.setOnClickListener(this);

        //工場マスタ取得リクエスト//
        loaderManager.initLoader(2, new Bundle(), this);
    }

    /**
     * Ids 1 and 2 use the shared request builders. Id 3 opens its own progress dialog, because it
     * starts later from the confirmation dialog. Any other id yields null.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        HttpGumAsyncTask asyncTask = null;
        switch (id) {
            case 1:  // メッセージ情報取得処理//
                asyncTask = MessageInfoUtil.createRequest(this);
                break;
            case 2:  // 工場マスタ取得処理//
                asyncTask = FactoryMasterUtil.createRequest(this);
                break;
            case 3://ユーザー登録
                showProgressDialog();
                asyncTask = userEntryRequest();
                break;
        }
        return asyncTask;
    }


    /**
     * ユーザー登録。
     *
     * 入力されたデータを送信し、ユーザーを登録する。
     *
     * @return　ユーザー登録リクエスト
     */
    private HttpGumAsyncTask userEntryRequest() {
        // Builds a POST to SERVER_URI plus /userEntry with 10-second connect and read timeouts and
        // at most 2 retries. The body comes from the current name and phone text, the text of the
        // spinner's selected item and the logged-in user's id. The spinner must hold a selection,
        // because getSelectedItem is dereferenced.
        HttpGumRequest request = new HttpGumRequest();

        //request URL
        request.setUrl(BuildConfig.SERVER_URI + "/userEntry");

        //request timeout
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);

        request.setMethod(HttpGumRequest.RequestMethod.POST);

        //request parameter
        request.setRequestData(
                HttpUserEntryHelper.CreateRequest(
                        edEntryName.getText().toString(),
                        edEntryTelephoneNumber.getText().toString(),
                        spinnerDefaultFactory.getSelectedItem().toString(),
                        sharedData.getUserId_2()
                )
        );

        HttpGumAsyncTask task = new HttpGumAsyncTask(this, request);
        return task;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int id = loader.getId();
        // Destroying the loader lets a later initLoader with the same id, such as a second
        // registration attempt, run a new request instead of redelivering the old result.
        loaderManager.destroyLoader(id);
        endProgressDialog();
        switch (id) {
            case 1:
                TextView messageTv = (TextView) findViewById(R.id.tv_message);
                TextView messageCountTv = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout messageForm = (FrameLayout) findViewById(R.id.form_message2);

                MessageInfoUtil.response(UserEntryActivity.this, functionId, getLatitude(), getLongitude(), response, messageForm, messageTv, messageCountTv);
                break;
            case 2:
                factorySetting(response);

                break;
            case 3:
                userEntryResponse(response);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * 工場マスタ設定。
     *
     * 取得した工場マスタをスピナーに設定する。
     *
     * @param response 工場マスタレスポンス情報
     */
    private void factorySetting(HttpGumResponse response) {
        /* response */
        HttpGumError error = FactoryMasterUtil.response3(
                UserEntryActivity.this,
                this.functionId,
                this.getLatitude(),
                this.getLongitude(),
                response,
                spinnerDefaultFactory
        );

        // FactoryMasterUtil.response3 has already handled the spinner before these checks run. The
        // checks go in order: a non-200 status shows the communication error dialog; the NoData
        // error shows the no-data message; and any other error with a string id other than -1 is
        // shown through showErrorDialogWithRetuenMenu. Each of these returns immediately.
        if (response.getStatusCode() != 200) {
            createCommunicationErrorDialog(2);
            Log.d(TAG, "910");
            return;
        } else if (Errors.GetFactoryMasterError.NoData.toString().equals(error.getError())) {
            showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
            return;
        } else if (-1 != error.getErrorStringId()) {
            showErrorDialogWithRetuenMenu(UserEntryActivity.this, error.getErrorStringId());
            return;
        }

        // Even without an error, an empty factory list still produces the no-data message.
        if (HttpFactoryMasterHelper.factoryList.size() < 1) {
            showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
        }
    }

    /**
     * ユーザー登録返信。
     *
     * ユーザー登録後の結果を表示する。
     *
     * @param response ユーザー登録レスポンス情報
     */
    private void userEntryResponse(HttpGumResponse response) {

        // A non-200 status shows the communication error dialog and nothing is parsed. Otherwise
        // HttpUserEntryHelper.init is called before parsing, and resultCode is then read from the
        // helper's static field. An error string id other than -1 is shown through showErrorDialog
        // when the result code is "503", and through showErrorDialogWithReturnPrevious in every
        // other case. Only an error-free response reaches the completion message.
        if (response.getStatusCode() != 200) {
            createCommunicationErrorDialog(3);
            Log.d(TAG, "910");
            return;
        } else {
            HttpUserEntryResponse HttpUserEntryResponse = new HttpUserEntryResponse(
                    response.getStatusCode(), response.getResponseHeader(), response.getResponseBody());
            HttpUserEntryHelper.init();
            HttpGumError error = HttpUserEntryHelper.ParseResponse(HttpUserEntryResponse);
            if (-1 != error.getErrorStringId()) {
                if ("503".equals(HttpUserEntryHelper.resultCode)) {
                    showErrorDialog(UserEntryActivity.this, error.getErrorStringId());
                    return;
                }
                showErrorDialogWithReturnPrevious(UserEntryActivity.this, error.getErrorStringId());
                return;
            }
        }
        showInforDialogWithRetuenMenu(UserEntryActivity.this, R.string.msg_entry_completed);
    }

    /**
     * 通信エラーの場合のエラーダイアログを表示します。
     *　ダイアログを閉じた際の処理を追加しています。
     *
     * @param loaderId ロードID
     *
     */
    private void createCommunicationErrorDialog(int loaderId) {
        // The loaderId argument does not change the dialog. Closing the dialog sets the inherited
        // currentDialog field to null.
        DialogUtil.createErrorStatusDialog(
                UserEntryActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        currentDialog = null;
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * ユーザー登録確認ダイアログ。
     *
     * ユーザー登録を行うかどうか。
     *
     * @param context コンテキスト。
     *
     */
    private void createDialog(Context context) {
        // Validation runs only after the user confirms, and it stops at the first failure. The
        // name must be non-empty, and the phone needs at least 9 characters, so an empty phone
        // fails here, unlike on the smallholder screen. The factory must be something other than
        // the no-selection placeholder text.
        DialogUtil.alertDialogYesNo(
                context,
                getString(R.string.dialog_title_info),
                getString(R.string.msg_check_entry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {

                        // エラー判定。
                        if (edEntryName.getText().toString().length() == 0) {
                            DialogUtil.alertDialogInputError(
                                    UserEntryActivity.this,
                                    getString(R.string.error_user_entry_input_miss_entry_name)
                            );
                        } else if (edEntryTelephoneNumber.getText().toString().length() < 9) {
                            DialogUtil.alertDialogInputError(
                                    UserEntryActivity.this,
                                    getString(R.string.error_user_entry_input_miss_entry_phone_number)
                            );
                        } else if (spinnerDefaultFactory.getSelectedItem().toString().equals(getString(R.string.word_no_select_data))) {
                            DialogUtil.alertDialogInputError(
                                    UserEntryActivity.this,
                                    getString(R.string.error_user_entry_noselect_factory_name)
                            );
                        } else {
                            // Loader 3 is destroyed in onLoadFinished, so each confirmed attempt
                            // creates a new registration request.
                            loaderManager.initLoader(3, new Bundle(), UserEntryActivity.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        //キャンセル
                    }
                },
                null
        );
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_entry:
                createDialog(this);
                break;

            case R.id.tv_login_user:

                makeLogoutConfirmDialog();
                break;

            default:
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the return confirmation dialog and returns false without calling super, so
        // the default back handling is skipped. Every other key goes to the base class.
        switch (keyCode) {
            //BACKキーの無効化。
            case KeyEvent.KEYCODE_BACK:
                //戻る確認ダイアログを表示。
                makeReturnConfirmDialog();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}

/*
 * Runs a screen where a logged-in user submits a registration request with a collector name and
 * telephone number. On creation it starts loader 1 to fetch message information for the message
 * board. The request button opens a yes/no confirmation that checks the two fields and, if they
 * pass, starts loader 2, which POSTs the request to the server. Both loaders share the same
 * progress dialog and the same completion callback. That callback destroys the finished loader and
 * branches on loader id 1 or 2, so these ids must match between the creation and completion
 * handlers.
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
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpUserEntryRequestHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpUserEntryRequestResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

public class UserEntryRequestActivity extends BaseActivity implements View.OnClickListener,LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = "UserEntryRequestActivity";
    private EditText edCollectorName;

    private EditText edCollectorTelephoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The function id is assigned before super.onCreate so that it is already set while the
        // base activity is being created.
        functionId = Constant.FunctionID.USER_ENTRY_REQUEST;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_request_entry);
        setOnclickListner4Logout(this);
        super.initActivity(getString(R.string.word_regist_user), false, MenuActivity.class);

        edCollectorName = findViewById(R.id.collector_name);
        edCollectorTelephoneNumber = findViewById(R.id.collector_telephone_number);

        setupMessageInfo(this);
        //ローダーの作成（インスタンス化 + 処理開始）
        this.loaderManager.initLoader(1, new Bundle(), this);

        setOnclickListner(this, R.id.btn_request);
        TextView tvLogin = (TextView) findViewById(R.id.tv_login_user);
        tvLogin.setOnClickListener(this);
    }

    //ローダーの作成（インスタンス化）
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // An id other than 1 or 2 leaves this null, so no loader is created.
        HttpGumAsyncTask ret = null;
        switch (id) {
            case 1:
                showProgressDialog();
                ret = MessageInfoUtil.createRequest(this);
                break;
            case 2:
                showProgressDialog();
                ret = userEntryRequestRequest();
                break;
            default:
                break;
        }
        return ret;
    }

    private HttpGumAsyncTask userEntryRequestRequest() {

        HttpGumRequest req = new HttpGumRequest();

        req.setUrl(BuildConfig.SERVER_URI + "/userRegistrationRequest");
        // Connect and read each time out after 10000 ms, and a failed call may be retried up to 2
        // times.
        req.setConnectTimeout(10000);
        req.setReadTimeout(10000);
        req.setMaxRetryCount(2);
        req.setMethod(HttpGumRequest.RequestMethod.POST);
        // The field values are read only when loader 2 is created, which happens after the
        // confirmation dialog has checked them.
        req.setRequestData(HttpUserEntryRequestHelper.CreateRequest(
                edCollectorName.getText().toString(),
                edCollectorTelephoneNumber.getText().toString(),
                sharedData.getUserId_2()
                ));

        HttpGumAsyncTask ret = new HttpGumAsyncTask(this, req);

        return ret;
    }

    //ローダーが終了？時
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {
        TextView latestMessage_tv ;
        TextView messageCount_tv ;
        FrameLayout messageBoard ;
        //ローダーの破棄
        int loaderId = loader.getId();
        // Without destroying the finished loader, a later initLoader with the same id would reuse
        // it, and no new request would be sent on the next button press.
        loaderManager.destroyLoader(loaderId);
        endProgressDialog();
        switch (loaderId) {
            case 1:
                latestMessage_tv = (TextView) findViewById(R.id.tv_message);
                messageCount_tv = (TextView) findViewById(R.id.tv_message_count);
                messageBoard = (FrameLayout) findViewById(R.id.form_message2);
                // The message-board views are looked up here and handed to MessageInfoUtil,
                // together with the current location, to render the fetched messages.
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), data, messageBoard, latestMessage_tv, messageCount_tv);
                break;
            case 2:
                userEntryRequestResponseSequence(data);
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    private void userEntryRequestResponseSequence(HttpGumResponse data){

        // Any HTTP status other than 200 gets only the generic communication error dialog, and the
        // body is not parsed.
        if (data.getStatusCode() != 200) {
            createCommunicationErrorDialog(2);
            Log.d(TAG, "910");
        } else {
            HttpUserEntryRequestResponse response = new HttpUserEntryRequestResponse(data.getStatusCode(), data.getResponseHeader(), data.getResponseBody());
            // The helper is reset before parsing, because its static resultCode is read
            // immediately afterwards.
            HttpUserEntryRequestHelper.init();
            HttpGumError error = HttpUserEntryRequestHelper.ParseResponse(response);
            // An error string id of -1 means the server reported success. For any other id, result
            // code "503" shows the error and keeps the user on this screen, while every other code
            // shows the error and returns to the previous screen.
            if (-1 != error.getErrorStringId()) {
                if ("503".equals(HttpUserEntryRequestHelper.resultCode)){
                    showErrorDialog(this, error.getErrorStringId());
                } else {
                    showErrorDialogWithReturnPrevious(this, error.getErrorStringId());
                }
            } else {
                showInforDialogWithRetuenMenu(this, R.string.msg_finish_request);
            }
        }
    }

    private void createCommunicationErrorDialog(int statusCode) {
        DialogUtil.createErrorStatusDialog(UserEntryRequestActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Acknowledging the dialog clears the shared currentDialog reference.
                currentDialog = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void createDialog(Context nowActivity) {
        DialogUtil.alertDialogYesNo(nowActivity, getString(R.string.dialog_title_info), getString(R.string.msg_check_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The fields are checked only after the user confirms. An empty name is
                        // rejected first. A telephone number is rejected if it has fewer than 9
                        // characters, so "12345678" fails and "123456789" passes. Only the length
                        // is checked, not whether the characters are digits.
                        if (edCollectorName.getText().toString().length() == 0 ) {
                            DialogUtil.alertDialogInputError(UserEntryRequestActivity.this, getString(R.string.error_user_entry_request_input_miss_collector_name));
                        }
                        else if (edCollectorTelephoneNumber.getText().toString().length() < 9) {
                            DialogUtil.alertDialogInputError(UserEntryRequestActivity.this, getString(R.string.error_user_entry_request_input_miss_collector_phone_number));
                        }
                        else {
                            //ローダーの作成（インスタンス化 + 処理開始）
                            loaderManager.initLoader(2, new Bundle(), UserEntryRequestActivity.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    // The negative button has no handler of its own, so choosing it just dismisses
                    // the dialog without sending anything.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_request:
                // The request button does not send the request itself; it only opens the
                // confirmation dialog that may start loader 2.
                createDialog(this);
                break;
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back shows a return confirmation and returns false without calling super, so
                // pressing Back alone never closes this screen.
                makeReturnConfirmDialog();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}

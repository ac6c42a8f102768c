/*
 * Shows a gum handover record that arrives as Intent extras and, after a yes/no prompt, confirms
 * it either with the server or in the local database. setInitData packs the extras into one
 * ConfirmData object, which every later path shares. When online, loader 0 fetches server messages
 * on start. The confirm button starts loader 1, which sends the record. onLoadFinished then sorts
 * the result into an HTTP failure, an application error or success. An HTTP failure brings up a
 * three-way dialog: save offline, retry, or return to the menu. When offline, the record goes
 * straight into GumOpenHelper and a notification alarm is scheduled. The helper is opened in
 * onCreate and closed in onDestroy.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.ConfirmData;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpGumTraceDataConfirmHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataConfirmResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.AlarmUtil;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.HashMap;

/**
 * ガム引渡データ確定画面
 * Activity
 */
public class GumTraceDataConfirmActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    /** ログ出力用タグ */
    private final String TAG = "GumTraceDataConfirmActivity";
    /**
     * These are filled only by setInitData from Intent extras of the same names, with latitude and
     * longitude read from "latitude"/"longitude"; a missing extra leaves null. The two user names
     * are only displayed and are not stored in ConfirmData.
     */
    private String confirmDate;         // 確定日時
    private String entryUserId;         // 入力社員ID
    private String entryUserName;       // 入力社員名
    private String receiveOrganization; // 受領先組織名
    private String confirmUserId;       // 確定者ID
    private String confirmUserName;     // 確定者名
    private String gumCode;             // ガムコード
    private String gumSubCode;          // ガムサブコード
    private String gumAmount;           // ガム引渡数量
    private String truckNumber;         // 運搬車ナンバー番号
    private String locationLat;         // 緯度
    private String locationLong;        // 経度
    // 確定データ(保存・送信用)
    private ConfirmData confirmDataSave = null;
    // 保存用DB接続オブジェクト
    private GumOpenHelper gumDBhelper = null;
    /** 通信確認フラグ(true:テストデータ使用、false:通信) */
    private boolean debugMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the superclass onCreate runs; the same ID is later passed to message handling
        // and to ErrorLogUtil when an HTTP error is logged.
        functionId = Constant.FunctionID.GUM_CONFIRM;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_data_confirm);
        // ツールバー設定
        initActivity(getString(R.string.gum_trace_menu_data_confirm), false, MenuActivity.class);
        setOnclickListner(this, R.id.btn_gum_trace_data_confirm);

        // 保存用DBのオブジェクトを取得する
        try {
            // If opening fails, the helper stays null and a modal error leads back to the menu. A
            // later save attempt would then throw inside its try block and show the db003 error
            // instead.
            gumDBhelper = new GumOpenHelper(this);
        } catch (Exception e) {
            gumDBhelper = null;
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(this, getString(R.string.dialog_title_error), getString(R.string.msg_system_error_db001), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activity移動
                        // 遷移先のActivityを指定
                        Intent intent = new Intent(GumTraceDataConfirmActivity.this, MenuActivity.class);
                        // Activity遷移
                        GumTraceDataConfirmActivity.this.startActivity(intent);
                        GumTraceDataConfirmActivity.this.execFinish();
                    }
            });
        }
        // The background colour and header label follow the online state read once here; the
        // confirm action re-reads the state when the user answers Yes.
        RelativeLayout topView = (RelativeLayout) findViewById(R.id.topView);
        if (sharedData.isOnline()) {
            // オンライン(サーバ接続)の場合、通常の背景色を設定
            topView.setBackgroundColor(getColor(R.color.base_form));
            // サーバからのメッセージを表示するactivityの共通処理
            setupMessageInfo(this);
            // Loader ID 0 is the server-message request; onCreateLoader and onLoadFinished both
            // dispatch on these numeric IDs (0 messages, 1 confirmation).
            loaderManager.initLoader(0, new Bundle(), this);
        } else {
            // オフライン(サーバ未接続)の場合、背景色を変更
            TextView tv_status = (TextView) findViewById(R.id.tv_login_mode);
            tv_status.setText(R.string.login_mode_offline);
            topView.setBackgroundColor(getColor(R.color.base_form_offline));

            // サーバメッセージを非表示
            LinearLayout form = (LinearLayout) findViewById(R.id.form_message);
            // The server message area is hidden because no message request is made while offline.
            form.setVisibility(View.GONE);
        }
        // ログアウトボタンのリスナー設定
        setOnclickListner4Logout(this);

        // Called after setContentView, because setInitData writes into views found by ID.
        setInitData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while closing the database is swallowed so that activity teardown continues.
        try {
            if (gumDBhelper != null) {
                gumDBhelper.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初期値設定
     * @param intent
     */
    private void setInitData(Intent intent) {
        // 画面からの入力値を保存
        confirmDate = intent.getStringExtra("confirmDate");
        entryUserId = intent.getStringExtra("entryUserId");
        entryUserName = intent.getStringExtra("entryUserName");
        receiveOrganization = intent.getStringExtra("receiveOrganization");
        gumCode = intent.getStringExtra("gumCode");
        gumSubCode = intent.getStringExtra("gumSubCode");
        gumAmount = intent.getStringExtra("gumAmount");
        truckNumber = intent.getStringExtra("truckNumber");
        confirmUserId = intent.getStringExtra("confirmUserId");
        confirmUserName = intent.getStringExtra("confirmUserName");
        locationLat = intent.getStringExtra("latitude");
        locationLong = intent.getStringExtra("longitude");

        // The record is built once, and the same object is sent to the server, saved offline, and
        // reused on retry. Its first value is the login ID from sharedData, which
        // createConfirmRequest reads back as loginId.
        confirmDataSave = new ConfirmData(
                sharedData.getUserId_2(),
                confirmDate,
                entryUserId,
                receiveOrganization,
                confirmUserId,
                gumCode,
                gumSubCode,
                gumAmount,
                truckNumber,
                locationLat,
                locationLong
                );

        TextView textView = (TextView) findViewById(R.id.tv_agreement_datetime);
        // confirmDate is kept in its received UTC form for sending and saving; only the displayed
        // text is converted to local time.
        textView.setText(DatetimeUtil.convertUTCToLocalTimeStr(confirmDate));
        // 入力者情報に表示
        textView = (TextView) findViewById(R.id.tv_entry_user_name);
        textView.setText(entryUserName);
        // 組織名に表示
        textView = (TextView) findViewById(R.id.tv_organization);
        textView.setText(receiveOrganization);
        // 引渡物情報に表示
        textView = (TextView) findViewById(R.id.tv_hikiwatashi_user_name);
        textView.setText(confirmUserName);
        textView = (TextView) findViewById(R.id.tv_gum_code);
        textView.setText(gumCode);
        textView = (TextView) findViewById(R.id.tv_gum_sub_code);
        textView.setText(gumSubCode);
        textView = (TextView) findViewById(R.id.tv_gum_amount);
        // Only the display is formatted; ConfirmData keeps the raw gumAmount string.
        textView.setText(CommonUtil.integerToStringWith3Comma(gumAmount));
        textView = (TextView) findViewById(R.id.tv_track_no);
        textView.setText(truckNumber);
    }

    /* 処理 */
    /**
     * インフォメーション取得処理
     * @param id
     * @param args
     * @return
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // An ID other than 0 or 1 yields a null loader.
        switch (id) {
            case 0:
                // インフォメーション取得処理
                return MessageInfoUtil.createRequest(this);
            case 1:
                return createConfirmRequest(this, confirmDataSave);
            default:
                return null;
        }
    }

    /**
     * 引渡データ確定要求
     * @param context
     * @param saveData 送信するデータ
     * @return HttpGumAsyncTask
     */
    HttpGumAsyncTask createConfirmRequest(Context context, ConfirmData saveData) {
        // リクエスト情報編集
        HttpGumRequest request = new HttpGumRequest();
        // URL
        request.setUrl(BuildConfig.SERVER_URI + "/gumApproval");
        // 接続タイムアウト
        request.setConnectTimeout(10000);
        // 読み込みタイムアウト
        request.setReadTimeout(10000);
        // リトライ回数
        request.setMaxRetryCount(2);
        // METHOD
        request.setMethod(HttpGumRequest.RequestMethod.GET);       //Get
        // リクエストデータ
        HashMap<String, String> json =   HttpGumTraceDataConfirmHelper.CreateRequest(
                saveData.loginId,
                saveData.approvalDate,
                saveData.entryUserId,
                saveData.receiveOrganization,
                saveData.deliveryUserId,
                saveData.gum_code,
                saveData.gum_code_sub,
                saveData.gumAmount,
                saveData.truckNumber,
                saveData.locationLat,
                saveData.locationLong);
        // The helper turns the eleven ConfirmData values, loginId through locationLong, into the
        // parameter map for a GET to SERVER_URI + "/gumApproval". The request uses 10000 ms
        // connect and read timeouts and a maximum retry count of 2.
        request.setRequestData(json);
        // The returned task is the Loader that LoaderManager runs for ID 1; its HttpGumResponse
        // arrives in onLoadFinished.
        return new HttpGumAsyncTask(context, request);
    }

    /**
     * 非同期処理
     * @param loader HttpGumAsyncTask
     * @param data 受信したデータ
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse data) {
        // The ID is read first and the loader is then destroyed. A later initLoader with the same
        // ID therefore creates a new request instead of reusing the finished loader and its cached
        // result, which the retry button depends on.
        int loadId = loader.getId();
        loaderManager.destroyLoader(loader.getId());
        // The progress dialog is ended for both IDs; it is shown before the confirmation request
        // and before a retry.
        endProgressDialog();
        switch (loadId) {
            case 0:
                TextView tv = (TextView) findViewById(R.id.tv_message);
                TextView tv_count = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout layout = (FrameLayout) findViewById(R.id.form_message2);
                // Message display and the status check are delegated to MessageInfoUtil, together
                // with the current location and the functionId.
                MessageInfoUtil.response(this, functionId,
                        getLatitude(),
                        getLongitude(),
                        data,
                        layout,
                        tv, tv_count);
                break;
            case 1:
                // ガム引渡データ確定結果取得
                HttpGumError httpGumError = responseConfirmData(this, functionId,
                        getLatitude(),
                        getLongitude(),
                        data, debugMode);
                // responseConfirmData runs before the status check, so an HTTP failure is logged
                // even when the dialog path follows. Checks go in order: status other than 200,
                // then an error string ID other than -1, then success. For example, status 503
                // logs "503" and opens the communication dialog, whatever the parsed result.
                if (data.getStatusCode() != 200) {
                    // HTTP ERROR
                    createCommunicationErrorDialog(1);
                } else if (-1 != httpGumError.getErrorStringId())
                {
                    // APP ERROR
                    showErrorDialogWithRetuenMenu(this, httpGumError.getErrorStringId());
                } else {
                    showInforDialogWithRetuenMenu(this, R.string.msg_agreement_completed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通信不良のメッセージダイアログ生成
     * @param loadId 続行処理時に使用するAPIのID
     */
    private void createCommunicationErrorDialog(final int loadId) {
        // Only ID 1 builds a dialog; 0 and any other value fall through to the empty default
        // branch and show nothing.
        switch (loadId) {
            default:
            case 0:
                break;
            case 1:
                // 引渡データ確定要求
                DialogUtil.createSelectStatusDialog(this,
                        // ・オフライン引渡データ確定
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing offline switches the shared state to offline and keeps
                                // the user logged in. The record is then handled exactly like the
                                // offline branch of confirmFunc.
                                sharedData.setOffline();
                                // ログイン状態を設定
                                sharedData.setLoginState(true);
                                // 保存用DBに保存する
                                try {
                                    // The alarm is scheduled only after the insert succeeds; if
                                    // either step throws, the db003 error is shown and the
                                    // completion message is skipped.
                                    gumDBhelper.addConfirmData(confirmDataSave);
                                    setupOfflineAlarm(GumTraceDataConfirmActivity.this);
                                } catch (Exception e) {
                                    showErrorDialog(GumTraceDataConfirmActivity.this, R.string.msg_system_error_db003);
                                    return;
                                }
                                showInforDialogWithRetuenMenu(GumTraceDataConfirmActivity.this, R.string.msg_agreement_completed);
                            }
                        },
                        // ・再接続時再試行
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // データ再取得
                                showProgressDialog();
                                // Retrying with the same ID sends a new request, because
                                // onLoadFinished destroyed the previous loader; the result returns
                                // to onLoadFinished again.
                                loaderManager.initLoader(loadId, new Bundle(), GumTraceDataConfirmActivity.this);
                            }
                        },
                        // ・メニューへ戻る
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third choice leaves without saving or sending the record.
                                startFuntionActivity(MenuActivity.class);
                            }
                        });
                break;
        }
    }

    /**
     * オフライン時の通知設定処理
     * @param context アプリケーションコンテキスト
     */
    private void setupOfflineAlarm(Context context) {
        // 登録している通知時刻の設定
        if(AlarmUtil.isAlarm(context)) {
            // Any alarm already registered is cleared before the middle alarm is set, so repeated
            // offline saves do not stack.
            AlarmUtil.clearAlarm(context);
        }
        AlarmUtil.setAlarmClockMiddle(context);
    }

    /**
     * 引渡データ応答処理
     * @param context アプリケーションコンテキスト
     * @param functionId 機能ID
     * @param locationLatitude 位置情報(緯度)
     * @param locationLongitude 位置情報(経度)
     * @param response HttpGumTraceDataConfirmResponse
     * @param isDebug デバック実行判定
     * @return HttpGumError
     */
    private HttpGumError responseConfirmData(Context context, Constant.FunctionID functionId, String locationLatitude, String locationLongitude,
                                                       HttpGumResponse response, boolean isDebug) {
        // HTTPエラーの場合はエラーログを記録する
        int errorCode = response.getStatusCode();
        // Only non-200 statuses are logged, with the numeric code stored as text along with
        // function ID and location.
        if (errorCode != 200) {
            ErrorLogUtil.add(context, functionId,
                    locationLatitude,
                    locationLongitude,
                    String.valueOf(errorCode));
        }

        HttpGumTraceDataConfirmResponse httpGumBoxListResponse = null;
        // With debugMode false the real status, headers and body are wrapped. With it true a fixed
        // response replaces them, and the status of the passed-in response is changed as well.
        if (!isDebug) {
            httpGumBoxListResponse = new HttpGumTraceDataConfirmResponse(response.getStatusCode(), response.getResponseHeader(),
                    response.getResponseBody());
        } else {
            httpGumBoxListResponse = setTestData1(response);
        }
        // 引渡データ確定結果取得
        HttpGumTraceDataConfirmHelper.init();
        // The helper is reset before each parse; the returned error's string ID is -1 when
        // onLoadFinished is to treat the result as success.
        HttpGumError httpGumLoginError = HttpGumTraceDataConfirmHelper.ParseResponse(httpGumBoxListResponse);

        return httpGumLoginError;
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        // Besides the confirm button, the login-user view is handled here and opens the logout
        // confirmation.
        int id = v.getId();
        switch (id) {
            case R.id.btn_gum_trace_data_confirm:
                // 引渡データ確定
                confirmFunc(this);
                break;
            case R.id.tv_login_user:
                // ログアウト処理
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }

    // ハードキーのリスナー
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For BACK the superclass handler is skipped, so leaving the screen is decided by
                // the return confirmation dialog; other keys keep default handling.
                makeReturnConfirmDialog();
                return false;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 引渡データ確定処理
     */
    private void confirmFunc(final Context context) {
        // 確認メッセージの表示
        DialogUtil.alertDialogYesNo(context,
                context.getString(R.string.dialog_title_info),
                context.getString(R.string.msg_agreement_confirm),
                // ・Yes
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Online state is checked at the moment of answering Yes, so a switch to
                        // offline made elsewhere sends the record to local storage.
                        if (sharedData.isOnline()) {
                            // サーバ接続時
                            showProgressDialog();
                            // Loader ID 1 sends the confirmation; the progress dialog stays until
                            // onLoadFinished ends it.
                            loaderManager.initLoader(1, new Bundle(), GumTraceDataConfirmActivity.this);
                        } else {
                            // オフライン時
                            // 保存用DBに保存する
                            try {
                                // Same save-then-alarm order as the offline choice in the
                                // communication dialog; a failure shows db003 and returns before
                                // the completion message.
                                gumDBhelper.addConfirmData(confirmDataSave);
                                setupOfflineAlarm(GumTraceDataConfirmActivity.this);
                            } catch (Exception e) {
                                showErrorDialog(GumTraceDataConfirmActivity.this, R.string.msg_system_error_db003);
                                return;
                            }
                            showInforDialogWithRetuenMenu(GumTraceDataConfirmActivity.this, R.string.msg_agreement_completed);
                        }
                    }
                },
                // ・No
                new DialogInterface.OnClickListener() {
                    // No leaves the screen unchanged; the final null is passed as the dialog's
                    // remaining argument.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nop
                    }
                }, null);
    }

    /**
     * (非公開)テストデータ（ダミー）を1個追加
     */
    private static HttpGumTraceDataConfirmResponse setTestData1(HttpGumResponse response) {

        /**
         * テスト用、Responseデータ
         */
        // テスト用のレスポンス文字列
        StringBuffer Json = new StringBuffer();
        // The body is fixed as {"result_code":"000"} and parsed by HttpGumTraceDataConfirmHelper
        // like a real server body.
        Json.append("{\"result_code\":\"");
        Json.append("000");
        Json.append("\"}");

        HttpGumTraceDataConfirmResponse hec = new HttpGumTraceDataConfirmResponse(200, response.getResponseHeader(), Json );

        // The incoming response's status is overwritten with 200, so the later status check in
        // onLoadFinished sees success. The error log in responseConfirmData was already written
        // from the original status.
        response.setStatusCode(hec.getStatusCode());

        return hec;
    }
}

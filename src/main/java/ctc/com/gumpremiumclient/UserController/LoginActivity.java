/*
 * Runs the sign-in screen. It checks the typed id and password and posts them to the server's
 * login endpoint. On success it downloads the system configuration and, for role "9", the
 * registered smallholder list, then opens the next screen. Every server call is an
 * HttpGumAsyncTask built in onCreateLoader from a loader id and answered in onLoadFinished, so
 * each step starts the next one by calling initLoader with another id. An online sign-in is saved
 * to Preference2Util with a salted PBKDF2 password hash, which later lets the same credentials
 * sign in offline when the server cannot be reached. Pending offline data is uploaded before
 * login, and a newer server version leads to an APK download.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.UserService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.DB.SystemConfigurations;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.GumTrace.GumOfflineFunc;
import ctc.com.gumpremiumclient.Logic.HttpErrorLogUploadHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpLoginHelper;
import ctc.com.gumpremiumclient.Logic.HttpSmallholderEntryListHelper;
import ctc.com.gumpremiumclient.Logic.HttpSystemConfigurationHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpLoginResponse;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryListResponse;
import ctc.com.gumpremiumclient.Model.HttpSystemConfigurationResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Sustainability.QuestionnaireActivity;
import ctc.com.gumpremiumclient.Util.AutoLogoutUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.Preference2Util;
import ctc.com.gumpremiumclient.Util.PreferenceUtil;
import ctc.com.gumpremiumclient.Worker.ControlWorker;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Serves as the click listener for its own buttons and as the loader callback for every
 * HttpGumResponse. The loader id decides both which request is built and which handler reads the
 * result.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<HttpGumResponse> {

    /** ログインアクティビティのログ用タグ */
    private final String TAG = "LoginActivity";

    /**
     * Preference keys shared by writeLoginInfo, readLoginInfo, isSavedLoginTyped and
     * clearLoginInfo; renaming one makes data stored under the old name unreachable.
     * LOGIN_INFO_VALID acts as the gate: readLoginInfo returns null unless it reads true.
     */
    private final String LOGIN_INFO_VALID = "LOGIN_INFO_VALID";
    private final String LOGIN_INFO_CREATE_DT = "LOGIN_INFO_CREATE_DT";
    private final String LOGIN_INFO_ID = "LOGIN_INFO_ID";
    private final String LOGIN_INFO_NAME = "LOGIN_INFO_NAME";
    private final String LOGIN_INFO_UNIQ_ID = "LOGIN_INFO_UNIQ_ID";
    private final String LOGIN_INFO_ROLE = "LOGIN_INFO_ROLE";
    private final String LOGIN_INFO_ORG_NAME = "LOGIN_INFO_ORG_NAME";
    private final String LOGIN_INFO_DEFAULT_FACTORY = "LOGIN_INFO_DEFAULT_FACTORY";
    private final String LOGIN_INFO_CONTROL_CODE = "LOGIN_INFO_CONTROL_CODE";
    private final String LOGIN_INFO_AUTHORIZED_TOKEN = "LOGIN_INFO_AUTHORIZED_TOKEN";
    /**
     * Holds "salt:hash" in Base64, written by writeLoginInfo and compared by isSavedLoginTyped; no
     * plain password is stored under any of these keys.
     */
    private final String LOGIN_INFO_PASSWORD_HASH = "LOGIN_INFO_PASSWORD_HASH";

    // ローダーID
    private final int LOADER_SEND_ERROR_LOG = 0;
    /**
     * Each id is used twice: in onCreateLoader to choose the request and in onLoadFinished to
     * choose the handler. The values must stay distinct, because LoaderManager keeps one loader
     * per id.
     */
    private final int LOADER_MESSAGE = 1;
    private final int LOADER_LOGIN = 2;
    private final int LOADER_DOWNLOAD_APK = 3;
    private final int LOADER_CONFIGURATION = 4;
    private final int LOADER_SEARCH_SMALLHOLDER = 5;

    /** ログイン情報 */
    private LoginInfo loginInfo = null;
    /** ログインユーザーID */
    private EditText edLoginUserId = null;
    /** パスワード */
    private EditText edPassword = null;

    /**
     * Handler that reruns checkOfflineWorkingRunnable every 1000 ms while an offline upload is
     * running. The retry count counts those polls and is reset to 0 by each checkOfflineWorking
     * call and when the limit is reached.
     */
    private Handler checkOfflineWorkingHandler = null;
    private int checkOfflineWorkingRetryCount = 0;

    /**
     * Source file whose bytes onActivityResult writes into the document picked under request code
     * 12345.
     */
    private File downloadApk;
    /**
     * Both services are taken from a GumOpenHelper in searchResponse, where userService stores the
     * smallholder list.
     */
    private UserService userService;
    private UtilityService utilityService;

    // ******************************************************************
    // テスト実行フラグ
    /** デバッグフラグ */
    private boolean debugMode = false;

    /**
     * When true, loginResponse compares the app version with the versions the server returned
     * before fetching the configuration. When false, it goes straight to the configuration
     * request.
     */
    private boolean checkVersion = true;

    /**
     * Set by loginFunc when it routes to QuestionnaireActivity, so that
     * systemConfigurationResponse shows an information dialog before starting that screen.
     */
    private boolean isAssesmentAnswer = false;
    /**
     * Next screen chosen by loginFunc. It is started only after the configuration and, for role
     * "9", the smallholder list have been stored; it is null when loginFunc has already finished
     * the activity.
     */
    private Intent intent;

    // -----------------------------------------------------------------
    // 多言語対応のプライバシーポリシー表示
    private int langMode = 0;   // lang mode 0: 日本語, 1: 英語
    /**
     * A single Dialog, created in onCreate and reused by every privacy policy display;
     * showPrivacyPolicyDialog sets its layout again each time.
     */
    private Dialog dialog;
    // -----------------------------------------------------------------

    // ******************************************************************

    /**
     * onCreateメソッド<br>
     * ログイン画面の初期化を行う。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String _me = TAG;
        Log.d(_me, "Enter onCreate");

        // functionId is passed to ErrorLogUtil.add and MessageInfoUtil.response later on this
        // screen. The shared state is set to online before super.onCreate, so an offline state
        // from an earlier session is overwritten.
        functionId = Constant.FunctionID.LOGIN;
        useGPS = true;
        // 通信状態フラグをオンラインに初期設定
        ((SharedData) this.getApplication()).setOnline();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Restores the last saved sign-in, or null when readLoginInfo rejects it. Each character
        // of its control code sets one flag in sharedData: "1" sets true, any other character sets
        // false, and characters beyond getControlCodeLength() are dropped. Example: "10x" with a
        // length of 2 gives flag 0 true and flag 1 false, and "x" is ignored.
        loginInfo = readLoginInfo(this);
        if (loginInfo != null) {
            if (loginInfo.controlCode != null) {
                int controlCodeLen = loginInfo.controlCode.length();
                for (int idx = 0; idx < controlCodeLen; idx++) {
                    String flag = loginInfo.controlCode.substring(idx, idx + 1);
                    if (idx < sharedData.getControlCodeLength()) {
                        if ("1".equals(flag)) {
                            sharedData.setControlCode(idx, true);
                        } else {
                            sharedData.setControlCode(idx, false);
                        }
                    }
                }
            }
        }

        // The label shows the appversion string followed directly by getAppVersionName().
        TextView tvAppVersion = findViewById(R.id.tv_app_version);
        tvAppVersion.setText(getString(R.string.appversion) + getAppVersionName());

        initActivity(getString(R.string.app_name), true, null);

        // 「ログイン」ボタンにリスナーをセット
        findViewById(R.id.btn_exec_login).setOnClickListener(this);

        // 「オフラインログイン」ボタンのリスナーをセット
        findViewById(R.id.btn_exec_login_offline).setOnClickListener(this);

        // 「パスワードを忘れた」ボタンにリスナーをセット
        findViewById(R.id.btn_forget_password).setOnClickListener(this);

        // 「操作マニュアル」ボタンにリスナーをセット
        findViewById(R.id.btn_goto_operation_manual).setOnClickListener(this);

        // 「プライバシーポリシー」ボタンにリスナーをセット
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);

        // メッセージの各情報を初期化
        setupMessageInfo(this);

        // Prefills the id from the saved sign-in, so that offline sign-in and isSavedLoginTyped
        // can match it once the password is typed.
        edLoginUserId = (EditText) findViewById(R.id.mainEditUserId);
        if (loginInfo != null) {
            edLoginUserId.setText(loginInfo.loginId);
        }

        edPassword = (EditText) findViewById(R.id.mainEditPassword);

        // 自動ログアウトタイマ更新
        AutoLogoutUtil.updateAutoLogoutAlarm(this);

        // 画面初期表示時に「通信中」のダイアログを表示します。
        showProgressDialog();
        dialog = new Dialog(this);
        Log.d(TAG, "Exit onCreate");

        // Starts the message request; its branch in onLoadFinished closes the progress dialog
        // opened above.
        setInitData();
    }

    /**
     * 画面初期表示時にメッセージ情報の取得を開始する処理
     */
    private void setInitData() {
        int id = LOADER_MESSAGE;
        Bundle args = new Bundle();
        // initLoader sends a new request only when no loader with this id exists; onLoadFinished
        // destroys the loader after use, so this runs once per screen creation.
        loaderManager.initLoader(id, args, this);
    }

    /**
     * onResumeメソッド<br>
     * 該当アプリの再開。 位置情報設定が有効でない場合はエラーダイアログを呼び出し。
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "Enter onResume");

        // The permission check runs only while mNoPermissions is false, and it stops the resume
        // when permissions are missing. Once the check is passed, the flag is set true, so later
        // resumes skip it.
        if (!mNoPermissions && !checkPermissionState()) {
            return;
        }
        mNoPermissions = true;

        // Initialises the error log only while no user unique code is known, for example before
        // saveLoginInfo2SharedData has filled it.
        if ((sharedData.getUserUniqCode()) == null)
            ErrorLogUtil.init(this);

        // Without any camera, the dialog's OK button finishes this activity. The rest of onResume
        // still runs while the dialog is open.
        if (!checkCamera(this)) {
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.app_name), R.drawable.error,
                    getString(R.string.msg_no_camera), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }

        // 位置情報設定状態を確認し、有効でない場合のみエラーダイアログ呼び出し
        if (!checkLocationSettings(this)) {
            // With location settings off, GPS is not started and the user id is not refilled on
            // this resume.
            return;
        }

        useTimeoutGPS = false;
        startGPS();
        // Resets the id to the saved one on every resume, replacing anything typed before the
        // screen was left.
        if (loginInfo != null) {
            edLoginUserId.setText(loginInfo.loginId);
        }

        Log.d(TAG, "Exit onResume");

    }

    /**
     * checkCameraメソッド<br>
     * 端末にカメラが搭載されているかを確認する
     *
     */
    private boolean checkCamera(Context context) {
        // FEATURE_CAMERA_ANY is true for any front, back or external camera, so a device with only
        // a front camera passes.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        }
        return false;
    }

    /**
     * timeoutGPSFuncメソッド<br>
     * GPSの取得がタイムアウトした場合のメッセージ。
     */
    @Override
    public void timeoutGPSFunc() {
        // The toast is shown only when showToastMsg is set; otherwise the timeout passes silently.
        if (showToastMsg) {
            Toast.makeText(this, "GPSタイムアウト発生", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onClickメソッド<br>
     * 各ボタン押下で画面遷移。
     */
    @Override
    public void onClick(View v) {

        // Every branch returns at once while sharedData.isLoginState() is true, so taps that
        // arrive after a sign-in has been marked do nothing.
        switch (v.getId()) {
            // 「ログイン」ボタンが押下された場合
            case R.id.btn_exec_login:
                if (sharedData.isLoginState()) return;
                // Checks run in this order and stop at the first failure: empty id, id under 10
                // characters, empty password, password under 6 characters, all measured on trimmed
                // text. Example: id "abc" shows the too-short-id message without looking at the
                // password.
                if (edLoginUserId.getText().toString().trim().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.login_error_empty_user_id));
                    return;
                } else if (edLoginUserId.getText().toString().trim().length() < 10) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.word_loginid_two_short));
                    return;
                } else if (edPassword.getText().toString().trim().length() == 0) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.login_error_empty_password));
                    return;
                } else if (edPassword.getText().toString().trim().length() < 6) {
                    DialogUtil.alertDialogInputError(this, getString(R.string.word_password_two_short));
                    return;
                }
                // The trimmed id goes into sharedData before any request. loginRequest later reads
                // the field again, untrimmed.
                sharedData.setUserId(edLoginUserId.getText().toString().trim());
                // checkOfflineWorking returns true when it has started polling, and in that case
                // the poll starts the login itself. Only when it returns false is the login loader
                // started here.
                showProgressDialog();
                // オフラインデータが存在している場合、自動連携開始し、エラーダイアログに制御を戻す。
                if (!checkOfflineWorking(this)) {
                    loaderManager.initLoader(LOADER_LOGIN, new Bundle(), this);
                }
                break;
            // 「パスワードを忘れた」ボタンが選択された場合
            case R.id.btn_forget_password:
                if (sharedData.isLoginState()) return;
                // Leaves the sign-in screen: EditPasswordActivity is started and this activity is
                // finished, so returning from it does not land here.
                startActivity(new Intent(this, EditPasswordActivity.class));
                this.finish();
                break;
            // 「操作マニュアル」ボタンが選択された場合
            case R.id.btn_goto_operation_manual:
                if (sharedData.isLoginState()) return;
                // Opens the download server's root, followed by a slash, in whichever app handles
                // ACTION_VIEW for that URI.
                Uri uri = Uri.parse(BuildConfig.SERVER_DOWNLOAD_URI + "/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            // 「プライバシーポリシー」ボタンが選択された場合
            case R.id.btn_privacy_policy:
                if (sharedData.isLoginState()) return;
                showPrivacyPolicyDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Returns true when an offline upload is already running or when stored offline data exists.
     * In the second case, scheduled work tagged ALARM_EXEC is cancelled and an immediate upload
     * request is enqueued, so the upload starts now instead of at its alarm. When the result is
     * true, the first poll is posted 1000 ms later and login is left to
     * checkOfflineWorkingRunnable; when false, the caller starts the login.
     */
    private boolean checkOfflineWorking(Context context) {
        boolean result = false;
        // Each call starts from zero, so every new attempt gets the full 300 polls.
        this.checkOfflineWorkingRetryCount = 0;
        if (this.isOfflineWorking()) {
            Log.d(TAG, "checkOfflineWorking: Now Offline working.");
            result = true;
        } else if (this.hasOflineData(this)) {
            WorkManager.getInstance(context).cancelAllWorkByTag(Constant.ControlCommand.ALARM_EXEC.toString());
            OneTimeWorkRequest saveRequest = ControlWorker.createImmediateOfflineDataRequest();
            WorkManager.getInstance(context).enqueue(saveRequest);
            result = true;
        }
        if (result) {
            this.checkOfflineWorkingHandler = new Handler();
            this.checkOfflineWorkingHandler.postDelayed(this.checkOfflineWorkingRunnable, 1000);
        }
        return result;
    }

    /**
     * Polls once a second while GumOfflineFunc reports work. Once work has stopped, leftover
     * offline data means the upload did not clear it, so login is refused or offered offline; with
     * no data left, the login request starts.
     */
    private final Runnable checkOfflineWorkingRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isOfflineWorking = LoginActivity.this.isOfflineWorking();
            if (isOfflineWorking) {
                LoginActivity.this.checkOfflineWorkingRetryCount++;
                // Example: while work continues, counts 1 to 299 post another poll after 1000 ms.
                // The 300th poll that still finds work, about five minutes after the start, gives
                // up and treats the case like a failed connection.
                if (LoginActivity.this.checkOfflineWorkingRetryCount >= 300) {
                    // 1秒間隔で300回確認しても連携が終わらない場合は通信エラー扱い
                    LoginActivity.this.checkOfflineWorkingRetryCount = 0;
                    offerSavedLoginOrRefuse();
                } else {
                    LoginActivity.this.checkOfflineWorkingHandler.postDelayed(LoginActivity.this.checkOfflineWorkingRunnable, 1000);
                }
            } else {
                // Reached only after the upload has stopped, so remaining offline data is taken as
                // a failed upload.
                if (hasOflineData(LoginActivity.this)) {
                    offerSavedLoginOrRefuse();
                } else {
                    LoginActivity.this.loaderManager.initLoader(LOADER_LOGIN, new Bundle(), LoginActivity.this);
                }
            }
        }
    };

    /**
     * Offers the offline choice when the saved login's id and password are the ones typed; otherwise shows the login
     * error.
     */
    private void offerSavedLoginOrRefuse() {
        // Without a match, the error dialog is kept in currentDialog and the progress dialog is
        // closed here. With a match, createCommunicationErrorDialog closes the progress dialog
        // itself.
        if (isSavedLoginTyped()) {
            createCommunicationErrorDialog();
        } else {
            currentDialog = DialogUtil.alertDialogErrorModal(LoginActivity.this, getString(R.string.app_name),
                    getString(R.string.error_login_other_error));
            endProgressDialog();
        }
    }

    /**
     * Reads the upload state from GumOfflineFunc.isWorking(), the same check the poll uses.
     */
    private boolean isOfflineWorking() {
        return GumOfflineFunc.isWorking();
    }

    /**
     * Opens the database only to test whether getOfflineData() returns non-null. Any exception is
     * logged and counts as no data, so a database failure lets the login request go ahead.
     */
    private boolean hasOflineData(Context context) {
        boolean result = false;
        GumOpenHelper gumDB = null;
        try {
            gumDB = new GumOpenHelper(context);
            if (gumDB != null) {
                result = gumDB.getOfflineData() != null;
                gumDB.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "DB error.\n" + ex.getLocalizedMessage());
        }
        return result;

    }

    /**
     * Closes the progress dialog and offers three listeners through createSelectStatusDialog. The
     * first signs in offline with the saved data. The second shows progress and retries the whole
     * sequence, upload check included. The third does nothing.
     */
    private void createCommunicationErrorDialog() {
        //通信できません
        endProgressDialog();
        DialogUtil.createSelectStatusDialog(LoginActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeOfflineModeLogin(LoginActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // The retry runs checkOfflineWorking again, so data saved in the meantime
                        // is uploaded before the new login request.
                        if (!checkOfflineWorking(LoginActivity.this)) {
                            LoginActivity.this.loaderManager.initLoader(LOADER_LOGIN, new Bundle(), LoginActivity.this);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * executeOfflineModeLoginメソッド<br>
     * オフラインモードログイン。
     */
    private void executeOfflineModeLogin(Context context) {
        // Signs in from the saved loginInfo without contacting the server. It copies that data
        // into sharedData, marks the session offline and logged in, then opens MenuActivity and
        // closes this screen. Every path that reaches it passed isSavedLoginTyped, which requires
        // a non-null loginInfo; the control flags are the ones onCreate decoded from the same
        // saved data.
        sharedData.setLoginState(true);

        saveLoginInfo2SharedData(loginInfo);

        sharedData.setOffline();
        sharedData.setLoginState(true);

        startFuntionActivity(MenuActivity.class);
        finishActivity();

    }

    /**
     * terminateFuncメソッド<br>
     * ログイン中に中止ボタンが選択された場合のアラートダイアログ制御
     */
    private void terminateFunc(Context context) {
        /* create the dialog */

        DialogUtil.alertDialogYesNo(context,
                context.getString(R.string.app_name),
                context.getString(R.string.msg_termnate),
                new DialogInterface.OnClickListener() {
                    // YESのFinish押下時のリスナー
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes only this activity; the No listener is empty and leaves the
                        // screen as it is.
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);

    }

    /**
     * onKeyDownメソッド<br>
     * 画面遷移時の制御。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown. It only opens the quit confirmation, and
        // returning false reports the key as unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                terminateFunc(this);
                /* リスナー以降の処理をしない */
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ローダーIDに応じた通信タスクを作成する。
     *
     * @param id
     * @param args
     * @return 通信タスク
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // Builds a fresh request for the id; an id not listed here leaves the loader null.
        String _me = "LoginActivity";
        HttpGumAsyncTask loader = null;
        switch (id) {
            case LOADER_SEND_ERROR_LOG:
                loader = errorLogUploadRequest();
                break;
            case LOADER_MESSAGE:
                loader = MessageInfoUtil.createRequest(this);
                break;
            case LOADER_LOGIN:
                Log.d(_me, "TRACYLOG:onCreateLoader ログインシーケンス");
                loader = loginRequest();
                break;
            case LOADER_DOWNLOAD_APK:
                loader = downloadRequest();
                break;
            case LOADER_CONFIGURATION:
                loader = systemConfigurationRequest();
                break;
            case LOADER_SEARCH_SMALLHOLDER:
                loader = searchRequest();
                break;
        }

        return loader;
    }

    /**
     * エラーログアップロードリクエスト作成
     *
     * @return loader
     */
    private HttpGumAsyncTask errorLogUploadRequest() {
        // Uploads the local error log with PUT to /errlog/ plus a file name derived from the
        // user's unique code. Like every request built in this class, it uses 10-second connect
        // and read timeouts and at most 2 retries.
        HttpGumAsyncTask loader;
        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<>();
        String fileName = ErrorLogUtil.getFileName(this, sharedData.getUserUniqCode());
        String filePath = ErrorLogUtil.getPath(this);
        request.setUrl(BuildConfig.SERVER_URI + "/errlog/" + fileName);
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.PUT);
        request.setRequestData(HttpErrorLogUploadHelper.CreateRequest(fileName, filePath));
        loader = new HttpGumAsyncTask(this, request);
        return loader;
    }

    /**
     * ログインリクエスト作成
     *
     * @return loader
     */
    private HttpGumAsyncTask loginRequest() {
        HttpGumAsyncTask loader;
        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<>();
        // Id and password are read from the fields when the loader is created, untrimmed, so a
        // retry sends whatever is typed at that moment.
        String loginId = edLoginUserId.getText().toString();
        String password = edPassword.getText().toString();

        request.setUrl(BuildConfig.SERVER_URI + "/login");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.POST);
        request.setRequestData(HttpLoginHelper.CreateRequest(loginId, password));
        loader = new HttpGumAsyncTask(this, request);
        return loader;
    }

    /**
     * APKダウンロードリクエスト作成
     *
     * @return loader
     */
    private HttpGumAsyncTask downloadRequest() {
        HttpGumAsyncTask loader;
        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<>();

        // Downloads the file named by Constant.getLatestApkFileName() from the download server. No
        // request data is set, and downloadResponse later looks for the saved file in the download
        // folder.
        request.setUrl(BuildConfig.SERVER_DOWNLOAD_URI + "/" + Constant.getLatestApkFileName());
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.DOWNLOAD);
        loader = new HttpGumAsyncTask(this, request);
        return loader;
    }

    /**
     * システムコンフィグレーションリクエスト作成
     *
     * @return loader
     */
    private HttpGumAsyncTask systemConfigurationRequest() {
        HttpGumAsyncTask loader;
        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<>();

        // GET with no request data; systemConfigurationResponse stores the rows it returns.
        request.setUrl(BuildConfig.SERVER_URI + "/systemConfigurationMaster");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        loader = new HttpGumAsyncTask(this, request);
        return loader;
    }

    /**
     * 生産者検索リクエスト作成
     *
     * @return loader
     */
    private HttpGumAsyncTask searchRequest() {
        HttpGumAsyncTask loader;
        HttpGumRequest request;
        request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/userListSmallholder");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        // The trimmed id is the only input, and HttpSmallholderEntryListHelper.CreateRequest
        // builds the request data from it.
        String userId = edLoginUserId.getText().toString().trim();
        request.setRequestData(HttpSmallholderEntryListHelper.CreateRequest(userId));
        loader = new HttpGumAsyncTask(this, request);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        String _me = "LoginActivity";
        Log.d(_me, "TRACYLOG:onLoadFinished");
        int id = loader.getId();
        // Destroys the loader first. initLoader with an id that still exists would reuse that
        // loader and redeliver its old result instead of sending a new request, which would break
        // a retried login. Only the error-log, message and download branches close the progress
        // dialog here; the others may chain another request and close it themselves.
        loaderManager.destroyLoader(loader.getId());
        switch (id) {
            case LOADER_SEND_ERROR_LOG:
                errorLogUploadResponse(response);
                endProgressDialog();
                break;
            case LOADER_MESSAGE:
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout layoutMessage = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), response, layoutMessage, tvMessage, tvMessageCount);
                endProgressDialog();
                break;
            case LOADER_LOGIN:
                loginResponse(response);
                break;
            case LOADER_DOWNLOAD_APK:
                downloadResponse();
                endProgressDialog();
                break;
            case LOADER_CONFIGURATION:
                systemConfigurationResponse(response);
                break;
            case LOADER_SEARCH_SMALLHOLDER:
                searchResponse(response);
                break;
        }
    }

    private void errorLogUploadResponse(HttpGumResponse response) {
        // Judges success from the static HttpGumAsyncTask.putStatusCode, not from the response
        // object. A status of 200, 201 or 204 deletes the local log; any other code keeps it and,
        // when toasts are enabled, shows the code.
        int resultCode = HttpGumAsyncTask.putStatusCode;
        if (resultCode == 200 || resultCode == 201 || resultCode == 204) {
            ErrorLogUtil.delete(this);
        } else {
            if (showToastMsg) {
                String strErrorDownload = getString(R.string.error_file_upload);
                Toast.makeText(this, strErrorDownload + "\nerror=" + String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void loginResponse(HttpGumResponse response) {
        HttpLoginResponse loginResponse;
        // Any non-200 status is written to the error log under "A03-001" before the response is
        // handled.
        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            ErrorLogUtil.add(this, functionId, getLatitude(), getLongitude(), "A03-001", String.valueOf(statusCode), "");
        }
        // Outside debugMode, the server reply is wrapped as it is. In debugMode, a canned reply is
        // chosen by the typed id: "dealerm", then "duptym", then any other id starting with
        // "dealer", and the collector reply for everything else.
        if (!debugMode) {
            loginResponse = new HttpLoginResponse(response.getStatusCode(), response.getResponseHeader(),
                    response.getResponseBody());
        } else {
            String userId = edLoginUserId.getText().toString().trim();
            if ("dealerm".equals(userId)) {
                loginResponse = setTestDataDealerManager(response);
            } else if ("duptym".equals(userId)) {
                loginResponse = setTestDataDuptyManager(response);
            } else if (userId.startsWith("dealer")) {
                loginResponse = setTestDataDealerAssinstant(response);
            } else {
                loginResponse = setTestDataCollector(response);
            }
        }
        // init is called before ParseResponse. The parse leaves version, role, resultCode and the
        // other values in HttpLoginHelper's static fields, which the version check, loginFunc and
        // systemConfigurationResponse read later.
        HttpLoginHelper.init();
        HttpGumError error = HttpLoginHelper.ParseResponse(loginResponse);
        // There are three outcomes. A non-200 status offers offline sign-in when the typed id and
        // password match the saved ones, and otherwise shows the parsed error. A 200 with an error
        // string id other than -1 shows that server error. Only a 200 with -1 counts as success.
        if (loginResponse.getStatusCode() != 200) {
            /* create the dialog */
            endProgressDialog();
            if (isSavedLoginTyped()) {
                createCommunicationErrorDialog();
            } else {
                currentDialog = DialogUtil.alertDialogErrorModal(LoginActivity.this, getString(R.string.app_name),
                        getString(error.getErrorStringId()));
            }
        } else if (-1 != error.getErrorStringId()) {
            /* create the dialog */
            endProgressDialog();
            currentDialog = DialogUtil.alertDialogErrorModal(LoginActivity.this, getString(R.string.app_name),
                    getString(error.getErrorStringId()));
        } else {
            if (checkVersion) {
                sharedData.setLeastVersion(HttpLoginHelper.version);
                // Versions are parsed from strings and compared as floats, so "2.00" and "2.0" are
                // equal. Example: app 1.9 with permission version 2.0 forces the upgrade; app 2.0
                // with response version 2.1 and permission version 2.0 offers a choice; app 2.1
                // continues.
                float appVersion = Float.valueOf(myAppVersion);
                float responseVersion = Float.valueOf(HttpLoginHelper.version);
                float permissionVersion = Float.valueOf(HttpLoginHelper.permissionVersion);
                // 古いAPKを削除してから最新APKをダウンロードする
                DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                    // Action of both upgrade dialogs: delete the old APK, then start the download.
                    // From Android 10, every file in the download folder whose name starts with
                    // the latest APK's base name and ends with its extension is deleted, so
                    // renamed copies go too. Example: "app.apk" gives prefix "app" and suffix
                    // ".apk", which also matches "app(1).apk". A name with no dot after its first
                    // character uses the whole name as the prefix and ".apk" as the suffix.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Get all files in the Download folder
                        File[] fList = new File(Constant.getDownloadFolderPath()).listFiles();
                        String searchFileName = Constant.getLatestApkFileName();
                        String searchFileNamePrefix;
                        String searchFileNameSuffix;
                        if (searchFileName.lastIndexOf('.') > 0) {
                            searchFileNamePrefix = searchFileName.substring(0, searchFileName.lastIndexOf('.'));
                            searchFileNameSuffix = searchFileName.substring(searchFileName.lastIndexOf('.'));
                        } else {
                            searchFileNamePrefix = searchFileName;
                            searchFileNameSuffix = ".apk";
                        }
                        if (fList != null) {
                            for (File file : fList) {
                                if (file.getName().startsWith(searchFileNamePrefix) && file.getName().endsWith(searchFileNameSuffix)) {
                                    file.delete();
                                }
                            }
                        }
                    } else {
                        // Before Android 10, only the exact APK path is removed.
                        File fileAPK = new File(Constant.getApkFilePath());
                        if (fileAPK.exists()) {
                            try {
                                fileAPK.delete();
                            } catch (Exception e) {
                            }
                        }
                    }
                    showProgressDialog();
                    loaderManager.initLoader(LOADER_DOWNLOAD_APK, new Bundle(), LoginActivity.this);
                };
                // Below the permission version, the dialog's only listener is the download action,
                // and the return skips the configuration request.
                if (appVersion < permissionVersion) {
                    endProgressDialog();
                    DialogUtil.alertDialogInformationModalOkButton(this, getString(R.string.app_name),
                            String.format(getString(R.string.msg_app_upgrade), sharedData.getleastVersion()), positiveListener)
                            .show();
                    return;
                }
                // Below the server's version but at or above the permission version, the user may
                // choose. Declining reopens the progress dialog and continues with the
                // configuration request.
                if (appVersion < responseVersion) {
                    endProgressDialog();
                    DialogUtil.alertDialogYesNoModal(this, R.drawable.information,
                            getString(R.string.word_app_versionup_choice),
                            positiveListener,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog();
                                    loaderManager.initLoader(LOADER_CONFIGURATION, new Bundle(), LoginActivity.this);
                                }
                            }, null);

                    return;
                }
            }
            // Reached when no upgrade is needed or checkVersion is false; continues straight to
            // the configuration.
            loaderManager.initLoader(LOADER_CONFIGURATION, new Bundle(), this);
        }
    }

    /**
     *  ログイン機能
     */
    private Intent loginFunc(Context context) {
        // Picks the next screen from HttpLoginHelper's parsed values and returns its Intent, or
        // returns null after finishing the activity. Result code 505, 506 or 507 leads to
        // ChangePasswordActivity, and 508 to a personal-information screen, each with the id, role
        // and token as extras. These branches, like the questionnaire branch, return before the
        // sign-in is saved or marked as logged in.
        if ("505".equals(HttpLoginHelper.resultCode)) {
            // パスワード変更が必要なユーザの場合は、パスワード変更画面に遷移させる
            sharedData.setOnline();
            Intent intent2 = new Intent(this, ChangePasswordActivity.class);
            intent2.putExtra("resultCode", HttpLoginHelper.resultCode);
            intent2.putExtra("loginId", edLoginUserId.getText().toString().trim());
            intent2.putExtra("role", HttpLoginHelper.role);
            intent2.putExtra("authorizedToken", HttpLoginHelper.authorizedToken);
            return intent2;
        }
        if ("506".equals(HttpLoginHelper.resultCode) || "507".equals(HttpLoginHelper.resultCode)) {
            // 強制的にパスワード変更画面にとばす
            sharedData.setOnline();
            Intent intent2 = new Intent(this, ChangePasswordActivity.class);
            intent2.putExtra("resultCode", HttpLoginHelper.resultCode);
            intent2.putExtra("loginId", edLoginUserId.getText().toString().trim());
            intent2.putExtra("role", HttpLoginHelper.role);
            intent2.putExtra("authorizedToken", HttpLoginHelper.authorizedToken);
            return intent2;
        }
        if ("508".equals(HttpLoginHelper.resultCode)) {
            // 強制的に個人情報入力画面にとばす
            sharedData.setOnline();
            Intent intent2;
            // Role "13" gets the smallholder form, opened with "add" set to true; any other role
            // gets the general form.
            if (HttpLoginHelper.role.equals("13")) {
                // 生産者の場合は生産者個人情報登録画面
                intent2 = new Intent(this, SmallholderPersonalInfoActivity.class);
                intent2.putExtra("add", true);
            } else {
                // その他ユーザーの場合は一般個人情報登録画面
                intent2 = new Intent(this, UserPersonalInfoRegistActivity.class);
            }
            intent2.putExtra("resultCode", HttpLoginHelper.resultCode);
            intent2.putExtra("loginId", edLoginUserId.getText().toString().trim());
            intent2.putExtra("role", HttpLoginHelper.role);
            intent2.putExtra("authorizedToken", HttpLoginHelper.authorizedToken);
            return intent2;
        }
        // 生産者のアセスメント画面遷移
        if ((HttpLoginHelper.role.equals("13") || HttpLoginHelper.role.equals("6")) && HttpLoginHelper.assesmentAnswerStatus.equals("1")) {
            // Reached for roles "13" and "6" with assessment status "1". isAssesmentAnswer makes
            // systemConfigurationResponse show a notice before this screen starts.
            sharedData.setOnline();
            Intent intent2 = new Intent(this, QuestionnaireActivity.class);
            isAssesmentAnswer = true;
            return intent2;
        }

        // ログイン情報保持
        sharedData.setLoginResult(HttpLoginHelper.resultCode);
        // createDate is the current UTC time, which starts the 60-day window that readLoginInfo
        // applies.
        loginInfo = new LoginInfo(edLoginUserId.getText().toString().trim(), HttpLoginHelper.userName, HttpLoginHelper.uniqId,
                HttpLoginHelper.role, HttpLoginHelper.userOrg, HttpLoginHelper.userFactory,
                DatetimeUtil.getUTCDatetimeStr(), HttpLoginHelper.controlCode, HttpLoginHelper.authorizedToken);

        sharedData.setOnline(); // 通信状態をオンラインに設定

        sharedData.setLoginState(true); // ログイン状態遷移フラグをオンラインに設定
        saveLoginInfo2SharedData(loginInfo);
        sharedData.setLeastVersion(HttpLoginHelper.version);
        // Persists the sign-in together with a fresh hash of the typed password, which later
        // allows offline sign-in with the same credentials.
        writeLoginInfo(this, loginInfo);

        // Same decoding as in onCreate, now from the control code the server just returned.
        int controlCodeLen = loginInfo.controlCode.length();
        for (int i = 0; i < controlCodeLen; i++) {
            String mark = loginInfo.controlCode.substring(i, i + 1);
            if (i < sharedData.getControlCodeLength()) {
                sharedData.setControlCode(i, "1".equals(mark));
            }
        }
        boolean[] list = sharedData.getControlCodes();
        sharedData.setLeastVersion(HttpLoginHelper.version);
        // Flag 0 decides entry. When true, MenuActivity opens after PreferenceUtil and
        // Preference2Util are initialised and MenuActivity is told it was called from login. When
        // false, the logged-in state is undone and this screen closes with no next screen.
        // Example: control code "0111" gives flag 0 false.
        if (list[0]) {
            MenuActivity.isCallFromLogin = true;
            PreferenceUtil.init(this);
            Preference2Util.init(this);
            Intent intent = new Intent(this, MenuActivity.class);

            return intent;
        } else {
            sharedData.setLoginState(false);
            finish();
            endProgressDialog();
            return null;
        }
    }

    /**
     * Copies a LoginInfo into sharedData and derives the organisation and dealer role from the
     * role code: "6" is dealer manager, "11" is dealer assistant, "9" is collector, and any other
     * value, null included, is smallholder.
     */
    private void saveLoginInfo2SharedData(LoginInfo loginInfo) {
        sharedData.setUserId(loginInfo.loginId);
        sharedData.setUserName(loginInfo.userName);
        sharedData.setUserRole(loginInfo.role);
        sharedData.setUserUniqCode(loginInfo.uniqId);
        sharedData.setOrganizationName(loginInfo.orgName);
        if ("6".equals(loginInfo.role) || "11".equals(loginInfo.role)) {
            sharedData.setOrganizationCode(Constant.Organization.DEALER);
            // 権限付与
            if ("6".equals(loginInfo.role)) {
                sharedData.setRoleDealer(Constant.RoleDealer.MANAGER);
            } else { // 11
                sharedData.setRoleDealer(Constant.RoleDealer.ASSISTANT);
            }
        } else if ("9".equals(loginInfo.role)) {
            sharedData.setOrganizationCode(Constant.Organization.COLLECTOR);
        } else {
            sharedData.setOrganizationCode(Constant.Organization.SMALLHOLDER);
        }
        sharedData.setDefaultFactory(loginInfo.defaultFactory);
        sharedData.setAuthorizedToken(loginInfo.authorizedToken);

    }


    /**
     * Finds the downloaded APK and reports the outcome. From Android 10, the stored file may carry
     * a changed name, so MediaStore Downloads is searched for display names LIKE the base name
     * followed by "%", and the first row's name is used. Example: "app.apk" searches "app%" and
     * can pick "app-1.apk".
     */
    private void downloadResponse() {

        String apkFileName = Constant.getLatestApkFileName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Use MediaStore to find the latest downloaded APK

            Uri downloadsUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            String[] selection = new String[] {
                    MediaStore.Downloads._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.OWNER_PACKAGE_NAME
            };
            // Newest DATE_ADDED first, so the latest matching download is the first row.
            String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";

            String searchFileName;
            if (apkFileName.lastIndexOf('.') > 0) {
                searchFileName = apkFileName.substring(0, apkFileName.lastIndexOf('.')) + '%';
            } else {
                searchFileName = apkFileName + '%';
            }
            String searchFor = MediaStore.Downloads.DISPLAY_NAME + " LIKE ?";
            String[] searchForArgs = {searchFileName};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(downloadsUri, selection, searchFor, searchForArgs, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    apkFileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME));
                } else {
                    // With no row, this name cannot exist in the folder, so the existence check
                    // below shows the failure message.
                    apkFileName = "APK_NOT_FOUND";
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        File apkFileFolder = new File(Constant.getDownloadFolderPath());
        File apkFile = new File(apkFileFolder, apkFileName);

        // A missing file shows the failure message, and execFinish runs when it is acknowledged.
        if (!apkFile.exists()) {
            DialogUtil.alertDialogModalOkButton(this, "", R.drawable.error,
                    String.format(getString(R.string.msg_app_upgrade_error), sharedData.getleastVersion()),
                    (dialog, which) -> execFinish());
            return;
        }

        // On OK, the download folder opens. Below Android 10, the screen finishes at once; from
        // Android 10, onActivityResult finishes it after the file picker returns.
        DialogUtil.alertDialogModalOkButton(this, "", R.drawable.information,
                String.format(getString(R.string.msg_app_upgrade_completed), sharedData.getleastVersion(), apkFileName),
                (dialog, which) -> {
                    openDownloadFolder();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        execFinish();
                    }
                });

    }


    /**
     * Both an HTTP failure and a parse error stop with a dialog whose OK only closes the progress
     * dialog, leaving the user on this screen. Every returned map becomes one SystemConfigurations
     * row tagged with the typed id and is written through setUtilityService. Only then does
     * loginFunc run, so the online sign-in reaches the next screen only after the configuration is
     * stored.
     */
    private void systemConfigurationResponse(HttpGumResponse response) {
        List<SystemConfigurations> systemConfigList = new ArrayList<>();
        if (response.getStatusCode() != 200) {
            // システムエラーが発生したため、システムコンフィグレーション取得に失敗しました。
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_error), R.drawable.error,
                    getString(R.string.error_get_system_configuration_system_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endProgressDialog();
                        }
                    });
            return;
        }
        HttpSystemConfigurationResponse systemConfigurationResponse = new HttpSystemConfigurationResponse(response.getStatusCode(),
                response.getResponseHeader(), response.getResponseBody());
        HttpSystemConfigurationHelper.init();
        HttpGumError error = HttpSystemConfigurationHelper.ParseResponse(systemConfigurationResponse);
        if (-1 != error.getErrorStringId()) {
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_error), R.drawable.error,
                    getString(error.getErrorStringId()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endProgressDialog();
                        }
                    });
            return;
        }
        // Each value is cast to String, and the keys are the names defined in
        // HttpSystemConfigurationResponse.ParamKey.
        for (HashMap<String, Object> object : HttpSystemConfigurationHelper.systemConfigurations) {
            SystemConfigurations systemConfig = new SystemConfigurations();
            systemConfig.deviceCategory = (String) object.get(HttpSystemConfigurationResponse.ParamKey.deviceCategory.getKey());
            systemConfig.category = (String) object.get(HttpSystemConfigurationResponse.ParamKey.category.getKey());
            systemConfig.keyName = (String) object.get(HttpSystemConfigurationResponse.ParamKey.keyName.getKey());
            systemConfig.value1 = (String) object.get(HttpSystemConfigurationResponse.ParamKey.value1.getKey());
            systemConfig.value2 = (String) object.get(HttpSystemConfigurationResponse.ParamKey.value2.getKey());
            systemConfig.value3 = (String) object.get(HttpSystemConfigurationResponse.ParamKey.value3.getKey());
            systemConfig.createUserId = edLoginUserId.getText().toString();
            systemConfigList.add(systemConfig);
        }
        GumOpenHelper gumDB = new GumOpenHelper(this);
        gumDB.setUtilityService(systemConfigList);
        gumDB.close();
        intent = loginFunc(this);
        // Role "9" still needs the smallholder list, and searchResponse opens the next screen.
        // Other roles continue here.
        if (HttpLoginHelper.role.equals("9")) {
            // 登録生産者リスト取得・保存を行い、終わったら移動
            loaderManager.initLoader(LOADER_SEARCH_SMALLHOLDER, new Bundle(), this);
        } else {
            endProgressDialog();
            // The questionnaire starts only after its notice has been acknowledged.
            if (isAssesmentAnswer) {
                alertDialogModalOkButton(this, getString(R.string.dialog_title_assesment_answer), R.drawable.information, getString(R.string.dialog_msg_assesment_answer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endProgressDialog();
                        LoginActivity.this.startActivity(intent);
                        LoginActivity.this.finish();
                    }
                });
            } else {
                // 遷移先がない場合はloginFunc内で終了処理済み
                if (intent != null) {
                    // finish runs either way; with a null intent, loginFunc has already ended the
                    // screen.
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    /**
     * Stores the registered smallholder list, then opens the screen loginFunc chose. An HTTP
     * failure or an unexpected parse error shows a dialog and clears the logged-in state on OK,
     * leaving the user here.
     */
    private void searchResponse(HttpGumResponse gumResponse) {
        boolean resultOk = false;
        if (gumResponse.getStatusCode() != 200) {
            DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_error), R.drawable.error,
                    getString(R.string.error_smallholder_entry_list_other_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endProgressDialog();
                            sharedData.setLoginState(false);
                        }
                    });

            return;
        }
        HttpSmallholderEntryListResponse response = new HttpSmallholderEntryListResponse(gumResponse.getStatusCode(),
                gumResponse.getResponseHeader(), gumResponse.getResponseBody());
        HttpSmallholderEntryListHelper.init();
        HttpGumError error = HttpSmallholderEntryListHelper.ParseResponse(response);
        if (-1 != error.getErrorStringId()) {
            // ExceedMax and a clean parse both store the returned rows. NoData skips the database
            // but, like them, goes on to the next screen.
            if (Errors.SmallholderEntryListError.ExceedMax.toString().equals(error.getError())) {
                resultOk = true;
            }

            if ((Errors.SmallholderEntryListError.NoData.toString().equals(error.getError()))
                    || (Errors.SmallholderEntryListError.ExceedMax.toString().equals(error.getError()))) {
                // 登録データなし or 登録データ数が上限を超えた場合
            } else {
                /* show the error dialog */
                DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_error), R.drawable.error,
                        getString(error.getErrorStringId()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                endProgressDialog();
                                sharedData.setLoginState(false);
                            }
                        });

                return;
            }
        } else {
            resultOk = true;
        }

        if (resultOk) {
            try {
                // utilityService, userService初期化
                GumOpenHelper gumDB = new GumOpenHelper(this);
                // Database access and storing the list share one try block. Any exception shows
                // the generic error and clears the logged-in state instead of opening the next
                // screen; the list is recorded under sharedData.getUserId_2().
                utilityService = gumDB.getUtilityService();
                userService = gumDB.getUserService();
                // 登録生産者同期リスト登録・更新
                userService.registSmallholderSyncList(HttpSmallholderEntryListHelper.searchResults, sharedData.getUserId_2());
                gumDB.close();

            } catch (Exception e) {
                e.printStackTrace();

                /* show the error dialog */
                DialogUtil.alertDialogModalOkButton(this, getString(R.string.dialog_title_error), R.drawable.error,
                        getString(R.string.error_others), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                endProgressDialog();
                                sharedData.setLoginState(false);
                            }
                        });

                return;
            }
        }
        endProgressDialog();
        endProgressDialog();
        // 遷移先がない場合はloginFunc内で終了処理済み
        if (intent != null) {
            // Starts only a non-null intent; when loginFunc returned null, it has already ended
            // the screen.
            startActivity(intent);
        }
        finish();
    }

    /**
     * From Android 10, the system file picker opens at the shared Download folder, limited to APK
     * files, and its result comes back under request code 200. Earlier versions open the system
     * downloads list in a new task, which returns no result here.
     */
    public void openDownloadFolder() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {   // for Q
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download");
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/vnd.android.package-archive");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Asks for read and persistable permission on the picked file; onActivityResult then
            // takes the persistable grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            Log.d("DownloadFolderTest", "About to start Activity of select APK");
            startActivityForResult(intent, 200);

        } else {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. Under request code 12345, the bytes of downloadApk are
     * written to the chosen document, and failures are only printed. Under 200, the picked APK is
     * handed to the installer, and the screen then finishes whether or not a file was picked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12345) {
            if (resultCode == -1) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
                        byte[] bytes = Files.readAllBytes(downloadApk.toPath());
                        if (outputStream != null)
                            outputStream.write(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (requestCode == 200) {
            if (resultCode == -1) {
                Uri root = data.getData();
                if (root != null) {
                    // Keeps the read grant beyond this activity's lifetime, so the installer
                    // started next can still read the file after execFinish.
                    getContentResolver().takePersistableUriPermission(root, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(root, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(promptInstall);
                }
            }

            execFinish();
        }

    }

    /**
     * showPrivacyPolicyDialogメソッド<br>
     * プライバシーポリシーをダイアログ表示
     */
    private void showPrivacyPolicyDialog() {
        // The text follows langMode, which keeps its last value for later openings within this
        // activity. The language button swaps the title and body between the two languages and
        // flips langMode between 0 and 1.
        dialog.setContentView(R.layout.dialog_privacy_policy);
        TextView title_textview = dialog.findViewById(R.id.privacy_policy_title_textview);
        TextView textview = dialog.findViewById(R.id.privacy_policy_textview);
        // 現在の言語モードでタイトルと本文を初期表示
        if(langMode == 0) {
            title_textview.setText(R.string.word_privacy_policy_title);
            textview.setText(R.string.privacy_policy);
        } else if (langMode == 1) {
            title_textview.setText(R.string.word_privacy_policy_title_en);
            textview.setText(R.string.privacy_policy_en);
        }

        // The dialog is sized to 90% of the screen width, truncated to an int; for example, 972 px
        // on a 1080 px screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        Button ok_contract = dialog.findViewById(R.id.ok_contract);
        ok_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button lang_change = (Button) dialog.findViewById(R.id.lang_change);
        // Finds the views again from the dialog on each tap, so the toggle acts on the layout
        // currently shown.
        lang_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView _title_textview = (TextView) dialog.findViewById(R.id.privacy_policy_title_textview);
                TextView _textview = (TextView) dialog.findViewById(R.id.privacy_policy_textview);
                if(langMode == 0) {
                    _title_textview.setText(R.string.word_privacy_policy_title_en);
                    _textview.setText(R.string.privacy_policy_en);
                    langMode = 1;
                } else if(langMode == 1) {
                    _title_textview.setText(R.string.word_privacy_policy_title);
                    _textview.setText(R.string.privacy_policy);
                    langMode = 0;
                }
            }
        });
    }

    /**
     * Saves each field and the password hash under a new random 16-byte salt, so each online
     * sign-in stores a different string even for the same password. LOGIN_INFO_VALID is written
     * last, and readLoginInfo ignores the other keys until it is true.
     */
    private void writeLoginInfo(Context context, LoginInfo loginInfo) {
        Preference2Util.putString(context, LOGIN_INFO_ID, loginInfo.loginId);
        Preference2Util.putString(context, LOGIN_INFO_NAME, loginInfo.userName);
        Preference2Util.putString(context, LOGIN_INFO_UNIQ_ID, loginInfo.uniqId);
        Preference2Util.putString(context, LOGIN_INFO_ROLE, loginInfo.role);
        Preference2Util.putString(context, LOGIN_INFO_ORG_NAME, loginInfo.orgName);
        Preference2Util.putString(context, LOGIN_INFO_DEFAULT_FACTORY, loginInfo.defaultFactory);
        Preference2Util.putString(context, LOGIN_INFO_CREATE_DT, loginInfo.createDate);
        Preference2Util.putString(context, LOGIN_INFO_CONTROL_CODE, loginInfo.controlCode);
        Preference2Util.putString(context, LOGIN_INFO_AUTHORIZED_TOKEN, loginInfo.authorizedToken);
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Preference2Util.putString(context, LOGIN_INFO_PASSWORD_HASH, hashPassword(edPassword.getText().toString(), salt));
        Preference2Util.putBoolean(context, LOGIN_INFO_VALID, true);
    }

    /**
     * Returns null when the valid flag is not set or when checkTimeoutDay rejects the stored date;
     * otherwise it builds a LoginInfo from the stored strings. The password hash is not part of
     * it, because isSavedLoginTyped reads that separately.
     */
    private LoginInfo readLoginInfo(Context context) {
        boolean isValid = Preference2Util.getBoolean(context, LOGIN_INFO_VALID);
        if (isValid) {
            String createDate = Preference2Util.getString(context, LOGIN_INFO_CREATE_DT);
            // 保存から60日を過ぎたログイン情報は使用しない
            if (!DatetimeUtil.checkTimeoutDay(createDate, 60L)) {
                return null;
            }
            String loginId = Preference2Util.getString(context, LOGIN_INFO_ID);
            String userName = Preference2Util.getString(context, LOGIN_INFO_NAME);
            String uniqId = Preference2Util.getString(context, LOGIN_INFO_UNIQ_ID);
            String role = Preference2Util.getString(context, LOGIN_INFO_ROLE);
            String orgName = Preference2Util.getString(context, LOGIN_INFO_ORG_NAME);
            String defaultFactory = Preference2Util.getString(context, LOGIN_INFO_DEFAULT_FACTORY);
            String controlCode = Preference2Util.getString(context, LOGIN_INFO_CONTROL_CODE);
            String authorizedToken = Preference2Util.getString(context, LOGIN_INFO_AUTHORIZED_TOKEN);

            return new LoginInfo(loginId, userName, uniqId, role, orgName, defaultFactory, createDate, controlCode, authorizedToken);
        } else {
            return null;
        }
    }

    /**
     * The password as "salt:hash" in Base64, PBKDF2 under the given salt.
     */
    private String hashPassword(String password, byte[] salt) {
        try {
            // Uses PBKDF2WithHmacSHA1 with 10,000 iterations and a 256-bit output, giving 32 bytes
            // of hash. Base64 without line breaks turns the 16-byte salt into 24 characters and
            // the hash into 44, so a stored value is 69 characters including the colon. Any
            // GeneralSecurityException becomes an unchecked IllegalStateException.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the typed id is the saved login's and the typed password the one of its last online sign-in.
     */
    private boolean isSavedLoginTyped() {
        // Returns false when no sign-in is saved, when the trimmed typed id differs from the saved
        // one, or when no hash is stored. Otherwise it decodes the salt before the colon and
        // hashes the typed password with it. Because the output repeats that salt, the whole
        // strings are equal only when the password matches; the password is not trimmed, matching
        // writeLoginInfo.
        String saved = Preference2Util.getString(this, LOGIN_INFO_PASSWORD_HASH);
        if (loginInfo == null || !loginInfo.loginId.equals(edLoginUserId.getText().toString().trim()) || saved == null) {
            return false;
        }
        byte[] salt = Base64.decode(saved.substring(0, saved.indexOf(':')), Base64.NO_WRAP);
        return saved.equals(hashPassword(edPassword.getText().toString(), salt));
    }

    /**
     * Removes the saved identity keys and the valid flag, so readLoginInfo returns null
     * afterwards. The date, token and password hash keys stay stored.
     */
    private void clearLoginInfo(Context context) {
        Preference2Util.remove(context, LOGIN_INFO_ID);
        Preference2Util.remove(context, LOGIN_INFO_NAME);
        Preference2Util.remove(context, LOGIN_INFO_UNIQ_ID);
        Preference2Util.remove(context, LOGIN_INFO_ROLE);
        Preference2Util.remove(context, LOGIN_INFO_ORG_NAME);
        Preference2Util.remove(context, LOGIN_INFO_DEFAULT_FACTORY);
        Preference2Util.remove(context, LOGIN_INFO_CONTROL_CODE);
        Preference2Util.remove(context, LOGIN_INFO_VALID);
    }


    /**
     * alertDialogModalOkButtonメソッド<br>
     * OKボタンを押されるまで、戻されないアラートダイアログ
     *
     * @param parentActivity          呼び出し元アクティビティ
     * @param title                   ダイアログタイトル
     * @param icon                    ダイアログアイコン
     * @param msg                     メッセージ
     * @param okButtonOnClickListener OKボタン押下リスナー
     */
    public AlertDialog alertDialogModalOkButton(Context parentActivity, String title,
                                                int icon, String msg, DialogInterface.OnClickListener okButtonOnClickListener) {
        // The dialog is not cancelable, so only its OK button closes it. It is shown before the
        // method returns.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity).setCancelable(false);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setPositiveButton(parentActivity.getString(R.string.word_ok), okButtonOnClickListener);

        alertDialogBuilder.setCancelable(false);

        AlertDialog dialog = alertDialogBuilder.show();
        // getButton returns the button only after show(), which is why focus and enabled state are
        // set afterwards.
        Button btnOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnOK.setFocusable(true);
        btnOK.setEnabled(true);

        return dialog;
    }

    /**
     * Canned dealer-assistant reply for debugMode, shaped like the server's JSON. Its control code
     * of twenty "1" characters sets every flag within getControlCodeLength(), and its status of
     * 200 is also copied into the passed response, which loginResponse reads again.
     */
    HttpLoginResponse setTestDataDealerAssinstant(HttpGumResponse response) {
        StringBuffer loginRequestData = new StringBuffer( //
                "{" + //
                        "\"result_code\"" + ":" + "\"000\"" + "," + //
                        "\"user_name\"" + ":" + "\"dealer assistant\"" + "," + //
                        "\"user_id\"" + ":" + "\"uu010001\"" + "," + //
                        "\"role\"" + ":" + "\"11\"" + "," + //
                        "\"user_factory\"" + ":" + "\"Factory002\"" + "," + //
                        "\"user_organization\"" + ":" + "\"DealerOrgX001\"" + "," + //
                        "\"control_code\"" + ":" + "\"11111111111111111111\"" + "," + //
                        "\"version\"" + ":" + "\"2.00\"" + "," + //
                        "\"permisson_version\"" + ":" + "\"2.0\"" + //
                        "}");
        HttpLoginResponse loginResponse = new HttpLoginResponse(200, response.getResponseHeader(), loginRequestData);
        response.setStatusCode(loginResponse.getStatusCode());
        return loginResponse;
    }

    /**
     * Canned manager reply for the id "dealerm", with role "6". The status given to
     * HttpLoginResponse is copied back into the passed response.
     */
    HttpLoginResponse setTestDataDealerManager(HttpGumResponse response) {
        StringBuffer loginRequestData = new StringBuffer( //
                "{" + //
                        "\"result_code\"" + ":" + "\"000\"" + "," + //
                        "\"user_name\"" + ":" + "\"dealer manager\"" + "," + //
                        "\"user_id\"" + ":" + "\"uu010001\"" + "," + //
                        "\"role\"" + ":" + "\"6\"" + "," + //
                        "\"user_factory\"" + ":" + "\"Factory002\"" + "," + //
                        "\"user_organization\"" + ":" + "\"DealerOrgX001\"" + "," + //
                        "\"control_code\"" + ":" + "\"11111111111111111111\"" + "," + //
                        "\"version\"" + ":" + "\"2.00\"" + "," + //
                        "\"permisson_version\"" + ":" + "\"2.00\"" + //
                        "}");

        HttpLoginResponse loginResponse = new HttpLoginResponse(0, response.getResponseHeader(), loginRequestData);
        response.setStatusCode(loginResponse.getStatusCode());
        return loginResponse;

    }

    /**
     * Reply used for "duptym". It carries role "11", so saveLoginInfo2SharedData treats it as a
     * dealer assistant.
     */
    HttpLoginResponse setTestDataDuptyManager(HttpGumResponse response) {
        StringBuffer loginRequestData = new StringBuffer( //
                "{" + //
                        "\"result_code\"" + ":" + "\"000\"" + "," + //
                        "\"user_name\"" + ":" + "\"dupty manager\"" + "," + //
                        "\"user_id\"" + ":" + "\"uu010001\"" + "," + //
                        "\"role\"" + ":" + "\"11\"" + "," + //
                        "\"user_factory\"" + ":" + "\"Factory002\"" + "," + //
                        "\"user_organization\"" + ":" + "\"DealerOrgX001\"" + "," + //
                        "\"control_code\"" + ":" + "\"11111111111111111111\"" + "," + //
                        "\"version\"" + ":" + "\"2.00\"" + "," + //
                        "\"permisson_version\"" + ":" + "\"2.00\"" + //
                        "}");
        HttpLoginResponse loginResponse = new HttpLoginResponse(200, response.getResponseHeader(), loginRequestData);
        response.setStatusCode(loginResponse.getStatusCode());
        return loginResponse;
    }

    /**
     * Collector reply, used for any other id in debugMode. It has no user_organization, and its
     * role "9" sends the flow through the smallholder list request.
     */
    HttpLoginResponse setTestDataCollector(HttpGumResponse response) {
        StringBuffer loginRequestData = new StringBuffer( //
                "{" + //
                        "\"result_code\"" + ":" + "\"000\"" + "," + //
                        "\"user_name\"" + ":" + "\"collector\"" + "," + //
                        "\"user_id\"" + ":" + "\"uu010001\"" + "," + //
                        "\"role\"" + ":" + "\"9\"" + "," + //
                        "\"user_factory\"" + ":" + "\"Factory002\"" + "," + //
                        "\"control_code\"" + ":" + "\"11111111111111111111\"" + "," + //
                        "\"version\"" + ":" + "\"2.00\"" + "," + //
                        "\"permisson_version\"" + ":" + "\"2.00\"" + //
                        "}");
        HttpLoginResponse loginResponse = new HttpLoginResponse(200, response.getResponseHeader(), loginRequestData);
        response.setStatusCode(loginResponse.getStatusCode());
        return loginResponse;
    }

    /**
     * Plain holder for one sign-in, filled from HttpLoginHelper by loginFunc or from preferences
     * by readLoginInfo. createDate is the UTC time string checked against the 60-day window, and
     * controlCode holds one flag character per position.
     */
    public class LoginInfo {
        public String loginId;
        public String userName;
        public String uniqId;
        public String role;
        public String orgName;
        public String defaultFactory;
        public String createDate;
        public String controlCode;
        public String authorizedToken;

        public LoginInfo(String loginId, String userName, String uniqId, String role, String orgName, String defaultFactory, String createDate, String controlCode, String authorizedToken) {
            this.loginId = loginId;
            this.userName = userName;
            this.uniqId = uniqId;
            this.role = role;
            this.orgName = orgName;
            this.defaultFactory = defaultFactory;
            this.createDate = createDate;
            this.controlCode = controlCode;
            this.authorizedToken = authorizedToken;
        }
    }
}

/*
 * Serves as the shared parent for the app's screens. It bundles session keep-alive, dialogs,
 * navigation, GPS capture and runtime permission handling. onCreate and onResume refresh the
 * auto-logout alarm and store the instance in a static slot, so the static finishActivity and
 * isAutologout act on the screen most recently created or resumed. Subclasses set functionId and
 * call initActivity; functionId decides whether GPS starts on its own and whether the permission
 * check runs on resume. GPS work goes from startGPS either to the LocationListener callbacks or to
 * a 15-second timeout, which end in the overridable hooks execAfterGPSEnabledFunc or
 * timeoutGPSFunc. Dialog helpers store their dialog in the static currentDialog so that a timed
 * logout can close whichever one is open.
 */
package ctc.com.gumpremiumclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.UserController.LoginActivity;
import ctc.com.gumpremiumclient.Util.AutoLogoutUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.PermissionUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * このアプリ内の画面処理で、共通処理をもったActivityクラス(BaseActivityを継承する想定）
 */
public class BaseActivity extends AppCompatActivity implements LocationListener {

    // 共通／画面遷移／ダイアログ
    protected SharedData sharedData;
    /**
     * Obtained in onCreate for subclasses; nothing in this class uses it after that.
     */
    protected LoaderManager loaderManager;
    /**
     * Screen that execReturnToMenu and the return-previous dialogs open. It stays null until
     * initActivity sets it, and while it is null execReturnToMenu does nothing.
     */
    private Class returnClass = null;

    private String funtionTitle = null;
    /**
     * Set by subclasses. It drives isRequiredGPS, the permission-check skip in onResume, the
     * control-code lookup in checkFunctionRestricted and getFunctionName, which needs it to be
     * non-null.
     */
    protected Constant.FunctionID functionId = null;
    protected String myAppVersion = null;
    protected Toolbar toolbar = null;

    // GPSを使う場合は子クラスの OnCreate()で、useGPS true 指定
    protected boolean useGPS = true;
    /**
     * When true, startGPS shows a blocking progress dialog and posts a 15-second timeout, and only
     * the first of a fix or the timeout runs its hook. When false, every fix runs
     * execAfterGPSEnabledFunc. onCreate and onResume set it to false for screens that
     * isRequiredGPS rejects.
     */
    protected boolean useTimeoutGPS = true;

    protected int phase = -1;
    /**
     * Gates the status toasts in showGSPStatus; it is off unless a subclass turns it on.
     */
    protected boolean showToastMsg = false;

    /**
     * Read by isAutologout through the static currentActivity; only setAutologoutDisable turns it
     * off for this instance.
     */
    private boolean autologoutFlag = true;

    /**
     * Both progress dialogs are static, so all instances share one reference each. onCreate sets
     * them to null without dismissing them, so a dialog from an earlier screen can no longer be
     * reached through these fields.
     */
    private static ProgressDialog progressDialog = null;
    private static ProgressDialog progressGPSDialog = null;
    /**
     * Last dialog shown by the OK-button helpers. finishActivity cancels it, and closeDialog
     * clears it only while it still refers to the dialog being closed.
     */
    public static AlertDialog currentDialog = null;
    /**
     * Most recently created or resumed instance. onCreate and onResume set it;
     * setAutologoutDisable and finishActivity clear it.
     */
    private static BaseActivity currentActivity = null;
    /**
     * Chooses in makeReturnConfirmDialog between leaving at once and asking for confirmation
     * first.
     */
    private boolean needReturnDialog = false;

    /**
     * Turns off this screen's flag and also empties the static slot. Until onCreate or onResume
     * stores an instance again, isAutologout falls back to true; after this screen's next onResume
     * it reads the false flag.
     */
    protected void setAutologoutDisable(){
        autologoutFlag = false;
        currentActivity = null;
    }

    /**
     * Static query for the stored screen's flag. With no screen stored it answers true.
     */
    public static boolean isAutologout(){
        if(currentActivity!=null){
            return  currentActivity.autologoutFlag;
        }else{
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The Application object is cast to SharedData, so the manifest's application class must
        // be SharedData, or this cast throws ClassCastException.
        sharedData = (SharedData)getApplication();
        // getAppVersionName yields "?" when the package lookup fails, so this field is never left
        // null by that path.
        myAppVersion = getAppVersionName();

        // Both static progress-dialog references are reset for the new screen; any dialog they
        // held is not dismissed here.
        progressDialog = null;
        progressGPSDialog = null;

        // オフラインモードの場合のアクションバー色設定
        if(!sharedData.isOnline()){
            // Bar背景色
            ColorDrawable colorDrawable
                    = new ColorDrawable(getColor(R.color.action_bar_offline));
            // Only offline mode recolours the bar. setOnclickListner applies the same isOnline
            // test to buttons.
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        // セッションタイムアウトの更新
        AutoLogoutUtil.updateAutoLogoutAlarm(this);
        // Storing the instance here and again in onResume keeps currentActivity on the foreground
        // screen for finishActivity and isAutologout.
        currentActivity = this;

        //---------------------------------------
        // LoaderManager
        //---------------------------------------
        loaderManager = LoaderManager.getInstance(this);

        //---------------------------------------
        // GPS状態の分岐処理
        //---------------------------------------
        if(!isRequiredGPS()){
            // isRequiredGPS reads functionId. A subclass that assigns functionId only after
            // super.onCreate is therefore treated here as not needing GPS, and GPS starts without
            // a timeout or progress dialog.
            useTimeoutGPS = false;
            startGPS();
        }

        //---------------------------------------
        // SQLCipherのネイティブライブラリ読み込み
        //---------------------------------------
        System.loadLibrary("sqlcipher");
  }

    /**
     * オーバーレイの設定を行う
     */
    private final int REQUEST_OVERLAY_PERMISSION = 987;
    /**
     * Opens the system overlay-permission screen for this package, but only when drawing over
     * other apps is not yet allowed. The result comes back to onActivityResult under request code
     * 987.
     */
    public void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(in, REQUEST_OVERLAY_PERMISSION);
        }
    }

    /**
     * Checks the overlay permission again once the settings screen returns and shows a warning
     * whose button only dismisses it. Other request codes are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 設定画面から戻ってきた場合
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // 改めてパーミッションの取得を確認
            if (!Settings.canDrawOverlays(this)) {
                // オーバーレイの設定が許可されていない場合
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_title_warning);

                builder.setMessage(R.string.dialog_title_warning);
                builder.setPositiveButton(R.string.dialog_title_warning,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // セッションタイムアウトの更新
        AutoLogoutUtil.updateAutoLogoutAlarm(this);
        currentActivity = this;

        // 権限チェック
        if(functionId != Constant.FunctionID.LOGIN && functionId != Constant.FunctionID.MENU){
            // Login and menu screens skip the check. Every other screen, including one with a null
            // functionId, runs it on each resume.
            checkPermission();
        }

        // GPS不要な画面ではタイムアウトなしでGPSを開始
        if(!isRequiredGPS()){
            // Resuming again is cheap, because startGPS requests updates again only when the
            // status is neither ENA nor DATA.
            useTimeoutGPS = false;
            startGPS();
        }

    }

    /**
     * 子クラスからコールするメイン処理。共通クラスの初期化メソッド。
     *
     * @param title
     * @param isReturnDialog
     * @param returnClass
     */
    protected void initActivity(String title, boolean isReturnDialog, Class returnClass){

        // Must run after the layout is set, because initCommonField looks up its views by ID and
        // skips or fails on views it cannot find.
        this.funtionTitle = title;
        this.needReturnDialog = isReturnDialog;
        this.returnClass = returnClass;

        this.setTitle(title);

        initCommonField();
    }

    /**
     * Kept so the OK listener can cancel the dialog it belongs to.
     */
    private AlertDialog permissionCheckDialog = null;


    /**
     * Shows a modal error when PermissionUtil reports a missing permission. Its OK button clears
     * the login state, opens the login screen and finishes this screen.
     */
    private void checkPermission(){
        // 権限の確認
        boolean hasPermission = PermissionUtil.getPermissions(this);
        if(!hasPermission)
        {
            permissionCheckDialog = DialogUtil.alertDialogErrorModalOkButton(this,
                    getString(R.string.app_name),
                    getString(R.string.msg_check_permission_faild2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dir, int which) {
                            sharedData.setLoginState(false);
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                            permissionCheckDialog.cancel();
                            permissionCheckDialog = null;
                            execFinish();
                        }
                    });


        }
    }

    /**
     * バージョン情報の取得。
     * PackageManager経由
     * @return
     */
    protected String getAppVersionName(){
        // Returned unchanged when the package lookup throws.
        String versionName = "?";
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch ( Exception e) {
        }
        return versionName;
    }
    /**
     * ユーザ情報、コールセンター電話情報の設定
     */
    protected void initCommonField(){

        // ログインユーザの表示
        if(!sharedData.isLoginState()){
            // ログイン表示欄
            LinearLayout llayout = findViewById(R.id.form_login_user);
            // Layouts without the login block skip the hiding. When the block exists, the image
            // and text views inside it are dereferenced without null checks.
            if(llayout != null){
                llayout.setVisibility(View.GONE);
                ImageView iview = findViewById(R.id.iv_login_user);
                iview.setVisibility(View.GONE);
                TextView tview = findViewById(R.id.tv_login_user);
                tview.setVisibility(View.GONE);
            }
        }else{
            // ログイン表示欄
            TextView tview = findViewById(R.id.tv_login_user);
            if(tview != null) {
                tview.setText(sharedData.getUserIdName());
            }
        }

        // コールセンター電話番号の設定
        final TextView tel = findViewById(R.id.call_center_number);
        // Screens without the call-centre view skip the database lookup entirely.
        if (tel != null) {
            GumOpenHelper gumOpenHelper = new GumOpenHelper(this);
            String callCenterPhoneNumber = gumOpenHelper.getUtilityService().getCallCenterTel();
            tel.setText(callCenterPhoneNumber);

            //電話番号を正規表現で取得
            Pattern pattern = Pattern.compile(Pattern.quote(callCenterPhoneNumber));
            //電話番号をリンクに追加
            final String strUrl = "tel:" + callCenterPhoneNumber.replace("-","");
            // The transform filter ignores the matched text and returns the prepared URI, so every
            // match links to the same dial target.
            Linkify.addLinks(tel, pattern, strUrl, null, new Linkify.TransformFilter() {
                @Override
                public String transformUrl(final Matcher match, String url) {
                    return strUrl;
                }
            });

        }
    }


    //--------------------------------------------
    // ダイアログ系
    //--------------------------------------------
    /**
     * ダイアログを表示する
     *
     * @param iconId
     * @param titleId
     * @param contentId
     */
    protected void showDialogOnDialog(final Context context, int iconId, int titleId, int contentId){
        // Unlike showDialog, the result is not stored in currentDialog, so finishActivity will not
        // cancel this dialog, and its OK handler does nothing of its own.
        DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(titleId),
                iconId,
                context.getString(contentId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // OKボタン押下時は何もしない
                    }
                });

    }

    /**
     * Closes a dialog from its OK button, and clears currentDialog only if it still holds that one.
     */
    private static void closeDialog(DialogInterface dir) {
        // The identity check keeps a newer dialog, shown after this one, in currentDialog so
        // finishActivity can still reach it.
        dir.cancel();
        if (currentDialog == dir) {
            currentDialog = null;
        }
    }

    /**
     * ダイアログを表示する
     *
     * @param iconId
     * @param titleId
     * @param contentId
     */
    protected void showDialog(final Context context, int iconId, int titleId, int contentId){
        // Stores the dialog so finishActivity can cancel it; its OK button closes it through
        // closeDialog.
        currentDialog = DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(titleId),
                iconId,
                context.getString(contentId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // ダイアログを閉じる
                        closeDialog(dir);
                    }
                });
    }

    /**
     * ダイアログを表示して、メニューに戻す。
     *
     * @param iconId
     * @param titleId
     * @param contentId
     */
    protected void showDialogWithReturnMenu(final Context context, int iconId, int titleId, int contentId){

        // OK opens a new menu screen, closes the dialog and finishes this screen, so the menu
        // takes its place.
        currentDialog = DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(titleId),
                iconId,
                context.getString(contentId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // ここにOKボタン押したときの処理を記述
                        Intent intent = new Intent(context, MenuActivity.class);
                        startActivity(intent);
                        closeDialog(dir);
                        execFinish();
                    }
                });
    }

    /**
     * ダイアログを表示して、ログイン画面に戻す。
     * @param iconId
     * @param titleId
     * @param contentId
     */
    protected void showDialogWithReturnLogin(final Context context, int iconId, int titleId, int contentId){

        // OK opens the login screen and finishes this screen; the login state in sharedData is
        // left as it is.
        currentDialog = DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(titleId),
                iconId,
                context.getString(contentId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // ここにOKボタン押したときの処理を記述
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        execFinish();
                    }
                });
    }

    /**
     * ダイアログを表示して、前の画面に戻します。
     *
     * @param iconId
     * @param titleId
     * @param contentId
     */
    protected void showDialogWithReturnPrevious(final Context context, int iconId, int titleId, int contentId){

        // returnClass is read when OK is pressed, not when the dialog is shown, so a later
        // initActivity call changes the target.
        currentDialog = DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(titleId),
                iconId,
                context.getString(contentId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // ここにOKボタン押したときの処理を記述
                        Intent intent = new Intent(context, returnClass);
                        startActivity(intent);
                        closeDialog(dir);
                        execFinish();
                    }
                });
    }

    /**
     * 指定されたActivityに遷移する
     * @param iconId
     * @param titleId
     * @param contentId
     * @param descendantClass
     */
    protected void showDialogToActivity(final Context context, int iconId, int titleId, int contentId, Class descendantClass){

        // The listener captures descendantClass; on OK it opens that screen and finishes this one.
        currentDialog = DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(titleId),
                iconId,
                context.getString(contentId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // ここにOKボタン押したときの処理を記述
                        Intent intent = new Intent(context, descendantClass);
                        startActivity(intent);
                        execFinish();
                    }
                });
    }


    //-----------------------------------------
    // 類似系ダイアログ
    //-----------------------------------------
    /**
     * Infoダイアログ
     * 閉じる以外の処理は何もしないタイプのダイアログ。
     * @param context
     * @param contentId
     */
    protected void showInfoDialog(Context context, int contentId){
        // Each wrapper below only fixes the icon and title pair: here the information icon and
        // info title with a close-only dialog.
        showDialog(context, R.drawable.information, R.string.dialog_title_info, contentId);
    }

    /**
     * 情報ダイアログを表示して、終わったあとにメニュー画面に戻すタイプ
     * @param context
     * @param contentId
     */
    protected void showInforDialogWithRetuenMenu(Context context, int contentId){
        showDialogWithReturnMenu(context, R.drawable.information, R.string.dialog_title_info, contentId);
    }

    /**
     * 情報ダイアログを表示して、読み終わったらログイン画面に戻るタイプ。
     * @param context
     * @param contentId
     */
    protected void showInfoDialogWithLogin(Context context, int contentId){
        showDialogWithReturnLogin(context, R.drawable.information, R.string.dialog_title_info, contentId);
    }

    /**
     * 情報ダイアログを表示したあと、呼び出元の画面に戻すタイプ。
     * @param context
     * @param contentId
     */
    protected void showInfoDialogWithReturnPrevious(Context context, int contentId){
        showDialogWithReturnPrevious(context, R.drawable.information, R.string.dialog_title_info, contentId);
    }

    /**
     * 情報ダイアログを表示したあと、指定Activityに遷移するタイプ
     * @param context
     * @param contentId
     * @param descendantClass
     */
    protected void showInfoDialogToActivity(Context context, int contentId, Class descendantClass){
        showDialogToActivity(context, R.drawable.information, R.string.dialog_title_info, contentId, descendantClass);
    }

    /**
     * 警告ダイアログ
     * 閉じる以外の処理は何もしない。
     * @param context
     * @param contentId
     */
    protected void showWarnDialog(Context context, int contentId){
        // Warning icon and title with a close-only dialog; the menu variant below reuses
        // showDialogWithReturnMenu.
        showDialog(context, R.drawable.warning, R.string.dialog_title_warning, contentId);
    }
    /**
     * 警告ダイアログを表示して、終わったあとにメニュー画面に戻すタイプ
     * @param context
     * @param contentId
     */
    protected void showWarnDialogWithRetuenMenu(Context context, int contentId){
        showDialogWithReturnMenu(context, R.drawable.warning, R.string.dialog_title_warning, contentId);
    }

    /**
     * エラーダイアログ
     * 閉じる以外の処理は何もしない。
     * @param context
     * @param contentId
     */
    protected void showErrorDialog(Context context, int contentId){
        // Error icon and title with a close-only dialog; it takes a string resource, while
        // showErrorStringDialog takes ready text.
        showDialog(context, R.drawable.error, R.string.dialog_title_error, contentId);
    }

    protected void showErrorStringDialog(final Context context,  String message){
        // Same as showDialog, but it takes a finished message string instead of a resource ID and
        // always uses the error icon and title.
        currentDialog = DialogUtil.alertDialogModalOkButton(
                context,
                context.getString(R.string.dialog_title_error),
                R.drawable.error,
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // ダイアログを閉じる
                        closeDialog(dir);
                    }
                });
    }

    /**
     * エラーダイアログを表示して、終わったあとにメニュー画面に戻すタイプ
     * @param context
     * @param contentId
     */
    protected void showErrorDialogWithRetuenMenu(Context context, int contentId){
        showDialogWithReturnMenu(context, R.drawable.error, R.string.dialog_title_error, contentId);
    }

    /**
     * エラーダイアログを表示して、読み終わったらログイン画面に戻るタイプ。
     * @param context
     * @param contentId
     */
    protected void showErrorDialogWithReturnLogin(Context context, int contentId){
        showDialogWithReturnLogin(context, R.drawable.error, R.string.dialog_title_error, contentId);
    }
    /**
     * エラーダイアログを表示したあと、呼び出元の画面に戻すタイプ。
     * @param context
     * @param contentId
     */
    protected void showErrorDialogWithReturnPrevious(Context context, int contentId){
        showDialogWithReturnPrevious(context, R.drawable.error, R.string.dialog_title_error, contentId);
    }

    //-----------------------------------------


    protected String getFunctionName(){
        // Throws NullPointerException if functionId was never set.
        return functionId.toString();
    }

    /**
     * 各Activityの終了メッソッドなので、使い方に注意。
     */
    protected void execFinish(){
        // Most navigation helpers here end through this method, so a subclass override changes how
        // they leave the screen. startFuntionActivity, showPermissionPanel and terminateGPSFunc
        // call finish directly instead.
        this.finish();
    }
    /**
     * メニュー画面へ戻る（共通処理で強制的な画面遷移）
     */
    protected void execReturnToMenu(){
        // 返し先が指定されている場合は遷移する
        if(returnClass != null){
            // With returnClass null nothing happens, so the back-confirmation and
            // function-restriction paths then leave the screen open.
            Intent intent = new Intent(this, returnClass);
            startActivity(intent);
            execFinish();
        }
    }
    /**
     * ログイン画面へ戻る（共通処理で強制的な画面遷移）
     */
    protected void execReturnToLogin(){
        // Unlike the logout confirmation, this leaves the login state in sharedData unchanged.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        execFinish();
    }

    /**
     * 戻る前の 確認ダイアログ
     */
    protected void makeReturnConfirmDialog(){

        // 確認ダイアログを表示しない場合
        if(!needReturnDialog){
            // Without the confirmation flag the screen leaves at once through execReturnToMenu.
            // With it, only the Yes button leaves, and No keeps the screen as it is.
            execReturnToMenu();
        }else{
            DialogUtil.alertDialogYesNo(
                    this,
                    getString(R.string.app_name),
                    getString(R.string.msg_return_cofirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 元の画面に戻す
                            execReturnToMenu();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // なんもしない
                        }
                    },
                    null);
        }
    }

    /**
     * ログアウトの 確認ダイアログ
     */
    protected void makeLogoutConfirmDialog(){

        // Yes clears the login state before opening the login screen, so the next screen sees a
        // logged-out session.
        DialogUtil.alertDialogYesNo(
            this,
            getString(R.string.app_name),
            getString(R.string.login_confirm_logout),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // ログイン画面に戻す
                    sharedData.setLoginState(false);
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    startActivity(intent);

                    execFinish();
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // なんもしない
                }
            },
            null);
    }

    //------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The pending GPS timeout is removed first, so timeoutGPSFunc cannot run on a destroyed
        // screen.
        if(timeoutGPSHandler != null){
            timeoutGPSHandler.removeCallbacks(timeoutRunnableGPS);
            timeoutGPSHandler = null;
        }
        initGPSData();
        // stopGPS runs only when useGPS is set, and its exceptions are ignored because the screen
        // is closing anyway.
        if(useGPS) {
            try {
                // GPS停止
                stopGPS();
            }
            catch (Exception e){
            }
        }
    }

    /**
     * セッションタイムアウト時の処理
     */
    protected void sessionTimeoutFunc(int messageId){
        // アラート表示のみ、それ以外のユーザアクション受け付けはしない。
        DialogUtil.alertDialogModalOkButton(
                this,
                getString(R.string.app_name),
                R.drawable.information,
                getString(messageId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dir, int which) {
                        // OK is the only way out: it clears the login state, opens login and
                        // finishes this screen. show() is called on the returned dialog.
                        sharedData.setLoginState(false);
                        // ログイン画面に戻る
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        execFinish();
                    }
                }).show();
    }


    //------------------------------------------
    // View操作系
    protected void setOnclickListner(View.OnClickListener listner, int view){
        // The view is cast to Button, so the ID must name a Button. In offline mode its background
        // is also recoloured.
        Button view_x = (Button)findViewById(view);
        view_x.setOnClickListener(listner);
        if(!sharedData.isOnline()){
            //オフラインボタンのREDカラーにする
            view_x.setBackgroundColor(getColor(R.color.button_background_offline));
        }
    }
    protected void setOnclickListner4Logout(View.OnClickListener listner){
        // ログイン表示欄
        TextView tview = findViewById(R.id.tv_login_user);
        // The login-user text view must exist in the layout, since it is dereferenced without a
        // check.
        tview.setOnClickListener(listner);
    }

    //-------------------------------------------------------------
    // 画面遷移系の実装。Dryにするためまとめ。
    //-------------------------------------------------------------
    /**
     * 単純遷移用。
     * @param cls
     */
    protected void startFuntionActivity(Class cls){
        // Starts the target and finishes this screen by calling finish directly, so an override of
        // execFinish does not apply here.
        Intent intent = new Intent(this, cls);

        //任意のActivityを起動する
        startActivity(intent);
        finish();                  //起動元のActivityを終了する
    }

    //------------------------------------
    // TouchListner設定。
    //　DispatchTouchEvent かsetAutoTimeoutUpdateOnTouchListnerか、どちらかを採用すればよい
    //------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // セッションタイムアウトの更新
        AutoLogoutUtil.updateAutoLogoutAlarm(this);
        // Every touch anywhere in the window refreshes the alarm before normal dispatch, so the
        // per-view listeners below are only needed where this path is not used.
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Activityを終了させるタイマーでのタイムアウトの為に作成
     */
    public static void finishActivity() {

        // Static, so a timer without an Activity reference can end the current screen. Each step
        // ignores exceptions, and both static slots end up null.
        if (currentDialog != null) {
            try {
                currentDialog.cancel();
            } catch (Exception e) {

            }
        }
        currentDialog = null;

        if (currentActivity != null) {
            try {
                currentActivity.finish();
            }catch (Exception e) {

            }
        }
        currentActivity = null;


    }


    /**
     * Activityにセットするリスナーをセット。
     * その画面でもTouch操作が発生するたびに、自動ログアウトタイマーを更新
     * @param context
     * @param view
     */
    protected void setAutoTimeoutUpdateOnTouchListner(final Context context, final View view){
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // セッションタイムアウトの更新
                AutoLogoutUtil.updateAutoLogoutAlarm(context);

                // イベントは消さない
                return false;
            }
        });
    }

    /**
     * Activityにセットするリスナーをセット。
     * 画面でClick操作が発生するたびに、自動ログアウトタイマーを更新
     * @param context
     * @param view
     */
    protected void setAutoTimeoutUpdateOnClickListner(final Context context, final View view){
        // setOnClickListener replaces any click listener already on the view, so this fits only
        // views with no click handling of their own.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ev) {

                // セッションタイムアウトの更新
                AutoLogoutUtil.updateAutoLogoutAlarm(context);
            }
        });
    }



    //-----------------------------------
    // 通信処理のProgressDialog
    //----------------------------------

    protected void showProgressDialog(){
        // Each call builds a new non-cancelable dialog and overwrites the static field, so
        // endProgressDialog dismisses only the latest one.
        progressDialog = new ProgressDialog(this);
        //処理中は操作不能とする為、キャンセル不可
        progressDialog.setCancelable(false);
        progressDialog.setMessage( getResources().getString(R.string.msg_server_communication));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    protected void endProgressDialog(){
        // Safe to call repeatedly: after the first dismissal the field is null and later calls do
        // nothing.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //-----------------------------------
    // GPS処理のProgressDialog
    //----------------------------------
    protected void showGPSProgressDialog(){
        // startGPS shows this while the timeout is pending. It is dismissed by the timeout, the
        // first fix or a failed update request.
        progressGPSDialog = new ProgressDialog(this);
        //処理中は操作不能とする為、キャンセル不可
        progressGPSDialog.setCancelable(false);
        progressGPSDialog.setMessage( getResources().getString(R.string.msg_gps_set_working));
        progressGPSDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressGPSDialog.show();
    }
    protected void endGPSProgressDialog(){
        if(progressGPSDialog != null){
            progressGPSDialog.dismiss();
            progressGPSDialog = null;
        }
    }

    //--------------------------------------
    // 機能の利用制限のチェック。
    // コントロールコードの設定をみている。
    //--------------------------------------
    protected void checkFunctionRestricted(final Context context){

        // A null functionId skips the check. Otherwise a false control code shows a modal whose OK
        // leaves through execReturnToMenu.
        if(functionId != null){
            boolean hasPermission = sharedData.getControlCode(functionId.getId());
            if(!hasPermission){
                // 制限されている場合、画面とじて、戻り先に戻す
                DialogUtil.alertDialogInformationModalOkButton(
                        context,
                        getString(R.string.app_name),
                        getString(R.string.msg_function_restricted),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dir, int which) {
                                execReturnToMenu();
                            }
                        }).show();

            }
        }
    }



    //--------------------------------------
    // ＜GPS関係＞
    //--------------------------------------
    private static final float MinDistance = 10;    // 10m
    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates. setContinuationGPS
     * overrides it, so that call must come before startGPS to take effect.
     */
    private int MinTime = 2000;                      // msec(ms)
	/**
	 * Kept so stopGPS can remove this listener; it is set to null when the update request throws.
	 */
	private LocationManager locationManager;

    /**
     * Coordinates as strings with eight decimals; null before the first fix and after initGPSData.
     */
    protected String latitude = null;
    protected String longitude = null;

    /**
     * Moves through NONE before any start, ENA after a successful request or a provider-enabled
     * event, DATA after a fix, and DIS when the provider is off or after stopGPS.
     */
    protected Constant.StatusGPS statusGPS = Constant.StatusGPS.NONE;
    protected Handler timeoutGPSHandler = null;
    private boolean continuationGPS = false;
    /**
     * Each startGPS resets it to false. The first of the timeout or a fix to set it to true runs
     * its hook, and the other is skipped.
     */
    private final AtomicBoolean isGPSFinished = new AtomicBoolean(false);
    private final Object gpsLock = new Object();

    /**
     * Keeps updates running after the first fix, so onLocationChanged does not call stopGPS. If
     * useTimeoutGPS is false, every fix then runs execAfterGPSEnabledFunc.
     */
    protected void setContinuationGPS(final int minTime) {
        useGPS = true;
        continuationGPS = true;
        MinTime = minTime;
    }

    protected String getLatitude() {
        // Returns "" unless the status is DATA. For a one-time request, stopGPS sets DIS right
        // after execAfterGPSEnabledFunc returns, so subclasses read the coordinates from that
        // hook.
        return isPosiionDataValid() ? latitude : "";
    }
    protected String getLongitude() {
        return isPosiionDataValid() ? longitude : "" ;
    }

    protected boolean isPosiionDataValid() {
        return Constant.StatusGPS.DATA == statusGPS;
    }
    protected void initGPSData() {
        latitude = null;
        longitude = null;
    }
    protected void startGPS() {

        // Resets the one-of-two guard before anything else, so a previous fix or timeout does not
        // block the next.
        isGPSFinished.set(false);
        Log.d("LocationActivity", "Enter startGSP");
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // With the GPS provider off, the coordinates are cleared and the status set to DIS, and no
        // updates are requested.
        boolean isEnableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!isEnableGPS) {
            // GPSデータなし、無効
            initGPSData();
            statusGPS = Constant.StatusGPS.DIS;
            return ;
        }

        // A start while the status is ENA or DATA does nothing further, which avoids duplicate
        // update requests and duplicate timeouts.
        if ((statusGPS != Constant.StatusGPS.ENA) && (statusGPS != Constant.StatusGPS.DATA)) {

            // GPSデータなし
            initGPSData();
            // GPSデータ周りのハンドラ初期化
            timeoutGPSHandler = null;
            // Progressバー表示。15秒後にタイムアウト処理を行う。
            if(useTimeoutGPS) {
                showGPSProgressDialog();
                timeoutGPSHandler = new Handler();
                // new Handler() binds to the calling thread's looper, so the timeout runs there
                // after 15 s unless onLocationChanged or onDestroy removes it first.
                timeoutGPSHandler.postDelayed(timeoutRunnableGPS, 15000);          // 15000：15秒後に実行
            }

            if (locationManager != null) {
                Log.d("LocationActivity", "locationManager.requestLocationUpdates");
                try {
                    // This early return happens after the progress dialog and timeout have been
                    // set up, so in timeout mode the timeout ends that wait and calls
                    // timeoutGPSFunc.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // MissingPermission対策
                        return;
                    }
                    // Fixes arrive at this activity's LocationListener methods every MinTime ms,
                    // or when the device has moved at least MinDistance metres.
                    locationManager.requestLocationUpdates(
                                                    LocationManager.GPS_PROVIDER, // GPSプロバイダからの情報取得
                                                    MinTime,                          // ms(ミリ秒)
                                                    MinDistance,    // m 移動距離 10m以上動いた場合も取得
                                                    this);
                    statusGPS = Constant.StatusGPS.ENA;
                    showGSPStatus();
                } catch (Exception e) {
                    // A failed request sets the status back to NONE so the next startGPS tries
                    // again. The progress dialog closes, but a timeout already posted still fires.
                    locationManager = null;
                    statusGPS = Constant.StatusGPS.NONE;
                    endGPSProgressDialog();
                    e.printStackTrace();
                }
            }
        }
    }

    private void showGSPStatus(){
        // Shows the status name, adding the coordinates only in the DATA case.
        switch(statusGPS){
            case DATA:
                if(showToastMsg) {
                    Toast.makeText(this, "GPS:" + statusGPS.toString() + "/" + getLatitude() + " /" + getLongitude(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if(showToastMsg) {
                    Toast.makeText(this, "GPS:" + statusGPS.toString(), Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * GPSタイムアウト(15秒)後の処理。位置情報をセットせずに後続処理進むので特殊。
     */
    private final Runnable timeoutRunnableGPS = new Runnable() {

        @Override
        public void run() {

            // The progress dialog is closed even when a fix has already won the race.
            Log.d("LocationActivity", "Entered GPS Timeout");
            // ちゃんと終了させる
            endGPSProgressDialog();

            // 位置取得後処理とタイムアウト処理のどちらか一方のみを実行する
            if (isGPSFinished.compareAndSet(false, true)) {
                // Only reached when no fix has set the guard since the last startGPS, so
                // timeoutGPSFunc and the fix hook never both run for one timed start.
                synchronized (gpsLock) {
                    // GPSタイムアウト処理
                    timeoutGPSFunc();
                }
            } else {
                Log.d("LocationActivity", "timeoutGPSFunc blocked because of atomic lock");
            }
        }
     };

    //------------------------------------
    // GPS Listner Method
    //------------------------------------
    @Override
    public void onLocationChanged(Location location)
    {
        Log.d("LocationActivity", "Enter onLocationChanged");
        // 位置情報を取得したので、タイムアウトのハンドラはここでキャンセルする
        try{
            // The pending timeout is cancelled first, so it cannot fire after this fix.
            if(timeoutGPSHandler != null){
                timeoutGPSHandler.removeCallbacks(timeoutRunnableGPS);
                timeoutGPSHandler = null;
            }
        }catch (Exception e){
            // なにもしない
        }

        // 終了処理
        endGPSProgressDialog();

        // After stopGPS or a provider-disabled event the status is DIS, so late fixes are dropped
        // without changing the coordinates.
        if(statusGPS == Constant.StatusGPS.DIS){
            // 使用判断済
            Log.d("LocationActivity", "statusGPS is Disconnect");
            return;
        }

        // 小数点がカンマにならないよう、ロケールを一時的に変更する。
        Locale oldLocale = Locale.getDefault();
        // This briefly switches the process-wide default to JAPAN, whose decimal separator is a
        // dot. With %.8f a latitude of 35.6812 becomes "35.68120000"; the old default is restored
        // right after.
        Locale.setDefault(Locale.JAPAN);
        // 緯度
        latitude  = String.format("%.8f", location.getLatitude());
        // 経度
        longitude = String.format("%.8f", location.getLongitude());

        // ローケール元に戻す。
        Locale.setDefault(oldLocale);

        // Setting DATA before the hook lets getLatitude and getLongitude return the new values
        // inside execAfterGPSEnabledFunc.
        statusGPS = Constant.StatusGPS.DATA;

        Log.d("LocationActivity", "Set data latitude,longitude");
        // With the timeout in use, the hook runs only if the timeout has not fired. Without it,
        // the hook runs on every fix that gets this far.
        if(useTimeoutGPS) {
            if (isGPSFinished.compareAndSet(false, true)) {
                synchronized (gpsLock) {
                    // GPS取得後処理を実施
                    execAfterGPSEnabledFunc();
                }
            } else {
                Log.d("LocationActivity", "execAfterGPSEnabledFunc blocked because of atomic lock");
            }
        }
        else{
            synchronized (gpsLock) {
                // GPS取得後処理を実施
                execAfterGPSEnabledFunc();
            }
        }

        // 位置情報継続取得の場合は Disにはしない
        if(!continuationGPS){
            // A one-time request removes the listener here and sets DIS, which also makes the
            // getters return "" from now on.
            stopGPS();
        }

        // After stopGPS this reports DIS rather than DATA.
        showGSPStatus();
    }

    //ステータスの変更
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.d("LocationActivity", "Enter onProviderDisabled");
        // 使用不可判断
        statusGPS = Constant.StatusGPS.DIS;
        // Clearing the coordinates here matches the DIS status, so the getters return "" as well.
        initGPSData();
        showGSPStatus();
    }


    @Override
    public void onProviderEnabled(String provider)
    {
        // GPSデータ未取得
        initGPSData();
        // Only the status changes here. Because startGPS skips while the status is ENA, it will
        // not request updates again until the status leaves ENA.
        statusGPS = Constant.StatusGPS.ENA;
        showGSPStatus();
    }

    /**
     * GPS位置情報捕捉後の処理。必要なサブクラスのみが実装すればよい。
     */
    protected void execAfterGPSEnabledFunc(){
    }

    /**
     * GPSタイムアウト時の処理。
     * 取得に失敗した場合、明示的に位置情報なしで後続処理進むので通常ルートと違うのが特殊
     */
    protected void timeoutGPSFunc(){
    }

    private void stopGPS() {
        // Errors from removing updates are ignored. The status becomes DIS in every case, so
        // onLocationChanged drops late fixes and the next startGPS makes a fresh request.
        Log.d("LocationActivity", "Enter stopGPS");
        if(locationManager != null ){
            try {
                locationManager.removeUpdates(this);
            }catch (Exception e){
            }
        }
        statusGPS = Constant.StatusGPS.DIS;
    }
    //------------------------------------

    /**
     * GPS処理が無効な場合のダイアログ処理
     *
     */
    protected boolean checkLocationSettings(final Context context){
        // Returns the provider state at once. The dialog's answer is handled later: Yes opens
        // location settings and No calls terminateGPSFunc.
        boolean isEnable = true;
        LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);

        // GPSが有効かどうか
        isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!isEnable) {
            DialogUtil.alertDialogYesNoModal(context,
                            R.drawable.warning,
                            getString(R.string.msg_check_gps_disable),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // 位置情報設定画面を開く
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // アプリ画面を閉じる。
                                    terminateGPSFunc();
                                }
                            }, null);
        }
        return isEnable;
    }
    /**
     * GPS無効時のActivity終了。サブクラスで実装
     */
    protected void terminateGPSFunc(){
        // Default reaction to declining GPS settings; subclasses can override it to do something
        // else.
        this.finish();
    }

    /**
     * Listed functions return true, which keeps onCreate and onResume from starting GPS on their
     * own. Any other value, including a null functionId, returns false.
     */
    private boolean isRequiredGPS() {
        if(functionId != null){
            switch(functionId){
                case LOGIN:
                case GUM_DATA_ENTRY:
                case USER_PERSONAL_INFO_REGIST:
                case SMALLHOLDER_INFO_REGIST:
                case GUM_OUTPUT_CONFIRM_QR:
                case FARM_EDIT:
                case GUM_DC_APPROVE:
                case GUM_DC_OUTPUT_CONFIRM_QR:
                    return true;
            }
        }
        return false;
    }



    //--------------------------------------------
    // 権限チェック系
    //---------------------------------------------
    // パーミッション名をセットする。
    private String[] mPermissions = null;
    // パーミッション不足状態
    protected boolean mNoPermissions = false;
    /**
     * Request code used by checkPermissionState; onRequestPermissionsResult treats any other code
     * as a denial of all five permissions.
     */
    private static final int PERMISSION_REQUEST_CONTACTS = 100;

    /**
     * パーミッション状態のチェック
     * 不足している権限があれば要求する。
     * 必要権限を追加したい場合は
     * 1．PermissionUtilのPermissionNameにメンバを追加
     * 2．getPermissions()に処理追加
     * 3．　このメッソッドにチェックを追加
     * 4．　onRequestPermissionsResultにチェックを追加
     */
    protected boolean checkPermissionState() {
        // PermissionUtil.getPermissions is expected to refresh the five static flags that the
        // counting below reads.
        boolean hasPermission = PermissionUtil.getPermissions(this);

        if (!hasPermission)
        {
            // 設定する権限
            int count 	= PermissionUtil.mPermissionREAD_PHONE_STATE?0:1;
                count 	+= PermissionUtil.mPermissionLOCATION?0:1;
                count 	+= PermissionUtil.mPermissionCAMERA?0:1;
                count 	+= PermissionUtil.mPermissionREAD_EXTERNAL_STORAGE?0:1;
                count 	+= PermissionUtil.mPermissionWRITE_EXTERNAL_STORAGE?0:1;

            // Counting and filling follow the same five flags in the same order, so the array has
            // no gaps. For example, if phone state and camera are missing, count is 2 and the
            // array is [READ_PHONE_STATE, CAMERA].
            mPermissions = new String[count];
            int index = 0;
            if(!PermissionUtil.mPermissionREAD_PHONE_STATE) {
                mPermissions[index++] = Manifest.permission.READ_PHONE_STATE;
            }
            if(!PermissionUtil.mPermissionLOCATION) {
                mPermissions[index++] = Manifest.permission.ACCESS_FINE_LOCATION;
            }
            if(!PermissionUtil.mPermissionCAMERA) {
                mPermissions[index++] = Manifest.permission.CAMERA;
            }
            if(!PermissionUtil.mPermissionREAD_EXTERNAL_STORAGE) {
                mPermissions[index++] = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if(!PermissionUtil.mPermissionWRITE_EXTERNAL_STORAGE) {
                mPermissions[index++] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }

            // 権限の設定
            requestPermissions(mPermissions, PERMISSION_REQUEST_CONTACTS);
        }

        // Returns the state before the request; the user's answer arrives later in
        // onRequestPermissionsResult.
        return hasPermission;
    }

    /**
     * パーミッションが要求された結果が戻されるメソッド
     * @param permsRequestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode,	String[] permissions, int[] grantResults) {

        // The platform delivers empty result arrays when a request is interrupted, and that case
        // changes nothing here.
        if (grantResults.length == 0) {
            return;
        }

        if(permsRequestCode == PERMISSION_REQUEST_CONTACTS) {
            // permissionsとgrantresultsでインデックスは同じ
            if (mPermissions == null) {
                // mPermissions is null when checkPermissionState did not make the request in this
                // instance, so the platform's array is used instead.
                mPermissions = permissions;
            }
            // Results are matched to the requested names by index; the minimum guards against
            // arrays of different lengths.
            int cnt = Math.min(mPermissions.length, grantResults.length);

            for (int i = 0; i < cnt; i++) {
                boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

                // 要求した権限に対する結果を設定
                if (Manifest.permission.READ_PHONE_STATE.equals(mPermissions[i])) PermissionUtil.mPermissionREAD_PHONE_STATE = isGranted;
                else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(mPermissions[i])) PermissionUtil.mPermissionLOCATION = isGranted;
                else if (Manifest.permission.CAMERA.equals(mPermissions[i])) PermissionUtil.mPermissionCAMERA = isGranted;
                else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(mPermissions[i])) PermissionUtil.mPermissionREAD_EXTERNAL_STORAGE = isGranted;
                else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(mPermissions[i])) PermissionUtil.mPermissionWRITE_EXTERNAL_STORAGE = isGranted;
            }
        }else{
            // 想定外のリクエストの場合は全権限なしとする
            PermissionUtil.mPermissionREAD_PHONE_STATE = false;
            PermissionUtil.mPermissionLOCATION = false;
            PermissionUtil.mPermissionCAMERA = false;
            PermissionUtil.mPermissionREAD_EXTERNAL_STORAGE = false;
            PermissionUtil.mPermissionWRITE_EXTERNAL_STORAGE = false;

        }

        // Stores the overall result. When it is false, the blocking panel is shown, and
        // showPermissionPanel then sets this field to true.
        mNoPermissions = PermissionUtil.getPermissions(this);
        if(!mNoPermissions)
        {
            // 権限不足の場合、アプリ動作させない
            showPermissionPanel(this);
        }
    }

    /**
     * OK calls finish() directly, not execFinish, so the screen closes without opening another
     * one.
     */
    public void showPermissionPanel(final Context context){

        // 権限不足の場合、アプリ動作させない
        mNoPermissions = true;

        // 権限不足のダイアログ
        DialogUtil.alertDialogModalOkButton(context,
                context.getString(R.string.app_name),
                R.drawable.error,
                context.getString(R.string.msg_check_permission_faild),new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // アプリ画面を閉じる。
                        finish();
                    }
                });
    }

    //----------------------------------------------
    // メッセージ周りの対応
    //----------------------------------------------
    public void setupMessageInfo(Context ctx) {

        // Both views are dereferenced without checks, so the layout must contain them. ctx is cast
        // to Activity on each tap, so callers must pass an Activity.
        TextView tv_message = findViewById(R.id.tv_message);
        final Context ctx_tmp = ctx;
        ImageButton message_btn = findViewById(R.id.btn_message);
        message_btn.setVisibility(View.VISIBLE);


        // Each tap on the text or the button builds a new MessageInfoDlg, with no reuse between
        // taps.
        tv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity)ctx_tmp; // BaseActivity内なので
                MessageInfoDlg dlg = new MessageInfoDlg(ctx_tmp, activity);
                dlg.createMessageView();
            }
        });

        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity)ctx_tmp; // BaseActivity内なので
                MessageInfoDlg dlg = new MessageInfoDlg(ctx_tmp, activity);
                dlg.createMessageView();
            }
        });

    }

    /*
        Spinnerに選択した値がセットされないので強制的に選択値をセット
     */
    public int setSpinnerSelectedIdx(Context ctx, Spinner spinner, String[] spinner_items, String selValue){
        // Picks the first matching index and falls back to 0 when nothing matches or selValue is
        // null. For example, items {"A","B","C"} with "B" give 1, and "Z" gives 0.
        int         retItem = 0;
        String[]    items   = spinner_items;
        String      value   = selValue;
        if(value!=null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    if(items[i].equals(value)) {
                        retItem = i;
                        break;
                    }
                }
            }
        }
        spinner.setSelection(retItem);
        return retItem;
    }

    /*
        Spinnerのイベント時に値がnullにならないように対応
     */
    public String getSpinnerSelectedItem(Context ctx, Spinner spinner, String value){
        String      retItem = null;

        // value must be non-null. Returns null when the selection is unchanged and the selected
        // text otherwise: with value "A", a selection of "A" gives null and "B" gives "B".
        if(!value.equals(spinner.getSelectedItem().toString())){        // 選択項目と同じ状態なら不要な通信をしないためnull設定
            retItem = spinner.getSelectedItem().toString();
        }
        return retItem;
    }

    /*
        ヘッダーの項目タップ時＆画面表示時、ソート有になっているかを表示
     */
    public void updateSortState(Context ctx, TextView target, String sortkey, String sortorder){
        // The ascending resource string selects the up icon, the descending one the down icon, and
        // any other value, including null, the plain white icon.
        int         dataSort    = R.drawable.sort_white;
        if(ctx.getString(R.string.word_sort_order_asc).equals(sortorder)){      // 昇順
            dataSort    = R.drawable.sort_up_gray;
        }else{
            if(ctx.getString(R.string.word_sort_order_desc).equals(sortorder)){ // 降順
                dataSort    = R.drawable.sort_down_gray;
            }
        }
        target.setCompoundDrawablesWithIntrinsicBounds(dataSort, 0, 0, 0);
    }
    /*
        通信用のHeaderの取得
     */
    public HashMap<String, String> getAuthorizationHeader(){
        HashMap<String, String> header = new HashMap<String, String>();
        // Adds "Bearer " plus the token only when a non-empty token exists; otherwise it returns
        // an empty map, so the request carries no authorization header.
        if( (sharedData.getAuthorizedToken() != null) &&
                (!sharedData.getAuthorizedToken().isEmpty())
        ){
            header.put("authorization", "Bearer " + sharedData.getAuthorizedToken());
        }
        return  header;
    }
}

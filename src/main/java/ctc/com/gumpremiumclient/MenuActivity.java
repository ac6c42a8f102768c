/*
 * Shows the menu screen. Creation first makes a one-time attempt to migrate the encrypted local
 * database to the current cipher settings, then either sends the user to login when there is no
 * session or builds a swipeable pager of up to three menu pages. MenuFragments picks which entries
 * appear from the control-code flags, the user role and the online state; MenuFragmentPagerAdapter
 * feeds its page list to the ViewPager, and MenuFragments keeps the slider dots in step with the
 * selected page. When online, two loaders run through this activity's LoaderCallbacks: id 1
 * fetches message info and id 2 checks the store plan endpoint. Both results arrive in
 * onLoadFinished, and a failed store plan check offers offline mode, retry or logout. The static
 * menuPagePosition carries the last viewed page across new instances of this activity.
 */
package ctc.com.gumpremiumclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.GumTrace.GumStorePlanFactoryActivity;
import ctc.com.gumpremiumclient.GumTrace.GumTraceCsDataListActivity;
import ctc.com.gumpremiumclient.GumTrace.GumTraceCsDataRegistActivity;
import ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivity;
import ctc.com.gumpremiumclient.GumTrace.GumTraceDcDataRegistActivity;
import ctc.com.gumpremiumclient.GumTrace.GumTraceReaderQrCodeActivity;
import ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeCsHistoryListActivity;
import ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivity;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpNoEntryStorePlanFactoryHelper;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpNoEntryStorePlanFactoryResponse;
import ctc.com.gumpremiumclient.UserController.AppInfoActivity;
import ctc.com.gumpremiumclient.UserController.ChangePasswordActivity;
import ctc.com.gumpremiumclient.UserController.FarmListActivity;
import ctc.com.gumpremiumclient.UserController.LoginActivity;
import ctc.com.gumpremiumclient.UserController.SmallholderEntryListActivity;
import ctc.com.gumpremiumclient.UserController.SmallholderPersonalInfoActivity;
import ctc.com.gumpremiumclient.UserController.UserEntryActivity;
import ctc.com.gumpremiumclient.UserController.UserEntryRequestActivity;
import ctc.com.gumpremiumclient.UserController.UserListActivity;
import ctc.com.gumpremiumclient.UserController.UserPersonalInfoUpdateActivity;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

/**
 * メニュー画面
 * スワイプで画面のページが切り替わる
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse>, MenuTouchListener {

    public static boolean isCallFromLogin;

    /**
     * クラス名
     */
    private final String TAG = "MenuActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the id is already in place while the base class runs
        // its own creation steps.
        functionId = Constant.FunctionID.MENU;
        super.onCreate(savedInstanceState);
        // The migration is tried at most once, because the flag is set in the finally block
        // whether the open succeeds, migrates or fails. A failed migration is therefore never
        // retried on later launches.
        if (!sharedData.getHasTriedCipherMigration()) {
            try {
                // The first open uses the default helper. If it succeeds, the database already
                // matches the current settings. Any exception falls through to the catch branch,
                // which reopens with the migration hook.
                try (GumOpenHelper helper = new GumOpenHelper(this)) {
                    // Try open with the current cipher settings
                    try (SQLiteDatabase db = helper.getReadableDatabase()) {
                        Log.d(TAG, "No need to migrate DB");
                    }
                } catch (Exception ignored) {
                    // Expecting failure if a migration is needed
                    try (GumOpenHelper helper = new GumOpenHelper(this, createCipherMigration434Hook())) {
                        // Try open so triggering actual migration
                        try (SQLiteDatabase db = helper.getReadableDatabase()) {
                            // Reached only when the hook's cipher_migrate ran during the open
                            // without throwing.
                            Log.d(TAG, "DB migrated to latest cipher settings.");
                        }
                    } catch (Exception ignoredMigration) {
                        // Migration failure is ignored
                    }
                }
            } finally {
                // Recorded even when both opens threw, so this block never runs again.
                sharedData.setHasTriedCipherMigration();
            }
        }

        // セッション有無のチェック
        // セッション情報が無ければ、ログイン画面へ遷移
        boolean hasSession = (sharedData != null && sharedData.isLoginState());
        // Without a session no layout is set. The else branch starts LoginActivity and finishes
        // this screen.
        if (hasSession) {
            // メニューフラグメントの管理
            setContentView(R.layout.activity_menu);
            // The page set must be built before the adapter is created, because the adapter reads
            // its list and count from menuFragmens. When online, createMenu may also start loader
            // 2 for the store plan check.
            menuFragmens = new MenuFragments();
            menuFragmens.createMenu(sharedData, (LinearLayout) findViewById(R.id.sliderDots));
            ViewPager vp = findViewById(R.id.viewPager);
            MenuFragmentPagerAdapter myPageAdapter = new MenuFragmentPagerAdapter(getSupportFragmentManager(), sharedData, menuFragmens);
            vp.setAdapter(myPageAdapter);
            vp.addOnPageChangeListener(menuFragmens);
            // Restores the page the user last swiped to, kept in the static menuPagePosition by
            // onPageSelected. For example, leaving from page 2 and returning opens page 2 again,
            // as long as that many pages exist.
            vp.setCurrentItem(menuPagePosition);

            // Option_Menuの表示
            initActivity(getString(R.string.app_name), false, LoginActivity.class);
            // ログアウトのリスナーセット
            setOnclickListner4Logout(this);

            ConstraintLayout topView = findViewById(R.id.topView);
            RelativeLayout baseForm = findViewById(R.id.baseForm);

            // Online mode uses the normal background colour and starts the message loader. Offline
            // mode uses the offline colours, labels the header and hides the message area.
            if (sharedData.isOnline()) {
                // メッセージ表示
                topView.setBackgroundColor(MenuActivity.this.getColor(R.color.base_form));
                baseForm.setBackgroundColor(MenuActivity.this.getColor(R.color.base_form));
                setupMessageInfo(this);
                // Loader id 1 maps to MessageInfoUtil.createRequest in onCreateLoader, and its
                // result is shown in onLoadFinished.
                loaderManager.initLoader(1, new Bundle(), this);
            } else {
                // ヘッダにオフラインネームを表示
                ((TextView) findViewById(R.id.tv_login_mode)).setText(R.string.login_mode_offline);
                topView.setBackgroundColor(MenuActivity.this.getColor(R.color.base_form_offline));
                baseForm.setBackgroundColor(MenuActivity.this.getColor(R.color.base_form_offline));
                // オフライン時はメッセージは表示しない
                LinearLayout form_message = findViewById(R.id.form_message);
                form_message.setVisibility(View.GONE);
            }

            // バージョン番号表示
            TextView tv_app_version = findViewById(R.id.tv_app_version);
            // The label is the appversion string with the version name appended.
            tv_app_version.setText(getString(R.string.appversion) + getAppVersionName());

            // ユーザログアウトのリスナーセット
            TextView tv_login_user = findViewById(R.id.tv_login_user);
            // Tapping the login user name is handled by onClick, which asks for logout
            // confirmation.
            tv_login_user.setOnClickListener(this);
        } else {
            // ログイン画面へ画面遷移
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            // Finishing removes the menu from the back stack, so back on the login screen does not
            // return here.
            finish();

        }
    }

    /**
     * 最新のCipher設定に合わせてDBを移行するためのオプション
     *
     * @return cipher_migrateを実行するSQLiteDatabaseHook
     */
    private SQLiteDatabaseHook createCipherMigration434Hook() {
        // A hook for the one-time migration attempt. preKey leaves the cipher settings at their
        // defaults, and postKey runs SQLCipher's cipher_migrate after the key is applied,
        // converting a file written with older cipher settings.
        SQLiteDatabaseHook cipherHook = new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteConnection connection) {
                // PRAGMA settingsは指定なし (default使用)
            }

            @Override
            public void postKey(SQLiteConnection connection) {
                // Runs inside the open performed by getReadableDatabase in onCreate, so a
                // migration failure surfaces there as an exception and is swallowed.
                connection.executeForLong("PRAGMA cipher_migrate", null, null);
            }
        };
        return cipherHook;
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int loaderId, Bundle args) {
        // Id 1 is the message info request and id 2 is the store plan check. Any other id returns
        // null.
        switch (loaderId) {
            case 1:
                return MessageInfoUtil.createRequest(this);
            case 2:
                return checkNotEnteredStorePlan();
            default:
        }

        return null;
    }

    /**
     * 無工作日保管庫確認のリクエストを生成してGumAsyncTaskクラスに返す。
     *
     * @return 無工作日保管庫確認のHttpGumAsyncTask
     */
    private HttpGumAsyncTask checkNotEnteredStorePlan() {
        // Builds a GET to SERVER_URI plus /noEntryStorePlanFactory, with 10-second connect and
        // read timeouts, a maximum retry count of 2 and the current user id as request data.
        HttpGumRequest request = new HttpGumRequest();
        request.setUrl(BuildConfig.SERVER_URI + "/noEntryStorePlanFactory");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        request.setRequestData(HttpNoEntryStorePlanFactoryHelper.CreateRequest(sharedData.getUserId_2()));

        return new HttpGumAsyncTask(this, request);
    }


    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {

        int loaderId = loader.getId();
        // The finished loader is destroyed so that a later initLoader with the same id, as in the
        // retry button, builds a fresh request instead of returning the existing loader.
        loaderManager.destroyLoader(loaderId);
        // Closes the progress dialog for both ids. It is opened before loader 2 in
        // createFragmentOnline and before a retry.
        endProgressDialog();

        switch (loaderId) {
            case 1:

                TextView tv_message = findViewById(R.id.tv_message);
                TextView tv_message_count = findViewById(R.id.tv_message_count);
                FrameLayout form_message2 = findViewById(R.id.form_message2);
                // Passes the current location and the message views so that MessageInfoUtil can
                // fill in the text and count.
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), response, form_message2, tv_message, tv_message_count);

                break;
            case 2:

                // Only the store plan check (id 2) goes through entryStorePlanFactoryFontChange.
                entryStorePlanFactoryFontChange(response);
                break;
            default:
                break;
        }
    }

    /**
     * 無工作日レスポンスデータ取扱
     *
     * @param response httpレスポンスデータ
     */
    private void entryStorePlanFactoryFontChange(HttpGumResponse response) {
        // ステータスコード200以外はエラー表示
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            // Any non-200 status opens the three-choice dialog with id 2, so choosing retry reruns
            // the store plan loader.
            createCommunicationErrorDialog(2);
            return;
        }
        HttpNoEntryStorePlanFactoryResponse result = new HttpNoEntryStorePlanFactoryResponse(
                response.getStatusCode(), response.getResponseHeader(), response.getResponseBody());
        // レスポンスデータ解析クラスの初期化処理
        HttpNoEntryStorePlanFactoryHelper.init();
        // 解析処理
        HttpGumError error = HttpNoEntryStorePlanFactoryHelper.ParseResponse(result);
        // エラーコードが設定されたらエラー表示
        if (-1 != error.getErrorStringId()) {
            // An error id of -1 means success. A parsed error with result code "503" is not shown
            // as an error; instead, every menu page gets the strong store plan display. Any other
            // error id is shown in an error dialog.
            if ("503".equals(HttpNoEntryStorePlanFactoryHelper.resultCode)) {
                menuFragmens.setStrongStorePlan();
            } else {
                showErrorDialog(this, error.getErrorStringId());
            }
        }

    }

    /**
     * 通信エラーのレスポンス対応の選択ダイアログ
     *
     * @param id リクエストのID
     */
    private void createCommunicationErrorDialog(int id) {
        // The three listeners are, in order: switch to offline mode, resend the request with the
        // same loader id, or go back to login.
        DialogUtil.createSelectStatusDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // オフラインモードへ移行
                        sharedData.setOffline();
                        // Login state stays true so that the restarted MenuActivity passes its
                        // session check and builds the offline menu.
                        sharedData.setLoginState(true);
                        startFuntionActivity(MenuActivity.class);
                    }

                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 再送
                        showProgressDialog();
                        // Reuses the failed request's id. The earlier loader was already destroyed
                        // in onLoadFinished, so this creates a new request.
                        loaderManager.initLoader(id, new Bundle(), MenuActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ログイン画面へ遷移
                        sharedData.setLoginState(false);
                        // Clearing the login state makes any later MenuActivity redirect to login.
                        startFuntionActivity(LoginActivity.class);
                    }
                });
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    @Override
    protected void onResume() {
        // The session is checked again on every resume, because the back key clears the login
        // state before showing its confirmation dialog.
        super.onResume();
        // セッション情報が無ければ、ログイン画面へ遷移
        boolean hasSession = (sharedData.isLoginState());

        if (!hasSession) {
            // ログイン画面へ画面遷移
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;

        } else if (!mNoPermissions) {
            // 権限の確認
            if (!checkPermissionState()) {
                // Returning before the flag is set means the permission check runs again on the
                // next resume, until it passes.
                return;
            }
        }

        // Once set, later resumes skip the permission check.
        mNoPermissions = true;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            // Only the login user label is registered with this listener, in onCreate.
            case R.id.tv_login_user:
                // ログアウト確認ダイアログを表示
                makeLogoutConfirmDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:     // BackKeyが押された
                // The login state is cleared before the return confirmation dialog appears. The
                // key event is not passed to super, so the activity is not closed here directly.
                sharedData.setLoginState(false);
                makeReturnConfirmDialog();
                break;

            default:
                // Other keys keep their default handling, and its result is returned.
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * OnTouchMenuインターフェースの外部に公開したタッチイベント
     *
     * @param activity 遷移するActivity
     */
    @Override
    public void onTouchMenu(Class activity) {
        // The password change screen gets a resultCode extra of "000", and this screen is closed
        // with execFinish. Every other entry opens through startFuntionActivity.
        if (activity.equals(ChangePasswordActivity.class)) {
            Intent intent = new Intent(this, activity);
            intent.putExtra("resultCode", "000");   // 「000」を設定
            startActivity(intent);
            execFinish();      // 自画面を終了
        } else {
            startFuntionActivity(activity);
        }
    }

    /**
     * メニュー画面のFragment管理
     */
    private MenuFragments menuFragmens;

    /**
     * Static, so the value outlives this instance and is reused in onCreate when the menu is
     * rebuilt.
     */
    private static int menuPagePosition = 0;    //  ユーザのメニュー画面スワイプ時の位置保存


    /**
     * メニュー画面のView部を管理
     */
    public class MenuFragments implements ViewPager.OnPageChangeListener {
        /**
         * Viewを管理するFragmentを保持
         */
        private ArrayList<MenuFragment> fragments = new ArrayList<>();

        /**
         * 1ページ目のメニューFragment
         */
        private MenuFragment tradeFragment = new MenuFragment();

        /**
         * 2ページ目のメニューFragment
         */
        private MenuFragment userFragment = new MenuFragment();

        /**
         * 3ページ目のメニューFragment
         */
        private MenuFragment personalFragment = new MenuFragment();

        /**
         * 機能制限IDと表示先のメニューFragmentをMapに保持
         */
        private Map<Integer, MenuFragment> menuPage = new HashMap<Integer, MenuFragment>() {
            {
                // Each control code id maps to the page its entry lands on. Both
                // createFragmentOnline and createFragmentOffline look the page up here before
                // calling addMenu, so any code they test must have an entry in this map.
                put(Constant.ControlCodes.GUM_TRACE_INPUT_QR.getId(), tradeFragment);
                put(Constant.ControlCodes.GUM_TRACE_DC_DATA_REGIST.getId(), tradeFragment);
                put(Constant.ControlCodes.GUM_TRACE_DATA_LIST.getId(), tradeFragment);
                put(Constant.ControlCodes.GUM_TRACE_CS_DATA_REGIST.getId(), tradeFragment);
                put(Constant.ControlCodes.GUM_TRACE_CS_DATA_LIST.getId(), tradeFragment);
                put(Constant.ControlCodes.FARM_LIST.getId(), tradeFragment);
                put(Constant.ControlCodes.INCENTIVE_TRACE_CS_HISTORY_LIST.getId(), tradeFragment);
                put(Constant.ControlCodes.GUM_STORE_PLAN_FACTORY.getId(), tradeFragment);
                put(Constant.ControlCodes.INCENTIVE_TRADE_HISTORY_LIST.getId(), tradeFragment);
                put(Constant.ControlCodes.USER_ENTRY_REQUEST.getId(), userFragment);
                put(Constant.ControlCodes.USER_ENTRY.getId(), userFragment);
                put(Constant.ControlCodes.SMALLHOLDER_ENTRY_LIST.getId(), userFragment);
                put(Constant.ControlCodes.USER_LIST.getId(), userFragment);
                put(Constant.ControlCodes.USER_PERSONAL_INFO_UPDATE.getId(), personalFragment);
                put(Constant.ControlCodes.SMALLHOLDER_PERSONAL_INFO.getId(), personalFragment);
                put(Constant.ControlCodes.CHANGE_PASSWORD.getId(), personalFragment);
                // アンケート
                put(Constant.ControlCodes.QUESTIONNAIRE.getId(), tradeFragment);
            }
        };

        /**
         * スライダードット
         */
        private ArrayList<ImageView> dots = new ArrayList<>();

        /**
         * Replaced in createMenu before any page is configured.
         */
        private boolean online = true;

        public MenuFragments() {
        }

        /**
         * メニュー画面生成
         *
         * @param sharedDate アプリ内共通データ
         * @param sliderDots スライド連
         */
        public void createMenu(SharedData sharedDate, LinearLayout sliderDots) {
            // Read first, because createFragment passes the mode to each page before any entries
            // are added.
            online = sharedDate.isOnline();

            // The order of steps matters: set up the pages, add entries, then add the pages to the
            // pager list. addFragmentsToMenu decides which pages to include from their entry
            // counts, so entries must exist first.
            createFragment();

            if (online) {
                createFragmentOnline(sharedDate);
            } else {
                createFragmentOffline(sharedDate);
            }

            addFragmentsToMenu(sliderDots);

            // スライダードット表示/非表示
            if (1 >= fragments.size()) {
                // With only the trade page, which is always included, there is nothing to swipe,
                // so the dots are hidden.
                sliderDots.setVisibility(View.GONE);
            }
        }


        /**
         * オフラインのメニュー画面を生成
         *
         * @param sharedDate アプリ内共通データ
         */
        public void createFragmentOffline(SharedData sharedDate) {
            // Offline mode offers only five entries, each shown only if its control flag is set.
            // The order of the addMenu calls sets the order of entries within a page.
            boolean[] controlCodes = sharedDate.getControlCodes();

            if (controlCodes[Constant.ControlCodes.GUM_TRACE_DC_DATA_REGIST.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_DC_DATA_REGIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_data_regist, R.string.word_gum_trace_dc_data_regist, GumTraceDcDataRegistActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_CS_DATA_REGIST.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_CS_DATA_REGIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_cs_data_regist, R.string.word_gum_trace_cs_data_regist, GumTraceCsDataRegistActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_INPUT_QR.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_INPUT_QR.getId()).addMenu(R.drawable.icon_gum_trace_menu_input_qr, R.string.word_gum_trace_ds_input_qr, GumTraceReaderQrCodeActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.SMALLHOLDER_ENTRY_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.SMALLHOLDER_ENTRY_LIST.getId()).addMenu(R.drawable.icon_btn_regist_app_user, R.string.word_regist_smallholder, SmallholderEntryListActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.FARM_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.FARM_LIST.getId()).addMenu(R.drawable.icon_btn_farm_list, R.string.word_farm_list, FarmListActivity.class);
            }
        }

        /**
         * オンラインのメニュー画面を生成
         *
         * @param sharedDate アプリ内共通データ
         */
        public void createFragmentOnline(SharedData sharedDate) {
            // The online flags are tested in order, and an entry is added to the page that
            // menuPage assigns to its code.
            boolean[] controlCodes = sharedDate.getControlCodes();
            String userRole = sharedDate.getUserRole();
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_INPUT_QR.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_INPUT_QR.getId()).addMenu(R.drawable.icon_gum_trace_menu_input_qr, R.string.word_gum_trace_ds_input_qr, GumTraceReaderQrCodeActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_DC_DATA_REGIST.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_DC_DATA_REGIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_data_regist, R.string.word_gum_trace_dc_data_regist, GumTraceDcDataRegistActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_DATA_LIST.getId()]) {
                // The data list entry depends on the role as well as the flag: role "9" gets the
                // collector icon, roles "6" or "11" get the standard icon, and any other role or a
                // null role gets no entry.
                if (userRole != null && userRole.equals("9")) {
                    menuPage.get(Constant.ControlCodes.GUM_TRACE_DATA_LIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_data_list_for_collector, R.string.gum_trace_menu_data_list, GumTraceDataListActivity.class);
                } else if (userRole != null && (userRole.equals("6") || userRole.equals("11"))) {
                    menuPage.get(Constant.ControlCodes.GUM_TRACE_DATA_LIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_data_list, R.string.gum_trace_menu_data_list, GumTraceDataListActivity.class);
                }
            }
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_CS_DATA_REGIST.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_CS_DATA_REGIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_cs_data_regist, R.string.word_gum_trace_cs_data_regist, GumTraceCsDataRegistActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.GUM_TRACE_CS_DATA_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_TRACE_CS_DATA_LIST.getId()).addMenu(R.drawable.icon_gum_trace_menu_cs_data_list, R.string.word_gum_trace_cs_data_list, GumTraceCsDataListActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.FARM_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.FARM_LIST.getId()).addMenu(R.drawable.icon_btn_farm_list, R.string.word_farm_list, FarmListActivity.class);
            }

            if (controlCodes[Constant.ControlCodes.INCENTIVE_TRACE_CS_HISTORY_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.INCENTIVE_TRACE_CS_HISTORY_LIST.getId()).addMenu(R.drawable.icon_btn_coin_trade_menu_history, R.string.word_insentive_cs_list, IncentiveTradeCsHistoryListActivity.class);
            }
            // Adding the store plan entry also starts loader 2 with a progress dialog. A 503
            // result later calls setStrongStorePlan on every page.
            if (controlCodes[Constant.ControlCodes.GUM_STORE_PLAN_FACTORY.getId()]) {
                menuPage.get(Constant.ControlCodes.GUM_STORE_PLAN_FACTORY.getId()).addMenu(R.drawable.icon_btn_store_plan_factory, R.string.gum_store_plan_factory, GumStorePlanFactoryActivity.class);
                // 無工作日保存庫リクエスト
                showProgressDialog();
                loaderManager.initLoader(2, new Bundle(), MenuActivity.this);
            }
            if (controlCodes[Constant.ControlCodes.INCENTIVE_TRADE_HISTORY_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.INCENTIVE_TRADE_HISTORY_LIST.getId()).addMenu(R.drawable.icon_btn_coin_trade_menu_history, R.string.word_insentive_list, IncentiveTradeHistoryListActivity.class);
            }

            if (controlCodes[Constant.ControlCodes.USER_ENTRY_REQUEST.getId()]) {
                menuPage.get(Constant.ControlCodes.USER_ENTRY_REQUEST.getId()).addMenu(R.drawable.icon_btn_regist_app_user, R.string.word_regist_user, UserEntryRequestActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.USER_ENTRY.getId()]) {
                menuPage.get(Constant.ControlCodes.USER_ENTRY.getId()).addMenu(R.drawable.icon_btn_entry_user, R.string.login_create_user, UserEntryActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.SMALLHOLDER_ENTRY_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.SMALLHOLDER_ENTRY_LIST.getId()).addMenu(R.drawable.icon_btn_regist_app_user, R.string.word_regist_smallholder, SmallholderEntryListActivity.class);
            }
            if (controlCodes[Constant.ControlCodes.USER_LIST.getId()]) {
                menuPage.get(Constant.ControlCodes.USER_LIST.getId()).addMenu(R.drawable.icon_btn_menu_user_func, R.string.word_user_list_access_status, UserListActivity.class);
            }

            // ユーザ個人情報更新画面
            if (controlCodes[Constant.ControlCodes.USER_PERSONAL_INFO_UPDATE.getId()]) {
                menuPage.get(Constant.ControlCodes.USER_PERSONAL_INFO_UPDATE.getId()).addMenu(R.drawable.icon_btn_update_user, R.string.word_update_user_personal_info, UserPersonalInfoUpdateActivity.class);
            }
            // 小農個人情報更新画面
            if (controlCodes[Constant.ControlCodes.SMALLHOLDER_PERSONAL_INFO.getId()]) {
                menuPage.get(Constant.ControlCodes.SMALLHOLDER_PERSONAL_INFO.getId()).addMenu(R.drawable.icon_btn_update_user, R.string.word_update_smallholder_personal_info, SmallholderPersonalInfoActivity.class);
            }

            // パスワードの変更
            if (controlCodes[Constant.ControlCodes.CHANGE_PASSWORD.getId()]) {
                menuPage.get(Constant.ControlCodes.CHANGE_PASSWORD.getId()).addMenu(R.drawable.icon_btn_change_password, R.string.change_password, ChangePasswordActivity.class);
            }

            // アプリ情報の追加
            personalFragment.addMenu(R.drawable.icon_btn_information, R.string.word_app_info, AppInfoActivity.class);
        }

        /**
         * メニュー画面を生成
         */
        public void createFragment() {
            // All three pages share the same empty Bundle as their arguments.
            tradeFragment.setOnline(online);
            Bundle args = new Bundle();
            tradeFragment.setArguments(args);

            userFragment.setOnline(online);
            userFragment.setArguments(args);

            personalFragment.setOnline(online);
            personalFragment.setArguments(args);
        }

        /**
         * メニューFragmentをMenuActivityに追加
         *
         * @param layout スライダードットを表示するレイアウト
         */
        public void addFragmentsToMenu(LinearLayout layout) {
            // The trade page is always added first and always gets the active dot, even when it
            // has no entries. Page index 0 is always the trade page.
            fragments.add(tradeFragment);

            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_active));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes pixels, so each dot gets 8 pixels on the left and right.
            params.setMargins(8, 0, 8, 0);

            layout.addView(imageView, params);
            dots.add(imageView);

            // ユーザ管理画面
            if (userFragment.getMenuSize() > 0) {
                // Included only when it has entries. When it is skipped, the personal page moves
                // to index 1. For example, with no user entries online, the pages are trade and
                // personal.
                fragments.add(userFragment);
                ImageView imageView1 = new ImageView(getApplicationContext());
                dots.add(imageView1);
                imageView1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_nonactive));
                layout.addView(imageView1, params);
            }

            // 個人設定画面
            if (personalFragment.getMenuSize() > 0) {
                // The same size rule applies to the personal page. Each page added here also adds
                // one dot, so dots and fragments stay parallel by index.
                fragments.add(personalFragment);
                ImageView imageView1 = new ImageView(getApplicationContext());
                dots.add(imageView1);
                imageView1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_nonactive));
                layout.addView(imageView1, params);
            }
        }

        public MenuFragment getInstance(int pos) {
            // pos indexes the included pages only, in the order addFragmentsToMenu added them.
            return fragments.get(pos);
        }

        public int getCount() {
            return fragments.size();
        }

        public void setStrongStorePlan() {
            // Applied to every included page, not only the page holding the store plan entry.
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).setStrongStorePlan();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // ユーザのスワイプ時のページ位置を保存
            menuPagePosition = i;

            // Resets every dot to inactive, then marks the selected one. The dot list indexes the
            // same way as the page list.
            for (int idx = 0; idx < dots.size(); ++idx) {
                dots.get(idx).setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_nonactive));
            }

            dots.get(i).setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_active));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * ViewPagerにFragmentをMenuFragmentsクラスから読み込む
     */
    public class MenuFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the activity's MenuFragments. The sharedData constructor argument is not kept.
         */
        MenuFragments fragmnts = null;

        public MenuFragmentPagerAdapter(FragmentManager fm, SharedData sharedData, MenuFragments menuFragmens) {
            super(fm);
            this.fragmnts = menuFragmens;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing page instance for the position, so getItem builds no new
            // Fragment.
            return fragmnts.getInstance(position);
        }

        @Override
        public int getCount() {
            return fragmnts.getCount();
        }
    }
}

/*
 * Drives the launcher through Robolectric sign-ins against the local test server and checks what
 * each role's menu, dialogs and stored state show afterwards. A dead network is simulated by
 * replacing the JVM-wide default ProxySelector for some or all request paths, and the @After
 * method puts the saved selector back. The dialog helpers poll the latest AlertDialog until its
 * message matches. Presses are then followed by draining the main looper, because the button
 * clicks are delivered through it. The nested Downloads provider is registered under the
 * MediaStore authority, so the update test can write, find and hand on the downloaded APK.
 */
package ctc.com.gumpremiumclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.SystemConfigurations;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.GumTrace.GumStorePlanFactoryActivity;
import ctc.com.gumpremiumclient.UserController.LoginActivity;
import ctc.com.gumpremiumclient.Util.Preference2Util;

/**
 * The start and session jobs from the launcher: notices, the menu of each role, log out, the login screen's links, offline
 * login, the collector's smallholder sync, the app update and auto logout; then the rules they rest on.
 */
public class SessionJobsTest extends GumTestBase {

    /**
     * Read once when the class loads, so it holds the JVM's default selector from before any test
     * replaced it.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    @After
    public void reconnect() {
        // Restoring after every test, rather than at the end of each one, also undoes a cut left
        // by a test that failed part-way.
        ProxySelector.setDefault(NETWORK);
    }

    // ------------------------------------------------------------------------------------------------------- jobs

    @Test
    public void menuHeaderShowsTheNewestNoticeAndTheListOnTap() {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        TextView count = menu.findViewById(R.id.tv_message_count);
        // The notices arrive after the menu opens, so the count is polled until it becomes
        // visible.
        waitFor("the notices", () -> count.getVisibility() == View.VISIBLE);

        // everyone's notice and the collectors' one, newest first
        assertEquals(" 2", count.getText().toString());
        // Only the part after the last line break is checked, which is the newest notice's title.
        assertTrue(((TextView) menu.findViewById(R.id.tv_message)).getText().toString().endsWith("\nRubber price update"));
        click(menu, R.id.btn_message);
        // Read right after the click without waiting, so the list dialog has to open synchronously
        // on the tap.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The count label is the number followed directly by the localized suffix, with no
        // separator.
        assertEquals("2" + menu.getString(R.string.word_message_count),
                ((TextView) list.findViewById(R.id.tv_count)).getText().toString());
        ListView rows = list.findViewById(R.id.lv_message_list);
        // With newest first, row 1 is the older notice; its text joins its fields with line
        // breaks.
        assertTrue(rows.getAdapter().getItem(1).toString().endsWith("\nCollection schedule\nCollection in the Sekernan area moves to Tuesdays."));
    }

    @Test
    public void dealerMenuHasItsPagesAndRetriedStorePlanCheckMarksTheButton() {
        // Only the store-plan path is cut, so the sign-in itself succeeds and the menu opens
        // before the check fails.
        cutConnection("/noEntryStorePlanFactory");
        MenuActivity menu = signIn("dealerM0002", "Deal1234", MenuActivity.class);
        AlertDialog offer = awaitDialog(menu.getString(R.string.msg_communication_error));

        // trade, user and personal pages, one dot each
        assertEquals(3, ((ViewPager) menu.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) menu.findViewById(R.id.sliderDots)).getChildCount());
        int red = menu.getColor(R.color.red);
        // The baseline: until a check succeeds, the button is not red.
        assertNotEquals(red, button(menu, R.string.gum_store_plan_factory).getCurrentTextColor());

        // a truck of his organisation has no store-plan factory yet
        ProxySelector.setDefault(NETWORK);
        // Reconnecting before pressing the neutral button lets the retried check reach the server.
        press(offer, DialogInterface.BUTTON_NEUTRAL);
        // The mark is applied when the retried check answers, which happens after the press, so it
        // is polled.
        waitFor("the store-plan mark", () -> button(menu, R.string.gum_store_plan_factory).getCurrentTextColor() == red);
        assertEquals(Typeface.DEFAULT_BOLD, button(menu, R.string.gum_store_plan_factory).getTypeface());
        button(menu, R.string.gum_store_plan_factory).performClick();
        assertEquals(GumStorePlanFactoryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedStorePlanCheckOffersOfflineOrLogin() {
        cutConnection("/noEntryStorePlanFactory");
        MenuActivity menu = signIn("dealerA0001", "Deal1234", MenuActivity.class);
        // The positive button starts a new MenuActivity in offline mode instead of keeping the
        // online one.
        press(awaitDialog(menu.getString(R.string.msg_communication_error)), DialogInterface.BUTTON_POSITIVE);
        MenuActivity offline = next(menu, MenuActivity.class);
        assertEquals(menu.getString(R.string.login_mode_offline),
                ((TextView) offline.findViewById(R.id.tv_login_mode)).getText().toString());

        // Back from the offline menu returns to the login screen with the id still filled in, so
        // only the password is typed.
        back(offline);
        LoginActivity login = next(offline, LoginActivity.class);
        type(login, R.id.mainEditPassword, "Deal1234");
        click(login, R.id.btn_exec_login);
        menu = awaitNext(login, MenuActivity.class);
        // The negative button returns to the login screen and leaves the session signed out.
        press(awaitDialog(menu.getString(R.string.msg_communication_error)), DialogInterface.BUTTON_NEGATIVE);
        next(menu, LoginActivity.class);
        assertFalse(((SharedData) app).isLoginState());
    }

    @Test
    public void userNameTapOrBackLogsOut() {
        MenuActivity menu = signIn("smallholder01", "Farm1234", MenuActivity.class);
        // Back on the menu logs out at once, without the confirmation that tapping the user name
        // asks for.
        back(menu);
        LoginActivity login = next(menu, LoginActivity.class);
        assertFalse(((SharedData) app).isLoginState());

        type(login, R.id.mainEditPassword, "Farm1234");
        click(login, R.id.btn_exec_login);
        menu = awaitNext(login, MenuActivity.class);
        click(menu, R.id.tv_login_user);
        AlertDialog ask = awaitDialog(menu.getString(R.string.login_confirm_logout));
        // Declining the confirmation keeps the session; only the login state is checked here.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((SharedData) app).isLoginState());
        click(menu, R.id.tv_login_user);
        press(awaitDialog(menu.getString(R.string.login_confirm_logout)), DialogInterface.BUTTON_POSITIVE);
        next(menu, LoginActivity.class);
        assertFalse(((SharedData) app).isLoginState());
    }

    @Test
    public void loginScreenShowsPrivacyPolicyOpensManualAndAsksBeforeExit() {
        // the help desk number kept from the last sign-in, written with its country code
        SystemConfigurations tel = new SystemConfigurations();
        tel.deviceCategory = "2";
        tel.category = "08";
        tel.keyName = "information_tel";
        tel.value1 = "+62-21-5000-1234";
        // Writing the row to the local database before launch plays the part of what an earlier
        // sign-in stored.
        new GumOpenHelper(app).setUtilityService(Arrays.asList(tel));
        LoginActivity login = launch();
        TextView number = login.findViewById(R.id.call_center_number);
        assertEquals("+62-21-5000-1234", number.getText().toString());
        // The link drops the dashes, so "+62-21-5000-1234" dials as "tel:+622150001234".
        assertEquals("tel:+622150001234", number.getUrls()[0].getURL());
        click(login, R.id.btn_privacy_policy);
        Dialog policy = ShadowDialog.getLatestDialog();
        TextView title = policy.findViewById(R.id.privacy_policy_title_textview);
        TextView body = policy.findViewById(R.id.privacy_policy_textview);
        // The dialog opens in the default-language text; each lang_change click toggles between it
        // and the English strings.
        assertEquals("Kebijakan Privasi", title.getText().toString());
        assertTrue(body.getText().toString().startsWith("Aplikasi ini mencatat getah"));
        policy.findViewById(R.id.lang_change).performClick();
        assertEquals(login.getString(R.string.word_privacy_policy_title_en), title.getText().toString());
        assertEquals(login.getString(R.string.privacy_policy_en), body.getText().toString());
        policy.findViewById(R.id.lang_change).performClick();
        assertEquals("Kebijakan Privasi", title.getText().toString());
        assertEquals(login.getString(R.string.privacy_policy), body.getText().toString());
        // The confirm button only dismisses the dialog.
        policy.findViewById(R.id.ok_contract).performClick();
        assertFalse(policy.isShowing());

        click(login, R.id.btn_goto_operation_manual);
        Intent manual = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        // The manual link is the download server's root with a trailing slash, opened in the
        // viewer of the user's choice.
        assertEquals(Uri.parse(BuildConfig.SERVER_DOWNLOAD_URI + "/"), manual.getData());

        back(login);
        // The exit question appears on Back; its positive button finishes the login activity.
        press(awaitDialog(login.getString(R.string.msg_termnate)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedSignInOffersTheOfflineMenuOfTheSavedLogin() {
        MenuActivity menu = signIn("dealerA0001", "Deal1234", MenuActivity.class);
        back(menu);
        LoginActivity login = next(menu, LoginActivity.class);

        // Every path is cut only after the online sign-in and log out, so the offline choice can
        // only come from the login saved then.
        cutConnection();
        // The saved id is filled in again on the login screen after log out.
        assertEquals("dealerA0001", ((TextView) login.findViewById(R.id.mainEditUserId)).getText().toString());
        type(login, R.id.mainEditPassword, "Deal1234");
        click(login, R.id.btn_exec_login);
        press(awaitDialog(login.getString(R.string.msg_communication_error)), DialogInterface.BUTTON_POSITIVE);

        MenuActivity offline = next(login, MenuActivity.class);
        assertEquals(login.getString(R.string.login_mode_offline),
                ((TextView) offline.findViewById(R.id.tv_login_mode)).getText().toString());
        // the name comes from the saved login (log out cleared it)
        assertEquals("dealerA0001(Rina Marlina)", ((TextView) offline.findViewById(R.id.tv_login_user)).getText().toString());
        // offline, code 20 (QR input) is his only function
        assertEquals(Arrays.asList(login.getString(R.string.word_gum_trace_ds_input_qr)), buttonTexts(offline));
    }

    @Test
    public void collectorSignInStoresHisSmallholders() {
        // The smallholder sync runs as part of the collector's sign-in; the list below is read
        // back from the local database.
        signIn("collector001", "Coll1234", MenuActivity.class);
        List<String> names = new ArrayList<>();
        for (UserEntry e : new GumOpenHelper(app).getUserService().getSmallholderUserEntryList("collector001")) {
            names.add(e.userName);
        }
        // a registered smallholder and a requested one, each once
        assertEquals(names.toString(), 1, names.stream().filter("Siti Rahayu"::equals).count());
        assertEquals(names.toString(), 1, names.stream().filter("Slamet Riyadi"::equals).count());
    }

    @Test
    public void olderAppDownloadsTheForcedUpdateAndHandsItToTheInstaller() throws IOException {
        // The app's inserts, opens and queries on MediaStore.Downloads reach the Downloads class
        // below.
        Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        // Reporting 2.10 makes the installed app older than the 2.11 the server requires, so the
        // update is forced.
        appVersion("2.10");
        LoginActivity login = launch();
        type(login, R.id.mainEditUserId, "dealerM0002");
        type(login, R.id.mainEditPassword, "Deal1234");
        click(login, R.id.btn_exec_login);

        AlertDialog forced = awaitDialog(login.getString(R.string.msg_app_upgrade, "2.11"));
        // A forced update hides the negative button, leaving no way to skip it.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(forced, DialogInterface.BUTTON_POSITIVE);
        press(awaitDialog(login.getString(R.string.msg_app_upgrade_completed, "2.11", "Tracy.apk")), DialogInterface.BUTTON_POSITIVE);

        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tracy.apk");
        // The file in the public Downloads folder must match the bytes the server serves.
        try (InputStream served = new URL(server().baseUrl() + "/Tracy.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // After the download the app asks, for a result, for the file to be picked with
        // ACTION_OPEN_DOCUMENT.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Id 1 is the row the fresh provider handed out for its first insert, the APK.
        Uri chosen = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));

        // The picked uri is handed to a viewer with the APK MIME type, and the login screen
        // closes.
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(chosen, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(login.isFinishing());
    }

    /** WorkManager reads the clock itself: instrumented, it runs on the phone's clock that the test moves on. */
    @Test
    @Config(instrumentedPackages = "androidx.work")
    public void idleSessionEndsAfterTheAutoLogoutTime() throws Exception {
        MenuActivity menu = signIn("dealerM0002", "Deal1234", MenuActivity.class);
        // Timeline: AUTO_LOGOUT_FIME minus 10 seconds, a touch, then 20 more seconds. By then the
        // time since sign-in is 10 seconds past the limit, but only 20 seconds have passed since
        // the touch, so the session must survive.
        idle(Duration.ofSeconds(Constant.AUTO_LOGOUT_FIME - 10));
        // a touch starts the idle time again
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(Duration.ofSeconds(20));
        // ENQUEUED means the re-armed work has not run yet.
        assertEquals(WorkInfo.State.ENQUEUED, autoLogout().getState());
        assertTrue(((SharedData) app).isLoginState());

        // A full timeout with no touch lets the work run; the logout and the finishing are polled
        // because they follow the work.
        idle(Duration.ofSeconds(Constant.AUTO_LOGOUT_FIME));
        waitFor("the auto logout", () -> !((SharedData) app).isLoginState() && menu.isFinishing());
    }

    // ------------------------------------------------------------------------------------------------------ rules

    @Test
    public void savedLoginServesOfflineOnlyForItsOwnIdAndPasswordAndAtMost60Days() {
        MenuActivity menu = signIn("dealerA0001", "Deal1234", MenuActivity.class);
        back(menu);
        next(menu, LoginActivity.class);
        // Each failedSignIn call rewrites the saved login's creation time, so the four cases do
        // not depend on one another. The 59-day and 61-day cases sit on either side of the 60-day
        // limit.
        cutConnection();

        // another id: the connection error only
        assertEquals(app.getString(R.string.error_login_other_error), failedSignIn("dealerM0002", "Deal1234", 0));
        // the same id with another password: the connection error only
        assertEquals(app.getString(R.string.error_login_other_error), failedSignIn("dealerA0001", "Wrong1234", 0));
        // the same id and password, saved 59 days ago: the offline choice
        assertEquals(app.getString(R.string.msg_communication_error), failedSignIn("dealerA0001", "Deal1234", 59));
        // saved 61 days ago: no saved login any more
        assertEquals(app.getString(R.string.error_login_other_error), failedSignIn("dealerA0001", "Deal1234", 61));
    }

    @Test
    public void appVersionBelowTheServersIsOfferedAndBelowThePermittedIsForcedToUpdate() {
        try {
            // The first argument is the newest release and the second the lowest permitted one.
            // With 2.12 and 2.11 the update is only offered; with 2.12 and 2.12 it is forced.
            server().release("2.12", "2.11");
            LoginActivity login = signInUpTo("smallholder01", "Farm1234");
            // Declining the offered update lets the sign-in carry on to the menu.
            press(awaitDialog(login.getString(R.string.word_app_versionup_choice)), DialogInterface.BUTTON_NEGATIVE);
            awaitNext(login, MenuActivity.class);

            server().release("2.12", "2.12");
            ((SharedData) app).setLoginState(false);
            // The login state was cleared just above, so this sign-in starts like a first one.
            login = signInUpTo("smallholder01", "Farm1234");
            AlertDialog forced = awaitDialog(login.getString(R.string.msg_app_upgrade, "2.12"));
            assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        } finally {
            // Restores 2.11 for both numbers even when an assertion fails, so later tests see the
            // usual release.
            server().release("2.11", "2.11");
        }
    }

    @Test
    public void controlCodesGateLoginAndPages() {
        // code 0 off: the login screen closes and no menu opens
        LoginActivity login = signInUpTo("collector004", "Coll1234");
        // For collector004 the login screen finishes without starting any activity and without
        // signing in.
        waitFor("the login to close", login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(((SharedData) app).isLoginState());

        // a smallholder has no user functions: trade and personal pages only
        MenuActivity menu = signIn("smallholder01", "Farm1234", MenuActivity.class);
        // The smallholder's menu has two pages, against three for the dealer.
        assertEquals(2, ((ViewPager) menu.findViewById(R.id.viewPager)).getAdapter().getCount());
        List<String> trade = buttonTexts(menu);
        assertTrue(trade.toString(), trade.contains(menu.getString(R.string.word_farm_list)));
        assertFalse(trade.contains(menu.getString(R.string.gum_trace_menu_data_list)));
    }

    // ---------------------------------------------------------------------------------------------------- helpers

    /** Cuts the phone off from the server for the given paths (none: all of them), as a dead network does. */
    private static void cutConnection(String... paths) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // uri.getPath excludes the query, so a path is cut only on an exact match; an
                // empty paths array cuts every request.
                boolean cut = paths.length == 0 || Arrays.asList(paths).contains(uri.getPath());
                // The selector is consulted for each new connection, so the cut applies to
                // requests opened after this call, and uncut paths go direct.
                return Arrays.asList(cut ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Launches the app and presses Login, without waiting for where it leads. */
    private static LoginActivity signInUpTo(String id, String password) {
        LoginActivity login = launch();
        type(login, R.id.mainEditUserId, id);
        type(login, R.id.mainEditPassword, password);
        click(login, R.id.btn_exec_login);
        return login;
    }

    /** The message shown when a sign-in with the connection cut fails, the saved login being the given days old. */
    private String failedSignIn(String id, String password, int daysAgo) {
        // The time is written in UTC as yyyyMMddHHmmss, so the formatter is pinned to UTC and
        // Locale.US. For 59 days it is now minus 5,097,600,000 ms.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Preference2Util.putString(app, "LOGIN_INFO_CREATE_DT",
                utc.format(new Date(System.currentTimeMillis() - Duration.ofDays(daysAgo).toMillis())));
        // Reset so that the latest dialog can only be one shown by this sign-in, not one left over
        // from the previous call.
        ShadowAlertDialog.reset();
        signInUpTo(id, password);
        return awaitDialogMessage();
    }

    /** The dialog showing the given message, once it shows. */
    private static AlertDialog awaitDialog(String message) {
        // Matching on the message skips an older dialog still on top; String.valueOf turns a null
        // message into text instead of throwing.
        waitFor("the dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // performClick returns true only when a click listener ran, so the assertion also fails on
        // a button nobody listens to.
        assertTrue(dialog.getButton(which).performClick());
        // Running the main looper delivers the click the dialog posted, together with anything it
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the Back key. */
    private static void back(Activity activity) {
        // Only the down event is sent, with no ACTION_UP, so these tests rely on the screens
        // reacting to key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The installed app's version, as the package manager gives it. */
    private void appVersion(String versionName) {
        // Changes Robolectric's stored package info, so later package-manager lookups report this
        // versionName.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** The auto logout work, once WorkManager has taken every request made so far. */
    private WorkInfo autoLogout() throws Exception {
        // get() blocks until the lookup finishes; get(0) takes the first info of the unique work
        // and throws if none is there.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(Constant.ControlCommand.AUTO_LOGOUT.toString()).get().get(0);
    }

    /** Lets the given time pass on the phone, from the last re-arm of the auto logout on. */
    private void idle(Duration time) throws Exception {
        // Looked up first, so a re-arm requested by a touch is in WorkManager before the clock
        // moves.
        autoLogout();
        // Advances the shadow clock by the whole duration and runs every task that falls due along
        // the way.
        ShadowLooper.idleMainLooper(time.toMillis(), TimeUnit.MILLISECONDS);
    }

    private static Button button(Activity activity, int textId) {
        // Searches the whole window, all pager pages included, and returns the first button whose
        // text matches.
        for (Button b : buttons(activity.getWindow().getDecorView())) {
            if (b.getText().toString().equals(activity.getString(textId))) return b;
        }
        // A missing button fails the test with the text that was looked for.
        throw new AssertionError("no button " + activity.getString(textId));
    }

    private static List<String> buttonTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Texts come in depth-first view order, hidden buttons included.
        for (Button b : buttons(activity.getWindow().getDecorView())) texts.add(b.getText().toString());
        return texts;
    }

    private static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<>();
        // A Button is a leaf here; any other ViewGroup is searched child by child, whatever its
        // visibility.
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** The phone's Downloads store (the media provider, which Robolectric lacks): rows of files in the Download folder. */
    public static class Downloads extends ContentProvider {
        /**
         * The list is the whole table: the row id is the list index plus 1, and rows are never
         * removed.
         */
        private final List<String> names = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the new list size, so the first insert gets 1 and the second gets 2.
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The folder may not exist yet; the file itself is opened or created according to the
            // mode.
            folder.mkdirs();
            // The id minus 1 maps back to the list index; an id that was never handed out throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(new File(folder, names.get((int) ContentUris.parseId(uri) - 1)),
                    ParcelFileDescriptor.parseMode(mode));
        }

        /** Newest first; the selection is "name LIKE ?". */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            // Turns the LIKE pattern into a regex by escaping dots and mapping % to .*, so
            // "Tracy%.apk" becomes "Tracy.*\.apk".
            String like = args[0].replace(".", "\\.").replace("%", ".*");
            // Counting down from the highest id gives newest first.
            for (int id = names.size(); id >= 1; id--) {
                if (!names.get(id - 1).matches(like)) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Requested columns other than _ID and DISPLAY_NAME stay null.
                    if (MediaStore.MediaColumns._ID.equals(projection[i])) row[i] = id;
                    if (MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i])) row[i] = names.get(id - 1);
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the APK MIME type, whatever row it names.
            return "application/vnd.android.package-archive";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

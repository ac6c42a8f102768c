package ctc.com.gumpremiumclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManagerInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ctc.com.gumpremiumclient.UserController.LoginActivity;
import gumserver.GumServer;

/**
 * The phone as the tests use it: the server stand-in on this machine, permissions granted, a camera and GPS on,
 * and WorkManager started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GumTestBase {

    private static GumServer server;

    /** One server for the run: BuildConfig reads its address once. */
    protected static synchronized GumServer server() {
        if (server == null) {
            server = GumServer.start(0);
            System.setProperty("gum.server.uri", server.baseUrl());
            System.setProperty("gum.download.uri", server.baseUrl());
        }
        return server;
    }

    protected Application app;

    @Before
    public void setUpPhone() throws IOException {
        server().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSettings.setCanDrawOverlays(true);
        // Android starts WorkManager from its manifest entry; a test starts one the same way for each application
        WorkManagerImpl.setDelegate(null);
        new WorkManagerInitializer().create(app);
    }

    /** Lets the loads still running end in this test, so that none is delivered into the next one. */
    @After
    public void settleLoads() throws ReflectiveOperationException {
        Field executor = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor loads = (ThreadPoolExecutor) executor.get(null);
        waitFor("the running loads", () -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
    }

    /** Runs the main looper and lets the background loaders work until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return open(expected, intent);
    }

    /** Creates the activity and, unless it finished in onCreate, starts and resumes it, as Android does. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Waits for the next activity that the given one starts. */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The launcher, as Android starts it, forwarded to login. */
    protected static LoginActivity launch() {
        MenuActivity launcher = open(MenuActivity.class, null);
        return next(launcher, LoginActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** The text a view of the screen, a dialog or a row shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The shown button with that text in the view tree, or null. */
    protected static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The menu button with that text, on whichever page of the menu it is. */
    protected static Button menuButton(MenuActivity menu, int textId) {
        ViewPager pager = menu.findViewById(R.id.viewPager);
        String label = menu.getString(textId);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            waitFor("menu page", () -> true);
            Button button = button(pager, label);
            if (button != null) return button;
        }
        throw new AssertionError("no menu button " + label);
    }

    protected static void tapMenu(MenuActivity menu, int textId) {
        assertTrue(menuButton(menu, textId).performClick());
    }

    /** Signs in from the launcher and returns the screen the login leads to. */
    protected static <T extends Activity> T signIn(String id, String password, Class<T> expected) {
        LoginActivity login = launch();
        type(login, R.id.mainEditUserId, id);
        type(login, R.id.mainEditPassword, password);
        click(login, R.id.btn_exec_login);
        return awaitNext(login, expected);
    }

    /** The message of the dialog shown last, once one is showing. */
    protected static String awaitDialogMessage() {
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}

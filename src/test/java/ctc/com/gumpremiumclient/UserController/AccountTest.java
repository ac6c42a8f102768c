package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;


import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** What the account jobs' tests do as a person would: answer dialogs, pick dates, tap menu buttons, give a GPS fix. */
abstract class AccountTest extends GumTestBase {

    static AlertDialog latest() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Presses the positive button (Yes / OK) of the dialog shown last. */
    static void yes() {
        assertTrue(latest().isShowing());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the next dialog to show, answered with its positive button. */
    static String answer() {
        String message = awaitDialogMessage();
        yes();
        return message;
    }

    /** Agrees to or declines the electronic contract dialog, and gives it back. */
    static Dialog contract(boolean agree) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.electronic_contract_textview)).getText().length() > 0);
        dialog.findViewById(agree ? R.id.ok_contract : R.id.no_contract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Opens the date picker by tapping the view and sets the date (month 1-12). */
    static void pickDate(Activity activity, int viewId, int year, int month, int day) {
        click(activity, viewId);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }
    /** Signs in to the menu and opens the screen of one of its buttons. */
    static <T extends Activity> T fromMenu(String id, String password, int buttonTextId, Class<T> screen) {
        MenuActivity menu = signIn(id, password, MenuActivity.class);
        tapMenu(menu, buttonTextId);
        return awaitNext(menu, screen);
    }

    /**
     * A dealer manager registers a new dealer assistant from the menu; returns the id the server sent him
     * by SMS, with his first password, and leaves the manager on the menu.
     */
    static String[] registerUser(UserEntryActivity entry, String name, String phone) {
        type(entry, R.id.entry_name, name);
        type(entry, R.id.entry_telephone_number, phone);
        selectFactory(entry, "PT Getah Riau");
        click(entry, R.id.btn_entry);
        yes();
        assertEquals(entry.getString(R.string.msg_entry_completed), answer());
        for (int n = 99; n > 0; n--) {
            String id = String.format("dealer%04d", n);
            String sms = server().lastSms(id);
            if (sms != null) {
                return new String[]{id, sms.substring(sms.lastIndexOf(' ') + 1)};
            }
        }
        throw new AssertionError("no SMS");
    }

    static void selectFactory(UserEntryActivity entry, String factory) {
        android.widget.Spinner spinner = entry.findViewById(R.id.spinner_default_factory);
        waitFor("the factories", () -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (factory.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
    }

    /** Logs out by tapping the user's name, as the header offers. */
    static LoginActivity logOut(Activity screen) {
        click(screen, R.id.tv_login_user);
        yes();
        return next(screen, LoginActivity.class);
    }

    /** A GPS fix near Jambi, as the phone's receiver would give it. */
    void gpsFix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-1.6101);
        location.setLongitude(103.6131);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

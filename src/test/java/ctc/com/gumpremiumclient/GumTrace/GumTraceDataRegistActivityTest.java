/*
 * Plays the older registrant-to-receiver hand-over on one simulated phone, switching the signed-in
 * user between steps. The registrant enters a load, and the QR it shows is read back off its
 * ImageView by scan, which decodes the image with ZXing and then with CipherUtil.decode4str. The
 * receiver's screen is given that text by hand, which answers the scanner the screen started for a
 * result with the text encoded by CipherUtil.encode2str. The receiver's confirm QR travels back to
 * the registrant the same way. The package-visible static helpers fix, scan, hand and signOutAndIn
 * are meant for reuse, and hand needs the screen to have started its scanner first.
 */
package ctc.com.gumpremiumclient.GumTrace;

import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.indexOf;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.UserController.LoginActivity;
import ctc.com.gumpremiumclient.Util.CipherUtil;

/**
 * The older registrant chain, which no menu entry starts: the registrant's load and output QR, the
 * receiver's scan and confirm QR, and the registrant's scan of it and confirmation. The two people take turns on
 * this phone, each signed in in turn.
 */
public class GumTraceDataRegistActivityTest extends GumTestBase {

    @Test
    public void aLoadIsRegisteredShownReceivedAndConfirmed() {
        // The registrant signs in first; the registration and output screens run under this login.
        MenuActivity menu = signIn("dealerA0001", "Deal1234", MenuActivity.class);
        GumTraceDataRegistActivity regist = open(GumTraceDataRegistActivity.class, new Intent(menu, GumTraceDataRegistActivity.class));
        settle(regist);
        type(regist, R.id.ed_gum_amount, "120");
        type(regist, R.id.ed_gum_track_no, "BH 7007 LG");
        Spinner factories = regist.findViewById(R.id.spinner_store_plan_factory);
        factories.setSelection(indexOf(factories, "PT Rubber Palembang"));
        // The first click on the request button brings up a Yes/No dialog, and only its positive
        // button goes on with the entry.
        click(regist, R.id.btn_data_rq);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The GPS fix is simulated only after Yes was pressed; the test then settles the screen
        // and expects the completion dialog.
        fix(regist);
        settle(regist);
        // The dialog text is the completion string and the first-time string joined by a single
        // newline.
        assertEquals(regist.getString(R.string.msg_entry_completed) + "\n" + regist.getString(R.string.msg_entryt_first_time),
                awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Dismissing the completion dialog leads straight to the output QR screen, which shows the
        // truck typed above.
        GumTraceOutputQRActivity output = awaitNext(regist, GumTraceOutputQRActivity.class);
        settle(output);
        assertEquals("BH 7007 LG", text(output, R.id.tv_truck_number));
        String[] load = scan(output).split("\n");
        assertEquals(9, load.length);
        assertEquals("dealerA0001", load[2]);
        assertEquals("120", load[7]);
        // shown again: the server takes the new entry date for the same load
        click(output, R.id.btn_redisplay_qr);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(output);
        String[] again = scan(output).split("\n");
        assertEquals(load[5] + "/" + load[6], again[5] + "/" + again[6]);
        // After the redisplay no dialog is left showing: either none was ever created or the
        // latest one is closed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the receiver reads it and shows his confirm QR
        MenuActivity receiverMenu = signOutAndIn(output, "dealerM0002", "Deal1234");
        GumTraceInputQRActivity input = open(GumTraceInputQRActivity.class, new Intent(receiverMenu, GumTraceInputQRActivity.class));
        // The redisplayed text, not the first one, is handed over, so the receiver works with the
        // newest QR lines.
        hand(input, String.join("\n", again));
        GumTraceOutputConfirmQRActivity confirmQr = awaitNext(input, GumTraceOutputConfirmQRActivity.class);
        settle(confirmQr);
        // The fix here comes after settle, once the confirm screen is up, before its names and QR
        // are read.
        fix(confirmQr);
        assertEquals("Rina Marlina", text(confirmQr, R.id.tv_tourokusha_qr));
        assertEquals("Yusuf Rahman", text(confirmQr, R.id.tv_hikiwatashi_user_name));
        String confirm = scan(confirmQr);
        // The confirm QR carries thirteen lines, four more than the load QR.
        assertEquals(13, confirm.split("\n").length);

        // the registrant reads the confirm QR and confirms the hand-over
        MenuActivity registrantMenu = signOutAndIn(confirmQr, "dealerA0001", "Deal1234");
        // The registrant's menu from the second sign-in is the parent, so this screen runs under
        // the registrant again.
        GumTraceInputConfirmQRActivity inputConfirm = open(GumTraceInputConfirmQRActivity.class,
                new Intent(registrantMenu, GumTraceInputConfirmQRActivity.class));
        hand(inputConfirm, confirm);
        GumTraceDataConfirmActivity dataConfirm = awaitNext(inputConfirm, GumTraceDataConfirmActivity.class);
        settle(dataConfirm);
        assertEquals("Yusuf Rahman", text(dataConfirm, R.id.tv_hikiwatashi_user_name));
        assertEquals(again[5], text(dataConfirm, R.id.tv_gum_code));
        click(dataConfirm, R.id.btn_gum_trace_data_confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(dataConfirm);
        assertEquals(dataConfirm.getString(R.string.msg_agreement_completed), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the agreement dialog is dismissed the chain returns to the menu.
        awaitNext(dataConfirm, MenuActivity.class);
    }

    @Test
    public void aFollowUpLoadKeepsTheLastTruckAndAPickedTruckAndTheAmountAreChecked() {
        MenuActivity menu = signIn("dealerA0001", "Deal1234", MenuActivity.class);
        // what this phone kept from the dealer's last hand-over (as his approval keeps it)
        GumTraceCommon.writeGumCodeInfo(menu, new GumCodeInfo("D0005_20250210041200", 1));
        GumTraceCommon.writeTruckNumber(menu, "BH 5678 CD");
        // The try-with-resources closes the helper once both trucks are in the database.
        try (GumOpenHelper db = new GumOpenHelper(menu)) {
            db.addTruckNumber("dealerA0001", "BH 5678 CD");
            db.addTruckNumber("dealerA0001", "BH 1234 AB");
        }

        GumTraceDataRegistActivity regist = open(GumTraceDataRegistActivity.class, new Intent(menu, GumTraceDataRegistActivity.class));
        settle(regist);
        // a follow-up of that load: the same truck, shown and not typed
        assertFalse(((CheckBox) regist.findViewById(R.id.cb_first_time)).isChecked());
        assertEquals("BH 5678 CD", text(regist, R.id.tv_gum_track_no));

        // the truck list offers the trucks used on this phone; the one picked fills both fields
        click(regist, R.id.btn_gum_track_no);
        ListView trucks = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_track_no_list);
        // The list has three items; the index of the truck to pick is worked out below because the
        // test does not fix the order.
        assertEquals(3, trucks.getAdapter().getCount());
        int picked = trucks.getAdapter().getItem(1).equals("BH 1234 AB") ? 1 : 2;
        shadowOf(trucks).performItemClick(picked);
        // The condition is already true, so this call is used only for its wait.
        waitFor("the list to close", () -> true);
        assertEquals("BH 1234 AB", text(regist, R.id.ed_gum_track_no));
        assertEquals("BH 1234 AB", text(regist, R.id.tv_gum_track_no));

        // An amount of zero counts as no amount and is refused after the Yes.
        type(regist, R.id.ed_gum_amount, "0");
        click(regist, R.id.btn_data_rq);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(regist.getString(R.string.msg_no_input_gum_amount), awaitDialogMessage());

        type(regist, R.id.ed_gum_amount, "15");
        // A truck number of only spaces is refused like an empty one.
        type(regist, R.id.ed_gum_track_no, "  ");
        click(regist, R.id.btn_data_rq);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(regist.getString(R.string.msg_no_input_track_no), awaitDialogMessage());
    }

    @Test
    public void aLoadQrOlderThanThreeMinutesAndAConfirmQrOfAnotherLoadAreRefused() {
        // The receiver signs in; both checks below run under his login.
        MenuActivity menu = signIn("dealerM0002", "Deal1234", MenuActivity.class);
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timestamp is formatted in UTC as yyyyMMddHHmmss, four minutes before now, past the
        // three-minute limit the test expects.
        String fourMinutesAgo = utc.format(new Date(System.currentTimeMillis() - 4 * 60 * 1000));

        GumTraceInputQRActivity input = open(GumTraceInputQRActivity.class, new Intent(menu, GumTraceInputQRActivity.class));
        hand(input, String.join("\n", "-=-=-=-=-=-", fourMinutesAgo, "dealerA0001", "Rina Marlina", "Sumber Jaya Dealer",
                "D0005_20250210041200", "2", "40", "BH 5678 CD"));
        assertEquals(input.getString(R.string.error_gum_agreement_qr_expire), awaitDialogMessage());

        // this phone's last load has another sub code than the one confirmed
        GumTraceCommon.writeGumCodeInfo(menu, new GumCodeInfo("D0002_20250220050800", 1));
        GumTraceInputConfirmQRActivity inputConfirm = open(GumTraceInputConfirmQRActivity.class,
                new Intent(menu, GumTraceInputConfirmQRActivity.class));
        // The time line is now, so this confirm QR is refused for its load and not for its age.
        hand(inputConfirm, String.join("\n", "-=-=-=-=-=-", utc.format(new Date()), "dealerM0002", "Yusuf Rahman",
                "Sumber Jaya Dealer", "D0002_20250220050800", "2", "80", "BH 9012 EF", "dealerA0001", "Rina Marlina",
                "-1.60000000", "103.60000000"));
        assertEquals(inputConfirm.getString(R.string.error_msg_illegal_confirm_qr), awaitDialogMessage());
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's GPS gets a fix. */
    static void fix(Activity activity) {
        // The same coordinates as the hand-over tests, with the current time, so the screens see a
        // fresh fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-1.6);
        location.setLongitude(103.6);
        location.setTime(System.currentTimeMillis());
        // The location is pushed through the shadow of the activity's LocationManager, so
        // listeners registered there get it.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        waitFor("the fix", () -> true);
    }

    /** Another phone's camera reads the QR code on the screen: the plain text it carries. */
    static String scan(Activity activity) {
        // Only the ImageView with id iv_qr_code is read, and its drawable must be a
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        // A 24-pixel white border is added on every side, like the screen around the image; for a
        // 300x300 bitmap the buffer is 348x348 and pixel (x, y) goes to index (y+24)*348 + x+24.
        int border = 24, w = bitmap.getWidth() + 2 * border, h = bitmap.getHeight() + 2 * border;
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) pixels[(y + border) * w + x + border] = bitmap.getPixel(x, y);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE tells ZXing the image holds a single, unrotated code with nothing else in
        // it.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        try {
            String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
            // The scanned text is ciphered; decode4str gives back the plain newline-separated
            // lines the tests split.
            return CipherUtil.decode4str(scanned);
        } catch (Exception e) {
            // Any decode failure becomes an assertion error that names the screen being read.
            throw new AssertionError("no QR code on " + activity.getClass().getSimpleName(), e);
        }
    }

    /** The scanner the screen started hands back what it read, as the scanner library does. */
    static void hand(Activity scanning, String plain) {
        // The screen must have started its scanner with startActivityForResult; the intent
        // recorded there is the one the result answers.
        ShadowActivity.IntentForResult scanner = shadowOf(scanning).getNextStartedActivityForResult();
        assertNotNull("no scanner started", scanner);
        // The started activity must be GumInputQRBaseActivity.
        assertEquals(GumInputQRBaseActivity.class.getName(), shadowOf(scanning).getNextStartedActivity().getComponent().getClassName());
        // The result carries the text encoded with encode2str under SCAN_RESULT and the format
        // under SCAN_RESULT_FORMAT, the inverse of what scan decodes.
        Intent result = new Intent().putExtra("SCAN_RESULT", CipherUtil.encode2str(plain)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // RESULT_OK is delivered against the recorded intent, so the screen's onActivityResult
        // handles it as its own scan.
        shadowOf(scanning).receiveResult(scanner.intent, Activity.RESULT_OK, result);
        waitFor("the scan", () -> true);
    }

    /** The person on this phone signs out, and the next one signs in. */
    static MenuActivity signOutAndIn(Activity from, String id, String password) {
        // Tapping the logged-in user's label opens the sign-out confirmation; Yes leads to the
        // login screen.
        click(from, R.id.tv_login_user);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = awaitNext(from, LoginActivity.class);
        type(login, R.id.mainEditUserId, id);
        type(login, R.id.mainEditPassword, password);
        click(login, R.id.btn_exec_login);
        // The menu reached after login is returned so the next screen can be opened from it.
        return awaitNext(login, MenuActivity.class);
    }
}

package ctc.com.gumpremiumclient.GumTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.CipherUtil;

/**
 * Gum trade: the collector's collection QR, the smallholder's confirmation, the collector's approval, the
 * hand-over QR and the dealer's approval, online and queued. QR texts are read off the screen that shows
 * them and handed to the scanning screen through the scanner library's callback.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GumTradeTest extends GumTestBase {

    // ------------------------------------------------------------------ jobs

    @Test
    public void collectorRecordsACollectionAndShowsItsQr() {
        GumTraceCsOutputQRActivity output = collectionQrScreen("70");

        List<String> codes = qrTexts(output);
        assertEquals(1, codes.size());
        String[] lines = CipherUtil.decode4str(codes.get(0)).split("\n");
        assertEquals("-=-=-=-=-=-=-", lines[0]);
        assertEquals("collector001", lines[4]);
        assertEquals("1", lines[6]);
        assertEquals(8, lines.length);
        assertTrue(lines[7], lines[7].startsWith("smallholder01,Siti Rahayu,70,"));
    }

    // ------------------------------------------------------------------ helpers

    /** Collector001 signs in, enters amounts for group 1 (rows by name: Bambang, Siti) and creates the QR. */
    private GumTraceCsOutputQRActivity collectionQrScreen(String sitiAmount) {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        GumTraceCsDataRegistActivity regist = tapMenu(menu, R.string.word_gum_trace_cs_data_regist,
                GumTraceCsDataRegistActivity.class);
        typeRow(regist, 1, sitiAmount);
        click(regist, R.id.btn_qr_create);
        return next(regist, GumTraceCsOutputQRActivity.class);
    }

    /** Types an amount into a row of the collection entry list. */
    private static void typeRow(GumTraceCsDataRegistActivity regist, int row, String amount) {
        ListView list = regist.findViewById(R.id.lv_gum_trace_cs_regist_list);
        waitFor("the rows", () -> list.getChildCount() > row);
        ((TextView) list.getChildAt(row).findViewById(R.id.col2)).setText(amount);
    }

    /** Taps the menu button with that text. */
    private static <T extends Activity> T tapMenu(MenuActivity menu, int text, Class<T> screen) {
        waitFor("the menu", () -> button(menu.getWindow().getDecorView(), menu.getString(text)) != null);
        assertTrue(button(menu.getWindow().getDecorView(), menu.getString(text)).performClick());
        return next(menu, screen);
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the QR images the screen shows, read as a scanner reads them, in screen order. */
    private static List<String> qrTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collectQr(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectQr(View view, List<String> texts) {
        // the screens' QR images: added without an id, iv_qr_code, or renumbered 201, 202, ...
        int id = view.getId();
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE
                && (id == View.NO_ID || id == R.id.iv_qr_code || id > 200 && id < 300)) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                texts.add(decodeQr(((BitmapDrawable) d).getBitmap()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectQr(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Reads a QR image, with the white margin a scanner sees around it on the phone's screen. */
    private static String decodeQr(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), m = 48;
        int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(pixels, (y + m) * (w + 2 * m) + m, w + 2 * m, 0, y, w, 1);
        }
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError("unreadable QR image", e);
        }
    }

    /** Hands a scanned text to the reader through the scanner library's callback. */
    private static void scan(GumTraceReaderQrCodeActivity reader, String text) {
        try {
            Field field = GumTraceReaderQrCodeActivity.class.getDeclaredField("callback");
            field.setAccessible(true);
            ((BarcodeCallback) field.get(reader)).barcodeResult(
                    new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Another phone: the previous user's session ends there, and this one signs in from the launcher. */
    private <T extends Activity> T otherPhone(String id, String password, Class<T> expected) {
        ((SharedData) app).setLoginState(false);
        return signIn(id, password, expected);
    }

    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(which).performClick());
        waitFor("the dialog's action", () -> true);
    }
}

/*
 * Covers a smallholder's personal and bank form. At a first login, sign-in lands on the form,
 * which is filled over two pages (identity and birthday, then address and bank) and sent. From the
 * menu, the form loads the saved data for editing. Each send ticks the no-NPWP box, confirms, and
 * returns the answer dialog's message for comparison with a string resource. A successful first
 * registration starts the questionnaire, and a KTP id already held by another user leaves the form
 * open with nothing started.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Sustainability.QuestionnaireActivity;

/** A smallholder's personal and bank data: registered at the first login, updated from the menu. */
public class SmallholderPersonalInfoTest extends SmallholderFarmTestBase {

    /** Waits for the bank list of the server; the bank button picks from it. */
    private static void pickBank(SmallholderPersonalInfoActivity screen, String name) {
        // The private field bankDialog is read by reflection. Once it is non-null, the bank list
        // has arrived and the bank button has something to show.
        waitFor("the bank list", () -> ReflectionHelpers.getField(screen, "bankDialog") != null);
        click(screen, R.id.btn_bank_name);
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the item by its position among the dialog's items. A name that is not listed gives
        // index -1.
        shadowOf(banks).clickOnItem(Arrays.asList(shadowOf(banks).getItems()).indexOf(name));
    }

    /** Page 2 is sent once the "no NPWP" box is ticked; the confirmation lists the values. */
    private static String send(SmallholderPersonalInfoActivity screen) {
        click(screen, R.id.check_npwp_empty);
        click(screen, R.id.btn_regist);
        // confirm answers the confirmation that lists the values; the dialog awaited next carries
        // the server's answer.
        confirm();
        return awaitDialogMessage();
    }

    /** Fills both pages of the first-login form of the given smallholder and sends it; returns the answer shown. */
    private static String registerAtFirstLogin(SmallholderPersonalInfoActivity screen, String ktpId, String name) {
        type(screen, R.id.ktp_id, ktpId);
        type(screen, R.id.ktp_name, name);
        click(screen, R.id.tv_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June and the field must read 1980/06/06.
        birthday.updateDate(1980, 5, 6);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the birthday", () -> text(screen, R.id.tv_birthday).equals("1980/06/06"));
        // Moves from the identity page to the address and bank page.
        click(screen, R.id.btn_bankinput);

        type(screen, R.id.ed_address, "Desa Sekernan RT 08");
        pickBank(screen, "BCA");
        ((Spinner) screen.findViewById(R.id.spinner_recipient_classification)).setSelection(1);
        // The account holder is given the same name as on the KTP.
        type(screen, R.id.ed_account_holder, name);
        type(screen, R.id.ed_account_number, "0088800008");
        return send(screen);
    }

    @Test
    public void firstLoginRegistersPersonalAndBankDataThenTheQuestionnaire() {
        SmallholderPersonalInfoActivity screen = signIn("smallholder08", "Farm1234", SmallholderPersonalInfoActivity.class);
        assertEquals(screen.getString(R.string.msg_personal_info_finish), registerAtFirstLogin(screen, "1505010606800008", "YANTI KUSUMA"));
        // Confirming the success dialog is what starts the questionnaire.
        confirm();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());

        // the server keeps the data: the next sign-in goes to the menu
        signIn("smallholder08", "Farm1234", MenuActivity.class);
    }

    @Test
    public void aKtpIdOfAnotherUserKeepsTheFormOpen() {
        // Sign-in landing on the form means smallholder05 has not registered personal data yet.
        SmallholderPersonalInfoActivity screen = signIn("smallholder05", "Farm1234", SmallholderPersonalInfoActivity.class);
        // smallholder01's KTP id
        assertEquals(screen.getString(R.string.error_smallholder_personal_info_already_registered_Ktp_Id),
                registerAtFirstLogin(screen, "1505011111700001", "SRI LESTARI"));
        // After the error dialog is confirmed, the form stays open and nothing is started.
        confirm();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void smallholderUpdatesHisDataFromTheMenu() {
        MenuActivity menu = signIn("smallholder07", "Farm1234", MenuActivity.class);
        SmallholderPersonalInfoActivity screen =
                menuEntry(menu, R.string.word_update_smallholder_personal_info, SmallholderPersonalInfoActivity.class).get();
        // Waits for both the KTP id and the bank name, since the form fills them once the saved
        // data arrives.
        waitFor("his data", () -> text(screen, R.id.ktp_id).equals("1505010505790007") && text(screen, R.id.ed_bank_name).equals("BRI"));
        assertEquals("1979/05/05", text(screen, R.id.tv_birthday));
        assertEquals("081234530007", text(screen, R.id.ed_phone_number));
        click(screen, R.id.btn_bankinput);
        type(screen, R.id.ed_address, "Desa Sungai Bertam RT 08");
        pickBank(screen, "BNI");
        // An update answers with its own finish message, distinct from the first-login one.
        assertEquals(screen.getString(R.string.msg_personal_info_update_finish), send(screen));
        confirm();

        // back in the menu, the screen shows what the server kept
        MenuActivity back = next(screen, MenuActivity.class);
        // Opening the form again from the menu reloads the data, so the new bank and address must
        // come back.
        SmallholderPersonalInfoActivity again =
                menuEntry(back, R.string.word_update_smallholder_personal_info, SmallholderPersonalInfoActivity.class).get();
        waitFor("his new data", () -> text(again, R.id.ed_bank_name).equals("BNI"));
        assertEquals("Desa Sungai Bertam RT 08", text(again, R.id.ed_address));
    }
}

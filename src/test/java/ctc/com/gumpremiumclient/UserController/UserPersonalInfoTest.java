/*
 * Exercises the personal-information screens: registration for a collector, reached both by
 * signing in and by starting it directly with a role extra, and the update screen reached from the
 * menu for three roles. Each test fills fields, presses a button, then compares the text that
 * answer or awaitDialogMessage returns with a string resource. personalPage and bankPage fill the
 * registration's two pages in that order. chooseBank first waits, through reflection, until the
 * activity has its private bank dialog.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;

/** Personal information: registered at first login, updated from the menu; the fields each role has. */
public class UserPersonalInfoTest extends AccountTest {

    @Test
    public void collectorRegistersPersonalAndBankDataAtFirstLogin() {
        // collector003 signing in lands on registration, not on the menu.
        UserPersonalInfoRegistActivity regist = signIn("collector003", "Coll1234", UserPersonalInfoRegistActivity.class);
        personalPage(regist, "1505010303820003", "DEDI KURNIAWAN");
        click(regist, R.id.btn_bankinput);
        bankPage(regist, "Jl. Sekernan 3, Muaro Jambi", "DEDI KURNIAWAN", "0033312345");
        // The no-NPWP tick stands in for an NPWP number.
        click(regist, R.id.check_npwp_empty);
        click(regist, R.id.btn_regist);
        yes();
        // the registration waits for the GPS fix
        gpsFix();
        assertEquals(regist.getString(R.string.msg_personal_info_finish), answer());
        // Signing in again afterwards reaches the menu, showing that the first-login registration
        // is not asked for a second time.
        next(regist, LoginActivity.class);

        signIn("collector003", "Coll1234", MenuActivity.class);
    }

    /** Each check of the collector's two pages in turn, and the register button waiting for an NPWP or its tick. */
    @Test
    public void registrationInputChecks() {
        ((SharedData) app).setUserId("collector001");
        // This test signs no one in. It sets the user id on the shared application object and
        // starts the screen with role "9".
        UserPersonalInfoRegistActivity regist = open(UserPersonalInfoRegistActivity.class,
                new Intent(app, UserPersonalInfoRegistActivity.class).putExtra("role", "9"));
        // 15 digits, one short of the 16 that are accepted, so the KTP id error comes first even
        // though the name is also filled.
        personalPage(regist, "150501030382000", "X");
        click(regist, R.id.btn_bankinput);
        assertEquals(regist.getString(R.string.error_personal_info_input_miss_ktpId), answer());
        personalPage(regist, "1505010303820003", "");
        click(regist, R.id.btn_bankinput);
        assertEquals(regist.getString(R.string.error_personal_info_noinput_ktpName), answer());
        // With the name fixed and the birthday emptied, the birthday check is the next one to
        // fail.
        type(regist, R.id.ktp_name, "X");
        type(regist, R.id.tv_birthday, "");
        click(regist, R.id.btn_bankinput);
        assertEquals(regist.getString(R.string.error_personal_info_noinput_birthday), answer());
        pickDate(regist, R.id.tv_birthday, 1982, 3, 3);
        click(regist, R.id.btn_bankinput);

        // The register button stays disabled until an NPWP is typed or its tick is set. A short
        // NPWP is enough to enable it.
        assertFalse(regist.findViewById(R.id.btn_regist).isEnabled());
        type(regist, R.id.ed_npwp_number, "12.345.678.9-012");
        assertTrue(regist.findViewById(R.id.btn_regist).isEnabled());
        // Each row holds a field id name, the value to type and the expected error's string name.
        // Each error appears only after every earlier field has been fixed. A null id means choose
        // a bank; "spinner" means pick classification 2. The short NPWP typed at 215 is rejected
        // only at the last step, and the full-length one then clears it.
        String[][] steps = {{"ed_address", "Jl. Sekernan 3", "error_personal_info_noinput_address"},
                {null, null, "error_personal_info_noselect_bankName"},
                {"spinner", null, "error_personal_info_noselect_recipient_classification"},
                {"ed_account_holder", "DEDI", "error_personal_info_noinput_account_holder"},
                {"ed_account_number", "0033312345", "error_personal_info_noinput_account_number"},
                {"ed_npwp_number", "12.345.678.9-012.345", "error_personal_info_input_miss_npwp"}};
        for (String[] step : steps) {
            click(regist, R.id.btn_regist);
            // Using the step's string name as the failure message shows which step went wrong.
            assertEquals(step[2], string(step[2]), answer());
            if (step[0] == null) {
                chooseBank(regist);
            } else if (step[0].equals("spinner")) {
                ((Spinner) regist.findViewById(R.id.spinner_recipient_classification)).setSelection(2);
            } else {
                // The view id is looked up by name at run time, from the first column of the
                // table.
                type(regist, regist.getResources().getIdentifier(step[0], "id", regist.getPackageName()), step[1]);
            }
        }
        click(regist, R.id.btn_regist);
        // Once every check passes, the answer is a confirmation whose first line is the check
        // message, with more lines after it.
        assertEquals(regist.getString(R.string.msg_personal_info_check1), awaitDialogMessage().split("\n")[0]);
    }

    @Test
    public void dealerManagerUpdatesHisMailAddress() {
        UserPersonalInfoUpdateActivity update = fromMenu("dealerM0002", "Deal1234",
                R.string.word_update_user_personal_info, UserPersonalInfoUpdateActivity.class);
        // The KTP id field reaching 16 characters is the sign that the stored data has loaded.
        waitFor("his data", () -> text(update, R.id.ktp_id).length() == 16);
        assertEquals("1976/06/06", text(update, R.id.tv_birthday));
        // a dealer manager edits his mail address, not the factory, and has no bank page
        assertTrue(shown(update, R.id.dealer_pain));
        assertTrue(update.findViewById(R.id.ed_contact_mailaddress).isEnabled());
        assertFalse(update.findViewById(R.id.spinner_default_factory).isEnabled());
        assertFalse(shown(update, R.id.btn_bankinput));

        type(update, R.id.ed_contact_mailaddress, "yusuf.rahman@sumberjaya.example");
        click(update, R.id.btn_regist);
        // Two dialogs in turn: the confirmation first, then the finish message.
        assertEquals(update.getString(R.string.msg_personal_info_update_check2), answer());
        assertEquals(update.getString(R.string.msg_personal_info_update_finish), answer());
        MenuActivity menu = next(update, MenuActivity.class);

        tapMenu(menu, R.string.word_update_user_personal_info);
        UserPersonalInfoUpdateActivity again = awaitNext(menu, UserPersonalInfoUpdateActivity.class);
        waitFor("his data", () -> text(again, R.id.ktp_id).length() == 16);
        // Opening the screen again loads the data anew, and it shows the new mail address.
        assertEquals("yusuf.rahman@sumberjaya.example", text(again, R.id.ed_contact_mailaddress));
    }

    /** What the collector and the dealer assistant may change, the collector's two pages, and the checks of the update. */
    @Test
    public void updateFieldsPerRoleAndChecks() {
        UserPersonalInfoUpdateActivity collector = fromMenu("collector001", "Coll1234",
                R.string.word_update_user_personal_info, UserPersonalInfoUpdateActivity.class);
        // For the collector, the loaded bank name is what tells the wait that his data has
        // arrived.
        waitFor("his data", () -> text(collector, R.id.ed_bank_name).equals("BRI"));
        assertTrue(shown(collector, R.id.collector_pain));
        assertTrue(shown(collector, R.id.btn_bankinput));
        // The collector's first page has no register button; registering happens from the bank
        // page.
        assertFalse(shown(collector, R.id.btn_regist));
        assertFalse(collector.findViewById(R.id.ed_contact_mailaddress).isEnabled());
        type(collector, R.id.ed_phone_number, "08123450");
        click(collector, R.id.btn_bankinput);
        // An eight-digit phone number is refused when moving to the bank page.
        assertEquals(collector.getString(R.string.error_user_entry_input_miss_update_phone_number), answer());
        // his data saved again through both pages, unchanged
        type(collector, R.id.ed_phone_number, "081234500001");
        click(collector, R.id.btn_bankinput);
        assertTrue(shown(collector, R.id.bank_info));
        click(collector, R.id.btn_regist);
        // startsWith, because this confirmation has more text after the check message.
        assertTrue(answer().startsWith(collector.getString(R.string.msg_personal_info_update_check3)));
        assertEquals(collector.getString(R.string.msg_personal_info_update_finish), answer());
        logOut(next(collector, MenuActivity.class));

        UserPersonalInfoUpdateActivity assistant = fromMenu("dealerA0001", "Deal1234",
                R.string.word_update_user_personal_info, UserPersonalInfoUpdateActivity.class);
        waitFor("her data", () -> text(assistant, R.id.ktp_id).length() == 16);
        assertTrue(shown(assistant, R.id.assistant_pain));
        Spinner factory = assistant.findViewById(R.id.spinner_default_factory);
        assertTrue(factory.isEnabled());
        assertEquals("PT Karet Jambi", factory.getSelectedItem().toString());
        assertFalse(assistant.findViewById(R.id.ed_contact_mailaddress).isEnabled());
        // Position 0 counts as no factory chosen.
        factory.setSelection(0);
        click(assistant, R.id.btn_regist);
        assertEquals(assistant.getString(R.string.error_user_entry_noselect_factory_name), answer());
        // The factory is still unchosen here, yet the KTP error is the one expected, so the KTP id
        // is checked before the factory.
        type(assistant, R.id.ktp_id, "157101090990000");
        click(assistant, R.id.btn_regist);
        assertEquals(assistant.getString(R.string.error_personal_info_input_miss_ktpId), answer());
    }

    private String string(String name) {
        // Turns a string resource's name from the table into its text, for comparison with the
        // answer.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private static void personalPage(UserPersonalInfoRegistActivity regist, String ktpId, String ktpName) {
        type(regist, R.id.ktp_id, ktpId);
        type(regist, R.id.ktp_name, ktpName);
        pickDate(regist, R.id.tv_birthday, 1982, 3, 3);
    }

    private static void bankPage(UserPersonalInfoRegistActivity regist, String address, String holder, String number) {
        // The bank page must be visible before its fields are typed into.
        assertTrue(shown(regist, R.id.bank_info));
        type(regist, R.id.ed_address, address);
        chooseBank(regist);
        ((Spinner) regist.findViewById(R.id.spinner_recipient_classification)).setSelection(1);
        type(regist, R.id.ed_account_holder, holder);
        type(regist, R.id.ed_account_number, number);
    }

    /** Picks the first bank of the list the server gave. */
    private static void chooseBank(UserPersonalInfoRegistActivity regist) {
        // Polls the activity's private bankDialog field. A missing field becomes an AssertionError
        // at once instead of a wait that never ends.
        waitFor("the bank list", () -> {
            try {
                java.lang.reflect.Field f = UserPersonalInfoRegistActivity.class.getDeclaredField("bankDialog");
                f.setAccessible(true);
                return f.get(regist) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        click(regist, R.id.btn_bank_name);
        AlertDialog banks = latest();
        // Clicks the first item of the bank list dialog through its Robolectric shadow.
        shadowOf(banks).clickOnItem(0);
        // Once a bank is chosen, the bank name field no longer shows the no-selection word.
        assertFalse(text(regist, R.id.ed_bank_name).equals(regist.getString(R.string.word_no_select_data)));
    }
}

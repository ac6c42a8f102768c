/*
 * Tests the password change screen both where sign-in sends a user to it and where the menu opens
 * it. Each flow fills the four fields through confirm, answers the contract dialog and then the
 * result dialog, and checks the screen that follows. The id the test signs in with fixes the guide
 * message and whether the current password is asked. openAs instead opens the screen directly with
 * chosen extras, which lets the live rule mark and the ordered input checks be tried without a
 * sign-in. assertStarted and next both read started intents, so they are called only after the
 * dialog that leads away has been answered.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Sustainability.QuestionnaireActivity;

public class ChangePasswordActivityTest extends AccountTest {

    @Test
    public void expiredPasswordIsChangedAtLoginAndTheNewOneSignsIn() {
        // signIn with ChangePasswordActivity as the expected class asserts that login goes to this
        // screen rather than the menu; message_guide then says which of the login results brought
        // the user here.
        ChangePasswordActivity change = signIn("collector002", "Coll1234", ChangePasswordActivity.class);
        assertEquals(change.getString(R.string.msg_password_expired), text(change, R.id.message_guide));

        // The same new password is typed twice; confirm ends with Yes, and the change is sent only
        // once the contract is agreed with contract(true).
        confirm(change, "collector002", "Coll1234", "Rudi-2026", "Rudi-2026");
        contract(true);
        assertEquals(change.getString(R.string.msg_password_change_again_login), answer());
        next(change, LoginActivity.class);

        // Reaching the menu with the new password shows that the server stored it and that no
        // further change is due for this account.
        signIn("collector002", "Rudi-2026", MenuActivity.class);
    }

    @Test
    public void provisionalPasswordAsksNoOldOneAndLeadsTheDealerManagerToTheQuestionnaire() {
        ChangePasswordActivity change = signIn("dealerM0003", "Deal1234", ChangePasswordActivity.class);
        assertEquals(change.getString(R.string.msg_password_edit), text(change, R.id.message_guide));
        // For a provisional password the current-password field is hidden, which is why the
        // confirm calls below pass an empty string for it.
        assertFalse(shown(change, R.id.beforePassword));
        // declining the contract changes nothing and goes back to login
        confirm(change, "dealerM0003", "", "Agus-2026", "Agus-2026");
        contract(false);
        // The second sign-in with the unchanged password still lands on the change screen, which
        // shows the declined contract changed nothing.
        next(change, LoginActivity.class);

        change = signIn("dealerM0003", "Deal1234", ChangePasswordActivity.class);
        confirm(change, "dealerM0003", "", "Agus-2026", "Agus-2026");
        contract(true);
        assertEquals(change.getString(R.string.msg_password_change_finish), answer());
        // A dealer manager is sent on to the questionnaire after the finish message, not back to
        // login as in the expired case.
        assertStarted(change, QuestionnaireActivity.class);
    }

    @Test
    public void firstLoginChangeLeadsOnceToPersonalInfoRegistrationThenTheMenu() {
        ChangePasswordActivity change = signIn("dealerA0002", "Deal1234", ChangePasswordActivity.class);
        assertEquals(change.getString(R.string.msg_first_login), text(change, R.id.message_guide));

        confirm(change, "dealerA0002", "", "Fajar-2026", "Fajar-2026");
        contract(true);
        assertEquals(change.getString(R.string.msg_password_change_finish), answer());
        // next asserts the registration screen was started; it also takes that intent, so the null
        // check below means no second screen was started after it.
        UserPersonalInfoRegistActivity regist = next(change, UserPersonalInfoRegistActivity.class);
        assertTrue(shown(regist, R.id.btn_regist));
        // one finish message, one registration screen
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        assertNull(shadowOf(change).getNextStartedActivity());

        // a dealer assistant registers his identity in one step, no bank page
        assertFalse(shown(regist, R.id.btn_bankinput));
        type(regist, R.id.ktp_id, "1571011010910006");
        type(regist, R.id.ktp_name, "FAJAR NUGROHO");
        // AccountTest.pickDate takes the month as 1-12 and subtracts one before giving it to the
        // picker.
        pickDate(regist, R.id.tv_birthday, 1991, 10, 10);
        click(regist, R.id.btn_regist);
        yes();
        // The registration finishes only after a location is received, so the GPS fix is given
        // between the confirmation Yes and the wait for the finish message.
        gpsFix();
        assertEquals(regist.getString(R.string.msg_personal_info_finish), answer());
        next(regist, LoginActivity.class);
        signIn("dealerA0002", "Fajar-2026", MenuActivity.class);
    }

    @Test
    public void ownPasswordIsChangedFromTheMenu() {
        ChangePasswordActivity change = fromMenu("dealerD0001", "Deal1234", R.string.change_password,
                ChangePasswordActivity.class);
        // From the menu there is no login result to explain, so the guide message is hidden.
        assertFalse(shown(change, R.id.message_guide));

        confirm(change, "dealerD0001", "Deal1234", "Lukman-2026", "Lukman-2026");
        contract(true);
        assertEquals(change.getString(R.string.msg_password_change_finish), answer());
        // a dealer manager is led to the questionnaire
        assertStarted(change, QuestionnaireActivity.class);
    }

    /** The rule the new password is held to, shown by the mark beside it. */
    @Test
    public void newPasswordRuleMark() {
        // Opens the screen as login would for result code "505", where the current password is
        // asked.
        ChangePasswordActivity change = openAs("collector001", "505");
        type(change, R.id.beforePassword, "Coll1234");
        // Each pair is a new password and the mark expected for it: lengths 8 ("abc-1234") and 31
        // are marked while 7 and 32 are not, and letters only, digits only, an underscore and the
        // current password typed above all leave the mark empty.
        String[][] cases = {{"abc-1234", "○"}, {"Abcdefgh", ""}, {"12345678", ""}, {"ab1-cd2", ""},
                {"a1234567890123456789012345678901", ""}, {"a123456789012345678901234567890", "○"},
                {"abc_1234", ""}, {"Coll1234", ""}};
        for (String[] c : cases) {
            type(change, R.id.afterPassword, c[0]);
            // The typed text is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], text(change, R.id.check_password_result));
        }
        // the provisional password is not asked, so the same text is no reason to refuse
        change = openAs("collector001", "506");
        type(change, R.id.afterPassword, "Coll1234");
        assertEquals("○", text(change, R.id.check_password_result));
    }

    /** What the confirm checks refuse, in their order, each with its own message and nothing sent. */
    @Test
    public void inputChecksAfterConfirm() {
        ChangePasswordActivity change = openAs("collector001", "505");
        // Each row fixes the fault of the row before and has exactly one of its own, so the order
        // of the screen's checks is pinned; a 10-character id that is not the signed-in one is
        // reported as different, while the 9-character one is reported as an input miss.
        String[][] cases = {
                {"collector0", "Coll1234", "abc-1234", "abc-1234", "error_change_password_different_loginId"},
                {"collector", "Coll1234", "abc-1234", "abc-1234", "error_change_password_input_miss_loginId"},
                {"collector001", "Coll1", "abc-1234", "abc-1234", "error_change_password_input_miss_before_password"},
                {"collector001", "Coll1234", "abcdefgh", "abcdefgh", "error_change_password_input_miss_after_password"},
                {"collector001", "Coll1234", "abc-1234", "abc1234", "error_change_password_input_miss_again_password"},
                {"collector001", "Coll1234", "abc-1234", "abc-5678", "error_change_password_disagreement_password"}};
        for (String[] c : cases) {
            confirm(change, c[0], c[1], c[2], c[3]);
            // The table holds resource names, so each one is turned into its id at run time.
            int id = change.getResources().getIdentifier(c[4], "string", change.getPackageName());
            // answer presses OK, so the next row starts with no dialog open.
            assertEquals(c[4], change.getString(id), answer());
        }
        // the wrong current password is the server's answer; the screen stays
        confirm(change, "collector001", "Coll9999", "abc-1234", "abc-1234");
        android.app.Dialog contract = contract(true);
        assertEquals(change.getString(R.string.error_change_password_password_unmatches), answer());
        assertFalse(change.isFinishing());
        // the agreed contract does not stay over the form the user is to correct
        assertFalse(contract.isShowing());
    }

    /** Fills the four fields, presses change and answers Yes. */
    private static void confirm(ChangePasswordActivity change, String id, String before, String after, String again) {
        type(change, R.id.collector_name, id);
        type(change, R.id.beforePassword, before);
        type(change, R.id.afterPassword, after);
        type(change, R.id.againPassword, again);
        click(change, R.id.btn_change);
        yes();
    }

    /** The change screen as the login opens it for that result, for the user the login names. */
    private ChangePasswordActivity openAs(String id, String resultCode) {
        ((SharedData) app).setUserId(id);
        Intent intent = new Intent(app, ChangePasswordActivity.class).putExtra("resultCode", resultCode)
                .putExtra("loginId", id).putExtra("role", "9");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, intent);
        waitFor("messages", () -> !change.isFinishing());
        return change;
    }

    private static void assertStarted(ChangePasswordActivity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each start can be asserted only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}

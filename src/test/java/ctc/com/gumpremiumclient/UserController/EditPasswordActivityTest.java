/*
 * Tests the forgotten-password screen opened from login. A correct id and birthday make the server
 * send an SMS with a provisional password, and signing in with it opens the change screen with the
 * provisional-password message. The checks on the phone and the server's refusals each show one
 * message and keep the screen open. SMS texts are read back from the test server, whose last word
 * is taken as the password.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import ctc.com.gumpremiumclient.R;

public class EditPasswordActivityTest extends AccountTest {

    @Test
    public void forgottenPasswordGivesAProvisionalOneThatAsksForANewPassword() {
        LoginActivity login = launch();
        click(login, R.id.btn_forget_password);
        EditPasswordActivity edit = awaitNext(login, EditPasswordActivity.class);

        type(edit, R.id.login_id, "smallholder02");
        // Month is 1-12 here; AccountTest.pickDate converts it for the picker.
        pickDate(edit, R.id.tv_birthday, 1968, 12, 12);
        click(edit, R.id.btn_provisional_password);
        assertEquals(edit.getString(R.string.word_sms_submit_request), answer());
        next(edit, LoginActivity.class);

        String sms = server().lastSms("smallholder02");
        // The password is the text after the last space of the SMS.
        String provisional = sms.substring(sms.lastIndexOf(' ') + 1);
        ChangePasswordActivity change = signIn("smallholder02", provisional, ChangePasswordActivity.class);
        assertEquals(change.getString(R.string.msg_password_edit), text(change, R.id.message_guide));
    }

    /** The id and birthday checks on the phone, and the server's refusals, each keep the user on the screen. */
    @Test
    public void requestChecks() {
        LoginActivity login = launch();
        click(login, R.id.btn_forget_password);
        EditPasswordActivity edit = awaitNext(login, EditPasswordActivity.class);

        // An id that is too short is refused on the phone before the birthday is looked at.
        type(edit, R.id.login_id, "smallhold");
        click(edit, R.id.btn_provisional_password);
        assertEquals(edit.getString(R.string.error_edit_password_input_miss_loginId), answer());
        type(edit, R.id.login_id, "smallholder07");
        click(edit, R.id.btn_provisional_password);
        assertEquals(edit.getString(R.string.error_edit_password_noinput_birthday), answer());

        pickDate(edit, R.id.tv_birthday, 1979, 5, 6);
        click(edit, R.id.btn_provisional_password);
        // The id and birthday are now well formed, so these two refusals come from the server:
        // first a birthday that does not match, then an id it does not know.
        assertEquals(edit.getString(R.string.error_edit_password_birthday_unmaches), answer());
        type(edit, R.id.login_id, "smallholder99");
        click(edit, R.id.btn_provisional_password);
        assertEquals(edit.getString(R.string.error_edit_password_user_id_not_found), answer());
        assertFalse(edit.isFinishing());
        // smallholder07 still signs in with his own password
        signIn("smallholder07", "Farm1234", ctc.com.gumpremiumclient.MenuActivity.class);
    }
}

/*
 * Tests two dealer flows reached from the menu: a request to register a collector by name and
 * phone, and a dealer manager's direct registration of a user. Every send passes a confirmation
 * answered with yes, and the message answered after it is compared with a string resource.
 * Refusals keep the screen open, and accepted requests return to the menu. The id and password
 * produced by registering a user are then used to sign in as that user.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** A dealer asks for a collector's registration; a dealer manager registers a new user. */
public class UserEntryTest extends AccountTest {

    @Test
    public void dealerAssistantRequestsACollectorsRegistrationOnce() {
        UserEntryRequestActivity request = fromMenu("dealerA0001", "Deal1234", R.string.word_regist_user,
                UserEntryRequestActivity.class);
        send(request, "Budi Santoso", "081234599001");
        assertEquals(request.getString(R.string.msg_finish_request), answer());
        MenuActivity menu = next(request, MenuActivity.class);

        // the server keeps the request: the same one again is refused and the screen stays
        tapMenu(menu, R.string.word_regist_user);
        // The second request is opened from the same menu, so it reuses the first request's
        // session.
        request = awaitNext(menu, UserEntryRequestActivity.class);
        send(request, "Budi Santoso", "081234599001");
        // The same name and phone a second time are refused with the multiple-id error.
        assertEquals(request.getString(R.string.error_user_entry_c_multiple_id), answer());
        assertFalse(request.isFinishing());
    }

    /** The name and phone checks, made after the confirmation. */
    @Test
    public void requestChecks() {
        UserEntryRequestActivity request = fromMenu("dealerA0001", "Deal1234", R.string.word_regist_user,
                UserEntryRequestActivity.class);
        // An empty name with a valid phone isolates the name check; the next call keeps a name and
        // shortens the phone to eight digits.
        send(request, "", "081234599002");
        assertEquals(request.getString(R.string.error_user_entry_request_input_miss_collector_name), answer());
        send(request, "Joko Susilo", "08123459");
        assertEquals(request.getString(R.string.error_user_entry_request_input_miss_collector_phone_number), answer());
    }

    private static void send(UserEntryRequestActivity request, String name, String phone) {
        type(request, R.id.collector_name, name);
        type(request, R.id.collector_telephone_number, phone);
        click(request, R.id.btn_request);
        // The field checks run only after this yes, so every send goes through the confirmation
        // first.
        yes();
    }

    @Test
    public void newUserIsRegisteredAndSignsInWithWhatHeIsSent() {
        UserEntryActivity entry = fromMenu("dealerM0002", "Deal1234", R.string.login_create_user, UserEntryActivity.class);
        // Index 0 of the returned array is used as the user id and index 1 as the password for the
        // sign-in below.
        String[] sent = registerUser(entry, "Tono Wibowo", "081234599101");
        logOut(next(entry, MenuActivity.class));

        // A brand-new user lands on the password change screen, which shows the first-login guide.
        ChangePasswordActivity change = signIn(sent[0], sent[1], ChangePasswordActivity.class);
        assertEquals(change.getString(R.string.msg_first_login), text(change, R.id.message_guide));
    }

    /** Name, phone and factory checks, then a user already registered is refused and the screen stays. */
    @Test
    public void entryChecks() {
        UserEntryActivity entry = fromMenu("dealerM0002", "Deal1234", R.string.login_create_user, UserEntryActivity.class);
        // Resetting the factory to the no-selection label lets the third case reach the factory
        // check.
        selectFactory(entry, entry.getString(R.string.word_no_select_data));
        // Each case holds a name, a phone and the resource name of the expected error, and each
        // case fixes the field the previous one broke. For example, the second case has a name but
        // an 8-digit phone.
        String[][] cases = {{"", "081234599102", "error_user_entry_input_miss_entry_name"},
                {"Yanto", "08123459", "error_user_entry_input_miss_entry_phone_number"},
                {"Yanto", "081234599102", "error_user_entry_noselect_factory_name"}};
        for (String[] c : cases) {
            type(entry, R.id.entry_name, c[0]);
            type(entry, R.id.entry_telephone_number, c[1]);
            click(entry, R.id.btn_entry);
            yes();
            // The resource name doubles as the assertion message, so a failure shows which case
            // broke.
            assertEquals(c[2], string(c[2]), answer());
        }
        type(entry, R.id.entry_name, "Rina Marlina");
        // This phone belongs to an already registered user, so even with a factory chosen the
        // entry is refused as a duplicate.
        type(entry, R.id.entry_telephone_number, "081234520001");
        selectFactory(entry, "PT Karet Jambi");
        click(entry, R.id.btn_entry);
        yes();
        assertEquals(entry.getString(R.string.error_user_entry_d_multiple_id), answer());
        assertFalse(entry.isFinishing());
    }

    private String string(String name) {
        // Resolves a string resource by its name through getIdentifier. An unknown name gives id
        // 0, which getString rejects with Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}

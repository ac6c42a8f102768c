/*
 * Drives the login screen end to end. Valid collector credentials must reach a menu whose buttons
 * are gathered by walking the view tree and checked against the control codes of that role. A
 * wrong password or an empty id must instead show a dialog message and leave the login screen in
 * place.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

public class LoginActivityTest extends GumTestBase {

    @Test
    public void collectorSignsInToTheMenuOfHisControlCodes() {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);

        // Starting from the decor view lets buttons nested at any depth count. The list itself is
        // the failure message, so a missing label shows which buttons were there.
        List<String> buttons = buttonTexts(menu.getWindow().getDecorView());
        assertTrue(buttons.toString(), buttons.contains(menu.getString(R.string.word_gum_trace_cs_data_regist)));
        assertTrue(buttons.contains(menu.getString(R.string.gum_trace_menu_data_list)));
        // code 9 (store-plan factory) is the dealer's, 20 (QR input) the dealer's and the smallholder's
        assertFalse(buttons.contains(menu.getString(R.string.gum_store_plan_factory)));
        assertFalse(buttons.contains(menu.getString(R.string.word_gum_trace_ds_input_qr)));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnLogin() {
        LoginActivity login = launch();
        type(login, R.id.mainEditUserId, "collector001");
        type(login, R.id.mainEditPassword, "Wrong999");
        click(login, R.id.btn_exec_login);

        assertEquals(login.getString(R.string.error_login_unmatch_password), awaitDialogMessage());
        // No started activity and a login screen that is not finishing mean the failed sign-in
        // neither moved on nor closed the screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyIdShowsItsInputError() {
        LoginActivity login = launch();
        // Only the password is typed, so the id field keeps whatever the screen launched with, and
        // the empty-id error is expected.
        type(login, R.id.mainEditPassword, "Coll1234");
        click(login, R.id.btn_exec_login);

        assertEquals(login.getString(R.string.login_error_empty_user_id), awaitDialogMessage());
    }

    /**
     * Collects depth first. A Button adds its own text, a ViewGroup adds its children's texts in
     * index order, and any other view adds nothing. For example, a LinearLayout holding a TextView
     * and two Buttons yields the two button labels in layout order.
     */
    private static List<String> buttonTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(buttonTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

package ctc.com.gumpremiumclient.Sustainability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.UserController.LoginActivity;

/**
 * The sustainability questionnaire, reached from sign-in. smallholder03 sends the whole questionnaire (its
 * assessment is then done); dealerM0001 never sends its last page, so it stays due.
 */
public class QuestionnaireActivityTest extends GumTestBase {

    @Test
    public void smallholderAnswersEveryPageAndSendsToTheFinishPage() {
        QuestionnaireActivity q = openQuestionnaire("smallholder03", "Farm1234");
        awaitPage(q, "Household", 5);
        typeAnswer(q, 0, "Siti Rahayu");
        typeAnswer(q, 1, "4");
        pickDate(q, 2, 2010, 2, 15);
        choose(q, 3, 1);
        choose(q, 4, 0);
        click(q, R.id.btn_next);

        // the farm count leads to one page per farm, up to the farm limit (3)
        awaitPage(q, "Farms", 1);
        typeAnswer(q, 0, "4");
        click(q, R.id.btn_next);
        assertEquals(String.format(q.getString(R.string.word_farm_list_limit_farm), 3), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // no farm: no farm page
        typeAnswer(q, 0, "0");
        click(q, R.id.btn_next);
        awaitPage(q, "Address", 5);
        click(q, R.id.btn_previous);
        awaitPage(q, "Farms", 1);
        typeAnswer(q, 0, "1");
        click(q, R.id.btn_next);
        awaitPage(q, "Farms (1)", 2);
        typeAnswer(q, 0, "350");
        choose(q, 1, 0);
        click(q, R.id.btn_next);

        // back to the farm's page with its saved answer, and on again
        awaitPage(q, "Address", 5);
        click(q, R.id.btn_previous);
        awaitPage(q, "Farms (1)", 2);
        assertEquals("350", text(q, 0));
        click(q, R.id.btn_next);

        awaitPage(q, "Address", 5);
        assertEquals(View.GONE, q.findViewById(R.id.btn_next).getVisibility());
        pickAddress(q, 0, "Indonesia");
        pickAddress(q, 1, "Jambi");
        pickAddress(q, 2, "Muaro Jambi");
        pickAddress(q, 3, "Sekernan");
        pickAddress(q, 4, "Tunas Baru");
        click(q, R.id.btn_regist);

        waitFor("the finish page", () -> q.findViewById(R.id.page_last).getVisibility() == View.VISIBLE);
        assertEquals(q.getString(R.string.word_questionnaire_finish_category), text(q.findViewById(R.id.question_category)));
        click(q, R.id.btn_login);
        next(q, LoginActivity.class);
        // the assessment is done: the next sign-in goes to the menu
        signIn("smallholder03", "Farm1234", MenuActivity.class);
    }

    @Test
    public void aPageIsNotLeftUnansweredAndARefusedPageLogsOut() {
        QuestionnaireActivity q = openQuestionnaire("dealerM0001", "Deal1234");
        awaitPage(q, "Business", 5);
        assertEquals(View.GONE, q.findViewById(R.id.btn_previous).getVisibility());
        typeAnswer(q, 0, "");
        typeAnswer(q, 1, "2");
        pickDate(q, 2, 2015, 5, 1);
        choose(q, 3, 0);
        choose(q, 4, 1);
        click(q, R.id.btn_next);
        assertEquals(q.getString(R.string.error_questionaire_exists_unanswerd), awaitDialogMessage());
        assertFalse(LoaderManager.getInstance(q).hasRunningLoaders());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a number the server does not take: its message, then back to sign-in
        typeAnswer(q, 0, "UD Maju");
        typeAnswer(q, 1, "1234567890");
        click(q, R.id.btn_next);
        assertEquals(q.getString(R.string.error_question_entry_illegal_parameter), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNext(q, LoginActivity.class);
    }

    @Test
    public void everyAnswerTypeComesBackWhenPagingBackAndForth() {
        QuestionnaireActivity q = openQuestionnaire("dealerM0001", "Deal1234");
        awaitPage(q, "Business", 5);
        typeAnswer(q, 0, "UD Karet");
        // a double quote typed in a text answer is dropped; a number answer takes digits
        ((EditText) input(q, 0)).getText().append("\"");
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) input(q, 1)).getInputType());
        typeAnswer(q, 1, "2");
        pickDate(q, 2, 2015, 5, 1);
        choose(q, 3, 1);
        choose(q, 4, 0);
        choose(q, 4, 2);
        click(q, R.id.btn_next);

        // the last page: send instead of next; a lower address level opens once the one above is chosen
        awaitPage(q, "Address", 5);
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_regist).getVisibility());
        assertFalse(input(q, 1).isEnabled());
        pickAddress(q, 0, "Indonesia");
        pickAddress(q, 1, "Jambi");
        pickAddress(q, 2, "Batanghari");
        // choosing another province clears the levels below it
        pickAddress(q, 1, "Sumatera Selatan");
        assertEquals(Arrays.asList("", "Banyuasin"), items((Spinner) input(q, 2)));
        assertFalse(input(q, 3).isEnabled());
        click(q, R.id.btn_previous);

        awaitPage(q, "Business", 5);
        assertEquals("UD Karet", text(q, 0));
        assertEquals("2", text(q, 1));
        assertEquals("2015/06/01", text(q, 2));
        assertTrue(choice(q, 3, 1).isChecked());
        assertEquals(Arrays.asList(true, false, true),
                Arrays.asList(choice(q, 4, 0).isChecked(), choice(q, 4, 1).isChecked(), choice(q, 4, 2).isChecked()));
        click(q, R.id.btn_next);

        awaitPage(q, "Address", 5);
        waitFor("the saved province", () -> "Sumatera Selatan".equals(((Spinner) input(q, 1)).getSelectedItem()));
        assertEquals("Indonesia", ((Spinner) input(q, 0)).getSelectedItem());
        assertTrue(input(q, 2).isEnabled());
        assertFalse(input(q, 3).isEnabled());

        // back goes to the page before, and from the first page to sign-in
        pressBack(q);
        awaitPage(q, "Business", 5);
        pressBack(q);
        next(q, LoginActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in a user whose assessment is due and accepts the notice that leads to the questionnaire. */
    private static QuestionnaireActivity openQuestionnaire(String id, String password) {
        LoginActivity login = launch();
        type(login, R.id.mainEditUserId, id);
        type(login, R.id.mainEditPassword, password);
        click(login, R.id.btn_exec_login);
        assertEquals(login.getString(R.string.dialog_msg_assesment_answer), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitNext(login, QuestionnaireActivity.class);
    }

    /** Waits until the page of the category is built with its inputs and every request is answered. */
    private static void awaitPage(QuestionnaireActivity q, String category, int questions) {
        waitFor("page " + category, () -> !LoaderManager.getInstance(q).hasRunningLoaders()
                && category.equals(text(q.findViewById(R.id.question_category)))
                && items(q).getChildCount() == questions);
    }

    private static void pressBack(QuestionnaireActivity q) {
        q.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static LinearLayout items(QuestionnaireActivity q) {
        return q.findViewById(R.id.page_question_items);
    }

    /** The input of the question at the given place on the page (the view after its question text). */
    private static View input(QuestionnaireActivity q, int question) {
        return ((ViewGroup) items(q).getChildAt(question)).getChildAt(1);
    }

    private static void typeAnswer(QuestionnaireActivity q, int question, String text) {
        ((TextView) input(q, question)).setText(text);
    }

    private static void pickDate(QuestionnaireActivity q, int question, int year, int month, int day) {
        assertTrue(input(q, question).performClick());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The choice (radio button or check box) at the given place. */
    private static CompoundButton choice(QuestionnaireActivity q, int question, int choice) {
        return (CompoundButton) ((ViewGroup) input(q, question)).getChildAt(choice);
    }

    private static void choose(QuestionnaireActivity q, int question, int choice) {
        choice(q, question, choice).setChecked(true);
    }

    private static String text(QuestionnaireActivity q, int question) {
        return text(input(q, question));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    /** Selects the value in an address list once it is loaded. */
    private static void pickAddress(QuestionnaireActivity q, int question, String value) {
        Spinner spinner = (Spinner) input(q, question);
        waitFor(value + " offered", () -> spinner.isEnabled() && items(spinner).contains(value));
        spinner.setSelection(items(spinner).indexOf(value));
        waitFor(value + " chosen", () -> !LoaderManager.getInstance(q).hasRunningLoaders());
    }
}

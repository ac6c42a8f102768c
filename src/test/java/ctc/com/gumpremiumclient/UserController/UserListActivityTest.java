/*
 * Drives the user list screen through its find dialog. Each test sets spinners, text fields or
 * date labels in the dialog, confirms it, then reads rows back through the list view's adapter.
 * The private helpers keep no state of their own but need a set order: openFind waits for the role
 * list before pressing the find button. search waits until the adapter has at least one row. row
 * and column build each row from the adapter, not from views already on screen.
 */
package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** The user list: find conditions and sort orders, one user's details, disabling users. */
public class UserListActivityTest extends AccountTest {

    @Test
    public void dealerManagerFindsHisCollectorsByNameDescendingAndOpensOne() {
        UserListActivity list = fromMenu("dealerM0002", "Deal1234", R.string.word_user_list_access_status,
                UserListActivity.class);
        AlertDialog find = openFind(list);
        select(find, R.id.spinner_find_role, "Collector");
        // select matches items by their shown text, so the sort order is found through the same
        // string resource the screen uses.
        select(find, R.id.sp_sort_oder_name, list.getString(R.string.word_sort_order_desc));
        search(list, find);

        // Descending by name gives Rudi, Eko, Dedi, Andi. Position 3 is therefore the last row,
        // whose details the test expects to belong to collector001.
        assertEquals(Arrays.asList("Rudi Hartono", "Eko Prasetyo", "Dedi Kurniawan", "Andi Saputra"), column(list, R.id.col2));
        row(list, 3).findViewById(R.id.col2).performClick();
        AlertDialog details = latest();
        assertEquals("collector001", ((TextView) details.findViewById(R.id.tv_login_id)).getText().toString());
        assertEquals("Collector", ((TextView) details.findViewById(R.id.tv_role)).getText().toString());
        assertEquals(list.getString(R.string.word_user_list_status_valid),
                ((TextView) details.findViewById(R.id.tv_status)).getText().toString());
        // isShown is false unless the view and all its ancestors are visible, so this checks that
        // a collector's details hide the group.
        assertFalse(details.findViewById(R.id.tv_group).isShown());
    }

    @Test
    public void disabledUserIsShownDisabledInTheNextSearch() {
        UserEntryActivity entry = fromMenu("dealerM0002", "Deal1234", R.string.login_create_user, UserEntryActivity.class);
        // Element 0 of what registerUser returns is taken as the new user's login id.
        String id = registerUser(entry, "Wawan Setiadi", "081234599301")[0];
        MenuActivity menu = next(entry, MenuActivity.class);
        tapMenu(menu, R.string.word_user_list_access_status);
        UserListActivity list = awaitNext(menu, UserListActivity.class);
        AlertDialog find = openFind(list);
        ((TextView) find.findViewById(R.id.ed_find_login_id)).setText(id);
        search(list, find);
        CheckBox tick = row(list, 0).findViewById(R.id.col1);
        // Before disabling, the row's box can be ticked and is not ticked.
        assertTrue(tick.isEnabled());
        assertFalse(tick.isChecked());

        tick.setChecked(true);
        click(list, R.id.btn_disable);
        assertEquals(list.getString(R.string.word_user_list_confirm_disable), answer());
        waitFor("the change", () -> shown(list, R.id.tv_message_disabled_id));
        // the search runs again: the row comes back ticked and locked
        waitFor("the search again", () -> count(list) == 1 && !row(list, 0).findViewById(R.id.col1).isEnabled());
        // After the new search the box stays ticked but is locked, so a disabled user shows as
        // checked rather than empty.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.col1)).isChecked());
    }

    /**
     * A collector finds his smallholders by group and status (a role filter is for the others), sorted
     * by name; a last-login "to" before "from" is refused; disabling needs a valid user ticked; clear empties.
     */
    @Test
    public void collectorsConditionsDateOrderAndChecks() {
        UserListActivity list = fromMenu("collector001", "Coll1234", R.string.word_user_list_access_status,
                UserListActivity.class);
        // A collector's list has a fourth column, which row 88 reads as the group.
        assertTrue(shown(list, R.id.title_col4));
        AlertDialog find = openFind(list);
        assertFalse(find.findViewById(R.id.role1).isShown());
        assertTrue(find.findViewById(R.id.group1).isShown());
        select(find, R.id.spinner_find_group, "2");
        select(find, R.id.sp_sort_oder_name, list.getString(R.string.word_sort_order_asc));
        search(list, find);
        assertEquals(Arrays.asList("Joko Widodo", "Nur Hidayah", "Sri Lestari", "Wati Susanti"), column(list, R.id.col2));
        assertEquals(Arrays.asList("2", "2", "2", "2"), column(list, R.id.col4));

        find = openFind(list);
        select(find, R.id.spinner_find_group, "3");
        select(find, R.id.spinner_find_status, list.getString(R.string.word_user_list_status_invalid));
        // November 1 as "from" and October 1 as "to" puts "to" a month before "from", which must
        // be refused.
        pick(find, R.id.tv_last_login_dt_from, 2024, 11, 1);
        pick(find, R.id.tv_last_login_dt_to, 2024, 10, 1);
        assertEquals(list.getString(R.string.msg_no_input_date_check_entry), answer());
        // The refused "to" label is left empty, so the search below runs without an upper date
        // bound.
        assertEquals("", ((TextView) find.findViewById(R.id.tv_last_login_dt_to)).getText().toString());
        search(list, find);
        assertEquals(Arrays.asList("Agus Setiawan"), column(list, R.id.col2));

        // the only row is disabled already, so nothing valid is ticked
        click(list, R.id.btn_disable);
        // The only row is not a valid user, so pressing disable gives the not-ticked error instead
        // of a confirmation.
        assertEquals(list.getString(R.string.error_user_list_not_check), answer());
        click(list, R.id.btn_find_clear);
        // count also gives 0 when the adapter is null, so this passes whether clear empties the
        // adapter or removes it.
        assertEquals(0, count(list));
    }

    private static AlertDialog openFind(UserListActivity list) {
        // A static list on HttpRoleMasterHelper is read directly. The find button is pressed only
        // once that list is non-null and non-empty.
        waitFor("the role list", () -> ctc.com.gumpremiumclient.Logic.HttpRoleMasterHelper.roleList != null
                && !ctc.com.gumpremiumclient.Logic.HttpRoleMasterHelper.roleList.isEmpty());
        click(list, R.id.btn_find_settings);
        return latest();
    }

    private static void search(UserListActivity list, AlertDialog find) {
        find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for at least one row means this helper suits only searches expected to return
        // rows. Every search in this file expects one or more.
        waitFor("the list", () -> count(list) > 0);
    }

    private static void select(AlertDialog dialog, int spinnerId, String item) {
        Spinner spinner = dialog.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        // If no item matches, the test fails here and names the missing text, instead of going on
        // with the previous selection.
        throw new AssertionError("no " + item);
    }

    /** Picks a date in the list's own date dialog (month 1-12). */
    private static void pick(AlertDialog find, int labelId, int year, int month, int day) {
        find.findViewById(labelId).performClick();
        AlertDialog picker = latest();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper, so the label or a refusal dialog is in place
        // before the next step reads it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int count(UserListActivity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.lv_user_data_list)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static View row(UserListActivity list, int position) {
        ListView view = list.findViewById(R.id.lv_user_data_list);
        // The adapter builds the row with no view to recycle, rather than the row being looked up
        // among the list's children. This works whether or not that position has been laid out.
        return view.getAdapter().getView(position, null, view);
    }

    private static List<String> column(UserListActivity list, int id) {
        List<String> texts = new ArrayList<>();
        // count is re-read on each pass, so the loop follows the adapter's current size.
        for (int i = 0; i < count(list); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}

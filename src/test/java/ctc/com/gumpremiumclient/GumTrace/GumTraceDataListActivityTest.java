/*
 * Drives the gum trade-history screen for a dealer and for a collector: the find dialog's dates,
 * truck, factory and sort orders, the detail dialog and the group dialog. The package-visible
 * static helpers here are also imported by the collection-history and store-plan tests. Each
 * search goes the same way: open the dialog from its button, set fields, press the positive
 * button, then settle until the loaders finish, and read rows that are built fresh from the list's
 * adapter. The expected values come from the data the test server starts each test with.
 */
package ctc.com.gumpremiumclient.GumTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** Gum trade history: the dealer's and the collector's views, the find dialog and the detail dialogs. */
public class GumTraceDataListActivityTest extends GumTestBase {

    /**
     * Dealer view over 2025/01/01 to 2025/02/28: four trades, the truck in the second column,
     * collector and date in the seventh and eighth, and the sixth column hidden.
     */
    @Test
    public void dealerFindsTheTradesOfAPeriodAndOpensTheirDetails() {
        GumTraceDataListActivity list = openList("dealerM0002", "Deal1234");

        AlertDialog find = openFind(list);
        pickDate(list, find, R.id.tv_confirm_date_from, 2025, 1, 1);
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 2, 28);
        search(list, find);

        // the organisation's trades of the period, newest first (the dialog's date order starts descending);
        // the dealer sees truck, amount, collector and date
        assertEquals("[BH 9012 EF, BH 5678 CD, BH 1234 AB, BH 1234 AB]", column(list, R.id.col2).toString());
        // Row 1 is the second-newest trade, BH 5678 CD, whose amount is 150.
        List<View> rows = rows(list);
        assertEquals("150", text(rows.get(1), R.id.col4));
        assertEquals("Andi Saputra", text(rows.get(1), R.id.col7));
        assertEquals("2025/02/10 04:15:00", text(rows.get(1), R.id.col8));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.col6).getVisibility());

        // The last row is the oldest trade; tapping its amount cell opens that trade's detail
        // dialog.
        rows.get(3).findViewById(R.id.col4).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("BH 1234 AB", text(detail, R.id.tv_truck_number));
        assertEquals("PT Karet Jambi", text(detail, R.id.tv_user_factory));
        assertEquals("Sumber Jaya Dealer", text(detail, R.id.tv_dealer_organization_name));
        assertEquals("Rina Marlina", text(detail, R.id.tv_dealer_name));
        assertEquals("Andi Saputra", text(detail, R.id.tv_collector_name));
        // The group line of the detail is hidden for a dealer, while the collector's detail below
        // hides the collector name instead.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_group).getVisibility());
    }

    /**
     * Collector view: the truck text "1234" with only an end date leaves two rows, and the truck
     * column is replaced by a group column.
     */
    @Test
    public void collectorOpensATradesSmallholdersFromItsGroup() {
        GumTraceDataListActivity list = openList("collector001", "Coll1234");

        AlertDialog find = openFind(list);
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 12, 31);
        type(find, R.id.ed_find_truck_number, "1234");
        select(find, R.id.sp_sort_oder_confirm_date, 1);
        search(list, find);

        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("118", text(rows.get(0), R.id.col4));
        assertEquals("1", text(rows.get(0), R.id.group_col));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.col2).getVisibility());

        // Tapping the group cell opens the detail, and tapping the detail's group line opens a
        // further dialog listing that group's smallholders.
        rows.get(0).findViewById(R.id.group_col).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, detail.findViewById(R.id.tv_collector_name).getVisibility());
        detail.findViewById(R.id.tv_group).performClick();

        AlertDialog group = ShadowAlertDialog.getLatestAlertDialog();
        ListView smallholders = group.findViewById(R.id.lv_gum_trace_data_list_group);
        List<String> names = new ArrayList<>();
        for (View row : rows(smallholders)) {
            names.add(text(row, R.id.col1) + "|" + text(row, R.id.col2) + "|" + text(row, R.id.col3) + "|" + text(row, R.id.col4));
        }
        assertEquals(2, names.size());
        // Checks only that the name and the amount 70 appear somewhere in the joined rows, not
        // that they sit in the same row.
        assertTrue(names.toString(), names.toString().contains("Siti Rahayu") && names.toString().contains("70"));
    }

    /**
     * The truck kept in the local database shows up in the truck picker, and the find conditions
     * survive reopening the dialog until clear is pressed.
     */
    @Test
    public void pickedTruckFactoryAndSortOrdersReachTheSearchAndClearForgetsThem() {
        GumTraceDataListActivity list = openList("dealerM0002", "Deal1234");
        // the truck this dealer's phone used last, as his approval keeps it
        try (GumOpenHelper db = new GumOpenHelper(list)) {
            // Closing the helper at the end of the try block lets the screen's own database access
            // open it afresh.
            db.addTruckNumber("dealerM0002", "BH 5678 CD");
        }

        AlertDialog find = openFind(list);
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 12, 31);
        assertTrue(find.findViewById(R.id.btn_select_truck_number).performClick());
        ListView trucks = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_track_no_list);
        // Entry 0 of the truck list is the no-selection word, so the stored truck sits at position
        // 1.
        assertEquals(list.getString(R.string.word_no_select_data), trucks.getAdapter().getItem(0));
        shadowOf(trucks).performItemClick(1);
        // The condition is already true, so this only idles the main looper once, letting the list
        // dialog close and fill the truck field.
        waitFor("the truck list to close", () -> true);
        assertEquals("BH 5678 CD", text(find, R.id.ed_find_truck_number));
        search(list, find);
        // The single amount is the 150 trade of BH 5678 CD seen in the dealer test.
        assertEquals("[150]", column(list, R.id.col4).toString());

        // the conditions are kept: the dialog shows them again
        find = openFind(list);
        assertEquals("BH 5678 CD", text(find, R.id.ed_find_truck_number));
        // Taps the clear icon next to the truck field, then sets the factory and both sort orders;
        // with amount order 1 and date order 0 the rows come 95 then 118, and amount order 2 below
        // reverses them.
        assertTrue(find.findViewById(R.id.iv_clear_truck_number).performClick());
        Spinner factories = find.findViewById(R.id.sp_user_factory);
        // Position 0 is the no-selection word, so a factory is looked up by its text.
        assertEquals(list.getString(R.string.word_no_select_data), factories.getItemAtPosition(0));
        select(find, R.id.sp_user_factory, indexOf(factories, "PT Karet Jambi"));
        select(find, R.id.sp_sort_oder_gum_amount, 1);
        select(find, R.id.sp_sort_oder_confirm_date, 0);
        search(list, find);
        assertEquals("[95, 118]", column(list, R.id.col4).toString());

        find = openFind(list);
        assertEquals("PT Karet Jambi", ((Spinner) find.findViewById(R.id.sp_user_factory)).getSelectedItem());
        select(find, R.id.sp_sort_oder_gum_amount, 2);
        search(list, find);
        assertEquals("[118, 95]", column(list, R.id.col4).toString());

        // clear forgets them: the list empties and the dialog opens empty again
        click(list, R.id.btn_find_clear);
        // After clear the adapter holds no rows, and the factory spinner is back at its
        // no-selection position.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_gum_trace_data_list)).getAdapter().getCount());
        find = openFind(list);
        assertEquals(0, ((Spinner) find.findViewById(R.id.sp_user_factory)).getSelectedItemPosition());
    }

    /**
     * A refused end date is emptied while the start date is kept, and a valid range with no trades
     * ends in a message dialog.
     */
    @Test
    public void anEndDateBeforeTheStartIsRefusedAndAnEmptyResultSaysSo() {
        GumTraceDataListActivity list = openList("dealerM0002", "Deal1234");

        AlertDialog find = openFind(list);
        pickDate(list, find, R.id.tv_confirm_date_from, 2025, 2, 1);
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 1, 31);
        assertEquals(list.getString(R.string.msg_no_input_date_check_entry), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2025/02/01", text(find, R.id.tv_confirm_date_from));
        assertEquals("", text(find, R.id.tv_confirm_date_to));

        // the same day as both bounds is a valid range; no trade was approved on 2025/02/01
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 2, 1);
        assertEquals("2025/02/01", text(find, R.id.tv_confirm_date_to));
        search(list, find);
        assertEquals(list.getString(R.string.error_gum_history_list_nodata), awaitDialogMessage());
    }

    // ------------------------------------------------------------------ helpers

    private GumTraceDataListActivity openList(String id, String password) {
        // Returns only after the list's loaders finish, so each test starts from a settled screen.
        MenuActivity menu = signIn(id, password, MenuActivity.class);
        GumTraceDataListActivity list = openMenuEntry(menu, R.string.gum_trace_menu_data_list, GumTraceDataListActivity.class);
        settle(list);
        return list;
    }

    /** Taps the menu button with that text and returns the screen it opens. */
    static <T extends Activity> T openMenuEntry(MenuActivity menu, int textId, Class<T> type) {
        tapMenu(menu, textId);
        return awaitNext(menu, type);
    }

    /** Waits until the screen's loaders have all answered. */
    static void settle(FragmentActivity activity) {
        // Polls through waitFor, which idles the main looper and checks every 20 ms for up to 30
        // seconds before failing.
        waitFor("the loaders of " + activity.getClass().getSimpleName(),
                () -> !LoaderManager.getInstance(activity).hasRunningLoaders());
    }

    private static AlertDialog openFind(GumTraceDataListActivity list) {
        click(list, R.id.btn_find_settings);
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        // Makes sure the latest dialog is the find dialog and not an earlier message or picker.
        assertNotNull(find.findViewById(R.id.sp_sort_oder_confirm_date));
        return find;
    }

    /**
     * Takes any FragmentActivity, because settle needs only the activity's LoaderManager.
     */
    private static void search(FragmentActivity list, AlertDialog find) {
        find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(list);
    }

    /** Opens the date picker from the given field, sets the day and applies it. */
    static void pickDate(Activity activity, AlertDialog find, int fieldId, int year, int month, int day) {
        assertTrue(find.findViewById(fieldId).performClick());
        // DatePicker months count from zero, so a call with month 2 and day 28 sets
        // updateDate(year, 1, 28), which is February 28.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only waits for the picker to close; when the date is refused, the message dialog that
        // follows is left to the caller.
        waitFor("the picker to close", () -> !picker.isShowing());
    }

    /**
     * Sets the position directly and does not wait for the spinner to report it, unlike the
     * store-plan test's choose.
     */
    static void select(AlertDialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
    }

    /**
     * For fields inside a dialog; callers in this package reach it by its class name, as the
     * collection test does.
     */
    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Compares with equals against each item, so only an item equal to the string matches; if the
     * text appears twice the first position wins, and if it is missing the test fails.
     */
    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return i;
        throw new AssertionError(item + " not offered");
    }

    private static List<View> rows(Activity activity) {
        return rows((ListView) activity.findViewById(R.id.lv_gum_trace_data_list));
    }

    /**
     * Each row is a new view from getView with no recycled view, so it reflects the adapter's data
     * even for rows off screen; with no adapter the list is empty.
     */
    static List<View> rows(ListView listView) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, listView));
        return rows;
    }

    /**
     * Gives one entry per row, the text of the given cell, in adapter order.
     */
    private static List<String> column(Activity activity, int id) {
        List<String> values = new ArrayList<>();
        for (View row : rows(activity)) values.add(text(row, id));
        return values;
    }
}

/*
 * Drives the incentive trade history list for a dealer and a collector through the find dialog,
 * checking filters, sort order, column visibility per role, and the detail dialog. Each test signs
 * in, opens the screen from the menu, and waits until the screen's loaders finish. After that it
 * sets dialog fields, runs the search, and reads row views built straight from the adapter. The
 * static helpers at the end are shared with the smallholder and collector payment list test. Among
 * them, listLimit reaches into the running GumServer by reflection to lower the row cap that
 * triggers the exceed message.
 */
package ctc.com.gumpremiumclient.IncentiveTrade;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import gumserver.GumServer;

public class IncentiveTradeHistoryListActivityTest extends GumTestBase {

    @Test
    public void dealerFindsTheTradesOfAPickedTruckAndFactorySortedByAmountAndOpensOne() {
        // a truck number the assistant entered at an earlier approval
        new GumOpenHelper(app).addTruckNumber("dealerA0001", "BH 1234 AB");
        IncentiveTradeHistoryListActivity list = openList("dealerA0001", "Deal1234", R.string.word_insentive_list,
                IncentiveTradeHistoryListActivity.class);
        // For a dealer, the fifth column header of the list is hidden, and each row's fifth cell
        // is hidden to match.
        assertEquals(View.GONE, list.findViewById(R.id.title_col5).getVisibility());

        AlertDialog find = findDialog(list);
        assertEquals(View.GONE, find.findViewById(R.id.dealer_org1).getVisibility());
        find.findViewById(R.id.btn_gum_track_no).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1" + list.getString(R.string.word_count_unit), text(picker, R.id.tv_count));
        ((ListView) picker.findViewById(R.id.lv_track_no_list)).performItemClick(null, 1, 1);
        idle(list);
        assertEquals("BH 1234 AB", text(find, R.id.ed_gum_track_no));
        ((Spinner) find.findViewById(R.id.sp_plan_factory)).setSelection(1);
        ((Spinner) find.findViewById(R.id.sp_sort_oder_trade_amount)).setSelection(2);
        ListView rows = search(list, find, R.id.lv_incentive_trade_history_data_list);

        assertEquals(2, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("118", text(first, R.id.col4));
        assertEquals("95", text(row(rows, 1), R.id.col4));
        assertEquals("PT Karet Jambi", text(first, R.id.col3));
        assertEquals("2025/01/05 03:10:00", text(first, R.id.col8));
        assertEquals(View.GONE, first.findViewById(R.id.col5).getVisibility());

        first.findViewById(R.id.col6).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("BH 1234 AB", text(detail, R.id.tv_truck_no));
        assertEquals("Rina Marlina", text(detail, R.id.tv_assistant_name));
        assertEquals("Andi Saputra", text(detail, R.id.tv_collector_name));
        assertEquals("2025/01/31 00:00:00", text(detail, R.id.tv_incentive_transfer_date));
        // a dealer sees neither the receiving dealer nor the amount paid out
        assertEquals(View.GONE, detail.findViewById(R.id.tv_receipt_dealer_org).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_pay_amount).getVisibility());
    }

    @Test
    public void collectorsTradeDateRangeAndNameGoAsConditionsAndTheDetailShowsHisPay() {
        IncentiveTradeHistoryListActivity list = openList("collector001", "Coll1234", R.string.word_insentive_list,
                IncentiveTradeHistoryListActivity.class);
        // The collector's list hides the seventh column header, and the find dialog hides its own
        // collector name field.
        assertEquals(View.GONE, list.findViewById(R.id.title_col7).getVisibility());

        AlertDialog find = findDialog(list);
        assertEquals(View.GONE, find.findViewById(R.id.collector_name1).getVisibility());
        pickDate(list, find, R.id.tv_trade_date_from, 2025, 1, 20);
        pickDate(list, find, R.id.tv_trade_date_to, 2025, 1, 20);
        ((TextView) find.findViewById(R.id.ed_find_assistant)).setText("  rina ");
        ListView rows = search(list, find, R.id.lv_incentive_trade_history_data_list);

        assertEquals(1, rows.getAdapter().getCount());
        View only = row(rows, 0);
        assertEquals("95", text(only, R.id.col4));
        assertEquals("Sumber Jaya Dealer", text(only, R.id.col5));
        only.findViewById(R.id.col2).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sumber Jaya Dealer", text(detail, R.id.tv_receipt_dealer_org));
        assertEquals("4750", text(detail, R.id.tv_pay_amount));
        // The collector's detail shows the receiving dealer and his pay but hides the collector
        // name.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_collector_name).getVisibility());
    }

    @Test
    public void anEndDateBeforeItsStartIsDroppedWithItsMessage() {
        IncentiveTradeHistoryListActivity list = openList("collector001", "Coll1234", R.string.word_insentive_list,
                IncentiveTradeHistoryListActivity.class);
        AlertDialog find = findDialog(list);

        pickDate(list, find, R.id.tv_trade_date_from, 2025, 2, 10);
        // An end date one day before the start raises the entry-date message and clears only the
        // date just picked, so the start survives.
        pickDate(list, find, R.id.tv_trade_date_to, 2025, 2, 9);
        assertEquals(list.getString(R.string.msg_no_input_date_check_entry), awaitDialogMessage());
        assertEquals("2025/02/10", text(find, R.id.tv_trade_date_from));
        assertEquals("", text(find, R.id.tv_trade_date_to));

        pickDate(list, find, R.id.tv_insentive_date_to, 2025, 1, 31);
        // Here the start is picked after the end, and again the field just picked is emptied while
        // the other keeps its value.
        pickDate(list, find, R.id.tv_insentive_date_from, 2025, 2, 1);
        assertEquals(list.getString(R.string.msg_no_input_date_check_distribution), awaitDialogMessage());
        assertEquals("", text(find, R.id.tv_insentive_date_from));
        assertEquals("2025/01/31", text(find, R.id.tv_insentive_date_to));
    }

    @Test
    public void noMatchAnswersNoDataAndTooManyRowsAreShownWithTheExceedMessage() throws Exception {
        IncentiveTradeHistoryListActivity list = openList("collector001", "Coll1234", R.string.word_insentive_list,
                IncentiveTradeHistoryListActivity.class);
        AlertDialog find = findDialog(list);
        ((TextView) find.findViewById(R.id.ed_find_assistant)).setText("nobody");
        ListView rows = search(list, find, R.id.lv_incentive_trade_history_data_list);
        assertEquals(list.getString(R.string.error_incentive_history_list_nodata), awaitDialogMessage());
        assertEquals(0, rows.getAdapter().getCount());

        find = findDialog(list);
        ((TextView) find.findViewById(R.id.ed_find_assistant)).setText("");
        // A cap of 1 with the name cleared makes the full result overflow; the finally block puts
        // the old cap back whatever the search does.
        int limit = listLimit(1);
        try {
            rows = search(list, find, R.id.lv_incentive_trade_history_data_list);
        } finally {
            listLimit(limit);
        }
        assertEquals(list.getString(R.string.error_incentive_history_list_exceed_max_number), awaitDialogMessage());
        assertEquals(1, rows.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Sets how many rows the server answers at most (the rest makes its exceed code) and returns the old limit. */
    static int listLimit(int limit) throws Exception {
        // GumServer keeps its request handler in a private field, and that handler keeps its data
        // in a private JSONObject field, so both are opened by reflection.
        Field apiField = GumServer.class.getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(server());
        Field dbField = api.getClass().getDeclaredField("db");
        dbField.setAccessible(true);
        // The read and the write happen while holding the handler object's monitor, so they
        // complete as one step relative to other code locking that object.
        synchronized (api) {
            JSONObject db = (JSONObject) dbField.get(api);
            // 50 is returned when no cap was ever stored; optInt also reads back the string form
            // written below.
            int old = db.optInt("listLimit", 50);
            db.put("listLimit", String.valueOf(limit));
            return old;
        }
    }

    /** Signs in, taps the menu entry and waits for the screen's start requests. */
    static <T extends Activity> T openList(String id, String password, int entry, Class<T> type) {
        MenuActivity menu = signIn(id, password, MenuActivity.class);
        tapMenu(menu, entry);
        T list = awaitNext(menu, type);
        idle(list);
        return list;
    }

    static void idle(Activity activity) {
        // The screen's requests run as loaders, so no running loader means every answer has
        // arrived; the cast requires a FragmentActivity.
        waitFor("the requests", () -> !LoaderManager.getInstance((FragmentActivity) activity).hasRunningLoaders());
    }

    static AlertDialog findDialog(Activity list) {
        list.findViewById(R.id.btn_find_settings).performClick();
        // Each call opens a new dialog, so callers fetch it again before each later search.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a date field of the find dialog, sets the picker and applies it. */
    static void pickDate(Activity list, AlertDialog find, int field, int year, int month, int day) {
        find.findViewById(field).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(list);
    }

    /** Runs the find dialog's search and returns the list once the answer is shown. */
    static ListView search(Activity list, AlertDialog find, int listId) {
        find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(list);
        return list.findViewById(listId);
    }

    static View row(ListView rows, int position) {
        // Passing no view to reuse makes the adapter build and fill a new row, which is read
        // directly without laying out the ListView.
        return rows.getAdapter().getView(position, null, rows);
    }

}

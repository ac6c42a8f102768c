/*
 * Drives the collection-history screen through sign-in, its menu entry and its find dialog, for a
 * collector and for a smallholder. Each test fills the dialog with the shared helpers of
 * GumTraceDataListActivityTest, presses search, waits for the loaders and then compares the list's
 * rows joined into strings. The local openFind and search differ from that class's versions only
 * in the activity type they take.
 */
package ctc.com.gumpremiumclient.GumTrace;

import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.indexOf;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.openMenuEntry;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.pickDate;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.rows;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.select;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.settle;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** Collection history: the collector's and the smallholder's views of each smallholder's part of the trades. */
public class GumTraceCsDataListActivityTest extends GumTestBase {

    /**
     * Collector view: January 2025 and the name text "siti" narrow the list to two rows, and the
     * third column is hidden for a collector.
     */
    @Test
    public void collectorFindsOneSmallholdersCollectionsOfAMonth() {
        GumTraceCsDataListActivity list = openList("collector001", "Coll1234");

        AlertDialog find = openFind(list);
        pickDate(list, find, R.id.tv_confirm_date_from, 2025, 1, 1);
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 1, 31);
        // Written with its class name because the type(Activity, int, String) inherited from
        // GumTestBase hides any static import of that name inside this class.
        GumTraceDataListActivityTest.type(find, R.id.ed_find_smallholder, "siti");
        search(list, find);

        // newest first: the dialog's date order starts descending
        assertEquals("[2025/01/19 02:00:00|40 " + list.getString(R.string.word_gum_amount_unit) + "|1|Siti Rahayu|20250105|20250119,"
                + " 2025/01/04 02:00:00|70 " + list.getString(R.string.word_gum_amount_unit) + "|1|Siti Rahayu|20241205|20250104]",
                cells(list, R.id.col1, R.id.col2, R.id.col4, R.id.col5, R.id.col6, R.id.col7).toString());
        // The row here is built fresh by rows(), so this checks the visibility that the adapter
        // sets, not the visibility of a view on screen.
        assertEquals(View.GONE, rows((ListView) list.findViewById(R.id.lv_gum_trace_data_list)).get(0).findViewById(R.id.col3).getVisibility());
    }

    /**
     * A smallholder gets no group or smallholder fields in the dialog, and his rows show the
     * collector in the third column.
     */
    @Test
    public void smallholderSeesHisOwnCollectionsWithTheirCollector() {
        GumTraceCsDataListActivity list = openList("smallholder01", "Farm1234");

        AlertDialog find = openFind(list);
        assertEquals(View.GONE, find.findViewById(R.id.group1_area).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.smallholder1_area).getVisibility());
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 2, 28);
        // Sort position 1 gives oldest first, as the expected string below shows: 2025/01/04, then
        // 01/19, then 02/09.
        select(find, R.id.sp_sort_oder_confirm_date, 1);
        search(list, find);

        // Each amount is shown with the unit word; the replace strips " unit" so that only the
        // numbers are compared.
        assertEquals("[2025/01/04 02:00:00|70|Andi Saputra, 2025/01/19 02:00:00|40|Andi Saputra, 2025/02/09 02:00:00|60|Andi Saputra]",
                cells(list, R.id.col1, R.id.col2, R.id.col3).toString().replace(" " + list.getString(R.string.word_gum_amount_unit), ""));
    }

    /**
     * A refused end date is emptied while the start stays at 2025/02/01, so the search below
     * covers February 1 to 28.
     */
    @Test
    public void groupAndNameOrderReachTheSearchAndAnEndBeforeTheStartIsRefused() {
        GumTraceCsDataListActivity list = openList("collector001", "Coll1234");

        AlertDialog find = openFind(list);
        pickDate(list, find, R.id.tv_confirm_date_from, 2025, 2, 1);
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 1, 1);
        assertEquals(list.getString(R.string.msg_no_input_date_check_entry), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", text(find, R.id.tv_confirm_date_to));
        pickDate(list, find, R.id.tv_confirm_date_to, 2025, 2, 28);

        // The group spinner's items are looked up by text because their positions depend on what
        // the screen loaded.
        select(find, R.id.sp_find_group, indexOf((Spinner) find.findViewById(R.id.sp_find_group), "1"));
        select(find, R.id.sp_sort_oder_confirm_date, 0);
        // With smallholder order 2 the rows come Siti before Bambang, the reverse of alphabetical
        // order.
        select(find, R.id.sp_sort_oder_smallholder, 2);
        search(list, find);
        assertEquals("[Siti Rahayu|60, Bambang Sutrisno|65]",
                cells(list, R.id.col5, R.id.col2).toString().replace(" " + list.getString(R.string.word_gum_amount_unit), ""));

        // no collection in group 2
        find = openFind(list);
        select(find, R.id.sp_find_group, indexOf((Spinner) find.findViewById(R.id.sp_find_group), "2"));
        search(list, find);
        // The empty result is reported in a message dialog and not as an empty list alone.
        assertEquals(list.getString(R.string.error_cs_gum_history_list_nodata), awaitDialogMessage());
    }

    /**
     * Returns only after the screen's loaders have answered, so the first load cannot land in the
     * middle of a test step.
     */
    private GumTraceCsDataListActivity openList(String id, String password) {
        MenuActivity menu = signIn(id, password, MenuActivity.class);
        GumTraceCsDataListActivity list = openMenuEntry(menu, R.string.word_gum_trace_cs_data_list, GumTraceCsDataListActivity.class);
        settle(list);
        return list;
    }

    /**
     * Relies on the find button showing its dialog at once, so that the latest alert dialog is
     * that dialog.
     */
    private static AlertDialog openFind(GumTraceCsDataListActivity list) {
        click(list, R.id.btn_find_settings);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The positive button starts the search, and settle waits for its loader before the rows are
     * read.
     */
    private static void search(GumTraceCsDataListActivity list, AlertDialog find) {
        find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(list);
    }

    /**
     * Gives one string per row, with the given cells joined by "|" in the order of the ids.
     */
    private static List<String> cells(GumTraceCsDataListActivity list, int... ids) {
        List<String> out = new ArrayList<>();
        for (View row : rows((ListView) list.findViewById(R.id.lv_gum_trace_data_list))) {
            StringBuilder b = new StringBuilder();
            // The separator depends on the builder being empty, so if the first cell is empty the
            // second cell is appended without a "|" before it.
            for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(text(row, id));
            out.add(b.toString());
        }
        return out;
    }
}

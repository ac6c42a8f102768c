/*
 * Checks the screen listing incentive payments for a smallholder or a collector against the
 * running test server. It reuses the sign-in, find-dialog, date-picking, search and row helpers of
 * the other history list test. Each test opens the list, fills the find dialog and runs a search.
 * It then reads the row views, the detail dialog, or the message dialog the screen raises.
 */
package ctc.com.gumpremiumclient.IncentiveTrade;

import static ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivityTest.findDialog;
import static ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivityTest.listLimit;
import static ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivityTest.openList;
import static ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivityTest.pickDate;
import static ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivityTest.row;
import static ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivityTest.search;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.R;

public class IncentiveTradeCsHistoryListActivityTest extends GumTestBase {

    @Test
    public void smallholderSeesHisPartsNewestFirstAndOpensOne() {
        // The smallholder account reaches this screen from the same menu helper as the trade list,
        // with the entry label choosing which screen opens.
        IncentiveTradeCsHistoryListActivity list = openList("smallholder01", "Farm1234", R.string.word_insentive_cs_list,
                IncentiveTradeCsHistoryListActivity.class);
        AlertDialog find = findDialog(list);
        // Before the user touches anything, the trade date sort spinner already holds the
        // descending choice, so the first search lists the newest payment first.
        assertEquals(list.getString(R.string.word_sort_order_desc),
                ((Spinner) find.findViewById(R.id.sp_sort_oder_trade_date)).getSelectedItem());
        ListView rows = search(list, find, R.id.lv_incentive_trade_history_data_list);

        // Only two payments belong to this smallholder; the 40 kg row sorting ahead of the 70 kg
        // row shows the default descending order at work.
        assertEquals(2, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("40 kg", text(first, R.id.col2));
        assertEquals("Andi Saputra", text(first, R.id.col3));
        assertEquals("2025/01/19", text(first, R.id.col4));
        assertEquals("2025/02/28", text(first, R.id.col5));
        assertEquals("70 kg", text(row(rows, 1), R.id.col2));

        // Tapping a cell of a row opens that row's detail dialog, read here as the latest dialog
        // Robolectric has seen.
        first.findViewById(R.id.col4).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("40 kg", text(detail, R.id.tv_trade_amount));
        assertEquals("Andi Saputra", text(detail, R.id.tv_collector_name));
        assertEquals("8000", text(detail, R.id.tv_pay_amount));
    }

    @Test
    public void collectorsIncentiveDateRangeWithNoPaymentAnswersNoDataAndTooManyRowsTheExceedMessage() throws Exception {
        IncentiveTradeCsHistoryListActivity list = openList("collector001", "Coll1234", R.string.word_insentive_cs_list,
                IncentiveTradeCsHistoryListActivity.class);
        AlertDialog find = findDialog(list);
        // The helper takes months counted from 1, so 2 means February; this range holds no payment
        // for the collector.
        pickDate(list, find, R.id.tv_insentive_date_from, 2025, 2, 1);
        pickDate(list, find, R.id.tv_insentive_date_to, 2025, 2, 27);
        ListView rows = search(list, find, R.id.lv_incentive_trade_history_data_list);
        // An empty answer shows the no-data message and leaves the adapter with zero rows.
        assertEquals(list.getString(R.string.error_cs_incentive_history_list_nodata), awaitDialogMessage());
        assertEquals(0, rows.getAdapter().getCount());

        // A fresh find dialog is opened for the second search, and the cross icons empty both
        // payment date fields so no range is sent.
        find = findDialog(list);
        find.findViewById(R.id.iv_clear_insentive_date_from).performClick();
        find.findViewById(R.id.iv_clear_insentive_date_to).performClick();
        // The server is capped at 3 rows, and the finally block restores the old cap so a failed
        // search cannot leak the cap into later tests.
        int limit = listLimit(3);
        try {
            rows = search(list, find, R.id.lv_incentive_trade_history_data_list);
        } finally {
            listLimit(limit);
        }
        assertEquals(list.getString(R.string.error_cs_incentive_history_list_exceed_max_number), awaitDialogMessage());
        // The capped rows are still listed beside the exceed message, so the count equals the cap
        // of 3.
        assertEquals(3, rows.getAdapter().getCount());
    }
}

/*
 * Exercises a collector's smallholder roster. Each test signs in, opens the roster from the menu
 * and waits until its list adapter holds rows. It then works the group spinner, the header and the
 * rows, adding, editing and deleting entries on an entry screen started for a result and returned
 * to the roster. Each row is read as four cell texts, and the name at index 2 is the key used to
 * find a row. The field `list` always holds the current roster controller, and it is replaced when
 * the roster is reopened. Data sent to the server is expected to persist for the rest of the run,
 * so the tests pick distinct names and groups.
 */
package ctc.com.gumpremiumclient.UserController;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** A collector's smallholder roster: list, add, edit, delete and send, from the launcher. */
public class SmallholderEntryTest extends SmallholderFarmTestBase {

    /**
     * Read in this order, the cells give status, group, name and phone, as the asserted rows show,
     * e.g. ["", "2", "Rina Added", "081299900101"].
     */
    private static final int[] CELLS = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};

    /**
     * Set by openList and replaced by reopen. The sub-screen helpers take it as the parent that
     * receives results.
     */
    private ActivityController<SmallholderEntryListActivity> list;

    /** Signs in as collector001 and opens his roster from the menu, as synced from the server. */
    private SmallholderEntryListActivity openList() {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        list = menuEntry(menu, R.string.word_regist_smallholder, SmallholderEntryListActivity.class);
        return awaitRoster();
    }

    private SmallholderEntryListActivity awaitRoster() {
        // The condition needs both an adapter and at least one row, so an empty roster never
        // satisfies it. The assertions therefore run only against a filled list.
        waitFor("the roster", () -> listView().getAdapter() != null && listView().getAdapter().getCount() > 0);
        return list.get();
    }

    private ListView listView() {
        return list.get().findViewById(R.id.lv_smallholder_entry_data_list);
    }

    private List<String> row(String name) {
        // Returns the first row whose name cell matches, or null when no row shows that name; the
        // edit and delete tests rely on that null.
        for (List<String> row : rows(listView(), CELLS)) if (row.get(2).equals(name)) return row;
        return null;
    }

    /** Picks a group once the spinner has been laid out, as a person would see it first. */
    private static void choose(Spinner groups, String group) {
        // Idles the main looper for 100 ms so queued work can run before the spinner items are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Every matching position is selected, so with duplicate labels the last one wins. A label
        // missing from the spinner leaves the selection unchanged.
        for (int i = 0; i < groups.getCount(); i++) if (group.equals(groups.getItemAtPosition(i))) groups.setSelection(i);
    }

    /** The entry screen opened by btn_add. */
    private Sub<SmallholderEntryActivity> add() {
        click(list.get(), R.id.btn_add);
        // sub reads the intent the roster started for a result, pauses the roster and builds the
        // entry screen from that intent.
        return sub(list, SmallholderEntryActivity.class);
    }

    private static void fill(SmallholderEntryActivity entry, String name, String phone) {
        type(entry, R.id.smallholder_name, name);
        type(entry, R.id.smallholder_telephone_number, phone);
        click(entry, R.id.btn_regist);
    }

    /** Adds a smallholder in the given group through the entry screen and returns to the list. */
    private void addSmallholder(int group, String name, String phone) {
        Sub<SmallholderEntryActivity> entry = add();
        // The entry screen opens at group 1, so reaching a group takes group − 1 right taps. For
        // example, group 10 takes nine.
        for (int i = 1; i < group; i++) click(entry.get(), R.id.btn_right);
        fill(entry.get(), name, phone);
        // confirm taps the dialog's positive button. returnResult then requires the entry screen
        // to be finishing, hands its result to the roster and resumes it.
        confirm();
        entry.returnResult();
    }

    @Test
    public void rosterFiltersByGroupAndSortsByHeader() {
        SmallholderEntryListActivity screen = openList();

        Spinner groups = screen.findViewById(R.id.spinner_group);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < groups.getCount(); i++) items.add(String.valueOf(groups.getItemAtPosition(i)));
        // The first spinner item is the no-selection label, so group labels start at index 1.
        assertEquals(screen.getString(R.string.word_no_select_data), items.get(0));
        choose(groups, "3");
        // Waits for the filter to take effect: group 3 holds exactly three rows.
        waitFor("group 3", () -> rows(listView(), CELLS).size() == 3);

        // group 3: Agus (disabled, 7), Ani (awaiting approval, 2), Slamet (refused, 6); only Ani counts, none complete
        assertEquals("0/1", ((TextView) screen.findViewById(R.id.tv_cover)).getText().toString());
        // After two taps on the name header, the expected order is descending by name.
        click(screen, R.id.title_col3);
        click(screen, R.id.title_col3);
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(listView(), CELLS)) names.add(row.get(2));
        assertEquals(asList("Slamet Riyadi", "Ani Yulianti", "Agus Setiawan"), names);
        // Column 0 carries the status text, here the awaiting-approval string.
        assertEquals(screen.getString(R.string.word_user_entry_status_waitapprove), row("Ani Yulianti").get(0));
    }

    @Test
    public void collectorAddsASmallholderLocally() {
        openList();
        Sub<SmallholderEntryActivity> entry = add();
        // The delete button is hidden for an entry that does not exist yet.
        assertEquals(View.GONE, entry.get().findViewById(R.id.btn_delete).getVisibility());
        click(entry.get(), R.id.btn_right);
        fill(entry.get(), "Rina Added", "081299900101");
        confirm();
        entry.returnResult();

        // a new entry is unsent and has no status yet; the next sync from the server keeps it
        assertEquals(asList("", "2", "Rina Added", "081299900101"), row("Rina Added"));
        // reopen destroys the roster and starts it again from its own intent, so the unsent row
        // has to survive a fresh load.
        list = reopen(list);
        awaitRoster();
        assertEquals(asList("", "2", "Rina Added", "081299900101"), row("Rina Added"));
    }

    @Test
    public void collectorEditsAnUnsentSmallholder() {
        openList();
        addSmallholder(1, "Budi Before", "081299900201");

        // The row is found by its name cell, but any cell can be tapped to open the entry. This
        // test taps col3, while the delete test taps col4 and the send test taps col1.
        tapRow(listView(), R.id.col3, "Budi Before", R.id.col3);
        Sub<SmallholderEntryActivity> entry = sub(list, SmallholderEntryActivity.class);
        assertEquals("Budi Before", ((TextView) entry.get().findViewById(R.id.smallholder_name)).getText().toString());
        fill(entry.get(), "Budi After", "081299900202");
        confirm();
        entry.returnResult();

        // A null row under the old name shows the edit replaced the entry rather than adding a
        // second one.
        assertEquals(null, row("Budi Before"));
        assertEquals(asList("", "1", "Budi After", "081299900202"), row("Budi After"));
    }

    @Test
    public void collectorDeletesAnUnsentSmallholder() {
        openList();
        addSmallholder(1, "Dewi Deleted", "081299900301");

        tapRow(listView(), R.id.col3, "Dewi Deleted", R.id.col4);
        Sub<SmallholderEntryActivity> entry = sub(list, SmallholderEntryActivity.class);
        click(entry.get(), R.id.btn_delete);
        confirm();
        entry.returnResult();

        assertEquals(null, row("Dewi Deleted"));
    }

    @Test
    public void sentEntriesComeBackRegisteredAndCannotBeDeleted() {
        SmallholderEntryListActivity screen = openList();
        // group 10 is nobody else's: the server keeps what is sent for the rest of the run
        addSmallholder(10, "Sari Sent", "081299900401");

        // Sending first asks for confirmation; the answer to the send comes only after confirm.
        click(screen, R.id.btn_send);
        assertEquals(screen.getString(R.string.word_smallholder_confirm_send), awaitDialogMessage());
        confirm();
        String registered = screen.getString(R.string.word_user_entry_status_entry);
        // Polls until the name's status cell reads the registered-status string, which happens
        // only once the sent entry has come back from the server.
        waitFor("the roster after sending", () -> row("Sari Sent") != null && registered.equals(row("Sari Sent").get(0)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_message_area).getVisibility());

        // nothing is left to send
        click(screen, R.id.btn_send);
        // dialogMessage also dismisses the dialog, so the row tap that follows is not covered by
        // it.
        assertEquals(screen.getString(R.string.word_smallholder_empty_send), dialogMessage());
        // a sent entry can still be edited, but no longer deleted
        tapRow(listView(), R.id.col3, "Sari Sent", R.id.col1);
        Sub<SmallholderEntryActivity> entry = sub(list, SmallholderEntryActivity.class);
        assertEquals(View.GONE, entry.get().findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void groupStaysBetweenOneAndTheConfiguredLimit() {
        openList();
        SmallholderEntryActivity entry = add().get();
        TextView group = entry.findViewById(R.id.group);
        // A left tap at group 1 leaves it at 1, which is the lower bound.
        click(entry, R.id.btn_left);
        assertEquals("1", group.getText().toString());
        // Without the limit, twelve right taps from 1 would reach 13.
        for (int i = 0; i < 12; i++) click(entry, R.id.btn_right);
        // collector_group_limit is 10 in the system configuration
        assertEquals("10", group.getText().toString());
    }

    @Test
    public void phoneMustBeLongEnoughAndNewInItsGroup() {
        openList();
        Sub<SmallholderEntryActivity> entry = add();

        // An 8-digit phone is rejected, while the 12-digit phones used elsewhere pass.
        fill(entry.get(), "Short Phone", "08123456");
        assertEquals(entry.get().getString(R.string.error_smallholder_entry_input_miss_collector_phone_number), dialogMessage());
        // Siti Rahayu has this phone in group 1
        fill(entry.get(), "Same Phone", "081234530001");
        assertEquals(entry.get().getString(R.string.error_smallholder_entry_input_miss_exists_same_user), dialogMessage());
        // In group 2 the same phone is accepted and the registration confirmation appears, so the
        // duplicate check is per group. The dialog is left unanswered, so the screen stays open.
        click(entry.get(), R.id.btn_right);
        fill(entry.get(), "Same Phone", "081234530001");
        assertEquals(entry.get().getString(R.string.word_smallholder_confirm_regist), awaitDialogMessage());
        assertFalse(entry.get().isFinishing());
    }

    @Test
    public void deletingTheLastOfTheChosenGroupShowsAllGroups() {
        SmallholderEntryListActivity screen = openList();
        // Group 9 must hold only this entry for the size-1 wait to pass.
        addSmallholder(9, "Lone Member", "081299900501");
        Spinner groups = screen.findViewById(R.id.spinner_group);
        choose(groups, "9");
        waitFor("group 9", () -> rows(listView(), CELLS).size() == 1);

        tapRow(listView(), R.id.col3, "Lone Member", R.id.col3);
        Sub<SmallholderEntryActivity> entry = sub(list, SmallholderEntryActivity.class);
        click(entry.get(), R.id.btn_delete);
        confirm();
        entry.returnResult();

        // After the group's last row is deleted, the spinner falls back to the no-selection label.
        // Siti Rahayu, who is in group 1, shows that all groups are listed again.
        assertEquals(screen.getString(R.string.word_no_select_data), groups.getSelectedItem());
        assertEquals("Siti Rahayu", row("Siti Rahayu").get(2));
    }
}

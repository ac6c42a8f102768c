/*
 * Tests a smallholder's farm list and farm edit screens against the test server's farms. list
 * holds the list's controller so that sub can open edit screens from it and returnResult can hand
 * their result back, and reopen can restart it to sync again. fix advances the main looper's clock
 * and delivers a GPS fix a little further north each time, so every point traced is distinct and
 * timed after the one before. Row lookups go through CELLS, whose order is the sent status, the
 * number, the name and the area.
 */
package ctc.com.gumpremiumclient.UserController;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/**
 * A smallholder's farms from the launcher: the list synced from the server, a new farm traced with the GPS fixes the
 * edit screen receives, editing, deleting, sending and marking farms valid or invalid.
 */
public class FarmTest extends SmallholderFarmTestBase {

    /**
     * rows(listView(), CELLS) yields cells in this order, so index 2 (col4) is the farm name and
     * index 0 (col2) the sent status.
     */
    private static final int[] CELLS = {R.id.col2, R.id.col3, R.id.col4, R.id.col5};

    private ActivityController<FarmListActivity> list;
    /**
     * Start latitude for this test instance; each fix adds 0.001, so the first fix is at -1.599
     * and the fourth at -1.596.
     */
    private double north = -1.6;

    private FarmListActivity openList(String smallholder) {
        MenuActivity menu = signIn(smallholder, "Farm1234", MenuActivity.class);
        list = menuEntry(menu, R.string.word_farm_list, FarmListActivity.class);
        // The adapter is set once the list's data has arrived; until then rows has nothing to
        // read.
        waitFor("the farm list", () -> listView().getAdapter() != null);
        return list.get();
    }

    private ListView listView() {
        return list.get().findViewById(R.id.lv_farm_data_list);
    }

    private List<String> farm(String name) {
        for (List<String> row : rows(listView(), CELLS)) if (row.get(2).equals(name)) return row;
        return null;
    }

    private String message() {
        TextView message = list.get().findViewById(R.id.tv_message_farm_list);
        // Returns null while the message is hidden, so a test comparing a string with
        // equals(message()) simply gets false.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private CheckBox invalidBox(String name) {
        for (int i = 0; i < listView().getAdapter().getCount(); i++) {
            // Each call asks the adapter for a new row view instead of reading the ListView's
            // children, so it finds rows whether or not they are laid out; the box is col1 of the
            // row whose col4 holds the name.
            View row = listView().getAdapter().getView(i, null, listView());
            if (((TextView) row.findViewById(R.id.col4)).getText().toString().equals(name)) return row.findViewById(R.id.col1);
        }
        throw new AssertionError("no farm " + name);
    }

    /** The edit screen of a new farm, from btn_add. */
    private Sub<FarmEditActivity> newFarm() {
        click(list.get(), R.id.btn_add);
        return sub(list, FarmEditActivity.class);
    }

    /** A GPS fix 11 s after the last one and some 100 m further north, as the location manager delivers it. */
    private void fix() {
        // Advancing the clock by 11 s first makes each fix later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        north += 0.001;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(north);
        location.setLongitude(103.6);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed realtime are taken from the advanced clocks, so the
        // fix reads as fresh.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // The condition is already true; the call only lets waitFor process what simulateLocation
        // posted before returning.
        waitFor("the fix", () -> true);
    }

    /** Adds the position shown as the next point; the screen confirms its number. */
    private static String addPoint(FarmEditActivity edit) {
        click(edit, R.id.btn_location_add);
        return dialogMessage();
    }

    private static void pickArea(FarmEditActivity edit, int index) {
        click(edit, R.id.btn_farm_area);
        // Index 0 is the first area the dialog offers; index 2 is shown as "Replanting" in the
        // list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Traces a new farm with the given number of points and saves it; the list shows it. */
    private void addFarm(String name, int points) {
        Sub<FarmEditActivity> edit = newFarm();
        type(edit.get(), R.id.ed_farm_name, name);
        pickArea(edit.get(), 0);
        for (int i = 0; i < points; i++) {
            // Each point gets its own fix, because adding the same position twice is refused as a
            // duplicate on saving.
            fix();
            addPoint(edit.get());
        }
        click(edit.get(), R.id.btn_regist);
        confirm();
        // Gives the edit screen's result back to the list, which then shows the saved farm and its
        // message.
        edit.returnResult();
    }

    /** No request is running: the list shows what the last sync brought. */
    private static boolean listSynced() {
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // A shown ProgressDialog is taken to mean a request is still running.
        return !(progress instanceof ProgressDialog && progress.isShowing());
    }

    private void assertNoFarmOpened() {
        // Takes every intent started from the list, so earlier starts are consumed as well.
        for (Intent started; (started = shadowOf(list.get()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(FarmEditActivity.class.getName()));
        }
    }

    /** The point rows of the edit screen: "Set" or "Not set". */
    private static List<String> points(FarmEditActivity edit) {
        List<String> points = new ArrayList<>();
        for (List<String> row : rows(edit.findViewById(R.id.lv_location_data_list), R.id.col2)) points.add(row.get(0));
        return points;
    }

    @Test
    public void listShowsTheServersFarmsAndSortsByName() {
        // smallholder01 has two sent farms on the server, shown in number order.
        FarmListActivity screen = openList("smallholder01");
        String sent = screen.getString(R.string.word_sent);
        assertEquals(asList(asList(sent, "1", "Kebun Utara", "Tapped (mature)"), asList(sent, "2", "Kebun Selatan", "Not yet tapped")),
                rows(listView(), CELLS));

        // The first tap on the name title sorts by name ascending and the second reverses it,
        // putting "Kebun Utara" first again.
        click(screen, R.id.title_col4);
        assertEquals("Kebun Selatan", rows(listView(), CELLS).get(0).get(2));
        click(screen, R.id.title_col4);
        assertEquals("Kebun Utara", rows(listView(), CELLS).get(0).get(2));
    }

    @Test
    public void smallholderTracesANewFarmFromGpsFixes() {
        FarmListActivity screen = openList("smallholder02");
        Sub<FarmEditActivity> edit = newFarm();
        // The add-point button stays disabled until a fix has arrived.
        assertFalse(edit.get().findViewById(R.id.btn_location_add).isEnabled());
        type(edit.get(), R.id.ed_farm_name, "Kebun Baru");
        pickArea(edit.get(), 2);
        for (int i = 1; i <= 4; i++) {
            fix();
            // The screen shows the latitude of the latest fix with eight decimals, so the first
            // fix reads -1.59900000.
            assertEquals(String.format("%.8f", north), ((TextView) edit.get().findViewById(R.id.tv_location_latitude)).getText().toString());
            // The confirmation carries the point's number, which here runs from 1 to 4.
            assertEquals(screen.getString(R.string.word_farm_location_added, String.valueOf(i)), addPoint(edit.get()));
        }
        click(edit.get(), R.id.btn_regist);
        confirm();
        edit.returnResult();

        assertEquals(screen.getString(R.string.word_farm_list_insert), message());
        // a new farm is neither sent nor unsent, and has no valid/invalid box yet
        assertEquals(asList("", "2", "Kebun Baru", "Replanting"), farm("Kebun Baru"));
        assertEquals(View.INVISIBLE, invalidBox("Kebun Baru").getVisibility());
    }

    @Test
    public void editingASentFarmKeepsItsPointsAndMakesItUnsent() {
        FarmListActivity screen = openList("smallholder02");
        tapRow(listView(), R.id.col4, "Kebun Bambang", R.id.col4);
        Sub<FarmEditActivity> edit = sub(list, FarmEditActivity.class);
        assertEquals("Kebun Bambang", ((TextView) edit.get().findViewById(R.id.ed_farm_name)).getText().toString());
        fix();
        // For a farm already sent, a fix does not enable adding points, so saving keeps its traced
        // points.
        assertFalse(edit.get().findViewById(R.id.btn_location_add).isEnabled());
        type(edit.get(), R.id.ed_farm_name, "Kebun Bambang Timur");
        click(edit.get(), R.id.btn_regist);
        confirm();
        edit.returnResult();

        assertEquals(screen.getString(R.string.word_farm_list_update), message());
        List<String> edited = asList(screen.getString(R.string.word_unsent), "1", "Kebun Bambang Timur", "Tapped (mature)");
        assertEquals(edited, farm("Kebun Bambang Timur"));
        // An unsent farm's valid/invalid box is disabled until it is sent.
        assertFalse(invalidBox("Kebun Bambang Timur").isEnabled());
        // the next sync from the server keeps the change until it is sent
        list = reopen(list);
        waitFor("the farm list", () -> listView().getAdapter() != null);
        assertEquals(edited, farm("Kebun Bambang Timur"));
    }

    @Test
    public void anUnsentNewFarmIsDeletedWithItsPoints() {
        FarmListActivity screen = openList("smallholder02");
        addFarm("Kebun Hapus", 5);
        // The row is found by its name in col4 and the tap lands on its col3 cell.
        tapRow(listView(), R.id.col4, "Kebun Hapus", R.id.col3);
        Sub<FarmEditActivity> edit = sub(list, FarmEditActivity.class);
        click(edit.get(), R.id.btn_delete);
        confirm();
        edit.returnResult();
        assertEquals(screen.getString(R.string.word_farm_list_delete), message());
        assertNull(farm("Kebun Hapus"));

        // the next new farm takes the same number, and only its own points
        addFarm("Kebun Pengganti", 4);
        tapRow(listView(), R.id.col4, "Kebun Pengganti", R.id.col3);
        String set = screen.getString(R.string.word_farm_loc_set);
        String notSet = screen.getString(R.string.word_farm_loc_notset);
        // The farm has eight point slots; only the four points traced for it are set, not the five
        // of the deleted farm.
        assertEquals(asList(set, set, set, set, notSet, notSet, notSet, notSet),
                points(sub(list, FarmEditActivity.class).get()));
    }

    @Test
    public void unsentFarmsAreSentAndComeBackSent() {
        FarmListActivity screen = openList("smallholder07");
        addFarm("Kebun Nur", 4);

        click(screen, R.id.btn_send);
        assertEquals(screen.getString(R.string.word_farm_list_confirm_send), awaitDialogMessage());
        confirm();
        String sent = screen.getString(R.string.word_sent);
        // Sending is asynchronous, so the test waits until the farm's status cell shows it as
        // sent.
        waitFor("the list after sending", () -> farm("Kebun Nur") != null && sent.equals(farm("Kebun Nur").get(0)));
        assertEquals(screen.getString(R.string.word_farm_list_request_sent), message());
        assertTrue(invalidBox("Kebun Nur").isEnabled());

        click(screen, R.id.btn_send);
        // With nothing unsent, a second send shows its no-data message at once.
        assertEquals(screen.getString(R.string.word_farm_list_send_nodata), dialogMessage());
    }

    @Test
    public void farmsMarkedInvalidAndValidAgainOnTheServer() {
        FarmListActivity screen = openList("smallholder02");
        // The same box and btn_disable both mark a farm invalid and make it valid again, and both
        // end with the same message.
        invalidBox("Kebun Bambang").performClick();
        click(screen, R.id.btn_disable);
        confirm();
        waitFor("the farm marked invalid", () -> screen.getString(R.string.word_farm_list_request_valid).equals(message())
                && listSynced() && invalidBox("Kebun Bambang").isChecked());
        // an invalid farm does not open
        tapRow(listView(), R.id.col4, "Kebun Bambang", R.id.col4);
        // The tap on the invalid farm must not start the edit screen.
        assertNoFarmOpened();

        invalidBox("Kebun Bambang").performClick();
        click(screen, R.id.btn_disable);
        confirm();
        waitFor("the farm valid again", () -> screen.getString(R.string.word_farm_list_request_valid).equals(message())
                && listSynced() && !invalidBox("Kebun Bambang").isChecked());
    }

    @Test
    public void noMoreValidFarmsThanTheLimit() {
        FarmListActivity screen = openList("smallholder01");
        addFarm("Kebun Ketiga", 4);
        // farm_limit is 3: two sent and one new farm are valid
        String limit = screen.getString(R.string.word_farm_list_limit_farm, 3);
        click(screen, R.id.btn_add);
        assertEquals(limit, dialogMessage());
        assertNoFarmOpened();

        // a farm ticked invalid frees its place
        invalidBox("Kebun Utara").performClick();
        // Ticking a farm invalid is enough to free its place; the new farm's edit screen opens at
        // once, without the limit dialog.
        assertEquals(FarmEditActivity.class, newFarm().get().getClass());
    }

    @Test
    public void aFarmNeedsAnAreaAndFourToEightDistinctPoints() {
        openList("smallholder02");
        FarmEditActivity edit = newFarm().get();
        click(edit, R.id.btn_regist);
        // The area is checked before any point.
        assertEquals(edit.getString(R.string.error_farm_input_miss_farm_area), dialogMessage());

        pickArea(edit, 0);
        fix();
        addPoint(edit);
        // Two points from one fix share a position, which saving refuses as a duplicate.
        addPoint(edit);
        click(edit, R.id.btn_regist);
        assertEquals(edit.getString(R.string.error_farm_input_duplicate_location), dialogMessage());

        // tapping a set point removes it
        tapRow(edit.findViewById(R.id.lv_location_data_list), R.id.col1, "2 " + edit.getString(R.string.word_farm_loc_required), R.id.col2);
        confirm();
        fix();
        addPoint(edit);
        fix();
        addPoint(edit);
        click(edit, R.id.btn_regist);
        // After the removal three distinct points remain (the first plus two new ones), one fewer
        // than the four required.
        assertEquals(edit.getString(R.string.error_farm_input_miss_location_min), dialogMessage());

        // Five more points bring the farm to eight; the next fix leaves the add-point button
        // disabled, so eight is the most a farm takes.
        for (int i = 3; i < 8; i++) {
            fix();
            addPoint(edit);
        }
        fix();
        assertFalse(edit.findViewById(R.id.btn_location_add).isEnabled());
    }
}

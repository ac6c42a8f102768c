package ctc.com.gumpremiumclient.UserController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;

/** The moves the smallholder and farm screens need: a menu entry, a screen opened for a result and its return. */
abstract class SmallholderFarmTestBase extends GumTestBase {

    /** Taps the menu button with the given label, on whichever page it is, and opens the screen it starts. */
    protected static <T extends Activity> ActivityController<T> menuEntry(MenuActivity menu, int label, Class<T> expected) {
        tapMenu(menu, label);
        return start(shadowOf(menu).getNextStartedActivity(), expected);
    }

    private static <T extends Activity> ActivityController<T> start(android.content.Intent intent, Class<T> expected) {
        assertNotNull("nothing started", intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).create();
        controller.start().postCreate(null).resume().visible();
        return controller;
    }

    /** Leaves the screen and opens it again as it was started: an online screen syncs again. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> reopen(ActivityController<T> screen) {
        screen.pause().stop().destroy();
        return start(screen.get().getIntent(), (Class<T>) screen.get().getClass());
    }

    /** A screen the parent started for a result; the parent pauses as Android pauses it. */
    protected static <T extends Activity> Sub<T> sub(ActivityController<?> parent, Class<T> expected) {
        ShadowActivity.IntentForResult request = shadowOf(parent.get()).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        shadowOf(parent.get()).getNextStartedActivity();
        parent.pause();
        return new Sub<>(parent, request, start(request.intent, expected));
    }

    protected static class Sub<T extends Activity> {
        final ActivityController<?> parent;
        final ShadowActivity.IntentForResult request;
        final ActivityController<T> controller;

        Sub(ActivityController<?> parent, ShadowActivity.IntentForResult request, ActivityController<T> controller) {
            this.parent = parent;
            this.request = request;
            this.controller = controller;
        }

        T get() {
            return controller.get();
        }

        /** Once the screen has finished, hands its result to the parent and resumes it. */
        void returnResult() {
            assertTrue(get().getClass().getSimpleName() + " did not finish", get().isFinishing());
            shadowOf(parent.get()).receiveResult(request.intent, shadowOf(get()).getResultCode(), shadowOf(get()).getResultIntent());
            parent.resume();
            controller.pause().stop().destroy();
        }
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the dialog to close", () -> true);
    }

    /** The dialog shown last, dismissed, with its message. */
    protected static String dialogMessage() {
        String message = awaitDialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** Each row of the list as the texts of the given cells. */
    protected static List<List<String>> rows(ListView list, int... cells) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int cell : cells) texts.add(((TextView) row.findViewById(cell)).getText().toString());
            rows.add(texts);
        }
        return rows;
    }

    /** Taps the given cell of the first row whose cell `key` shows the text. */
    protected static void tapRow(ListView list, int key, String text, int cell) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(key)).getText().toString().equals(text)) {
                assertTrue(row.findViewById(cell).performClick());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

}

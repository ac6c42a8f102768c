package ctc.com.gumpremiumclient.GumTrace;

import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.indexOf;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.openMenuEntry;
import static ctc.com.gumpremiumclient.GumTrace.GumTraceDataListActivityTest.settle;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.Logic.HttpTradeDataListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;

/** Store-plan factory of a truck: the trucks on the way, each one's factory, and the menu's highlight. */
public class GumStorePlanFactoryActivityTest extends GumTestBase {

    /** The seed's load on this truck has no factory yet; this test is the one that gives it one. */
    private static final String TRUCK = "BH 5678 CD";

    @Test
    public void dealerGivesATruckWithoutFactoryItsFactoryAndTheMenuStopsAskingForIt() {
        MenuActivity menu = signIn("dealerM0002", "Deal1234", MenuActivity.class);
        settle(menu);
        assertEquals(menu.getColor(R.color.red), storePlanButton(menu).getCurrentTextColor());

        GumStorePlanFactoryActivity plan = openMenuEntry(menu, R.string.gum_store_plan_factory, GumStorePlanFactoryActivity.class);
        settle(plan);
        Spinner trucks = plan.findViewById(R.id.spinner_truck_number);
        choose(trucks, indexOf(trucks, TRUCK));
        Spinner factories = plan.findViewById(R.id.spinner_store_plan_factory);
        choose(factories, indexOf(factories, "PT Getah Riau"));
        register(plan);

        assertEquals(plan.getString(R.string.msg_entry_completed), awaitDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuActivity after = awaitNext(plan, MenuActivity.class);
        settle(after);
        // red only while some truck of the dealer's still has no factory
        boolean unset = false;
        for (String[] truck : HttpTradeDataListHelper.tradeDataList) unset |= truck[0].equals(TRUCK) ? false : truck[3].isEmpty();
        assertEquals(unset, storePlanButton(after).getCurrentTextColor() == after.getColor(R.color.red));

        // the truck now comes with the factory it was given
        plan = openMenuEntry(after, R.string.gum_store_plan_factory, GumStorePlanFactoryActivity.class);
        settle(plan);
        trucks = plan.findViewById(R.id.spinner_truck_number);
        choose(trucks, indexOf(trucks, TRUCK));
        assertEquals("PT Getah Riau", ((Spinner) plan.findViewById(R.id.spinner_store_plan_factory)).getSelectedItem());
    }

    @Test
    public void choosingATruckChoosesItsFactoryAndNoFactoryIsRefused() {
        MenuActivity menu = signIn("dealerA0001", "Deal1234", MenuActivity.class);
        GumStorePlanFactoryActivity plan = openMenuEntry(menu, R.string.gum_store_plan_factory, GumStorePlanFactoryActivity.class);
        settle(plan);
        Spinner trucks = plan.findViewById(R.id.spinner_truck_number);
        Spinner factories = plan.findViewById(R.id.spinner_store_plan_factory);

        // the first truck's factory is chosen as the screen opens
        assertEquals("BH 1234 AB", trucks.getSelectedItem());
        assertEquals("PT Karet Jambi", factories.getSelectedItem());
        choose(factories, 0);
        register(plan);
        assertEquals(plan.getString(R.string.error_not_select_factory), awaitDialogMessage());
    }

    private static Button storePlanButton(MenuActivity menu) {
        return menuButton(menu, R.string.gum_store_plan_factory);
    }

    /** Picks the item as a person does: the spinner reports the choice once laid out. */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        waitFor("the choice", () -> spinner.getSelectedItemPosition() == position);
    }

    private static void register(GumStorePlanFactoryActivity plan) {
        click(plan, R.id.btn_regist);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(plan.getString(R.string.msg_regist_cofirm), String.valueOf(org.robolectric.Shadows.shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(plan);
    }
}

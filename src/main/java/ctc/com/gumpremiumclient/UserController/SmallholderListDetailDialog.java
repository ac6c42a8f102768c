/*
 * Builds a cancelable dialog around the smallholder-list detail layout and displays it on request.
 * The constructor inflates the layout and prepares the builder. The builder is public, so callers
 * can configure it further before calling show().
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import ctc.com.gumpremiumclient.IncentiveTrade.IncentiveTradeHistoryListActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;

public class SmallholderListDetailDialog {
    private final String TAG = "SmallholderListDetailDialog";

    private SharedData sharedData;

    View alertView;
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;

    private Context context;
    private IncentiveTradeHistoryListActivity.IncentiveDataDetail incentiveData;

    public SmallholderListDetailDialog(Context context, Activity activity, IncentiveTradeHistoryListActivity.IncentiveDataDetail incentiveData) {
        this.context = context;
        this.incentiveData = incentiveData;

        sharedData = (SharedData) context.getApplicationContext();

        alertView = activity.getLayoutInflater().inflate(R.layout.layout_smallholder_list_detail_dialog, null);

        alert = new AlertDialog.Builder(activity);
        alert.setView(alertView);
        alert.setCancelable(true);
    }


    /**
     * Each call creates and shows a new dialog from the same builder and replaces the stored
     * reference.
     */
    public void show() {
        dialog = alert.show();
    }
}

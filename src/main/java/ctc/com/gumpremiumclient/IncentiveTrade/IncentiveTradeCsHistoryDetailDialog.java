/*
 * Shows one incentive trade record from IncentiveTradeCsHistoryListActivity.IncentiveDataDetail in
 * a cancelable AlertDialog. The constructor inflates the layout and fills it through setData, and
 * show() displays it. The amount gets the localized unit string, and the collector name row is
 * hidden when the login's organization code is COLLECTOR.
 */
package ctc.com.gumpremiumclient.IncentiveTrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;

/**
 * インセンティブトレード実績詳細ダイアログ
 */
public class IncentiveTradeCsHistoryDetailDialog {

    private final String TAG = "IncentiveTradeCsHistoryDetailDialog";

    private Context context;

    private SharedData sharedData;

    View alertView;
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;

    private IncentiveTradeCsHistoryListActivity.IncentiveDataDetail incentiveData;

    public IncentiveTradeCsHistoryDetailDialog(Context context, Activity parent, IncentiveTradeCsHistoryListActivity.IncentiveDataDetail data) {
        this.context = context;
        this.incentiveData = data;

        // The cast assumes the application object is SharedData, which provides the organization
        // code checked in setData.
        this.sharedData = (SharedData) context.getApplicationContext();

        // ダイアログ準備
        LayoutInflater inflater = parent.getLayoutInflater();
        alertView = inflater.inflate(R.layout.layout_incentive_trade_cs_history_detail_dialog, null);
        alert = new AlertDialog.Builder(parent);
        alert.setView(alertView);
        alert.setCancelable(true);
        // setData fills the rows immediately. Both dates are wrapped in new StringBuilder, which
        // throws NullPointerException on null, so the trade date and the incentive date must be
        // set. The amount is joined to the unit with a space, so 150 shows as 150 followed by the
        // unit string.
        setData();
    }

    public void show() {
        // Each call shows a new dialog from the same builder, and the dialog field keeps only the
        // latest one.
        dialog = alert.show();
    }

    /**
     * 表示データを設定
     */
    private void setData() {
        // 項目欄設定
        // ゴム量(kg)
        ((TextView) alertView.findViewById(R.id.tv_trade_amount)).setText(incentiveData.gumAmount + " " + context.getString(R.string.word_gum_amount_unit));
        // 集荷者
        if(sharedData.getOrganizationCode() == ctc.com.gumpremiumclient.Constant.Organization.COLLECTOR) {
            ((TextView) alertView.findViewById(R.id.detail_collector_name)).setVisibility(View.GONE);
            ((TextView) alertView.findViewById(R.id.tv_collector_name)).setVisibility(View.GONE);
        } else {
            ((TextView) alertView.findViewById(R.id.tv_collector_name)).setText(incentiveData.collectorName);
        }
        // 取引日(ゴム確認日)
        ((TextView) alertView.findViewById(R.id.tv_trade_date)).setText(new StringBuilder(incentiveData.tradeDate).toString());
        // 手数料支払日(インセンティブ支払日)
        ((TextView) alertView.findViewById(R.id.tv_incentive_transfer_date)).setText(new StringBuilder(incentiveData.incentiveDate).toString());
        // 手数料支払額(インセンティブ支払額)
        ((TextView) alertView.findViewById(R.id.tv_pay_amount)).setText(incentiveData.payAmount);
    }
}

/*
 * Shows one incentive trade record from IncentiveTradeHistoryListActivity.IncentiveDataDetail in a
 * cancelable AlertDialog. The constructor inflates the layout and fills it through setData, and
 * show() displays it. Rows are hidden by the login's organization code from SharedData. Dealer
 * logins lose the delivering organization and the payment amount, collector logins lose the
 * collector name, and any other code shows every row.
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
public class IncentiveTradeHistoryDetailDialog {

    private final String TAG = "IncentiveTradeHistoryDetailDialog";

    private Context context;

    private SharedData sharedData;

    View alertView;
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;

    private IncentiveTradeHistoryListActivity.IncentiveDataDetail incentiveData;

    public IncentiveTradeHistoryDetailDialog(Context context, Activity parent, IncentiveTradeHistoryListActivity.IncentiveDataDetail data) {
        this.context = context;
        this.incentiveData = data;

        // The cast assumes the application object is SharedData, the source of the organization
        // code used for hiding rows.
        this.sharedData = (SharedData) context.getApplicationContext();

        // ダイアログ準備
        LayoutInflater inflater = parent.getLayoutInflater();
        alertView = inflater.inflate(R.layout.layout_incentive_trade_history_detail_dialog, null);
        alert = new AlertDialog.Builder(parent);
        alert.setView(alertView);
        alert.setCancelable(true);
        // setData runs before show(). Both dates go through new StringBuilder, which throws
        // NullPointerException on null, so they must be set. The gum amount is shown exactly as
        // given, with no unit appended. The DEALER and COLLECTOR checks are independent, so each
        // hides its own label and value pair.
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
        // 原反車番
        ((TextView) alertView.findViewById(R.id.tv_truck_no)).setText(incentiveData.truckNumber);
        // 加工工場・店舗名
        ((TextView) alertView.findViewById(R.id.tv_store_factory_name)).setText(incentiveData.planFactory);
        // ゴム量(kg)
        ((TextView) alertView.findViewById(R.id.tv_trade_amount)).setText(incentiveData.gumAmount);
        // 納品元
        if(sharedData.getOrganizationCode() == ctc.com.gumpremiumclient.Constant.Organization.DEALER) {
            ((TextView) alertView.findViewById(R.id.detail_receipt_dealer_org)).setVisibility(View.GONE);
            ((TextView) alertView.findViewById(R.id.tv_receipt_dealer_org)).setVisibility(View.GONE);
        } else {
            ((TextView) alertView.findViewById(R.id.tv_receipt_dealer_org)).setText(incentiveData.dealerOrg);
        }
        // 担当者
        ((TextView) alertView.findViewById(R.id.tv_assistant_name)).setText(incentiveData.assistantName);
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
        if(sharedData.getOrganizationCode() == ctc.com.gumpremiumclient.Constant.Organization.DEALER) {
            ((TextView) alertView.findViewById(R.id.detail_transfer_amount)).setVisibility(View.GONE);
            ((TextView) alertView.findViewById(R.id.tv_pay_amount)).setVisibility(View.GONE);
        } else {
            ((TextView) alertView.findViewById(R.id.tv_pay_amount)).setText(incentiveData.payAmount);
        }
    }
}

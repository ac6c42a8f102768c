/*
 * Builds a cancelable AlertDialog that shows one trade record from
 * GumTraceDataListActivity.TradeDataDetail. The constructor inflates the layout and fills every
 * field through setData, and show() then displays it. Which rows appear depends on the login's
 * organization code read from the application-wide SharedData. Collector logins see the group but
 * not the collector name, and all other logins see the collector name but not the group. When the
 * record has smallholder transaction rows, the group title and value open
 * TradeDataDetailGroupDialog for the same record.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;

/**
 * GumTraceテレメッセージデータ一覧画面の詳細ダイアログ
 */
public class TradeDataDetailDialog {

    private final String TAG = "TradeDataDetailDialog";

    private Context ctx;
    private Activity parent;

    private SharedData sharedData;

    View alertView;
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;

    private GumTraceDataListActivity.TradeDataDetail detailData;

    TextView tvTitleGroup;
    TextView tvGroup;

    public TradeDataDetailDialog(Context context, Activity parent, GumTraceDataListActivity.TradeDataDetail data) {
        this.ctx = context;
        this.parent = parent;
        this.detailData = data;

        // The cast assumes the application object is SharedData; it supplies the organization code
        // that decides which rows stay visible.
        this.sharedData = (SharedData) ctx.getApplicationContext();

        // ダイアログ準備
        LayoutInflater inflater = parent.getLayoutInflater();
        // Inflated without a parent because the dialog supplies the container once the builder
        // shows it.
        alertView = inflater.inflate(R.layout.layout_trade_data_detail_dialog, null);
        alert = new AlertDialog.Builder(parent);
        alert.setView(alertView);
        alert.setCancelable(true);
        // Fields are filled here, before show(), so the builder already carries the finished
        // layout.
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
        ((TextView) alertView.findViewById(R.id.tv_truck_number)).setText(detailData.truckNumber);
        // 加工工場
        ((TextView) alertView.findViewById(R.id.tv_user_factory)).setText(detailData.userFactory);
        // ゴム量(kg)
        ((TextView) alertView.findViewById(R.id.tv_gum_amount)).setText(detailData.tradeAmount);
        // 納品元
        ((TextView) alertView.findViewById(R.id.tv_dealer_organization_name)).setText(detailData.dealerOrganization);
        // 担当者
        ((TextView) alertView.findViewById(R.id.tv_dealer_name)).setText(detailData.dealerName);
        // グループ
        ((TextView) alertView.findViewById(R.id.tv_group)).setText(detailData.collectorGroup);
        // 集荷者
        TextView tvCollectorName = ((TextView) alertView.findViewById(R.id.tv_collector_name));
        tvCollectorName.setText(detailData.collectorName);
        // For collector logins both the collector name value and its title are removed.
        if(sharedData.getOrganizationCode() == ctc.com.gumpremiumclient.Constant.Organization.COLLECTOR) {
            tvCollectorName.setVisibility(View.GONE);
            ((TextView) alertView.findViewById(R.id.tv_title_collector_name)).setVisibility(View.GONE);
        }
        // 確認日
        ((TextView) alertView.findViewById(R.id.tv_confirm_date)).setText(detailData.tradeDate);

        // 取引明細リストクリックイベント設定
        tvTitleGroup = ((TextView) alertView.findViewById(R.id.tv_title_group));
        // The same group value view is reused for the click listener and for the later visibility
        // check.
        tvGroup = ((TextView) alertView.findViewById(R.id.tv_group));

        // 取引明細データが存在する場合のみグループのクリックイベント追加
        if(detailData.smallholderTransactionData != null && !detailData.smallholderTransactionData.isEmpty()) {
            // リンク調に下線を引く
            tvTitleGroup.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // リンク化
            tvTitleGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 取引明細ダイアログ表示
                    TradeDataDetailGroupDialog dialog = new TradeDataDetailGroupDialog(ctx, parent, detailData);
                    // A new group dialog is built on every tap, so its list is rebuilt from the
                    // record's rows each time.
                    dialog.show();
                }
            });

            // The value gets the same handler, so tapping either the title or the group name opens
            // the transaction list.
            tvGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 取引明細ダイアログ表示
                    TradeDataDetailGroupDialog dialog = new TradeDataDetailGroupDialog(ctx, parent, detailData);
                    dialog.show();
                }
            });

        }

        // 集荷者ログイン以外の場合、グループを非表示
        if(sharedData.getOrganizationCode() != ctc.com.gumpremiumclient.Constant.Organization.COLLECTOR) {
            // For non-collectors both group views are removed, so the underline and click handlers
            // set above only take effect for collector logins.
            tvTitleGroup.setVisibility(View.GONE);
            tvGroup.setVisibility(View.GONE);
        }
    }
}

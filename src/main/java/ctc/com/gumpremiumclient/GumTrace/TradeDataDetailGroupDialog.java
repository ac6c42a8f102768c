/*
 * Shows the smallholder transactions behind one trade record as a list inside a cancelable
 * AlertDialog. The constructor inflates the layout and calls update(), which turns each HashMap
 * row into an inner TradeDataDetail. Each entry holds a one-based number, a local-time date, an
 * amount with a Kg suffix, the group and the smallholder name. update() then binds the entries to
 * the ListView through TradeListAdapter, and show() displays the dialog.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ctc.com.gumpremiumclient.Model.HttpGumTraceDataListResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GumTraceテレメッセージデータ一覧画面のグループ一覧ダイアログ
 */
public class TradeDataDetailGroupDialog {

    private final String TAG = "TradeDataDetailGroupDialog";

    private Context context;
    private Activity parent;

    private SharedData sharedData;

    View alertView;
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;

    private GumTraceDataListActivity.TradeDataDetail data;
    List<TradeDataDetail> dataList;

    public TradeDataDetailGroupDialog(Context context, Activity parent, GumTraceDataListActivity.TradeDataDetail data) {
        this.context = context;
        this.parent = parent;
        this.data = data;

        this.sharedData = (SharedData) context.getApplicationContext();

        // ダイアログ準備
        LayoutInflater inflater = parent.getLayoutInflater();
        alertView = inflater.inflate(R.layout.layout_trade_data_detail_group_dialog, null);
        alert = new AlertDialog.Builder(parent);
        alert.setView(alertView);
        alert.setCancelable(true);
        // update() runs during construction, so the list is already bound when show() is called.
        update();
    }

    public void show() {
        dialog = alert.show();
    }

    /**
     * テレメッセージデータを更新します。
     */
    private void update() {
        // リストに格納
        dataList = new ArrayList<>();

        // A NullPointerException anywhere in the loop, such as calling size() on a null
        // transaction list, ends conversion with a warning. Rows added before it remain and the
        // adapter is still set, so the dialog shows an empty or partial list.
        try {
            // smallholderTransactionDataの取得
            for (int i = 0; i < data.smallholderTransactionData.size(); i++) {
                HashMap<String, String> smallholderTransactionData = data.smallholderTransactionData.get(i);
                TradeDataDetail tradeDetailData = new TradeDataDetail();
                // Numbering is one-based, so the row at index 0 is shown as No 1.
                tradeDetailData.no = i + 1;

                // 確認日
                String strCreateTime = smallholderTransactionData.get(HttpGumTraceDataListResponse.ParamKey.tradeDate.getKey());
                // UTCからローカルタイムへ変換
                strCreateTime = DatetimeUtil.convertUTCToLocalTimeStr(strCreateTime);
                // The stored date is the local-time string returned by DatetimeUtil, not the raw
                // value from the map.
                tradeDetailData.tradeDate = strCreateTime;

                // ゴム量
                String strGumAmount = smallholderTransactionData.get(HttpGumTraceDataListResponse.ParamKey.transactionAmount.getKey()) + " Kg";
                // The unit is appended to the raw map value, so 12.5 becomes "12.5 Kg"; a missing
                // key gives "null Kg" rather than an exception.
                tradeDetailData.tradeAmount = strGumAmount;

                // グループ
                String strGroup = smallholderTransactionData.get(HttpGumTraceDataListResponse.ParamKey.collectorGroup.getKey());
                tradeDetailData.group = strGroup;

                // 生産者名
                tradeDetailData.smallholderName = smallholderTransactionData.get(HttpGumTraceDataListResponse.ParamKey.smallholderName.getKey());

                // Entries keep the order of the source list.
                dataList.add(tradeDetailData);
            }
        } catch(NullPointerException e) {
            Log.w(TAG, "smallholderTransactionData is null");
        }

        // The adapter receives this same list, so its positions match the numbering assigned
        // above.
        ListAdapter adapter = new TradeListAdapter(context, dataList);

        ListView lv = (ListView)alertView.findViewById(R.id.lv_gum_trace_data_list_group);
        lv.setAdapter(adapter);
    }

    /**
     * テレメッセージデータ表示用クラス
     */
    public class TradeDataDetail {
        // No
        public int no;
        // 確認日
        public String tradeDate;
        // ゴム量
        public String tradeAmount;
        // グループ
        public String group;
        // 生産者名
        public String smallholderName;

        public TradeDataDetail() {
            this.no = 0;
            this.tradeDate = null;
            this.tradeAmount = null;
            this.group = null;
            this.smallholderName = null;
        }

        /**
         * Sets all five display fields at once, whereas update() uses the no-argument constructor
         * and assigns the fields one by one.
         */
        public TradeDataDetail(int no, String tradeDate, String tradeAmount, String group, String smallholderName) {
            this.no = no;
            this.tradeDate = tradeDate;
            this.tradeAmount = tradeAmount;
            this.group = group;
            this.smallholderName = smallholderName;
        }
    }

    /**
     * テレメッセージデータアダプター
     */
    class TradeListAdapter extends ArrayAdapter<TradeDataDetail> {
        private LayoutInflater inflater;
        /**
         * This is the same list reference passed to super, and getView reads from it by position.
         */
        List<TradeDataDetail> dataList;

        public TradeListAdapter(Context context, List<TradeDataDetail> listData) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, listData);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = listData;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused and only its texts are rewritten. A new row is inflated
            // with the parent for layout parameters but not attached, because ListView attaches it
            // itself.
            if (convertView == null) {
                // 行のViewを作成
                view = inflater.inflate(R.layout.layout_trade_data_detail_group_row, parent, false);
            } else {
                view = convertView;
            }

            // 対象Dataを取得
            final TradeDataDetail data = getItem(position);

            // 表示項目設定
            // 項目欄設定
            // 確認日
            TextView col1 = (TextView) view.findViewById(R.id.col1);
            // ゴム量
            TextView col2 = (TextView) view.findViewById(R.id.col2);
            // グループ
            TextView col3 = (TextView) view.findViewById(R.id.col3);
            // 生産者名
            TextView col4 = (TextView) view.findViewById(R.id.col4);

            // The four columns are, in order, the local trade date, the amount with Kg, the group
            // and the smallholder name.
            col1.setText(dataList.get(position).tradeDate);
            col2.setText(dataList.get(position).tradeAmount);
            col3.setText(dataList.get(position).group);
            col4.setText(dataList.get(position).smallholderName);

            return view;
        }
    }
}

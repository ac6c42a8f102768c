/*
 * Dialog that lets the user pick one of their truck numbers. createList inflates the layout,
 * builds the AlertDialog.Builder and fills the list from GumOpenHelper.loadTruckNumberList for the
 * current user. show then displays the dialog and keeps it, so that tapping a row can dismiss it.
 * The tapped row's text is read back with getTrackNumber, which stays null until a row is tapped.
 * createList must come before show, because show uses the builder that createList makes.
 */
package ctc.com.gumpremiumclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ctc.com.gumpremiumclient.DB.GumOpenHelper;

public class TrackNoSelectDlg {
    private final String TAG = "TrackNoSelectDlg";
    private Activity parent;
    private Context ctx;
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;
    View alertView;
    ListView listView = null;
    private String trackNumber = null;
    private GumOpenHelper gumDBhelper = null;

    public TrackNoSelectDlg(Context ctx, Activity parent){
        this.parent = parent;
        this.ctx = ctx;
    }

    public String getTrackNumber(){
        return trackNumber;
    }

    public void createList(){
        // レイアウトファイルからViewをインフレートする
        alertView = parent.getLayoutInflater().inflate(R.layout.layout_track_no_select_dlg, null);
        alert = new AlertDialog.Builder(parent);
        alert.setView(alertView);
        alert.setCancelable(true);
        setData();
    }

    public void show(){
        dialog = alert.show();
    }

    private void setData(){
        SharedData sharedData = (SharedData) ctx.getApplicationContext();
        try {
            this.gumDBhelper = new GumOpenHelper(ctx);
        } catch(Exception e) {
            gumDBhelper = null;
            Log.e(TAG, "DB error.\n" + e.getMessage());
        }

        String[] track_number_list = gumDBhelper.loadTruckNumberList(sharedData.getUserId_2());
        int track_number_list_count = 0;
        String[] select_list = null;
        // Row 0 is always the no-selection text. For example, a result of A1 and B2 gives three
        // rows and a count of 2, while null gives only that row and a count of 0.
        if (track_number_list == null) {
            // 対象データ無しの時
            select_list = new String[1];
            select_list[0] = ctx.getString(R.string.word_no_select_data);
        } else {
            // 対象データ有の時
            track_number_list_count = track_number_list.length;
            select_list = new String[track_number_list_count + 1];
            select_list[0] = ctx.getString(R.string.word_no_select_data);
            for (int i = 0; i < track_number_list_count; i++) {
                select_list[i + 1] = track_number_list[i];
            }
        }
        TextView list_count_text = (TextView) alertView.findViewById(R.id.tv_count);
        list_count_text.setText(String.format("%d%s",track_number_list_count, ctx.getString(R.string.word_count_unit)));
        // List を ArrayAdapter に変換する
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_list_item_1, select_list);
        listView = (ListView) alertView.findViewById(R.id.lv_track_no_list);
        // Tapping row 0 stores the no-selection text itself rather than null. The listener relies
        // on dialog, which only show assigns.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                        // 選択されたアイテムを取得します
                        trackNumber = (String)listView.getItemAtPosition(position);
                        dialog.dismiss();
                }
        });
        listView.setAdapter(adapter);
    }
}

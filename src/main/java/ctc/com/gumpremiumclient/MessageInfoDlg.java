/*
 * Shows the messages held by the application's SharedData in a dialog list, together with a count.
 * The constructor takes the list reference once; createMessageView then inflates the layout, fills
 * it through setData when the list is non-null, and shows the dialog.
 */
package ctc.com.gumpremiumclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.List;

public class MessageInfoDlg {

    private Activity parent;
    private List<String[]> messageInfoList;

    AlertDialog.Builder  alert;
    AlertDialog dialog;
    View alertView;

    private Context ctx;

    public MessageInfoDlg(Context context, Activity parentActivity) {
        parent = parentActivity;
        ctx = context;

        // The application object must be SharedData, otherwise this cast throws
        // ClassCastException.
        SharedData application = (SharedData) ctx.getApplicationContext();
        messageInfoList = application.getMessageInfoList();
    }

    public void createMessageView() {
        alertView = parent.getLayoutInflater().inflate(R.layout.layout_message_info_dlg, null);
        alert = new AlertDialog.Builder(parent);
        alert.setView(alertView);
        // A null list still shows the dialog, but with no entries or count filled in.
        if(messageInfoList!=null){
            setData();
        }
        alert.show();
    }

    private void setData() {
        String[] messageInfoArray = new String[messageInfoList.size()];

        for (int i = 0; i < messageInfoList.size(); i++) {
            String[] info = messageInfoList.get(i);
            // Each entry needs at least four fields. Index 1 is a UTC time converted to local
            // text, and indexes 2 and 3 follow on their own lines; index 0 is not shown.
            messageInfoArray[i] = String.format("%s\n%s\n%s",
                    DatetimeUtil.convertUTCToLocalTimeStr(info[1]),info[2],info[3]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, messageInfoArray);
        ListView lv = (ListView) alertView.findViewById(R.id.lv_message_list);
        lv.setAdapter(adapter);

        //メッセージ数を表示
        TextView tv_count = (TextView) alertView.findViewById(R.id.tv_count);
        // The count text is the list size followed by a resource suffix, so three messages give
        // "3" plus that word.
        tv_count.setText(String.valueOf(messageInfoList.size())+ctx.getString(R.string.word_message_count));
    }
}

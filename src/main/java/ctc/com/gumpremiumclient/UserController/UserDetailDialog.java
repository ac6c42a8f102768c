/*
 * Shows a read-only, cancelable dialog that describes one user from the user list. The constructor
 * inflates the layout, prepares the AlertDialog.Builder and fills every field at once through
 * setData. show() then only has to display the prepared builder, and it stores the resulting
 * dialog.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;

public class UserDetailDialog {
    private final String TAG = "UserDetailDialog";

    private Context ctx;
    private SharedData sharedData;

    View alertView;
    /**
     * Assigned by show(); null until the dialog has been displayed.
     */
    AlertDialog dialog = null;
    public AlertDialog.Builder alert = null;

    private UserListActivity.UserDataDetail userDataDetail;

    public UserDetailDialog(Context ctx, Activity activity, UserListActivity.UserDataDetail userDataDetail) {
        this.ctx = ctx;
        this.userDataDetail = userDataDetail;

        // The application context is cast to SharedData, which supplies the organization code
        // checked in setData.
        sharedData = (SharedData) ctx.getApplicationContext();

        alertView = activity.getLayoutInflater().inflate(R.layout.layout_user_detail_dialog, null);

        alert = new AlertDialog.Builder(activity);
        alert.setView(alertView);
        alert.setCancelable(true);
        setData();
    }


    public void show() {
        dialog = alert.show();
    }

    /**
     * The group row is shown only when the logged-in organization is the collector organization.
     * For any other organization, both the value and its column label are hidden. A status of "0"
     * displays the valid label; any other value, including null, displays the invalid label.
     */
    private void setData() {
        ((TextView) alertView.findViewById(R.id.tv_login_id)).setText(userDataDetail.getLoginId());
        //ダイアログ表示列用TextView GROUP。コレクター以外の場合は非表示に。
        TextView tvGroup = (TextView) alertView.findViewById(R.id.tv_group);
        if (sharedData.getOrganizationCode() ==  Constant.Organization.COLLECTOR) {
            tvGroup.setText(userDataDetail.getGroup());
        } else {
            tvGroup.setVisibility(View.GONE);
            TextView tvGroupColumn = (TextView) alertView.findViewById(R.id.tv_group_column);
            tvGroupColumn.setVisibility(View.GONE);
        }
        ((TextView) alertView.findViewById(R.id.tv_name)).setText(userDataDetail.getName());
        ((TextView) alertView.findViewById(R.id.tv_ktp_name)).setText(userDataDetail.getKtpName());
        ((TextView) alertView.findViewById(R.id.tv_role)).setText(userDataDetail.getRole());

        TextView tvStatus = (TextView) alertView.findViewById(R.id.tv_status);
        if ("0".equals(userDataDetail.getStatus())) {
            tvStatus.setText(R.string.word_user_list_status_valid);
        } else {
            tvStatus.setText(R.string.word_user_list_status_invalid);
        }
        ((TextView) alertView.findViewById(R.id.tv_last_login_dt)).setText(userDataDetail.getLastLoginDate());

    }
}

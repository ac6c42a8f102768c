/*
 * Lets a collector create or edit a smallholder record in the local database by choosing a group
 * number, a name and an optional phone number. onCreate gets the database services, reads the
 * group limit, wires the views and then fills the form from the intent. With no collectorUserId
 * extra a new record is started at the group number last saved in preferences; otherwise the
 * stored record is loaded, and the delete button stays visible only if its status allows deletion.
 * Register and delete each go through a yes/no dialog before writing through UserService, then set
 * RESULT_OK and finish. When online, a loader fetches the message banner alongside this.
 */
package ctc.com.gumpremiumclient.UserController;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.UserService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;
import ctc.com.gumpremiumclient.Util.Preference2Util;

public class SmallholderEntryActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = "SmallholderEntryActivity";

    /**
     * Loader id for the message request; onCreateLoader and onLoadFinished both switch on this
     * value.
     */
    private final int LOADER_MESSAGE = 1;      // メッセージ//

    /**
     * Prefix of the preference key; the logged-in user's id is appended, so each user keeps a
     * separate last-used group number.
     */
    private final static String PREFKEY_LAST_GROUP_SUB       = "LAST_GROUP_SUB_";

    // 表示項目
    private TextView tvGroup;
    private EditText edName;
    private EditText edTelephoneNumber;
    private Button btnDelete;

    private UtilityService utilityService;
    private UserService userService;

    /**
     * Upper bound for the group stepper; the default of 10 is replaced in onCreate by the limit
     * read from the database.
     */
    private int maxGroupSub = 10;
    /**
     * Group number on screen, kept between 1 and maxGroupSub by the left and right buttons.
     */
    private int currentGroupSub = 1;

    /**
     * Record being edited, or null while a new smallholder is being created; registCheck,
     * registUserEntry and the delete path all depend on which case applies.
     */
    private UserEntry currentUserEntry;

    /**
     * Status given to newly created records in registUserEntry.
     */
    private final String STATUS_NONE = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the same functionId is later passed to MessageInfoUtil when
        // the message response arrives.
        this.functionId = Constant.FunctionID.SMALLHOLDER_ENTRY_EDIT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smallholder_entry);

        initActivity(getString(R.string.word_smallholder_edit), false, MenuActivity.class);

        initService();
        // If initService failed, it has already shown an error dialog that leads back to the menu,
        // so setup stops here rather than using null services.
        if (utilityService == null || userService == null) {
            return;
        }

        maxGroupSub = utilityService.getLimitGroupSub();

        initControl();

        // Must run after initControl, because it writes into tvGroup, edName, edTelephoneNumber
        // and btnDelete.
        setInitentData();

        // The message banner is requested only when online; offline, initControl hides the message
        // area instead.
        if(sharedData.isOnline()) {
            loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * データベースへの各サービスクラスを取得します。
     */
    private void initService() {
        // Any exception while opening the database leaves both services null, which onCreate
        // checks. The error dialog's OK button opens MenuActivity and closes this screen.
        try {
            GumOpenHelper gumOpenHelper = new GumOpenHelper(this);
            utilityService = gumOpenHelper.getUtilityService();
            userService = gumOpenHelper.getUserService();
        } catch (Exception e) {
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(
                    SmallholderEntryActivity.this,
                    getString(R.string.dialog_title_error),
                    getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(SmallholderEntryActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    }
            );
        }
    }

    /*
     * 画面部品の初期化を行います。
     */
    private void initControl() {

        if (!sharedData.isOnline()) {
            // オフラインの場合、メッセージ部分を非表示にする。
            TextView tvMode = (TextView) findViewById(R.id.tv_login_mode);
            tvMode.setText(R.string.login_mode_offline);

            LinearLayout formMessage = (LinearLayout) findViewById(R.id.form_message);
            formMessage.setVisibility(View.GONE);
        }

        tvGroup = (TextView) findViewById(R.id.group);
        edName = (EditText) findViewById(R.id.smallholder_name);
        edTelephoneNumber = (EditText) findViewById(R.id.smallholder_telephone_number);

        btnDelete = (Button) findViewById(R.id.btn_delete);

        setOnclickListner(this, R.id.btn_left);
        setOnclickListner(this, R.id.btn_right);
        setOnclickListner(this, R.id.btn_delete);
        setOnclickListner(this, R.id.btn_regist);
        setOnclickListner4Logout(this);

        //メッセージの設定処理//
        setupMessageInfo(this);

    }

    private void setInitentData() {
        Intent intent = getIntent();

        // A missing collectorUserId marks create mode; smallholderIdentificationId falls back to 0
        // when the extra is absent.
        String orgUserId = intent.getStringExtra("collectorUserId");
        int smallholderIdentificationId = intent.getIntExtra("smallholderIdentificationId", 0);

        if (orgUserId == null) {
            // New record: start at the group this user last saved, or at 1 if none was saved.
            currentGroupSub = readGroupSub();
            tvGroup.setText(String.valueOf(currentGroupSub));
            // A record that does not exist yet cannot be deleted, so the button is hidden.
            btnDelete.setVisibility(View.GONE);
        } else {
            // Edit mode: load the stored record and copy its group, name and phone number into the
            // form.
            currentUserEntry = userService.getSmallholderUserEntry(orgUserId, smallholderIdentificationId);

            currentGroupSub = currentUserEntry.groupSub;
            tvGroup.setText(String.valueOf(currentGroupSub));
            edName.setText(currentUserEntry.userName);
            edTelephoneNumber.setText(currentUserEntry.cellephoneNumber);

            if (!userService.isDeletable(currentUserEntry.status)) {
                btnDelete.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        Loader<HttpGumResponse> loader = null;
        switch (id) {
            case LOADER_MESSAGE:  // メッセージ情報取得処理//

                loader = MessageInfoUtil.createRequest(this);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int id = loader.getId();

        // Destroying the finished loader means a later initLoader with the same id starts a new
        // request instead of handing back the cached result.
        loaderManager.destroyLoader(id);

        switch (id) {
            case LOADER_MESSAGE:
                TextView messageTv = (TextView) findViewById(R.id.tv_message);
                TextView messageCountTv = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout messageForm = (FrameLayout) findViewById(R.id.form_message2);

                MessageInfoUtil.response(SmallholderEntryActivity.this, functionId, getLatitude(), getLongitude(), response, messageForm, messageTv, messageCountTv);
                break;

            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_left:
                // Decrement clamped at 1; pressing left while at 1 leaves 1.
                currentGroupSub--;
                if (currentGroupSub <= 0) {currentGroupSub = 1;}
                tvGroup.setText(String.valueOf(currentGroupSub));
                break;
            case R.id.btn_right:
                // Increment clamped at maxGroupSub; with a limit of 10, pressing right while at 10
                // leaves 10.
                currentGroupSub++;
                if (currentGroupSub > maxGroupSub) {currentGroupSub = maxGroupSub;}
                tvGroup.setText(String.valueOf(currentGroupSub));
                break;
            case R.id.btn_delete:
                deleteConfirm();
                break;
            case R.id.btn_regist:
                // The confirmation dialog appears only after every check in registCheck has
                // passed.
                if (registCheck()) {
                    registConfirm();
                }
                break;
            default:
        }
    }

    /**
     * Checks run in order and each later one runs only if the earlier ones passed, so at most one
     * error dialog appears. The name must be non-empty. The phone may be empty, but otherwise
     * needs at least 9 characters: 0 or 9 characters pass, 8 fails.
     */
    private boolean registCheck() {

        boolean ret = true;

        if (edName.getText().toString().length() == 0) {
            ret = false;
            DialogUtil.alertDialogInputError(
                    SmallholderEntryActivity.this,
                    getString(R.string.error_smallholder_entry_input_miss_collector_name)
            );
        }

        if (ret) {
            if (0 < edTelephoneNumber.getText().toString().length() && edTelephoneNumber.getText().toString().length() < 9) {
                ret = false;
                DialogUtil.alertDialogInputError(
                        SmallholderEntryActivity.this,
                        getString(R.string.error_smallholder_entry_input_miss_collector_phone_number)
                );
            }
        }

        if (ret) {
            // The duplicate check covers this collector's records with the same group and phone
            // number. It passes the loaded record's identification id when editing and null when
            // creating.
            Integer identificationId = null;
            if (currentUserEntry != null) {
                identificationId = currentUserEntry.smallholderIdentificationId;
            }
            if (userService.exsistSmallholderUserEntry(sharedData.getUserId_2(), identificationId, currentGroupSub, edTelephoneNumber.getText().toString())) {
                ret = false;
                DialogUtil.alertDialogInputError(
                        SmallholderEntryActivity.this,
                        getString(R.string.error_smallholder_entry_input_miss_exists_same_user)
                );
            }
        }

        return ret;
    }

    private void registConfirm() {
        DialogUtil.alertDialogYesNo(
                this,
                getString(R.string.dialog_title_info),
                getString(R.string.word_smallholder_confirm_regist),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        registUserEntry();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        //キャンセル
                    }
                },
                null
        );
    }

    /**
     * When editing, the loaded record object is updated in place and only updateUserId is stamped.
     * A new record gets the collector, the creator and the default status. In both cases the form
     * values overwrite group, name and phone, and sendFlag is set to "0".
     */
    private void registUserEntry() {
        UserEntry userEntry = currentUserEntry;

        if (currentUserEntry == null) {
            userEntry = new UserEntry();
            userEntry.collectorUserId = sharedData.getUserId_2();
            userEntry.status = STATUS_NONE;
            userEntry.createUserId = sharedData.getUserId_2();
        } else {
            userEntry.updateUserId = sharedData.getUserId_2();
        }

        userEntry.groupSub = currentGroupSub;
        userEntry.userName = edName.getText().toString();
        userEntry.cellephoneNumber = edTelephoneNumber.getText().toString();
        userEntry.sendFlag = "0";

        try {
            userService.registSmallholder(userEntry);
            // The group is saved only after a successful write, so the next new entry starts from
            // it. If the write throws, the screen stays open and shows an error dialog.
            writeGroupSub(userEntry.groupSub);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(this, R.string.error_others);
        }

    }

    private void deleteConfirm() {
        DialogUtil.alertDialogYesNo(
                this,
                getString(R.string.dialog_title_info),
                getString(R.string.word_smallholder_confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        deleteUserEntry();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        //キャンセル
                    }
                },
                null
        );
    }

    /**
     * Reachable only in edit mode, because the delete button is hidden when no record was loaded.
     * On success it returns RESULT_OK, the same as registration.
     */
    private void deleteUserEntry() {
        try {
            userService.deleteSmallholder(currentUserEntry);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(this, R.string.error_others);
        }
    }

    /*
     * Groupの前回入力値保存処理。
     *
     * @param　groupSub　Groupの値
     **/
    private void writeGroupSub(int groupSub) {
        // Stored as a string under the per-user key; readGroupSub parses it back into an int.
        Preference2Util.putString(
                this,
                PREFKEY_LAST_GROUP_SUB + sharedData.getUserId_2(),
                String.valueOf(groupSub)
        );
    }

    /*
     * Groupの前回入力値の表示処理。
     **/
    private int readGroupSub() {
        int ret = 1;
        String groupSubText = Preference2Util.getString(this, PREFKEY_LAST_GROUP_SUB + sharedData.getUserId_2());
        // When no value is saved, the default group 1 is used.
        if (groupSubText != null) {
            ret = Integer.valueOf(groupSubText);
        }
        return ret;
    }
}

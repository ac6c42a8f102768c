/*
 * Shows the summary passed in by the previous screen (entry date, entry user, group, and
 * per-smallholder gum amounts and tapping periods). Once the user confirms, it stores this as one
 * trade record plus one item record per smallholder. onCreate opens the database service, reads
 * the Intent extras into index-aligned lists that feed both the ListView adapter and the later
 * insert, then starts the message loader when online. The approve button goes through a yes/no
 * dialog to registCsTradeData, which moves on to GumTraceCsDataRegistActivity on success. The back
 * key offers to return to GumTraceReaderQrCodeActivity, carrying the same extras back.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.CsTradeData;
import ctc.com.gumpremiumclient.DB.CsTradeItemData;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class GumTraceCsApproveActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "GumTraceCsApproveActivity";
    /**
     * Obtained in initService; it stays null if opening the database throws, and in that case the
     * error dialog sends the user to the menu instead.
     */
    private TradeService tradeService;

    private String entryUserId;
    private String entryUserName;
    private String group;
    private String confirmDate;
    /**
     * Parallel lists from the Intent: entry i of idList, nameList, gumAmountList and
     * tappingDateList describe the same smallholder, so both the display loop and the insert loop
     * index them with the same i.
     */
    private List<String> idList;
    private List<String> nameList;
    private List<String> gumAmountList;
    private List<Pair<LocalDate, LocalDate>> tappingDateList;

    /**
     * Both are rebuilt on every approval attempt and only hold the record currently being
     * inserted.
     */
    private CsTradeData tradeData;
    private CsTradeItemData itemData;

    /**
     * The only loader id started here; onCreateLoader and onLoadFinished switch on it.
     */
    private final int LOADER_MESSAGE = 1;

    private TextView tvAgreementDatetime;
    private TextView tvEntryUserName;
    private TextView tvGroup;
    private Button btnApprove;

    /**
     * Rows shown in the ListView; the adapter is given this same list instance.
     */
    List<DataDetail> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // functionId is filled in before super.onCreate runs, so it is already set during creation
        // and later when onLoadFinished passes it to MessageInfoUtil.response.
        functionId = Constant.FunctionID.GUM_CS_APPROVE;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gum_trace_cs_approve);
        initActivity(getString(R.string.word_gum_trace_cs_approve), false,
                MenuActivity.class);

        // The service must exist before any approval, and setInitentData fills the fields that
        // registCsTradeData later reads; initControl runs last and may start the loader.
        initService();
        setInitentData();
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initService() {
        try {
            this.tradeService = new GumOpenHelper(this).getTradeService();
        } catch (Exception e) {
            Log.e(TAG, "DB error.\n" + e.getMessage());
            DialogUtil.alertDialogErrorModalOkButton(
                    this,
                    getString(R.string.dialog_title_error),
                    getString(R.string.msg_system_error_db001),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Without the database nothing on this screen can be saved, so OK
                            // returns to the menu and closes this activity.
                            Intent intent = new Intent(GumTraceCsApproveActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish();
                        }
                    }
            );
        }
    }

    private void setInitentData() {

        this.btnApprove = (Button) findViewById(R.id.btn_gum_trace_approve);
        setOnclickListner(this, R.id.btn_gum_trace_approve);
        // Intentデータを取得
        Intent intent = getIntent();
        this.confirmDate = intent.getStringExtra("entryDate");
        this.tvAgreementDatetime = (TextView) findViewById(R.id.tv_agreement_datetime);
        // The converted local time is cut to its first 16 characters; a shorter string would make
        // substring throw StringIndexOutOfBoundsException.
        this.tvAgreementDatetime.setText(
                DatetimeUtil.convertUTCToLocalTimeStr(this.confirmDate).substring(0, 16)
        );

        this.entryUserId = intent.getStringExtra("entryUserId");
        this.entryUserName = intent.getStringExtra("entryUserName");
        this.tvEntryUserName = (TextView) findViewById(R.id.tv_entry_user_name);
        this.tvEntryUserName.setText(this.entryUserName);
        this.group = intent.getStringExtra("group");
        this.tvGroup = (TextView) findViewById(R.id.tv_group);
        this.tvGroup.setText(this.group);

        this.idList = intent.getStringArrayListExtra("idList");
        this.nameList = intent.getStringArrayListExtra("nameList");
        this.gumAmountList = intent.getStringArrayListExtra("gumAmountList");

        // The tapping periods travel as a TappingDateHelper Binder in the extras, whose getData
        // returns the start/end pairs. If the key is missing, helper is null and the next line
        // throws NullPointerException.
        TappingDateHelper helper = (TappingDateHelper) intent.getExtras().getBinder("tappingDateList");
        this.tappingDateList = helper.getData();
        intent.getExtras().clear();

        if (dataList == null) {
            dataList = new ArrayList<DataDetail>();
        }
        // Loops by nameList size and reads gumAmountList and tappingDateList at the same index, so
        // those lists need at least as many entries.
        for (int i = 0; i < nameList.size(); i++) {
            DataDetail dataDetail = new DataDetail();
            dataDetail.setName(nameList.get(i));
            // A null or empty amount is shown as 0. Any other text must parse as an int, or
            // Integer.valueOf throws a NumberFormatException that nothing here catches. For
            // example, "1500" becomes 1500 before integerToStringWith3Comma formats it.
            Integer gum = Integer.valueOf((gumAmountList.get(i) != null && !gumAmountList.get(i).isEmpty()) ?
                    gumAmountList.get(i) : "0");
            dataDetail.setGum(CommonUtil.integerToStringWith3Comma(gum));
            dataDetail.tappingStartDate = tappingDateList.get(i).first;
            dataDetail.tappingEndDate = tappingDateList.get(i).second;
            dataList.add(dataDetail);
        }

        ListView listview = (ListView) findViewById(R.id.lv_gum_trace_cs_approve_list);
        listview.setAdapter(new ListAdapter(this, dataList));
    }

    private void initControl() {
        setOnclickListner4Logout(this);
        // Online, messages are fetched in the background behind a progress dialog that
        // onLoadFinished closes; offline, the mode label is set and the message area is hidden
        // instead.
        if (sharedData.isOnline()) {
            setupMessageInfo(this);
            showProgressDialog();
            loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        } else {
            TextView tv = (TextView) findViewById(R.id.tv_login_mode);
            tv.setText(R.string.login_mode_offline);
            LinearLayout message = (LinearLayout) findViewById(R.id.form_message);
            message.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the message loader.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // Only LOADER_MESSAGE is ever started, so any other id yields null.
        switch (id) {
            case LOADER_MESSAGE:
                return MessageInfoUtil.createRequest(this);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse json) {
        final int loaderId = loader.getId();
        // The loader is destroyed as soon as its result arrives, which makes the message request
        // one-shot: a later initLoader with the same id would start a new request rather than
        // redeliver this result.
        loaderManager.destroyLoader(loaderId);
        endProgressDialog();
        switch (loaderId) {
            case LOADER_MESSAGE:
                TextView tvMessage = (TextView) findViewById(R.id.tv_message);
                TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout miMessage = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(), json,
                        miMessage, tvMessage, tvMessageCount);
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
        // The tv_login_user listener is registered by setOnclickListner4Logout in initControl, and
        // the approve button listener by setInitentData.
        switch (v.getId()) {
            case R.id.btn_gum_trace_approve:
                confirmFunc(this);
                break;
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
        }
    }

    private void confirmFunc(Context context) {
        // Nothing is written until the user answers yes; the no button only closes the dialog.
        DialogUtil.alertDialogYesNo(
                context,
                context.getString(R.string.dialog_title_info),
                context.getString(R.string.msg_agreement_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        registCsTradeData();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                },
                null);
    }

    /**
     * The header row is inserted first because its returned id becomes the tradeDataId of every
     * item row. Any exception from parsing the group or the amounts, or from an insert, ends the
     * method at the error dialog. The completion dialog therefore appears only when every insert
     * returned normally.
     */
    private void registCsTradeData() {
        try {
            this.tradeData = new CsTradeData();
            this.tradeData.loginId = sharedData.getUserId_2();
            this.tradeData.tradeDate = this.confirmDate;
            this.tradeData.entryUserId = this.entryUserId;
            this.tradeData.entryUserName = this.entryUserName;
            // group must be numeric text; otherwise Integer.valueOf throws and the catch shows the
            // error dialog.
            this.tradeData.groupSub = Integer.valueOf(this.group);
            // The approval time is taken now in UTC, separately from tradeDate, which is the entry
            // date received in the Intent.
            this.tradeData.approvalDate = DatetimeUtil.getUTCDatetimeStr();
            int tradeDataId = this.tradeService.registCsTradeData(this.tradeData);

            // Loops over idList while indexing nameList, gumAmountList and tappingDateList with
            // the same i.
            for (int i = 0; i < idList.size(); i++) {
                this.itemData = new CsTradeItemData();
                itemData.tradeDataId = tradeDataId;
                itemData.smallholderUserId = idList.get(i);
                itemData.smallholderUserName = nameList.get(i);
                Integer gum = Integer.valueOf((gumAmountList.get(i) != null && !gumAmountList.get(i).isEmpty()) ?
                        gumAmountList.get(i) : "0");
                // Stored as the parsed number's text, so "0150" is saved as "150" and an empty or
                // null amount as "0".
                itemData.smallholderGumAmount = gum.toString();
                // Dates are saved in the internal string form, while the list rows use the display
                // form.
                itemData.smallholderTappingStartDate = TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).first);
                itemData.smallholderTappingEndDate = TappingDateHelper.getDateStringForInternal(tappingDateList.get(i).second);
                itemData.createUserId = sharedData.getUserId_2();

                this.tradeService.registCsTradeItemData(itemData);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(this, R.string.error_others);
            return;
        }

        showInfoDialogToActivity(
                this, R.string.msg_agreement_completed,
                GumTraceCsDataRegistActivity.class);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back asks before leaving. Yes hands the entry data and all four lists back to
                // GumTraceReaderQrCodeActivity and closes this screen.
                DialogUtil.alertDialogYesNo(
                        this,
                        getString(R.string.dialog_title_info),
                        getString(R.string.msg_gum_trace_cs_approve_clear),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(GumTraceCsApproveActivity.this, GumTraceReaderQrCodeActivity.class);
                                intent.putExtra("entryDate", confirmDate);
                                intent.putExtra("entryUserId", entryUserId);
                                intent.putExtra("entryUserName", entryUserName);
                                intent.putExtra("group", group);

                                // These casts hold because the lists came from
                                // getStringArrayListExtra, which returns ArrayList.
                                intent.putStringArrayListExtra("idList", (ArrayList<String>) idList);
                                intent.putStringArrayListExtra("nameList", (ArrayList<String>) nameList);
                                intent.putStringArrayListExtra("gumAmountList", (ArrayList<String>) gumAmountList);

                                // The periods are wrapped in a new TappingDateHelper and put in as
                                // a Binder, matching how setInitentData reads them.
                                TappingDateHelper helper = new TappingDateHelper(tappingDateList);
                                Bundle bundle = new Bundle();
                                bundle.putBinder("tappingDateList", helper);
                                intent.putExtras(bundle);

                                startActivity(intent);
                                execFinish();
                            }
                        }
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                return;
                            }
                        }
                        , null
                );
                // super.onKeyDown is never reached and false is returned, so the default back
                // handling in that method is skipped and leaving depends on the dialog's Yes
                // branch.
                return false;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 明細行の各文字列データを保持する
     */
    public class DataDetail {
        public String hikiwatashiName = null;
        public String gum = null;
        /**
         * Both dates stay LocalDate.MIN until setInitentData copies in the real pair.
         */
        public LocalDate tappingStartDate = LocalDate.MIN;
        public LocalDate tappingEndDate = LocalDate.MIN;

        // 引渡者名
        public void setName(String name) {
            this.hikiwatashiName = name;
        }

        public String getName() {
            return this.hikiwatashiName;
        }

        // 引渡量
        public void setGum(String gum) {
            this.gum = gum;
        }

        public String getGum() {
            return this.gum;
        }
    }

    /**
     * アダプタクラス
     */
    class ListAdapter extends ArrayAdapter<DataDetail> {
        private LayoutInflater inflater;
        List<DataDetail> dataList;

        public ListAdapter(Context context, List<DataDetail> dataList) {
            // Passes 0 as the resource because getView inflates its own row layout; the same list
            // is kept to read rows by position.
            super(context, 0, dataList);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled, and all four columns are set on every call, so no stale
            // values from a previous row remain.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.layout_gum_trace_cs_approve_list_row, parent, false);
            }

            DataDetail item = getItem(position);

            TextView column;

            column = (TextView) convertView.findViewById(R.id.col1);
            column.setText(this.dataList.get(position).getName());

            column = (TextView) convertView.findViewById(R.id.col2);
            column.setText(this.dataList.get(position).getGum());

            column = (TextView) convertView.findViewById(R.id.col3);
            column.setText(TappingDateHelper.getDateStringForDisplay(this.dataList.get(position).tappingStartDate));

            column = (TextView) convertView.findViewById(R.id.col4);
            column.setText(TappingDateHelper.getDateStringForDisplay(this.dataList.get(position).tappingEndDate));

            return convertView;
        }
    }
}

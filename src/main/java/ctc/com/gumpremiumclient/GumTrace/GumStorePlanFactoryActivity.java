/*
 * Screen where the logged-in user picks a truck from the server's in-transit trade data and
 * registers a destination factory for it. Server calls run as a fixed chain of loaders: loader 0
 * fetches messages, and its completion starts loader 1 (truck list). Loader 1's success starts
 * loader 2 (factory master), and only the register button starts loader 3 (registration). Truck
 * rows and factory names are copied from static lists on the helper classes into fields. Choosing
 * a truck then preselects the factory stored in that truck's row.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpEntryStorePlanFactoryHelper;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpTradeDataListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpEntryStorePlanFactoryResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpTradeDataListResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.FactoryMasterUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.net.HttpURLConnection;
import java.util.List;

public class GumStorePlanFactoryActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    //  ---------- Object ----------
    private final String TAG = "GumStorePlanFactoryActivity";
    //  ---------- Members ----------

    private Spinner spTruckNumber;
    private Spinner spFactory;
    /**
     * Rows from HttpTradeDataListHelper, in the same order as the truck spinner: element 0 is the
     * truck number shown in the spinner and element 3 is the factory to preselect. Assigned only
     * after loader 1 returns a usable list.
     */
    private List<String[]> tradeDataList;
    /**
     * Factory names from the factory master. updateFactoryList treats spinner position 0 as the
     * "no selection" entry, so the name at index i sits at spinner position i+1.
     */
    private List<String> factoryList;
    private String entryUserName;
    /**
     * This field and storePlanFactory are filled from the spinners when the user confirms
     * registration, and are read when loader 3's request is built.
     */
    private String truckNumber = null;
    private String storePlanFactory = null;
    /**
     * When true, server responses are replaced by the canned test data at the end of this class
     * before parsing.
     */
    private boolean debugMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when base-class code in
        // onCreate runs.
        functionId = Constant.FunctionID.GUM_STORE_PLAN_FACTORY;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_plan_factory);
        initActivity(getString(R.string.gum_store_plan_factory), false, MenuActivity.class);

        //  トラックNo
        spTruckNumber = findViewById(R.id.spinner_truck_number);
        spTruckNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // While the spinner is not focusable, a selection event only makes it focusable
                // and skips the auto-select. The first truck's factory is preselected instead in
                // the loader 2 handler.
                if (!spTruckNumber.isFocusable()) {
                    spTruckNumber.setFocusable(true);
                    return;
                }
                // 選択されたトラックの委託先工場を自動選択する
                int selectNumber = spTruckNumber.getSelectedItemPosition();
                // The spinner position is used directly as the row index. This works because
                // responseTradeDataList builds the spinner items in row order.
                String storedPlanFactory = tradeDataList.get(selectNumber)[3];
                updateFactoryList(GumStorePlanFactoryActivity.this, storedPlanFactory);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //  委託先工場
        spFactory = findViewById(R.id.spinner_store_plan_factory);

        //  登録ボタン
        setOnclickListner(this, R.id.btn_regist);

        //  ログイン
        setOnclickListner4Logout(this);

        // Starts the load chain with the message request; every later load is started from
        // onLoadFinished.
        loaderManager.initLoader(0, new Bundle(), this);

        //  画面初期表示処理
        setInitData();
    }

    /**
     *  画面初期表示処理
     */
    private void setInitData() {
        //  担当者名
        entryUserName = sharedData.getUserName();
        TextView tvEntryUserName = findViewById(R.id.tv_torokusha);
        // Shows the user name from the shared application data; it is kept in entryUserName as
        // well.
        tvEntryUserName.setText(entryUserName);

        //  メッセージ取得
        setupMessageInfo(this);
    }

    // 運送中の業務データから選択されたトラックの委託先工場を自動修正する
    private void updateFactoryList(Context context, String storedPlanFactory) {
        // The factory list is not known until loader 2 succeeds, so a truck selection before then
        // changes nothing.
        if(factoryList == null)
            return;
        // With factoryList ["Factory001","Factory002"] and a stored "Factory002", the match at i=1
        // selects position 2. A null, empty or unknown factory falls through to position 0.
        if(storedPlanFactory != null && storedPlanFactory.length() != 0) {
            for (int i=0; i<factoryList.size(); i++) {
                if(storedPlanFactory.equals(factoryList.get(i))) {
                    spFactory.setSelection(i+1);
                    return;
                }
            }
        }
        spFactory.setSelection(0);
    }

    @NonNull
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, @Nullable Bundle args) {
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        // A progress dialog is shown for every loader created here, and onLoadFinished ends it. An
        // id outside 0–3 leaves result null.
        showProgressDialog();
        Loader result = null;
        switch (id) {
            case 0:
                //  メッセージ取得
                result = MessageInfoUtil.createRequest(this);
                break;
            case 1:
                //  トラックデータ一覧取得
                result = createTradeDataListRequest(this);
                break;
            case 2:
                //  ファクトリマスタ取得
                result = FactoryMasterUtil.createRequest(this);
                break;
            case 3:
                //  運送中・委託先工場登録
                result = createEntryStoreFactoryRequest(this);
                break;
        }

        return result;
    }

    /**
     * トラックデータ一覧取得
     * @return HttpGumAsyncTask
     */
    private HttpGumAsyncTask createTradeDataListRequest(Context context) {
        HttpGumRequest httpGumRequest = new HttpGumRequest();

        // Truck list request: GET with 10-second connect and read timeouts and up to 2 retries,
        // parameterised by the user id.
        httpGumRequest.setUrl(BuildConfig.SERVER_URI + "/tradeTruckDataList");
        httpGumRequest.setConnectTimeout(10000);
        httpGumRequest.setReadTimeout(10000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.GET);
        httpGumRequest.setRequestData(HttpTradeDataListHelper.CreateRequest(sharedData.getUserId_2()));
        HttpGumAsyncTask ret = new HttpGumAsyncTask(context, httpGumRequest);

        return ret;
    }

    /**
     * 運送中・委託先工場登録
     * @return HttpGumAsyncTask
     */
    private HttpGumAsyncTask createEntryStoreFactoryRequest(Context context) {
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        // The UTC timestamp is taken when the request is built and is sent with the user id, truck
        // number and factory captured in onClick.
        String currentDatetimeStr = DatetimeUtil.getUTCDatetimeStr();
        httpGumRequest.setUrl(BuildConfig.SERVER_URI + "/entryStorePlanFactory");
        httpGumRequest.setConnectTimeout(10000);
        httpGumRequest.setReadTimeout(10000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.GET);
        httpGumRequest.setRequestData(HttpEntryStorePlanFactoryHelper.CreateRequest(
                currentDatetimeStr,
                sharedData.getUserId_2(),
                truckNumber,
                storePlanFactory
        ));

        HttpGumAsyncTask httpGumAsyncTask = new HttpGumAsyncTask(context, httpGumRequest);

        return httpGumAsyncTask;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<HttpGumResponse> loader, HttpGumResponse body) {
        int loader_id = loader.getId();

        // LoaderManager.initLoader reuses an existing loader with the same id. Destroying the
        // finished loader first lets a later initLoader with this id, such as a second
        // registration, run a fresh request.
        loaderManager.destroyLoader(loader.getId());
        HttpGumError response = null;
        endProgressDialog();

        switch (loader_id) {
            case 0: // メッセージ取得
                //  画面に反映
                TextView tvMessage = findViewById(R.id.tv_message);
                TextView tvMessageCount = findViewById(R.id.tv_message_count);
                FrameLayout formMessage = findViewById(R.id.form_message2);

                MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude(),
                        body, formMessage, tvMessage, tvMessageCount);
                // The truck list is requested whatever the message result was.
                loaderManager.initLoader(1, new Bundle(), this);
                return;
            case 1:
                // On success this also fills the truck spinner; the status and error checks below
                // decide what happens next.
                response = responseTradeDataList(this, body, spTruckNumber);
                // For any non-200 status only a communication error dialog is shown, and the chain
                // stops here.
                if (body.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    createCommunicationErrorDialog(loader_id, response.getErrorStringId());
                    Log.d(TAG, "910");
                    return;
                }
                // No trucks: the error dialog leads back to the menu.
                if (Errors.GetTruckDataListError.NoData.toString().equals(response.getError())) {
                    // データなし
                    showErrorDialogWithRetuenMenu(this, response.getErrorStringId());
                    return;
                } else if (Errors.GetTruckDataListError.exceed_max_number.toString().equals(response.getError())) {
                    // 最大取得件数超過
                    showErrorStringDialog(this, getString(response.getErrorStringId()));
                    // Too many rows: the message is shown and the helper's list is kept, but the
                    // factory master is not requested.
                    tradeDataList = HttpTradeDataListHelper.tradeDataList;
                    return;
                } else if (-1 != response.getErrorStringId()) {
                    showErrorDialogWithRetuenMenu(this, response.getErrorStringId());
                    return;
                } else if (HttpTradeDataListHelper.tradeDataList.size() < 1) {
                    // A list that parsed without error but is empty is treated the same as "no
                    // data".
                    showErrorDialogWithRetuenMenu(this, R.string.error_get_truck_data_list_nodata);
                    return;
                } else
                    tradeDataList = HttpTradeDataListHelper.tradeDataList;
                // Only a non-empty truck list without errors reaches here and starts the factory
                // master load.
                loaderManager.initLoader(2, new Bundle(), this);
                return;
            case 2:

                // FactoryMasterUtil parses the response and fills the factory spinner.
                response = FactoryMasterUtil.response(this, functionId, getLatitude(), getLongitude(), body, spFactory);
                if (body.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    createCommunicationErrorDialog(loader_id, response.getErrorStringId());
                    Log.d(TAG, "910");
                    return;
                }
                // No factories: a plain error dialog is shown without returning to the menu, and
                // factoryList is not assigned, so preselection does not happen.
                if (Errors.GetFactoryMasterError.NoData.toString().equals(response.getError())) {
                    // データなし
                    showErrorStringDialog(this, getString(R.string.error_get_factory_master_nodata));
                } else if (-1 != response.getErrorStringId()) {
                    showErrorDialogWithRetuenMenu(this, response.getErrorStringId());
                    return;
                } else if (HttpFactoryMasterHelper.factoryList.size() < 1) {
                    showErrorDialogWithRetuenMenu(this, R.string.error_get_factory_master_nodata);
                    return;
                } else {
                    factoryList = HttpFactoryMasterHelper.factoryList;
                    // 先頭トラックの委託先工場を自動選択する
                    String storedPlanFactory = tradeDataList.get(0)[3];
                    updateFactoryList(this, storedPlanFactory);
                }
                return;
            case 3:
                //  運送中・委託先工場登録
                response = responseEntryStorePlanFactory(this, body, debugMode);

                if (body.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    createCommunicationErrorDialog(loader_id, response.getErrorStringId());
                    Log.d(TAG, "910");
                    return;
                }
                if (-1 != response.getErrorStringId()) {
                    showErrorDialogWithRetuenMenu(this, response.getErrorStringId());
                    return;
                }

                // Reached only with status 200 and no error string.
                showInforDialogWithRetuenMenu(this, R.string.msg_entry_completed);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<HttpGumResponse> loader) {
    }

    //レスポンス処理系
    //トラックデータ一覧取得
    @NonNull
    HttpGumError responseTradeDataList(Context context, HttpGumResponse body, Spinner spTruckNumber) {
        SharedData applicationContext = (SharedData) context.getApplicationContext();
        int statusCode = body.getStatusCode();

        // エラーの場合はエラーログを残す
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // Non-200 statuses are logged along with the base activity's latitude and longitude
            // before parsing.
            ErrorLogUtil.add(context, functionId, latitude, longitude, String.valueOf(statusCode));
        }

        HttpTradeDataListResponse response = null;
        if (debugMode) {
            response = GumStorePlanFactoryActivity.setTestData_TruckData1(body);
        } else {
            response = new HttpTradeDataListResponse(
                    body.getStatusCode(),
                    body.getResponseHeader(),
                    body.getResponseBody()
            );
        }
        // The helper is reset before parsing. ParseResponse fills the static
        // HttpTradeDataListHelper.tradeDataList that this class reads afterwards.
        HttpTradeDataListHelper.init();
        HttpGumError retError = HttpTradeDataListHelper.ParseResponse(response);

        // Each early return leaves the truck spinner as it was. The caller decides from the
        // returned error.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return retError;
        }
        if (-1 != retError.getErrorStringId()) {
            return retError;
        }

        if (HttpTradeDataListHelper.tradeDataList.size() < 1) {
            return retError;
        }

        // One spinner item per row, taken from element 0. Four rows give items at positions 0–3,
        // matching tradeDataList indices.
        String[] spinnerItems = new String[HttpTradeDataListHelper.tradeDataList.size()];
        for (int i = 0; i < HttpTradeDataListHelper.tradeDataList.size(); i++) {
            //トラックNo
            String truckNumber = HttpTradeDataListHelper.tradeDataList.get(i)[0];
            spinnerItems[i] = truckNumber;
        }

        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTruckNumber.setAdapter(adapter);
        return retError;
    }

    /**
     *  運送中・委託先工場登録
     */
    public static HttpGumError responseEntryStorePlanFactory(
            Context context,
            HttpGumResponse response,
            boolean debugMode) {
        int statusCode = response.getStatusCode();

        HttpEntryStorePlanFactoryResponse resObj = null;
        // In debug mode a canned response replaces the server body before parsing.
        if (debugMode) {
            resObj = GumStorePlanFactoryActivity.setTestData_entry1(response);
        } else {
            resObj = new HttpEntryStorePlanFactoryResponse(
                    response.getStatusCode(),
                    response.getResponseHeader(),
                    response.getResponseBody()
            );
        }

        // The helper is reset, then parsed. The result's error string id is -1 when there is no
        // error.
        HttpEntryStorePlanFactoryHelper.init();
        return HttpEntryStorePlanFactoryHelper.ParseResponse(
                resObj
        );
    }

    /**
     * The dialog's button only clears currentDialog. No request is retried.
     */
    private void createCommunicationErrorDialog(int loader_id, int errorStringId) {
        // 通信異常メッセージ
        DialogUtil.createErrorStatusDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentDialog = null;
            }
        });
    }

    //  resume処理
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_regist:
                //  登録確認
                DialogUtil.alertDialogYesNo(this,
                        getString(R.string.dialog_title_info),
                        getString(R.string.msg_regist_cofirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //  トラックNo
                                truckNumber = spTruckNumber.getSelectedItem().toString();
                                storePlanFactory = spFactory.getSelectedItem().toString();
                                // The placeholder text counts as no factory chosen. An input error
                                // is shown and no request is sent.
                                if(getString(R.string.word_no_select_data).equals(storePlanFactory)){
                                    DialogUtil.alertDialogInputError(GumStorePlanFactoryActivity.this,
                                            getString(R.string.error_not_select_factory));
                                    return;
                                }
                                //  運送中・委託先工場登録
                                loaderManager.initLoader(3, new Bundle(), GumStorePlanFactoryActivity.this);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        null
                );
                break;
            // The login user label opens the logout confirmation.
            case R.id.tv_login_user:
                makeLogoutConfirmDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back shows a return confirmation. Returning false without calling super means
                // the default back handling does not run.
                makeReturnConfirmDialog();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //
    //  Test
    //

    /**
     * トラック一覧取得
     */
    private static HttpTradeDataListResponse setTestData_TruckData1(HttpGumResponse response) {
        // success
        StringBuffer responseBody = new StringBuffer("" +
                "{" +
                "\"result_code\":\"000\"," +
                "\"data\":[" +
                    "{\"trackNo\":\"TRC0001\",\"entryUserId\":\"collect01\",\"entryUserName\":\"name01\",\"storedPlanFactory\":\"Factory001\"}," +
                    "{\"trackNo\":\"TRC0002\",\"entryUserId\":\"collect02\",\"entryUserName\":\"name02\",\"storedPlanFactory\":\"Factory002\"}," +
                    "{\"trackNo\":\"TRC0003\",\"entryUserId\":\"collect03\",\"entryUserName\":\"name03\",\"storedPlanFactory\":\"Factory003\"}," +
                    "{\"trackNo\":\"TRC0004\",\"entryUserId\":\"collect04\",\"entryUserName\":\"name04\",\"storedPlanFactory\":\"\"}" +
                "]" +
                "}" +
                "");
        // Canned truck list with HTTP 200. The fourth truck has an empty factory, which exercises
        // the fallback to position 0.
        HttpTradeDataListResponse resObj = new HttpTradeDataListResponse(
                HttpURLConnection.HTTP_OK,
                response.getResponseHeader(),
                responseBody
        );
        // The status is written back into the original response so onLoadFinished's status check
        // sees the canned value.
        response.setStatusCode(resObj.getStatusCode());
        return resObj;
    }

    /**
     * 運送中・委託先工場登録
     */
    private static HttpEntryStorePlanFactoryResponse setTestData_entry1(HttpGumResponse response) {
        StringBuffer responseBody = new StringBuffer("" +
                "{" +
                "\"result_code\":\"000\"" +
                "}" +
                "");
        // Canned registration response whose body carries a result code but whose status is HTTP
        // 500. Because the status is copied back, onLoadFinished takes the communication-error
        // path.
        HttpEntryStorePlanFactoryResponse resObj = new HttpEntryStorePlanFactoryResponse(
                HttpURLConnection.HTTP_INTERNAL_ERROR,
                response.getResponseHeader(),
                responseBody
        );
        response.setStatusCode(resObj.getStatusCode());
        return resObj;
    }

}

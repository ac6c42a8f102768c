/*
 * Lets the user create, edit or delete one farm record and the GPS points that belong to it, and
 * keeps a phone-side result for the calling screen. onCreate gets the DB services, loads or
 * creates the farm from the intent extras, wires the controls, and copies the farm into a slot
 * list of at least eight numbered location rows. GPS callbacks show the current fix and enable the
 * add button, which fills the first empty slot; tapping a filled row removes it and renumbers the
 * rest. Registering checks the input, rebuilds the farm's locations from the filled slots, saves
 * through FarmService and finishes with a mode code. The shared state between these steps is
 * currentFarm, dataList, currentAreaId, locationDate and availableGpsFlag.
 */
package ctc.com.gumpremiumclient.UserController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.Farm;
import ctc.com.gumpremiumclient.DB.FarmLocation;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.FarmService;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Acts as its own click listener for every button and as the loader callback for the message-info
 * request, so both dispatch by id.
 */
public class FarmEditActivity extends BaseActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {

    private final String TAG = "FarmEditActivity";
    /**
     * Ten seconds (1000 * 10 ms), passed to setContinuationGPS in onCreate.
     */
    private static int GPS_MIN_TIME = 1000 * 10;    //!< GPS最小取得間隔(ミリ秒)
    /**
     * Caps how many filled slots the add button allows, and is the count showFarm pads the list up
     * to.
     */
    private static int MAX_LOCATION = 8; //!< 最大登録可能ロケーション情報数
    /**
     * Fewest filled slots validationFarm accepts; rows numbered up to this value are also labelled
     * as required.
     */
    private static int MIN_LOCATION = 4; //!< 最小必要ロケーション情報数

    private FarmService farmService;
    private UtilityService utilityService;
    private Farm currentFarm;
    /**
     * Ordered slot list shown in the ListView; a slot counts as filled only when its registration
     * date is non-empty, and its position gives its number after any removal.
     */
    LocationList dataList = new LocationList();
    /**
     * Index 0 is the not-set label and index 1 the set label; LocationDetail.getStatus reads these
     * by index, so rows must not be drawn before initControl fills it.
     */
    private List<String> statusNames;
    /**
     * Seeded from the farm in showFarm, replaced by the area dialog, checked by validationFarm and
     * copied into the farm by registFarm.
     */
    private String currentAreaId;
    /**
     * UTC time of the latest GPS fix; addLocation copies it into a slot, which is what marks that
     * slot as filled.
     */
    private String locationDate;

    private TextView tvFarmId;
    private EditText edFarmName;
    private Button btnAddLocation;
    private Button btnDelete;

    // Loder用変数
    private final int LOADER_MESSAGE = 1;

    /**
     * Becomes true on the first GPS fix and is never reset here; it is one of the three conditions
     * in controlButton.
     */
    private boolean availableGpsFlag = false; //!< GPS利用可能フラグ

    /**
     * Activity生成処理
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three are set before super.onCreate, so they are already in place while the base
        // class's onCreate runs.
        functionId = Constant.FunctionID.FARM_EDIT;
        setAutologoutDisable(); // タイマーの自動ログアウトを無効にする。
        setContinuationGPS(GPS_MIN_TIME);  // GPS常時利用設定
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_edit);
        initActivity(getString(R.string.word_farm_edit), false, MenuActivity.class);
        // Order matters: setInitentData needs farmService, initControl needs utilityService and
        // currentFarm, and showFarm needs the controls and farmDimentions that initControl
        // creates.
        initService();

        setInitentData();
        initControl();

        showFarm();

        // Starts the message request under LOADER_MESSAGE; its answer comes back in
        // onLoadFinished.
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPSの利用ON
        useTimeoutGPS = false;
        // Runs on every resume with the timeout flag cleared, so GPS is restarted each time the
        // screen returns to the front.
        startGPS();
    }

    /**
     * DBサービス類生成
     */
    private void initService() {
        // DBオブジェクトの取得失敗時は異常終了
        try {
            GumOpenHelper gumOpenHelper = new GumOpenHelper(this);
            utilityService = gumOpenHelper.getUtilityService();
            farmService = gumOpenHelper.getFarmService();
        }catch(Exception e){
            Log.e(TAG , "DB error.\n" + e.getMessage());
            // On any DB setup failure the user only gets a modal error whose OK button opens the
            // menu and finishes this screen.
            DialogUtil.alertDialogErrorModalOkButton(this
                    , getString(R.string.dialog_title_error)
                    , getString(R.string.msg_system_error_db001)
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FarmEditActivity.this, MenuActivity.class);
                            startActivity(intent);
                            execFinish(); //リソース解放
                        }
                    });
        }
    }

    /**
     * Intentでの渡しデータから初期設定。
     */
    private void setInitentData() {
        Intent intent = getIntent();
        // A missing farmSub extra defaults to 0, which is treated the same as an explicit new-farm
        // request.
        String smallholderUserId = intent.getStringExtra("smallholderUserId");
        int farmSub = intent.getIntExtra("farmSub", 0);

        if (farmSub==0){
            // A new farm starts empty except for its owner, so its farmSub stays 0 and the screen
            // treats it as new everywhere else.
            currentFarm = new Farm();
            currentFarm.smallholderUserId = smallholderUserId;
        }
        else {
            currentFarm = farmService.getFarm(smallholderUserId, farmSub);
        }
    }

    /**
     * 画面部品類生成
     */
    private AlertDialog.Builder areaDialog;
    private List<UtilityService.FarmDimention> farmDimentions;
    private EditText edFarmArea;
    private TextView tvLatitude;
    private TextView tvLongitude;

    private void initControl() {

        // Offline logins show the offline label and hide the message area, since no message
        // request can succeed.
        if (!sharedData.isOnline()) {
            TextView tvLoginMode = (TextView) findViewById(R.id.tv_login_mode);
            tvLoginMode.setText(R.string.login_mode_offline);

            // 通信不要のためメッセージ群は、１次非表示
            LinearLayout formMessage = (LinearLayout) findViewById(R.id.form_message);
            formMessage.setVisibility(View.GONE);
        }

        // ログインユーザ情報クリック時の動作設定
        setOnclickListner4Logout(this);

        // メッセージ情報の接続設定・初期化
        setupMessageInfo(this);

        // 各種ボタン制御
        setOnclickListner(this, R.id.btn_farm_area);
        setOnclickListner(this, R.id.btn_location_add);
        setOnclickListner(this, R.id.btn_delete);
        setOnclickListner(this, R.id.btn_regist);

        // コントロールの取得
        tvFarmId = (TextView)findViewById(R.id.tv_farm_id);
        edFarmName = (EditText)findViewById(R.id.ed_farm_name);
        edFarmArea = (EditText)findViewById(R.id.ed_farm_area);

        // エリアDialog初期化
        farmDimentions = utilityService.getFarmDimentions();
        // Labels are built in the same order as farmDimentions, so the index the dialog returns
        // picks both the shown name and the stored id from the same entry.
        String[] items = new String[farmDimentions.size()];
        int itemIndex = 0;
        for (UtilityService.FarmDimention farmDimention : farmDimentions){
            items[itemIndex] = farmDimention.name;
            itemIndex++;
        }
        areaDialog = new AlertDialog.Builder(this);
        areaDialog.setTitle(R.string.word_area_select);
        areaDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = farmDimentions.get(which).name;
                edFarmArea.setText(value);
                currentAreaId = farmDimentions.get(which).id;
            }
        });

        //ログの経緯度表示部
        tvLatitude = (TextView) findViewById(R.id.tv_location_latitude);
        tvLongitude = (TextView) findViewById(R.id.tv_location_longitude);

        btnAddLocation = (Button)findViewById(R.id.btn_location_add);
        btnDelete = (Button)findViewById(R.id.btn_delete);

        // 新規登録の場合、またはステータス設定済みの場合は削除ボタンは隠す
        if (currentFarm.farmSub == 0 || !currentFarm.status.isEmpty()){
            btnDelete.setVisibility(View.GONE);
        }

        // Order is fixed: the not-set label must be at index 0 and the set label at index 1.
        statusNames = new ArrayList<>();
        statusNames.add(getString(R.string.word_farm_loc_notset));
        statusNames.add(getString(R.string.word_farm_loc_set));
    }

    /**
     * 農場情報表示
     */
    private void showFarm(){
        // A new farm (farmSub 0) shows a blank id instead of 0.
        String farmId = currentFarm.farmSub > 0 ? String.valueOf(currentFarm.farmSub) : "";
        tvFarmId.setText(farmId);
        edFarmName.setText(currentFarm.farmName);
        currentAreaId = currentFarm.areaId;
        // The area name is found by id; if no dimension matches, the area field keeps whatever
        // text it had.
        for (UtilityService.FarmDimention farmDimention : farmDimentions){
            if (farmDimention.id.equals(currentFarm.areaId)){
                edFarmArea.setText(farmDimention.name);
                break;
            }
        }

        // Stored locations take slots 1..n in their stored order, then empty slots pad the list up
        // to MAX_LOCATION; for example five stored points give filled slots 1 to 5 and empty slots
        // 6 to 8.
        int registNo = 1;
        dataList.clear();
        for(FarmLocation farmLocation : currentFarm.locations){
            LocationDetail locationDetail = new LocationDetail(registNo
                    , farmLocation.latitude
                    , farmLocation.longitude
                    , farmLocation.locationRegistDate);
            dataList.add(locationDetail);
            registNo++;
        }

        while (registNo <= MAX_LOCATION){
            LocationDetail locationDetail = new LocationDetail(registNo
                    , null
                    , null
                    , null);
            dataList.add(locationDetail);
            registNo++;
        }

        updateFarmLocations();
    }

    /**
     * A new adapter is built on every change rather than notifying the old one, and the add button
     * is re-evaluated from the new counts.
     */
    private void updateFarmLocations(){
        ListView locationList = (ListView) findViewById(R.id.lv_location_data_list);
        LocationListAdapter adapter = new LocationListAdapter(this, dataList);
        locationList.setAdapter(adapter);
        controlButton();
    }

    private void controlButton(){
        // Adding is allowed only while the farm status is null or empty, fewer than eight slots
        // are filled, and at least one GPS fix has arrived; with eight filled slots the button is
        // disabled.
        boolean enabled = (currentFarm.status == null || "".equals(currentFarm.status))
                && dataList.getSetCount() < MAX_LOCATION && availableGpsFlag;
        btnAddLocation.setEnabled(enabled);
    }

    /**
     * メッセージ情報接続API処理
     * @param id
     * @param args
     * @return
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {
        // Only the message loader id is handled; any other id gets no loader.
        switch (id) {
            case LOADER_MESSAGE:
                return MessageInfoUtil.createRequest(this);
            default:
                return null;
        }
    }
    /**
     * API処理終了後の処理（メッセージ情報）
     * @param loader
     * @param response
     */
    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        int id = loader.getId();
        // The loader is destroyed as soon as it delivers, and the current GPS coordinates are sent
        // along with the message response handling.
        loaderManager.destroyLoader(id);
        if (id == LOADER_MESSAGE) {
            // 各種処理の共通処理（メッセージ情報用）
            TextView tvMessage = (TextView) findViewById(R.id.tv_message);
            TextView tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
            FrameLayout formMessage = (FrameLayout) findViewById(R.id.form_message2);
            MessageInfoUtil.response(this, functionId, getLatitude(), getLongitude()
                , response, formMessage, tvMessage, tvMessageCount);
        }
    }

    /**
     * GPSデータ取得直後に画面に反映させる処理。
     */
    @Override
    public void execAfterGPSEnabledFunc() {
        Log.d(TAG, "execAfterGPSEnabledFunc");
        // The shown coordinates and the fix time are kept side by side, because addLocation reads
        // the coordinates back from these text views and the time from locationDate.
        String latitude = getLatitude();
        String longitude = getLongitude();
        tvLatitude.setText(latitude);
        tvLongitude.setText(longitude);
        locationDate = DatetimeUtil.getUTCDatetimeStr();

        availableGpsFlag = true;
        controlButton();
    }

    /**
     * ボタン押下時処理
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Each view is routed by id; the register case confirms only after validationFarm passes.
        switch (view.getId()) {
            case R.id.tv_login_user:
                // ログアウト
                makeLogoutConfirmDialog();
                break;
            case R.id.btn_farm_area:
                areaDialog.show();
                break;
            case R.id.btn_location_add:
                addLocation();
                break;
            case R.id.btn_delete:
                createFarmDeleteDialog(this);
                break;
            case R.id.btn_regist:
                if (validationFarm()){
                    createFarmRegistDialog(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure so only one error dialog appears: an area
     * must be chosen, no two filled slots may be equal, and at least MIN_LOCATION slots must be
     * filled.
     */
    private boolean validationFarm(){
        boolean result = true;
        if (currentAreaId==null || currentAreaId.isEmpty()){
            DialogUtil.alertDialogInputError(this
                    ,getString(R.string.error_farm_input_miss_farm_area));
            result = false;
        }
        if (result) {
            Set<LocationDetail> set = new HashSet<>();
            for(LocationDetail detail : dataList){
                // Only filled slots go into the set, because empty slots all compare equal (every
                // field null) and would otherwise look like duplicates; equality also includes the
                // time, so the same coordinates taken at two different times are not duplicates.
                if (detail.isSet() && !set.add(detail)){
                    DialogUtil.alertDialogInputError(this
                            ,getString(R.string.error_farm_input_duplicate_location));
                    return false;
                }
            }
            if (dataList.getSetCount() < MIN_LOCATION){
                DialogUtil.alertDialogInputError(this
                        ,getString(R.string.error_farm_input_miss_location_min));
                result = false;
            }
        }

        return result;
    }

    /**
     * 登録の確認ダイアログ。
     * @param context
     */
    private void createFarmRegistDialog(Context context){
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registFarm();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 何もせず閉じるだけ
            }
        };

        DialogUtil.alertDialogYesNo(context
                , getString(R.string.dialog_title_info)
                , getString(R.string.word_farm_confirm_regist)
                , okListener
                , cancelListener
                , null);
    }

    /**
     * DB登録&画面終了処理
     */
    private void registFarm(){
        // Decided before saving so the result mode can still be chosen after the farm object is
        // changed.
        boolean isNew = currentFarm.farmSub == 0;
        try {
            currentFarm.farmName = edFarmName.getText().toString();
            currentFarm.areaId = currentAreaId;

            if (isNew) {
                currentFarm.status = ""; // New
                currentFarm.createUserId = sharedData.getUserId_2();
            }
            else{
                // An existing farm with status "1" is reset to "0"; any other status is kept as it
                // is.
                if("1".equals(currentFarm.status)) {
                    currentFarm.status = "0"; //  0 or 1(リクエスト中は0に）
                }
                currentFarm.updateUserId = sharedData.getUserId_2();
            }

            // Locations are rebuilt only from filled slots; since adding fills the first empty
            // slot and removal shifts later slots down, these slot numbers run 1..n without gaps.
            currentFarm.locations.clear();
            for (LocationDetail detail : dataList){
                if (detail.isSet()) {
                    FarmLocation farmLocation = new FarmLocation();
                    farmLocation.smallholderUserId = currentFarm.smallholderUserId;
                    farmLocation.farmSub = currentFarm.farmSub;
                    farmLocation.registNo = detail.getNo();
                    farmLocation.latitude = detail.getLatitude();
                    farmLocation.longitude = detail.getLongitude();
                    farmLocation.locationRegistDate = detail.getLocationRegistDate();
                    farmLocation.createUserId = sharedData.getUserId_2();
                    currentFarm.locations.add(farmLocation);
                }
            }
            // DB登録
            farmService.regist(currentFarm);
        }
        catch (Exception e) {
            // On a save failure the error dialog is shown and the screen stays open, with no
            // result set.
            e.printStackTrace();
            showErrorDialog(this, R.string.error_others);
            return;
        }

        // The mode extra tells the caller what happened: 0 for a new farm, 1 for an update.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

        if (isNew) {
            intent.putExtra("mode", 0); // 0:新規登録
        }
        else {
            intent.putExtra("mode", 1); // 1:更新
        }

        execFinish(); //リソース解放
    }

    /**
     * Farm削除確認ダイアログ。
     * @param context
     */
    private void createFarmDeleteDialog(Context context){
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFarm();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 何もせず閉じるだけ
            }
        };

        DialogUtil.alertDialogYesNo(context
                , getString(R.string.dialog_title_info)
                , getString(R.string.word_farm_confirm_delete)
                , okListener
                , cancelListener
                , null);
    }

    /**
     * DB削除&画面終了処理
     */
    private void deleteFarm(){
        try {
            // On a delete failure the error dialog is shown and the screen stays open.
            farmService.delete(currentFarm);
        }
        catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(this, R.string.error_others);
            return;
        }

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

        // Mode 2 reports a deletion to the caller.
        intent.putExtra("mode", 2); // 2:削除
        execFinish(); //リソース解放
    }

    /**
     * Locationの追加処理
     */
    private void addLocation(){
        // The coordinates come from the text last written by execAfterGPSEnabledFunc, not from a
        // fresh reading, so they always match the shown fix.
        String latitude = tvLatitude.getText().toString();
        String longitude = tvLongitude.getText().toString();
        String locationRegistDate = locationDate;

        // Fills the first empty slot; the add button is disabled once all slots are filled, so a
        // slot is available whenever this runs.
        LocationDetail lastLocation = dataList.getLastLocation();
        lastLocation.setLatitude(latitude);
        lastLocation.setLongitude(longitude);
        lastLocation.setLocationRegistDate(locationRegistDate);

        // Redrawing also re-runs controlButton, so filling the eighth slot disables adding at
        // once.
        updateFarmLocations();
        createAddDialog(this, lastLocation);
    }

    /**
     * Location追加結果ダイアログ。
     */
    private void createAddDialog(Context context, LocationDetail data){
        // The confirmation names the slot number just filled, for example slot 5 when four slots
        // were already filled.
        String msg = String.format(getString(R.string.word_farm_location_added), String.valueOf(data.getNo()));
        DialogUtil.alertDialogModalOkButton(context
                , getString(R.string.dialog_title_info)
                , R.drawable.information
                , msg
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Location削除確認ダイアログ。
     * @param context
     */
    private void createDeleteDialog(Context context, LocationDetail data){
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This resolves to LocationList.remove(LocationDetail), which keeps the list
                // length and renumbers the slots, not to the plain ArrayList removal.
                dataList.remove(data);
                updateFarmLocations();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 何もせず閉じるだけ
            }
        };

        String msg = String.format(getString(R.string.word_farm_location_confirm_delete), String.valueOf(data.getNo()));
        DialogUtil.alertDialogYesNo(context
                , getString(R.string.dialog_title_info)
                , msg
                , okListener
                , cancelListener
                , null);
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {

    }

    /**
     * Builds one row per slot: the number column and the status column, and both open the delete
     * dialog on tap.
     */
    class LocationListAdapter extends ArrayAdapter<LocationDetail> {

        private LayoutInflater inflater;
        List<LocationDetail> dataList;
        public LocationListAdapter(Context context, List<LocationDetail> pDataList) {
            super(context, 0, pDataList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataList = pDataList;
        }
        @Override
        public View getView(final int cur_positon, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is given.
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.layout_location_list_row, parent, false);
            }

            LocationDetail data = getItem(cur_positon);

            TextView tv1 = (TextView) view.findViewById(R.id.col1);
            TextView tv2 = (TextView) view.findViewById(R.id.col2);

            // Slots numbered 1 to MIN_LOCATION carry the required marker in smaller text, for
            // example "3" plus the required label.
            if (dataList.get(cur_positon).no <= MIN_LOCATION) {
                tv1.setText(String.format("%d %s", dataList.get(cur_positon).no
                        , getString(R.string.word_farm_loc_required)));
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            else{
                tv1.setText(String.valueOf(dataList.get(cur_positon).no));
            }
            // A tap removes a point only if that slot is filled and the farm status is exactly the
            // empty string.
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LocationDetail data = dataList.get(cur_positon);
                    if (data.isSet() && "".equals(currentFarm.status)) {
                        createDeleteDialog(FarmEditActivity.this, data);
                    }
                }
            });

            // Shows the set or not-set label depending on whether the slot has a registration
            // date.
            tv2.setText(dataList.get(cur_positon).getStatus());
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LocationDetail data = dataList.get(cur_positon);
                    if (data.isSet() && "".equals(currentFarm.status)) {
                        createDeleteDialog(FarmEditActivity.this, data);
                    }
                }
            });

            return view;
        }


    }

    public class LocationList extends ArrayList<LocationDetail> {
        /**
         * Returns the first slot that is not filled, not the last entry; it returns null when
         * every slot is filled.
         */
        public LocationDetail getLastLocation(){
            LocationDetail lastLocation = null;
            for (LocationDetail data : this){
                if (!data.isSet()){
                    lastLocation = data;
                    break;
                }
            }
            return lastLocation;
        }

        /**
         * Removes the first slot equal to the given one, appends an empty slot and renumbers all
         * slots from 1, so the length stays the same; removing slot 2 of five filled turns old
         * slots 3 to 5 into 2 to 4 and leaves three empty slots at the end.
         */
        public void remove(LocationDetail data){
            super.remove(data);

            add(new LocationDetail(MAX_LOCATION, null, null, null));

            int no = 1;
            for(LocationDetail locationDetail : this){
                locationDetail.setNo(no);
                no++;
            }
        }

        /**
         * Counts slots whose registration date is non-empty; controlButton and validationFarm both
         * use it.
         */
        public int getSetCount(){
            int count = 0;
            for (LocationDetail data : this) {
                if (data.isSet()) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * One numbered row of the slot list; the number is both the displayed label and the registNo
     * written on save.
     */
    public class LocationDetail {
        private int no;
        private String latitude;
        private String longitude;
        private String locationRegistDate;

        public LocationDetail(int no, String latitude, String longitude, String locationRegistDate){
            this.no = no;
            this.latitude = latitude;
            this.longitude = longitude;
            this.locationRegistDate = locationRegistDate;
        }

        public void setNo(int no){
            this.no = no;
        }

        public int getNo(){
            return this.no;
        }

        public void setLatitude(String latitude){
            this.latitude = latitude;
        }

        public String getLatitude(){
            return this.latitude;
        }

        public void setLongitude(String longitude){
            this.longitude = longitude;
        }

        public String getLongitude(){
            return this.longitude;
        }

        public void setLocationRegistDate(String locationRegistDate){
            this.locationRegistDate = locationRegistDate;
        }

        public String getLocationRegistDate(){
            return this.locationRegistDate;
        }

        /**
         * Reads the labels from the outer activity's statusNames, so it depends on initControl
         * having run.
         */
        public String getStatus(){
            String result = statusNames.get(0);
            if (this.isSet()){
                result = statusNames.get(1);
            }
            return result;
        }

        /**
         * Filled means the registration date is non-null and non-empty; latitude and longitude are
         * not checked.
         */
        public boolean isSet(){
            return locationRegistDate!=null && !locationRegistDate.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LocationDetail that = (LocationDetail) o;
            return Objects.equals(latitude, that.latitude) &&
                    Objects.equals(longitude, that.longitude) &&
                    Objects.equals(locationRegistDate, that.locationRegistDate);
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals so that HashSet lookups in validationFarm stay
            // consistent with it.
            return Objects.hash(latitude, longitude, locationRegistDate);
        }
    }
}

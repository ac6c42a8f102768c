/*
 * Shows the signed-in user's farms from the local database in a sortable list and, when online,
 * keeps that list in step with a server. onCreate starts a message loader and, if online, a search
 * loader. The search response is written into the local database, and then updateList rebuilds
 * dataList and its adapter; offline, onResume builds the list from local data only. The send and
 * disable buttons start loaders that post the unsent farms or the checkbox-based invalid flags,
 * and each successful reply restarts the search loader. dataList is shared by the sort handlers,
 * the adapter rows, the farm-count checks and the disable request, and each finished loader is
 * destroyed so its id can be started again.
 */
package ctc.com.gumpremiumclient.UserController;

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
import android.widget.CheckBox;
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
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpFarmEntryHelper;
import ctc.com.gumpremiumclient.Logic.HttpFarmListHelper;
import ctc.com.gumpremiumclient.Logic.HttpFarmValidInvalidHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpFarmEntryResponse;
import ctc.com.gumpremiumclient.Model.HttpFarmListResponse;
import ctc.com.gumpremiumclient.Model.HttpFarmValidInvalidResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FarmListActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse> {
    private final String TAG = "FarmListActivity";

    // 別画面に渡すデータで使用
    static final String PARAM_MODE = "mode";
    /**
     * Request code passed to startActivityForResult in execFarmEditActivity; onActivityResult
     * reloads the list only for results that carry this code.
     */
    static final int RESULT_FARMACTIVITY = 1001;
    /**
     * Mode values read back from the result intent of the edit screen; each selects the message
     * shown under the list.
     */
    static final int PARAM_MODE_ADD = 0;
    static final int PARAM_MODE_UPD = 1;
    static final int PARAM_MODE_DEL = 2;

    /**
     * DEFAULT is only the starting key and no header selects it, so the first click on any header
     * always sorts ascending.
     */
    private enum SortKey{DEFAULT,STATUS,FARM_ID,FARM_NAME,FARM_AREA};
    private enum SortOrder{ASC,DESC};
    private TextView tvMessage=null;
    private TextView tvUncompMessage=null;

    /**
     * The same list object is handed to every FarmListAdapter, so checkbox changes made in rows
     * land directly in it, and later sorts, counts and the disable request see them.
     */
    private List<FarmDataDetail> dataList = new ArrayList<FarmDataDetail>();
    /**
     * Set when the list must be rebuilt from the local database on the next onResume; onResume
     * clears it after the rebuild.
     */
    private boolean flagReupdateList = false;

    /**
     * Loader ids 1 to 4. onLoadFinished destroys each one, so a later initLoader with the same id
     * creates a new request instead of reusing the finished loader.
     */
    private final int LOADER_MESSAGE= 1;
    private final int LOADER_SELECT	= LOADER_MESSAGE+1;
    private final int LOADER_SEND	= LOADER_SELECT +1;
    private final int LOADER_DISABLE= LOADER_SEND   +1;

    private FarmService farmService;
    private UtilityService utilityService;
    /**
     * Snapshot of the unsent farms posted by registRequest; updateSent marks exactly these farms
     * as sent once the server accepts the post.
     */
    private List<Farm> listSent;
    /**
     * Upper limit on rows whose checkbox is not set, loaded in setInitData; it stays 0 until then.
     */
    private int maxFarm = 0;
    private SortKey sortKey = SortKey.DEFAULT ;
    private SortOrder sortOrder = SortOrder.ASC;
    private List<UtilityService.FarmDimention> farmDimentions;
    private List<String> statusNames;

    //-------------------------------------------------------------------------------
    //  アクティティー処理
    //-------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //-- 初期化処理 --
        functionId = Constant.FunctionID.FARM_LIST;

        // functionId is assigned just above, before this call, so it is already set while the base
        // class runs its own onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_list);

        initActivity(getString(R.string.word_farm_list), false, MenuActivity.class);

        initService();

        initControl();

        // initService leaves the services null when the database cannot be opened, and it has
        // already shown a dialog that leads back to the menu, so setup stops here.
        if (utilityService == null || farmService == null) {
            return;
        }

        setInitData();

        // 初期表示はメッセージのみ
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);

        // Online, the search response syncs server data into the database and then calls
        // updateList. Offline, the flag makes the onResume that follows onCreate build the list
        // from local data alone.
        if (sharedData.isOnline())
        {
            loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
        }
        else
        {
            // 保持リスト作成のみ
            flagReupdateList = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed edit started by execFarmEditActivity counts; a cancelled edit leaves
        // the list and the message as they are. Setting the flag here works because onResume runs
        // after onActivityResult when the activity comes back to the front.
        if (resultCode == RESULT_OK && requestCode == RESULT_FARMACTIVITY && data != null) {
            // 再読み込み
            flagReupdateList = true;

            // メッセージ設定
            int mode = data.getIntExtra(PARAM_MODE, PARAM_MODE_ADD);
            // A missing mode extra reads as PARAM_MODE_ADD, so both it and any unknown value show
            // the insert message.
            switch (mode)
            {
                case PARAM_MODE_UPD:
                    tvMessage.setText( getString(R.string.word_farm_list_update));
                    break;
                case PARAM_MODE_DEL:
                    tvMessage.setText( getString(R.string.word_farm_list_delete));
                    break;
                default:
                    tvMessage.setText( getString(R.string.word_farm_list_insert));
                    break;
            }
            // The message stays visible until the next click, key press or edit opening hides it.
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate when offline and after an edit returns; the flag keeps other resumes
        // from reading the database again.
        if(flagReupdateList) {
            // リストの再作成
            updateList();
            flagReupdateList = false;
        }
    }

    //-------------------------------------------------------------------------------
    //  外部処理
    //-------------------------------------------------------------------------------

    /******************************************************
     ＊ サービス初期化
     *******************************************************/
    private void initService()
    {
        try
        {
            GumOpenHelper helper = new GumOpenHelper(this);
            utilityService = helper.getUtilityService();
            farmService = helper.getFarmService();
        }
        catch(Exception e)
        {
            // On failure both services stay null; onCreate checks this and stops before touching
            // them.
            Log.e(TAG, "DB error.\n" + e.getMessage());

            DialogUtil.alertDialogErrorModalOkButton(this,
                                                      getString(R.string.dialog_title_error), getString(R.string.msg_system_error_db001),
                                                      new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick (DialogInterface dialog,int which){
                                                                // Confirming the error dialog goes back to the menu
                                                                // and closes this screen.
                                                                Intent intent = new Intent(FarmListActivity.this, MenuActivity.class);
                                                                startActivity(intent);
                                                                execFinish();
                                                            }
                                                      });
        }
}

    /******************************************************
    ＊ コントロール初期化
     *******************************************************/
    private void initControl()
    {
        //　運用モードの設定
        if(!sharedData.isOnline()) {
            // In offline mode a label shows the mode and the message area is hidden.
            TextView tvInfoLoginMode = (TextView) findViewById(R.id.tv_login_mode);
            tvInfoLoginMode.setText(R.string.login_mode_offline );

            //- メッセージエリア非表示 －
            LinearLayout lyMessage = (LinearLayout) findViewById(R.id.form_message);
            lyMessage.setVisibility( View.GONE);
        }

        //-- 登録主ユーザーID --
        setOnclickListner4Logout(this);

        //---　共通メッセージ情報 ----//
        setupMessageInfo(this);

        //-- 追加ボタン --
        setOnclickListner(this, R.id.btn_add);
        //-- 送信ボタン --
        if (sharedData.isOnline()) {
            setOnclickListner(this, R.id.btn_send);
            setOnclickListner(this, R.id.btn_disable);
        }
        else
        {
            // Offline there is no server to post to, so the send and disable buttons are hidden
            // and get no listener.
            Button btnSend = (Button) findViewById(R.id.btn_send);
            btnSend.setVisibility( View.GONE);
            Button btnDisable = (Button) findViewById(R.id.btn_disable);
            btnDisable.setVisibility( View.GONE);
        }

        //-- リスト部分のソートイベント設定 --
        TextView tvTitle2 = (TextView) findViewById(R.id.title_col2);
        // Header columns 2 to 5 each sort by one key, and a second click on the same header
        // reverses the order (see sortList). Column 1 holds the disable checkboxes and has no
        // sort.
        tvTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.STATUS);
            }
        });

        TextView tvTitle3 = (TextView) findViewById(R.id.title_col3);
        tvTitle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.FARM_ID);
            }
        });

        TextView tvTitle4 = (TextView) findViewById(R.id.title_col4);
        tvTitle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.FARM_NAME);
            }
        });

        TextView tvTitle5 = (TextView) findViewById(R.id.title_col5);
        tvTitle5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(SortKey.FARM_AREA);
            }
        });

        //-- リスト下部のメッセージ --
        tvMessage           = (TextView) findViewById(R.id.tv_message_farm_list);
        tvUncompMessage     = (TextView) findViewById(R.id.tv_message_uncomp_farm);
    }

    /******************************************************
    ＊ 初期データ設定
     ******************************************************/
    private void setInitData()
    {
        // The farm limit and the area list come from the local database; getAreaName searches
        // farmDimentions to turn an area id into a name.
        maxFarm =  utilityService.getLimitFarm();
        farmDimentions = utilityService.getFarmDimentions();

        // Order matters: getStatusName maps status "0" to index 0 (unsent) and "1" to index 1
        // (sent).
        statusNames = new ArrayList<String>();
        statusNames.add(getString(R.string.word_unsent));
        statusNames.add(getString(R.string.word_sent));
    }

    /******************************************************
     ＊ リスト更新
     *******************************************************/
    private void updateList()
    {
        Log.d(TAG, "updateList");

        // 一覧の作成・表示
        ListView listview = (ListView) findViewById(R.id.lv_farm_data_list);

        // selectList refills dataList from the database before a new adapter is bound, so the list
        // shows the saved state, including any server data synced just before.
        selectList();

        FarmListAdapter adapter = new FarmListAdapter(this, dataList);
        listview.setAdapter(adapter);

        //- リスト下部メッセージの制御 －
        int farmCount = sharedData.getFarmHaveCount();
        Log.d(TAG, "farmCount is " + String.valueOf(farmCount) );
        // Counts farms that are sent (status "1") and not flagged invalid at load time. The
        // uncompleted message hides only when this count reaches the farm count from sharedData.
        // With a count of 3, for example, three such farms hide it and two show it; a count of 0
        // always shows it.
        int compCountFarm = 0;
        for (FarmDataDetail f : dataList)
        {
            if (  f.invalidFlag == false  && f.status.equals( "1") )
            {
                compCountFarm++;
            }
        }
        if (farmCount != 0 && compCountFarm >=farmCount)
        {
            //- 圃場登録完了 －
            tvUncompMessage.setVisibility( View.GONE);
        }
        else
        {
            //- 圃場登録未完了 －
            tvUncompMessage.setVisibility( View.VISIBLE);
        }
    }

    /******************************************************
     ＊ リスト作成
     *******************************************************/
    private void selectList()
    {
        // dataList is created at declaration, so this only covers a null list.
        if (dataList == null){
            dataList = new ArrayList<FarmDataDetail>();
        }

        // データ取得
        List<Farm> listFarm = farmService.getFarmList( sharedData.getUserId_2() );

        // When the query returns null, dataList keeps its previous rows and the headers are not
        // redrawn.
        if ( listFarm != null)
        {
            //- リスト作成 －
            dataList.clear();
            for (Farm f :listFarm)
            {
                FarmDataDetail detail = new FarmDataDetail();
                // Both flags start from a stored invalid flag of "1". disableId follows the row
                // checkbox and is what gets sent, while invalidFlag keeps the saved value and
                // stops the editor from opening.
                detail.disableId    = "1".equals(f.invalidFlag);
                detail.smallholderUserId = f.smallholderUserId;
                detail.farmSub = f.farmSub;
                detail.status = f.status;
                detail.name = f.farmName;
                detail.areaId   = f.areaId;
                detail.invalidFlag = detail.disableId;
                dataList.add( detail);
            }

            //- ソート用項目描画 －
            updatesortIndicator(R.id.title_col2, R.string.word_status, R.string.word_sort_order_none);
            updatesortIndicator(R.id.title_col3, R.string.word_farm_id, R.string.word_sort_order_asc);
            updatesortIndicator(R.id.title_col4, R.string.word_farm_name, R.string.word_sort_order_none);
            updatesortIndicator(R.id.title_col5, R.string.word_farm_area, R.string.word_sort_order_none);
        }
    }

    private String getAreaName(String cd)
    {
        // Linear search of the area list by id; an unknown or null id gives an empty name.
        String result ="";
        for (UtilityService.FarmDimention f:farmDimentions)
        {
            if ( f.id.equals(cd) ){
                result =  f.name;
                break;
            }
        }
        return result;
    }

    /******************************************************
     ＊ リストソートイベント
     *******************************************************/
    private void sortList(SortKey sortKey) {
        //- 同じ項目の場合は昇順・降順を切り替え －
        if (this.sortKey == sortKey) {
            // For example, the first click on the name header gives ASC because sortKey starts as
            // DEFAULT. A second click gives DESC and a third gives ASC again; clicking another
            // header restarts at ASC.
            this.sortOrder = this.sortOrder == SortOrder.ASC ? SortOrder.DESC : SortOrder.ASC;
        }
        else {
            this.sortOrder = SortOrder.ASC;
        }

        //- ソート条件の設定 －
        this.sortKey = sortKey;

        // Collections.sort is stable, so rows with equal keys keep their current relative order.
        Collections.sort(dataList, new Comparator<FarmDataDetail>() {
            @Override
            public int compare(FarmDataDetail d1, FarmDataDetail d2) {
                //-- 降順の場合は比較対象を入れ替える --
                if (sortOrder != SortOrder.ASC){
                    // Swapping the pair turns every ascending comparison below into a descending
                    // one, so each key is compared in one place only.
                    FarmDataDetail tmp  = d1;
                    d1 = d2;
                    d2 = tmp;
                }

                Integer i1 =-1;
                Integer i2 =-1;
                switch (sortKey){
                    case STATUS:
                        // A null or empty status or area id maps to -1, so such rows come first
                        // when ascending; any other value must parse as an integer. Statuses "",
                        // "1" and "0", for example, sort as "", "0", "1".
                        i1 = (d1.status != null &&!d1.status.isEmpty() ) ? Integer.valueOf(d1.status):-1;
                        i2 = (d2.status != null &&!d2.status.isEmpty() ) ? Integer.valueOf(d2.status): -1;
                        return i1.compareTo(i2);

                    case FARM_ID:
                        // farmSub is an int, boxed here, so farm IDs sort by number (2 before 10),
                        // not as text.
                        i1 = Integer.valueOf(d1.farmSub);
                        i2 = Integer.valueOf(d2.farmSub);
                        return i1.compareTo(i2);

                    case FARM_NAME:
                        // Plain String order by character code, so the comparison is
                        // case-sensitive.
                        return d1.name.compareTo(d2.name);

                    case FARM_AREA:
                        i1 = (d1.areaId != null &&!d1.areaId.isEmpty() ) ? Integer.valueOf(d1.areaId):-1;
                        i2 = (d2.areaId != null &&!d2.areaId.isEmpty() ) ? Integer.valueOf(d2.areaId): -1;
                        return i1.compareTo(i2);
                }
                // No header passes DEFAULT, and it would leave the order unchanged.
                return 0;
            }
        });

        //- ソート用項目描画 －
        updatesortIndicator(R.id.title_col2, R.string.word_status, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col3, R.string.word_farm_id, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col4, R.string.word_farm_name, R.string.word_sort_order_none);
        updatesortIndicator(R.id.title_col5, R.string.word_farm_area, R.string.word_sort_order_none);
        switch (sortKey){
            case STATUS:
                if (sortOrder ==  SortOrder.ASC){
                    updatesortIndicator(R.id.title_col2, R.string.word_status, R.string.word_sort_order_asc);
                }
                else {
                    updatesortIndicator(R.id.title_col2, R.string.word_status, R.string.word_sort_order_desc);
                }
                break;

            case FARM_ID:
                if (sortOrder ==  SortOrder.ASC){
                    updatesortIndicator(R.id.title_col3, R.string.word_farm_id, R.string.word_sort_order_asc);
                }
                else {
                    updatesortIndicator(R.id.title_col3, R.string.word_farm_id, R.string.word_sort_order_desc);
                }
                break;

            case FARM_NAME:
                if (sortOrder ==  SortOrder.ASC){
                    updatesortIndicator(R.id.title_col4, R.string.word_farm_name, R.string.word_sort_order_asc);
                }
                else {
                    updatesortIndicator(R.id.title_col4, R.string.word_farm_name, R.string.word_sort_order_desc);
                }
                break;

            case FARM_AREA:
                if (sortOrder ==  SortOrder.ASC){
                    updatesortIndicator(R.id.title_col5, R.string.word_farm_area, R.string.word_sort_order_asc);
                }
                else {
                    updatesortIndicator(R.id.title_col5, R.string.word_farm_area, R.string.word_sort_order_desc);
                }
                break;
        }

        // 一覧の作成・表示
        ListView listview = (ListView) findViewById(R.id.lv_farm_data_list);
        // A new adapter over the same dataList redraws the rows in their new order.
        FarmListAdapter adapter = new FarmListAdapter(this, dataList);
        listview.setAdapter(adapter);
    }

    /**
     * Looks up the header view and passes it, with the column title and the direction text, to
     * updateSortState in the base class.
     */
    private void updatesortIndicator(int id, int strId, int ascId) {
        TextView tv = null;
        tv = (TextView) findViewById(id);
        updateSortState(this, tv, getString(strId), getString(ascId));
    }

    //-------------------------------------------------------------------------------
    // こちらからサーバーとのレスポンスを受け取るメソッド
    //-------------------------------------------------------------------------------
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle bundle) {

        HttpGumAsyncTask aTask = null;
        // An id not listed here returns a null loader. Ids 2 to 4 show a progress dialog that
        // onLoadFinished ends.
        switch (id){
            case LOADER_MESSAGE:
                // The message request is built by MessageInfoUtil, and its response is shown in
                // the shared message area.
                aTask =  MessageInfoUtil.createRequest( this);
                break;

            case LOADER_SELECT:         // 検索
                showProgressDialog();
                aTask = searchRequest();
                break;

            case LOADER_SEND:           // 登録
                showProgressDialog();
                aTask = registRequest();
                break;

            case LOADER_DISABLE:        // 無効データ登録
                showProgressDialog();
                aTask = userDisableRequest();
                break;
        }

        return aTask;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse response) {
        // Destroying the loader first lets retries, the send and disable requests, and the reloads
        // after them call initLoader again with the same id.
        int id = loader.getId();
        // 呼び出し元サービスとの接続を切る
        loaderManager.destroyLoader(id);

        switch (id){
            case LOADER_MESSAGE:
                TextView messageText			= (TextView)findViewById(R.id.tv_message);
                TextView messageCountText	= (TextView)findViewById(R.id.tv_message_count);
                FrameLayout messageLayout		= (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(  this,functionId,
                                                getLatitude(),
                                                getLongitude(),
                                                response,
                                                messageLayout,
                                                messageText,
                                                messageCountText);
                break;

            // Here the progress dialog ends after the response is handled. For send and disable it
            // ends first, before their handlers may start the search loader, which shows the
            // dialog again.
            case LOADER_SELECT:         // 検索
                //- 画面更新 －
                searchResponse(response);
                // プログレスダイアログ終了
                endProgressDialog();
                break;

            case LOADER_SEND:           // 登録
                endProgressDialog();
                farmEntryResponse(response);
                break;

            case LOADER_DISABLE:        // 無効データ登録
                endProgressDialog();
                farmDisableResponse(response);
                break;
        }
    }

    /**
     * Nothing from the loader is kept, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
        // 特に何もしない
    }

    //  検索リクエスト
    private HttpGumAsyncTask searchRequest()
    {
        // 下の方でこれ使います。
        HttpGumRequest gumRequest = new HttpGumRequest();
        //　通信先のURLを入力
        gumRequest.setUrl(BuildConfig.SERVER_URI + "/farmList");
        //　接続タイムアウト
        gumRequest.setConnectTimeout(10000);
        //　読み込みタイムアウト
        gumRequest.setReadTimeout(10000);
        //　リトライ回数
        gumRequest.setMaxRetryCount(2);
        //-- メソッド(get) --
        gumRequest.setMethod(HttpGumRequest.RequestMethod.GET);
        //-- リクエストデータ --
        gumRequest.setRequestData( HttpFarmListHelper.CreateRequest(sharedData.getUserId_2() ) );

        //-- 呼び出し元の画面 --
        HttpGumAsyncTask aTask = new HttpGumAsyncTask(this, gumRequest);
        // Returned unstarted as the loader for LOADER_SELECT. The request is a GET to the farmList
        // path for the current user, with 10-second connect and read timeouts and up to 2 retries.
        return aTask;
    }

    //  圃場登録リクエスト
    private HttpGumAsyncTask registRequest()
    {
        //-- 送信データの作成 --
        List<Farm> unsendList = farmService.getUnsendFarmList( sharedData.getUserId_2() );

        // 下の方でこれ使います。
        HttpGumRequest gumRequest = new HttpGumRequest();
        //　通信先のURLを入力
        gumRequest.setUrl(BuildConfig.SERVER_URI + "/farmEntry");
        //　接続タイムアウト
        gumRequest.setConnectTimeout(10000);
        //　読み込みタイムアウト
        gumRequest.setReadTimeout(10000);
        //　リトライ回数
        gumRequest.setMaxRetryCount(2);
        //-- メソッド(post) --
        gumRequest.setMethod(HttpGumRequest.RequestMethod.POST);
        // The unsent farms are posted as JSON with the same timeouts and retry count as the
        // search.
        gumRequest.setPostJson(true);
        gumRequest.setRequestData( HttpFarmEntryHelper.CreateRequest(unsendList, sharedData.getUserId_2()) );

        //-- 呼び出し元の画面 --
        HttpGumAsyncTask aTask = new HttpGumAsyncTask(this, gumRequest);
        // onCreateLoader runs this method again when the send is retried from the error dialog, so
        // the unsent farms are read again and this snapshot is replaced.
        listSent = unsendList;

        return aTask;
    }

    //  農場無効登録リクエスト(ユーザー起因)
    private HttpGumAsyncTask userDisableRequest()
    {
        //-- 送信データの作成 --
        List<Farm> listSent = farmService.getValidFarmList(sharedData.getUserId_2());

        // This local listSent hides the field of the same name. Each farm takes its flag from the
        // row with the same farmSub: "1" when the checkbox is set and "" when it is not. A farm
        // with no matching row keeps its stored flag. The changes go only into these objects for
        // the request; nothing is saved to the database here.
        for ( Farm farm : listSent) {
            for (FarmDataDetail detail : dataList) {
                if (farm.farmSub == detail.farmSub) {
                    farm.invalidFlag = (detail.disableId) ? "1" : "";
                    break;
                }
            }
        }

        // 下の方でこれ使います。
        HttpGumRequest gumRequest = new HttpGumRequest();
        //　通信先のURLを入力
        gumRequest.setUrl(BuildConfig.SERVER_URI + "/farmValidInvalid");
        //　接続タイムアウト
        gumRequest.setConnectTimeout(10000);
        //　読み込みタイムアウト
        gumRequest.setReadTimeout(10000);
        //　リトライ回数
        gumRequest.setMaxRetryCount(2);
        //-- メソッド(post) --
        gumRequest.setMethod(HttpGumRequest.RequestMethod.POST);
        // Posted as JSON to the farmValidInvalid path with the same timeouts and retries.
        gumRequest.setPostJson(true);
        gumRequest.setRequestData( HttpFarmValidInvalidHelper.CreateRequest(listSent,sharedData.getUserId_2()) );

        //-- 呼び出し元の画面 --
        HttpGumAsyncTask aTask = new HttpGumAsyncTask(this, gumRequest);

        return aTask;
    }

    //------------------------------------------------------------------------
    //  各通信のレスポンス処理
    //------------------------------------------------------------------------
    //  検索-レスポンス処理
    private void searchResponse( HttpGumResponse response)
    {
        // set Response.
        int statusCode = response.getStatusCode();
        // Any status other than 200 skips parsing and offers three choices: offline mode, a retry
        // of the same loader, or a return to the menu.
        if (statusCode != 200){
            // 通信エラー時のダイアログ処理
            createCommunicationErrorDialog(LOADER_SELECT);
            return;
        }

        HttpFarmListResponse srcRes = new HttpFarmListResponse(
                response.getStatusCode(),
                response.getResponseHeader(),
                response.getResponseBody());

        // The helper is reset with init before each parse, and the parsed rows are read from its
        // searchResults afterwards.
        HttpFarmListHelper.init();
        HttpGumError gumError = HttpFarmListHelper.ParseResponse(srcRes);

        boolean bAllSync = true;
        // An error string id of -1 means no error, and then every returned row is synced.
        // ExceedMax shows its dialog and still syncs. NoData shows no dialog and syncs nothing,
        // and any other error shows a dialog and syncs nothing. In every case updateList then
        // redraws from the local database.
        if (-1 != gumError.getErrorStringId())
        {
            bAllSync =  Errors.FarmListError.ExceedMax.toString().equals( gumError.getError()) ;
            if (!Errors.FarmListError.NoData.toString().equals( gumError.getError()))
             {
                // エラーメッセージ表示
                showErrorStringDialog(this, getString( gumError.getErrorStringId() ));
            }
         }

        if (bAllSync )
        {
            syncResponseData( HttpFarmListHelper.searchResults );
        }
        updateList();
    }

    private void syncResponseData( List<Map<String, Object>> datas)
    {
        // Rows from the server are saved as sent (status "1"), with the current user as both
        // creator and updater.
        boolean bException = false;
        for (int i =0; i < datas.size(); i++)
        {
            Map row = datas.get(i);

            Farm farm = new Farm();
            // Each value is read through toString, and farmSub is parsed from that string into the
            // int key used locally.
            farm.smallholderUserId = row.get( HttpFarmListResponse.ParamKey.SmallholderUserId.getKey()).toString();
            farm.farmSub   = Integer.valueOf( row.get( HttpFarmListResponse.ParamKey.FarmSub.getKey()).toString());
            farm.farmName  = row.get( HttpFarmListResponse.ParamKey.FarmName.getKey()).toString();
            farm.areaId    = row.get( HttpFarmListResponse.ParamKey.AreaId.getKey()).toString();
            farm.invalidFlag    = row.get( HttpFarmListResponse.ParamKey.InvalidFlag.getKey()).toString();
            farm.status    = "1";
            farm.createUserId = sharedData.getUserId_2();
            farm.updateUserId = sharedData.getUserId_2();

            // The Data entry holds the farm's location points as string maps; each one becomes a
            // FarmLocation tied to the same user and farmSub.
            List<HashMap<String, String>> listLoc =(List<HashMap<String, String>> )row.get(HttpFarmListResponse.ParamKey.Data.getKey());

            for (HashMap<String, String> map : listLoc )
            {
                FarmLocation loc = new FarmLocation();
                loc.smallholderUserId = farm.smallholderUserId;
                loc.farmSub           = farm.farmSub;
                loc.registNo          = Integer.valueOf( map.get( HttpFarmListResponse.ParamKey.RegistNo.getKey() ));
                loc.latitude          = map.get( HttpFarmListResponse.ParamKey.Latitude.getKey() );
                loc.longitude         = map.get( HttpFarmListResponse.ParamKey.Longitude.getKey() );
                loc.locationRegistDate= map.get( HttpFarmListResponse.ParamKey.AcquisitionDatetime.getKey() );
                loc.createUserId      = sharedData.getUserId_2();
                loc.updateUserId      = sharedData.getUserId_2();

                farm.locations.add(loc);
            }

            // A failed save for one farm is recorded and the loop goes on with the rest; a single
            // error dialog follows after all rows.
            try {
                farmService.registSync(farm);
            }
            catch (Exception ex){
                ex.printStackTrace();
                bException = true;
            }
        }

        if (bException)
        {
            // 同期エラーが出た場合、あきらめる
            showErrorDialog(this, R.string.error_others);
        }
    }

    //  登録-レスポンス処理
    private void farmEntryResponse( HttpGumResponse response)
    {
        // set Response.
        int statusCode = response.getStatusCode();
        // The same three-choice dialog as for the search; a retry runs registRequest again.
        if (statusCode != 200){
            // 通信エラー時のダイアログ処理
            createCommunicationErrorDialog(LOADER_SEND);
            return;
        }

        HttpFarmEntryResponse srcRes = new HttpFarmEntryResponse(
                response.getStatusCode(),
                response.getResponseHeader(),
                response.getResponseBody());

        HttpFarmEntryHelper.init();
        HttpGumError gumError = HttpFarmEntryHelper.ParseResponse(srcRes);
        // On a parse error the local farms stay unsent and no reload starts.
        if (-1 != gumError.getErrorStringId())
        {
            // エラーメッセージ表示
            showErrorDialog(this, gumError.getErrorStringId());
            return;
        }

        updateSent();
    }

    private void updateSent()
    {
        try {
            // Each farm in the snapshot is saved with status "1". If a save throws, the farms
            // before it stay saved as sent, the message is not shown and no reload starts.
            for (Farm farm : listSent) {

                farm.status = "1";
                farm.updateUserId = sharedData.getUserId_2();
                farmService.regist(farm);
            }

            // The success message is set before the search loader restarts; the list is redrawn
            // when that search finishes.
            tvMessage.setText(getString(R.string.word_farm_list_request_sent));
            tvMessage.setVisibility(View.VISIBLE);

            //- リストの更新 －
            loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
        }
        catch (Exception ex)
        {
            // エラーメッセージ表示
            showErrorDialog(this, R.string.error_others);
        }
    }

    //  無効登録-レスポンス処理
    private void farmDisableResponse( HttpGumResponse response)
    {
        // set Response.
        int statusCode = response.getStatusCode();
        if (statusCode != 200){
            // 通信エラー時のダイアログ処理
            createCommunicationErrorDialog(LOADER_DISABLE);
            return;
        }

        HttpFarmValidInvalidResponse srcRes = new HttpFarmValidInvalidResponse(
                response.getStatusCode(),
                response.getResponseHeader(),
                response.getResponseBody());

        HttpFarmValidInvalidHelper.init();
        HttpGumError gumError = HttpFarmValidInvalidHelper.ParseResponse(srcRes);
        // On a parse error nothing changes locally. On success the list reloads from the server,
        // so the new invalid flags come back through syncResponseData.
        if (-1 != gumError.getErrorStringId())
        {
            // エラーメッセージ表示
            showErrorDialog(this, gumError.getErrorStringId());
            return;
        }

        // The confirmation text stays visible while the reload runs.
        tvMessage.setText( getString(R.string.word_farm_list_request_valid));
        tvMessage.setVisibility(View.VISIBLE);

        //- リストの更新 －
        loaderManager.initLoader(LOADER_SELECT, new Bundle(), this);
    }

    //  通信エラー時のダイアログ
    private void createCommunicationErrorDialog(final int loaderId)
    {
        // --通信が出来ない時のダイアログ処理 --//
        DialogUtil.createSelectStatusDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog,int which){
                        // Switches the session to offline and restarts this screen in that mode,
                        // where the send and disable buttons are hidden.
                        sharedData.setOffline();
                        sharedData.setLoginState(true);

                        // オフラインで画面を再表示する
                        startFuntionActivity(FarmListActivity.class);
                    }
                },
                new DialogInterface.OnClickListener() {
                    // Retry starts the same loader id again; this works because onLoadFinished has
                    // already destroyed it.
                    @Override
                    public void onClick (DialogInterface dialog,int which){
                        // 再接続
                        loaderManager.initLoader(loaderId, new Bundle(), FarmListActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    // Back leaves for the menu without retrying.
                    @Override
                    public void onClick (DialogInterface dialog,int which){
                        //-- 戻るボタン押下 --
                        startFuntionActivity(MenuActivity.class);
                    }
                }
        );
    }

    //-------------------------------------------------------------------------------
    //  イベント処理
    //-------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {

        // メッセージ表示を隠す
        tvMessage.setVisibility(View.GONE);

        // Each click first hides the result message left by the previous action.
        switch (v.getId())
        {
            case R.id.tv_login_user:    // ログアウト
                makeLogoutConfirmDialog();
                break;

            case R.id.btn_add:          // 追加
                add();
                break;

            case R.id.btn_send:         // 送信
                send();
                break;

            case R.id.btn_disable:      // 無効
                tvMessage.setVisibility(View.GONE);
                createDisableDialog( this);
                break;
        }
    }

    //-------------------------------------------------------------------------------
    //  イベント処理（モデル）
    //-------------------------------------------------------------------------------
    private int getValidCountFarm()
    {
        // Counts rows whose checkbox is not set, unsent rows included, so unsaved checkbox changes
        // count as well as stored flags.
        int count = 0;
        for (FarmDataDetail d: dataList) {
            if (!d.disableId)
            {
                count++;
            }
        }
        return count;
    }

    /******************************************************
    ＊　追加
     ******************************************************/
    private void add()
    {
        // With maxFarm 5, for example, five unchecked rows refuse the add and show the limit
        // message, while four let the editor open.
        if (getValidCountFarm() < maxFarm)
        {
            // 詳細エイリア起動
            FarmDataDetail detail = new FarmDataDetail();
            detail.smallholderUserId = sharedData.getUserId_2();
            // invalidFlag is false on a new detail, so execFarmEditActivity does not stop it.
            detail.farmSub = 0;     // 0は新規追加
            execFarmEditActivity( detail);
        }
        else {
            String msg = String.format(getString(R.string.word_farm_list_limit_farm), maxFarm);
            DialogUtil.alertDialogOkButton(this,
                    getString(R.string.dialog_title_info),
                    R.drawable.information,
                    msg);
        }
    }

    /******************************************************
    ＊　送信
     ******************************************************/
    private void send()
    {
        // Only checks that something is unsent; registRequest reads the unsent farms again when
        // the loader starts.
        List<Farm> listFarm = farmService.getUnsendFarmList( sharedData.getUserId_2() );
        if ( listFarm.size()  >0 ) {
            // 送信ダイアログ
            createSendDialog( this);
        }
        else
        {
            DialogUtil.alertDialogOkButton(this,
                    getString(R.string.dialog_title_info),
                    R.drawable.information,
                    getString(R.string.word_farm_list_send_nodata));
        }
    }

    //  登録ダイアログ処理
    private void createSendDialog(Context context)
    {
        DialogUtil.alertDialogYesNo(context,
                                        getString(R.string.dialog_title_info),
                                        getString(R.string.word_farm_list_confirm_send ),
                                        new DialogInterface.OnClickListener() {     // OK ボタン押下
                                            @Override
                                            public void onClick (DialogInterface dialog,int which){
                                                // Confirming starts the send loader; cancelling only
                                                // hides the message.
                                                loaderManager.initLoader(LOADER_SEND, new Bundle(), FarmListActivity.this);
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {     // キャンセルボタン押下
                                            @Override
                                            public void onClick (DialogInterface dialog, int which){
                                                tvMessage.setVisibility(View.GONE);
                                            }
                                        },
                                        null
        );
    }

    /******************************************************
     ＊　無効
     ******************************************************/
    private void createDisableDialog(Context context)
    {
        // The confirmation appears only when getValidFarmList returns farms; otherwise the same
        // no-data message as for sending is shown.
        List<Farm> listFarm = farmService.getValidFarmList( sharedData.getUserId_2() );
        if ( listFarm.size()  >0 ) {
            // 無効ダイアログ
            DialogUtil.alertDialogYesNo(context,
                    getString(R.string.dialog_title_info),
                    getString(R.string.word_farm_list_confirm_disable ),
                    new DialogInterface.OnClickListener() {     // OK ボタン押下
                        @Override
                        public void onClick (DialogInterface dialog,int which){
                            loaderManager.initLoader(LOADER_DISABLE, new Bundle(), FarmListActivity.this);
                        }
                    },
                    new DialogInterface.OnClickListener() {     // キャンセルボタン押下
                        @Override
                        public void onClick (DialogInterface dialog, int which){
                            tvMessage.setVisibility(View.GONE);
                        }
                    },
                    null
            );
        }
        else
        {
            DialogUtil.alertDialogOkButton(this,
                    getString(R.string.dialog_title_info),
                    R.drawable.information,
                    getString(R.string.word_farm_list_send_nodata));
        }
    }

    /******************************************************
     ＊　戻るボタン押下
     *******************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // メッセージ表示を隠す
        tvMessage.setVisibility(View.GONE);

        // Back asks for confirmation instead of closing, and that key is not passed to super;
        // every other key is.
        switch (keyCode) {
            // 戻るボタン
            case KeyEvent.KEYCODE_BACK:
                //-- 戻るボタン --
                makeReturnConfirmDialog();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //-------------------------------------------------------------------------------
    //  リストデータ
    //-------------------------------------------------------------------------------
    public class FarmDataDetail{
        /**
         * Checkbox state: the row listener writes it, and getValidCountFarm and userDisableRequest
         * read it.
         */
        public boolean disableId;
        public String smallholderUserId;
        public int farmSub;
        public String status;
        public String name;
        public String areaId;

        /**
         * Invalid flag as stored when the list was loaded; unlike disableId it does not follow the
         * checkbox.
         */
        public boolean invalidFlag;

        /**
         * Any status other than "0" or "1", including null and the empty status that hides the
         * checkbox, gives an empty name.
         */
        public String getStatusName()
        {
            String str = "";
            if ("0".equals(status))
            {
                str = statusNames.get(0);
            }
            else if ("1".equals(status))
            {
                str = statusNames.get(1);
            }
            return str;
        }

        /**
         * As an inner class it reaches the activity's area list through getAreaName.
         */
        public String getArea(){return getAreaName(areaId);}

        /**
         * disableId and invalidFlag keep Java's default of false.
         */
        public FarmDataDetail()
        {
            smallholderUserId = null;
            farmSub = 0;
            status = null;
            name = null;
            areaId = null;
        }
    }

    /**
     * Row adapter over the activity's dataList; as an inner class it calls the activity's count,
     * limit and editor methods directly.
     */
    class FarmListAdapter extends ArrayAdapter<FarmDataDetail> {

        List<FarmDataDetail> dataList;
        private LayoutInflater inflater;

        public FarmListAdapter(Context context, List<FarmDataDetail> objects) {
            // Resource id 0 because getView inflates the row layout itself.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // ビューがインプリメントされていない時は新しくインプリメントする
            if (null == convertView) {
                // Rows are recycled, so the texts and their click listeners are set again below on
                // every call, replacing values from an earlier row.
                convertView = inflater.inflate(R.layout.layout_farm_list_row, parent, false);
            }

            // データを取得
            final FarmDataDetail detail = (FarmDataDetail) getItem(position);

            CheckBox cbDisable = (CheckBox) convertView.findViewById(R.id.col1);
            TextView tvStatusName  = (TextView) convertView.findViewById(R.id.col2);
            TextView tvFarmId = (TextView) convertView.findViewById(R.id.col3);
            TextView tvFarmName = (TextView) convertView.findViewById(R.id.col4);
            TextView tvFarmAreaName = (TextView) convertView.findViewById(R.id.col5);

            // An empty status hides the checkbox but keeps its space. Unsent rows ("0") show the
            // box greyed out, so only sent farms can be toggled.
            if ( "".equals(detail.status)) {
                cbDisable.setVisibility(View.INVISIBLE);
            }
            else {
                cbDisable.setVisibility(View.VISIBLE);
                cbDisable.setChecked(detail.disableId);

                if ("0".equals(detail.status)) {
                    // 未送信は使用不可
                    cbDisable.setEnabled(false);
                } else {
                    // 送信済み
                    cbDisable.setEnabled(true);
                }

                cbDisable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cbView = (CheckBox) v;

                        // count is the unchecked total before this click, because this row's
                        // disableId has not changed yet; checking removes one and unchecking adds
                        // one. With maxFarm 3 and three unchecked rows, checking gives 2 and is
                        // kept. Unchecking a checked row gives 4, so the box is set back to
                        // checked and the limit message is shown.
                        int count = getValidCountFarm();
                        if (cbView.isChecked()) {
                            count--;
                        } else {
                            count++;
                        }
                        if (count <= maxFarm) {
                            dataList.get(position).disableId = cbView.isChecked();
                        } else {
                            cbView.setChecked(true);
                            String msg = String.format(getString(R.string.word_farm_list_limit_farm), maxFarm);
                            DialogUtil.alertDialogOkButton(FarmListActivity.this,
                                    getString(R.string.dialog_title_info),
                                    R.drawable.information,
                                    msg);
                        }
                    }
                });
            }

            // Tapping any of the four text columns opens the editor for the row at this position.
            tvStatusName.setText(dataList.get(position).getStatusName());
            tvStatusName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FarmDataDetail detail = dataList.get(position);
                    execFarmEditActivity(detail);
                }
            });

            tvFarmId.setText(String.valueOf(dataList.get(position).farmSub));
            tvFarmId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FarmDataDetail detail = dataList.get(position);
                    execFarmEditActivity( detail);
                }
            });

            tvFarmName.setText(dataList.get(position).name);
            tvFarmName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FarmDataDetail detail = dataList.get(position);
                    execFarmEditActivity(detail);
                }
            });

            tvFarmAreaName.setText(dataList.get(position).getArea());
            tvFarmAreaName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 詳細エイリア起動
                    FarmDataDetail detail = dataList.get(position);
                    execFarmEditActivity(detail);
                }
            });

            return convertView;
        }
    }

    /******************************************************
     ＊　農場編集アクティビティの起動
     *******************************************************/
    private void execFarmEditActivity(FarmDataDetail detail) {
        // メッセージ表示を隠す
        tvMessage.setVisibility(View.GONE);

        // A farm saved as invalid does not open the editor, even if its checkbox has since been
        // cleared.
        if ( detail.invalidFlag )
        {
            // 無効は編集不可
            return;
        }

        // 詳細エイリア起動
        Intent intent = new Intent(this, FarmEditActivity.class);

        // The editor receives the user id and farmSub; farmSub 0 from add marks a new farm.
        intent.putExtra("smallholderUserId", detail.smallholderUserId);
        intent.putExtra("farmSub", detail.farmSub);

        // onActivityResult checks this request code before it reloads the list.
        startActivityForResult( intent, RESULT_FARMACTIVITY);
    }
}

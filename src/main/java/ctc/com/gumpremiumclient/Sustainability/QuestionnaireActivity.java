/*
 * Runs a paged questionnaire screen. For each page it fetches the page's question list from the
 * server, then the saved answers for that page, and only then builds one input widget per
 * question. The Previous, Next and Register buttons post the current answers first and move only
 * after the post succeeds. The position is a RequestPage (category page number plus an optional
 * serial number for pages repeated once per farm), and each forward move pushes the old position
 * onto a stack that Previous pops. Loader ids 1 to 5 route server replies to the activity, while
 * each address question runs its own loader so that picking one address level clears and reloads
 * the levels below it.
 */
package ctc.com.gumpremiumclient.Sustainability;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.Service.UtilityService;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpAddressListHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpQuestionnaireAnswerEntryHelper;
import ctc.com.gumpremiumclient.Logic.HttpQuestionnaireAnswerHelper;
import ctc.com.gumpremiumclient.Logic.HttpQuestionnaireListHelper;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.Model.HttpAddressListResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireAnswerEntryResponse;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireAnswerResponse;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireListResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Util.DialogUtil;
import ctc.com.gumpremiumclient.Util.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

/**
 * The activity is the loader callback only for its own ids 1 to 5; address questions pass their
 * QuestionInput as the callback, so their replies never reach this class's onLoadFinished switch.
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HttpGumResponse>{

    // region 変数の宣言
    private final String TAG = "QuestionnaireActivity";
    /**
     * The ids chain from 1, so LOADER_POST_ANSWER_NEXT is 5. Address loaders use 5 plus the answer
     * pattern, so any new id added here must stay below that range or it will collide with an
     * address level's loader.
     */
    private final int LOADER_MESSAGE = 1;
    private final int LOADER_QUESTION = LOADER_MESSAGE + 1;
    private final int LOADER_GET_ANSWER = LOADER_QUESTION + 1;
    private final int LOADER_POST_ANSWER_PREV = LOADER_GET_ANSWER + 1;
    private final int LOADER_POST_ANSWER_NEXT = LOADER_POST_ANSWER_PREV + 1;

    private Button btnPrev;
    private Button btnNext;
    private Button btnRegist;
    private Button btnToLogin;
    private ScrollView vwScroll;
    private LinearLayout vwPage;
    private LinearLayout vwPageLast;
    private LinearLayout vwQuestions;
    private TextView tvCategory;

    /**
     * Position of the page being shown; pageNo starts at 1 and serialNo stays null except on the
     * repeated farm pages. It is sent with the question and answer requests and replaced by pageUp
     * or pageDwon only after a successful answer post.
     */
    private RequestPage currentPageInfo = new RequestPage();
    /**
     * Holds the positions left by pageUp, most recent on top, so pageDwon can restore the exact
     * previous (pageNo, serialNo) pair instead of working it out backwards.
     */
    private Stack<RequestPage> stackPageInfo = new Stack<>();

    private UtilityService utilityService;

    /**
     * Replaced by the helper's parsed list on every question reply; answerResponse later attaches
     * the saved answers to it, and this same object, with the widget edits written into it, is
     * what answerEntryRequest posts.
     */
    private Questions questions;
    /**
     * Input wrappers for the questions of the current page, in the same order as questions;
     * createPage empties and refills it.
     */
    private QuestionInputs questionInputs = new QuestionInputs();

    /**
     * These three values come from the local UtilityService in onCreate; they pick out the
     * category and question whose numeric answer sets how many farm pages follow, and the largest
     * count that Next accepts.
     */
    private int farmCountQuestionCategoryId;
    private int farmCountQuestionNo;
    private int maxFarm;

    // endregion

    /**
     * 画面開始処理.
     *
     * @param savedInstanceState パラメータ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ファンクションIDの指定
        this.functionId = Constant.FunctionID.QUESTIONNAIRE;

        // 共通処理を行う
        super.onCreate(savedInstanceState);

        // タイトル画面の設定
        setContentView(R.layout.activity_questionnaire);
        initActivity(getString(R.string.word_questionnaire), false, MenuActivity.class);

        // DBの初期化
        initService();

        // Controls are bound even when the database failed, so the layout exists behind the error
        // dialog; returning on a null service means the farm settings are never read and neither
        // the message loader nor the question loader is started.
        initControl();
        if (utilityService == null) {
            return;
        }
        // These values must be loaded before the first page, because controlPage, pageUp and
        // nextPage compare against them.
        farmCountQuestionCategoryId = utilityService.getFarmCountQuestionCategoryId();
        farmCountQuestionNo = utilityService.getFarmCountQuestionNo();
        maxFarm = utilityService.getLimitFarm();

        // メッセージエリアの表示
        loaderManager.initLoader(LOADER_MESSAGE, new Bundle(), this);
        // 質問データの取得
        loaderManager.initLoader(LOADER_QUESTION, new Bundle(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * DB初期化処理.
     */
    private void initService(){
        // Opening the helper is the only step guarded here; any exception leaves utilityService
        // null, which onCreate checks.
        try {

            GumOpenHelper openHelper = new GumOpenHelper(this);
            utilityService = openHelper.getUtilityService();

        }
        catch(Exception e) {

            // The error dialog's OK button is the only way out of this state: it opens the menu
            // screen and finishes this activity.
            Log.e(TAG,"DB error.\n" + e.getMessage());

            // エラーメッセージ表示
            DialogUtil.alertDialogErrorModalOkButton(
                    QuestionnaireActivity.this, getString(R.string.dialog_title_error),//エラー
                    getString(R.string.msg_system_error_db001),//データベースの利用ができませんでした。
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 遷移
                            Intent intent = new Intent(QuestionnaireActivity.this, MenuActivity.class);
                            startActivity(intent);
                            // 終了処理
                            execFinish();
                        }
                    }
            );
        }
    }

    /**
     * 画面コントロール初期化処理を行う.
     */
    private void initControl() {

        // ヘッダーのログアウト
        setOnclickListner4Logout(this);
        setupMessageInfo(this);

        btnPrev = (Button) findViewById(R.id.btn_previous);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnRegist = (Button) findViewById(R.id.btn_regist);
        btnToLogin = (Button) findViewById(R.id.btn_login);
        tvCategory = (TextView) findViewById(R.id.question_category);

        // Every button routes to this class's onClick, which switches on the view id.
        setOnclickListner(this, R.id.btn_previous);
        setOnclickListner(this, R.id.btn_next);
        setOnclickListner(this, R.id.btn_regist);
        setOnclickListner(this, R.id.btn_login);

        // vwPage and vwPageLast are shown one at a time by controlPage; vwQuestions is the
        // container that createPage rebuilds for each page.
        vwScroll = (ScrollView)findViewById(R.id.scroll_question);
        vwPage = (LinearLayout)findViewById(R.id.page_question);
        vwQuestions = (LinearLayout)findViewById(R.id.page_question_items);
        vwPageLast = (LinearLayout)findViewById(R.id.page_last);

    }

    /**
     * Builds the HTTP task for each of the activity's loader ids. Every id except the message id
     * shows the progress dialog first, and onLoadFinished closes it.
     */
    @Override
    public Loader<HttpGumResponse> onCreateLoader(int id, Bundle args) {

        HttpGumAsyncTask task = null;
        switch ( id ) {
            case LOADER_MESSAGE :
                // メッセージ情報の取得
                task = MessageInfoUtil.createRequest(this);
                break;
            case LOADER_QUESTION :
                showProgressDialog();
                task = questionRequest();
                break;

            case LOADER_GET_ANSWER :
                showProgressDialog();
                task = answerRequest();
                break;

            // Both post ids share one request builder; the id only decides the buttonOperation
            // value written into the answers before they are sent.
            case LOADER_POST_ANSWER_PREV :
            case LOADER_POST_ANSWER_NEXT :
                showProgressDialog();
                task = answerEntryRequest(id);
                break;
            default :
                break;
        }
        // An unknown id returns null, so no request is made for it.
        return task;
    }

    @Override
    public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse httpGumResponse) {

        int id = loader.getId();
        // The loader is destroyed as soon as it delivers because initLoader with an id that still
        // exists reuses that loader and hands back its old result; without this, the next Next or
        // Previous would not reach the server.
        loaderManager.destroyLoader(id);
        // ロード完了後、表示を行う
        endProgressDialog();
        // Replies are dispatched by the loader id, and the two post ids go to the same handler,
        // which again uses the id to decide the direction of travel.
        switch (loader.getId()) {

            case LOADER_MESSAGE :
                TextView message = (TextView) findViewById(R.id.tv_message);
                TextView messageCount = (TextView) findViewById(R.id.tv_message_count);
                FrameLayout messageLayout = (FrameLayout) findViewById(R.id.form_message2);
                MessageInfoUtil.response(this, functionId, this.getLatitude(), getLongitude(),
                        httpGumResponse,
                        messageLayout, message, messageCount);
                break;

            case LOADER_QUESTION :
                questionResponse(httpGumResponse);
                break;

            case LOADER_GET_ANSWER :
                answerResponse(httpGumResponse);
                break;

            case LOADER_POST_ANSWER_PREV :
            case LOADER_POST_ANSWER_NEXT :
                answerEntryResponse(httpGumResponse, id);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpGumResponse> loader) {
    }

    /**
     * アンケートリクエスト.
     */
    private HttpGumAsyncTask questionRequest() {

        // The request carries the user id and the current pageNo and serialNo, so a repeated farm
        // page asks for the same category again with a different serial number.
        HttpGumRequest request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/questionnaireList"); // アンケート
        request.setConnectTimeout(10 * 1000);	// 接続タイムアウト（ミリ秒）
        request.setReadTimeout(10 * 1000);		// 応答タイムアウト（ミリ秒）
        // Each call uses 10-second connect and read timeouts and up to two retries.
        request.setMaxRetryCount(2);			// リトライ回数
        request.setMethod(HttpGumRequest.RequestMethod.GET);


        // アンケート利用リクエストの作成
        request.setRequestData(
                HttpQuestionnaireListHelper.CreateRequest(
                        sharedData.getUserId_2(),
                        currentPageInfo.pageNo,
                        currentPageInfo.serialNo
                ));

        return new HttpGumAsyncTask(this, request);
    }

    /**
     * アンケートレスポンス.
     * @param gumResponse 結果
     */
    private void questionResponse(HttpGumResponse gumResponse){
        int requestType = 2;
        final QuestionnaireActivity _this = this;
        // サーバーからの応答が異常な場合
        if (gumResponse.getStatusCode() != 200){
            // On a non-200 status only the error dialog appears; questions and the widgets keep
            // their old contents and no answer request follows.
            createCommunicationErrorDialog(requestType, gumResponse.getStatusCode());
            Log.d(TAG, "910");
            return;
        }

        // アンケート利用レスポンスを作成
        HttpQuestionnaireListResponse response = new HttpQuestionnaireListResponse(
                gumResponse.getStatusCode(),
                gumResponse.getResponseHeader(),
                gumResponse.getResponseBody()
        );

        // アンケート利用APIの内容を解析
        HttpQuestionnaireListHelper.init();
        // An error string id of -1 means the reply parsed without error; any other id logs the
        // user out and shows a dialog that leads back to login.
        HttpGumError errors = HttpQuestionnaireListHelper.ParseResponse(response);

        // エラーがある場合
        if (-1 != errors.getErrorStringId()) {
            // ガムログイン失敗させる
            sharedData.setLoginState(false);

            // ダイアログ表示
            showErrorDialogWithReturnLogin(_this, errors.getErrorStringId());

        } else {

            // 回答の質問一覧を取得する。
            questions = HttpQuestionnaireListHelper.questions;

            // Buttons and title are updated from the new question list before the answers arrive;
            // the widgets themselves are created only in answerResponse, once the saved answers
            // are attached.
            controlPage();

            // 回答状況の取得を行う
            loaderManager.initLoader(LOADER_GET_ANSWER, new Bundle(), this);
        }
    }

    /**
     * アンケート回答のリクエスト.
     */
    private HttpGumAsyncTask answerRequest() {
        // The request reads the question and category ids from the list helper's parsed result, so
        // it relies on questionResponse having just parsed this page's list.
        HttpGumRequest request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/getQuestionnaireAnswer"); // 回答確認
        request.setConnectTimeout(10 * 1000);	// 接続タイムアウト（ミリ秒）
        request.setReadTimeout(10 * 1000);		// 応答タイムアウト（ミリ秒）
        request.setMaxRetryCount(2);			// リトライ回数
        request.setMethod(HttpGumRequest.RequestMethod.GET);


        // 回答状況リクエストの作成
        request.setRequestData(HttpQuestionnaireAnswerHelper.CreateRequest(
                sharedData.getUserId_2(),
                currentPageInfo.pageNo,
                HttpQuestionnaireListHelper.questions.questionId,
                HttpQuestionnaireListHelper.questions.questionCategoryId
                ));

        return new HttpGumAsyncTask(this, request);
    }

    /**
     * 回答状況レスポンス.
     * @param gumResponse 結果
     */
    private void answerResponse(HttpGumResponse gumResponse){
        int requestType = 3;
        final QuestionnaireActivity _this = this;
        // サーバーからの応答が異常な場合
        if (gumResponse.getStatusCode() != 200){
            createCommunicationErrorDialog(requestType, gumResponse.getStatusCode());
            Log.d(TAG, "910");
            return;
        }

        // アンケート回答状況レスポンスを作成
        HttpQuestionnaireAnswerResponse response = new HttpQuestionnaireAnswerResponse(
                gumResponse.getStatusCode(),
                gumResponse.getResponseHeader(),
                gumResponse.getResponseBody()
        );

        // アンケート回答状況APIの内容を解析
        HttpQuestionnaireAnswerHelper.init();
        // The same -1 rule applies: any parse error logs the user out and leads back to login.
        HttpGumError errors = HttpQuestionnaireAnswerHelper.ParseResponse(response);

        // エラーがある場合
        if (-1 != errors.getErrorStringId()) {
            // ガムログイン失敗させる
            sharedData.setLoginState(false);

            // ダイアログ表示
            showErrorDialogWithReturnLogin(_this, errors.getErrorStringId());

        } else {

            // The saved answers must be attached before createPage, because every widget fills
            // itself from question.getAnswerEntry().
            questions.setAnswerEntries(HttpQuestionnaireAnswerHelper.answerEntries);

            createPage();
        }

    }

    /**
     * 回答登録リクエスト.
     */
    private HttpGumAsyncTask answerEntryRequest(int id) {
        // Posts the whole questions object, including the answer values the widgets have written
        // into it, as JSON.
        HttpGumRequest request = new HttpGumRequest();

        request.setUrl(BuildConfig.SERVER_URI + "/questionnaireAnswerEntry"); // アンケート回答登録
        request.setConnectTimeout(10 * 1000);	// 接続タイムアウト（ミリ秒）
        request.setReadTimeout(10 * 1000);		// 応答タイムアウト（ミリ秒）
        request.setMaxRetryCount(2);			// リトライ回数
        request.setMethod(HttpGumRequest.RequestMethod.POST);
        request.setPostJson(true);

        // buttonOperation tells the server which button was used: 0 for Previous, 1 for Next
        // before the last category, and 2 otherwise. For example, with questionCategoryAll 5, a
        // post from page 4 sends 1 and a post from page 5 sends 2.
        if (id == LOADER_POST_ANSWER_PREV) {
            questions.getAnswerEntries().buttonOperation = 0;
        } else {
            if (currentPageInfo.pageNo < questions.questionCategoryAll) {
                questions.getAnswerEntries().buttonOperation = 1;
            } else {
                questions.getAnswerEntries().buttonOperation = 2;
            }
        }

        // On the non-serial farm-count page, the numeric answer to the farm-count question is
        // stored in sharedData before posting, so pageUp, run after the post succeeds, already
        // knows how many serial pages to generate.
        if (questions.questionCategoryId == farmCountQuestionCategoryId) {
            if (currentPageInfo.serialNo == null) {
                for (Questions.Question question : questions) {
                    if (question.questionNo == farmCountQuestionNo) {
                        if (question.answerPattern == Questions.Question.PATTERN_INPUT && question.answerFormat == Questions.Question.FORMAT_NUMERIC) {
                            if (question.getAnswerEntry().answerResult != null && !question.getAnswerEntry().answerResult.isEmpty()) {
                                // The loop stops at the first matching question that has a
                                // non-empty answer; a blank answer leaves the stored farm count
                                // unchanged.
                                int farmHaveCount = Integer.valueOf(question.getAnswerEntry().answerResult);
                                sharedData.setFarmHaveCount(farmHaveCount);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 回答登録リクエストの作成
        request.setRequestData(HttpQuestionnaireAnswerEntryHelper.CreateRequest(
                questions,
                sharedData.getUserId_2()
        ));

        return new HttpGumAsyncTask(this, request);
    }

    /**
     * 回答登録レスポンス.
     * @param gumResponse 結果
     */
    private void answerEntryResponse(HttpGumResponse gumResponse, int id){
        // Set only when pageDwon has already left for the login screen, so no further page is
        // loaded.
        boolean isReturnLogin = false;
        final QuestionnaireActivity _this = this;
        // サーバーからの応答が異常な場合
        if (gumResponse.getStatusCode() != 200){
            createCommunicationErrorDialog(id, gumResponse.getStatusCode());
            Log.d(TAG, "910");
            return;
        }

        // アンケート回答登録レスポンスを作成
        HttpQuestionnaireAnswerEntryResponse response = new HttpQuestionnaireAnswerEntryResponse(
                gumResponse.getStatusCode(),
                gumResponse.getResponseHeader(),
                gumResponse.getResponseBody()
        );

        // アンケート回答登録APIの内容を解析
        HttpGumError errors = HttpQuestionnaireAnswerEntryHelper.ParseResponse(response);

        // エラーがある場合
        if (-1 != errors.getErrorStringId()) {
            // ガムログイン失敗させる
            sharedData.setLoginState(false);

            // ダイアログ表示
            showErrorDialogWithReturnLogin(_this, errors.getErrorStringId());

        } else {
            // The position moves only after the server accepted the answers; a failed post leaves
            // the user on the same page with their input intact.
            if(id == LOADER_POST_ANSWER_PREV){
                isReturnLogin = pageDwon();

            } else {
                pageUp();
            }
            if(!isReturnLogin) {
                // The finish page needs no server data, so only the buttons and panels are
                // switched; every other position starts a new question-list request, which in turn
                // loads answers and rebuilds the widgets.
                if (this.isFinishPage()) {
                    controlPage();

                } else {
                    // 質問データの取得
                    loaderManager.initLoader(LOADER_QUESTION, new Bundle(), this);
                }
            }
        }

    }

    /**
     * Moves back one position. On the first page or the finish page there is nothing to go back to
     * in the questionnaire, so the user is logged out and sent to login instead, and true tells
     * the caller to stop.
     */
    private boolean pageDwon() {
        if (isStartPage() || isFinishPage()) {
            // ログイン状態をfalseとする
            sharedData.setLoginState(false);

            execReturnToLogin();
            return true;
        }
        // Restores the position that the matching pageUp pushed, including its serialNo, so going
        // back through farm pages visits each serial in reverse order.
        currentPageInfo = stackPageInfo.pop();
        return false;
    }

    /**
     * Works out the next position from the current one and the stored farm count. Example with
     * farmHaveCount 2 on the farm-count page 3: (3, null) goes to (3, 1), then (3, 2), and then
     * serial 3 exceeds 2, so (4, null).
     */
    private void pageUp() {

        // The old position is pushed first, so each forward move can be undone by exactly one pop.
        stackPageInfo.push(currentPageInfo);

        RequestPage newPage = new RequestPage();

        newPage.pageNo = currentPageInfo.pageNo;
        if (currentPageInfo.serialNo != null) {
            newPage.serialNo = currentPageInfo.serialNo + 1;
            if (newPage.serialNo > sharedData.getFarmHaveCount()) {
                newPage.pageNo++;
                newPage.serialNo = null;
            }
        } else {

            // The farm-count page opens the serial run only when at least one farm was entered;
            // with a count of 0, or on any other category, the page number simply advances.
            if (farmCountQuestionCategoryId == questions.questionCategoryId && sharedData.getFarmHaveCount() > 0) {
                newPage.serialNo = 1;
            } else {
                newPage.pageNo++;
            }
        }
        // Moving past the last category gives a pageNo greater than questionCategoryAll, which
        // isFinishPage treats as the closing page.
        currentPageInfo = newPage;
    }

    /**
     * Sets title, buttons and panels from currentPageInfo and the current questions. Previous is
     * hidden on page 1 and on the finish page, Next is hidden on the last question page and on the
     * finish page, and Register appears only on the last question page.
     */
    private void controlPage() {
        showPageTitle();

        if (currentPageInfo.pageNo == 1 || isFinishPage()) {
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
        }

        if (isLastQuestionPage() || isFinishPage()) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }

        if (isLastQuestionPage()) {
            btnRegist.setVisibility(View.VISIBLE);
        } else {
            btnRegist.setVisibility(View.GONE);
        }

        // The question panel and the finish panel are always shown one at a time.
        if(!isFinishPage()) {
            vwPage.setVisibility(View.VISIBLE);
        } else {
            vwPage.setVisibility(View.GONE);
        }
        if(isFinishPage()) {
            vwPageLast.setVisibility(View.VISIBLE);
        } else {
            vwPageLast.setVisibility(View.GONE);
        }

    }

    /**
     * True only when pageNo equals the category count and, for the farm-count category, only on
     * the final serial page. Example: total 5 and farm count 3 with page 5 as the farm category
     * gives true only at (5, 3).
     */
    private boolean isLastQuestionPage() {
        if (currentPageInfo.pageNo == questions.questionCategoryAll) {
            if (questions.questionCategoryId != farmCountQuestionCategoryId) {
                return true;
            } else if(currentPageInfo.serialNo != null && currentPageInfo.serialNo == sharedData.getFarmHaveCount()){
                return true;
            }
        }
        return false;
    }

    /**
     * The finish page has no category of its own; it is any pageNo beyond the last category.
     */
    private boolean isFinishPage() {
        return  currentPageInfo.pageNo > questions.questionCategoryAll;
    }

    /**
     * Only pageNo is checked, so a serial page on page 1 also counts as the start page.
     */
    private boolean isStartPage() {
        return  currentPageInfo.pageNo == 1;
    }

    /**
     * The shown page number is capped at the total. Example: with 5 categories, the finish page
     * (pageNo 6) is titled with (5/5), and the category label switches to the finish caption.
     */
    private void showPageTitle() {

        String currentPageNo = String.valueOf(currentPageInfo.pageNo);
        String allPageNo = String.valueOf(questions.questionCategoryAll);
        String title = currentPageNo;
        if (currentPageInfo.pageNo > questions.questionCategoryAll) {
            title = allPageNo;
        }
        setTitle(getString(R.string.word_questionnaire) + "(" + title + "/" + allPageNo + ")");
        if (currentPageInfo.pageNo > questions.questionCategoryAll) {
            tvCategory.setText(getString(R.string.word_questionnaire_finish_category));
        } else {
            tvCategory.setText(questions.questionCategoryDisplay);
        }
    }

    /**
     * Rebuilds the widgets of the current page from questions. The list's id counters are not
     * reset by clear, so view ids keep rising across pages within the activity.
     */
    private void createPage() {

        vwQuestions.removeAllViews();
        questionInputs.clear();

        for (Questions.Question question : questions) {
            // createQuestion runs before the input is added, so while an address question is
            // built, getAdressQuestionInput can see only the questions before it; a lower address
            // level must therefore come after its parent level in the list.
            QuestionInput questionInput = new QuestionInput(questionInputs, question,vwQuestions);
            questionInput.createQuestion();
            questionInputs.add(questionInput);
        }
    }

    /**
     * 通信エラーダイアログ生成.
     * @param status ステータス
     */
    private void createCommunicationErrorDialog(int requestType, int status){

        // エラーダイアログの表示
        DialogUtil.createErrorStatusDialog(QuestionnaireActivity.this, new DialogInterface.OnClickListener() {

            // Clearing the shared dialog reference lets the base class know that no dialog is open
            // any more.
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // ダイアログ参照をクリア
                currentDialog = null;
            } });
    }

    /**
     * Previous skips the completeness check and always posts the current answers, so partial input
     * is saved before stepping back.
     */
    private void prevPage() {

        // 回答データ登録
        loaderManager.initLoader(LOADER_POST_ANSWER_PREV, new Bundle(), this);
    }

    /**
     * Next and Register both come here; nothing is posted unless every question has an answer and
     * any farm count is within the limit.
     */
    private void nextPage() {

        if (questionInputs.isAllInput()) {

            // Only the non-serial page of the farm-count category holds the farm count, so serial
            // pages skip this check.
            if (questions.questionCategoryId == farmCountQuestionCategoryId) {
                if (currentPageInfo.serialNo == null) {
                    for (Questions.Question question : questions) {
                        if (question.questionNo == farmCountQuestionNo) {
                            if (question.answerPattern == Questions.Question.PATTERN_INPUT && question.answerFormat == Questions.Question.FORMAT_NUMERIC) {
                                if (question.getAnswerEntry().answerResult != null && !question.getAnswerEntry().answerResult.isEmpty()) {
                                    int farmHaveCount;
                                    try {
                                        // Text that does not parse as an int, such as a value too
                                        // large for one, becomes Integer.MAX_VALUE so that it
                                        // always fails the limit check below.
                                        farmHaveCount = Integer.valueOf(question.getAnswerEntry().answerResult);
                                    } catch (NumberFormatException e) {
                                        farmHaveCount = Integer.MAX_VALUE;
                                    }
                                    // Example with maxFarm 10: an answer of 12 shows the limit
                                    // message and nothing is posted, while 10 passes.
                                    if (farmHaveCount > maxFarm) {
                                        String message = String.format(getString(R.string.word_farm_list_limit_farm), maxFarm);
                                        DialogUtil.alertDialogModalOkButton(
                                                QuestionnaireActivity.this, getString(R.string.dialog_title_info),//通知
                                                R.drawable.information, message,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                });
                                        return;
                                    }
                                    // Only the first matching question with a non-empty answer is
                                    // checked.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // 回答データ登録
            loaderManager.initLoader(LOADER_POST_ANSWER_NEXT, new Bundle(), this);

        } else {
            //未入力項目があります。
            DialogUtil.alertDialogModalOkButton(
                    QuestionnaireActivity.this, getString(R.string.dialog_title_info),//通知
                    R.drawable.information,
                    getString(R.string.error_questionaire_exists_unanswerd),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
        }
    }

    /**
     * Register uses the same path as Next; answerEntryRequest sends buttonOperation 2 because the
     * page is the last category.
     */
    private void registPage() {

        nextPage();
    }
    /**
     * ソフトキーボードを非表示にします.
     */
    private void hideSoftKeyboard() {
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        if (getCurrentFocus() != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onClick(View v) {

        // Every click closes the keyboard and scrolls to the top first, so a newly loaded page
        // starts at its first question.
        hideSoftKeyboard();
        vwScroll.scrollTo(0, 0);
        switch (v.getId()) {
            case R.id.btn_previous:
                prevPage();
                break;

            case R.id.btn_next:
                nextPage();
                break;

            case R.id.btn_regist:

                registPage();
                break;

            case R.id.btn_login:

                sharedData.setLoginState(false);

                execReturnToLogin();
                break;

              // The header's login-user area shares this listener and opens the logout
              // confirmation.
              case R.id.tv_login_user:	// ログインユーザーエリア選択

                // ログアウト確認
                makeLogoutConfirmDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Maps the back key onto the questionnaire's own flow instead of simply leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On a middle page, back behaves like the Previous button, including posting the
                // answers; on the first or finish page it logs out and returns to login.
                if (!isFinishPage() && !isStartPage()) {
                    prevPage();
                } else {
                    // ログイン状態をfalseとする
                    sharedData.setLoginState(false);

                    execReturnToLogin();
                }

                // Returning false without calling super means the default back handling in
                // Activity.onKeyDown does not run for this key.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * pageNo counts categories from 1; serialNo is null on ordinary pages and runs from 1 up to
     * the farm count on the repeated farm pages.
     */
    private class RequestPage {
        int pageNo = 1;
        Integer serialNo = null;
    }
    /**
     * Input wrappers for one page. It also hands out view ids: each widget type has its own base,
     * and its counter adds an offset, so the first text field gets 10000, the next 10001, and
     * radio buttons start at 20000.
     */
    private class QuestionInputs extends ArrayList<QuestionInput> {
        private static final int ID_EDITTEXT = 10000;
        private static final int ID_RADIO = 20000;
        private static final int ID_CHECK = 30000;
        private static final int ID_SPINNER = 40000;

        /**
         * The counters only grow; QuestionInput raises them as it assigns ids.
         */
        private int countEditText = 0;
        private int countRadio = 0;
        private int countCheck = 0;
        private int countSpinner = 0;

        /**
         * Returns the first input whose question has the given answer pattern, or null. Address
         * levels are found this way, so each page is expected to hold at most one question per
         * address level.
         */
        private QuestionInput getAdressQuestionInput(int answerPattern) {

            for (QuestionInput questionInput : this) {
                if (questionInput.question.answerPattern == answerPattern) {
                    return questionInput;
                }
            }

            return null;
        }

        /**
         * Every input must give a non-null, non-empty answer string; an empty page counts as
         * complete.
         */
        boolean isAllInput() {
            for (QuestionInput questionInput : this) {

                if (questionInput.getAnswer() == null || questionInput.getAnswer().isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Wraps one question: it builds the widget, fills it from the saved answer and writes each
     * change back into the question's answer entry through setAnswer, which is what the next post
     * sends. Address questions also run their own address-list loader through these callbacks.
     */
    private class QuestionInput implements LoaderManager.LoaderCallbacks<HttpGumResponse>{
        private Questions.Question question;
        View view;
        TextView textViewDate;
        /**
         * The trailing id notes give the base that QuestionInputs adds its counters to for each
         * widget type.
         */
        EditText editText;//id:10000
        RadioGroup radioGroup;//id:20000
        List<CheckBox> checkBoxs = new ArrayList<>();//id:30000
        Spinner spinner;//id:40000

        LinearLayout layout;

        QuestionnaireActivity.QuestionInputs questionInputs;

        /**
         * The shared list is kept so this input can give out unique ids and find other address
         * levels on the same page.
         */
        QuestionInput(QuestionInputs questionInputs, Questions.Question question, LinearLayout layout) {
            this.questionInputs = questionInputs;
            this.question = question;
            this.layout = layout;
        }

        /**
         * Turns the stored answer into one string: free text or address text as stored, a single
         * choice as its number, and multiple choices as their numbers joined by spaces, for
         * example [2, 5] gives "2 5". A pattern not listed here gives "".
         */
        private String getAnswer() {
            AnswerEntries.AnswerEntry answer = question.getAnswerEntry();
            String answerString = "";
            switch (question.answerPattern) {
                case Questions.Question.PATTERN_INPUT:
                    answerString = answer.answerResult;
                    break;
                case Questions.Question.PATTERN_SELECT:
                    // With no choice stored the result stays "", which isAllInput treats as
                    // unanswered.
                    if (answer.answerNo.size() > 0) {
                        answerString = answer.answerNo.get(0).toString();
                    }
                    break;
                case Questions.Question.PATTERN_MULTI_SELECT:
                    boolean first = true;
                    for (Integer answerNo : answer.answerNo) {
                        if (!first) {
                            answerString += " ";
                        }
                        answerString += answerNo;
                        first = false;
                    }
                    break;
                case Questions.Question.PATTERN_ADDRESS_COUNTRY:
                case Questions.Question.PATTERN_ADDRESS_PROVINCE:
                case Questions.Question.PATTERN_ADDRESS_DISTRICT:
                case Questions.Question.PATTERN_ADDRESS_SUBDISTRICT:
                case Questions.Question.PATTERN_ADDRESS_VILLAGE:
                    answerString = answer.answerResult;
                    break;
            }
            return answerString;
        }
        /**
         * The reverse of getAnswer: a single choice is parsed to one number, and a multiple-choice
         * string is split on spaces, so "1 3" becomes [1, 3]. An empty multiple-choice string just
         * clears the list.
         */
        private void setAnswer(String answerString) {
            AnswerEntries.AnswerEntry answer = question.getAnswerEntry();
            switch (question.answerPattern) {
                case Questions.Question.PATTERN_INPUT:
                    answer.answerResult = answerString;
                    break;
                case Questions.Question.PATTERN_SELECT:
                    answer.answerNo.clear();
                    answer.answerNo.add(Integer.valueOf(answerString));
                    break;
                case Questions.Question.PATTERN_MULTI_SELECT:
                    answer.answerNo.clear();
                    if (!answerString.isEmpty()) {
                        String[] splitStrings = answerString.split(" ");
                        for (String splitString : splitStrings) {
                            answer.answerNo.add(Integer.valueOf(splitString));
                        }
                    }
                    break;
                case Questions.Question.PATTERN_ADDRESS_COUNTRY:
                    answer.answerResult = answerString;
                    break;
                case Questions.Question.PATTERN_ADDRESS_PROVINCE:
                case Questions.Question.PATTERN_ADDRESS_DISTRICT:
                case Questions.Question.PATTERN_ADDRESS_SUBDISTRICT:
                case Questions.Question.PATTERN_ADDRESS_VILLAGE:
                    answer.answerResult = answerString;
                    break;
            }
        }

        /**
         * Picks the widget type from the answer pattern; all five address levels share one spinner
         * builder.
         */
        private void createQuestion() {
            switch (question.answerPattern) {
                case Questions.Question.PATTERN_INPUT:
                    createQuestionEdit();
                    break;
                case Questions.Question.PATTERN_SELECT:
                    createQuestionRadio();
                    break;
                case Questions.Question.PATTERN_MULTI_SELECT:
                    createQuestionMultiSelect();
                    break;
                case Questions.Question.PATTERN_ADDRESS_COUNTRY:
                case Questions.Question.PATTERN_ADDRESS_PROVINCE:
                case Questions.Question.PATTERN_ADDRESS_DISTRICT:
                case Questions.Question.PATTERN_ADDRESS_SUBDISTRICT:
                case Questions.Question.PATTERN_ADDRESS_VILLAGE:
                    createQuestionAddress();
                    break;
            }
        }
        /**
         * Needs view to be inflated already; the title is the question number and text, so
         * question 3 starts with Q3.
         */
        private void setQuestionTitle() {

            TextView question = view.findViewById(R.id.question);
            question.setText(String.format("Q%d.%s", this.question.questionNo, this.question.questionContentsDisplay));
        }
        /**
         * Text and numeric answers share one edit field; only a date answer uses the picker.
         */
        private void createQuestionEdit() {
            switch (question.answerFormat) {
                case Questions.Question.FORMAT_TEXT:
                case Questions.Question.FORMAT_NUMERIC:
                    createQuestionEditText();
                    break;
                case Questions.Question.FORMAT_DATE:
                    createQuestionEditDate();
                    break;
            }
        }
        /**
         * The field is filled from the saved answer before the watcher is attached, and every
         * later edit is written straight into the answer entry.
         */
        private void createQuestionEditText() {

            view = View.inflate(QuestionnaireActivity.this, R.layout.layout_questionnaire_text, null);
            setQuestionTitle();

            editText = view.findViewById(R.id.answer);
            editText.setId(questionInputs.ID_EDITTEXT + questionInputs.countEditText++);
            editText.setText(question.getAnswerEntry().answerResult);

            if (question.answerFormat == Questions.Question.FORMAT_TEXT) {

                editText.setInputType(InputType.TYPE_CLASS_TEXT);

                // The filter rejects a whole inserted chunk if it contains a double quote, so
                // pasting text with a quote in it inserts nothing.
                InputFilter mFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        //ダブルクォートの入力を禁止
                        if (source.toString().contains("\"")) {
                            return "";
                        }
                        return source;
                    }
                };
                editText.setFilters(new InputFilter[] { mFilter });

            } else {
                // Numeric answers get the number keyboard; the limit on the farm count is checked
                // only in nextPage.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable text) {

                    setAnswer(text.toString());
                }
            });

            layout.addView(view);
        }
        /**
         * The answer is stored as eight digits, year then month then day, and shown with slashes
         * between the three parts; the conversion is done here and in the date listener.
         */
        private void createQuestionEditDate() {

            view = View.inflate(QuestionnaireActivity.this, R.layout.layout_questionnaire_date, null);
            setQuestionTitle();

            textViewDate = view.findViewById(R.id.answer_date);
            textViewDate.setId(questionInputs.ID_EDITTEXT + questionInputs.countEditText++);
            String dateString = question.getAnswerEntry().answerResult;
            // An empty or null answer is shown as it is; a stored value is cut at positions 4 and
            // 6 to insert the slashes.
            if (dateString != null && !dateString.isEmpty()) {
                dateString = dateString.substring(0, 4) + "/" + dateString.substring(4, 6) + "/" + dateString.substring(6, 8);
            }
            textViewDate.setText(dateString);

            textViewDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The picker opens on today's date, not on the stored answer.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(
                            QuestionnaireActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                    // DatePicker months start at 0, so 1 is added for both the
                                    // shown and the stored value; %02d pads the month and day to
                                    // two digits.
                                    String stringDate = String.format("%d/%02d/%02d", year, month + 1, dayOfMonth);
                                    textViewDate.setText(stringDate);

                                    String answer = String.format("%d%02d%02d", year, month + 1, dayOfMonth);
                                    setAnswer(answer);
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE)
                    );
                    dialog.show();
                }
            });

            layout.addView(view);
        }
        /**
         * One radio button per answer option, each given a unique id so the change listener can
         * find the checked button again by id.
         */
        private void createQuestionRadio() {

            view = View.inflate(QuestionnaireActivity.this, R.layout.layout_questionnaire_radio, null);
            setQuestionTitle();

            radioGroup = view.findViewById(R.id.answer_group);

            for (AnswerList.Answer answer : question.answerList) {
                RadioButton radioButton = new RadioButton(QuestionnaireActivity.this);
                radioButton.setId(questionInputs.ID_RADIO + questionInputs.countRadio++);
                radioButton.setText(answer.answerContentsDisplay);
                // A saved choice checks its button and is written back to the answer entry before
                // the listener exists, so building the widget does not fire a change.
                if (question.getAnswerEntry().answerNo.size() > 0) {
                    if (answer.answerNo == question.getAnswerEntry().answerNo.get(0)) {
                        radioButton.setChecked(true);
                        setAnswer(String.valueOf(answer.answerNo));
                    }
                }
                radioGroup.addView(radioButton);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // The checked button is looked up through the activity, which works because
                    // the ids from QuestionInputs are unique on the page.
                    RadioButton radioButton = findViewById(checkedId);
                    CharSequence str = radioButton.getText();
                    // The button text is matched against each option's display text; the first
                    // option with equal text supplies the answer number.
                    for (AnswerList.Answer answer : question.answerList) {
                        if (answer.answerContentsDisplay.equals(str.toString())) {
                            setAnswer(String.valueOf(answer.answerNo));
                            break;
                        }
                    }
                }
            });

            layout.addView(view);
        }
        /**
         * One checkbox per option, with the option number kept in the tag so setChecksAnser can
         * rebuild the answer string from the boxes.
         */
        private void createQuestionMultiSelect() {

            view = View.inflate(QuestionnaireActivity.this, R.layout.layout_questionnaire_multiselect, null);
            setQuestionTitle();

            LinearLayout multiSelectGroup = view.findViewById(R.id.answer_group);

            for (AnswerList.Answer answer : question.answerList) {
                CheckBox checkBox = new CheckBox(QuestionnaireActivity.this);
                checkBox.setId(questionInputs.ID_CHECK + questionInputs.countCheck++);
                checkBox.setTag(answer.answerNo);
                checkBox.setText(answer.answerContentsDisplay);
                // The saved choices are ticked before the listener is attached, so building the
                // boxes fires no callbacks.
                if (question.getAnswerEntry().answerNo.contains(answer.answerNo)) {
                    checkBox.setChecked(true);
                }
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setChecksAnser();
                    }
                });

                multiSelectGroup.addView(checkBox);
                checkBoxs.add(checkBox);
            }
            // The answer is rebuilt from the boxes once at the end, so saved numbers that match no
            // option drop out of the answer entry.
            setChecksAnser();

            layout.addView(view);
        }
        /**
         * Joins the tags of the ticked boxes in box order with single spaces. Example: boxes
         * tagged 1, 2 and 3 with 1 and 3 ticked give "1 3"; no ticks give "".
         */
        private void setChecksAnser() {
            String answer = "";
            boolean first = true;
            for (CheckBox checkBox :checkBoxs) {
                String addString = String.valueOf((int)checkBox.getTag());
                if (checkBox.isChecked()) {
                    if (!first) {
                        addString = answer + " " + addString;
                    }
                    first = false;
                    answer = addString;
                }
            }
            setAnswer(answer);
        }
        /**
         * The view is added before any request starts, so the spinner is already on screen when
         * the address list arrives.
         */
        private void createQuestionAddress() {

            view = View.inflate(QuestionnaireActivity.this, R.layout.layout_questionnaire_select, null);
            setQuestionTitle();

            spinner = view.findViewById(R.id.answer_spinner);
            spinner.setId(questionInputs.ID_SPINNER + questionInputs.countSpinner++);

            layout.addView(view);

            // The country level always loads its list; any other level loads when it already has a
            // saved answer, or when the level directly above it has one.
            if (question.answerPattern == Questions.Question.PATTERN_ADDRESS_COUNTRY || !question.getAnswerEntry().answerResult.isEmpty()) {

                requestAddressApi();

            } else {

                // The level above is found as the pattern minus one; it is seen only if it was
                // created earlier on the page.
                QuestionInput prevQuestionInput = questionInputs.getAdressQuestionInput(question.answerPattern - 1);
                if (prevQuestionInput != null && !prevQuestionInput.question.getAnswerEntry().answerResult.isEmpty()) {
                    requestAddressApi();
                } else {
                    // With no parent answer the spinner is shown blank and disabled, and its
                    // answer is cleared.
                    clearAddressSelect();
                }
            }
        }
        private void requestAddressApi() {
            // The answer pattern (4 to 8), offset past the activity's own ids, is used as the
            // loader id, and this QuestionInput receives the callbacks.
            loaderManager.initLoader(LOADER_POST_ANSWER_NEXT + question.answerPattern, new Bundle(), this);
        }
        /**
         * Resets a lower address level after its parent changed or before the parent is chosen.
         */
        private void clearAddressSelect() {
            // The listener is removed first so that setting the placeholder adapter cannot fire a
            // selection that would write an answer or load more levels.
            spinner.setOnItemSelectedListener(null);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    QuestionnaireActivity.this,
                    android.R.layout.simple_spinner_item,
                    new String[]{"          "}//スペースはスピナーのサイズ変更防止
            );
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // A disabled spinner cannot be opened until a parent selection loads a real list.
            spinner.setEnabled(false);

            // The answer becomes empty, so isAllInput blocks Next until this level is chosen
            // again.
            setAnswer("");
        }

        /**
         * 住所リクエスト.
         */
        private HttpGumAsyncTask addressRequest() {

            // Same timeouts and retry count as the activity's requests, but fetched for one
            // address level.
            HttpGumRequest request = new HttpGumRequest();

            request.setUrl(BuildConfig.SERVER_URI + "/hpdcAddressList"); // 住所リスト（ＨＰＤＣ）
            request.setConnectTimeout(10 * 1000);	// 接続タイムアウト（ミリ秒）
            request.setReadTimeout(10 * 1000);		// 応答タイムアウト（ミリ秒）
            request.setMaxRetryCount(2);			// リトライ回数
            request.setMethod(HttpGumRequest.RequestMethod.GET);

            int pageType = 0;
            String area1 = "";
            String area2 = "";
            String area3 = "";
            String areaStreet = "";
            // pageType 1 to 5 gives the depth of the list being asked for, and each deeper level
            // sends the answers of all levels above it. Example: the district level sends pageType
            // 3 with area1 from pattern 4 and area2 from pattern 5. Levels missing from the page
            // send "".
            switch (question.answerPattern) {
                case Questions.Question.PATTERN_ADDRESS_COUNTRY:
                    pageType = 1;
                    break;
                case Questions.Question.PATTERN_ADDRESS_PROVINCE:
                    pageType = 2;
                    QuestionInput questionInput1 = questionInputs.getAdressQuestionInput(4);
                    if (questionInput1 != null) {
                        area1 = questionInput1.getAnswer();
                    }
                    break;
                case Questions.Question.PATTERN_ADDRESS_DISTRICT:
                    pageType = 3;
                    QuestionInput questionInput2 = questionInputs.getAdressQuestionInput(4);
                    if (questionInput2 != null) {
                        area1 = questionInput2.getAnswer();
                    }
                    QuestionInput questionInput3 = questionInputs.getAdressQuestionInput(5);
                    if (questionInput3 != null) {
                        area2 = questionInput3.getAnswer();
                    }
                    break;
                case Questions.Question.PATTERN_ADDRESS_SUBDISTRICT:
                    pageType = 4;
                    QuestionInput questionInput4 = questionInputs.getAdressQuestionInput(4);
                    if (questionInput4 != null) {
                        area1 = questionInput4.getAnswer();
                    }
                    QuestionInput questionInput5 = questionInputs.getAdressQuestionInput(5);
                    if (questionInput5 != null) {
                        area2 = questionInput5.getAnswer();
                    }
                    QuestionInput questionInput6 = questionInputs.getAdressQuestionInput(6);
                    if (questionInput6 != null) {
                        area3 = questionInput6.getAnswer();
                    }
                    break;
                case Questions.Question.PATTERN_ADDRESS_VILLAGE:
                    pageType = 5;
                    QuestionInput questionInput7 = questionInputs.getAdressQuestionInput(4);
                    if (questionInput7 != null) {
                        area1 = questionInput7.getAnswer();
                    }
                    QuestionInput questionInput8 = questionInputs.getAdressQuestionInput(5);
                    if (questionInput8 != null) {
                        area2 = questionInput8.getAnswer();
                    }
                    QuestionInput questionInput9 = questionInputs.getAdressQuestionInput(6);
                    if (questionInput9 != null) {
                        area3 = questionInput9.getAnswer();
                    }
                    QuestionInput questionInp10 = questionInputs.getAdressQuestionInput(7);
                    if (questionInp10 != null) {
                        areaStreet = questionInp10.getAnswer();
                    }
                    break;
            }
            request.setRequestData(HttpAddressListHelper.CreateRequest(
                    pageType,
                    area1,
                    area2,
                    area3,
                    areaStreet
            ));

            // The task is created with the activity as its context, because this inner class is
            // not a Context.
            return new HttpGumAsyncTask(QuestionnaireActivity.this, request);
        }

        /**
         * 住所レスポンス.
         * @param gumResponse 結果
         */
        private void addressResponse(HttpGumResponse gumResponse){
            // The same status and parse checks as the activity's handlers, except that an empty
            // result does not log the user out.
            final QuestionnaireActivity _this = QuestionnaireActivity.this;
            // サーバーからの応答が異常な場合
            if (gumResponse.getStatusCode() != 200){
                createCommunicationErrorDialog(3, gumResponse.getStatusCode());
                Log.d(TAG, "910");
                return;
            }

            // 住所リストレスポンスを作成
            HttpAddressListResponse response = new HttpAddressListResponse(
                    gumResponse.getStatusCode(),
                    gumResponse.getResponseHeader(),
                    gumResponse.getResponseBody()
            );

            // 住所リストAPIの内容を解析
            HttpAddressListHelper.init();
            HttpGumError errors = HttpAddressListHelper.ParseResponse(response);

            // エラーがある場合
            if (-1 != errors.getErrorStringId()) {
                // A NoData error only shows its message and the user stays logged in; every other
                // error logs the user out and leads back to login.
                if (Errors.AddressListError.NoData.name().equals(errors.getError())) {
                    showErrorStringDialog(_this, getString(errors.getErrorStringId()));
                } else {
                    // ガムログイン失敗させる
                    sharedData.setLoginState(false);

                    // ダイアログ表示
                    showErrorDialogWithReturnLogin(_this, errors.getErrorStringId());
                }
            } else {
                // The helper's parsed list is used directly, and a blank entry is put first so
                // index 0 stands for nothing chosen.
                List<String> items = HttpAddressListHelper.searchResults;
                items.add(0, "");
                String[] strings = items.toArray(new String[items.size()]);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        QuestionnaireActivity.this,
                        android.R.layout.simple_spinner_item,
                        strings
                );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                // The saved answer is selected by exact text match; if no item matches, the
                // spinner stays on the blank first entry.
                String answerResult = question.getAnswerEntry().answerResult;
                int i = 0;
                for (String item : strings) {
                    if (item.equals(answerResult)) {
                        spinner.setSelection(i);
                        break;
                    }
                    i++;
                }

                // The spinner is enabled only after a successful load, undoing a disabled state
                // left by clearAddressSelect.
                spinner.setEnabled(true);

                // The listener is attached after the initial selection so that setting up the list
                // does not count as a user choice.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String newAnswer = (String)parent.getItemAtPosition(position);
                        // Acting only on a real change keeps a selection callback for the value
                        // already shown from clearing the levels below.
                        if (getAnswer().compareTo(newAnswer) != 0) {

                            setAnswer(newAnswer);

                            int answerPatternNext;
                            // Every lower level, from the next pattern up to the village level, is
                            // reset first. Example: a new province clears the district,
                            // subdistrict and village spinners.
                            for (answerPatternNext = question.answerPattern + 1; answerPatternNext <= Questions.Question.PATTERN_ADDRESS_VILLAGE; answerPatternNext++) {
                                // 未選択にする
                                QuestionInput questionInput = questionInputs.getAdressQuestionInput(answerPatternNext);
                                if (questionInput != null) {
                                    questionInput.clearAddressSelect();
                                }
                            }

                            // Only the level directly below is reloaded, and only for a non-blank
                            // choice; picking the blank entry leaves all lower levels cleared.
                            if (!newAnswer.isEmpty()) {

                                QuestionInput questionInput = questionInputs.getAdressQuestionInput(question.answerPattern + 1);
                                if (questionInput != null) {
                                    questionInput.requestAddressApi();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

        /**
         * Every address loader builds its request from this input's own question, whatever the id.
         */
        @Override
        public Loader<HttpGumResponse> onCreateLoader(int id, Bundle bundle) {
            return addressRequest();
        }

        @Override
        public void onLoadFinished(Loader<HttpGumResponse> loader, HttpGumResponse httpGumResponse) {
            int id = loader.getId();
            // Destroying the loader lets the same level ask again, for example after its parent
            // changes, instead of getting back the old list.
            loaderManager.destroyLoader(id);
            endProgressDialog();
            addressResponse(httpGumResponse);
        }

        @Override
        public void onLoaderReset(Loader<HttpGumResponse> loader) {
        }
    }
}

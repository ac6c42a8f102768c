/*
 * Builds the query parameters for the questionnaire-list call and loads its JSON reply into the
 * shared static questions object. CreateRequest stores the page number on questions. ParseResponse
 * fills the category fields and appends one Question per questionList element, with its choices
 * when the element has an answerList. Checks run in a fixed order (base check, body, HTTP status,
 * resultCode, data, questionList) and stop at the first failure. The returned HttpGumError has
 * string id -1 only when the result code maps to -1 and the whole list was read. Questions are
 * only appended here, so init is how a fresh list starts.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireListRequest;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireListResponse;
import ctc.com.gumpremiumclient.Sustainability.AnswerList;
import ctc.com.gumpremiumclient.Sustainability.Questions;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 設問リスト取得API Helperクラス
 */
public class HttpQuestionnaireListHelper extends HttpBaseHelper {

    /* TAG */
    private static final String TAG = "HttpQuestionnaireListHelper";

    /**
     * 設問リストデータ
     */
    public static Questions questions = new Questions();

    /**
     * questionsの初期化
     */
    public static void init() {
        // questionsの初期化
        questions.clear();
    }

    /**
     * HTTPリクエストパラメータの作成
     *
     * @param loginId  ログインID
     * @param pageNo   ページ番号
     * @param serialNo シリアル番号（NULL可）
     * @return HTTPリクエストのパラメータ
     */
    public static HashMap<String, String> CreateRequest(String loginId, int pageNo, Integer serialNo) {
        // All three keys are always sent. serialNo is optional, so null is sent as an empty
        // string: serialNo null gives "", while serialNo 5 gives "5".
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put(HttpQuestionnaireListRequest.ParamKey.LoginId.getKey(), loginId);
        hashMap.put(HttpQuestionnaireListRequest.ParamKey.PageNo.getKey(), String.valueOf(pageNo));
        String serialNoStr = "";
        if (serialNo != null) serialNoStr = String.valueOf(serialNo);
        hashMap.put(HttpQuestionnaireListRequest.ParamKey.SerialNo.getKey(), serialNoStr);

        // Only the page number is remembered on questions; loginId and serialNo are not kept.
        questions.pageNo = pageNo;

        return hashMap;
    }

    /**
     * HTTPレスポンスを設問データに反映
     * 　※永続化はしない
     *
     * @param response HTTPレスポンス結果
     * @return 処理結果（エラー情報）
     */
    public static HttpGumError ParseResponse(HttpQuestionnaireListResponse response) {
        GumJSONObject gumJSONObject = null;
        HttpGumError httpGumError = new HttpGumError();

        // 基本的なエラーチェック
        int error = HttpErrorToStringId(response);
        // -1 from the base check means proceed; any other value is returned directly as the error
        // string id.
        httpGumError.setErrorStringId(error);
        if (-1 != error) {
            return httpGumError;
        }

        // responseの状態チェック
        if (response == null) {
            // Reached only if the base check returned -1 for a null response; the method throws
            // here rather than returning an error.
            Log.d(TAG, "\u5f15\u6570\u304c\u3042\u308a\u307e\u305b\u3093");
            throw new NullPointerException("'response' parameter is null");
        }
        // A missing or empty body and a non-200 status are OtherError, decided before any JSON
        // parsing.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
            httpGumError.setError(Errors.QuestionnaireListError.OtherError.getErrorCode().toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.OtherError.getErrorCode()));
            return httpGumError;
        }
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTP\u30ec\u30b9\u30dd\u30f3\u30b9\u30a8\u30e9\u30fc\u3002status code=" + response.getStatusCode());
            httpGumError.setError(Errors.QuestionnaireListError.OtherError.getErrorCode().toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.OtherError.getErrorCode()));
            return httpGumError;
        }

        // データ変換
        try {
            // GumResponseをパース
            gumJSONObject = parseGumJsonData(response.getResponseBodyString());

            // GumResponse:resultCodeを使用してデータかエラーかを判断
            String resultCode = gumJSONObject.getString(HttpQuestionnaireListResponse.ParamKey.ResultCode.getKey());
            // A missing resultCode, or one that is not a key of QuestionnaireListErrorStringIdMap,
            // is treated as a malformed reply (SystemError).
            if (resultCode == null) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bresultCode\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.QuestionnaireListError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.SystemError.getErrorCode()));
                return httpGumError;
            }
            Integer errorStringId = Errors.QuestionnaireListErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCode\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u306a\u3044\u5024\u3067\u3059\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.QuestionnaireListError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.SystemError.getErrorCode()));
                return httpGumError;
            }
            // Success is the case where the result code maps to string id -1; any other mapped id
            // ends parsing here, with the enum name as the error text.
            httpGumError.setErrorStringId(errorStringId);
            httpGumError.setError(Errors.QuestionnaireListError.toEnum(gumJSONObject.getString(HttpQuestionnaireListResponse.ParamKey.ResultCode.getKey())).toString());
            // エラーの場合は、以降の処理は行わない
            if (-1 != httpGumError.getErrorStringId()) {
                return httpGumError;
            }

            // GumResponse:dataをパース
            JSONArray jsonArrayData = gumJSONObject.getJSONArray(HttpQuestionnaireListResponse.ParamKey.Data.getKey());
            // Only the first element of the data array is read; later elements are ignored. An
            // empty array makes JSONArray.getString(0) throw JSONException, which ends as
            // SystemError.
            gumJSONObject = parseGumJsonData(jsonArrayData.getString(0));

            // Data
            questions.questionCategoryAll = gumJSONObject.getInt(HttpQuestionnaireListResponse.ParamKey.QuestionCategoryAll.getKey());
            questions.questionCategoryId = gumJSONObject.getInt(HttpQuestionnaireListResponse.ParamKey.QuestionCategoryId.getKey());
            questions.questionCategoryDisplay = gumJSONObject.getString(HttpQuestionnaireListResponse.ParamKey.QuestionCategoryDisplay.getKey());
            questions.questionId = gumJSONObject.getInt(HttpQuestionnaireListResponse.ParamKey.QuestionId.getKey());

            // Data:questionList
            JSONArray jsonArrayQuestionList = gumJSONObject.getJSONArray(HttpQuestionnaireListResponse.ParamKey.QuestionList.getKey());
            // A missing questionList is a malformed reply (SystemError). A present but empty one
            // is the separate NoData error.
            if (jsonArrayQuestionList == null) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bquestionList\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002questionList="
                    + response.getResponseBodyString());
                httpGumError.setError(Errors.QuestionnaireListError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.SystemError.getErrorCode()));
                return httpGumError;
            }
            // 設問データが0件の場合はエラー
            if (jsonArrayQuestionList.length() == 0) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bquestionList\u304c0\u4ef6\u3002questionList="
                    + response.getResponseBodyString());
                // NoData is looked up through its own error code, so the caller gets a string id
                // distinct from SystemError and OtherError.
                Errors.QuestionnaireListError err = Errors.QuestionnaireListError.NoData;
                httpGumError.setError(err.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(err.getErrorCode()));
                return httpGumError;
            }

            // 設問データから設問・回答リストを取得
            for (int ii = 0; ii < jsonArrayQuestionList.length(); ii++) {
                // Each questionList element is parsed separately and becomes a new Question
                // created through questions.new, so it belongs to this shared questions instance.
                GumJSONObject gumJSONObjectQuestion = parseGumJsonData(jsonArrayQuestionList.getString(ii));

                // 設問追加
                Questions.Question answerQuestion = questions.new Question();
                // questionNo and answerPattern arrive as strings and must be numeric. A
                // non-numeric value throws from Integer.valueOf and the parse ends as OtherError,
                // with earlier questions already appended.
                answerQuestion.questionNo = Integer.valueOf(
                    gumJSONObjectQuestion.getString(HttpQuestionnaireListResponse.ParamKey.QuestionNo.getKey()));
                answerQuestion.answerPattern = Integer.valueOf(
                    gumJSONObjectQuestion.getString(HttpQuestionnaireListResponse.ParamKey.AnswerPattern.getKey()));
                String answerFormat = gumJSONObjectQuestion.getString(HttpQuestionnaireListResponse.ParamKey.AnswerFormat.getKey()); // 入力タイプ
                // An empty answerFormat is allowed and leaves the field at the new Question's
                // initial value; any other value must parse as an integer.
                if (!"".equals(answerFormat)) answerQuestion.answerFormat = Integer.valueOf(answerFormat);
                answerQuestion.questionContentsDisplay =
                                              gumJSONObjectQuestion.getString(HttpQuestionnaireListResponse.ParamKey.QuestionContentsDisplay.getKey());

                // 選択肢追加（answerListがある場合のみ）
                String answerListStr = HttpQuestionnaireListResponse.ParamKey.AnswerList.getKey();
                // answerList is optional per question. Checking has first means a question without
                // it is added with no choices rather than failing the parse.
                if (gumJSONObjectQuestion.has(answerListStr)) {
                    JSONArray jsonArrayAnswerList = gumJSONObjectQuestion.getJSONArray(answerListStr);
                    for (int jj = 0; jj < jsonArrayAnswerList.length(); jj++) {
                        GumJSONObject gumJSONObjectAnswer = parseGumJsonData(jsonArrayAnswerList.getString(jj));
                        // Each choice is created as an inner Answer of this question's answerList
                        // and added in array order. For example, choices with answerNo "2" then
                        // "1" are added as 2 then 1.
                        AnswerList.Answer answer = answerQuestion.answerList.new Answer();
                        // answerList
                        answer.answerNo =
                            Integer.valueOf(gumJSONObjectAnswer.getString(HttpQuestionnaireListResponse.ParamKey.AnswerNo.getKey()));
                        answer.answerContentsDisplay =
                            gumJSONObjectAnswer.getString(HttpQuestionnaireListResponse.ParamKey.AnswerContentsDisplay.getKey());

                        answerQuestion.answerList.add(answer);
                    }
                }
                // 設問リスト追加
                questions.add(answerQuestion);
            }

        } catch (JSONException e) {
            // A JSONException from any parse or read step becomes SystemError, logged with the
            // body and stack trace.
            Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u304c\u89e3\u6790\u3067\u304d\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            httpGumError.setError(Errors.QuestionnaireListError.SystemError.toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.SystemError.getErrorCode()));
            return httpGumError;
        } catch (Exception e) {
            // Any other exception, such as a non-numeric number field, becomes OtherError.
            Log.d(TAG, String.valueOf(e.getMessage()));
            httpGumError.setError(Errors.QuestionnaireListError.OtherError.toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireListErrorStringIdMap.get(Errors.QuestionnaireListError.OtherError.getErrorCode()));
            return httpGumError;
        }

        // 正常終了
        return httpGumError;
    }
}

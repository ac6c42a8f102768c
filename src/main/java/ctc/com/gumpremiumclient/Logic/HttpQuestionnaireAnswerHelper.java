/*
 * Builds the query parameters for the questionnaire-answer call and loads its JSON reply into the
 * shared static answerEntries. CreateRequest records the page, question and category on
 * answerEntries as it builds the map, and ParseResponse later fills that same object, so both
 * depend on the one shared instance. ParseResponse runs its checks in a fixed order (base check,
 * body, HTTP status, resultCode, data array) and returns at the first failure. The HttpGumError it
 * returns carries string id -1 only on success. Nothing in this class clears earlier answers
 * except init.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireAnswerRequest;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireAnswerResponse;
import ctc.com.gumpremiumclient.Sustainability.AnswerEntries;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 設問回答API Helperクラス
 */
public class HttpQuestionnaireAnswerHelper extends HttpBaseHelper {

    /* TAG */
    private static final String TAG = "HttpQuestionnaireAnswerHelper";

    /**
     * 各回答を保持する設問回答リストクラス
     */
    public static AnswerEntries answerEntries = new AnswerEntries();

    /**
     * answerEntriesの初期化
     */
    public static void init() {
        // answerEntriesの初期化
        answerEntries.clear();
    }

    /**
     * HTTPリクエストパラメータの作成
     *
     * @param loginId            ログインID
     * @param pageNo             ページ番号
     * @param questionId         設問ID
     * @param questionCategoryId 設問カテゴリID
     * @return HTTPリクエストのパラメータ
     */
    public static HashMap<String, String> CreateRequest(String loginId, int pageNo, int questionId, int questionCategoryId) {
        // Only login id, question id and category id are sent. pageNo is not put in the map and is
        // kept on answerEntries alone.
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put(HttpQuestionnaireAnswerRequest.ParamKey.LoginId.getKey(), loginId);
        hashMap.put(HttpQuestionnaireAnswerRequest.ParamKey.QuestionId.getKey(), String.valueOf(questionId));
        hashMap.put(HttpQuestionnaireAnswerRequest.ParamKey.QuestionCategoryId.getKey(), String.valueOf(questionCategoryId));

        // Each call overwrites these three fields, so answerEntries reflects the most recent
        // CreateRequest call.
        answerEntries.pageNo = pageNo;
        answerEntries.questionId = questionId;
        answerEntries.questionCategoryId = questionCategoryId;

        return hashMap;
    }

    /**
     * HTTPレスポンスを設問回答データに反映
     *
     * @param response HTTPレスポンス結果
     * @return 処理結果（エラー情報）
     */
    public static HttpGumError ParseResponse(HttpQuestionnaireAnswerResponse response) {
        GumJSONObject gumJSONObject = null;
        HttpGumError httpGumError = new HttpGumError();

        // 基本的なエラーチェック
        int error = HttpErrorToStringId(response);
        // The base helper's result is stored first. -1 means the base check found nothing; any
        // other value is returned at once as the error string id.
        httpGumError.setErrorStringId(error);
        if (-1 != error) {
            return httpGumError;
        }

        // responseの状態チェック
        if (response == null) {
            // Reached only when the base check returned -1 for a null response; the method then
            // throws instead of returning an error object.
            Log.d(TAG, "\u5f15\u6570\u304c\u3042\u308a\u307e\u305b\u3093");
            throw new NullPointerException("'response' parameter is null");
        }
        // A missing or empty body and a non-200 status both become OtherError before any JSON is
        // read.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
            httpGumError.setError(Errors.QuestionnaireAnswerError.OtherError.getErrorCode().toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.OtherError.getErrorCode()));
            return httpGumError;
        }
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTP\u30ec\u30b9\u30dd\u30f3\u30b9\u30a8\u30e9\u30fc\u3002status code=" + response.getStatusCode());
            httpGumError.setError(Errors.QuestionnaireAnswerError.OtherError.getErrorCode().toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.OtherError.getErrorCode()));
            return httpGumError;
        }

        // データ変換
        try {
            // GumResponseをパース
            gumJSONObject = parseGumJsonData(response.getResponseBodyString());

            // GumResponse:resultCodeを使用してデータかエラーかを判断
            String resultCode = gumJSONObject.getString(HttpQuestionnaireAnswerResponse.ParamKey.ResultCode.getKey());
            // resultCode must be present and must be a key of the string-id map. A missing or
            // unknown code is reported as SystemError, not OtherError.
            if (resultCode == null) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bresultCode\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.QuestionnaireAnswerError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.SystemError.getErrorCode()));
                return httpGumError;
            }
            Integer errorStringId = Errors.QuestionnaireAnswerErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCode\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u306a\u3044\u5024\u3067\u3059\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.QuestionnaireAnswerError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.SystemError.getErrorCode()));
                return httpGumError;
            }
            // The mapped string id decides the outcome. A code mapped to -1 lets parsing continue;
            // any other mapping is returned as a server-reported error, with the enum's name as
            // the error text.
            httpGumError.setErrorStringId(errorStringId);
            httpGumError.setError(Errors.QuestionnaireAnswerError.toEnum(gumJSONObject.getString(HttpQuestionnaireAnswerResponse.ParamKey.ResultCode.getKey())).toString());
            // エラーの場合は、以降の処理は行わない
            if (-1 != httpGumError.getErrorStringId()) {
                return httpGumError;
            }

            // GumResponse:dataをパース
            JSONArray jsonArrayData = gumJSONObject.getJSONArray(HttpQuestionnaireAnswerResponse.ParamKey.Data.getKey());
            // The data array is required even when resultCode reports success; without it the call
            // is a SystemError.
            if (jsonArrayData == null) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bdata\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.QuestionnaireAnswerError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.SystemError.getErrorCode()));
                return httpGumError;
            }

            // Data:answer
            for (int ii = 0; ii < jsonArrayData.length(); ii++) {
                // Each array element is parsed as its own JSON object. getAnswerEntry is keyed by
                // the integer question number, so elements sharing a number update one entry.
                GumJSONObject gumJSONObjectData = parseGumJsonData(jsonArrayData.getString(ii));

                // 設問、回答リストの取得
                String questionNoStr = gumJSONObjectData.getString(HttpQuestionnaireAnswerResponse.ParamKey.QuestionNo.getKey());
                AnswerEntries.AnswerEntry answerEntry = answerEntries.getAnswerEntry(Integer.valueOf(questionNoStr));

                // 回答リスト追加
                String answerNoStr = gumJSONObjectData.getString(HttpQuestionnaireAnswerResponse.ParamKey.AnswerNo.getKey());
                // Example: two elements with questionNo "3" and answerNo "1", then "2", add 1 and
                // then 2 to entry 3's answerNo. answerResult ends as the second element's value,
                // because each element overwrites it. A non-numeric questionNo or answerNo makes
                // Integer.valueOf throw, which ends in the generic catch as OtherError.
                answerEntry.answerNo.add(Integer.valueOf(answerNoStr));

                // 回答結果設定
                answerEntry.answerResult = gumJSONObjectData.getString(HttpQuestionnaireAnswerResponse.ParamKey.AnswerResult.getKey());
            }

        } catch (JSONException e) {
            // A JSONException from any parse or read step becomes SystemError. Entries already
            // updated by earlier loop iterations stay in answerEntries.
            Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u304c\u89e3\u6790\u3067\u304d\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            httpGumError.setError(Errors.QuestionnaireAnswerError.SystemError.toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.SystemError.getErrorCode()));
            return httpGumError;
        } catch (Exception e) {
            // Any other exception, such as a number-format failure in the loop, is reported as
            // OtherError.
            Log.d(TAG, String.valueOf(e.getMessage()));
            httpGumError.setError(Errors.QuestionnaireAnswerError.OtherError.toString());
            httpGumError.setErrorStringId(Errors.QuestionnaireAnswerErrorStringIdMap.get(Errors.QuestionnaireAnswerError.OtherError.getErrorCode()));
            return httpGumError;
        }

        // 正常終了
        return httpGumError;
    }
}

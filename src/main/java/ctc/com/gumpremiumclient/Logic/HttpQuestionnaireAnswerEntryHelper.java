/*
 * Serializes questionnaire answers into a hand-built JSON request and maps the answer-entry
 * response to an HttpGumError. CreateRequest reads page and question identifiers from the
 * Questions object's AnswerEntries. It writes one array object per kept answer entry, or one per
 * selected answer number for select patterns, and it needs the question's answer pattern to choose
 * the shape. ParseResponse only classifies the result: after the transport, body, status and
 * result code checks it returns the mapped error and reads no payload data.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpQuestionnaireAnswerEntryResponse;
import ctc.com.gumpremiumclient.Sustainability.AnswerEntries;
import ctc.com.gumpremiumclient.Sustainability.Questions;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アンケート回答登録APIヘルパ
 */
public class HttpQuestionnaireAnswerEntryHelper extends HttpBaseHelper {

    private static final String TAG = "HttpQuestionnaireAnswerEntryHelper";

    /**
     * リクエストJSON作成
     *
     * @param questions
     * @param loginId
     */
    public static String CreateRequest(Questions questions, String loginId) {
        // The JSON is built by string concatenation. loginId, answerFormat and answerResult go
        // through JSONObject.quote, which adds the quotes and escapes the content. pageNo,
        // buttonOperation, questionId, questionCategoryId, questionNo and answerNo are placed
        // inside literal quotes without escaping, so they are always sent as JSON strings; for
        // example, pageNo 2 becomes "2".
        StringBuffer paramJson = new StringBuffer();
        paramJson.append("{\n");
        AnswerEntries answerEntries = questions.getAnswerEntries();
        // String.valueOf turns a null loginId into the text null. quote then sends that as the
        // string "null", not as JSON null.
        paramJson.append("  \"loginId\":" + JSONObject.quote(String.valueOf(loginId)) + ",\n");
        paramJson.append("  \"pageNo\":\"" + String.valueOf(answerEntries.pageNo) + "\",\n");
        paramJson.append("  \"buttonOperation\":\"" + String.valueOf(answerEntries.buttonOperation) + "\",\n");
        paramJson.append("  \"questionId\":\"" + String.valueOf(answerEntries.questionId) + "\",\n");
        paramJson.append("  \"questionCategoryId\":\"" + String.valueOf(answerEntries.questionCategoryId) + "\",\n");
        paramJson.append("  \"questionnaireAnswerList\":[\n");

        // The separator is written only before the second and later written objects. Because of
        // this, skipped entries never leave a leading or doubled comma.
        boolean first = true;
        for (AnswerEntries.AnswerEntry answerEntry : answerEntries) {
            String questionNoStr = String.valueOf(answerEntry.questionNo);
            // A null answerFormat is written as the JSON null literal. Any other value becomes a
            // quoted string.
            String answerFormatStr = answerEntry.answerFormat != null ? JSONObject.quote(String.valueOf(answerEntry.answerFormat)) : "null";
            String answerResultStr = answerEntry.answerResult;
            // quoted and escaped JSON string value of the answer text
            String answerResultJson = JSONObject.quote(answerResultStr != null ? answerResultStr : "");

            // skip entries with neither an answer text nor a selected answer
            if ((answerResultStr == null || answerResultStr.isEmpty()) && !(answerEntry.answerNo.size() > 0 && answerEntry.answerNo.get(0).intValue() != 0)) {
                // For example, text "" with answerNo [0] is skipped, and so is text "" with an
                // empty answerNo. Text "" with answerNo [2] is written, and so is text "ok" with
                // an empty answerNo.
                continue;
            }

            if (first) {
                first = false;
            } else {
                paramJson.append("    " + ",\n");
            }
            // The Questions object must return a question for every kept entry's number, because
            // its answerPattern is read directly.
            int answerPattern = questions.getQuestion(answerEntry.questionNo).answerPattern;
            // Select patterns send one object per selected number. For example, questionNo 5 with
            // answerNo [1, 3] gives two objects, both with questionNo "5", with answerNo "1" and
            // "3", each repeating the same answerFormat and answerResult.
            if (answerPattern == Questions.Question.PATTERN_SELECT || answerPattern == Questions.Question.PATTERN_MULTI_SELECT) {
                if (answerEntry.answerNo.size() > 0) {
                    boolean first2 = true;
                    for (Integer answerNoValue : answerEntry.answerNo) {
                        if (first2) {
                            first2 = false;
                        } else {
                            // Commas between objects of one entry come from first2. The comma
                            // before the entry's first object was already written by the outer
                            // first check.
                            paramJson.append("    " + ",\n");
                        }
                        String answerNoStr = String.valueOf(answerNoValue);
                        paramJson.append("    {\n");
                        paramJson.append("      \"questionNo\":\"" + questionNoStr + "\",\n");
                        paramJson.append("      \"answerFormat\":" + answerFormatStr + ",\n");
                        paramJson.append("      \"answerNo\":\"" + answerNoStr + "\",\n");
                        paramJson.append("      \"answerResult\":" + answerResultJson + "\n");
                        paramJson.append("    }\n");
                    }
                } else {
                    // A select question kept only for its answer text sends an empty answerNo
                    // string.
                    paramJson.append("    {\n");
                    paramJson.append("      \"questionNo\":\"" + questionNoStr + "\",\n");
                    paramJson.append("      \"answerFormat\":" + answerFormatStr + ",\n");
                    paramJson.append("      \"answerNo\":\"\",\n");
                    paramJson.append("      \"answerResult\":" + answerResultJson + "\n");
                    paramJson.append("    }\n");
                }

            } else {
                // Any other pattern always sends answerNo "0", whatever the entry's answerNo list
                // holds.
                paramJson.append("    {\n");
                paramJson.append("      \"questionNo\":\"" + questionNoStr + "\",\n");
                paramJson.append("      \"answerFormat\":" + answerFormatStr + ",\n");
                paramJson.append("      \"answerNo\":\"0\",\n");
                paramJson.append("      \"answerResult\":" + answerResultJson + "\n");
                paramJson.append("    }\n");
            }
        }
        paramJson.append("  ]\n}");

        return paramJson.toString();
    }


    /**
     * The same failure order applies as in the other helpers. A string ID of -1 from the base
     * helper lets parsing go on, while any other value is returned at once.
     */
    public static HttpGumError ParseResponse(HttpQuestionnaireAnswerEntryResponse response) {
        HttpGumError error = new HttpGumError();

        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {
            return error;
        }

        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        // An empty body and a non-200 status both yield OtherError, with the error code string as
        // the error text.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.QuestionnaireAnswerEntryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(Errors.QuestionnaireAnswerEntryError.OtherError.getErrorCode()));
            return error;

        }
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.QuestionnaireAnswerEntryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(Errors.QuestionnaireAnswerEntryError.OtherError.getErrorCode()));
            return error;
        }
        try {
            GumJSONObject json = parseGumJsonData(response.getResponseBodyString());
            String resultCode = json.getString(HttpQuestionnaireAnswerEntryResponse.ParamKey.ResultCode.getKey());

            if (null == resultCode) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.QuestionnaireAnswerEntryError.SystemError.toString());
                error.setErrorStringId(Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(Errors.QuestionnaireAnswerEntryError.SystemError.getErrorCode()));
                return error;
            }

            // The result code is looked up in QuestionnaireAnswerEntryErrorStringIdMap. An
            // unmapped code becomes SystemError, together with the body in the log.
            Integer errorStringId = errorStringId = Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(resultCode);
            if (null == errorStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.QuestionnaireAnswerEntryError.SystemError.toString());
                error.setErrorStringId(Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(Errors.QuestionnaireAnswerEntryError.SystemError.getErrorCode()));
                return error;
            }
            error.setErrorStringId(errorStringId);
            // The mapped string ID is kept, and the result code is read again and passed through
            // toEnum for the error text. No other response fields are read.
            error.setError(Errors.QuestionnaireAnswerEntryError.toEnum(json.getString(HttpQuestionnaireAnswerEntryResponse.ParamKey.ResultCode.getKey())).toString());

        } catch (JSONException ex) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(ex));
            error.setError(Errors.QuestionnaireAnswerEntryError.SystemError.toString());
            error.setErrorStringId(Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(Errors.QuestionnaireAnswerEntryError.SystemError.getErrorCode()));
            return error;
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            error.setError(Errors.QuestionnaireAnswerEntryError.OtherError.toString());
            error.setErrorStringId(Errors.QuestionnaireAnswerEntryErrorStringIdMap.get(Errors.QuestionnaireAnswerEntryError.OtherError.getErrorCode()));
        }


        return error;
    }

}

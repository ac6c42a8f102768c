/*
 * Builds the JSON body that registers a batch of smallholders and reads the server's reply into an
 * HttpGumError. CreateRequest writes the text by hand into a StringBuffer and passes values
 * through escape, so quotes, backslashes and control characters stay valid inside JSON strings.
 * ParseResponse runs the inherited common check, then the body and status checks, then maps the
 * reply's resultCode to a message string ID and enum name. It reads no data from the reply. init()
 * clears the static resultCode, which ParseResponse sets as a side effect.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classname   : HttpSmallholderEntryRequestHelper
 * <p/>
 * Description : 小規模農家一括登録要求電文
 */
public class HttpSmallholderEntryRequestHelper extends HttpBaseHelper {

    private static final String TAG = "HttpSmallholderEntryRequestHelper";

    /**
     * Result code from the last reply read by ParseResponse; null after init() or when parsing
     * stopped before the code was read.
     */
    public static String resultCode;

    public static void init() {
        resultCode = null;
    }

    /**
     * 小規模農家一括登録要求電文リクエスト生成
     * @param usersList ユーザエントリのリスト
     * @return String JSON形式のリクエストパラメータ
     */
    public static String CreateRequest(List<UserEntry> usersList, String loginID) {
        // リクエストのJSONを作成する
        StringBuffer json = new StringBuffer();

        // For one user the output is
        // {"loginId":"...","data":[{"collectorId":"...",...,"smallholderPhoneNumber":null,"smallholderId":""}]}
        // spread over indented lines; an empty list gives an empty data array.
        json.append("{\n");    // JSON開始

        // JSON文字列の作成
        json.append("  \"loginId\":\"" + escape(loginID) + "\",\n");        // ログインID
        json.append("  \"data\":[\n");        // 小規模農家情報リスト
        // isFirst writes the separating comma before every element after the first, so there is
        // never a trailing comma.
        boolean isFirst = true;
        // A null or empty phone number is written as the bare JSON literal null, and a null
        // smallholderUserId is sent as the empty string through nullBlank.
        for (UserEntry user : usersList) {
            if (!isFirst) {
                json.append("    ,\n");
            }
            // escape(null) returns null, which string concatenation writes as the text null
            // between the quotes, so a null collector ID or name is sent as the string "null", not
            // JSON null.
            json.append("    {\n");
            // 収集人ユーザID
            // JSON文字列の作成
            json.append("      \"collectorId\":\"" + escape(user.collectorUserId) + "\",\n");
            // 小規模農家KTP ID
            // JSON文字列の作成
            json.append("      \"smallholderIdentificationId\":\"" + escape(String.valueOf(user.smallholderIdentificationId)) + "\",\n");
            // グループ
            // JSON文字列の作成
            json.append("      \"groupSub\":\"" + escape(String.valueOf(user.groupSub)) + "\",\n");
            // 小規模農家氏名
            // JSON文字列の作成
            json.append("      \"smallholderName\":\"" + escape(user.userName) + "\",\n");
            // 小規模農家携帯電話番号
            // JSON文字列の作成
            json.append("      \"smallholderPhoneNumber\":" + (!nullBlank(user.cellephoneNumber).equals("") ? "\"" + escape(nullBlank(user.cellephoneNumber)) + "\"" : "null") + ",\n");
            // 小規模農家ユーザID
            // JSON文字列の作成
            json.append("      \"smallholderId\":\"" + escape(nullBlank(user.smallholderUserId)) + "\"\n");
            json.append("    }\n");
            isFirst = false;
        }
        json.append("  ]\n}");        // JSON終了

        return json.toString();

    }

    /**
     * Maps null to the empty string so the phone test can compare against "" and smallholderId
     * never carries the text null.
     */
    private static String nullBlank(String target) {
        return (target == null ? "" : target);
    }

    // JSON文字列値として埋め込めるようにエスケープする（nullはそのまま返す）
    private static String escape(String target) {
        // Null passes through unchanged, leaving the caller's concatenation to decide how it
        // appears.
        if (target == null) {
            return null;
        }
        // JSONObject.quote returns the value wrapped in double quotes with special characters
        // escaped; cutting the first and last character leaves only the escaped body, so a"b
        // becomes a\"b.
        String quoted = JSONObject.quote(target);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 小規模農家一括登録要求電文レスポンス解析済IF
     *
     * @param response レスポンス
     * @return error GumErrorクラス
     */
    public static HttpGumError ParseResponse(HttpSmallholderEntryResponse response) {

        int errorStringId;

        //一般的なエラーチェック
        HttpGumError error = new HttpGumError();
        // Only a -1 from the common check lets the body, status and JSON checks run.
        errorStringId = HttpErrorToStringId(response);
        error.setErrorStringId(errorStringId);
        // 戻り値が-1以外の場合は共通のエラーとしてそのまま返す
        if (-1 != error.getErrorStringId()) {
            return error;
        }
        //各処理の例外チェック処理
        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }
        // A missing or empty body and a non-200 status both give OtherError.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            // コンテンツなし
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.SmallholderEntryRequestError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.SmallholderEntryRequestErrorStringIdMap.get(Errors.SmallholderEntryRequestError.OtherError.getErrorCode()));
            return error;
        }
        if (200 != response.getStatusCode()) {
            // HTTP接続でのエラーの場合
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.SmallholderEntryRequestError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.SmallholderEntryRequestErrorStringIdMap.get(Errors.SmallholderEntryRequestError.OtherError.getErrorCode()));
            return error;
        }

        // 小規模農家一括登録要求解析処理開始
        try {
            // JSON解析処理
            JSONObject respJsonObj = parseJsonData(response.getResponseBodyString());
            // レスポンスパラメータ毎に解析開始

            /********
             * 1.result code
             ********/
            resultCode = respJsonObj.getString(HttpSmallholderEntryResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderEntryRequestError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderEntryRequestErrorStringIdMap.get(Errors.SmallholderEntryRequestError.SystemError.getErrorCode()));
                return error;
            }

            Integer tempErrorStringId = Errors.SmallholderEntryRequestErrorStringIdMap.get(resultCode);

            // A null lookup means the server sent a code this client has no entry for, and like a
            // missing code it becomes SystemError.
            if (tempErrorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderEntryRequestError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderEntryRequestErrorStringIdMap.get(Errors.SmallholderEntryRequestError.SystemError.getErrorCode()));
                return error;
            }

            error.setErrorStringId(tempErrorStringId);

            // The code is read again and passed through toEnum so that the enum's name becomes the
            // error text.
            error.setError(Errors.SmallholderEntryRequestError.toEnum(respJsonObj.getString(HttpSmallholderEntryResponse.ParamKey.ResultCode.getKey())).toString());

        } catch (JSONException e) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.SmallholderEntryRequestError.SystemError.toString());
            error.setErrorStringId(Errors.SmallholderEntryRequestErrorStringIdMap.get(Errors.SmallholderEntryRequestError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.SmallholderEntryRequestError.OtherError.toString());
            error.setErrorStringId(Errors.SmallholderEntryRequestErrorStringIdMap.get(Errors.SmallholderEntryRequestError.OtherError.getErrorCode()));
            return error;
        }

        // Here the error holds the mapped ID and enum name of whatever listed code the server
        // sent.
        return error;
    }


}

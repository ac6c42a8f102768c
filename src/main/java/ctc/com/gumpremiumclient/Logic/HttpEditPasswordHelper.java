/*
 * Builds the user id and birthday parameters for a password-setting request and converts the
 * server reply into an HttpGumError, where a string id of -1 means no error. ParseResponse first
 * defers to the base helper's common mapping, then rejects a null response, an empty body and any
 * non-200 status, and only then reads resultCode from the JSON body and maps it through
 * Errors.EditPasswordErrorStringIdMap. The resultCode is also kept in a static field shared by all
 * callers and cleared by init().
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpEditPasswordRequest;
import ctc.com.gumpremiumclient.Model.HttpEditPasswordResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パスワード変更設定ヘルパー
 */
public class HttpEditPasswordHelper extends HttpBaseHelper {
    private final static String TAG = HttpEditPasswordHelper.class.getSimpleName();

    /**
     * This static field is set only when a 200 body yields a resultCode. Earlier failures leave
     * the previous value in place until init() runs.
     */
    public static String resultCode = null;

    public static void init() {
        resultCode = null;
    }

    /**
     * Both values go in under their ParamKey names unchanged. A null value is kept as null in the
     * map.
     */
    public static HashMap<String, String> CreateRequest(
            String userId,
            String birthday) {

        HashMap<String, String> request = new HashMap<String, String>();
        request.put(HttpEditPasswordRequest.ParamKey.UserId.getKey(), userId);
        request.put(HttpEditPasswordRequest.ParamKey.Birthday.getKey(), birthday);

        return request;
    }

    public static HttpGumError ParseResponse(HttpEditPasswordResponse response) {

        HttpGumError error = new HttpGumError();

        // Common HTTP errors found by the base helper win. An id other than -1 returns immediately
        // with no further checks.
        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {//共通にエラーの場合はここで終了
            return error;
        }

        // A null response at this point is thrown as NullPointerException rather than turned into
        // an error result.
        if (response == null) {
            String loggingMessage = "引数がありません";
            Log.d(TAG, loggingMessage);
            throw new NullPointerException("'response' parameter is null");
        }

        // A missing or zero-length body yields OtherError no matter what the status code is,
        // because this check comes first.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            String loggingMessage = "レスポンスボディが存在しません";
            Log.d(TAG, loggingMessage);
            error.setError(Errors.EditPasswordError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.EditPasswordErrorStringIdMap.get(Errors.EditPasswordError.OtherError.getErrorCode()));
            return error;
        }

        if (200 == response.getStatusCode()) {
            try {
                // まずはエラーコードを参照
                JSONObject data = parseJsonData(response.getResponseBodyString());
                // If the key is absent, org.json's getString throws JSONException, which is
                // handled below as SystemError.
                resultCode = data.getString(HttpEditPasswordResponse.ParamKey.ResultCode.getKey());

                if (resultCode == null) {
                    String loggingMessage = "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString();
                    Log.d(TAG, loggingMessage);
                    error.setError(Errors.EditPasswordError.SystemError.toString());
                    error.setErrorStringId(Errors.EditPasswordErrorStringIdMap.get(Errors.EditPasswordError.SystemError.getErrorCode()));
                    return error;
                }
                // The raw resultCode string is the lookup key. An unmapped value is logged
                // together with the body and reported as SystemError.
                Integer errorStringId = Errors.EditPasswordErrorStringIdMap.get(resultCode);
                if (errorStringId == null) {
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                    error.setError(Errors.EditPasswordError.SystemError.toString());
                    error.setErrorStringId(Errors.EditPasswordErrorStringIdMap.get(Errors.EditPasswordError.SystemError.getErrorCode()));

                } else {

                    error.setErrorStringId((errorStringId));
                    // resultCode is read a second time here and converted with toEnum to fill the
                    // error text. A mapped id of -1 continues to the common return.
                    error.setError(Errors.EditPasswordError.toEnum(data.getString(HttpEditPasswordResponse.ParamKey.ResultCode.getKey())).toString());

                    if(error.getErrorStringId() != -1){
                        return error;
                    }
                }
            } catch (JSONException e) {
                String loggingMessage = "レスポンスボディが解析できません。data=" + response.getResponseBodyString();
                Log.d(TAG, loggingMessage);
                Log.d(TAG, CommonUtil.getStackTrace(e));
                error.setError(Errors.EditPasswordError.SystemError.toString());
                error.setErrorStringId(Errors.EditPasswordErrorStringIdMap.get(Errors.EditPasswordError.SystemError.getErrorCode()));
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                error.setError(Errors.EditPasswordError.OtherError.toString());
                error.setErrorStringId(Errors.EditPasswordErrorStringIdMap.get(Errors.EditPasswordError.OtherError.getErrorCode()));
            }

            // A successful 200 reply reaches this return with the id -1 taken from the map.
            return error;


        } else {// 200以外のレスポンスコードはサーバー側のエラー
            // For a non-200 status, for example 401, the body is not parsed and OtherError is
            // returned.
            String loggingMessage = "HTTPレスポンスエラー。status code=" + response.getStatusCode();
            Log.d(TAG, loggingMessage);
            error.setError(Errors.EditPasswordError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.EditPasswordErrorStringIdMap.get(Errors.EditPasswordError.OtherError.getErrorCode()));
            return error;
        }
    }
}

/*
 * Builds the form parameters for a password change and turns the server's reply into an
 * HttpGumError whose string id stays -1 only when nothing went wrong. ParseResponse runs its
 * checks in a fixed order: the base helper's common mapping, a null response, an empty body, the
 * HTTP status, and finally the resultCode in the JSON body, which is looked up in
 * Errors.ChangePasswordErrorStringIdMap. The last resultCode read is kept in a static field that
 * init() clears, so every caller shares it.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpChangePasswordRequest;
import ctc.com.gumpremiumclient.Model.HttpChangePasswordResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpChangePasswordHelper extends HttpBaseHelper {
    private final static String TAG = HttpChangePasswordHelper.class.getSimpleName();
    /**
     * Holds the last resultCode read from a 200 body. It keeps its old value when parsing stops
     * before that read, so call init() first if the caller inspects it afterwards.
     */
    public static String resultCode = null;

    public static void init() {
        resultCode = null;
    }

    /**
     * Each argument goes in under its ParamKey name. A null argument is stored as a null value,
     * which HashMap allows.
     */
    public static HashMap<String, String> CreateRequest(
            String userId,
            String beforePassword,
            String afterPassword,
            String againPassword){

        HashMap<String, String> request = new HashMap<String, String>();
        request.put(HttpChangePasswordRequest.ParamKey.UserId.getKey(), userId);
        request.put(HttpChangePasswordRequest.ParamKey.BeforePassword.getKey(), beforePassword);
        request.put(HttpChangePasswordRequest.ParamKey.AfterPassword.getKey(), afterPassword);
        request.put(HttpChangePasswordRequest.ParamKey.AgainPassword.getKey(), againPassword);
        return request;
    }

    public static HttpGumError ParseResponse(HttpChangePasswordResponse response) {

        HttpGumError error = new HttpGumError();

        // The base helper maps common HTTP problems first. Any id other than -1 means it already
        // found one, so the specific checks below are skipped.
        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {//共通にエラーの場合はここで終了
            return error;
        }

        // This is reached only when the base mapping returned -1. A null response is thrown rather
        // than reported as an HttpGumError.
        if (response == null) {
            String loggingMessage = "引数がありません";
            Log.d(TAG, loggingMessage);
            throw new NullPointerException("'response' parameter is null");
        }

        // The body is checked before the status. For example, a 500 with an empty body is reported
        // here as OtherError, not by the non-200 branch.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            String loggingMessage = "レスポンスボディが存在しません";
            Log.d(TAG, loggingMessage);
            error.setError(Errors.ChangePasswordError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.ChangePasswordErrorStringIdMap.get(Errors.ChangePasswordError.OtherError.getErrorCode()));
            return error;
        }

        if (200 == response.getStatusCode()) {
            try {
                // まずはエラーコードを参照
                JSONObject data = parseJsonData(response.getResponseBodyString());
                // With org.json, a missing resultCode key makes getString throw JSONException, and
                // the catch below turns that into SystemError.
                resultCode = data.getString(HttpChangePasswordResponse.ParamKey.ResultCode.getKey());

                if (resultCode == null) {
                    String loggingMessage = "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString();
                    Log.d(TAG, loggingMessage);
                    error.setError(Errors.ChangePasswordError.SystemError.toString());
                    error.setErrorStringId(Errors.ChangePasswordErrorStringIdMap.get(Errors.ChangePasswordError.SystemError.getErrorCode()));
                    return error;
                }
                // A code with no entry in the map falls back to SystemError. A known code keeps
                // its mapped string id, which may be -1 for success.
                Integer errorStringId = Errors.ChangePasswordErrorStringIdMap.get(resultCode);
                if (errorStringId == null) {
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                    error.setError(Errors.ChangePasswordError.SystemError.toString());
                    error.setErrorStringId(Errors.ChangePasswordErrorStringIdMap.get(Errors.ChangePasswordError.SystemError.getErrorCode()));

                } else {

                    error.setErrorStringId((errorStringId));
                    // The error text comes from the enum that toEnum resolves for the same
                    // resultCode. When the mapped id is -1, control falls through to the shared
                    // return below.
                    error.setError(Errors.ChangePasswordError.toEnum(data.getString(HttpChangePasswordResponse.ParamKey.ResultCode.getKey())).toString());

                    if (error.getErrorStringId() != -1) {
                        return error;
                    }
                }
            } catch (JSONException e) {
                String loggingMessage = "レスポンスボディが解析できません。data=" + response.getResponseBodyString();
                Log.d(TAG, loggingMessage);
                Log.d(TAG, CommonUtil.getStackTrace(e));
                error.setError(Errors.ChangePasswordError.SystemError.toString());
                error.setErrorStringId(Errors.ChangePasswordErrorStringIdMap.get(Errors.ChangePasswordError.SystemError.getErrorCode()));
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                error.setError(Errors.ChangePasswordError.OtherError.toString());
                error.setErrorStringId(Errors.ChangePasswordErrorStringIdMap.get(Errors.ChangePasswordError.OtherError.getErrorCode()));
            }

            // Every path through the 200 branch that did not return early ends here, including a
            // success whose id is -1.
            return error;


        } else {// 200以外のレスポンスコードはサーバー側のエラー
            // Any status other than 200, such as 404 or 503, becomes OtherError without the body
            // being parsed.
            String loggingMessage = "HTTPレスポンスエラー。status code=" + response.getStatusCode();
            Log.d(TAG, loggingMessage);
            error.setError(Errors.ChangePasswordError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.ChangePasswordErrorStringIdMap.get(Errors.ChangePasswordError.OtherError.getErrorCode()));
            return error;
        }
    }
}

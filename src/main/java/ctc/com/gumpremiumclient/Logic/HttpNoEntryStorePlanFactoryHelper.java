/*
 * Builds the login-ID parameter map for the no-POS-log predicted production plan request and turns
 * its HTTP response into an HttpGumError. ParseResponse checks the base helper's status mapping
 * first, then a missing body, then a non-200 status, and finally the JSON result code. It stores
 * that code in the static resultCode field, which stays readable after the call. init clears the
 * field, so calling it before each request keeps an earlier call's code from being read later.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpNoEntryStorePlanFactoryRequest;
import ctc.com.gumpremiumclient.Model.HttpNoEntryStorePlanFactoryResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSログなし予測生産計画
 */
public class HttpNoEntryStorePlanFactoryHelper extends HttpBaseHelper {

    private static final String TAG = "HttpNoEntryStorePlanFactoryHelper";
    /**
     * Last result code read from a response body. It is set as soon as it is parsed, so it keeps
     * that value even when the code then proves unknown. It is left untouched when parsing stops
     * before the key is read, so it can still hold an earlier call's value unless init ran first.
     */
    public static String resultCode;

    public static void init() {
        resultCode = null;
    }
    /**
     * リクエストパラメータ作成
     *
     * @param loginId
     */
    public static HashMap<String, String> CreateRequest(
            String loginId) {
        // Only the login ID is sent. A null loginId is stored as a null map value, since HashMap
        // accepts null values.
        HashMap<String, String> params = new HashMap<>();

        params.put(HttpNoEntryStorePlanFactoryRequest.ParamKey.LoginId.getKey(), loginId);

        return params;
    }


    /**
     * Checks run in a fixed order, and the first failure wins. A string ID of -1 from the base
     * helper means it found no failure, so parsing goes on; any other value is returned at once,
     * before the body is even looked at.
     */
    public static HttpGumError ParseResponse(HttpNoEntryStorePlanFactoryResponse response) {
        HttpGumError error = new HttpGumError();

        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {
            return error;
        }

        // The base helper receives the response before this check. A null response only reaches
        // this throw when that helper returns -1, and then the caller gets a NullPointerException
        // instead of an error object.
        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        // An empty body and a non-200 status both map to OtherError. In these two cases the error
        // text is the code string from getErrorCode rather than the enum's own toString.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.NoEntryStorePlanFactoryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.NoEntryStorePlanFactoryErrorIdMap.get(Errors.NoEntryStorePlanFactoryError.OtherError.getErrorCode()));
            return error;

        }
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.NoEntryStorePlanFactoryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.NoEntryStorePlanFactoryErrorIdMap.get(Errors.NoEntryStorePlanFactoryError.OtherError.getErrorCode()));
            return error;
        }
        try {
            JSONObject json = parseJsonData(response.getResponseBodyString());
            // org.json's getString throws JSONException when the key is absent or not convertible,
            // and the catch below turns that into SystemError.
            resultCode = json.getString(HttpNoEntryStorePlanFactoryResponse.ParamKey.ResultCode.getKey());

            if (null == resultCode) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.NoEntryStorePlanFactoryError.SystemError.toString());
                error.setErrorStringId(Errors.NoEntryStorePlanFactoryErrorIdMap.get(Errors.NoEntryStorePlanFactoryError.SystemError.getErrorCode()));
                return error;
            }
            // The raw result code is the map key. A code with no entry in the map is reported as
            // SystemError, together with the response body in the log.
            Integer errorStringId = errorStringId = Errors.NoEntryStorePlanFactoryErrorIdMap.get(resultCode);
            if (null == errorStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.NoEntryStorePlanFactoryError.SystemError.toString());
                error.setErrorStringId(Errors.NoEntryStorePlanFactoryErrorIdMap.get(Errors.NoEntryStorePlanFactoryError.SystemError.getErrorCode()));
                return error;
            }
            error.setErrorStringId(errorStringId);
            // The result code is read a second time and converted with toEnum for the error text.
            // The string ID keeps the value just taken from the map.
            error.setError(Errors.NoEntryStorePlanFactoryError.toEnum(json.getString(HttpNoEntryStorePlanFactoryResponse.ParamKey.ResultCode.getKey())).toString());

        } catch (JSONException ex) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(ex));
            error.setError(Errors.NoEntryStorePlanFactoryError.SystemError.toString());
            error.setErrorStringId(Errors.NoEntryStorePlanFactoryErrorIdMap.get(Errors.NoEntryStorePlanFactoryError.SystemError.getErrorCode()));
            return error;
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            error.setError(Errors.NoEntryStorePlanFactoryError.OtherError.toString());
            error.setErrorStringId(Errors.NoEntryStorePlanFactoryErrorIdMap.get(Errors.NoEntryStorePlanFactoryError.OtherError.getErrorCode()));
        }

        return error;
    }

}

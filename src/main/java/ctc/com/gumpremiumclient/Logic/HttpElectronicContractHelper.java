/*
 * Prepares the parameters for an electronic contract request, an integer conclusion plus a login
 * id, and interprets the reply as an HttpGumError whose string id is -1 when there is no error.
 * Parsing defers to the base helper's common mapping, then rejects a null response, an empty body
 * and any status other than 200. It then reads resultCode from the JSON body and maps it to a
 * string id through Errors.ElectronicContractErrorStringIdMap. The last resultCode seen is stored
 * in a static field cleared by init(), so all callers share it.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpElectronicContractRequest;
import ctc.com.gumpremiumclient.Model.HttpElectronicContractResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpElectronicContractHelper extends HttpBaseHelper {
    private final static String TAG = HttpElectronicContractHelper.class.getSimpleName();
    /**
     * This is the most recent resultCode parsed from a 200 body. It is not reset on failures that
     * happen before the read, so callers clear it with init().
     */
    public static String resultCode = null;

    public static void init() {
        resultCode = null;
    }

    /**
     * conclusion is turned into text with String.valueOf. A null Integer becomes the
     * four-character string "null" instead of a missing value, while loginId is stored as given.
     */
    public static HashMap<String, String> CreateRequest(
            Integer conclusion,
            String loginId){

        HashMap<String, String> request = new HashMap<String, String>();

        request.put(HttpElectronicContractRequest.ParamKey.Conclusion.getKey(), String.valueOf(conclusion));
        request.put(HttpElectronicContractRequest.ParamKey.LoginId.getKey(), loginId);
        return request;
    }

    public static HttpGumError ParseResponse(HttpElectronicContractResponse response) {

        HttpGumError error = new HttpGumError();

        // The base helper's common error check runs first. Any id other than -1 ends parsing right
        // away.
        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {//共通にエラーの場合はここで終了
            return error;
        }

        // Past the common check, a null response is thrown rather than mapped to an error id.
        if (response == null) {
            String loggingMessage = "引数がありません";
            Log.d(TAG, loggingMessage);
            throw new NullPointerException("'response' parameter is null");
        }

        // An empty body is rejected before the status is read. For example, a 200 with no body
        // gives OtherError here.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            String loggingMessage = "レスポンスボディが存在しません";
            Log.d(TAG, loggingMessage);
            error.setError(Errors.ElectronicContractError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.ElectronicContractErrorStringIdMap.get(Errors.ElectronicContractError.OtherError.getErrorCode()));
            return error;
        }

        if (200 == response.getStatusCode()) {
            try {
                // まずはエラーコードを参照
                JSONObject data = parseJsonData(response.getResponseBodyString());
                // org.json throws JSONException when the key is missing, so that case ends up in
                // the SystemError catch below.
                resultCode = data.getString(HttpElectronicContractResponse.ParamKey.ResultCode.getKey());

                if (resultCode == null) {
                    String loggingMessage = "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString();
                    Log.d(TAG, loggingMessage);
                    error.setError(Errors.ElectronicContractError.SystemError.toString());
                    error.setErrorStringId(Errors.ElectronicContractErrorStringIdMap.get(Errors.ElectronicContractError.SystemError.getErrorCode()));
                    return error;
                }
                // A resultCode with no map entry is treated as SystemError. A known code supplies
                // its own string id, and -1 means success.
                Integer errorStringId = Errors.ElectronicContractErrorStringIdMap.get(resultCode);
                if (errorStringId == null) {
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                    error.setError(Errors.ElectronicContractError.SystemError.toString());
                    error.setErrorStringId(Errors.ElectronicContractErrorStringIdMap.get(Errors.ElectronicContractError.SystemError.getErrorCode()));

                } else {

                    error.setErrorStringId((errorStringId));
                    // The error text is the toString of the enum that toEnum returns for the
                    // re-read resultCode. An id of -1 skips the early return and reaches the
                    // shared return.
                    error.setError(Errors.ElectronicContractError.toEnum(data.getString(HttpElectronicContractResponse.ParamKey.ResultCode.getKey())).toString());

                    if (error.getErrorStringId() != -1) {
                        return error;
                    }
                }
            } catch (JSONException e) {
                String loggingMessage = "レスポンスボディが解析できません。data=" + response.getResponseBodyString();
                Log.d(TAG, loggingMessage);
                Log.d(TAG, CommonUtil.getStackTrace(e));
                error.setError(Errors.ElectronicContractError.SystemError.toString());
                error.setErrorStringId(Errors.ElectronicContractErrorStringIdMap.get(Errors.ElectronicContractError.SystemError.getErrorCode()));
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                error.setError(Errors.ElectronicContractError.OtherError.toString());
                error.setErrorStringId(Errors.ElectronicContractErrorStringIdMap.get(Errors.ElectronicContractError.OtherError.getErrorCode()));
            }

            // The 200 branch always ends by returning the error object, whether it holds a failure
            // id or -1.
            return error;


        } else {// 200以外のレスポンスコードはサーバー側のエラー
            // A status such as 500 is reported as OtherError without its body being examined.
            String loggingMessage = "HTTPレスポンスエラー。status code=" + response.getStatusCode();
            Log.d(TAG, loggingMessage);
            error.setError(Errors.ElectronicContractError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.ElectronicContractErrorStringIdMap.get(Errors.ElectronicContractError.OtherError.getErrorCode()));
            return error;
        }
    }
}

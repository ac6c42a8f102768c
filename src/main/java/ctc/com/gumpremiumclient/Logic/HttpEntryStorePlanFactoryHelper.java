/*
 * Builds the parameters for recording a planned store factory against an entry date, login id and
 * truck number, and converts the reply into an HttpGumError whose string id is -1 on success.
 * ParseResponse applies the base helper's common mapping, then reports a null response, an empty
 * body and a non-200 status as OtherError. After that it reads resultCode from the JSON body and
 * maps it through Errors.EntryStoredFactoryErrorStringIdMap. Here resultCode is a local variable,
 * so parsing keeps no state between calls and init() has nothing to reset.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpEntryStorePlanFactoryRequest;
import ctc.com.gumpremiumclient.Model.HttpEntryStorePlanFactoryResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEntryStorePlanFactoryHelper extends HttpBaseHelper {
    private final static String TAG = HttpEntryStorePlanFactoryHelper.class.getSimpleName();

    /**
     * The body is empty because this helper keeps no static resultCode to clear.
     */
    public static void init() {

    }

    public static HashMap<String, String> CreateRequest(
            String entryDate,
            String loginId,
            String truckNumber,
            String storePlanFactory
    ){
        // entryDate, loginId and truckNumber are stored exactly as passed, nulls included.
        HashMap<String, String> request = new HashMap<>();

        request.put(HttpEntryStorePlanFactoryRequest.ParamKey.EntryDate.getKey(), entryDate);
        request.put(HttpEntryStorePlanFactoryRequest.ParamKey.LoginId.getKey(), loginId);
        request.put(HttpEntryStorePlanFactoryRequest.ParamKey.TruckNumber.getKey(), truckNumber);
        // Only storePlanFactory passes through CommonUtil.checkNullStr before it is stored.
        request.put(HttpEntryStorePlanFactoryRequest.ParamKey.StorePlanFactory.getKey(),
                CommonUtil.checkNullStr(storePlanFactory));
        return request;
    }



    public static HttpGumError ParseResponse(HttpEntryStorePlanFactoryResponse response) {

        HttpGumError error = new HttpGumError();

        // If the base helper already mapped a common HTTP error, meaning its id is not -1, that
        // result is returned as is.
        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {//共通にエラーの場合はここで終了
            return error;
        }

        // Unlike the other helpers, a null response here produces an OtherError result instead of
        // an exception.
        if (response == null) {
            String loggingMessage = "引数がありません";
            Log.d(TAG, loggingMessage);
            error.setError(Errors.EntryStoredFactoryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.OtherError.getErrorCode()));
            return error;
        }

        // The empty-body check comes before the status check. For example, a 503 with no body is
        // caught here, and the outcome is the same OtherError.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            String loggingMessage = "レスポンスボディが存在しません";
            Log.d(TAG, loggingMessage);
            error.setError(Errors.EntryStoredFactoryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.OtherError.getErrorCode()));
            return error;
        }

        // The status is checked before any JSON parsing, so the try block below runs only for a
        // 200 reply.
        if (200 != response.getStatusCode()) {// 200以外のレスポンスコードはサーバー側のエラー
            String loggingMessage = "HTTPレスポンスエラー。status code=" + response.getStatusCode();
            Log.d(TAG, loggingMessage);
            error.setError(Errors.EntryStoredFactoryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.OtherError.getErrorCode()));
            return error;
        }
        try {// まずはエラーコードを参照

            JSONObject data = parseJsonData(response.getResponseBodyString());

            // With org.json a missing key throws JSONException, which returns SystemError from the
            // catch below.
            String resultCode = data.getString(HttpEntryStorePlanFactoryResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                String loggingMessage = "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString();
                Log.d(TAG, loggingMessage);
                error.setError(Errors.EntryStoredFactoryError.SystemError.toString());
                error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.SystemError.getErrorCode()));
                return error;
            }

            // An unknown resultCode, for example a code the server added later, is logged and
            // mapped to SystemError.
            Integer errorStringId = Errors.EntryStoredFactoryErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBody());
                error.setError(Errors.EntryStoredFactoryError.SystemError.toString());
                error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.SystemError.getErrorCode()));

            } else {

                error.setErrorStringId(errorStringId);
                // The enum from toEnum fills the error text. When the mapped id is -1, the method
                // does not return here but reaches the final return with the same object.
                error.setError(Errors.EntryStoredFactoryError.toEnum(data.getString(HttpEntryStorePlanFactoryResponse.ParamKey.ResultCode.getKey())).toString());

                if(error.getErrorStringId() != -1){
                    return error;
                }
            }

        } catch (JSONException e) {
            // Unlike the 200 branches of the other helpers, each catch here returns directly.
            String loggingMessage = "レスポンスボディが解析できません。data=" + response.getResponseBodyString();
            Log.d(TAG, loggingMessage);
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.EntryStoredFactoryError.SystemError.toString());
            error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            // Any non-JSON failure inside the try, including from the enum lookup, becomes
            // OtherError.
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.EntryStoredFactoryError.OtherError.toString());
            error.setErrorStringId(Errors.EntryStoredFactoryErrorStringIdMap.get(Errors.EntryStoredFactoryError.OtherError.getErrorCode()));
            return error;
        }

        // Reached only when resultCode mapped to -1 or was unknown, carrying that id out.
        return error;
    }
}

/*
 * Builds the parameter map for registering a smallholder's personal details and turns the server's
 * reply into an HttpGumError. CreateRequest only pairs each argument with the key its request
 * ParamKey names. ParseResponse checks the reply in a fixed order and stops at the first failure:
 * the shared HTTP error check, then null, then an empty body, then the status code, then the JSON
 * resultCode. The raw resultCode it reads is kept in the static resultCode field, which init()
 * clears, so a value from an earlier parse stays there until init() runs or a later reply gets as
 * far as JSON parsing.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Def.Errors.SmallholderPersonalInfoRegistError;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpSmallholderPersonalInfoRegistRequest;
import ctc.com.gumpremiumclient.Model.HttpSmallholderPersonalInfoRegistResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSmallholderPersonalInfoRegistHelper extends HttpBaseHelper {
    private final static String TAG = HttpSmallholderPersonalInfoRegistHelper.class.getSimpleName();

    /**
     * Holds the raw resultCode string from the last reply that reached JSON parsing. It is
     * assigned before the code is checked against the error map, so it can hold a code the map
     * does not know. It is shared by every caller of this class.
     */
    public static String resultCode;

    public static void init() {
        resultCode = null;
    }

    /**
     * Stores each of the ten arguments under its ParamKey key exactly as given, so a null argument
     * becomes a null value rather than a missing key.
     */
    public static HashMap<String, String> CreateRequest(String ktpId, String ktpName, String birthday, String address,
                                                        String bankCode, String receiveCategory, String bankAccount,
                                                        String bankNumber, String npwpNumber, String loginId) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.LoginId.getKey(), loginId);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.KtpId.getKey(), ktpId);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.KtpName.getKey(), ktpName);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.Birthday.getKey(), birthday);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.Address.getKey(), address);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.BankCode.getKey(), bankCode);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.ReceiveCategory.getKey(), receiveCategory);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.BankAccount.getKey(), bankAccount);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.BankNumber.getKey(), bankNumber);
        paramMap.put(HttpSmallholderPersonalInfoRegistRequest.ParamKey.NpwpNumber.getKey(), npwpNumber);
        return paramMap;
    }

    /**
     * The error text and string id carried by the returned HttpGumError come from the first check
     * that fails, using SmallholderPersonalInfoRegistErrorStringIdMap for the string id.
     */
    public static HttpGumError ParseResponse(HttpSmallholderPersonalInfoRegistResponse response) {
        HttpGumError retHttpGumError = new HttpGumError();

        //共通のエラーかチェック
        retHttpGumError.setErrorStringId(HttpErrorToStringId(response));
        // HttpErrorToStringId gives -1 when it finds no shared error; any other id is returned as
        // is, before this class inspects the body or the status.
        if (-1 != retHttpGumError.getErrorStringId()) {
            return retHttpGumError;
        }

        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        // An absent or zero-length body counts as OtherError without looking at the status code.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            retHttpGumError.setError(SmallholderPersonalInfoRegistError.OtherError.getErrorCode().toString());
            retHttpGumError.setErrorStringId(Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(SmallholderPersonalInfoRegistError.OtherError.getErrorCode()));
            return retHttpGumError;
        }

        // Any status other than 200 is treated as OtherError, including other 2xx codes such as
        // 201.
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            //HTTPレスポンスエラーの場合、その他のエラーとみなす
            Log.d(TAG, "HTTPレスポンスエラー。" + "status code=" + response.getStatusCode());
            retHttpGumError.setError(SmallholderPersonalInfoRegistError.OtherError.getErrorCode().toString());
            retHttpGumError.setErrorStringId(Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(SmallholderPersonalInfoRegistError.OtherError.getErrorCode()));
            return retHttpGumError;
        }
        // Parsing uses a plain org.json JSONObject, whose getString throws JSONException for a
        // missing key, and that exception ends in the SystemError branch below.
        try {
            //共通のGumJSONObjectではなく通常のJSONObjectで解析する。
            JSONObject jsonResponse = HttpBaseHelper.parseJsonData(response.getResponseBodyString());

            //レスポンスから各項目の値を取得する
            resultCode = jsonResponse.getString(HttpSmallholderPersonalInfoRegistResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                retHttpGumError.setError(SmallholderPersonalInfoRegistError.SystemError.toString());
                retHttpGumError.setErrorStringId(Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(SmallholderPersonalInfoRegistError.SystemError.getErrorCode()));
                return retHttpGumError;
            }
            // The raw code string is the lookup key. A code the map lacks is reported as
            // SystemError, while the resultCode field still keeps the raw value.
            Integer errorStringId = Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(resultCode);
            if (null == errorStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。" + "data=" + response.getResponseBodyString());
                retHttpGumError.setError(SmallholderPersonalInfoRegistError.SystemError.toString());
                retHttpGumError.setErrorStringId(Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(SmallholderPersonalInfoRegistError.SystemError.getErrorCode()));
                return retHttpGumError;
            } else {
                retHttpGumError.setErrorStringId(errorStringId);
                // The error text is the enum that toEnum picks for the same resultCode, read again
                // from the JSON.
                retHttpGumError.setError(SmallholderPersonalInfoRegistError.toEnum(jsonResponse.getString(HttpSmallholderPersonalInfoRegistResponse.ParamKey.ResultCode.getKey())).toString());
                retHttpGumError.getErrorStringId();
            }
            // The mapped id is returned whether or not it is -1, the value the shared check uses
            // to mean no error.
            return retHttpGumError;
        } catch (JSONException jsonEx) {
            Log.d(TAG, "レスポンスボディが解析できません。" + "data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(jsonEx));
            retHttpGumError.setError(SmallholderPersonalInfoRegistError.SystemError.toString());
            retHttpGumError.setErrorStringId(Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(SmallholderPersonalInfoRegistError.SystemError.getErrorCode()));
            return retHttpGumError;
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            retHttpGumError.setError(SmallholderPersonalInfoRegistError.OtherError.toString());
            retHttpGumError.setErrorStringId(Errors.SmallholderPersonalInfoRegistErrorStringIdMap.get(SmallholderPersonalInfoRegistError.OtherError.getErrorCode()));
            return retHttpGumError;
        }
    }
}

/*
 * Builds the request parameters for registering a user's KTP, birthday, address, bank, NPWP, login
 * id and location values, and maps the server's reply to an HttpGumError. Unlike the lookup by id,
 * only the reply's resultCode is read; no other response fields are parsed or kept. ParseResponse
 * checks, in order, the inherited HTTP error mapping, a null argument, an empty body, the status
 * code and the JSON resultCode, and it returns at the first failure. A returned string id of -1 is
 * the value the method itself treats as no error.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoRegistRequest;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoRegistResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUserPersonalInfoRegistHelper extends HttpBaseHelper
{

    private static final String TAG = "HttpUserPersonalInfoRegistHelper";

    /**
     * Holds the raw resultCode of the last parsed reply. It is set before validation, so it may
     * hold a code that the error map does not know.
     */
    public static String resultCode;

    /**
     * There is no result map here, so this only drops the code left by the previous reply.
     */
    public static void init()
    {
        resultCode = null;
    }
    
    /**
     * Each of the twelve arguments is put unchanged under its request ParamKey key, one entry per
     * argument. Nulls are stored as null values, and nothing is validated or formatted, so
     * latitude and longitude must already be strings.
     */
    public static HashMap<String,String> CreateRequest(String ktpIdStr, String ktpNameStr, String birthdayStr, 
    		String addressStr, String bankCodeStr, String receivecategoryStr,String bankaccountStr, 
    		String banknumberStr, String npwpnumberStr,String loginIdStr, String latitudeStr, String longitudeStr)
    {
    	
    	HashMap<String,String> paramMap = new HashMap<String, String>();
    	
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.KtpId.getKey(), ktpIdStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.KtpName.getKey(), ktpNameStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.Birthday.getKey(), birthdayStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.Address.getKey(), addressStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.BankCode.getKey(), bankCodeStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.ReceiveCategory.getKey(), receivecategoryStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.BankAccount.getKey(), bankaccountStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.BankNumber.getKey(), banknumberStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.NpwpNumber.getKey(), npwpnumberStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.LoginId.getKey(), loginIdStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.Latitude.getKey(), latitudeStr);
    	paramMap.put(HttpUserPersonalInfoRegistRequest.ParamKey.Longitude.getKey(), longitudeStr);
    	
    	return paramMap;
    	
    }

    /**
     * Returns an error whose string id is -1 on success. A null response that gets past the
     * inherited check raises NullPointerException outside the try, so the caller receives it.
     */
    public static HttpGumError ParseResponse(HttpUserPersonalInfoRegistResponse response)

    {
        HttpGumError error = new HttpGumError();
        // The inherited mapping runs first. Any id other than -1 is returned without the body
        // being read.
        error.setErrorStringId(HttpErrorToStringId(response));
        if(-1 != error.getErrorStringId())
        {
            return error;
        }

        if(null == response)
        {
            Log.d(TAG, "引数がありません");

            throw new NullPointerException("'response' parameter is null");
        }

        if(null == response.getResponseBody() || 0 == response.getResponseBody().length())
        {
            // An absent or zero-length body maps to OtherError. Here the error field holds the
            // code's string, while the JSON branches store the enum's toString().
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.UserPersonalInfoRegistErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode()));
            return error;
        }

        //HttpStatusコード200以外の場合
        if(200 != response.getStatusCode())
        {
            Log.d(TAG, "HTTPレスポンスエラー。status code="+response.getStatusCode());

            // Only a status of exactly 200 continues; any other status, such as 500, is
            // OtherError.
            error.setError(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.UserPersonalInfoRegistErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode()));
            return error;
        }

        try
        {
            JSONObject data = parseJsonData(response.getResponseBodyString());



            // A missing resultCode key makes getString throw JSONException, which leads to the
            // SystemError catch.
            String Code = data.getString(HttpUserPersonalInfoRegistResponse.ParamKey.ResultCode.getKey());
            // Set before validation, so resultCode keeps the raw code even when SystemError is
            // reported.
            resultCode = Code;
            if(null == Code)
            {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());

                error.setError(Errors.UserPersonalInfoRegistError.SystemError.toString());
                error.setErrorStringId(Errors.UserPersonalInfoRegistErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.SystemError.getErrorCode()));
                return error;
            }
            else
            {
                // A code that is absent from the registration map is reported as SystemError.
                Integer stringId = Errors.UserPersonalInfoRegistErrorStringIdMap.get(Code);
                if(null == stringId)
                {
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());

                    error.setError(Errors.UserPersonalInfoRegistError.SystemError.toString());
                    error.setErrorStringId(Errors.UserPersonalInfoRegistErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.SystemError.getErrorCode()));
                    return error;
                }

                // Both outcomes return the same object. An id other than -1 takes the early
                // return, and -1 takes the return after the block, so the result is identical
                // either way.
                error.setErrorStringId(stringId);
                // マップを使用して対応する列挙子を取得してsettingする
                error.setError(
                        Errors.UserPersonalInfoRegistError.toEnum(
                                data.getString(HttpUserPersonalInfoRegistResponse.ParamKey.ResultCode.getKey()))
                        .toString());
                if(-1 != error.getErrorStringId())
                {
                    return error;
                }
            }

            return error;
        }
        catch(JSONException e)
        {

            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            // Malformed JSON and a missing resultCode both end here as SystemError.
            error.setError(Errors.UserPersonalInfoRegistError.SystemError.toString());
            error.setErrorStringId(Errors.UserPersonalInfoRegistErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.SystemError.getErrorCode()));
            return error;
        }
        catch(Exception e)
        {
            Log.d(TAG, String.valueOf(e.getMessage()));
            // Any other exception becomes OtherError, with the enum's toString() as the error
            // rather than its code.
            error.setError(Errors.UserPersonalInfoRegistError.OtherError.toString());
            error.setErrorStringId(Errors.UserPersonalInfoRegistErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode()));
            return error;
        }

    }
}

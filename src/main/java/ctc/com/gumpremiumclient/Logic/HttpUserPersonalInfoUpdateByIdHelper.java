/*
 * Builds the request parameters for updating a user's stored personal information, including the
 * KTP, birthday, phone, email, default factory, address, bank and NPWP values along with the login
 * id. It also maps the server's reply to an HttpGumError. Every error here comes from
 * UserPersonalInfoUpdateError and its string-id map. ParseResponse checks, in order, the inherited
 * HTTP error mapping, a null argument, an empty body, the status code and the JSON resultCode, and
 * it returns at the first failure. Only resultCode is read from the reply, so updated values are
 * not returned.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoUpdateByIdRequest;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoUpdateByIdResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUserPersonalInfoUpdateByIdHelper extends HttpBaseHelper
{
    private static final String TAG = "HttpUserPersonalInfoUpdateByIdHelper";

    /**
     * Holds the raw resultCode of the last parsed reply. It is written before the code is
     * validated, so it can hold a code that the map does not know.
     */
    public static String resultCode;
    
    /**
     * Clears the code left by a previous reply; this helper keeps no other state.
     */
    public static void init()
    {
        resultCode = null;
    }

    /**
     * Each of the thirteen arguments is put unchanged under its own request ParamKey key. Null
     * values are stored as they are, and no argument is checked or formatted before it is sent.
     */
    public static HashMap<String,String> CreateRequest(String ktpIdStr, String ktpNameStr,
                                                                     String birthdayStr, String phonenumberStr,
                                                                     String emailStr, String def_factoryStr,
                                                                     String addressStr, String bankCodeStr,
                                                                     String receivecategoryStr,String bankaccountStr,
                                                                     String banknumberStr,String npwpnumberStr,
                                                                     String loginIdStr)
    {
    	HashMap<String,String> paramMap = new HashMap<String, String>();

        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.KtpId.getKey(), ktpIdStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.KtpName.getKey(), ktpNameStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.Birthday.getKey(), birthdayStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.PhoneNumber.getKey(), phonenumberStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.Email.getKey(), emailStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.DefaultFactory.getKey(), def_factoryStr);

        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.Address.getKey(), addressStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.BankCode.getKey(), bankCodeStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.ReceiveCategory.getKey(), receivecategoryStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.BankAccount.getKey(), bankaccountStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.BankNumber.getKey(), banknumberStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.NpwpNumber.getKey(), npwpnumberStr);
        paramMap.put(HttpUserPersonalInfoUpdateByIdRequest.ParamKey.LoginId.getKey(), loginIdStr);

        return paramMap;
    	
    }
    
    /**
     * Returns an error whose string id is -1 when the update succeeded; any other id names the
     * failure. A null response that gets past the inherited check raises NullPointerException
     * outside the try, so the caller receives it.
     */
    public static HttpGumError ParseResponse(HttpUserPersonalInfoUpdateByIdResponse response)
    {
        HttpGumError error = new HttpGumError();
        // The inherited mapping runs first. Any id other than -1 returns immediately, without the
        // body being read.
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
            // error code's string, whereas the JSON branches store the enum's toString().
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.UserPersonalInfoUpdateError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Errors.UserPersonalInfoUpdateError.OtherError.getErrorCode()));
            return error;
        }

        //HttpStatusコード200以外の場合
        if(200 != response.getStatusCode())
        {
            Log.d(TAG, "HTTPレスポンスエラー。status code="+response.getStatusCode());

            // Any status other than exactly 200, including other 2xx values such as 201, is
            // reported as OtherError.
            error.setError(Errors.UserPersonalInfoUpdateError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Errors.UserPersonalInfoUpdateError.OtherError.getErrorCode()));
            return error;
        }

        try
        {
            // Any JSONException thrown by the inherited parser goes to the SystemError catch
            // below.
            JSONObject data = parseJsonData(response.getResponseBodyString());

            //resultCodeパース
            String Code = data.getString(HttpUserPersonalInfoUpdateByIdResponse.ParamKey.ResultCode.getKey());
            // Set before validation, so resultCode keeps the raw code even when SystemError is
            // reported. A missing key makes getString throw JSONException, which leads to the same
            // catch.
            resultCode = Code;
            if(null == Code)
            {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());

                error.setError(Errors.UserPersonalInfoUpdateError.SystemError.toString());
                error.setErrorStringId(Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Errors.UserPersonalInfoUpdateError.SystemError.getErrorCode()));
                return error;
            }
            else
            {
                // The code is looked up as a string key. A code that is absent from the update map
                // is reported as SystemError.
                Integer stringId = Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Code);
                if(null == stringId)
                {
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());

                    error.setError(Errors.UserPersonalInfoUpdateError.SystemError.toString());
                    error.setErrorStringId(Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Errors.UserPersonalInfoUpdateError.SystemError.getErrorCode()));
                    return error;
                }

                // Both outcomes return the same object. An id other than -1 takes the early
                // return, and -1 takes the return after the block, with the enum for the same code
                // set as the error.
                error.setErrorStringId(stringId);
                // マップを使用して対応する列挙子を取得してsettingする
                error.setError(
                        Errors.UserPersonalInfoUpdateError.toEnum(
                                data.getString(HttpUserPersonalInfoUpdateByIdResponse.ParamKey.ResultCode.getKey()))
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
            error.setError(Errors.UserPersonalInfoUpdateError.SystemError.toString());
            error.setErrorStringId(Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Errors.UserPersonalInfoUpdateError.SystemError.getErrorCode()));
            return error;
        }
        catch(Exception e)
        {
            Log.d(TAG, String.valueOf(e.getMessage()));
            // Any other exception becomes OtherError, with the enum's toString() as the error
            // rather than its code as in the empty-body branch.
            error.setError(Errors.UserPersonalInfoUpdateError.OtherError.toString());
            error.setErrorStringId(Errors.UserPersonalInfoUpdateErrorStringIdMap.get(Errors.UserPersonalInfoUpdateError.OtherError.getErrorCode()));
            return error;
        }


    }


}

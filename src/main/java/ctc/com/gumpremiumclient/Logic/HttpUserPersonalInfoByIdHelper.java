/*
 * Builds the request parameters for looking up a user's personal information by login id, and
 * turns the server's reply into an HttpGumError. When the reply carries a code that maps to string
 * id -1, it also copies the returned fields into the shared static searchResult map. Call init()
 * before ParseResponse, because init clears resultCode and creates the map that ParseResponse
 * fills. ParseResponse checks, in order, the inherited HTTP error mapping, a null argument, an
 * empty body, the status code and then the JSON resultCode, and it returns at the first failure.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoByIdRequest;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoByIdResponse;
import ctc.com.gumpremiumclient.Model.HttpUserPersonalInfoUpdateByIdResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUserPersonalInfoByIdHelper extends HttpBaseHelper
{
    private static final String TAG = "HttpUserPersonalInfoByIdHelper";

    /**
     * Holds the raw resultCode text from the last parsed reply. It is stored before the code is
     * validated, so it can hold a value that the error map does not contain.
     */
    public static String resultCode;

    //検索結果マップ
    public static HashMap<String, String> searchResult;



    /**
     * Resets the shared state for a new lookup. Replacing searchResult with a fresh map means keys
     * left over from an earlier reply are not carried into the next one.
     */
    public static void init()
    {
        resultCode = null;
        searchResult = new HashMap<String, String>();

    }

    /**
     * Returns a one-entry map keyed by the request's LoginId key. The login id is stored as given,
     * and a null value is stored too, because HashMap allows null values.
     */
    public static HashMap<String,String> CreateRequest(String loginIdStr)
    {

        HashMap<String,String> paramMap = new HashMap<String, String>();


        paramMap.put(HttpUserPersonalInfoByIdRequest.ParamKey.LoginId.getKey(), loginIdStr);

        return paramMap;

    }

    /**
     * Returns an error whose string id is -1 when the lookup succeeded and searchResult was
     * filled; any other id names the failure. A null response that gets past the inherited check
     * raises NullPointerException outside the try, so that exception reaches the caller.
     */
    public static HttpGumError ParseResponse(HttpUserPersonalInfoByIdResponse response)
    {

        HttpGumError error = new HttpGumError();
        // The inherited mapping runs first. Any result other than -1 is returned at once, without
        // the body being read.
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

        // An absent or zero-length body maps to OtherError. In this branch the error field holds
        // the error code's string, whereas the JSON branches below store the enum's toString().
        if(null == response.getResponseBody() || 0 == response.getResponseBody().length())
        {

            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.UserPersonalInfoByIdErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode()));
            return error;
        }

        //HttpStatusコード200以外の場合
        if(200 != response.getStatusCode())
        {
            Log.d(TAG, "HTTPレスポンスエラー。status code="+response.getStatusCode());

            // Any status other than exactly 200, such as 204 or 500, ends here as OtherError, even
            // when a body was present.
            error.setError(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.UserPersonalInfoByIdErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode()));
            return error;
        }

        try
        {
            // Any JSONException thrown by the inherited parser goes to the SystemError catch
            // below.
            JSONObject data = parseJsonData(response.getResponseBodyString());

            //resultCodeパース
            String Code = data.getString(HttpUserPersonalInfoUpdateByIdResponse.ParamKey.ResultCode.getKey());
            // resultCode is set before the checks below, so it keeps the raw code even when the
            // method goes on to report SystemError. With org.json, getString throws JSONException
            // for a missing key.
            resultCode = Code;
            if(null == Code)
            {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());

                error.setError(Errors.UserPersonalInfoRegistError.SystemError.toString());
                error.setErrorStringId(Errors.UserPersonalInfoByIdErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.SystemError.getErrorCode()));
                return error;
            }
            else
            {
                // The code is looked up as a string key. A code that is absent from the map is
                // reported as SystemError.
                Integer stringId = Errors.UserPersonalInfoByIdErrorStringIdMap.get(Code);
                if(null == stringId)
                {
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());

                    error.setError(Errors.UserPersonalInfoRegistError.SystemError.toString());
                    error.setErrorStringId(Errors.UserPersonalInfoByIdErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.SystemError.getErrorCode()));
                    return error;
                }

                // The mapped id decides what happens next. Only an id of -1 goes on to read the
                // personal fields; any other id returns straight away, with the enum for the same
                // code set as the error.
                error.setErrorStringId(stringId);
                // マップを使用して対応する列挙子を取得してsettingする
                error.setError(Errors.UserPersonalInfoRegistError.toEnum(
                        data.getString(HttpUserPersonalInfoUpdateByIdResponse.ParamKey.ResultCode.getKey()))
                        .toString());
                if(-1 != error.getErrorStringId())
                {
                    return error;
                }

                //ユーザー名パース
                String userName_Key = HttpUserPersonalInfoByIdResponse.ParamKey.UserName.getKey();
                // Each field is read with getString, so a missing key throws JSONException and the
                // method returns SystemError, while the fields already put stay in searchResult.
                // Values are stored under the same keys used to read them, so callers look them up
                // with the HttpUserPersonalInfoByIdResponse.ParamKey keys.
                String UserName = data.getString(userName_Key);
                searchResult.put(userName_Key, UserName);

                //個人情報_携帯番号
                String phonenumber_Key = HttpUserPersonalInfoByIdResponse.ParamKey.PhoneNumber.getKey();
                String PhoneNumber = data.getString(phonenumber_Key);
                searchResult.put(phonenumber_Key, PhoneNumber);

                //個人情報_メールアドレス
                String email_Key = HttpUserPersonalInfoByIdResponse.ParamKey.Email.getKey();
                String Email = data.getString(email_Key);
                searchResult.put(email_Key, Email);

                //個人情報_デフォルト工場
                String def_fac_Key = HttpUserPersonalInfoByIdResponse.ParamKey.DefaultFactory.getKey();
                String def_Factory = data.getString(def_fac_Key);
                searchResult.put(def_fac_Key, def_Factory);

                //KTP_ID
                String ktpid_Key = HttpUserPersonalInfoByIdResponse.ParamKey.KtpId.getKey();
                String KtpId = data.getString(ktpid_Key);
                searchResult.put(ktpid_Key, KtpId);

                //KTP名前
                String ktpname_Key = HttpUserPersonalInfoByIdResponse.ParamKey.KtpName.getKey();
                String KtpName = data.getString(ktpname_Key);
                searchResult.put(ktpname_Key, KtpName);

                //誕生日
                String brd_Key = HttpUserPersonalInfoByIdResponse.ParamKey.Birthday.getKey();
                String Birthday = data.getString(brd_Key);
                searchResult.put(brd_Key, Birthday);

                //住所
                String add_Key = HttpUserPersonalInfoByIdResponse.ParamKey.Address.getKey();
                String Address = data.getString(add_Key);
                searchResult.put(add_Key, Address);


                //個人情報-銀行コード
                String bank_code_Key = HttpUserPersonalInfoByIdResponse.ParamKey.BankCode.getKey();
                String BankCode = data.getString(bank_code_Key);
                searchResult.put(bank_code_Key, BankCode);

                //個人情報-銀行区分
                String bank_rec_Key = HttpUserPersonalInfoByIdResponse.ParamKey.Receivecategory.getKey();
                String BankReceiveCategory = data.getString(bank_rec_Key);
                searchResult.put(bank_rec_Key, BankReceiveCategory);

                //個人情報-銀行口座名義
                String bank_account_Key = HttpUserPersonalInfoByIdResponse.ParamKey.Bankaccount.getKey();
                String BankAccount = data.getString(bank_account_Key);
                searchResult.put(bank_account_Key, BankAccount);

                //個人情報-銀行口座番号
                String bank_number_Key = HttpUserPersonalInfoByIdResponse.ParamKey.BankNumber.getKey();
                String BankNumber = data.getString(bank_number_Key);
                searchResult.put(bank_number_Key, BankNumber);

                //個人情報-NPWP番号
                String npwp_number_Key = HttpUserPersonalInfoByIdResponse.ParamKey.NpwpNumber.getKey();
                String NpwpNumber = data.getString(npwp_number_Key);
                searchResult.put(npwp_number_Key, NpwpNumber);

                //個人情報-グレード
                String grade_Key = HttpUserPersonalInfoByIdResponse.ParamKey.Grade.getKey();
                String grade = data.getString(grade_Key);
                searchResult.put(grade_Key, grade);



            }

            // This return is reached only after every field has been stored. The error still
            // carries string id -1 and the enum for the returned code.
            return error;
        }
        catch(JSONException e)
        {

            // Malformed JSON, a missing resultCode and a missing personal field are all reported
            // here as SystemError.
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.UserPersonalInfoRegistError.SystemError.toString());
            error.setErrorStringId(Errors.UserPersonalInfoByIdErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.SystemError.getErrorCode()));
            return error;
        }
        catch(Exception e)
        {
            // Any other exception becomes OtherError, for example a NullPointerException from put
            // when init() was not called first. Here the error field is the enum's toString(), not
            // its code as in the empty-body branch.
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.UserPersonalInfoRegistError.OtherError.toString());
            error.setErrorStringId(Errors.UserPersonalInfoByIdErrorStringIdMap.get(Errors.UserPersonalInfoRegistError.OtherError.getErrorCode()));
            return error;
        }


    }
}

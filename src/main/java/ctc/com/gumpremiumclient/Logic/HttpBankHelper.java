/*
 * Turns a bank-master HTTP response into an HttpGumError and fills the static bankData map, which
 * maps short bank names to bank ids. ParseResponse checks the transport error, a null response, an
 * empty body and the status before parsing the body with a plain JSONObject. It then checks
 * resultCode and reads the bank array, returning at the first failure. An error whose string id is
 * -1 means success. init must run before parsing so that bankData exists.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpBankResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBankHelper extends HttpBaseHelper {

    private final static String TAG = "HttpBankHelper";
    /**
     * Keyed by short name, so two banks sharing a short name keep only the last id read; entries
     * persist across calls until init replaces the map.
     */
    public static HashMap<String, String> bankData;

    public static void init() {
        bankData = new HashMap<>();
    }

    /* レスポンスの各種パラメータ(result, dataなど)を取り出す */
    public static HttpGumError ParseResponse(HttpBankResponse response) {
        HttpGumError error = new HttpGumError();

        // HTTPエラーの場合は、そのStringIdを返す
        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {
            return error;
        }

        // Unlike the address-list parse, a null response yields an OtherError result instead of
        // throwing.
        if (response == null) {
            Log.d(TAG, "引数がありません");
            error.setError(Errors.BankMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(
                    Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.OtherError.getErrorCode()));

            return error;
        }

        if (response.getResponseBody() == null || 0 == response.getResponseBody().length()) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.BankMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(
                    Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.OtherError.getErrorCode()));

            return error;
        }

        // A body can be present with a non-200 status; such a response is reported as OtherError
        // without being parsed.
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + String.valueOf(response.getStatusCode()));
            error.setError(Errors.BankMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(
                    Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.OtherError.getErrorCode()));

            return error;
        }

        try {
            // エラーチェック
            JSONObject body = parseJsonData(response.getResponseBodyString());
            String errResult = body.getString(HttpBankResponse.ParamKey.ResultCode.getKey());
            if (null == errResult) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.BankMasterError.SystemError.toString());
                error.setErrorStringId(
                        Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.SystemError.getErrorCode()));
                return error;
            }
            // The resultCode text is looked up directly; codes absent from the map become a system
            // error.
            Integer errStringId = Errors.BankMasterErrorIdMap.get(errResult);
            if (null == errStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.BankMasterError.SystemError.toString());
                error.setErrorStringId(
                        Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.SystemError.getErrorCode()));

                return error;
            }
            error.setErrorStringId(errStringId);
            error.setError(Errors.BankMasterError.toEnum(
                    body.getString(HttpBankResponse.ParamKey.ResultCode.getKey())).toString());
            // -1 marks the success code; any other id means the server reported an error, so the
            // bank array is not read.
            if (-1 != error.getErrorStringId()) {
                return error;
            }

            // A missing or non-array BankData entry throws JSONException, which is handled as a
            // system error below.
            JSONArray jsonArray = body.getJSONArray(HttpBankResponse.ParamKey.BankData.getKey());
            if (null == jsonArray) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.BankMasterError.SystemError.toString());
                error.setErrorStringId(
                        Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.SystemError.getErrorCode()));
                return error;
            }

            // An empty array is not an error here: the loop adds nothing and the success result is
            // returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                // bankIDの取得
                JSONObject jsonObject = parseJsonData(jsonArray.getString(i));
                String bankId = jsonObject.getString(HttpBankResponse.ParamKey.Id.getKey());

                // bankShortNameの取得
                String bankText = jsonObject.getString(HttpBankResponse.ParamKey.BankShortName.getKey());
                bankData.put(bankText, bankId);
            }
            return error;

        } catch (JSONException e) {
            // レスポンスが JSON でなかった場合
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.BankMasterError.SystemError.toString());
            error.setErrorStringId(
                    Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.SystemError.getErrorCode()));

            return error;

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.BankMasterError.OtherError.toString());
            error.setErrorStringId(
                    Errors.BankMasterErrorIdMap.get(Errors.BankMasterError.OtherError.getErrorCode()));
            return error;

        }
    }
}

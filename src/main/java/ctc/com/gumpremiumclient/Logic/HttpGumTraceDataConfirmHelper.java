/*
 * Builds the parameter map for a trace data confirmation and checks the server's reply, producing
 * an HttpGumError whose string id comes from Errors.GumAgreementStringIdMap. CreateRequest and
 * ParseResponse share no state. ParseResponse also stores the raw resultCode in the static
 * resultCodeValue, which init clears. Nothing beyond resultCode is read from the reply.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataConfirmRequest;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataConfirmResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGumTraceDataConfirmHelper extends HttpBaseHelper {
    private static final String TAG = "GumTraceDataConfirmHelp";
    /**
     * Last resultCode read by ParseResponse, kept even when the map does not know that code. It
     * holds the previous call's value when a parse returns before reaching it, so call init first
     * to avoid reading a stale code.
     */
    public static String resultCodeValue;

    public static void init() {
        resultCodeValue = null;
    }

    /**
     * Every argument is stored as given, nulls included, under its ParamKey key; no conversion or
     * null replacement happens here.
     */
    public static HashMap<String, String> CreateRequest (
            String loginId,
            String approvalDate,
            String entryUserId,
            String receiveOrganization,
            String deliveryUserId,
            String gumCode,
            String gumSubCode,
            String gumAmount,
            String truckNumber,
            String locationLat,
            String locationLong) {

        HashMap<String, String> rv = new HashMap<String, String>();
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.LoginId.getKey(), loginId);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.ApprovalDate.getKey(), approvalDate);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.EntryUserId.getKey(), entryUserId);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.ReceiveOrganization.getKey(), receiveOrganization);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.DeliveryUserId.getKey(), deliveryUserId);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.GumCode.getKey(), gumCode);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.GumSubCode.getKey(), gumSubCode);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.GumAmount.getKey(), gumAmount);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.TruckNumber.getKey(), truckNumber);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.LocationLat.getKey(), locationLat);
        rv.put(HttpGumTraceDataConfirmRequest.ParamKey.LocationLong.getKey(), locationLong);
        return rv;
    }

    /**
     * The checks run in order and the first failure returns. Otherwise the id mapped from
     * resultCode is returned, and a value of -1 means no error, as the early return on a non -1 id
     * shows.
     */
    public static HttpGumError ParseResponse(HttpGumTraceDataConfirmResponse response){
        HttpGumError error = new HttpGumError();

        error.setErrorStringId(HttpErrorToStringId(response));
        if ( -1 != error.getErrorStringId() ){
            return error;
        }

        // 引数チェック
        if ( null == response ){
            Log.d(TAG, "引数がありません");
            error.setError(Errors.GumAgreement.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.OtherError.getErrorCode()));
            return error;
        }

        // レスポンスボディ有無チェック
        if ( null == response.getResponseBody() || 0 == response.getResponseBody().length() ){
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.GumAgreement.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.OtherError.getErrorCode()));
            return error;
        }

        // ステータスコードチェック
        if ( HttpURLConnection.HTTP_OK != response.getStatusCode() ){
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.GumAgreement.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.OtherError.getErrorCode()));
            return error;
        }

        // レスポンスBody解析
        try{
            // レスポンスデータ解析
            JSONObject jsonObj = parseJsonData(response.getResponseBodyString());

            // 結果コードチェック
            String resultCode = jsonObj.getString(HttpGumTraceDataConfirmResponse.ParamKey.ResultCode.getKey());
            // Stored before the null and map checks so that callers can inspect codes missing from
            // GumAgreementStringIdMap.
            resultCodeValue = resultCode;
            if ( null == resultCode ){
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.GumAgreement.SystemError.toString());
                error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.SystemError.getErrorCode()));
                return error;
            }
            // ResultCodeに存在する値かどうかチェック
            Integer stringId = Errors.GumAgreementStringIdMap.get(resultCode);
            if ( null == stringId ) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBody());
                error.setError(Errors.GumAgreement.SystemError.toString());
                error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.SystemError.getErrorCode()));
                return error;
            }
            // エラーチェック(エラーだった場合)
            error.setErrorStringId(stringId);
            error.setError(
                    Errors.GumAgreement.toEnum(
                            jsonObj.getString(HttpGumTraceDataConfirmResponse.ParamKey.ResultCode.getKey())).toString()
            );
        }
        catch(JSONException e){
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.GumAgreement.SystemError.toString());
            error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.SystemError.getErrorCode()));
            return error;
        }
        catch(Exception e){
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.GumAgreement.OtherError.toString());
            error.setErrorStringId(Errors.GumAgreementStringIdMap.get(Errors.GumAgreement.OtherError.getErrorCode()));
            return error;
        }

        return error;
    }
}

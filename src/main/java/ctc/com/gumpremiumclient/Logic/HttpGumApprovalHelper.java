/*
 * Builds the JSON request for a gum approval from an OfflineData record and its smallholder items,
 * and turns the server's reply into an HttpGumError. ParseResponse checks, in order, the base
 * helper's error mapping, a null or empty response, the HTTP status and the resultCode in the
 * JSON, returning at the first check that decides the outcome. Along the way it stores the raw
 * resultCode in the static resultCodeValue, which init clears. CreateRequest is independent of the
 * parsing and shares no state with it.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.OfflineCsTradeItemData;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumApprovalResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class HttpGumApprovalHelper extends HttpBaseHelper {
    private static final String TAG = "HttpGumApprovalHelper";
    /**
     * Holds the resultCode read by the latest ParseResponse that got as far as reading the JSON,
     * even when it was null; earlier returns leave the previous value in place, so init must run
     * before each parse whose result is read from here.
     */
    public static String resultCodeValue;


    public static void init() {
        // Resets resultCodeValue so a stale code from an earlier response is not read after a
        // parse that returns early.
        resultCodeValue = null;
    }

    /**
     * レスポンスデータ(HttpGumApprovalResponse)を解析する。
     * 例外判断とレスポンスデータ(Json)の中身を判断してから、せいこうorしっぱい判断。
     *
     * @param response HttpGumApprovalResponse
     * @return HttpGumError
     */
    public static HttpGumError ParseResponse(HttpGumApprovalResponse response) {

        String resultCode;

        // 例外エラー情報
        HttpGumError error = new HttpGumError();

        // A value other than -1 from the base helper's mapping means the outcome is already known,
        // so the method returns without touching the body or resultCodeValue.
        error.setErrorStringId(HttpErrorToStringId(response));

        // システムエラーの場合、ここで処理終了
        if (-1 != error.getErrorStringId())
            return error;


        // 引数チェック
        if (response == null) {
            // A null response returns an OtherError result here instead of throwing.
            Log.d(TAG, "引数がありません");
            error.setError(Errors.GumApproval.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.OtherError.getErrorCode()));
            return error;
        } else if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            // 引数があるけど，レスポンスボディに値が無い
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.GumApproval.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.OtherError.getErrorCode()));
            return error;
        }

        // HTTPのレスポンスコードが200以外の場合
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            // Checked after the body check, so an empty body is reported the same way whatever the
            // status; both branches set OtherError.
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.GumApproval.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.OtherError.getErrorCode()));
            return error;
        }

        try {
            // レスポンスボディ - Jsonデータ
            GumJSONObject json = parseGumJsonData(response.getResponseBodyString());

            // 情報の取得
            resultCode = json.getString(HttpGumApprovalResponse.ParamKey.ResultCode.getKey());
            // Stored before the null check, so callers can afterwards see that the code was
            // missing as well as what it was.
            resultCodeValue = resultCode;
            if (null == resultCode) {
                // 無効なデータの場合
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.GumApproval.SystemError.toString());
                error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.SystemError.getErrorCode()));
                return error;
            }

            // Looked up by the raw code string: a code present in GumApprovalStringIdMap passes
            // its string resource ID through and toEnum supplies the matching enum name, while an
            // unknown code falls back to SystemError.
            Integer errorStrId = Errors.GumApprovalStringIdMap.get(resultCode);
            if (null == errorStrId) {
                // ResultCodeが定義されていない
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBody());
                error.setError(Errors.GumApproval.SystemError.toString());
                error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.SystemError.getErrorCode()));
                return error;
            }

            error.setErrorStringId(errorStrId);
            error.setError(Errors.GumApproval.toEnum(json.getString(HttpGumApprovalResponse.ParamKey.ResultCode.getKey())).toString());
            error.getErrorStringId();
            return error;


        } catch (JSONException e) {
            // レスポンスボディが解析できず
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            // Every path in the try returns, so each catch returns its own result: a parse failure
            // becomes SystemError and any other exception becomes OtherError.
            error.setError(Errors.GumApproval.SystemError.toString());
            error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            // 想定外例外
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.GumApproval.OtherError.toString());
            error.setErrorStringId(Errors.GumApprovalStringIdMap.get(Errors.GumApproval.OtherError.getErrorCode()));
            return error;
        }

    }

    /**
     * リクエストを作成します。
     */
    public static String CreateRequest(OfflineData offlineData) {

        // Top-level fields are written in a fixed order, each line ending in a comma because
        // smallholderData always follows; every value is quoted as a string, amounts and flags
        // included.
        StringBuffer result = new StringBuffer("{\n");
        //ユーザID
        result.append("  \"loginId\":\"" + offlineData.loginId + "\",\n");
        //承認日
        result.append("  \"approvalDate\":\"" + offlineData.targetDate + "\",\n");
        //入力日
        result.append("  \"entryDate\":\"" + offlineData.tradeDate + "\",\n");
        //入力者ID
        result.append("  \"entryUserId\":\"" + offlineData.entryUserId + "\",\n");
        //領受機関
        result.append("  \"receiveOrganization\":\"" + offlineData.receiveOrganization + "\",\n");
        //配送者ID(ドライバ)
        result.append("  \"deliveryUserId\":\"" + offlineData.deliveryUserId + "\",\n");
        //GUM
        result.append("  \"gumCode\":\"" + offlineData.gumCode + "\",\n");
        //GUM塊ID
        result.append("  \"gum_code_sub\":\"" + offlineData.gumCodeSub + "\",\n");
        //GUM数量
        result.append("  \"gumAmount\":\"" + offlineData.gumAmount + "\",\n");
        //トラック番号
        result.append("  \"truckNumber\":\"" + offlineData.truckNumber + "\",\n");
        //前処理工場
        result.append("  \"storePlanFactory\":" + (offlineData.storePlanFactory != null ? "\"" + offlineData.storePlanFactory + "\"" : "null") + ",\n");
        //前処理工場latitude
        result.append("  \"locationLat\":\"" + offlineData.dealerLocationLat + "\",\n");
        //前処理工場longitude
        result.append("  \"locationLong\":\"" + offlineData.dealerLocationLong + "\",\n");
        //トレース経緯度
        result.append("  \"dealerLocationLat\":\"" + offlineData.locationLat + "\",\n");
        //トレース経緯度
        result.append("  \"dealerLocationLong\":\"" + offlineData.locationLong + "\",\n");
        //初回フラグ
        result.append("  \"firstTime\":\"" + offlineData.firstTime + "\",\n");
        //組合
        result.append("  \"collectorGroup\":" + (offlineData.groupSub != null ? "\"" + offlineData.groupSub + "\"" : "null") + ",\n");
        //乖離アラートフラグ
        result.append("  \"weightAlertFlag\":\"" + offlineData.weightDiffFlag + "\",\n");
        result.append("  \"smallholderData\":[\n");

        // 要求データの取得
        boolean first = true;
        // An empty items list produces an empty smallholderData array; from the second item on, a
        // comma line is written first, so the array has no trailing comma.
        for (OfflineCsTradeItemData item : offlineData.items) {

            // 配列の2つ目以降の場合は区切り文字をセットします。
            if (!first) {
                result.append("    ,\n");
            }

            result.append("    {\n");
            //農家ID
            result.append("      \"smallholderId\":\"" + item.smallholderUserId + "\",\n");
            //数量
            result.append("      \"smallholderGumAmount\":\"" + item.smallholderGumAmount + "\",\n");
            //集荷日時
            result.append("      \"smallholderTradeDate\":\"" + item.tradeDate + "\",\n");
            //承認日時
            result.append("      \"smallholderApprovalDate\":\"" + item.approveDate + "\",\n");
            //タッピング開始日
            result.append("      \"tappingStartDate\":\"" + item.smallholderTappingStartDate + "\",\n");
            //タッピング終了日
            result.append("      \"tappingEndDate\":\"" + item.smallholderTappingEndDate + "\"\n");
            // tappingEndDate is the final key of each item object, which is why its line above
            // carries no comma.
            result.append("    }\n");

            first = false;
        }

        result.append("  ]\n");
        result.append("}");

        return result.toString();
    }

}

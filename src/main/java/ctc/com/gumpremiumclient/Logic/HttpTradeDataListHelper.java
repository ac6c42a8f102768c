/*
 * Builds the request for a login id's trade data list and loads the reply's rows into the shared
 * static list tradeDataList as four-element string arrays. ParseResponse follows ordered checks:
 * the shared error check, then null, then an empty body, then the status, then the resultCode. It
 * treats resultCode 501 specially: the mapped error is kept and the data array is still read, so a
 * caller can receive both an error and rows. init() creates the list. ParseResponse only appends,
 * so it must run after init(), and rows from earlier replies stay until init() runs again.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpTradeDataListRequest;
import ctc.com.gumpremiumclient.Model.HttpTradeDataListResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpTradeDataListHelper extends HttpBaseHelper{
    private final static String TAG = HttpTradeDataListHelper.class.getSimpleName();

    /**
     * Each array is indexed as 0 trackNo, 1 entryUserId, 2 entryUserName, 3 storedPlanFactory. The
     * field is null until init() runs.
     */
    public static List<String[]> tradeDataList;

    /**
     * Replaces the list with a new empty one instead of clearing the old one.
     */
    public static void init() {

        tradeDataList = new ArrayList<String[]>();
    }


    public static HashMap<String, String> CreateRequest(
            String loginId) {

        // The map holds at most one entry, the login id under the LoginId key.
        HashMap<String, String> paramMap = new HashMap<String, String>();

        if (HttpTradeDataListRequest.ParamKey.LoginId.getKey() != "") {
            paramMap.put(HttpTradeDataListRequest.ParamKey.LoginId.getKey(), loginId);
        }
        return paramMap;
    }

    /**
     * The error text and string id come from GetTruckDataListError and its string id map. Rows go
     * into tradeDataList when the mapped id is -1, and also for resultCode 501.
     */
    public static HttpGumError ParseResponse(HttpTradeDataListResponse response) {

        HttpGumError retGumError = new HttpGumError();
        //共通のエラーかチェック
        retGumError.setErrorStringId(HttpErrorToStringId(response));
        // -1 from the shared check means no shared error; any other id is returned at once.
        if (-1 != retGumError.getErrorStringId()) {

            return retGumError;
        }

        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            //レスポンスボディが存在しない場合、その他のエラーとみなす
            Log.d(TAG, "レスポンスボディが存在しません");
            retGumError.setError(Errors.GetTruckDataListError.OtherError.getErrorCode().toString());
            retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.OtherError.getErrorCode()));
            return retGumError;
        }

        // A non-200 status, for example 404, becomes OtherError; empty bodies were already handled
        // above.
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            //HTTPレスポンスエラーの場合、その他のエラーとみなす
            Log.d(TAG, "HTTPレスポンスエラー。" + "status code=" + response.getStatusCode());
            retGumError.setError(Errors.GetTruckDataListError.OtherError.getErrorCode().toString());
            retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.OtherError.getErrorCode()));
            return retGumError;
        }
        try {
            //共通のGumJSONObjectを使用する。
            GumJSONObject jsonResponse = parseGumJsonData(response.getResponseBodyString());

            //レスポンスから各項目の値を取得する
            String resultCode = jsonResponse.getString(HttpTradeDataListResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。" + "data=" + response.getResponseBodyString());
                retGumError.setError(Errors.GetTruckDataListError.SystemError.toString());
                retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.SystemError.getErrorCode()));
                return retGumError;
            }

            // The raw resultCode is the map key. A code absent from the map is SystemError, and no
            // rows are read.
            Integer errorStringId = Errors.GetTruckDataListErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。" + "data=" + response.getResponseBodyString());
                retGumError.setError(Errors.GetTruckDataListError.SystemError.toString());
                retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.SystemError.getErrorCode()));
                return retGumError;
            }

            retGumError.setErrorStringId(errorStringId);
            retGumError.setError(Errors.GetTruckDataListError.toEnum(jsonResponse.getString(HttpTradeDataListResponse.ParamKey.ResultCode.getKey())).toString());

            //resultCodeが501の場合もdataを解析する
            if(!"501".equals(resultCode)) {
                // For every code other than 501, a mapped id other than -1 returns here with no
                // rows. For 501 the mapped error stays set and the loop below still runs. For
                // example, with resultCode "501" and three data elements, the result keeps the 501
                // error id and three rows are added.
                if(-1 != retGumError.getErrorStringId()) {
                    return retGumError;
                }
            }

            // A null data array after a 501 reply replaces the 501 error with SystemError.
            JSONArray arrayJsonResponse = jsonResponse.getJSONArray(HttpTradeDataListResponse.ParamKey.data.getKey());
            if(null == arrayJsonResponse) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。" + "data=" + response.getResponseBodyString());
                retGumError.setError(Errors.GetTruckDataListError.SystemError.toString());
                retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.SystemError.getErrorCode()));
                return retGumError;
            }

            // Each element's JSON text is parsed again as a GumJSONObject and copied into a fresh
            // four-slot array in the fixed index order.
            for (int i = 0; i < arrayJsonResponse.length(); i++) {

                String row[] = new String[4];
                GumJSONObject jsonOfRow = parseGumJsonData(arrayJsonResponse.getString(i));

                row[0] = jsonOfRow.getString(HttpTradeDataListResponse.ParamKey.trackNo.getKey());
                row[1] = jsonOfRow.getString(HttpTradeDataListResponse.ParamKey.entryUserId.getKey());
                row[2] = jsonOfRow.getString(HttpTradeDataListResponse.ParamKey.entryUserName.getKey());
                row[3] = jsonOfRow.getString(HttpTradeDataListResponse.ParamKey.storedPlanFactory.getKey());

                // Rows already appended stay in the list if a later element throws.
                tradeDataList.add(row);
            }


            return retGumError;
        } catch (JSONException jsonEx) {
            Log.d(TAG, "レスポンスボディが解析できません。" + "data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(jsonEx));
            retGumError.setError(Errors.GetTruckDataListError.SystemError.toString());
            retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.SystemError.getErrorCode()));
            return retGumError;
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            retGumError.setError(Errors.GetTruckDataListError.OtherError.toString());
            retGumError.setErrorStringId(Errors.GetTruckDataListErrorStringIdMap.get(Errors.GetTruckDataListError.OtherError.getErrorCode()));
            return retGumError;
        }
    }
}

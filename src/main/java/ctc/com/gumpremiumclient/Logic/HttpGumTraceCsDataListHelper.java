/*
 * Builds the parameter map for a trace list search and turns the server's reply into an
 * HttpGumError plus rows of display strings. CreateRequest fills a HashMap of search, sort and
 * date-range values. ParseResponse checks the transport result, the body and the status code, then
 * maps resultCode through Errors.CSGumHistoryListStringIdMap; on a success code or 501 it reads
 * the data array. Each parsed row is appended to the static searchResults list. init must create
 * that list before the first parse, and the list keeps growing across parses until init is called
 * again.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumTraceCsDataListRequest;
import ctc.com.gumpremiumclient.Model.HttpGumTraceCsDataListResponse;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataListRequest;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpGumTraceCsDataListHelper extends HttpBaseHelper {
    private static final String TAG = "HttpGumTraceCsDataListHelper";
    /**
     * Shared output of ParseResponse: one map per data entry, keyed by the response ParamKey keys.
     * It is null until init runs. Rows appended before a failing entry stay in the list after an
     * error is returned.
     */
    public static List<HashMap<String, String>> searchResults;

    /**
     * Discards earlier rows by replacing the list; call it before each search whose results should
     * stand alone.
     */
    public static void init() {
        searchResults = new ArrayList<>();
    }

    /**
     * Only loginId goes into the map unchanged; every other argument passes through
     * CommonUtil.checkNullStr before it is stored.
     */
    public static HashMap<String, String> CreateRequest(
            String loginId,
            String sortOrderTradeDate,
            String sortCollectorGroup,
            String collectorGroup,
            String sortSmallholderUserName,
            String smallholderUserName,
            String sortCollectorUserName,
            String collectorName,
            String tradeDateFrom,
            String tradeDateTo) {

        HashMap<String, String> rv = new HashMap<String, String>();
        if (HttpGumTraceCsDataListRequest.ParamKey.loginId.getKey() != "") {
            rv.put(HttpGumTraceDataListRequest.ParamKey.loginId.getKey(), loginId);
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.sortOrderTradeDate.getKey() != "") {
            rv.put(HttpGumTraceDataListRequest.ParamKey.sortOrderTradeDate.getKey(), CommonUtil.checkNullStr(sortOrderTradeDate));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.sortCollectorGroup.getKey() != "") {
            rv.put(HttpGumTraceCsDataListRequest.ParamKey.sortCollectorGroup.getKey(), CommonUtil.checkNullStr(sortCollectorGroup));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.collectorGroup.getKey() != "") {
            rv.put(HttpGumTraceCsDataListRequest.ParamKey.collectorGroup.getKey(), CommonUtil.checkNullStr(collectorGroup));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.sortSmallholderUserName.getKey() != "") {
            rv.put(HttpGumTraceCsDataListRequest.ParamKey.sortSmallholderUserName.getKey(), CommonUtil.checkNullStr(sortSmallholderUserName));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.smallholderUserName.getKey() != "") {
            rv.put(HttpGumTraceCsDataListRequest.ParamKey.smallholderUserName.getKey(), CommonUtil.checkNullStr(smallholderUserName));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.sortCollectorUserName.getKey() != "") {
            rv.put(HttpGumTraceCsDataListRequest.ParamKey.sortCollectorUserName.getKey(), CommonUtil.checkNullStr(sortCollectorUserName));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.collectorName.getKey() != "") {
            rv.put(HttpGumTraceCsDataListRequest.ParamKey.collectorName.getKey(), CommonUtil.checkNullStr(collectorName));
        }
        if (HttpGumTraceDataListRequest.ParamKey.tradeDateFrom.getKey() != "") {
            rv.put(HttpGumTraceDataListRequest.ParamKey.tradeDateFrom.getKey(), CommonUtil.checkNullStr(tradeDateFrom));
        }
        if (HttpGumTraceCsDataListRequest.ParamKey.tradeDateTo.getKey() != "") {
            rv.put(HttpGumTraceDataListRequest.ParamKey.tradeDateTo.getKey(), CommonUtil.checkNullStr(tradeDateTo));
        }
        return rv;
    }

    /**
     * Returns an HttpGumError whose string id stays -1 when the reply is usable; any other id is a
     * message for the caller to show. The checks run in order: transport error from
     * HttpErrorToStringId, empty body, non-200 status, missing or unknown resultCode, then the
     * data rows. The first failure returns.
     */
    public static HttpGumError ParseResponse(HttpGumTraceCsDataListResponse response){
        HttpGumError error = new HttpGumError();

        error.setErrorStringId(HttpErrorToStringId(response));
        if ( -1 != error.getErrorStringId() ){
            return error;
        }

        // 引数チェック
        if ( null == response ){
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        // レスポンスボディ有無チェック
        if ( null == response.getResponseBody() || 0 == response.getResponseBody().length() ){
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.GumHistoryList.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
            return error;
        }

        // ステータスコードチェック
        if ( HttpURLConnection.HTTP_OK != response.getStatusCode() ){
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.GumHistoryList.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
            return error;
        }

        // レスポンスBody解析
        try{
            // レスポンスデータ解析
            GumJSONObject jsonObj = parseGumJsonData(response.getResponseBodyString());

            // 結果コードチェック
            String resultCode = jsonObj.getString(HttpGumTraceCsDataListResponse.ParamKey.ResultCode.getKey());
            if ( null == resultCode ){
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.GumHistoryList.SystemError.toString());
                error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                return error;
            }
            // ResultCodeに存在する値かどうかチェック
            Integer stringId = Errors.CSGumHistoryListStringIdMap.get(resultCode);
            if ( null == stringId ) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.GumHistoryList.SystemError.toString());
                error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                return error;
            }
            // エラーチェック(エラーだった場合)
            error.setErrorStringId(stringId);
            error.setError(
                    Errors.GumHistoryList.toEnum(
                    jsonObj.getString(HttpGumTraceCsDataListResponse.ParamKey.ResultCode.getKey())).toString()
            );
            // A code whose mapped id is -1 falls through to read the data, and so does 501 even
            // though it maps to a message. For 501 the returned error keeps that message while
            // searchResults is filled too. Any other mapped code returns here with no rows added.
            if ( !"501".equals(resultCode) && -1 != error.getErrorStringId() ){
                return error;
            }

            // データ一覧抽出
            JSONArray data = jsonObj.getJSONArray(HttpGumTraceCsDataListResponse.ParamKey.data.getKey());
            // A null data array is treated as SystemError, while an empty array just leaves
            // searchResults unchanged.
            if (null == data) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.GumHistoryList.SystemError.toString());
                error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                return error;
            }
            HashMap<String, String> aDataObj;
            for (int i = 0; i < data.length(); i++) {
                // Each array element is read as a string and reparsed as its own object. jsonObj
                // is reused for the element, so the top-level object is no longer reachable from
                // here on.
                jsonObj = parseGumJsonData(data.getString(i));
                aDataObj = new HashMap<String, String>();
                String key = null;
                try {
                    key = HttpGumTraceCsDataListResponse.ParamKey.tradeDate.getKey();
                    // tradeDate, transactionAmount and collectorGroup are required. A
                    // JSONException on any of them is rethrown below and ends the whole parse as
                    // SystemError.
                    aDataObj.put(key, DatetimeUtil.convertUTCToLocalTimeStr(jsonObj.getString(key)));
                    key = HttpGumTraceCsDataListResponse.ParamKey.transactionAmount.getKey();
                    Integer dataNum = null;
                    String gumAmount = jsonObj.getString(key);
                    try {
                        // An amount that is not an integer becomes "-". For example "1500" goes to
                        // integerToStringWith3Comma, while "12.5", "abc" or "3000000000" (past
                        // Integer.MAX_VALUE) fail Integer.valueOf and show the dash.
                        dataNum = Integer.valueOf(gumAmount);
                        gumAmount = CommonUtil.integerToStringWith3Comma(dataNum);
                    }
                    catch (Exception e) {
                        // 数値に変換できない場合は "-" を表示
                        gumAmount = "-";
                    }
                    aDataObj.put(key, gumAmount);
                    key = HttpGumTraceCsDataListResponse.ParamKey.collectorGroup.getKey();
                    aDataObj.put(key, jsonObj.getString(key));    // 必須項目
                    // The four fields below are optional: a JSONException leaves that key out of
                    // the row instead of failing the parse. Only the first two log a warning.
                    try {
                        key = HttpGumTraceCsDataListResponse.ParamKey.collectorName.getKey();
                        aDataObj.put(key, jsonObj.getString(key));
                    } catch (JSONException e2) {
                        Log.w(TAG, "collectorName not exists");
                    }
                    try {
                        key = HttpGumTraceCsDataListResponse.ParamKey.smallholderUserName.getKey();
                        aDataObj.put(key, jsonObj.getString(key));
                    } catch (JSONException e2) {
                        Log.w(TAG, "smallholderUserName not exists");
                    }
                    try {
                        key = HttpGumTraceCsDataListResponse.ParamKey.tappingStartDate.getKey();
                        aDataObj.put(key, jsonObj.getString(key));
                    } catch (JSONException e2) {
                    }
                    try {
                        key = HttpGumTraceCsDataListResponse.ParamKey.tappingEndDate.getKey();
                        aDataObj.put(key, jsonObj.getString(key));
                    } catch (JSONException e2) {
                    }
                    // If init was never called, searchResults is null, this add throws
                    // NullPointerException, and the catch below turns it into OtherError.
                    searchResults.add(aDataObj);
                }
                catch (JSONException e) {
                    // 解析エラーは外側で処理する
                    throw e;
                }
                catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    error.setError(Errors.GumHistoryList.OtherError.toString());
                    error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
                    return error;
                }
            }
        }
        catch(JSONException e){
            // Catches malformed bodies and missing required fields alike and reports SystemError;
            // rows parsed before the failure are not removed.
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.GumHistoryList.SystemError.toString());
            error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
            return error;
        }
        catch(Exception e){
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.GumHistoryList.OtherError.toString());
            error.setErrorStringId(Errors.CSGumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
            return error;
        }

        // Reached after every row has been read. error then holds the resultCode's mapping: -1, or
        // the 501 message.
        return error;
    }
}

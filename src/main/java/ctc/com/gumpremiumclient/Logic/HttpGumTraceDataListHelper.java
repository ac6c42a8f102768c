/*
 * Builds the query parameters for a gum trace data list search and turns the server's JSON reply
 * into rows for display. The caller sends the map from CreateRequest, then passes the reply to
 * ParseResponse, which returns an HttpGumError and appends any rows it reads to the shared static
 * searchResults list. ParseResponse only appends, so init must run before the first parse to
 * create the list and again before each new search to drop earlier rows. Amounts become display
 * strings and each top-level trade date is converted to local time while parsing.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataListRequest;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataListResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpGumTraceDataListHelper extends HttpBaseHelper {

    private static final String TAG = "GumTraceDataListHelper";

    /**
     * Shared by all callers and filled only by ParseResponse; it is null until init runs, and an
     * add on null inside the row loop is caught there and reported as OtherError.
     */
    public static List<HashMap<String, Object>> searchResults;

    /**
     * Replaces the list rather than clearing it, so a list a caller already took keeps its old
     * rows.
     */
    public static void init() {
        searchResults = new ArrayList();
    }

    /**
     * リクエストの作成
     *
     * @param loginId
     * @param sortOrderTruckNumber
     * @param truckNumber
     * @param sortOrderUserFactory
     * @param userFactory
     * @param sortOrderGumAmount
     * @param gumAmount
     * @param sortOrderDealerOrganization
     * @param dealerOrganization
     * @param sortOrderDealerName
     * @param dealerName
     * @param sortOrderGroup
     * @param group
     * @param sortOrderCollectorName
     * @param collectorName
     * @param sortOrderTradeDate
     * @param tradeDateFrom
     * @param tradeDateTo
     * @return
     */
    public static HashMap<String, String> CreateRequest(
            String loginId, String sortOrderTruckNumber, String truckNumber, String sortOrderUserFactory,
            String userFactory, String sortOrderGumAmount, String gumAmount, String sortOrderDealerOrganization,
            String dealerOrganization, String sortOrderDealerName, String dealerName, String sortOrderGroup,
            String group, String sortOrderCollectorName, String collectorName, String sortOrderTradeDate,
            String tradeDateFrom, String tradeDateTo) {
        // Every parameter pair below follows one pattern, guarded by a comparison of the enum key
        // with "" before the put.
        HashMap<String, String> request = new HashMap<>();
        if (HttpGumTraceDataListRequest.ParamKey.loginId.getKey() != "") {
            // loginId is stored as given, without CommonUtil.checkNullStr, unlike every other
            // value in this map.
            request.put(HttpGumTraceDataListRequest.ParamKey.loginId.getKey(), loginId);
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderTruckNumber.getKey() != "") {
            // Sort orders and filter values go through CommonUtil.checkNullStr before being
            // stored.
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderTruckNumber.getKey(), CommonUtil.checkNullStr(sortOrderTruckNumber));
        }
        if (HttpGumTraceDataListRequest.ParamKey.truckNUmber.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.truckNUmber.getKey(), CommonUtil.checkNullStr(truckNumber));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderUserFactory.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderUserFactory.getKey(), CommonUtil.checkNullStr(sortOrderUserFactory));
        }
        if (HttpGumTraceDataListRequest.ParamKey.userFactory.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.userFactory.getKey(), CommonUtil.checkNullStr(userFactory));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderGumAmount.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderGumAmount.getKey(), CommonUtil.checkNullStr(sortOrderGumAmount));
        }
        if (HttpGumTraceDataListRequest.ParamKey.gumAmount.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.gumAmount.getKey(), CommonUtil.checkNullStr(gumAmount));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderDealerOrganization.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderDealerOrganization.getKey(), CommonUtil.checkNullStr(sortOrderDealerOrganization));
        }
        if (HttpGumTraceDataListRequest.ParamKey.dealerOrganization.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.dealerOrganization.getKey(), CommonUtil.checkNullStr(dealerOrganization));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderDealerName.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderDealerName.getKey(), CommonUtil.checkNullStr(sortOrderDealerName));
        }
        if (HttpGumTraceDataListRequest.ParamKey.dealerName.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.dealerName.getKey(), CommonUtil.checkNullStr(dealerName));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderGroup.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderGroup.getKey(), CommonUtil.checkNullStr(sortOrderGroup));
        }
        if (HttpGumTraceDataListRequest.ParamKey.group.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.group.getKey(), CommonUtil.checkNullStr(group));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderCollectorName.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderCollectorName.getKey(), CommonUtil.checkNullStr(sortOrderCollectorName));
        }
        if (HttpGumTraceDataListRequest.ParamKey.collectorName.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.collectorName.getKey(), CommonUtil.checkNullStr(collectorName));
        }
        if (HttpGumTraceDataListRequest.ParamKey.sortOrderTradeDate.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.sortOrderTradeDate.getKey(), CommonUtil.checkNullStr(sortOrderTradeDate));
        }
        if (HttpGumTraceDataListRequest.ParamKey.tradeDateFrom.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.tradeDateFrom.getKey(), CommonUtil.checkNullStr(tradeDateFrom));
        }
        if (HttpGumTraceDataListRequest.ParamKey.tradeDateTo.getKey() != "") {
            request.put(HttpGumTraceDataListRequest.ParamKey.tradeDateTo.getKey(), CommonUtil.checkNullStr(tradeDateTo));
        }
        // The map holds at most eighteen entries, one per parameter, keyed by the
        // HttpGumTraceDataListRequest.ParamKey strings.
        return request;
    }

    /**
     * レスポンスの解析。<br>
     * ただしHTTPエラーの場合、resultCodeが"501"以外のエラーの場合は検索結果を解析せず、返却する。<br>
     *
     * @param response レスポンス
     * @return エラーデータ
     */
    public static HttpGumError ParseResponse(HttpGumTraceDataListResponse response) {
        // A single result object is reused by every exit path; its error string id stays -1 only
        // when the reply is one this method treats as success.
        HttpGumError result = new HttpGumError();

        // HTTPエラー処理
        result.setErrorStringId(HttpErrorToStringId(response));
        // A value of -1 from HttpErrorToStringId means no transport-level error, so any other
        // value ends parsing with that id and searchResults is left untouched.
        if (-1 != result.getErrorStringId()){
            return result;
        }

        // This check runs after HttpErrorToStringId has already received the response.
        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }
        // An absent or zero-length body maps to OtherError before any JSON parsing is tried.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            result.setError(Errors.GumHistoryList.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
            return result;
        }

        // Any status other than 200, for example 500, returns OtherError even when a body is
        // present.
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            result.setError(Errors.GumHistoryList.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
            return result;
        }

        GumJSONObject resObj;
        // データ要素のJSONデータ
        GumJSONObject dataObject;
        // データ配列
        JSONArray dataArray = null;

        // JSON failures outside a single row's own try land in the outer catches: JSONException
        // gives SystemError and any other exception gives OtherError.
        try {
            // JSONデータ解析
            resObj = parseGumJsonData(response.getResponseBodyString());

            // ステータスコード
            String resultCode = resObj.getString(HttpGumTraceDataListResponse.ParamKey.ResultCode.getKey());
            // A null resultCode, like a code missing from GumHistoryListStringIdMap, is reported
            // as SystemError.
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                result.setError(Errors.GumHistoryList.SystemError.toString());
                result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                return result;
            }
            // The map keyed by the raw resultCode string gives the message id; a server code with
            // no entry is treated as undefined.
            Integer resultCodeStringId = Errors.GumHistoryListStringIdMap.get(resultCode);
            if (resultCodeStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                result.setError(Errors.GumHistoryList.SystemError.toString());
                result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                return result;
            }
            // The id set here decides, together with resultCode, whether rows are read below.
            result.setErrorStringId(resultCodeStringId);
            // The error text comes from GumHistoryList.toEnum applied to the same resultCode field
            // read again.
            result.setError(Errors.GumHistoryList.toEnum(resObj.getString(HttpGumTraceDataListResponse.ParamKey.ResultCode.getKey())).toString());

            // resultCodeが"501"またはエラーなしの場合のみ、データを取得する
            if (!("501".equals(resultCode)) && -1 != result.getErrorStringId()) {
                return result;
            }
            // データ配列
            dataArray = resObj.getJSONArray(HttpGumTraceDataListResponse.ParamKey.data.getKey());
            // This branch covers a null result from getJSONArray for the data key.
            if (dataArray == null) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                result.setError(Errors.GumHistoryList.SystemError.toString());
                result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                return result;
            }
            // 検索結果
            for (int i = 0; i < dataArray.length(); i++) {
                // Each element gets its own try so that errors are classified per row, but the
                // first failing row still ends the whole parse, and rows added before it stay in
                // searchResults.
                try {
                    // Each array element is read as a string and parsed again as its own JSON
                    // object.
                    dataObject = parseGumJsonData(dataArray.getString(i));
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(HttpGumTraceDataListResponse.ParamKey.truckNumber.getKey(),
                            dataObject.getString(HttpGumTraceDataListResponse.ParamKey.truckNumber.getKey()));
                    map.put(HttpGumTraceDataListResponse.ParamKey.userFactory.getKey(),
                            dataObject.getString(HttpGumTraceDataListResponse.ParamKey.userFactory.getKey()));
                    // truckNumber, userFactory, tradeAmount, dealerOrganization, dealerName and
                    // tradeDate are required: if one is missing the JSONException reaches the
                    // row-level catch and the parse returns SystemError.
                    String amount = dataObject.getString(HttpGumTraceDataListResponse.ParamKey.tradeAmount.getKey());

                    // The amount is parsed with Integer.valueOf and passed to
                    // CommonUtil.integerToStringWith3Comma; "12.5", a null value or "3000000000",
                    // which is above the int range, all throw and leave "-".
                    String str = "-";
                    try {
                        str = CommonUtil.integerToStringWith3Comma(Integer.valueOf(amount));
                    } catch (Exception e) {
                        // 数値でない場合は"-"のまま
                    }

                    map.put(HttpGumTraceDataListResponse.ParamKey.tradeAmount.getKey(), str);

                    map.put(HttpGumTraceDataListResponse.ParamKey.dealerOrganization.getKey(),
                            dataObject.getString(HttpGumTraceDataListResponse.ParamKey.dealerOrganization.getKey()));
                    map.put(HttpGumTraceDataListResponse.ParamKey.dealerName.getKey(),
                            dataObject.getString(HttpGumTraceDataListResponse.ParamKey.dealerName.getKey()));

                    // collectorName and collectorGroup are optional: a missing key only logs a
                    // warning and the row is kept without that entry.
                    try {
                        map.put(HttpGumTraceDataListResponse.ParamKey.collectorName.getKey(),
                                dataObject.getString(HttpGumTraceDataListResponse.ParamKey.collectorName.getKey()));
                    } catch (JSONException e) {
                        Log.w("HttpGumTraceDataListHelper", "collectorName not exists");
                    }

                    try {
                        map.put(HttpGumTraceDataListResponse.ParamKey.collectorGroup.getKey(),
                                dataObject.getString(HttpGumTraceDataListResponse.ParamKey.collectorGroup.getKey()));
                    } catch (JSONException e) {
                        Log.w("HttpGumTraceDataListHelper", "collectorGroup not exists");
                    }

                    // 小農の取引データ
                    try {
                        // smallholderTransactionData is optional as a whole; each of its elements
                        // is parsed the same way as a row and becomes one map in tranList.
                        JSONArray dataTransactionArray = dataObject.getJSONArray(HttpGumTraceDataListResponse.ParamKey.smallholderTransactionData.getKey());

                        List tranList = new ArrayList();
                        // If any transaction lacks tradeDate, transactionAmount, collectorGroup or
                        // smallholderName, the JSONException skips the put below, so the row is
                        // stored without any transaction list rather than with a partial one.
                        for (int k = 0; k < dataTransactionArray.length(); k++) {
                            Map tranMap = new HashMap<String, Object>();
                            GumJSONObject dataTransactionObject = parseGumJsonData(dataTransactionArray.getString(k));
                            tranMap.put(HttpGumTraceDataListResponse.ParamKey.tradeDate.getKey(),
                                    dataTransactionObject.getString(HttpGumTraceDataListResponse.ParamKey.tradeDate.getKey()));

                            String amount_t = dataTransactionObject.getString(HttpGumTraceDataListResponse.ParamKey.transactionAmount.getKey());

                            // Transaction amounts get the same integer formatting and "-" fallback
                            // as the row amount.
                            String str_t = "-";
                            try {
                                str_t = CommonUtil.integerToStringWith3Comma(Integer.valueOf(amount_t));
                            } catch (Exception e) {
                                // 数値でない場合は"-"のまま
                            }
                            tranMap.put(HttpGumTraceDataListResponse.ParamKey.transactionAmount.getKey(), str_t);

                            // Unlike the row's tradeDate, the transaction tradeDate above is
                            // stored as received, without local time conversion.
                            tranMap.put(HttpGumTraceDataListResponse.ParamKey.collectorGroup.getKey(),
                                    dataTransactionObject.getString(HttpGumTraceDataListResponse.ParamKey.collectorGroup.getKey()));
                            tranMap.put(HttpGumTraceDataListResponse.ParamKey.smallholderName.getKey(),
                                    dataTransactionObject.getString(HttpGumTraceDataListResponse.ParamKey.smallholderName.getKey()));
                            tranList.add(tranMap);
                        }
                        // The value stored under this key is a raw List of Map objects, so readers
                        // must cast it.
                        map.put(HttpGumTraceDataListResponse.ParamKey.smallholderTransactionData.getKey(), tranList);
                    }
                    catch (JSONException e){
                        Log.w("HttpGumTraceDataListHelper", "smallholderTransactionData not exists");
                    }

                    // tradeDate is read after the optional fields, so a row missing it still fails
                    // the parse as a whole.
                    String tradeDate = dataObject.getString(HttpGumTraceDataListResponse.ParamKey.tradeDate.getKey());
                    map.put(HttpGumTraceDataListResponse.ParamKey.tradeDate.getKey(), DatetimeUtil.convertUTCToLocalTimeStr(tradeDate));

                    // Only a row whose required fields all parsed reaches the shared list.
                    searchResults.add(map);
                } catch (JSONException e) {
                    // The row-level catches log the full body, then return the same SystemError or
                    // OtherError mapping the outer catches use.
                    Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
                    Log.d(TAG, CommonUtil.getStackTrace(e));
                    result.setError(Errors.GumHistoryList.SystemError.toString());
                    result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
                    return result;
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    result.setError(Errors.GumHistoryList.OtherError.toString());
                    result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
                    return result;
                }
            }

        } catch (JSONException e) {
            // Reached for JSON errors outside the row loop, such as a body that is not valid JSON
            // or a missing resultCode key.
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            result.setError(Errors.GumHistoryList.SystemError.toString());
            result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.SystemError.getErrorCode()));
            return result;
        } catch (Exception e) {
            // Catches any other failure outside the row loop and reports it as OtherError.
            Log.d(TAG, String.valueOf(e.getMessage()));
            result.setError(Errors.GumHistoryList.OtherError.toString());
            result.setErrorStringId(Errors.GumHistoryListStringIdMap.get(Errors.GumHistoryList.OtherError.getErrorCode()));
            return result;
        }

        // Reached only after every row has been read, carrying the id from resultCode: -1 on plain
        // success or the "501" id with rows present.
        return result;
    }
}

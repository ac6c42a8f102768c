/*
 * Builds the parameter map for an incentive trade history search and turns the server's reply into
 * an HttpGumError plus rows in a shared static list. CreateRequest always stores the login ID,
 * then adds one entry per sort-order or filter argument under the keys defined by
 * HttpIncentiveTradeHistoryListRequest.ParamKey. ParseResponse checks the response in stages:
 * common HTTP errors, an empty body, the status code, then the resultCode, and on success it
 * copies each element of the data array into searchResults. init() must run before a successful
 * parse reaches the rows, because searchResults starts out null and is only appended to.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpIncentiveTradeHistoryListRequest;
import ctc.com.gumpremiumclient.Model.HttpIncentiveTradeHistoryListResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * インセンティブ取引履歴一覧ヘルパー
 */
public class HttpIncentiveTradeHistoryListHelper extends HttpBaseHelper {

    /** ログ出力用タグ */
    private static final String TAG = "HttpIncentiveTradeHistoryListHelper";

    /**
     * Rows from every parse that reaches the data array are appended here, one map per array
     * element. Only init() replaces the list, so results from several ParseResponse calls pile up
     * until init() is called again.
     */
    public static List<HashMap<String, String>> searchResults;

    /**
     * Call before each search: a null list makes the append in ParseResponse throw, which the
     * generic catch reports as OtherError.
     */
    public static void init() {
        searchResults = new ArrayList<>();
    }

    /**
     * リクエストの作成
     */
    public static HashMap<String, String> CreateRequest(
            String loginId,
            String sortOrderTruckNumber,
            String truckNumber,
            String sortOrderStoreFactory,
            String storeFactory,
            String sortOrderTradeAmount,
            String sortOrderReceiptDealerOrg,
            String receiptDealerOrg,
            String sortOrderAssistantName,
            String assistantName,
            String sortOrderCollectorName,
            String collectorName,
            String sortOrderTradeDate,
            String tradeDateFrom,
            String tradeDateTo,
            String sortOrderIncentiveDate,
            String incentiveDateFrom,
            String incentiveDateTo
    ) {

         // リクエスト作成
        HashMap<String, String> values = new HashMap<String, String>();

        // ログインID
        values.put(HttpIncentiveTradeHistoryListRequest.ParamKey.LoginId.getKey(), loginId);

        // Reused for every optional parameter block below; each block overwrites both before the
        // put.
        String key;
        String value;

        // Every optional argument goes through CommonUtil.checkNullStr before it is stored, unlike
        // the login ID above, which is stored as given. HashMap accepts a null login ID.
        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderTruckNumber.getKey();
        value = sortOrderTruckNumber;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.TruckNumber.getKey();
        value = truckNumber;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderStoreFactory.getKey();
        value = sortOrderStoreFactory;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.StoreFactory.getKey();
        value = storeFactory;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderTradeAmount.getKey();
        value = sortOrderTradeAmount;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderReceiptDealerOrg.getKey();
        value = sortOrderReceiptDealerOrg;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.ReceiptDealerOrg.getKey();
        value = receiptDealerOrg;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderAssistantName.getKey();
        value = sortOrderAssistantName;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.AssistantName.getKey();
        value = assistantName;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderCollectorName.getKey();
        value = sortOrderCollectorName;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.CollectorName.getKey();
        value = collectorName;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderTradeDate.getKey();
        value = sortOrderTradeDate;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.TradeDateFrom.getKey();
        value = tradeDateFrom;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.TradeDateTo.getKey();
        value = tradeDateTo;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderIncentiveDate.getKey();
        value = sortOrderIncentiveDate;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.InsentiveDateFrom.getKey();
        value = incentiveDateFrom;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        key = HttpIncentiveTradeHistoryListRequest.ParamKey.InsentiveDateTo.getKey();
        value = incentiveDateTo;
        if (key != "")
            values.put(key, CommonUtil.checkNullStr(value));

        // The map holds at most 18 entries: the login ID plus 17 guarded parameters.
        return values;
    }

    /**
     * レスポンスの解析処理
     */
    public static HttpGumError ParseResponse(HttpIncentiveTradeHistoryListResponse response) {

        // Every path that does not throw returns this object, and its error string ID tells the
        // caller whether the search succeeded.
        HttpGumError gumError = new HttpGumError();

        // The base helper maps common HTTP failures to a string ID and returns -1 when there is
        // none. Any other value ends parsing at once.
        gumError.setErrorStringId(HttpBaseHelper.HttpErrorToStringId(response));

        // 共通エラーの場合
        if (-1 != gumError.getErrorStringId()) {
            return gumError;
        }

        // 引数Nullチェック
        if (response == null) {
            Log.d(TAG, "引数がありません");
            // A null response is raised as an exception instead of being turned into an error
            // code.
            throw(new NullPointerException("'response' parameter is null"));
        }

        // レスポンスBodyNullチェック
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            // An empty or absent body becomes OtherError, stored as the code's string together
            // with its mapped message ID.
            gumError.setError(Errors.IncentiveHistoryList.OtherError.getErrorCode().toString());
            gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.OtherError.getErrorCode()));
            return gumError;
        }

        // HTTPレスポンス成功（200）以外は、失敗
        if (200 != response.getStatusCode()) {
            // For example, a 500 with a non-empty body lands here as OtherError, even if the body
            // carries a resultCode.
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            gumError.setError(Errors.IncentiveHistoryList.OtherError.getErrorCode().toString());
            gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.OtherError.getErrorCode()));
            return gumError;
        }

        try {
            // Any JSONException from here to the end of the row loop is reported as SystemError by
            // the first catch.
            GumJSONObject responseData = parseGumJsonData(response.getResponseBodyString());

            /// resultCodeパース
            String resultCode = responseData.getString(HttpIncentiveTradeHistoryListResponse.ParamKey.ResultCode.getKey());
            // A missing resultCode becomes SystemError.
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.IncentiveHistoryList.SystemError.toString());
                gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.SystemError.getErrorCode()));
                return gumError;
            }

            // 定義されていないresultCode値は、エラー
            Integer resultErrorStringId = Errors.IncentiveHistoryListStringIdMap.get(resultCode);
            if (resultErrorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                gumError.setError(Errors.IncentiveHistoryList.SystemError.toString());
                gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.SystemError.getErrorCode()));
                return gumError;
            }

            // resultCode文字列、resultCodeに対するエラー文字列を設定
            gumError.setErrorStringId(resultErrorStringId);
            // The resultCode is converted to its enum through toEnum, and the enum's text becomes
            // the error name. The string ID was set on the previous line.
            gumError.setError(Errors.IncentiveHistoryList.toEnum(responseData.getString(HttpIncentiveTradeHistoryListResponse.ParamKey.ResultCode.getKey())).toString());

            // 検索成功以外は、エラー文字列を返し、処理を終了
            if (!"501".equals(resultCode) && -1 != gumError.getErrorStringId()) {
                return gumError;
            }

            // dataのNullチェック
            String key = HttpIncentiveTradeHistoryListResponse.ParamKey.Data.getKey();
            // A missing data array counts as SystemError, even though the resultCode has already
            // been accepted.
            JSONArray responseDatas = responseData.getJSONArray(key);
            if (responseDatas == null) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.IncentiveHistoryList.SystemError.toString());
                gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.SystemError.getErrorCode()));
                return gumError;
            }

            // search resultsデータを編集する
            for (int j = 0; j < responseDatas.length(); j++) {

                // Each element is read as a string and parsed again, so every element must itself
                // be a JSON object.
                GumJSONObject gumObj = parseGumJsonData(responseDatas.getString(j));
                HashMap<String, String> searchItem = new HashMap<>();

                // All nine fields are copied under the same key names the response uses, so
                // callers read rows with HttpIncentiveTradeHistoryListResponse.ParamKey.
                key = HttpIncentiveTradeHistoryListResponse.ParamKey.TruckNumber.getKey();
                searchItem.put(key, gumObj.getString(key));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.StoreFactory.getKey();
                searchItem.put(key, gumObj.getString(key));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.TradeAmount.getKey();
                searchItem.put(key, gumObj.getString(key));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.ReceiptDealerOrg.getKey();
                searchItem.put(key, gumObj.getString(key));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.AssistantName.getKey();
                searchItem.put(key, gumObj.getString(key));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.CollectorName.getKey();
                searchItem.put(key, gumObj.getString(key));

                // Only the two date fields are converted from UTC to a local-time string. The
                // other values are stored exactly as received.
                key = HttpIncentiveTradeHistoryListResponse.ParamKey.TradeDate.getKey();
                searchItem.put(key, DatetimeUtil.convertUTCToLocalTimeStr(gumObj.getString(key)));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.InsentveDate.getKey();
                searchItem.put(key, DatetimeUtil.convertUTCToLocalTimeStr(gumObj.getString(key)));

                key = HttpIncentiveTradeHistoryListResponse.ParamKey.TransferAmount.getKey();
                searchItem.put(key, gumObj.getString(key));

                // If a later element fails to parse, the rows added before it stay in
                // searchResults even though the call reports an error.
                searchResults.add(searchItem);
            }

        } catch(JSONException e) {
            // The whole body and the stack trace go to the debug log, and the result is set to
            // SystemError.
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            gumError.setError(Errors.IncentiveHistoryList.SystemError.toString());
            gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.SystemError.getErrorCode()));
        }
        catch(Exception e) {
            // Any other failure, such as searchResults being null or an exception from the date
            // conversion, becomes OtherError.
            Log.d(TAG, String.valueOf(e.getMessage()));
            gumError.setError(Errors.IncentiveHistoryList.OtherError.toString());
            gumError.setErrorStringId(Errors.IncentiveHistoryListStringIdMap.get(Errors.IncentiveHistoryList.OtherError.getErrorCode()));
        }

        // This point is reached after a full row loop or after either catch. In both cases
        // gumError already holds the final code and string ID.
        return gumError;
    }

}

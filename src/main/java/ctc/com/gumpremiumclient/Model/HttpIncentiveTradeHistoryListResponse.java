/*
 * Response type that stores the status, headers and body as HttpGumResponse does, with ParamKey
 * naming the fields read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpIncentiveTradeHistoryListResponse extends HttpGumResponse {
    public HttpIncentiveTradeHistoryListResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * ResultCode is "result_code" here but "resultCode" in
     * HttpIncentiveTradeCsHistoryListResponse, while the other shared keys match. Code handling
     * both must use each enum's own getKey.
     */
    public enum ParamKey
    {
        ResultCode("result_code"),
        Data("data"),
        TruckNumber("truckNumber"),
        StoreFactory("storeFactory"),
        TradeAmount("tradeAmount"),
        ReceiptDealerOrg("receiptDealerOrg"),
        AssistantName("assistantName"),
        CollectorName("collectorName"),
        TradeDate("tradeDate"),
        InsentveDate("insentveDate"),
        TransferAmount("transferAmount");

        private final String key;

        ParamKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

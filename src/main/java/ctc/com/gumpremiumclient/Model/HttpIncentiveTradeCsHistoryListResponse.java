/*
 * Response type whose constructor copies the status, header entries and body into fresh
 * containers; ParamKey names the fields read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpIncentiveTradeCsHistoryListResponse extends HttpGumResponse {
    public HttpIncentiveTradeCsHistoryListResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * getKey returns each string exactly as written, such as "insentveDate" and "resultCode".
     * Changing a string changes which field is read, while renaming a constant does not.
     */
    public enum ParamKey
    {
        ResultCode("resultCode"),
        Data("data"),
        TradeAmount("tradeAmount"),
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

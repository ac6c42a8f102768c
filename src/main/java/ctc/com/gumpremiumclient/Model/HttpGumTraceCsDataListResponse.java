/*
 * Response type whose constructor copies the status, header entries and body text into fresh
 * containers, as HttpGumResponse does; ParamKey names the fields read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpGumTraceCsDataListResponse extends HttpGumResponse {
    public HttpGumTraceCsDataListResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * Keys here are camelCase, including "resultCode", whereas several other responses in this
     * package use "result_code". Readers should therefore look fields up through getKey rather
     * than name().
     */
    public enum ParamKey
    {
        ResultCode("resultCode"),
        data("data"),
        tradeDate("tradeDate"),
        transactionAmount("transactionAmount"),
        collectorGroup("collectorGroup"),
        collectorName("collectorName"),
        smallholderUserName("smallholderUserName"),
        tappingStartDate("tappingStartDate"),
        tappingEndDate("tappingEndDate");
        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

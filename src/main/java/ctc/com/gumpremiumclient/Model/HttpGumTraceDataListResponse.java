/*
 * Response type that stores the status, headers and body as HttpGumResponse does, and adds
 * ParamKey, the field names used when reading its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpGumTraceDataListResponse extends HttpGumResponse {
    public HttpGumTraceDataListResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * Key styles are mixed: the result code is "result_code" while every other key here is
     * camelCase, so lookups must go through getKey.
     */
    public enum ParamKey
    {
        ResultCode("result_code"),
        data("data"),
        truckNumber("truckNumber"),
        userFactory("userFactory"),
        tradeAmount("tradeAmount"),
        dealerOrganization("dealerOrganization"),
        collectorGroup("collectorGroup"),
        dealerName("dealerName"),
        collectorName("collectorName"),
        tradeDate("tradeDate"),
        smallholderTransactionData("smallholderTransactionData"),
        transactionAmount("transactionAmount"),
        smallholderName("smallholderName");
        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

/*
 * Stores a copy of one reply's status code, headers and body and names six key strings in
 * ParamKey, with result_code in snake case and the rest in camel case.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpTradeDataListResponse extends HttpGumResponse {

    /**
     * Only the outer header map is new. putAll copies references, so each header's List is the
     * caller's own object.
     */
    public HttpTradeDataListResponse(int statusCode,
                                     HashMap<String, List<String>> responseHeader,
                                     StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    public enum ParamKey {

        ResultCode("result_code"),
        data("data"),
        trackNo("trackNo"),
        entryUserId("entryUserId"),
        entryUserName("entryUserName"),
        storedPlanFactory("storedPlanFactory");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

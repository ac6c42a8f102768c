/*
 * Holds a copied status code, header map and body for one reply, and its ParamKey offers only
 * result_code as a key string.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserEntryRequestResponse extends HttpGumResponse {

    /**
     * The body is copied into a buffer made here. A null header argument throws
     * NullPointerException from putAll.
     */
    public HttpUserEntryRequestResponse(int statusCode,
                                        HashMap<String, List<String>> responseHeader,
                                        StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    public enum ParamKey {

        ResultCode("result_code");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

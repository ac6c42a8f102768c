/*
 * Copies one reply's status code, headers and body into fields inherited from HttpGumResponse.
 * ParamKey holds the single key result_code.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserEntryResponse extends HttpGumResponse {

    /**
     * The new map and buffer come first so the copies do not alias the arguments, though the
     * header lists inside are still shared.
     */
    public HttpUserEntryResponse(int statusCode,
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

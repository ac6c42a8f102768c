/*
 * Keeps a copy of one reply's status code, headers and body, with ParamKey naming only resultCode
 * as a key string.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpSmallholderEntryResponse extends HttpGumResponse {

    /**
     * The map and buffer are created first so that putAll and append fill objects owned by this
     * instance. Only the outer header map is new, and its lists are shared.
     */
    public HttpSmallholderEntryResponse(int statusCode,
                                        HashMap<String, List<String>> responseHeader,
                                        StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    public enum ParamKey {

        ResultCode("resultCode");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

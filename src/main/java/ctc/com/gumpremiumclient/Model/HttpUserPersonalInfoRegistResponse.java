/*
 * Holds one reply's status code, headers and body, each copied in the constructor, and exposes
 * resultCode as the only ParamKey string.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserPersonalInfoRegistResponse extends HttpGumResponse {

    /**
     * putAll copies entries into the map made here, so adding headers to the argument later has no
     * effect, while each List value is shared.
     */
    public HttpUserPersonalInfoRegistResponse(int statusCode,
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

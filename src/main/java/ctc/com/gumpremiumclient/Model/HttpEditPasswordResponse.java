/*
 * Wraps this password reply by copying its status, headers and body into new inherited containers.
 * ParamKey exposes result_code as the only key read from the JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpEditPasswordResponse extends HttpGumResponse {

    public HttpEditPasswordResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body) {

        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey {
        ResultCode("result_code");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

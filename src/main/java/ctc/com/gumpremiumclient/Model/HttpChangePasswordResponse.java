/*
 * Wraps a password change reply by copying its status, header entries and body text into fresh
 * inherited fields. ParamKey gives result_code as the one body key read.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpChangePasswordResponse extends HttpGumResponse {

    public HttpChangePasswordResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body) {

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

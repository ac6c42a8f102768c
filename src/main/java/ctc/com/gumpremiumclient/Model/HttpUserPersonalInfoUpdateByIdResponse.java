/*
 * Copies a reply's status code, header map and body into fields inherited from HttpGumResponse,
 * with ParamKey holding only resultCode.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserPersonalInfoUpdateByIdResponse extends HttpGumResponse {

    /**
     * The new buffer receives the body's text at construction, so it stays fixed even if the
     * argument changes. A null responseHeader throws NullPointerException from putAll.
     */
    public HttpUserPersonalInfoUpdateByIdResponse(int statusCode,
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

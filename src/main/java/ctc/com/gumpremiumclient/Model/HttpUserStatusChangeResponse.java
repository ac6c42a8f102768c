/*
 * Holds a copied status code, headers and body for one reply. ParamKey's only key string is
 * result_code, in snake case.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserStatusChangeResponse extends HttpGumResponse {

    /**
     * The fields are inherited and assigned here. The header copy is shallow, so the caller's List
     * objects are reused rather than duplicated.
     */
    public HttpUserStatusChangeResponse(int statusCode,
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

/*
 * Holds a copied status code, header map and body for one reply. Its ParamKey enum has three key
 * strings: result_code and phoneRole_data use underscores, and phoneRole does not.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpRoleMasterResponse extends HttpGumResponse {

    /**
     * Copies into new containers. The body text is duplicated, but the header List values stay
     * shared with the caller's map.
     */
    public HttpRoleMasterResponse(int statusCode,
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
        PhoneRoleData("phoneRole_data"),
        PhoneRole("phoneRole");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

/*
 * Copies a reply's status code, headers and body into fields inherited from HttpGumResponse and
 * maps five ParamKey constants to key strings.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpStaffResponse extends HttpGumResponse {

    public HttpStaffResponse(int statusCode,
                             HashMap<String, List<String>> responseHeader,
                             StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    /**
     * Constant names and strings diverge here: organization gives organization_name, data gives
     * staff_data and login_Id gives loginId. Code must therefore use getKey() rather than name().
     */
    public enum ParamKey {

        ResultCode("result_code"),
        organization("organization_name"),
        data("staff_data"),
        login_Id("loginId"),
        staff("staff");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

/*
 * Keeps a copy of a reply's status code, headers and body and names nine key strings in ParamKey.
 * result_code and last_Login_date use underscores, and the rest are camel case.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserListResponse extends HttpGumResponse {

    /**
     * Building the map and buffer here means the stored body is fixed at construction, independent
     * of later writes to the argument.
     */
    public HttpUserListResponse(int statusCode,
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
        Data("data"),
        LoginId("loginId"),
        Name("name"),
        KtpName("ktpName"),
        Role("role"),
        Group("group"),
        Status("status"),
        LastLoginDate("last_Login_date");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

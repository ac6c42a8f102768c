/*
 * Copies a reply's status code, headers and body into inherited fields and names its keys in
 * ParamKey. There, result_code and last_Login_date use underscores, while the other six are camel
 * case.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpSmallholderListResponse extends HttpGumResponse {

    /**
     * The body is appended into a new StringBuffer, so it no longer tracks the argument. Header
     * lists remain shared.
     */
    public HttpSmallholderListResponse(int statusCode,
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
        Group("group"),
        Name("name"),
        KtpName("ktpName"),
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

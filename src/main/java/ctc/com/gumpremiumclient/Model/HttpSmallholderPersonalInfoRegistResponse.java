/*
 * Holds one reply's status code, header map and body, each copied from the constructor arguments,
 * with resultCode as the only key string in ParamKey.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpSmallholderPersonalInfoRegistResponse extends HttpGumResponse {

    /**
     * A null responseHeader makes putAll throw NullPointerException, and a null responseBody is
     * appended as the four characters null.
     */
    public HttpSmallholderPersonalInfoRegistResponse(int statusCode,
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

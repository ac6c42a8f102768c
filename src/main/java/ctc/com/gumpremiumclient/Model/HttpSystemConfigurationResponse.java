/*
 * Keeps a copied status code, header map and body for one reply. ParamKey lists eight camel-case
 * key strings, from resultCode and data to deviceCategory, category, keyName and value1 through
 * value3.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpSystemConfigurationResponse extends HttpGumResponse {

    /**
     * Fresh containers are filled here, so the stored body does not change if the caller's buffer
     * changes later.
     */
    public HttpSystemConfigurationResponse(int statusCode,
                                  HashMap<String, List<String>> responseHeader,
                                  StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    public enum ParamKey {

        ResultCode("resultCode"),
        data("data"),
        deviceCategory("deviceCategory"),
        category("category"),
        keyName("keyName"),
        value1("value1"),
        value2("value2"),
        value3("value3");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

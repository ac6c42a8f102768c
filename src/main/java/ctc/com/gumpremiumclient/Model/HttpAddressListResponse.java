/*
 * Wraps an address list reply and names the JSON keys read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpAddressListResponse extends HttpGumResponse {
    /**
     * Copies the header entries into a new map and the body text into a new buffer, so later
     * changes to the caller's map or buffer do not reach this object. The header lists themselves
     * are still shared.
     */
    public HttpAddressListResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey{
        ResultCode("resultCode"),
        Data("data"),
        Value("value");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

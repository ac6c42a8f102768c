/*
 * Wraps the factory master reply and names the keys read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpFactoryMasterResponse extends HttpGumResponse {
    public HttpFactoryMasterResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey {
        /**
         * The body keys are result_code, data and name; only the result code key is snake_case.
         */
        ResultCode("result_code"),

        data("data"),

        Name("name");

        private final String key;
        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

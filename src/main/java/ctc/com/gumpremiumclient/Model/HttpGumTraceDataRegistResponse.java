/*
 * Response type whose constructor copies the status, header entries and body into fresh
 * containers, as HttpGumResponse does; ParamKey names the single field it reads.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpGumTraceDataRegistResponse extends HttpGumResponse {
    public HttpGumTraceDataRegistResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey
    {
        /**
         * The result field is read under the snake_case "result_code", not "resultCode".
         */
        ResultCode("result_code");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

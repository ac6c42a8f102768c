/*
 * Wraps the authority master reply, keeping its status, headers and body, and names the keys read
 * from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpAuthorityMasterResponse extends HttpGumResponse{
    public HttpAuthorityMasterResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey {
        /**
         * The body keys are result_code, authority_data and authority; getKey must be used,
         * because the constant names differ from these keys.
         */
        ResultCode("result_code"),
        data("authority_data"),
        authority("authority");

        private final String key;
        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

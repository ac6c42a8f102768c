/*
 * Holds one reply of this call. The constructor fills the status, headers and body fields
 * inherited from HttpGumResponse, and ParamKey names the result_code key read from the JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class AdvanceAppRst2Response extends HttpGumResponse {

    public AdvanceAppRst2Response(int statusCode, HashMap<String, List<String>> header, StringBuffer body){

        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey {
        ResultCode("result_code");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

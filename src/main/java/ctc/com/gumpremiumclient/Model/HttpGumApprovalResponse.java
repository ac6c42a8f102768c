/*
 * Wraps the gum approval reply by copying its status, header entries and body into new inherited
 * fields, and names result_code as the body key read.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpGumApprovalResponse extends HttpGumResponse {
    public HttpGumApprovalResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){

        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * レスポンスボディ内のKey。
     */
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

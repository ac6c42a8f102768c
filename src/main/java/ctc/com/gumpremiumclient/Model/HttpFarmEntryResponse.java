/*
 * Wraps the farm registration reply, copying status, headers and body into inherited fields, and
 * names the key read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

/**
 * 農場登録レスポンス
 */
public class HttpFarmEntryResponse extends HttpGumResponse {
    public HttpFarmEntryResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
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
        /**
         * This reply uses the camelCase resultCode, not the result_code used by several other
         * replies.
         */
        ResultCode("resultCode");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Wraps the reply to the valid/invalid flag change and names the key read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

/**
 * 유효 무효 플래그 변경 리스폰스
 */
public class HttpFarmValidInvalidResponse extends HttpGumResponse {
    /**
     * Copies the header entries and body text into newly created inherited fields; the header
     * lists are shared with the caller.
     */
    public HttpFarmValidInvalidResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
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
         * This reply uses the camelCase resultCode key.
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

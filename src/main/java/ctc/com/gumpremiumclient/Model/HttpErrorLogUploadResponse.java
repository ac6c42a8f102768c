/*
 * Wraps the error log upload reply and names the result_code key read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

/**
 * エラーログアップロードレスポンス。
 */
public class HttpErrorLogUploadResponse extends HttpGumResponse {

    /**
     * The header map and body buffer are created fresh before copying, so they do not alias the
     * caller's map or buffer; the header lists are still shared.
     */
    public HttpErrorLogUploadResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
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

        private final String Key;

        ParamKey(final String key){
            Key = key;
        }

        public String getKey() {
            return Key;
        }
    }
}

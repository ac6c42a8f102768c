/*
 * Response type that stores the status, headers and body as HttpGumResponse does, with ParamKey
 * naming the fields read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpMessageInfoResponse extends HttpGumResponse {
    public HttpMessageInfoResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * ResultCode uses "result_code" while the other fields use lower-case or camelCase names such
     * as "issueDate".
     */
    public enum ParamKey
    {
        data("data"),
        ResultCode("result_code"),
        Priority("priority"),
        IssueDate("issueDate"),
        Title("title"),
        Message("message");
        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

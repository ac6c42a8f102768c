/*
 * Response type whose constructor copies the status, header entries and body into fresh
 * containers; ParamKey names its single result field.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpNoEntryStorePlanFactoryResponse extends HttpGumResponse {
    public HttpNoEntryStorePlanFactoryResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey
    {
        /**
         * The result field is read under the camelCase "resultCode", not "result_code".
         */
        ResultCode("resultCode");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Response type that stores the status, headers and body as HttpGumResponse does, with ParamKey
 * naming the fields read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpOrganizationResponse extends HttpGumResponse {
    public HttpOrganizationResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }
    public enum ParamKey
    {
        ResultCode("resultCode"),
        Data("data"),
        /**
         * This key starts with a capital letter, unlike the other keys here, so lookups must match
         * "OrganizationName" exactly.
         */
        OrganizationName("OrganizationName");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

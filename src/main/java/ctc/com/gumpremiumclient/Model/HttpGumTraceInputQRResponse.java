/*
 * Response type that stores the status, headers and body as HttpGumResponse does, plus ParamKey
 * naming the fields read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpGumTraceInputQRResponse extends HttpGumResponse {
    public HttpGumTraceInputQRResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * Every key here is snake_case; for example, TruckNumber maps to "truck_number", whereas
     * request types in this package use "truckNumber".
     */
    public enum ParamKey
    {
        ResultCode("result_code"),
        EntryUserName("entry_user_name"),
        DeliveryOrganization("delivery_organization"),
        ReceiveOrganization("receive_organization"),
        GumCode("gum_code"),
        GumAmount("gum_amount"),
        TruckNumber("truck_number");

        private final String key;

        ParamKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

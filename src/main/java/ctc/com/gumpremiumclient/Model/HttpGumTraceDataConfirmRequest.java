/*
 * Request type that adds only ParamKey, the field names for its JSON body; the URL, method and
 * body text are set through HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpGumTraceDataConfirmRequest extends HttpGumRequest {
    // JSON パラメータ名
    public enum ParamKey
    {
        LoginId("loginId"),
        ApprovalDate("approvalDate"),
        EntryUserId("entryUserId"),
        ReceiveOrganization("receiveOrganization"),
        DeliveryUserId("deliveryUserId"),
        GumCode("gumCode"),
        /**
         * GumSubCode maps to the snake_case "gum_code_sub" while its neighbours are camelCase, so
         * the key cannot be derived from the constant name.
         */
        GumSubCode("gum_code_sub"),
        GumAmount("gumAmount"),
        TruckNumber("truckNumber"),
        LocationLat("locationLat"),
        LocationLong("locationLong");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

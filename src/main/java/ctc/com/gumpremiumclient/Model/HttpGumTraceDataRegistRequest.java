/*
 * Request type that adds only ParamKey, the JSON body field names; all request fields and body
 * building come from HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpGumTraceDataRegistRequest extends HttpGumRequest {
    // JSON パラメータ名
    public enum ParamKey
    {
        loginId("loginId"),
        entryDate("entryDate"),
        firstTime("firstTime"),
        /**
         * gum_code and gum_code_sub are snake_case keys among camelCase ones.
         */
        gum_code("gum_code"),
        gum_code_sub("gum_code_sub"),
        gumAmount("gumAmount"),
        truckNumber("truckNumber"),
        locationLat("locationLat"),
        locationLong("locationLong"),
        storePlanFactory("storePlanFactory");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

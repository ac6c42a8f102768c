/*
 * Names three request keys, collector_name, collector_phoneNumber and loggedId, the last under the
 * constant LoginId, all readable through getKey().
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserEntryRequestRequest extends HttpGumRequest {

    public enum ParamKey {

        CollectorName("collector_name"),
        CollectorPhoneNumber("collector_phoneNumber"),
        LoginId("loggedId");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

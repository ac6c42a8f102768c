/*
 * Lists four request keys. LoginId is sent as loggedId, and the other three use underscores:
 * entry_name, entry_phoneNumber and default_factory.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserEntryRequest extends HttpGumRequest {

    public enum ParamKey {

        EntryName("entry_name"),
        EntryPhoneNumber("entry_phoneNumber"),
        DefaultFactory("default_factory"),
        LoginId("loggedId");

        private final String Key;

        ParamKey(final String key) {
            this.Key = key;
        }

        public String getKey() {
            return this.Key;
        }
    }
}

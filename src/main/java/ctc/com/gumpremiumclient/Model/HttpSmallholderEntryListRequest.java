/*
 * Adds to HttpGumRequest a single parameter key, loginId, exposed through the nested ParamKey
 * enum's getKey().
 */
package ctc.com.gumpremiumclient.Model;

public class HttpSmallholderEntryListRequest extends HttpGumRequest {

    public enum ParamKey {

        LoginId("loginId");

        private final String Key;

        ParamKey(final String key) {
            this.Key = key;
        }

        public String getKey() {
            return this.Key;
        }
    }
}

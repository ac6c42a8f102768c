/*
 * Declares one request parameter key. Its constant is lower-case loginId, so callers write
 * ParamKey.loginId, and getKey() returns loginId.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpStaffRequest extends HttpGumRequest {

    public enum ParamKey {

        loginId("loginId");

        private final String Key;

        ParamKey(final String key) {
            this.Key = key;
        }

        public String getKey() {
            return this.Key;
        }
    }
}

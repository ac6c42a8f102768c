/*
 * Adds a ParamKey enum with one key, loginId, to an otherwise empty subclass of HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserPersonalInfoByIdRequest extends HttpGumRequest {

    public enum ParamKey {

        LoginId("loginId");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

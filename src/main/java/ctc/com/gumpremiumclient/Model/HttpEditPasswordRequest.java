/*
 * Names the userId and birthday parameters sent with this password request.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpEditPasswordRequest extends HttpGumRequest {
    public enum ParamKey {
        UserId("userId"),
        Birthday("birthday");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Names the four parameters of a password change request: userId, password_before, password_after
 * and password_again.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpChangePasswordRequest extends HttpGumRequest {
    public enum ParamKey {
        UserId("userId"),
        BeforePassword("password_before"),
        AfterPassword("password_after"),
        AgainPassword("password_again");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

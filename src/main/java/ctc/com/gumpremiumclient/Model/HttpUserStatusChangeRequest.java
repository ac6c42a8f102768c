/*
 * Names three request keys, userId, loginId and group, in a ParamKey enum added to HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserStatusChangeRequest extends HttpGumRequest {

    public enum ParamKey {

        UserId("userId"),
        LoginId ("loginId"),
        Group ("group");

        private final String Key;

        ParamKey(final String key) {
            this.Key = key;
        }

        public String getKey() {
            return this.Key;
        }
    }
}

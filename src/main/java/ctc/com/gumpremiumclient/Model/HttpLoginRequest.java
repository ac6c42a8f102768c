/*
 * Request type that adds only ParamKey, naming its two JSON body fields; the rest comes from
 * HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpLoginRequest extends HttpGumRequest {

    // JSON パラメータ名
    public enum ParamKey
    {
        LoginId("loginId"),
        Password("password");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

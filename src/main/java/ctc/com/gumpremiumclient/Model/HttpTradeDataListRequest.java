/*
 * Extends HttpGumRequest with a ParamKey enum holding a single key, loginId, whose getKey()
 * returns that string.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpTradeDataListRequest extends HttpGumRequest {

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

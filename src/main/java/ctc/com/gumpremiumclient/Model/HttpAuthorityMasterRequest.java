/*
 * Names the single loginId parameter of the authority master request.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpAuthorityMasterRequest extends HttpGumResponse {
    public enum ParamKey {
        loginId("loginId");

        private final String Key;
        ParamKey(final String key){
            this.Key = key;
        }

        public String getKey() {
            return Key;
        }

    }
}

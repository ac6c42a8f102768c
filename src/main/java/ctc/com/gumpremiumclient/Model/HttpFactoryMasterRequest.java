/*
 * Names the single loginId parameter of the factory master request.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpFactoryMasterRequest extends HttpGumRequest {
    public enum ParamKey {

        LoginId("loginId");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        /**
         * @return Key
         */
        public String getKey() {
            return key;
        }
    }
}

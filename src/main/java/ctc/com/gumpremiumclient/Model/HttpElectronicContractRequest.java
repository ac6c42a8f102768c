/*
 * Names the conclusion parameter and the login parameter of the electronic contract request.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpElectronicContractRequest extends HttpGumRequest {
    public enum ParamKey {
        Conclusion("conclusion"),
        /**
         * The constant LoginId is sent under the key loggedId, so callers must use getKey rather
         * than the constant name.
         */
        LoginId("loggedId");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Request type that adds only ParamKey, naming its single JSON body field; everything else is
 * inherited.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpNoEntryStorePlanFactoryRequest extends HttpGumRequest{
    // JSON パラメータ名
    public enum ParamKey
    {
        LoginId("loginId");
        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Defines the wire keys loginId, pageNo and serialNo as an enum nested in a request type that
 * otherwise adds nothing to HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpQuestionnaireListRequest extends HttpGumRequest {

    public enum ParamKey {

        LoginId("loginId"),
        PageNo("pageNo"),
        SerialNo("serialNo");

        private final String Key;

        ParamKey(final String key) {
            this.Key = key;
        }

        public String getKey() {
            return this.Key;
        }
    }
}

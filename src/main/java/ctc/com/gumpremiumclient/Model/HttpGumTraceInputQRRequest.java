/*
 * Request type that adds only ParamKey, which names its two JSON body fields; everything else is
 * inherited from HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpGumTraceInputQRRequest extends HttpGumRequest {

    // JSON パラメータ名
    public enum ParamKey
    {
        LoginId("loginId"),
        QRCode("qrCode");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

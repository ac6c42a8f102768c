/*
 * Request type whose JSON body field names come from ParamKey; all request state and body building
 * are inherited from HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpGumTraceCsDataListRequest extends HttpGumRequest {

    // JSON パラメータ名
    public enum ParamKey
    {
        loginId("loginId"),
        sortOrderTradeDate("sortOrderTradeDate"),
        sortCollectorGroup("sortCollectorGroup"),
        collectorGroup("collectorGroup"),
        sortSmallholderUserName("sortSmallholderUserName"),
        smallholderUserName("smallholderUserName"),
        sortCollectorUserName("sortCollectorUserName"),
        collectorName("collectorName"),
        tradeDateFrom("tradeDateFrom"),
        tradeDateTo("tradeDateTo");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

/*
 * Request type that adds ParamKey, the filter and sort field names for its JSON body; everything
 * else comes from HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpGumTraceDataListRequest extends HttpGumRequest {

    // JSON パラメータ名
    public enum ParamKey
    {
        loginId("loginId"),
        sortOrderTruckNumber("sortOrderTruckNumber"),
        truckNUmber("truckNumber"),
        sortOrderUserFactory("sortOrderUserFactory"),
        userFactory("userFactory"),
        sortOrderGumAmount("sortOrderGumAmount"),
        gumAmount("gumAmount"),
        sortOrderDealerOrganization("sortOrderDealerOrganization"),
        dealerOrganization("dealerOrganization"),
        sortOrderDealerName("sortOrderDealerName"),
        dealerName("dealerName"),
        /**
         * The group pair maps to "sortCollectorGroup" and "collectorGroup", strings that are not
         * derived from the constant names.
         */
        sortOrderGroup("sortCollectorGroup"),
        group("collectorGroup"),
        sortOrderCollectorName("sortOrderCollectorName"),
        collectorName("collectorName"),
        sortOrderTradeDate("sortOrderTradeDate"),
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

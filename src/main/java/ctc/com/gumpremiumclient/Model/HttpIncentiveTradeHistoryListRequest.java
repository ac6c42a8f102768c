/*
 * Request type adding ParamKey, the sort and filter field names for its JSON body; everything else
 * comes from HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpIncentiveTradeHistoryListRequest extends HttpGumRequest {
    /**
     * Most sort keys pair with a filter key, and each date filter has a From and a To key;
     * SortOrderTradeAmount has no matching filter key.
     */
    public enum ParamKey
    {
        LoginId("loginId"),
        SortOrderTruckNumber("sortOrderTruckNumber"),
        TruckNumber("truckNumber"),
        SortOrderStoreFactory("sortOrderStoreFactory"),
        StoreFactory("storeFactory"),
        SortOrderTradeAmount("sortOrderTradeAmount"),
        SortOrderReceiptDealerOrg("sortOrderReceiptDealerOrg"),
        ReceiptDealerOrg("receiptDealerOrg"),
        SortOrderAssistantName("sortOrderAssistantName"),
        AssistantName("assistantName"),
        SortOrderCollectorName("sortOrderCollectorName"),
        CollectorName("collectorName"),
        SortOrderTradeDate("sortOrderTradeDate"),
        TradeDateFrom("tradeDateFrom"),
        TradeDateTo("tradeDateTo"),
        /**
         * SortOrderIncentiveDate maps to "sortOrderInsentiveDate", so the string and the constant
         * name differ in spelling.
         */
        SortOrderIncentiveDate("sortOrderInsentiveDate"),
        InsentiveDateFrom("insentiveDateFrom"),
        InsentiveDateTo("insentiveDateTo");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

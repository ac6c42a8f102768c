/*
 * Names every parameter of the gum approval request: the approval and entry details, the delivery
 * and truck data, the location pairs, the flags and the nested smallholder data.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpGumApprovalRequest extends HttpGumRequest {
    public enum ParamKey {

        LoginId("loginId"),
        ApprovalDate("approvalDate"),
        EntryDate("entryDate"),
        EntryUserId("entryUserId"),
        ReceiveOrganization("receiveOrganization"),
        DeliveryUserId("deliveryUserId"),
        GumCode("gumCode"),
        /**
         * GumSubCode is the only snake_case key here and is sent as gum_code_sub; every other key
         * is camelCase.
         */
        GumSubCode("gum_code_sub"),
        GumAmount("gumAmount"),
        TruckNumber("truckNumber"),
        StorePlanFactory("storePlanFactory"),
        LocationLat("locationLat"),
        LocationLong("locationLong"),
        DealerLocationLat("dealerLocationLat"),
        DealerLocationLong("dealerLocationLong"),
        FirstTime("firstTime"),
        CollectorGroup("collectorGroup"),
        WeightAlertFlag("weightAlertFlag"),
        /**
         * smallholderData is followed by the keys smallholderTradeDate, smallholderApprovalDate,
         * smallholderId and smallholderGumAmount.
         */
        SmallholderData("smallholderData"),
        SmallholderTradeDate("smallholderTradeDate"),
        SmallholderApprovalDate("smallholderApprovalDate"),
        SmallholderId("smallholderId"),
        SmallholderGumAmount("smallholderGumAmount");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        /**
         * @return Key
         */
        public String getKey() {
            return this.key;
        }
    }
}

/*
 * Smallholder entry of a community-site trade held offline, with its own trade and approval dates;
 * OfflineData.items holds these.
 */
package ctc.com.gumpremiumclient.DB;

public class OfflineCsTradeItemData extends Common {
    public long id;
    public long offlineDataId;
    public String tradeDate;
    public String approveDate;
    public String smallholderUserId;
    public String smallholderUserName;
    public String smallholderGumAmount;
    public String smallholderTappingStartDate;
    public String smallholderTappingEndDate;
}

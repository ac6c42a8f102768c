/*
 * One smallholder entry with amount and tapping period; CsTradeData.items holds these.
 */
package ctc.com.gumpremiumclient.DB;

public class CsTradeItemData extends Common {
    public long id;
    public long tradeDataId;
    public String smallholderUserId;
    public String smallholderUserName;
    public String smallholderGumAmount;
    public String smallholderTappingStartDate;
    public String smallholderTappingEndDate;
}

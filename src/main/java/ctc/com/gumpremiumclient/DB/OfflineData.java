/*
 * Trade record held for offline use, with trade, delivery, truck, dealer and device coordinates as
 * strings. groupSub is an Integer and may be null. items starts as an empty list of
 * OfflineCsTradeItemData.
 */
package ctc.com.gumpremiumclient.DB;

import java.util.ArrayList;
import java.util.List;

public class OfflineData extends Common {
    public long id;
    public long linkId;
    public String loginId;
    public String type;
    public String firstTime;
    public String tradeDate;
    public String targetDate;
    public String entryUserId;
    public String deliveryUserId;
    public String receiveOrganization;
    public String gumCode;
    public String gumCodeSub;
    public String gumAmount;
    public String truckNumber;
    public String locationLat;
    public String locationLong;
    public String dealerLocationLat;
    public String dealerLocationLong;
    public String storePlanFactory;

    public String weightDiffFlag;

    // community sites用
    public Integer groupSub;

    public List<OfflineCsTradeItemData> items = new ArrayList<>();
}

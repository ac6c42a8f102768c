/*
 * One community-site trade with its approval details, plus its smallholder entries in items, which
 * starts as an empty list.
 */
package ctc.com.gumpremiumclient.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * community sites用の取引データ。
 */
public class CsTradeData extends Common {
    public String loginId;
    public long id;
    public String tradeDate;
    public Integer groupSub;
    public String entryUserId;
    public String entryUserName;
    public String approvalDate;
    public List<CsTradeItemData> items = new ArrayList<>();
}

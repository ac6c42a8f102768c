/*
 * Farm record keyed by smallholder id and farm sub-number. status and invalidFlag default to empty
 * strings, not null.
 */
package ctc.com.gumpremiumclient.DB;

import java.util.ArrayList;
import java.util.List;

public class Farm extends Common{
    public String areaId;
    public String smallholderUserId;
    public String status = "";
    public String invalidFlag = "";
    public String farmName;
    public int farmSub;

    // 位置情報を別に取る
    public List<FarmLocation> locations = new ArrayList<>();
}

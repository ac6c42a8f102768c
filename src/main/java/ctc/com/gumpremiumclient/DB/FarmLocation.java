/*
 * One registered farm coordinate, held as strings; Farm.locations holds these.
 */
package ctc.com.gumpremiumclient.DB;

public class FarmLocation extends Common{
    public String smallholderUserId;
    public int farmSub;
    public int registNo;
    public String locationRegistDate;
    public String latitude;
    public String longitude;
}

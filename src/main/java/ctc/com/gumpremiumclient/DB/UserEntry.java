/*
 * Smallholder registered by a collector. smallholderIdentificationId defaults to 0, and groupSub
 * is an Integer, so it may be null.
 */
package ctc.com.gumpremiumclient.DB;

public class UserEntry extends Common{
    public String collectorUserId;
    public String smallholderUserId;
    public String userName;
    public String cellephoneNumber;
    public int smallholderIdentificationId = 0;        //小農識別ID
    public String status;
    public String sendFlag;
    // community sites用
    public Integer groupSub;
}

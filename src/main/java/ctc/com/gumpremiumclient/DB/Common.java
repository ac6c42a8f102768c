/*
 * Creation and update dates and user ids, inherited by record classes.
 */
package ctc.com.gumpremiumclient.DB;

public class Common {
    public String createDate;
    public String updateDate;
    public String createUserId;
    public String updateUserId;
}

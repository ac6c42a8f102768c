/*
 * Setting row looked up by category and key name, with three value fields.
 */
package ctc.com.gumpremiumclient.DB;

// システム設定
public class SystemConfigurations extends Common {
    public String category;
    public String keyName;
    public String value1;
    public String value2;
    public String value3;
    public String deviceCategory;
}

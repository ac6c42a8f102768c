/*
 * ParamKey lists the twelve parameter keys of a request on HttpGumRequest. They are
 * dealerManagerId and loginId, group, name and ktpName filters each paired with a sort-order key,
 * role, status, and a lastLoginDateFrom/To range.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpSmallholderListRequest extends HttpGumRequest {

    public enum ParamKey {

        DealerManagerId("dealerManagerId"),
        LoginId ("loginId"),
        SortOrderGroup("sortOrderGroup"),
        Group("group"),
        SortOrderName("sortOrderName"),
        Name("name"),
        SortOrderKtpName("sortOrderKtpName"),
        KtpName("ktpName"),
        Role("role"),
        Status("status"),
        LastLoginDateFrom("lastLoginDateFrom"),
        LastLoginDateTo("lastLoginDateTo");

        private final String Key;

        ParamKey(final String key) {
            this.Key = key;
        }

        public String getKey() {
            return this.Key;
        }
    }
}

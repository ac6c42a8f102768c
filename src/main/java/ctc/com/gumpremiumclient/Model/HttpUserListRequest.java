/*
 * Names eleven request keys in ParamKey: userId and loginId, name and ktpName filters each with a
 * sort-order key, role, status, group, and a lastLoginDateFrom/To range.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserListRequest extends HttpGumRequest {

    public enum ParamKey {

        UserId("userId"),
        LoginId ("loginId"),
        SortOrderName("sortOrderName"),
        Name("name"),
        SortOrderKtpName("sortOrderKtpName"),
        KtpName("ktpName"),
        Role("role"),
        Status("status"),
        Group ("group"),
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

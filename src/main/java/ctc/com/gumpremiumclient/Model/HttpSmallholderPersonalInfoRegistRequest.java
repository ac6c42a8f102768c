/*
 * Names ten request parameter keys in ParamKey. Several strings differ from their constant names:
 * NpwpNumber maps to npwp, and ReceiveCategory and BankAccount map to all-lowercase
 * receivecategory and bankaccount.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpSmallholderPersonalInfoRegistRequest extends HttpGumRequest{

    public enum ParamKey {

        KtpId("ktpId"),
        KtpName("ktpName"),
        Birthday("birthday"),
        Address("address"),
        BankCode("bankCode"),
        ReceiveCategory("receivecategory"),
        BankAccount("bankaccount"),
        BankNumber("bankNumber"),
        NpwpNumber("npwp"),
        LoginId("loginId");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

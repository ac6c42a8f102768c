/*
 * Lists twelve request keys in ParamKey. LoginId is sent as loggedId, Latitude and Longitude as
 * locationLat and locationLong, and NpwpNumber as npwp, so the constant name is not the key.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserPersonalInfoRegistRequest extends HttpGumRequest {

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
        LoginId("loggedId"),
        Latitude("locationLat"),
        Longitude("locationLong");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

/*
 * Names thirteen request keys in ParamKey: ktpId through bankNumber, phoneNumber, email,
 * default_factory and npwp. Unlike HttpUserPersonalInfoRegistRequest, LoginId is sent here as
 * loginId rather than loggedId.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpUserPersonalInfoUpdateByIdRequest extends HttpGumRequest {

    public enum ParamKey {

            KtpId("ktpId"),
            KtpName("ktpName"),
            Birthday("birthday"),
            Address("address"),
            BankCode("bankCode"),
            ReceiveCategory("receivecategory"),
            BankAccount("bankaccount"),
            BankNumber("bankNumber"),
            PhoneNumber("phoneNumber"),
            Email("email"),
            DefaultFactory("default_factory"),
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

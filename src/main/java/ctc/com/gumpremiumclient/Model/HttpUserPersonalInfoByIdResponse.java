/*
 * Copies one reply's status code, header map and body into inherited fields and maps fifteen
 * ParamKey constants to key strings.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpUserPersonalInfoByIdResponse extends HttpGumResponse {

    public HttpUserPersonalInfoByIdResponse(int statusCode,
                                            HashMap<String, List<String>> responseHeader,
                                            StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    /**
     * The strings mix styles. user_name and default_factory use underscores, receivecategory and
     * bankaccount are lower case, NpwpNumber yields npwp, and the others are camel case, so look
     * keys up through getKey().
     */
    public enum ParamKey {

        ResultCode("resultCode"),
        UserName("user_name"),
        PhoneNumber("phoneNumber"),
        Email("email"),
        DefaultFactory("default_factory"),
        KtpId("ktpId"),
        KtpName("ktpName"),
        Birthday("birthday"),
        Address("address"),
        BankCode("bankCode"),
        Receivecategory("receivecategory"),
        Bankaccount("bankaccount"),
        BankNumber("bankNumber"),
        NpwpNumber("npwp"),
        Grade("grade");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

/*
 * Wraps the bank list reply with its status, headers and body, and names the JSON keys needed to
 * read the result code and the bank entries.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpBankResponse extends HttpGumResponse {
    public HttpBankResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public enum ParamKey {
        /**
         * The keys are snake_case, so BankShortName is read as bank_short_name and BankData as
         * bank_data.
         */
        ResultCode("result_code"),
        BankData("bank_data"),
        Id("id"),
        BankShortName("bank_short_name");

        private final String key;
        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

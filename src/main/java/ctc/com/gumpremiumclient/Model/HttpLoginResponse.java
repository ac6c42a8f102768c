/*
 * Response type whose constructor copies the status, header entries and body into fresh
 * containers; ParamKey names the fields read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpLoginResponse extends HttpGumResponse {
    public HttpLoginResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * All keys are snake_case, and some differ from their constant names: UniqId maps to "user_id"
     * and PermissionVersion to "permisson_version". Only getKey gives the field to read.
     */
    public enum ParamKey
    {
        ResultCode("result_code"),
        UserName("user_name"),
        UniqId("user_id"),
        Role("role"),
        UserOrg("user_organization"),
        UserFactory("user_factory"),
        ControlCode("control_code"),
        Version("version"),
        PermissionVersion("permisson_version"),
        AssesmentAnswerStatus("assesment_answer_status"),
        AuthorizedToken("authorized_token");

        private final String key;

        ParamKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

}

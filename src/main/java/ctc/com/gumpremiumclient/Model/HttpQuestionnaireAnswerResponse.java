/*
 * Response type that stores the status, headers and body as HttpGumResponse does, with ParamKey
 * naming the fields read from its JSON body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpQuestionnaireAnswerResponse extends HttpGumResponse {
    public HttpQuestionnaireAnswerResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * All keys here are camelCase, including "resultCode", and getKey returns them exactly as
     * written.
     */
    public enum ParamKey
    {
        ResultCode("resultCode"),
        Data("data"),
        QuestionNo("questionNo"),
        AnswerNo("answerNo"),
        AnswerResult("answerResult");
        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

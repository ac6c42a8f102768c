/*
 * Wraps one HTTP reply as a status code, a header map and a body buffer, copied into fields
 * inherited from HttpGumResponse. ParamKey lists the key strings that callers get through
 * getKey(), all camel case, such as resultCode and questionCategoryId.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpQuestionnaireListResponse extends HttpGumResponse {

    /**
     * The map and buffer are created before copying, so later edits to the caller's buffer do not
     * reach this object. The header copy is shallow, so each List value is still shared with the
     * caller. A null header map makes putAll throw NullPointerException, while a null body appends
     * the text null.
     */
    public HttpQuestionnaireListResponse(int statusCode,
                                        HashMap<String, List<String>> responseHeader,
                                        StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    /**
     * Each constant holds its key string, and getKey() returns it unchanged.
     */
    public enum ParamKey {

        ResultCode("resultCode"),
        Data("data"),
        QuestionCategoryAll("questionCategoryAll"),
        QuestionCategoryId("questionCategoryId"),
        QuestionCategoryDisplay("questionCategoryDisplay"),
        QuestionId("questionId"),
        QuestionList("questionList"),
        QuestionNo("questionNo"),
        AnswerPattern("answerPattern"),
        AnswerFormat("answerFormat"),
        QuestionContentsDisplay("questionContentsDisplay"),
        AnswerList("answerList"),
        AnswerNo("answerNo"),
        AnswerContentsDisplay("answerContentsDisplay");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

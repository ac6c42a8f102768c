/*
 * Request type that adds only ParamKey, the field names for its JSON body; the URL, method and
 * body text are set through HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpQuestionnaireAnswerEntryRequest extends HttpGumRequest {
    // JSON パラメータ名
    public enum ParamKey
    {
        LoginId("loginId"),
        PageNo("pageNo"),
        ButtonOperation("buttonOperation"),
        QuestionId("questionId"),
        QuestionCategoryId("questionCategoryId"),
        AnswerList("answerList"),
        QuestionNo("questionNo"),
        AnswerNo("answerNo"),
        AnswerResult("answerResult");

        /**
         * The field is set once in the constructor and returned by getKey.
         */
        private final String Key;

        ParamKey(final String key) {
            Key = key;
        }
        public String getKey() {
            return Key;
        }
    }
}

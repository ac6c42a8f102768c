/*
 * Request type that adds only ParamKey, naming its three JSON body fields; everything else is
 * inherited from HttpGumRequest.
 */
package ctc.com.gumpremiumclient.Model;

public class HttpQuestionnaireAnswerRequest extends HttpGumRequest {
    // JSON パラメータ名
    public enum ParamKey
    {
        LoginId("loginId"),
        QuestionId("questionId"),
        QuestionCategoryId("questionCategoryId");
        private final String Key;

        ParamKey(final String key) {
            Key = key;
        }
        public String getKey() {
            return Key;
        }
    }
}

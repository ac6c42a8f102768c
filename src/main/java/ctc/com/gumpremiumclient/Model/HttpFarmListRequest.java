/*
 * Names the single loginId parameter of the farm list request.
 */
package ctc.com.gumpremiumclient.Model;

/**
 * 농장 리스트 획득 리퀘스트
 *
 */
public class HttpFarmListRequest extends HttpGumRequest{
    /**
     * リクエストパラメータ Key。
     */
    public enum ParamKey {
        LoginId("loginId");

        private final String Key;

        ParamKey(final String key){
            Key = key;
        }

        /**
         * @return Key
         */
        public String getKey() {
            return Key;
        }
    }
}

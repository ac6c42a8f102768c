/*
 * Names the parameters of the request that sets a farm's invalid flag: login id, smallholder id,
 * farm sub number and the flag itself.
 */
package ctc.com.gumpremiumclient.Model;

/**
 * 유효 무효 플래그 변경 리퀘스트
 */
public class HttpFarmValidInvalidRequest extends HttpGumRequest{

    /**
     * リクエストパラメータ Key。
     */
    public enum ParamKey {

        LoginId("loginId"),
        SmallholderId("smallholderId"),
        /**
         * FrmSub is sent as farmSub, so callers must go through getKey.
         */
        FrmSub("farmSub"),
        InvalidFlag("invalidFlag");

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

/*
 * Names the parameters sent when registering a farm, from the login and smallholder ids to the
 * location and its registration date.
 */
package ctc.com.gumpremiumclient.Model;

/**
 * 農場登録リクエスト
 */
public class HttpFarmEntryRequest extends HttpGumRequest{
    /**
     * リクエストパラメータ Key。
     */
    public enum ParamKey {

        LoginId("loginId"),
        SmallholderId("smallholderId"),
        /**
         * FrmSub is sent as farmSub, and FarmDimention is sent with that exact spelling, so getKey
         * must be used to build the body.
         */
        FrmSub("farmSub"),
        FarmName("farmName"),
        FarmDimention("farmDimention"),
        RegistNo("registNo"),
        Latitude("latitude"),
        Longitude("longitude"),
        LocationRegistDate("locationRegistDate");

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

/*
 * Names the request parameters for the master data lookup, one enum constant per key.
 */
package ctc.com.gumpremiumclient.Model;

/**
 * マスタ情報取得リクエスト values。
 */
public class HttpAddressListRequest extends HttpGumRequest {

    /**
     * リクエストパラメータ Key。
     */
    public enum ParamKey {

        /**
         * getKey returns the exact text that is sent, for example countryData for CountryData.
         */
        GetCategory("getCategory"),
        CountryData("countryData"),
        ProvinceData("provinceData"),
        DistrictData("districtData"),
        SubDistrictData("subDistrictData");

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

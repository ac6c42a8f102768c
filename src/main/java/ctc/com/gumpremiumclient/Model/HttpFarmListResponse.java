/*
 * Wraps the farm list reply and names every JSON key read from its body.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

/**
 * 농장 리스트 획득 리스폰스
 *
 */

public class HttpFarmListResponse extends HttpGumResponse {
    public HttpFarmListResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody   = new StringBuffer();

        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    /**
     * レスポンスボディ内のKey。
     */
    public enum ParamKey {
        /**
         * The enum lists the keys in groups: the top-level resultCode and data, then the per-farm
         * fields from smallholderUserId to invalidFlag, then dataSub followed by registNo, the
         * coordinates and acquisitionDatetime. All keys are camelCase.
         */
        ResultCode("resultCode"),

        Data("data"),

        SmallholderUserId("smallholderUserId"),
        FarmSub("farmSub"),
        FarmName("farmName"),
        AreaId("areaId"),
        InvalidFlag("invalidFlag"),

        DataSub("dataSub"),
        RegistNo("registNo"),
        Latitude("latitude"),
        Longitude("longitude"),
        AcquisitionDatetime("acquisitionDatetime");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

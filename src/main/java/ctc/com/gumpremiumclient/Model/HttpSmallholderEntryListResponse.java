/*
 * Stores a status code, header map and body copied from the caller in fields inherited from
 * HttpGumResponse. ParamKey names nine camel-case key strings, from resultCode and data through
 * the collector and smallholder fields.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.List;

public class HttpSmallholderEntryListResponse extends HttpGumResponse {

    /**
     * putAll and append copy into containers made here, so the stored body is independent of the
     * argument. A null header map throws NullPointerException.
     */
    public HttpSmallholderEntryListResponse(int statusCode,
                                            HashMap<String, List<String>> responseHeader,
                                            StringBuffer responseBody) {
        this.responseHeader = new HashMap<String, List<String>>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(responseHeader);
        this.responseBody.append(responseBody);
    }

    public enum ParamKey {

        ResultCode("resultCode"),
        Data("data"),
        CollectorUserId("collectorUserId"),
        SmallholderIdentificationId("smallholderIdentificationId"),
        Status("status"),
        GroupSub("groupSub"),
        SmallholderUserName("smallholderUserName"),
        SmallholderPhoneNumber("smallholderPhoneNumber"),
        SmallholderUserId("smallholderUserId");

        private final String key;

        ParamKey(final String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }
}

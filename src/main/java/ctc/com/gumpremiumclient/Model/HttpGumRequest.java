/*
 * Holds the settings for one HTTP call: target URL, method, timeouts, retry count, headers, and a
 * request body kept in one of two forms. A caller fills the fields through setters and then reads
 * getRequestString. That method checks the postJson flag and returns either the stored JSON text
 * or a form string built from the requestData map. The request subclasses in this package add only
 * ParamKey enums, so all state and body building live here.
 */
package ctc.com.gumpremiumclient.Model;

import java.util.HashMap;
import java.util.Map;

public class HttpGumRequest {
    private String    url;

    private RequestMethod method;

    private int connectTimeout;

    private int readTimeout;

    private int maxRetryCount;

    private HashMap<String,String> requestData;

    private HashMap<String,String> requestHeader;

    private String requestDataJson = "";

    private boolean postJson = false;

    /**
     * Each constant carries a label, returned by getString, which need not equal the constant
     * name.
     */
    public enum RequestMethod{
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DOWNLOAD("DWONLOAD");

        private final String string;

        RequestMethod(final String string){
            this.string = string;
        }

        public String getString() {
            return string;
        }
    };

    public String getUrl() {
        return url;
    }

    /**
     * Concatenating with "" stores a null argument as the four-character text "null" rather than
     * as null.
     */
    public void setUrl(String url) {
        this.url = "" + url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public HashMap<String, String> getRequestData() {
        return requestData;
    }

    /**
     * The map is stored by reference, so later changes to the caller's map show up in
     * getRequestString.
     */
    public void setRequestData(HashMap<String, String> requestData) {
        this.requestData = requestData;
    }

    /**
     * This overload sets only the JSON text and leaves the form map untouched; postJson decides
     * which of the two is sent.
     */
    public void setRequestData(String requestDataJson) {
        this.requestDataJson = requestDataJson;
    }

    // リクエストデータを文字列として取得（JSON またはフォーム形式）
    public String getRequestString(){
        if(this.postJson)
            return this.getRequestStringJson();
        else
            return this.getRequestStringForm();
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in HashMap iteration order, with keys
     * and values appended unencoded. For example, {a=1, b=2} may give "a=1&b=2" or "b=2&a=1". A
     * null map or an empty one yields "".
     */
    protected String getRequestStringForm(){
        if(this.requestData == null) return "";
        boolean first = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : this.requestData.entrySet()) {
                if(first) {
                    first = false;
                }
                else{
                    sb.append("&");
                }
                sb.append(entry.getKey() +
                        "=" +
                        entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Returns "" when no JSON text has been set, because that is the field's initial value.
     */
    protected String getRequestStringJson(){
        return this.requestDataJson;
    }

    public HashMap<String, String> getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(HashMap<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    public boolean isPostJson() {
        return postJson;
    }

    public void setPostJson(boolean postJson) {
        this.postJson = postJson;
    }
}

/*
 * Holds what came back from one HTTP call: the status code, an error value, headers as
 * name-to-value lists, and the body text. Both constructors allocate their own header map and body
 * buffer. The header argument is copied entry by entry and the body is appended, so later changes
 * to the caller's objects are not seen here. The add methods then merge further headers or append
 * more text.
 */
package ctc.com.gumpremiumclient.Model;

import ctc.com.gumpremiumclient.Def.Errors;

import java.util.HashMap;
import java.util.List;

public class HttpGumResponse {
    protected int statusCode;

    protected Errors.HttpError error;

    protected HashMap<String, List<String>> responseHeader;

    protected StringBuffer responseBody;

    public HttpGumResponse(){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
    }

    public HttpGumResponse(int statusCode, HashMap<String, List<String>> header, StringBuffer body){
        this.responseHeader = new HashMap<>();
        this.responseBody = new StringBuffer();
        this.statusCode = statusCode;
        this.responseHeader.putAll(header);
        this.responseBody.append(body);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public HashMap<String, List<String>> getResponseHeader() {
        return this.responseHeader;
    }

    public void addResponseHeader(HashMap<String, List<String>> header) {
        this.responseHeader.putAll(header);
    }

    /**
     * Returns the live buffer, so anything appended to it changes this response.
     */
    public StringBuffer getResponseBody() {
        return this.responseBody;
    }

    public String getResponseBodyString() {
        return this.responseBody.toString();
    }

    public void addResponseBody(String body) {
        this.responseBody.append(body);
    }

    public Errors.HttpError getError() {
        return error;
    }

    public void setError(Errors.HttpError error) {
        this.error = error;
    }
}

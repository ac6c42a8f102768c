/*
 * Builds the file name and path parameters for an error-log upload and judges the result by HTTP
 * status alone, without reading a body.
 */
package ctc.com.gumpremiumclient.Logic;

import ctc.com.gumpremiumclient.Model.HttpErrorLogUploadRequest;
import ctc.com.gumpremiumclient.Model.HttpErrorLogUploadResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.R;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * エラーログアップロードヘルパークラス
 */
public class HttpErrorLogUploadHelper extends HttpBaseHelper {
   private final static String TAG = "HttpErrorLogUploadHlp";

    private static String path;
    private static String fileName;


    /**
     * Both values are placed under their ParamKey names exactly as given.
     */
    public static HashMap<String, String> CreateRequest(
            String fileName,
            String filePath) {
        HashMap<String, String> request = new HashMap<String, String>();

        request.put(HttpErrorLogUploadRequest.ParamKey.FileName.getKey(), fileName);
        request.put(HttpErrorLogUploadRequest.ParamKey.Path.getKey(), filePath);

        return request;
    }


    public static HttpGumError ParseResponse(HttpErrorLogUploadResponse response) {

        HttpGumError error = new HttpGumError();

        // response must not be null, since its status is read with no prior check.
        int responseCode = response.getStatusCode();
        // 200, 201 and 204 all count as success and leave the string id at -1.
        if ((responseCode == HttpURLConnection.HTTP_OK) ||
                (responseCode == HttpURLConnection.HTTP_CREATED) ||
                (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
                ) {

            error.setErrorStringId(-1);

        } else {
            // Any other status, for example 302 or 413, is reported with the generic
            // upload-failure string.
            error.setErrorStringId(R.string.error_file_upload);
        }


        return error;
    }
}

/*
 * Serializes a list of farms and their location points into the JSON text sent for farm
 * registration, and checks the server's reply. CreateRequest writes that JSON by hand into a
 * StringBuffer, escapes every value through toJsonString and sends all values, coordinates
 * included, as JSON strings. ParseResponse runs the same ordered checks as the other helpers:
 * transport error, null response, empty body, HTTP status, then resultCode. It reads no data from
 * the body, so its only output is the HttpGumError. init sets up the static searchResults list.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.Farm;
import ctc.com.gumpremiumclient.DB.FarmLocation;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpFarmEntryResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFarmEntryHelper extends HttpBaseHelper {

    private static final String TAG = "HttpFarmEntryHelper";

    /**
     * Static list of result maps, null until init runs.
     */
    public static List<HashMap<String, Object>> searchResults;

    /**
     * 初期化. <br/>
     *
     */
    public static void init() {
        // Assigns a fresh list, so entries from earlier use are no longer reachable through this
        // field.
        searchResults = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * リクエスト作成. <br/>
     *
     * @param farmList 圃場リスト
     * @param loginId  加工場ユーザーID
     * @return HTTPリクエスト
     */
    public static String CreateRequest(List<Farm> farmList, String loginId) {

        // The newlines and indentation are ordinary JSON whitespace and carry no meaning to a
        // parser.
        StringBuffer requestParams = new StringBuffer(
                "{\n"
        );

        // The login id is escaped like every other value; a null id is sent as the text null
        // inside quotes, not as a JSON null.
        requestParams.append("  \"loginId\":\"" + toJsonString(loginId) + "\",\n");

        // 圃場情報をJSONデータにセット
        requestParams.append("  \"data\":[\n");
        // The flag puts a comma before every farm object except the first. Two farms produce {...}
        // , {...}, and an empty farmList produces an empty data array.
        boolean isFarmEntryTop = true;
        for (Farm farmEntry : farmList) {
            if (!isFarmEntryTop) {
                requestParams.append("    ,\n");
            }
            requestParams.append("    {\n");
            requestParams.append("      \"smallholderId\":\"" + toJsonString(farmEntry.smallholderUserId) + "\",\n");
            requestParams.append("      \"farmSub\":\"" + toJsonString(farmEntry.farmSub) + "\",\n");
            requestParams.append("      \"farmName\":\"" + toJsonString(farmEntry.farmName) + "\",\n");
            // The areaId value is sent under the key farmDimention.
            requestParams.append("      \"farmDimention\":\"" + toJsonString(farmEntry.areaId) + "\",\n");
            requestParams.append("      \"dataSub\":[\n");

            // 圃場座標情報をJSONデータにセット
            boolean isFarmLocationTop = true;
            // Locations use the same leading-comma scheme, so a farm with no locations gets an
            // empty dataSub array.
            for (FarmLocation farmLocation : farmEntry.locations) {
                if (!isFarmLocationTop) {
                    requestParams.append("      ,\n");
                }
                requestParams.append("      {\n");
                requestParams.append("        \"registNo\":\"" + toJsonString(farmLocation.registNo) + "\",\n");
                requestParams.append("        \"latitude\":\"" + toJsonString(farmLocation.latitude) + "\",\n");
                requestParams.append("        \"longitude\":\"" + toJsonString(farmLocation.longitude) + "\",\n");
                // The last field has no trailing comma, which keeps each location object valid
                // JSON.
                requestParams.append("        \"acquisitionDatetime\":\"" + toJsonString(farmLocation.locationRegistDate) + "\"\n");
                requestParams.append("      }\n");

                isFarmLocationTop = false;
            }
            requestParams.append("      ]\n");
            requestParams.append("    }\n");

            isFarmEntryTop = false;
        }
        requestParams.append("  ]\n");

        requestParams.append("}");

        return requestParams.toString();
    }

    // 値をJSON文字列リテラルの中身としてエスケープする（nullは"null"のまま）
    private static String toJsonString(Object value) {
        // For the value 12.5, quote yields "12.5" and the substring drops the first and last
        // characters, leaving 12.5. Quotes, backslashes and control characters inside the text
        // come back escaped, so the quotes the caller adds around the result still form one valid
        // JSON string.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }


    /**
     * エラーチェック及び、レスポンス内容をメンバ変数にセットする. <br/>
     *
     * @param response
     * @return エラー情報(有りの場合）
     */
    public static HttpGumError ParseResponse(HttpFarmEntryResponse response) {

        // A single error object is reused through every check; a string id of -1 means parsing may
        // continue.
        HttpGumError error = new HttpGumError();

        // 送信中のエラー
        error.setErrorStringId(HttpErrorToStringId(response));
        // Any id other than -1 from the base helper's transport check is returned here unchanged.
        if (-1 != error.getErrorStringId()) {
            return error;	// メッセージ表示
        }


        //結果が有れば解析する
        if (response == null) {
            Log.d(TAG, "引数がありません");
            // A null response reaching this point is thrown, not converted into an error object.
            throw new NullPointerException("'response' parameter is null");
        }
        // An empty body is reported as OtherError, with the error text set to the numeric code
        // rather than the enum name.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.FarmEntryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.FarmEntryErrorStringIdMap.get(Errors.FarmEntryError.OtherError.getErrorCode()));
            return error;
        }

        //HTTPレスポンスエラー
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.FarmEntryError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.FarmEntryErrorStringIdMap.get(Errors.FarmEntryError.OtherError.getErrorCode()));
            return error;
        }

        // Inside this block a JSONException becomes SystemError and any other exception becomes
        // OtherError.
        try {
            // JSON daeta parse
            GumJSONObject jsonObj = HttpBaseHelper.parseGumJsonData(response.getResponseBodyString());

            // エラーチェック
            String resultCode = jsonObj.getString(HttpFarmEntryResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.FarmEntryError.SystemError.toString());
                error.setErrorStringId(Errors.FarmEntryErrorStringIdMap.get(Errors.FarmEntryError.SystemError.getErrorCode()));
                return error;
            }

            // A result code that is not a key of the string-id map is treated as SystemError, the
            // same as a missing code.
            Integer errorStringId = Errors.FarmEntryErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.FarmEntryError.SystemError.toString());
                error.setErrorStringId(Errors.FarmEntryErrorStringIdMap.get(Errors.FarmEntryError.SystemError.getErrorCode()));
                return error;
            }
            error.setErrorStringId(errorStringId);
            // The error text is the enum name for the code, and the string id comes from the map
            // lookup above.
            error.setError((Errors.FarmEntryError.toEnum(jsonObj.getString(HttpFarmEntryResponse.ParamKey.ResultCode.getKey()))).toString());
            // Because the body carries nothing else to read, the -1 case and the other case both
            // end with this same object; the other ids are simply returned earlier.
            if (-1 != error.getErrorStringId()) {
                return error;	// メッセージ表示
            }

        } catch (JSONException e) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.FarmEntryError.SystemError.toString());
            error.setErrorStringId(Errors.FarmEntryErrorStringIdMap.get(Errors.FarmEntryError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            // その他例外
            Log.d(TAG, String.valueOf(e.getMessage()));	// 内部用
            error.setError(Errors.FarmEntryError.OtherError.toString());			// 呼び出し元に返す
            error.setErrorStringId(Errors.FarmEntryErrorStringIdMap.get(Errors.FarmEntryError.OtherError.getErrorCode()));
            return error;
        }

        // Reached only when the result code maps to -1, so the caller sees string id -1 with the
        // matching enum name.
        return error;
    }
}

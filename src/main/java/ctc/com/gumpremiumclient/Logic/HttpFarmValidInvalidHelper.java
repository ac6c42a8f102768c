/*
 * Builds the JSON request that sends valid/invalid flags for farms under a login ID, and turns the
 * server's reply into an HttpGumError. CreateRequest assembles the body by string concatenation
 * from Farm records. ParseResponse checks, in order, the base helper's error mapping, the response
 * body, the HTTP status and finally the resultCode in the JSON, stopping at the first check that
 * decides the outcome. The static searchResults list is shared by every caller and is replaced by
 * init.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.DB.Farm;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpFarmValidInvalidResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HttpFarmValidInvalidHelper extends HttpBaseHelper {
    private static final String TAG = "HttpFarmValidInvalidHelper";

    /**
     * Static list shared by all callers of this class; it stays null until init runs, since it has
     * no initializer.
     */
    public static List<HashMap<String, Object>> searchResults;

    /**
     * Discards any earlier entries by assigning a new empty list rather than clearing the old one.
     */
    public static void init() {
        searchResults = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * リクエストを作成します。
     */
    public static String CreateRequest(List<Farm> farmList, String loginId) {

        // The JSON is written by hand with two-space indentation per level, and each value is
        // wrapped in quotes exactly as it comes from loginId or the Farm fields.
        StringBuffer result = new StringBuffer("{\n");
        //ユーザID
        result.append("  \"loginId\":\"" + loginId + "\",\n");
        result.append("  \"data\":[\n");

        // 要求データの取得
        boolean first = true;
        // An empty farmList produces a data array with no elements, with the opening and closing
        // bracket lines following each other directly.
        for (Farm item : farmList) {

            // 配列の2つ目以降の場合は区切り文字をセットします。
            if (!first) {
                // The comma goes before every element except the first, so two farms give one
                // object, a comma line, then the second object, with no trailing comma.
                result.append("    ,\n");
            }

            result.append("    {\n");
            result.append("      \"smallholderId\":\"" + item.smallholderUserId + "\",\n");
            result.append("      \"farmSub\":\"" + item.farmSub + "\",\n");
            // invalidFlag is the last key of the object, so its line carries no comma.
            result.append("      \"invalidFlag\":\"" + item.invalidFlag + "\"\n");
            result.append("    }\n");

            first = false;
        }

        result.append("  ]\n");
        result.append("}");

        return result.toString();
    }

    /**
     * レスポンスデータを解析し、必要な情報を返します。
     * @return HttpGumError
     */
    public static HttpGumError ParseResponse(HttpFarmValidInvalidResponse response)
    {
        // エラー情報
        HttpGumError error = new HttpGumError();
        // HttpErrorToStringId comes from the base helper; any value other than -1 is taken as an
        // already decided error and returned before the body is examined.
        error.setErrorStringId(HttpErrorToStringId(response));

        // システムエラーの場合、ここで処理終了
        if (-1 != error.getErrorStringId())
            return error;

        // 引数チェック
        if (response == null) {
            // Unlike the approval helper, a null response here ends in a NullPointerException
            // rather than an error result.
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        } else if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.FarmValidInvalidError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.FarmValidInvalidErrorStringIdMap.get(Errors.FarmValidInvalidError.OtherError.getErrorCode()));
            return error;
        }

        // HTTPのレスポンスコードが200以外の場合
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            // Checked after the body check, so an empty body with a non-200 status goes through
            // the body branch; both branches set the same OtherError code and string ID.
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.FarmValidInvalidError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.FarmValidInvalidErrorStringIdMap.get(Errors.FarmValidInvalidError.OtherError.getErrorCode()));
            return error;
        }

        try {
            // レスポンスボディ - Jsonデータ
            GumJSONObject json = parseGumJsonData(response.getResponseBodyString());

            // 情報の取得
            String resultCode = json.getString(HttpFarmValidInvalidResponse.ParamKey.ResultCode.getKey());

            // A missing resultCode and one absent from FarmValidInvalidErrorStringIdMap both end
            // as SystemError; only a code found in the map is passed through as-is.
            if (null == resultCode) {
                // 無効なデータの場合
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.FarmValidInvalidError.SystemError.toString());
                error.setErrorStringId(Errors.FarmValidInvalidErrorStringIdMap.get(Errors.FarmValidInvalidError.SystemError.getErrorCode()));
            } else {
                // The map is keyed by the raw resultCode string; its entry gives the string
                // resource ID, while toEnum turns the same code into the enum whose name setError
                // stores.
                Integer errorStrId = Errors.FarmValidInvalidErrorStringIdMap.get(resultCode);
                if (null == errorStrId) {
                    // ResultCodeが定義されていない
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                    error.setError(Errors.FarmValidInvalidError.SystemError.toString());
                    error.setErrorStringId(Errors.FarmValidInvalidErrorStringIdMap.get(Errors.FarmValidInvalidError.SystemError.getErrorCode()));
                } else {
                    error.setErrorStringId(errorStrId);
                    error.setError(Errors.FarmValidInvalidError.toEnum(json.getString(HttpFarmValidInvalidResponse.ParamKey.ResultCode.getKey())).toString());
                    error.getErrorStringId();
                }
            }

        } catch (JSONException e) {
            // レスポンスボディが解析できず
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.FarmValidInvalidError.SystemError.toString());
            error.setErrorStringId(Errors.FarmValidInvalidErrorStringIdMap.get(Errors.FarmValidInvalidError.SystemError.getErrorCode()));
        } catch (Exception e) {
            // 想定外例外
            Log.d(TAG, String.valueOf(e.getMessage()));
            // Any exception other than JSONException raised while parsing or mapping the body is
            // reported as OtherError rather than SystemError.
            error.setError(Errors.FarmValidInvalidError.OtherError.toString());
            error.setErrorStringId(Errors.FarmValidInvalidErrorStringIdMap.get(Errors.FarmValidInvalidError.OtherError.getErrorCode()));
        }

        return error;
    }


}

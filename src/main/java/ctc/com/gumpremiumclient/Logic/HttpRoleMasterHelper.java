/*
 * Turns the role-master reply into a list of role strings held in the static roleList. init must
 * run before ParseResponse: it creates the list, and ParseResponse only appends to it. If init has
 * never run, roleList is null, and the first add throws a NullPointerException that the generic
 * catch reports as OtherError. The same ordered checks as the other helpers apply (base check,
 * body, HTTP status, resultCode, role array), and the first failure is returned. This helper has
 * no request builder.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpRoleMasterResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 電話番号役職取得API Helperクラス
 */
public class HttpRoleMasterHelper extends HttpBaseHelper {

    /* TAG */
    private static final String TAG = "HttpRoleMasterHelper";

    /**
     * 電話番号役職
     */
    public static List<String> roleList;

    /**
     * roleListの初期化
     */
    public static void init() {
        // roleListの初期化
        roleList = new ArrayList<String>();
    }

    /**
     * HTTPレスポンスを役職データに反映
     *
     * @param response HTTPレスポンス結果
     * @return 処理結果（エラー情報）
     */
    public static HttpGumError ParseResponse(HttpRoleMasterResponse response) {
        GumJSONObject gumJSONObject = null;
        HttpGumError httpGumError = new HttpGumError();

        // 基本的なエラーチェック
        int error = HttpErrorToStringId(response);
        // -1 from the base check means proceed; any other value is returned directly as the error
        // string id.
        httpGumError.setErrorStringId(error);
        if(-1 != error) {
            return httpGumError;
        }

        // responseの状態チェック
        if(response == null) {
            // Reached only if the base check returned -1 for a null response; the method throws
            // here instead of returning an error.
            Log.d(TAG, "\u5f15\u6570\u304c\u3042\u308a\u307e\u305b\u3093");
            throw new NullPointerException("'response' parameter is null");
        }
        // A missing or empty body and a non-200 status become OtherError before any JSON is read.
        if(response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
            httpGumError.setError(Errors.GetRoleMasterError.OtherError.getErrorCode().toString());
            httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.OtherError.getErrorCode()));
            return httpGumError;
        }
        if(HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTP\u30ec\u30b9\u30dd\u30f3\u30b9\u30a8\u30e9\u30fc\u3002status code=" + response.getStatusCode());
            httpGumError.setError(Errors.GetRoleMasterError.OtherError.getErrorCode().toString());
            httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.OtherError.getErrorCode()));
            return httpGumError;
        }

        // データ変換
        try {
            // GumResponseをパース
            gumJSONObject = parseGumJsonData(response.getResponseBodyString());

            // GumResponse:resultCodeを使用してデータかエラーかを判断
            String resultCode = gumJSONObject.getString(HttpRoleMasterResponse.ParamKey.ResultCode.getKey());
            // A missing resultCode, or one absent from GetRoleMasterErrorStringIdMap, is treated
            // as a malformed reply (SystemError).
            if(resultCode == null) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bresultCode\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.GetRoleMasterError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.SystemError.getErrorCode()));
                return httpGumError;
            }
            Integer errorStringId = Errors.GetRoleMasterErrorStringIdMap.get(resultCode);
            if(errorStringId == null) {
                Log.d(TAG, "resultCode\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u306a\u3044\u5024\u3067\u3059\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.GetRoleMasterError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.SystemError.getErrorCode()));
                return httpGumError;
            }
            // Parsing continues only when the result code maps to string id -1; any other mapped
            // id is returned as the error.
            httpGumError.setErrorStringId(errorStringId);
            httpGumError.setError(Errors.GetRoleMasterError.toEnum(gumJSONObject.getString(HttpRoleMasterResponse.ParamKey.ResultCode.getKey())).toString());
            // エラーの場合は、以降の処理は行わない
            if(-1 != httpGumError.getErrorStringId()) {
                return httpGumError;
            }

            // GumResponse:dataをパース
            JSONArray jsonArrayData = gumJSONObject.getJSONArray(HttpRoleMasterResponse.ParamKey.PhoneRoleData.getKey());
            // The roles are read from the PhoneRoleData key rather than a generic data key. If
            // that array is missing, the result is SystemError.
            if(jsonArrayData == null) {
                Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u306bdata\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
                httpGumError.setError(Errors.GetRoleMasterError.SystemError.toString());
                httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.SystemError.getErrorCode()));
                return httpGumError;
            }

            // Each element yields one PhoneRole string, appended in array order with duplicates
            // kept: elements "A", "A" add two entries. Repeated calls without init keep appending
            // to the same list.
            for (int ii = 0; ii < jsonArrayData.length(); ii++) {
                GumJSONObject gumJSONObjectData = parseGumJsonData(jsonArrayData.getString(ii));

                // 役職
                String roleStr = gumJSONObjectData.getString(HttpRoleMasterResponse.ParamKey.PhoneRole.getKey());
                roleList.add(roleStr);
            }

        } catch (JSONException e) {
            // A JSONException becomes SystemError. Roles added before the failure remain in
            // roleList.
            Log.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u30dc\u30c7\u30a3\u304c\u89e3\u6790\u3067\u304d\u307e\u305b\u3093\u3002data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            httpGumError.setError(Errors.GetRoleMasterError.SystemError.toString());
            httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.SystemError.getErrorCode()));
            return httpGumError;
        } catch (Exception e) {
            // Any other exception becomes OtherError, including the NullPointerException raised
            // when roleList was never created by init.
            Log.d(TAG, String.valueOf(e.getMessage()));
            httpGumError.setError(Errors.GetRoleMasterError.OtherError.toString());
            httpGumError.setErrorStringId(Errors.GetRoleMasterErrorStringIdMap.get(Errors.GetRoleMasterError.OtherError.getErrorCode()));
            return httpGumError;
        }

        // 正常終了
        return httpGumError;
    }
}

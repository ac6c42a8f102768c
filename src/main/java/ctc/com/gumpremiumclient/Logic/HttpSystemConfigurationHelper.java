/*
 * Reads the system configuration master reply and, on success, appends one map per configuration
 * row to the shared static list systemConfigurations. ParseResponse runs ordered checks: the
 * shared HTTP error check, then null, then an empty body, then the status, then the resultCode. It
 * reads the data array only when the mapped resultCode id is -1. init() must have created the list
 * first. ParseResponse never clears the list, so rows from earlier replies stay until init() runs
 * again.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors.SystemConfigurationMasterError;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpSystemConfigurationResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import static ctc.com.gumpremiumclient.Def.Errors.HttpSystemConfigurationErrorIdMap;

public class HttpSystemConfigurationHelper extends HttpBaseHelper{
    private final static String TAG = HttpSystemConfigurationHelper.class.getSimpleName();

    /**
     * Each entry maps six field names to their string values: deviceCategory, category, keyName,
     * value1, value2 and value3. The field is null until init() runs.
     */
    public static List<HashMap<String, Object>> systemConfigurations;

    /**
     * Replaces the list with a new one rather than clearing it, so a reference taken earlier keeps
     * the old rows.
     */
    public static void init() {
        systemConfigurations = new ArrayList<>();
    }

    /**
     * The returned error's string id reflects the first check that fails; rows are added to
     * systemConfigurations only on the path where every check passes.
     */
    public static HttpGumError ParseResponse(HttpGumResponse response) {
        HttpGumError retGumError = new HttpGumError();

        //共通のエラーかチェック
        retGumError.setErrorStringId(HttpErrorToStringId(response));
        // -1 here means the shared check found nothing; any other id is returned before the body
        // is read.
        if (-1 != retGumError.getErrorStringId()) {
            return retGumError;
        }

        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            //レスポンスボディが存在しない場合、その他のエラーとみなす
            Log.d(TAG, "レスポンスボディが存在しません");
            retGumError.setError(SystemConfigurationMasterError.OtherError.getErrorCode().toString());
            retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.OtherError.getErrorCode()));
            return retGumError;
        }

        // Any status but 200 becomes OtherError. The empty-body check runs first, so an empty 500
        // reply already ended as OtherError in the branch above.
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            //HTTPレスポンスエラーの場合、その他のエラーとみなす
            Log.d(TAG, "HTTPレスポンスエラー。" + "status code=" + response.getStatusCode());
            retGumError.setError(SystemConfigurationMasterError.OtherError.getErrorCode().toString());
            retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.OtherError.getErrorCode()));
            return retGumError;
        }

        try{
            // Parsed with the shared GumJSONObject. The null checks after its getString and
            // getJSONArray calls send a null result to SystemError.
            GumJSONObject jsonResponse = HttpBaseHelper.parseGumJsonData(response.getResponseBodyString());

            //レスポンスから各項目の値を取得する
            String resultCode = jsonResponse.getString(HttpSystemConfigurationResponse.ParamKey.ResultCode.getKey());
            if(null == resultCode) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。" + "data=" + response.getResponseBodyString());
                retGumError.setError(SystemConfigurationMasterError.SystemError.toString());
                retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.SystemError.getErrorCode()));
                return retGumError;
            }

            // A code that is not a key of HttpSystemConfigurationErrorIdMap becomes SystemError.
            Integer errorStringId = HttpSystemConfigurationErrorIdMap.get(resultCode);
            if(null == errorStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。" + "data=" + response.getResponseBodyString());
                retGumError.setError(SystemConfigurationMasterError.SystemError.toString());
                retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.SystemError.getErrorCode()));
                return retGumError;
            }

            retGumError.setErrorStringId(errorStringId);
            retGumError.setError(SystemConfigurationMasterError.toEnum(jsonResponse.getString(HttpSystemConfigurationResponse.ParamKey.ResultCode.getKey())).toString());

            // A mapped id of -1 is the success marker. If the reply's code maps to -1, the loop
            // below fills the list; any other mapped id returns here with no rows added.
            if(-1 != retGumError.getErrorStringId()) {
                return retGumError;
            }

            JSONArray arrayJsonResponse = jsonResponse.getJSONArray(HttpSystemConfigurationResponse.ParamKey.data.getKey());
            if(null == arrayJsonResponse) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。" + "data=" + response.getResponseBodyString());
                retGumError.setError(SystemConfigurationMasterError.SystemError.toString());
                retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.SystemError.getErrorCode()));
                return retGumError;
            }

            HashMap<String, Object> row;
            // Each element is taken as its JSON text through getString(i), parsed again into a
            // GumJSONObject, then copied field by field, reusing the same key variable for each
            // field name.
            for(int i = 0; i < arrayJsonResponse.length(); i++) {
                GumJSONObject jsonOfRow = HttpBaseHelper.parseGumJsonData(arrayJsonResponse.getString(i));
                row = new HashMap<>();

                String key = HttpSystemConfigurationResponse.ParamKey.deviceCategory.getKey();
                row.put(key, jsonOfRow.getString(key));

                key = HttpSystemConfigurationResponse.ParamKey.category.getKey();
                row.put(key, jsonOfRow.getString(key));

                key = HttpSystemConfigurationResponse.ParamKey.keyName.getKey();
                row.put(key, jsonOfRow.getString(key));

                key = HttpSystemConfigurationResponse.ParamKey.value1.getKey();
                row.put(key, jsonOfRow.getString(key));

                key = HttpSystemConfigurationResponse.ParamKey.value2.getKey();
                row.put(key, jsonOfRow.getString(key));

                key = HttpSystemConfigurationResponse.ParamKey.value3.getKey();
                row.put(key, jsonOfRow.getString(key));

                // Rows are appended one at a time, so if a later element fails to parse, the rows
                // before it stay in the list even though an error is returned.
                systemConfigurations.add(row);
            }

            return retGumError;
        }catch (JSONException jsonEx) {
            Log.d(TAG, "レスポンスボディが解析できません。" + "data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(jsonEx));
            retGumError.setError(SystemConfigurationMasterError.SystemError.toString());
            retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.SystemError.getErrorCode()));
            return retGumError;
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            retGumError.setError(SystemConfigurationMasterError.OtherError.toString());
            retGumError.setErrorStringId(HttpSystemConfigurationErrorIdMap.get(SystemConfigurationMasterError.OtherError.getErrorCode()));
            return retGumError;
        }
    }
}

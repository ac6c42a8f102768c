/*
 * Parses the organization list response into an HttpGumError and fills the static organizationList
 * with organization names. ParseResponse uses the same check order as the other helpers: the base
 * helper's status mapping, an empty body, a non-200 status, then the result code. Only when the
 * result code maps to a string ID of -1 does it go on to read the data array. It reparses each
 * element and appends that element's organization name. init must run before ParseResponse,
 * because the list is created only there and names are only ever appended.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpOrganizationResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 法人情報一覧取得APIヘルパ
 */
public class HttpOrganizationHelper extends HttpBaseHelper {
    private static final String TAG = "HttpOrganizationHelper";
    /**
     * Organization names, appended in the order of the data array. The field stays null until init
     * creates the list. It is never cleared here, so calling ParseResponse twice without init in
     * between collects names from both responses.
     */
    public static List<String> organizationList;

    public static void init() {
        organizationList = new ArrayList<>();
    }

    public static HttpGumError ParseResponse(HttpOrganizationResponse response) {
        HttpGumError error = new HttpGumError();

        // A value of -1 from the base helper means no transport-level failure was found, so
        // parsing continues; any other value is returned unchanged.
        error.setErrorStringId(HttpErrorToStringId(response));
        if (-1 != error.getErrorStringId()) {
            return error;
        }

        // A null response first passes through the base helper. It is only thrown on here if that
        // helper returned -1.
        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        // An empty body and a non-200 status both yield OtherError, with the error code string as
        // the error text.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.OrganizationMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.OtherError.getErrorCode()));
            return error;

        }
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.OrganizationMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.OtherError.getErrorCode()));
            return error;
        }
        try {
            GumJSONObject json = parseGumJsonData(response.getResponseBodyString());
            String resultCode = json.getString(HttpOrganizationResponse.ParamKey.ResultCode.getKey());

            if (null == resultCode) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.OrganizationMasterError.SystemError.toString());
                error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.SystemError.getErrorCode()));
                return error;
            }

            // A result code that is absent from OrganizationMasterErrorIdMap is treated as a
            // SystemError.
            Integer errorStringId = errorStringId = Errors.OrganizationMasterErrorIdMap.get(resultCode);
            if (null == errorStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.OrganizationMasterError.SystemError.toString());
                error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.SystemError.getErrorCode()));
                return error;
            }
            error.setErrorStringId(errorStringId);
            error.setError(Errors.OrganizationMasterError.toEnum(json.getString(HttpOrganizationResponse.ParamKey.ResultCode.getKey())).toString());
            // -1 acts as the success string ID. Any other mapped ID is a failure reported by the
            // server, so the method returns before the data array is read, leaving the list
            // unchanged.
            if (-1 != error.getErrorStringId()) {
                return error;
            }

            JSONArray jsonData = json.getJSONArray(HttpOrganizationResponse.ParamKey.Data.getKey());
            // A null data array is a SystemError. An empty array adds nothing and returns the
            // success error object.
            if (null == jsonData) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.OrganizationMasterError.SystemError.toString());
                error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.SystemError.getErrorCode()));
                return error;
            }
            // Each element is read as a string and parsed again as an object. If a later element
            // fails, the names added from earlier elements stay in the list while the call returns
            // an error.
            for (int i = 0; i < jsonData.length(); i++) {
                GumJSONObject curJson = parseGumJsonData(jsonData.getString(i));
                String organizationName =curJson.getString(HttpOrganizationResponse.ParamKey.OrganizationName.getKey());
                organizationList.add(organizationName);
            }

        } catch (JSONException ex) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(ex));
            error.setError(Errors.OrganizationMasterError.SystemError.toString());
            error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.SystemError.getErrorCode()));
            return error;
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
            error.setError(Errors.OrganizationMasterError.OtherError.toString());
            error.setErrorStringId(Errors.OrganizationMasterErrorIdMap.get(Errors.OrganizationMasterError.OtherError.getErrorCode()));
        }

        return error;
    }

}

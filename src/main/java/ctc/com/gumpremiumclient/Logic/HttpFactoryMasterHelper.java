/*
 * Builds the query parameters for the factory master request and turns its reply into a list of
 * factory names. CreateRequest returns a one-entry parameter map holding the login id.
 * ParseResponse checks in order the transport error, a null response, an empty body, the HTTP
 * status, the resultCode field and finally the data array, and returns an HttpGumError at the
 * first failure. On success the names are appended to the shared static factoryList. init must be
 * called before ParseResponse so that the list exists, and again whenever a fresh list is wanted,
 * because parsing only appends.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpFactoryMasterResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpMessageInfoRequest;
import ctc.com.gumpremiumclient.Model.HttpMessageInfoResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpFactoryMasterHelper extends HttpBaseHelper {
    private static final String TAG = "HttpFactoryMasterHelper";

    /** 検索結果を元に作成された加工場リスト */
    public static List<String> factoryList;

    /**
     * 初期化. <br/>
     *
     */
    public static void init() {
        // Assigns a new list rather than clearing the old one, so anyone still holding the
        // previous list keeps its contents.
        factoryList = new ArrayList<>();
    }

    /**
     * リクエスト作成. <br/>
     *
     * @param loginId 加工場ユーザーID
     * @return HTTPリクエスト
     */
    public static HashMap<String, String> CreateRequest(String loginId) {

        HashMap<String, String> requestParams = new HashMap<String, String>();

        // 各項目をセット
        if (HttpMessageInfoRequest.ParamKey.LoginId.getKey() != "") {
            // The login id is stored as given, so a null id becomes a null value in the map.
            requestParams.put(HttpMessageInfoRequest.ParamKey.LoginId.getKey(), loginId);
        }

        return requestParams;
    }

    /**
     * エラーチェック及び、レスポンス内容をメンバ変数にセットする. <br/>
     *
     * @param response
     * @return エラー情報(有りの場合）
     */
    public static HttpGumError ParseResponse(HttpFactoryMasterResponse response) {

        // A single error object is carried through every step, and its string id also works as the
        // continue flag: -1 lets parsing go on, and any other value is returned for display.
        HttpGumError error = new HttpGumError();

        // 送信中のエラー
        error.setErrorStringId(HttpErrorToStringId(response));
        // Any id other than -1 from the base helper's transport check ends parsing here with that
        // id.
        if (-1 != error.getErrorStringId()) {
            return error;	// メッセージ表示
        }


        //結果が有れば解析する
        if (response == null) {
            Log.d(TAG, "引数がありません");
            // A null response that gets past the transport check is thrown as a
            // NullPointerException rather than returned as an error object.
            throw new NullPointerException("'response' parameter is null");
        }
        // An empty body and a non-200 status are both reported as OtherError, with the error text
        // set to the code value itself.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.GetFactoryMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.OtherError.getErrorCode()));
            return error;
        }

        //HTTPレスポンスエラー
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.GetFactoryMasterError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.OtherError.getErrorCode()));
            return error;
        }

        // From here on, a JSONException is reported as SystemError and any other exception as
        // OtherError.
        try {
            // JSON daeta parse
            GumJSONObject jsonObj = HttpBaseHelper.parseGumJsonData(response.getResponseBodyString());

            // エラーチェック
            String resultCode = jsonObj.getString(HttpMessageInfoResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.GetFactoryMasterError.SystemError.toString());
                error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.SystemError.getErrorCode()));
                return error;
            }

            // A resultCode with no entry in the string-id map is handled like a missing one and
            // reported as SystemError.
            Integer errorStringId = Errors.GetFactoryMasterErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.GetFactoryMasterError.SystemError.toString());
                error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.SystemError.getErrorCode()));
                return error;
            }
            error.setErrorStringId(errorStringId);
            // The error text becomes the enum name for the code, while the mapped string id
            // decides below whether parsing stops.
            error.setError((Errors.GetFactoryMasterError.toEnum(jsonObj.getString(HttpMessageInfoResponse.ParamKey.ResultCode.getKey()))).toString());
            // Only a code whose mapped id is -1 lets parsing go on to the data array.
            if (-1 != error.getErrorStringId()) {
                return error;	// メッセージ表示
            }

            // 加工場リストの解析
            JSONArray dataList = jsonObj.getJSONArray(HttpMessageInfoResponse.ParamKey.data.getKey());
            if (dataList == null) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.GetFactoryMasterError.SystemError.toString());
                error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.SystemError.getErrorCode()));
                return error;
            }
            // Each array element is read as text and parsed again into its own object; an
            // exception part-way through leaves the names already added in factoryList.
            for (int i = 0; i < dataList.length(); i++) {
                GumJSONObject factoryData = HttpBaseHelper.parseGumJsonData(dataList.getString(i));

                String factoryName = factoryData.getString(HttpFactoryMasterResponse.ParamKey.Name.getKey()); // 加工場名

                // 取得結果を加工場リストへセット
                factoryList.add(factoryName);
            }

        } catch (JSONException e) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.GetFactoryMasterError.SystemError.toString());
            error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            // その他例外
            Log.d(TAG, String.valueOf(e.getMessage()));	// 内部用
            error.setError(Errors.GetFactoryMasterError.OtherError.toString());			// 呼び出し元に返す
            error.setErrorStringId(Errors.GetFactoryMasterErrorStringIdMap.get(Errors.GetFactoryMasterError.OtherError.getErrorCode()));
            return error;
        }

        // Success returns the same object with string id -1 and the enum name of the result code.
        return error;
    }
}

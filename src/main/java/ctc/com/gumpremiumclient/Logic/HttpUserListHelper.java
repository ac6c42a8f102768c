/*
 * Builds the search and sort parameter map for the user list request and parses the reply into an
 * HttpGumError plus rows of user data. After the shared HttpErrorToStringId check and the body and
 * status checks, ParseResponse reads resultCode from the JSON body and maps it through
 * Errors.UserListErrorStringIdMap. For resultCode "501", or when the mapped string ID is -1, it
 * reads the data array and appends one HashMap per user to the static searchResults list. That
 * list must exist before ParseResponse runs, so init has to be called first.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserListRequest;
import ctc.com.gumpremiumclient.Model.HttpUserListResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * HTTP通信の「ユーザ一覧要求(スマホ→サーバ)」の処理を実現するヘルパクラスです。
 */
public class HttpUserListHelper extends HttpBaseHelper{

    // ログ出力用
    private static final String TAG = HttpUserListHelper.class.getSimpleName();

    // ユーザ一覧検索結果
    public static List<HashMap<String, String>> searchResults;

    /**
     * 初期化。メイン処理より、最初に呼び出してください。
     */
    public static void init(){
        // Creates a new empty list instead of clearing the old one, so a reference a caller kept
        // from an earlier search keeps its rows.
        searchResults = new ArrayList<HashMap<String, String>>();
    }

    /**
     * リクエストパラメータを生成します。
     * @param userId ユーザ識別ID
     * @param searchLoginId ログインIDの検索条件
     * @param sortOrderName ユーザ名ソート
     * @param searchName ユーザ名の検索条件
     * @param sortOrderKtpName KTP名称ソート
     * @param searchKtpName KTP名称の検索条件
     * @param searchRole 権限情報の検索条件
     * @param searchState ステータス情報の検索条件
     * @param searchGroup グループ情報の検索条件
     * @param searchLastLoginDateFrom 最終ログイン日時に対する範囲検索_from
     * @param searchLastLoginDateTo 最終ログイン日時に対する範囲検索_to
     * @return リクエストパラメータ
     */
    public static HashMap<String, String> CreateRequest(
            String userId,
            String searchLoginId,
            String sortOrderName,
            String searchName,
            String sortOrderKtpName,
            String searchKtpName,
            String searchRole,
            String searchState,
            String searchGroup,
            String searchLastLoginDateFrom,
            String searchLastLoginDateTo){
        // userId is always put; each of the other ten values is guarded by a check on its key, and
        // no value is checked, so null arguments become entries mapped to null.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put(HttpUserListRequest.ParamKey.UserId.getKey(), userId);

        if(HttpUserListRequest.ParamKey.LoginId.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.LoginId.getKey(), searchLoginId);
        }
        if(HttpUserListRequest.ParamKey.SortOrderName.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.SortOrderName.getKey(), sortOrderName);
        }
        if(HttpUserListRequest.ParamKey.Name.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.Name.getKey(), searchName);
        }
        if(HttpUserListRequest.ParamKey.SortOrderKtpName.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.SortOrderKtpName.getKey(), sortOrderKtpName);
        }
        if(HttpUserListRequest.ParamKey.KtpName.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.KtpName.getKey(), searchKtpName);
        }
        if(HttpUserListRequest.ParamKey.Role.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.Role.getKey(), searchRole);
        }
        if(HttpUserListRequest.ParamKey.Status.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.Status.getKey(), searchState);
        }
        if(HttpUserListRequest.ParamKey.Group.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.Group.getKey(), searchGroup);
        }
        if(HttpUserListRequest.ParamKey.LastLoginDateFrom.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.LastLoginDateFrom.getKey(), searchLastLoginDateFrom);
        }
        if(HttpUserListRequest.ParamKey.LastLoginDateTo.getKey() != ""){
            params.put(HttpUserListRequest.ParamKey.LastLoginDateTo.getKey(), searchLastLoginDateTo);
        }
        return params;
    }

    /**
     * レスポンスのデータを解析します。
     * @param response サーバからのレスポンスをハンドラが解析した結果オブジェクト
     * @return 解析結果のエラー情報
     */
    public static HttpGumError ParseResponse(HttpUserListResponse response){

        HttpGumError result = new HttpGumError();

        // 共通処理の戻り値確認
        result.setErrorStringId(HttpUserListHelper.HttpErrorToStringId(response));
        // Any ID other than -1 from the shared check is returned at once, and no rows are added to
        // searchResults.
        if(-1 != result.getErrorStringId()){
            return result;
        }

        if(null == response){
            // 引数が無い場合は外側でおかしいため、ログ出力してエラーを投げる
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        // パラメータ確認
        if(null == response.getResponseBody() || 0 == response.getResponseBody().length()){
            // レスポンスボディが無い場合
            Log.d(TAG, "レスポンスボディが存在しません");
            result.setError(Errors.UserListError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.OtherError.getErrorCode()));
            return result;

        }else if(HttpsURLConnection.HTTP_OK != response.getStatusCode()){
            // ステータスコードが200以外
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            result.setError(Errors.UserListError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.OtherError.getErrorCode()));
            return result;
        }

        try {
            // Uses parseGumJsonData, whose GumJSONObject also exposes getJSONArray, which the row
            // loop below needs.
            GumJSONObject data = parseGumJsonData(response.getResponseBodyString());

            // 戻り値取得
            String resultCode = data.getString(HttpUserListResponse.ParamKey.ResultCode.getKey());
            if(null == resultCode){
                // ステータスコードは200だが、レスポンスボディに'resultCode'が存在しない場合
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                result.setError(Errors.UserListError.SystemError.toString());
                result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.SystemError.getErrorCode()));
                return result;
            }

            // 'resultCode'から、文言のリソースIDを取得
            Integer stringId = Errors.UserListErrorStringIdMap.get(resultCode);
            if(null == stringId){
                // 不正な'resultCode'が存在する場合、文言が取得できないためエラー
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                result.setError(Errors.UserListError.SystemError.toString());
                result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.SystemError.getErrorCode()));
                return result;
            }

            result.setErrorStringId(stringId);
            result.setError(Errors.UserListError.toEnum(resultCode).toString());

            // resultCodeが"501"、または文言IDが-1の場合のみ検索結果を取得する
            if ("501".equals(resultCode) || -1 == result.getErrorStringId()) {

                // A missing data array is reported as SystemError even though resultCode was
                // accepted, so the caller never gets a success result without the row data.
                JSONArray datas = data.getJSONArray(HttpUserListResponse.ParamKey.Data.getKey());
                if(null == datas){
                    // 検索結果が存在しない場合
                    Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                    result.setError(Errors.UserListError.SystemError.toString());
                    result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.SystemError.getErrorCode()));
                    return result;
                }

                // Rows are appended one by one; if a later row fails to parse, the rows already
                // added stay in searchResults while the result reports an error.
                for(int i = 0; i < datas.length(); i++) {
                    // Each array element is read as a string and parsed again as its own JSON
                    // object, so every element must be a JSON object text.
                    GumJSONObject num_data = parseGumJsonData(datas.getString(i));

                    HashMap<String, String> searchData = new HashMap<String, String>();
                    String paramName;

                    // The same ParamKey string serves as both the JSON field name and the key in
                    // the row map, so callers look up row values by the response key names.
                    paramName = HttpUserListResponse.ParamKey.LoginId.getKey();
                    searchData.put(paramName, num_data.getString(paramName));
                    paramName = HttpUserListResponse.ParamKey.Name.getKey();
                    searchData.put(paramName, num_data.getString(paramName));
                    paramName = HttpUserListResponse.ParamKey.KtpName.getKey();
                    searchData.put(paramName, num_data.getString(paramName));
                    paramName = HttpUserListResponse.ParamKey.Role.getKey();
                    searchData.put(paramName, num_data.getString(paramName));
                    paramName = HttpUserListResponse.ParamKey.Group.getKey();
                    searchData.put(paramName, num_data.getString(paramName));
                    paramName = HttpUserListResponse.ParamKey.Status.getKey();
                    searchData.put(paramName, num_data.getString(paramName));
                    paramName = HttpUserListResponse.ParamKey.LastLoginDate.getKey();
                    // Unlike the other six fields, which are copied as read, the last-login value
                    // is passed through DatetimeUtil.convertUTCToLocalTimeStr before it is stored.
                    String lastLoginDate = DatetimeUtil.convertUTCToLocalTimeStr(num_data.getString(paramName));
                    searchData.put(paramName, lastLoginDate);

                    // searchResults is only ever appended to here; without an earlier init call it
                    // is null, and the NullPointerException is caught below as OtherError.
                    searchResults.add(searchData);
                }
            }

        }catch(JSONException e){
            // JSONパース失敗時、システムエラーとする。
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            result.setError(Errors.UserListError.SystemError.toString());
            result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.SystemError.getErrorCode()));
            return result;

        }catch(Exception e) {
            // 例外発生時、その他異常とする
            Log.d(TAG, String.valueOf(e.getMessage()));
            // An exception thrown partway through the row loop also ends here, and it replaces the
            // code and string ID already set from resultCode.
            result.setError(Errors.UserListError.OtherError.toString());
            result.setErrorStringId(Errors.UserListErrorStringIdMap.get(Errors.UserListError.OtherError.getErrorCode()));
            return result;
        }

        // 正常終了
        return result;
    }
}

/*
 * Builds the login request parameters and turns a login response into an HttpGumError plus static
 * fields holding the parsed user data. ParseResponse first applies the shared HTTP error mapping
 * from HttpBaseHelper. It then checks the body and status code and reads the JSON field by field,
 * returning at the first failed check. An error string id of -1 is the marker that lets parsing go
 * on, and it is what a successful parse returns. Fields are written as they are read, so a failure
 * partway leaves the earlier ones set.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpLoginRequest;
import ctc.com.gumpremiumclient.Model.HttpLoginResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログインAPIヘルパークラス
 */
public  class HttpLoginHelper extends HttpBaseHelper {

    /**
     * Tag for every Log.d line in this class; each log on a failure path includes the raw response
     * body.
     */
    private static final String TAG = "HttpLoginHelper";
    //レスポンスデータ
    public static String resultCode;
    /**
     * Holds an empty string when the response carries JSON null for this key.
     */
    public static String userName;
    /**
     * Not read for result codes 505 to 508, so it keeps whatever value it held before for those
     * codes.
     */
    public static String uniqId;
    /**
     * After a full parse, this is "6", "9", "11" or "13", except for codes 505 and 506, where it
     * is only taken if present.
     */
    public static String role;
    /**
     * Optional, like userFactory: a failed read leaves the previous value in place.
     */
    public static String userOrg;
    public static String userFactory;
    /**
     * Not read for result codes 505 to 508; JSON null is stored as an empty string.
     */
    public static String controlCode;
    /**
     * Must parse as a float for the parse to succeed; permissionVersion has the same rule.
     */
    public static String version;
    public static String permissionVersion;
    public static String assesmentAnswerStatus;
    public static String authorizedToken;

    /**
     * 保持している通信レスポンスをクリアする
     */
    public static void init() {
        // ParseResponse only writes the fields it reaches, so calling this before each parse keeps
        // values from an earlier response out of one that skips those fields.
        resultCode = null;
        userName = null;
        uniqId = null;
        role = null;
        userOrg = null;
        userFactory = null;
        controlCode = null;
        version = null;
        permissionVersion = null;
        assesmentAnswerStatus = null;
        authorizedToken = null;
    }

    /**
     * Paramsの生成
     */
    public static HashMap<String, String> CreateRequest(String loginId, String password) {

        // Holds exactly the two entries, passed through unchanged; a null id or password is stored
        // as a null value, which HashMap allows.
        HashMap<String, String> params = new HashMap<>();

        // リクエストデータを設定
        params.put(HttpLoginRequest.ParamKey.LoginId.getKey(), loginId);
        params.put(HttpLoginRequest.ParamKey.Password.getKey(), password);

        return params;
    }

    /**
     * ログインレスポンスを解析する
     */
    public static HttpGumError ParseResponse(HttpLoginResponse response){

        // A fresh object per call; each return path below sets its string id before returning.
        HttpGumError gumError = new HttpGumError();

        //エラーチェック
        gumError.setErrorStringId(HttpErrorToStringId(response));
        // -1 from the shared mapping means no transport-level error was found; any other id is
        // returned as is.
        if(-1 != gumError.getErrorStringId()) {
            //プロジェクト固有のエラーはない
            return gumError;
        }

        // This throw is outside the try block below, so it reaches the caller instead of becoming
        // an error object.
        if(null == response) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }
        else if(null == response.getResponseBody() || 0 == response.getResponseBody().length()) {
            // An empty body and a non-200 status both map to OtherError, not SystemError.
            Log.d(TAG, "レスポンスボディが存在しません");
            gumError.setError(Errors.LoginError.OtherError.getErrorCode().toString());

            gumError.setErrorStringId(
                    Errors.LoginErrorStringIdMap.get(Errors.LoginError.OtherError.getErrorCode()).intValue());
            return gumError;
        }
        else if(200 != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            gumError.setError(Errors.LoginError.OtherError.getErrorCode().toString());

            gumError.setErrorStringId(
                    Errors.LoginErrorStringIdMap.get(Errors.LoginError.OtherError.getErrorCode()).intValue());
            return gumError;
        }

        try {
            // Every getString below throws JSONException when its key is absent, which the catch
            // at the end turns into SystemError.
            JSONObject _obj = parseJsonData(response.getResponseBodyString());

            boolean isDefect = false;
            //変数の代入
            //ResultCode以外の変数が存在しない場合エラー
            String _validResultCode = _obj.getString(HttpLoginResponse.ParamKey.ResultCode.getKey());
            // Codes 505 to 508 are kept raw in resultCode, but the lookup below uses "000" for
            // them. isDefect then skips uniqId, userOrg, userFactory and controlCode.
            if("505".equals(_validResultCode) ||
                    "506".equals(_validResultCode) ||
                    "507".equals(_validResultCode) ||
                    "508".equals(_validResultCode)) {

                resultCode = _validResultCode;
                _validResultCode = "000";
                isDefect = true;
            }
            else {
                resultCode = _validResultCode;
            }

            // The lookup uses the possibly rewritten code, but the error name comes from the raw
            // code. For example, 506 takes the string id of "000" with the error name of 506.
            if (null != _validResultCode) {
                // 定義されていないresultCodeを受信した場合 システムエラー
                Integer _id = Errors.LoginErrorStringIdMap.get(_validResultCode);
                // Only an id of -1 lets parsing continue; any other mapped code is a failure
                // reported by the server and ends here.
                if (null != _id) {
                    gumError.setErrorStringId(_id.intValue());
                    gumError.setError(Errors.LoginError.toEnum(_obj.getString(HttpLoginResponse.ParamKey.ResultCode.getKey())).toString());

                    //エラーだったら以降の処理はしない
                    if (-1 != gumError.getErrorStringId()) {
                        return gumError;
                    }
                }
                else {
                    // A code absent from the map, for example "999", is a SystemError rather than
                    // being passed through.
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                    gumError.setError(Errors.LoginError.SystemError.toString());

                    gumError.setErrorStringId(
                            Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                    return gumError;
                }
            }
            else {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.LoginError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                return gumError;
            }

            // Unlike uniqId, a JSON null name is accepted and stored as an empty string.
            userName = _obj.getString(HttpLoginResponse.ParamKey.UserName.getKey());
            if(null == userName) {
                Log.d(TAG, "レスポンスボディにUserNameが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.LoginError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                return gumError;
            }
            else {
                if (_obj.isNull(HttpLoginResponse.ParamKey.UserName.getKey())) {
                    userName = "";
                }
            }

            //Defect時はuniqIDが取得できない
            if(!isDefect)
            {
                // Here, unlike userName, a JSON null value is a SystemError rather than an empty
                // string.
                uniqId = _obj.getString(HttpLoginResponse.ParamKey.UniqId.getKey());
                if(null == uniqId) {
                    Log.d(TAG, "レスポンスボディにuser_idが存在しません。data=" + response.getResponseBodyString());
                    gumError.setError(Errors.LoginError.SystemError.toString());

                    gumError.setErrorStringId(
                            Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                    return gumError;
                }
                else {
                    if (_obj.isNull(HttpLoginResponse.ParamKey.UniqId.getKey())) {
                        Log.d(TAG, "レスポンスボディのuser_idに値が設定されていません。data=" + response.getResponseBodyString());
                        gumError.setError(Errors.LoginError.SystemError.toString());

                        gumError.setErrorStringId(
                                Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                        return gumError;
                    }
                }
            }

            //resultCodeが505, 506の時はroleが取得できない
            if(!("505".equals(resultCode) ||
                 "506".equals(resultCode)))
            {
                // This test uses the raw resultCode, so 507 and 508 still require a valid role
                // even though they count as defect codes.
                role = _obj.getString(HttpLoginResponse.ParamKey.Role.getKey());
                if(null == role) {
                    Log.d(TAG, "レスポンスボディのroleが存在しません。data=" + response.getResponseBodyString());
                    gumError.setError(Errors.LoginError.SystemError.toString());

                    gumError.setErrorStringId(
                            Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                    return gumError;
                }
                else {
                    // A JSON null role becomes null, which fails the allowed-value check below, so
                    // it ends as a SystemError.
                    if (_obj.isNull(HttpLoginResponse.ParamKey.Role.getKey())) {
                        role = null;
                    }

                    //roleの判定
                    if(!("6".equals(role) ||
                            "9".equals(role) ||
                            "11".equals(role) ||
                            "13".equals(role))) {
                        // For example, a role of "7" is rejected here even though the response is
                        // otherwise complete.
                        Log.d(TAG, "レスポンスボディのroleに想定外の値が設定されました。data=" + response.getResponseBodyString());
                        gumError.setError(Errors.LoginError.SystemError.toString());

                        gumError.setErrorStringId(
                                Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                        return gumError;
                    }
                }
            } else {
                // 505, 506: the role is taken when the answer carries it, for the routing after the change
                role = _obj.optString(HttpLoginResponse.ParamKey.Role.getKey(), null);
            }

            //Defect時はuserOrg, userFactory , ControlCodeが取得できない(userOrgのみありうる)
            if(!isDefect)
            {
                // Any failure here is swallowed, so a missing key leaves userOrg with its earlier
                // value unless init() ran first.
                try {
                    userOrg = _obj.getString(HttpLoginResponse.ParamKey.UserOrg.getKey());
                    if (_obj.isNull(HttpLoginResponse.ParamKey.UserOrg.getKey())) {
                        userOrg = "";
                    }
                } catch (Exception e) {
                    //userOrg はなくてもOK
                }

                try {
                    // Same rule as userOrg: optional, with JSON null stored as an empty string.
                    userFactory = _obj.getString(HttpLoginResponse.ParamKey.UserFactory.getKey());
                    if (_obj.isNull(HttpLoginResponse.ParamKey.UserFactory.getKey())) {
                        userFactory = "";
                    }
                } catch (Exception e) {
                    //userFactory はなくてもOK
                }

                // Required when not a defect code; a missing key throws and ends as SystemError.
                controlCode = _obj.getString(HttpLoginResponse.ParamKey.ControlCode.getKey());
                if(null == controlCode) {
                    Log.d(TAG, "レスポンスボディにControlCodeが存在しません。data=" + response.getResponseBodyString());
                    gumError.setError(Errors.LoginError.SystemError.toString());

                    gumError.setErrorStringId(
                            Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                    return gumError;
                }
                else {
                    if (_obj.isNull(HttpLoginResponse.ParamKey.ControlCode.getKey())) {
                        controlCode = "";
                    }
                }
            }

            // Read for every code that reaches this point, including the defect codes 505 to 508.
            version = _obj.getString(HttpLoginResponse.ParamKey.Version.getKey());
            if(null == version) {
                Log.d(TAG, "レスポンスボディにversionが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.LoginError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                return gumError;
            }
            else
            {
                //versionがfloatにキャスト可能確認
                try {
                    // Only parseability is checked and the parsed value is thrown away. "1.5"
                    // passes, while "1.5.2" or "v1" fails and returns IllegalParameter rather than
                    // SystemError.
                    Float.valueOf(version);
                } catch (Exception e) {
                    //バージョンのフォーマットエラー
                    Log.d(TAG, "レスポンスボディのversionのフォーマットエラーです。data=" + response.getResponseBodyString());
                    gumError.setError(Errors.LoginError.IllegalParameter.toString());

                    gumError.setErrorStringId(
                            Errors.LoginErrorStringIdMap.get(Errors.LoginError.IllegalParameter.getErrorCode()).intValue());
                    return gumError;
                }
            }

            permissionVersion = _obj.getString(HttpLoginResponse.ParamKey.PermissionVersion.getKey());
            if(null == permissionVersion) {
                Log.d(TAG, "レスポンスボディにpermisson_versionが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.LoginError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                return gumError;
            }
            else
            {
                //permission_versionがfloatにキャスト可能確認
                try {
                    // Same check as version, with the same IllegalParameter result on failure.
                    Float.valueOf(permissionVersion);
                } catch (Exception e) {
                    //permission_versionのフォーマットエラー
                    Log.d(TAG, "レスポンスボディのpermissionVersionのフォーマットエラーです。data=" + response.getResponseBodyString());
                    gumError.setError(Errors.LoginError.IllegalParameter.toString());

                    gumError.setErrorStringId(
                            Errors.LoginErrorStringIdMap.get(Errors.LoginError.IllegalParameter.getErrorCode()).intValue());
                    return gumError;
                }
            }

            // Required, but any string is accepted, with no format or null-value check.
            assesmentAnswerStatus = _obj.getString(HttpLoginResponse.ParamKey.AssesmentAnswerStatus.getKey());
            if(null == assesmentAnswerStatus) {
                Log.d(TAG, "レスポンスボディのassesmentAnswerStatusが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.LoginError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                return gumError;
            }

            // The last required field: reaching the return after it means every check passed, and
            // the string id is still -1.
            authorizedToken = _obj.getString(HttpLoginResponse.ParamKey.AuthorizedToken.getKey());
            if(null == authorizedToken) {
                Log.d(TAG, "レスポンスボディのauthorizedTokenが存在しません。data=" + response.getResponseBodyString());
                gumError.setError(Errors.LoginError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
                return gumError;
            }

            //正常終了
            return gumError;

        } catch (JSONException e) {
            // A JSONException means malformed JSON or a missing required key, and both report
            // SystemError.
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            gumError.setError(Errors.LoginError.SystemError.toString());

            gumError.setErrorStringId(
                    Errors.LoginErrorStringIdMap.get(Errors.LoginError.SystemError.getErrorCode()).intValue());
            return gumError;
        } catch (Exception e) {
            // Any other exception thrown inside the try ends as OtherError, with only its message
            // logged.
            Log.d(TAG, String.valueOf(e.getMessage()));
            gumError.setError(Errors.LoginError.OtherError.toString());

            gumError.setErrorStringId(
                    Errors.LoginErrorStringIdMap.get(Errors.LoginError.OtherError.getErrorCode()).intValue());
            return gumError;
        }
    }
}

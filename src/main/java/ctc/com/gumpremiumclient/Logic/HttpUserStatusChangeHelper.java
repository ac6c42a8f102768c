/*
 * Builds the JSON body for a user status change request and turns the server's reply into an
 * HttpGumError. CreateRequest writes the payload by hand from a user id and a list of maps, each
 * holding a login id and a group. ParseResponse checks the earlier error mapping, then the body,
 * the HTTP status and the JSON result code, in that order, and stops at the first failure. On the
 * way it stores the raw result code in the static resultCode field, which init clears before a new
 * request.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserStatusChangeRequest;
import ctc.com.gumpremiumclient.Model.HttpUserStatusChangeResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザステータス変更リクエスト業務ヘルパー。
 * ロジックを切り出す。
 */
public class HttpUserStatusChangeHelper extends HttpBaseHelper {

	/**
	 * TAG。
	 */
	private static final String TAG = "HttpUserStatusChangeHelper";

	/**
	 * ユーザステータス変更APIリクエスト結果コード
	 */
	public static String resultCode;

	/**
	 * 初期化。
	 */
	public static void init() {
	    // Clears the code left by the previous ParseResponse; without this, a reply that fails
	    // before its result code is read leaves the older value in place.
	    HttpUserStatusChangeHelper.resultCode = null;
	}

    /**
     * Builds the payload line by line. For user u1 and one map with login a and group g, it yields
     * {"userId":"u1","data":[{"loginId":"a","group":"g"}]} spread over indented lines. An empty
     * list gives an empty data array.
     */
    public static String CreateRequest(List<Map<String, String>> disableInfoList, String userId) {

        StringBuffer payload = new StringBuffer();
        payload.append("{\n");
        //値はJSON文字列としてエスケープする
        payload.append("  " + "\"userId\":" + JSONObject.quote(String.valueOf(userId)) + ",\n");
        payload.append("  " + "\"data\":[\n");

        boolean isFirst = true;
        for (Map<String, String> disableInfo : disableInfoList) {
            if (!isFirst) {
                // A comma goes before every entry except the first, so no trailing comma is
                // written.
                payload.append("    ,\n");
            }

            payload.append("    {\n");
            // A missing map entry becomes the text null through String.valueOf and is then sent as
            // the quoted string "null", not as JSON null.
            payload.append("      " + "\"loginId\":" + JSONObject.quote(String.valueOf(disableInfo.get(HttpUserStatusChangeRequest.ParamKey.LoginId.getKey()))) + ",\n");
            payload.append("      " + "\"group\":" + JSONObject.quote(String.valueOf(disableInfo.get(HttpUserStatusChangeRequest.ParamKey.Group.getKey()))) + "\n");
            payload.append("    }\n");

            isFirst = false;
        }
        payload.append("  ]\n");
        payload.append("}");

        return payload.toString();
    }

	/**
	 * Each failing step sets both the error code and its string id and returns at once. When every
	 * check passes, the string id comes from the result code in the body.
	 */
	public static HttpGumError ParseResponse(HttpUserStatusChangeResponse response)
	{
		//戻り値
		HttpGumError error = new HttpGumError();

		//エラー種別からStringIDSに変更
		error.setErrorStringId(HttpErrorToStringId(response));

		// A value other than -1 means HttpErrorToStringId has already classified the response, so
		// that result is returned without reading the body.
		if (-1 != error.getErrorStringId()){
			return error;
		}

		//responseが設定されていない場合はエラー
		if (response == null){
			Log.d(TAG, "引数がありません");
			throw new NullPointerException("'response' parameter is null");
		}

		//レスポンスボディーが存在しない場合はエラー
		if ((response.getResponseBody() == null)
				|| (response.getResponseBody().length()==0))
		{
			Log.d(TAG, "レスポンスボディが存在しません");

			error.setError(Errors.UserListDisableError.OtherError.getErrorCode().toString());
			error.setErrorStringId(Errors.UserListDisableErrorStringIdMap.get(Errors.UserListDisableError.OtherError.getErrorCode()));
			return error;
		}

		//HTTPステータスコードが200以外の場合エラー
		if (200 != response.getStatusCode()) {
			// For example, status 500 lands here and is reported as OtherError whatever the body
			// holds.
			Log.d(TAG, "HTTPレスポンスエラー。" +"status code="+ response.getStatusCode());

			error.setError(Errors.UserListDisableError.OtherError.getErrorCode().toString());
			error.setErrorStringId(Errors.UserListDisableErrorStringIdMap.get(Errors.UserListDisableError.OtherError.getErrorCode()));
			return error;
		}

		// JSON problems fall to the first handler and become SystemError; any other exception
		// falls to the second and becomes OtherError.
		try {
			//parse
			JSONObject json = HttpBaseHelper.parseJsonData(response.getResponseBodyString());

			//(1)resultCode データチェック
			String name = resultCode = json.getString(HttpUserStatusChangeResponse.ParamKey.ResultCode.getKey());

			//name null check
			if (null == name){
				Log.d(TAG, "レスポンスボディにresultCodeが存在しません。" +
						"data="+ response.getResponseBodyString());

				error.setError(Errors.UserListDisableError.SystemError.toString());
				error.setErrorStringId(Errors.UserListDisableErrorStringIdMap.get(Errors.UserListDisableError.SystemError.getErrorCode()));
				return error;
			}

			//resultCode null check
			Integer param = Errors.UserListDisableErrorStringIdMap.get(name);

			// The map is keyed by the result code string taken from the body; a code with no entry
			// counts as SystemError.
			if (null == param){
				Log.d(TAG, "resultCodeが定義されていない値です。" +
						"data="+ response.getResponseBodyString());

				error.setError(Errors.UserListDisableError.SystemError.toString());
				error.setErrorStringId(Errors.UserListDisableErrorStringIdMap.get(Errors.UserListDisableError.SystemError.getErrorCode()));
				return error;
			}

			//entity種別設定
			error.setErrorStringId(param);

			//(2)resultCodeからError種別取得
			Errors.UserListDisableError err = Errors.UserListDisableError.toEnum(
					json.getString(HttpUserStatusChangeResponse.ParamKey.ResultCode.getKey()));

			//entity種別設定
			error.setError(err.toString());
			error.getErrorStringId();

		} catch (JSONException e) {

			Log.d(TAG, "レスポンスボディが解析できません。" +
					"data="+ response.getResponseBodyString());
			Log.d(TAG, CommonUtil.getStackTrace(e));

			error.setError(Errors.UserListDisableError.SystemError.toString());
			error.setErrorStringId(Errors.UserListDisableErrorStringIdMap.get(Errors.UserListDisableError.SystemError.getErrorCode()));
			return error;

		}catch(Exception ex){
			Log.d(TAG,  ex.getMessage());

			error.setError(Errors.UserListDisableError.OtherError.toString());
			error.setErrorStringId(Errors.UserListDisableErrorStringIdMap.get(Errors.UserListDisableError.OtherError.getErrorCode()));
			return error;
		}

		return error;
	}

}

/*
 * Builds the parameter map for the application request, which carries the collector's name, phone
 * number and login ID. It also converts the server's reply into an HttpGumError that pairs an
 * error value with a string resource ID. ParseResponse runs the same ordered gates as the other
 * helpers: the shared HttpErrorToStringId check, then body and status checks, then JSON parsing
 * and a lookup of resultCode in Errors.UserEntryRequestErrorStringIdMap. The last resultCode read
 * is kept in a static field that init resets.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserEntryRequestRequest;
import ctc.com.gumpremiumclient.Model.HttpUserEntryRequestResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP通信の「申請要求(スマホ→サーバ)」の処理を実現するヘルパクラスです。
 */
public class HttpUserEntryRequestHelper extends HttpBaseHelper{

    // ログ出力用
    private static final String TAG = HttpUserEntryRequestHelper.class.getSimpleName();

    // リザルトコード
    public static String resultCode;

    /**
     * 初期化。メイン処理より、最初に呼び出してください。
     */
    public static void init(){
        // Reset before each request; otherwise a reply that fails before the JSON stage would
        // leave the previous request's code visible to callers.
        resultCode = null;
    }

    /**
     * リクエストパラメータを生成します。
     * @param collectorName 集金者名
     * @param collectorPhoneNumber 集金者電話番号
     * @param loginId ログインID
     * @return リクエストパラメータ
     */
    public static HashMap<String, String> CreateRequest(String collectorName, String collectorPhoneNumber, String loginId){
        // Exactly three entries are put and no value is checked, so empty or null names and
        // numbers are sent to the server as given.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HttpUserEntryRequestRequest.ParamKey.CollectorName.getKey(), collectorName);
        params.put(HttpUserEntryRequestRequest.ParamKey.CollectorPhoneNumber.getKey(), collectorPhoneNumber);
        params.put(HttpUserEntryRequestRequest.ParamKey.LoginId.getKey(), loginId);
        return params;
    }

    /**
     * レスポンスのデータを解析します。
     * @param response サーバからのレスポンスをハンドラが解析した結果オブジェクト
     * @return 解析結果のエラー情報
     */
    public static HttpGumError ParseResponse(HttpUserEntryRequestResponse response){

        HttpGumError result = new HttpGumError();

        // 共通処理の戻り値確認
        result.setErrorStringId(HttpUserEntryRequestHelper.HttpErrorToStringId(response));
        // Anything other than -1 from the base-class check is treated as an already resolved error
        // ID and ends parsing here.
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
            result.setError(Errors.UserEntryRequestError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.UserEntryRequestErrorStringIdMap.get(Errors.UserEntryRequestError.OtherError.getErrorCode()));
            return result;

        }else if(HttpsURLConnection.HTTP_OK != response.getStatusCode()){
            // ステータスコードが200以外
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            result.setError(Errors.UserEntryRequestError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.UserEntryRequestErrorStringIdMap.get(Errors.UserEntryRequestError.OtherError.getErrorCode()));
            return result;
        }

        try {
            // From this point on, a JSONException maps to SystemError and any other exception maps
            // to OtherError through the two catch blocks below.
            JSONObject data = parseJsonData(response.getResponseBodyString());

            // 戻り値取得
            resultCode = data.getString(HttpUserEntryRequestResponse.ParamKey.ResultCode.getKey());
            if(null == resultCode){
                // ステータスコードは200だが、レスポンスボディに'resultCode'が存在しない場合
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                result.setError(Errors.UserEntryRequestError.SystemError.toString());
                result.setErrorStringId(Errors.UserEntryRequestErrorStringIdMap.get(Errors.UserEntryRequestError.SystemError.getErrorCode()));
                return result;
            }

            // 'resultCode'から、文言のリソースIDを取得
            Integer stringId = Errors.UserEntryRequestErrorStringIdMap.get(resultCode);
            if(null == stringId){
                // 不正な'resultCode'が存在する場合、文言が取得できないためエラー
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                result.setError(Errors.UserEntryRequestError.SystemError.toString());
                result.setErrorStringId(Errors.UserEntryRequestErrorStringIdMap.get(Errors.UserEntryRequestError.SystemError.getErrorCode()));
                return result;
            }

            result.setErrorStringId(stringId);
            // The string ID is set first and the error second; both come from the same resultCode,
            // through the map and through toEnum.
            result.setError(Errors.UserEntryRequestError.toEnum(resultCode).toString());
            // 正常終了
            return result;

        }catch(JSONException e){
            // JSONパース失敗時、システムエラーとする。
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            result.setError(Errors.UserEntryRequestError.SystemError.toString());
            result.setErrorStringId(Errors.UserEntryRequestErrorStringIdMap.get(Errors.UserEntryRequestError.SystemError.getErrorCode()));
            return result;

        }catch(Exception e) {
            // 例外発生時、その他異常とする
            Log.d(TAG, String.valueOf(e.getMessage()));
            result.setError(Errors.UserEntryRequestError.OtherError.toString());
            result.setErrorStringId(Errors.UserEntryRequestErrorStringIdMap.get(Errors.UserEntryRequestError.OtherError.getErrorCode()));
            return result;
        }
    }
}

/*
 * Builds the parameter map for the user registration request and turns the server's reply into an
 * HttpGumError that holds an error value and a string resource ID. ParseResponse first applies the
 * shared HttpErrorToStringId check from HttpBaseHelper. It then rejects an empty body or a non-200
 * status, and only after that reads resultCode from the JSON body and maps it through
 * Errors.UserEntryErrorStringIdMap. The raw resultCode is also kept in a static field, so init
 * should run before each exchange to clear a value left by an earlier call.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpUserEntryRequest;
import ctc.com.gumpremiumclient.Model.HttpUserEntryResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP通信の「ユーザ登録要求(スマホ→サーバ)」の処理を実現するヘルパクラスです。
 */
public class HttpUserEntryHelper extends HttpBaseHelper{
    // ログ出力用
    private static final String TAG = HttpUserEntryHelper.class.getSimpleName();

    // リザルトコード
    public static String resultCode;

    /**
     * 初期化。メイン処理より、最初に呼び出してください。
     */
    public static void init(){
        // Clearing is needed because ParseResponse writes resultCode only once JSON parsing
        // reaches it; replies rejected before that point leave the previous value in place.
        resultCode = null;
    }

    /**
     * リクエストパラメータを生成します。
     * @param entryName 登録名称
     * @param entryPhoneNumber 登録電話番号
     * @param defaultFactory デフォルト工場
     * @param loginId ログインID
     * @return リクエストパラメータ
     */
    public static HashMap<String, String> CreateRequest(String entryName, String entryPhoneNumber, String defaultFactory, String loginId){
        // The four values are put exactly as passed; HashMap accepts null values, so a null
        // argument becomes a key mapped to null rather than a missing key.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HttpUserEntryRequest.ParamKey.EntryName.getKey(), entryName);
        params.put(HttpUserEntryRequest.ParamKey.EntryPhoneNumber.getKey(), entryPhoneNumber);
        params.put(HttpUserEntryRequest.ParamKey.DefaultFactory.getKey(), defaultFactory);
        params.put(HttpUserEntryRequest.ParamKey.LoginId.getKey(), loginId);
        return params;
    }

    /**
     * レスポンスのデータを解析します。
     * @param response サーバからのレスポンスをハンドラが解析した結果オブジェクト
     * @return 解析結果のエラー情報
     */
    public static HttpGumError ParseResponse(HttpUserEntryResponse response){

        HttpGumError result = new HttpGumError();

        // 共通処理の戻り値確認
        result.setErrorStringId(HttpUserEntryHelper.HttpErrorToStringId(response));
        // A result of -1 from the shared check means no common HTTP error was found; any other ID
        // is returned at once, with no error value set on the result.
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
            result.setError(Errors.UserEntryError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.UserEntryErrorStringIdMap.get(Errors.UserEntryError.OtherError.getErrorCode()));
            return result;

        }else if(HttpsURLConnection.HTTP_OK != response.getStatusCode()){
            // ステータスコードが200以外
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            result.setError(Errors.UserEntryError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.UserEntryErrorStringIdMap.get(Errors.UserEntryError.OtherError.getErrorCode()));
            return result;
        }

        try {
            // Parsing and every later read sit inside the try, so malformed JSON ends as
            // SystemError and any other exception ends as OtherError instead of reaching the
            // caller.
            JSONObject data = parseJsonData(response.getResponseBodyString());

            // 戻り値取得
            resultCode = data.getString(HttpUserEntryResponse.ParamKey.ResultCode.getKey());
            if(null == resultCode){
                // ステータスコードは200だが、レスポンスボディに'resultCode'が存在しない場合
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                result.setError(Errors.UserEntryError.SystemError.toString());
                result.setErrorStringId(Errors.UserEntryErrorStringIdMap.get(Errors.UserEntryError.SystemError.getErrorCode()));
                return result;
            }

            // 'resultCode'から、文言のリソースIDを取得
            Integer stringId = Errors.UserEntryErrorStringIdMap.get(resultCode);
            if(null == stringId){
                // 不正な'resultCode'が存在する場合、文言が取得できないためエラー
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                result.setError(Errors.UserEntryError.SystemError.toString());
                result.setErrorStringId(Errors.UserEntryErrorStringIdMap.get(Errors.UserEntryError.SystemError.getErrorCode()));
                return result;
            }

            result.setErrorStringId(stringId);
            // toEnum turns the same code into its UserEntryError constant, and the constant's
            // string form becomes the error value on the normal path.
            result.setError(Errors.UserEntryError.toEnum(resultCode).toString());

            // 正常終了
            return result;

        }catch(JSONException e){
            // JSONパース失敗時、システムエラーとする。
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            result.setError(Errors.UserEntryError.SystemError.toString());
            result.setErrorStringId(Errors.UserEntryErrorStringIdMap.get(Errors.UserEntryError.SystemError.getErrorCode()));
            return result;

        }catch(Exception e) {
            // 例外発生時、その他異常とする
            Log.d(TAG, String.valueOf(e.getMessage()));
            result.setError(Errors.UserEntryError.OtherError.toString());
            result.setErrorStringId(Errors.UserEntryErrorStringIdMap.get(Errors.UserEntryError.OtherError.getErrorCode()));
            return result;
        }
    }
}

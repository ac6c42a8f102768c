/*
 * Builds the form-parameter map for registering a gum trace entry, and turns the server's reply
 * into an HttpGumError holding an error code and a string id. CreateRequest and ParseResponse are
 * independent static calls. ParseResponse also leaves the raw result code in the shared static
 * resultCodeValue, which init() resets to null. Parsing runs its checks in a fixed order: the base
 * helper's HTTP error mapping, a missing response or body, a non-200 status, then the JSON result
 * code. The first check that fails decides what is returned.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataRegistRequest;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataRegistResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;

public class HttpGumTraceDataRegistHelper extends HttpBaseHelper {

	private static final String TAG = "HttpGumTraceDataRegistHelper";
    /**
     * Holds the result code from the last parsed body. ParseResponse writes it before checking it
     * for null, so it can be null after a reply that lacks the key. It keeps its value until
     * init() or the next parse.
     */
    public static String resultCodeValue;

    public static void init() {
        resultCodeValue = null;
    }

	/**
	 * Maps each argument to its request parameter key. Only storePlanFactory passes through
	 * CommonUtil.checkNullStr; the other nine values are stored exactly as given, and a HashMap
	 * accepts null values.
	 */
	public static HashMap<String, String> CreateRequest(
            String loginId,
            String entryDate,
            String firstTime,
            String gum_code,
            String gum_code_sub,
            String gumAmount,
            String truckNumber,
            String locationLat,
            String locationLong,
            String storePlanFactory
    ) {

		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put(HttpGumTraceDataRegistRequest.ParamKey.loginId.getKey(), loginId);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.entryDate.getKey(), entryDate);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.firstTime.getKey(), firstTime);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.gum_code.getKey(), gum_code);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.gum_code_sub.getKey(), gum_code_sub);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.gumAmount.getKey(), gumAmount);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.truckNumber.getKey(), truckNumber);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.locationLat.getKey(), locationLat);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.locationLong.getKey(), locationLong);
        postData.put(HttpGumTraceDataRegistRequest.ParamKey.storePlanFactory.getKey(), CommonUtil.checkNullStr(storePlanFactory));

		return postData;
	}

	public static HttpGumError ParseResponse(HttpGumTraceDataRegistResponse response) {
		HttpGumError result = new HttpGumError();

        // HTTPエラーハンドリング
        result.setErrorStringId(HttpBaseHelper.HttpErrorToStringId(response));
        // The base helper yields -1 when it finds no HTTP-level error. Any other value is already
        // a string id, so parsing stops here without calling setError.
        if (-1 != result.getErrorStringId()) {
            return result;
        }

		// 引数のレスポンスがnullの場合エラー結果をセットして返す
		if(null == response) {
			// A null response is reported as OtherError, with both the code string and its mapped
			// string id, rather than thrown.
			Log.d(TAG, "引数がありません");

            result.setError(Errors.GumEntryError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.OtherError.getErrorCode()));
            return result;
		}
		else if(null == response.getResponseBody() || 0 == response.getResponseBody().length()) {
			// レスポンスボディが存在しない場合
			Log.d(TAG, "レスポンスボディが存在しません");

            result.setError(Errors.GumEntryError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.OtherError.getErrorCode()));
			return result;
		}
		else if(HttpURLConnection.HTTP_OK != response.getStatusCode() ) {
			// HTTP Status Codeが200以外の場合エラー処理
			Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode() );

            result.setError(Errors.GumEntryError.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.OtherError.getErrorCode()));
			return result;
		}
		else {
			// 準正常の場合
			try {
				// レスポンスボディの解析
                GumJSONObject objResponseData = parseGumJsonData(response.getResponseBodyString());
                Enum resultCodeEnum;

			    // Storing the code in the static field makes it readable by callers after return,
			    // whichever branch is taken next.
			    resultCodeValue = objResponseData.getString(
			            HttpGumTraceDataRegistResponse.ParamKey.ResultCode.getKey());
                if (resultCodeValue == null) {
                    // Bodyにresultcodeが存在しない場合エラー
                    Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());

                    // リザルトコードをセット
                    result.setError(Errors.GumEntryError.SystemError.toString());
                    result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.SystemError.getErrorCode()));
                    return result;
                }

                // 定義されているResultCodeであるか確認
                Integer checkCode = Errors.GumEntryErrorStringIdMap.get(resultCodeValue);
                // The string id map is keyed by result code string. A code from the server that
                // has no entry is reported as SystemError instead of being passed through.
                if (null == checkCode) {
                    // resultCodeが定義値でない場合エラー
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBody());

                    // リザルトコードをセット
                    result.setError(Errors.GumEntryError.SystemError.toString());
                    result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.SystemError.getErrorCode()));
                    return result;
                }
                // A known code keeps its own mapped string id. The error field is then set from
                // the enum that toEnum gives for the same key, which is read from the body a
                // second time.
                result.setErrorStringId(checkCode);

				// リザルトコードをセット
				resultCodeEnum =  Errors.GumEntryError.toEnum(
                        objResponseData.getString(HttpGumTraceDataRegistResponse.ParamKey.ResultCode.getKey()));
                result.setError(resultCodeEnum.toString());

				return result;

			} catch (JSONException e) {
				// JSON解析時エラー
				// 解析できない場合、エラー結果をセットして返す
				Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
				// A JSONException from parsing the body or reading the key lands here and is
				// reported as SystemError. Any other exception falls to the next catch and is
				// reported as OtherError.
				Log.d(TAG, CommonUtil.getStackTrace(e));

                result.setError(Errors.GumEntryError.SystemError.toString());
                result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.SystemError.getErrorCode()));
				return result;
            } catch (Exception ex) {
			    // その他のエラー
                Log.d(TAG, String.valueOf(ex.getMessage()));
                result.setError(Errors.GumEntryError.OtherError.toString());
                result.setErrorStringId(Errors.GumEntryErrorStringIdMap.get(Errors.GumEntryError.OtherError.getErrorCode()));
                return result;
            }
		}
	}
}

/*
 * Builds the sort and date-range parameters for a trade and incentive history search. It parses
 * the server's reply into an HttpGumError plus a list of row maps. Rows are appended to the shared
 * static searchResults, so callers run init() before ParseResponse to start from an empty list,
 * then read searchResults afterwards. Without init() the list is null, and the first append fails
 * into the OtherError branch. Errors are checked in this order: base HTTP mapping, body and status
 * checks, then the JSON result code. Row data is read only on success or code 501.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpIncentiveTradeCsHistoryListResponse;
import ctc.com.gumpremiumclient.Model.HttpIncentiveTradeHistoryListRequest;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpIncentiveTradeCsHistoryListHelper extends HttpBaseHelper {

	private static final String TAG = "HttpIncentiveTradeCsHistoryListHelper";
    /**
     * Collects rows from every ParseResponse call since the last init(). Each row maps the
     * TradeAmount, CollectorName, TradeDate, InsentveDate and TransferAmount keys to string
     * values.
     */
    public static List<HashMap<String, String>> searchResults;

    /**
     * Assigns a new list rather than clearing the old one, so a reference a caller kept to the
     * previous list still holds the earlier rows.
     */
    public static void init() {
        searchResults = new ArrayList<HashMap<String, String>>();
    }

	/**
	 * The login id is stored as given. Each sort-order and date-range value goes through
	 * CommonUtil.checkNullStr under its own parameter key.
	 */
	public static HashMap<String, String> CreateRequest(
            String loginId,
            String sortOrderTradeDate,
            String tradeDateFrom,
            String tradeDateTo,
            String sortOrderIncentiveDate,
            String insentiveDateFrom,
            String insentiveDateTo
    )
    {
		HashMap<String, String> postData = new HashMap<String, String>();
        postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.LoginId.getKey(), loginId);

        if (HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderTradeDate.getKey() != "")
            postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderTradeDate.getKey(), CommonUtil.checkNullStr(sortOrderTradeDate));
        if (HttpIncentiveTradeHistoryListRequest.ParamKey.TradeDateFrom.getKey() != "")
            postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.TradeDateFrom.getKey(), CommonUtil.checkNullStr(tradeDateFrom));
        if (HttpIncentiveTradeHistoryListRequest.ParamKey.TradeDateTo.getKey() != "")
            postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.TradeDateTo.getKey(), CommonUtil.checkNullStr(tradeDateTo));
        if (HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderIncentiveDate.getKey() != "")
            postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.SortOrderIncentiveDate.getKey(), CommonUtil.checkNullStr(sortOrderIncentiveDate));
        if (HttpIncentiveTradeHistoryListRequest.ParamKey.InsentiveDateFrom.getKey() != "")
            postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.InsentiveDateFrom.getKey(), CommonUtil.checkNullStr(insentiveDateFrom));
        if (HttpIncentiveTradeHistoryListRequest.ParamKey.InsentiveDateTo.getKey() != "")
            postData.put(HttpIncentiveTradeHistoryListRequest.ParamKey.InsentiveDateTo.getKey(), CommonUtil.checkNullStr(insentiveDateTo));

		return postData;
	}

	public static HttpGumError ParseResponse(HttpIncentiveTradeCsHistoryListResponse response)  {
		HttpGumError result = new HttpGumError();

		// HTTPエラーハンドリング
		result.setErrorStringId(HttpBaseHelper.HttpErrorToStringId(response));
		// A value other than -1 from the base helper is already a string id, so the method returns
		// before any body parsing or row reading.
		if (-1 != result.getErrorStringId()) {
			return result;
		}

        // Unlike the registration helper, a null response here throws NullPointerException to the
        // caller instead of returning OtherError. The check sits outside the try block, so nothing
        // in this method catches it.
        if(null == response) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }
        else if(null == response.getResponseBody() || 0 == response.getResponseBody().length()) {
            // レスポンスボディが存在しない場合
            Log.d(TAG, "レスポンスボディが存在しません");

            result.setError(Errors.CSIncentiveHistoryList.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.OtherError.getErrorCode()));
            return result;
        }
        else if(HttpURLConnection.HTTP_OK != response.getStatusCode() ) {
            // HTTP Status Codeが200以外の場合エラー処理
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode() );

            result.setError(Errors.CSIncentiveHistoryList.OtherError.getErrorCode().toString());
            result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.OtherError.getErrorCode()));
            return result;
        }
        else {
            // 準正常の場合
            try {
                // レスポンスボディの解析
                GumJSONObject objResponseData = parseGumJsonData(response.getResponseBodyString());
                Enum resultCodeEnum;

                // The code is read once and kept locally for the null check, the map lookup and
                // the 501 test. The enum below comes from a second read of the same key.
                String responseResultCodeValue = objResponseData.getString(HttpIncentiveTradeCsHistoryListResponse.ParamKey.ResultCode.getKey());
                if (null == responseResultCodeValue) {
                    // Bodyにresultcodeが存在しない場合エラー
                    Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());

                    // リザルトコードをセット
                    result.setError(Errors.CSIncentiveHistoryList.SystemError.toString());
                    result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.SystemError.getErrorCode()));
                    return result;
                }

                // 定義されているResultCodeであるか確認
                Integer checkCode = Errors.CSIncentiveHistoryListStringIdMap.get(responseResultCodeValue);
                // A result code missing from CSIncentiveHistoryListStringIdMap becomes
                // SystemError, and no rows are read.
                if (null == checkCode) {
                    // resultCodeが定義値でない場合エラー
                    Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());

                    // リザルトコードをセット
                    result.setError(Errors.CSIncentiveHistoryList.SystemError.toString());
                    result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.SystemError.getErrorCode()));
                    return result;
                }
                result.setErrorStringId(checkCode);

                // リザルトコードをセット
                resultCodeEnum =  Errors.CSIncentiveHistoryList.toEnum(
                        objResponseData.getString(HttpIncentiveTradeCsHistoryListResponse.ParamKey.ResultCode.getKey()));
                result.setError(resultCodeEnum.toString());

                // 正常もしくはresultCodeが501の場合、データを取り出す
                if ("501".equals(responseResultCodeValue) || (-1 == result.getErrorStringId())) {
                    // Data is read only when the code is "501" or the mapped string id is -1, the
                    // value that marks no error. For example, code "501" still loads rows even
                    // though its id is set, while any other listed code returns its id and leaves
                    // searchResults untouched.
                    JSONArray jsonDatas = objResponseData.getJSONArray(
                            HttpIncentiveTradeCsHistoryListResponse.ParamKey.Data.getKey());

                    // Bodyにdatasが存在しない場合エラー
                    if (null == jsonDatas) {
                        Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());

                        // リザルトコードをセット
                        result.setError(Errors.CSIncentiveHistoryList.SystemError.toString());
                        result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.SystemError.getErrorCode()));
                        return result;
                    }

                    HashMap<String, String> resultData;
                    String key;
                    GumJSONObject json_record;
                    // Each array element is read as a string and re-parsed into its own object, so
                    // every element must be JSON object text. A JSONException on any element jumps
                    // to the catch, and rows from earlier elements stay in searchResults.
                    for(int i=0; i < jsonDatas.length(); i++) {
                        // 該当レコード情報
                        json_record = parseGumJsonData(jsonDatas.getString(i));
                        resultData = new HashMap<String, String>();

                        key = HttpIncentiveTradeCsHistoryListResponse.ParamKey.TradeAmount.getKey();
                        resultData.put(key, json_record.getString(key));
                        key = HttpIncentiveTradeCsHistoryListResponse.ParamKey.CollectorName.getKey();
                        resultData.put(key, json_record.getString(key));
                        // 日付はローカルタイムに変換し、先頭10文字のみ使用する
                        key = HttpIncentiveTradeCsHistoryListResponse.ParamKey.TradeDate.getKey();
                        // Both date fields are converted from UTC to local time, then cut to their
                        // first 10 characters when at least 10 long. For example, a 19-character
                        // local timestamp keeps characters 0 to 9, while a 6-character string is
                        // stored whole.
                        String targetString=DatetimeUtil.convertUTCToLocalTimeStr(json_record.getString(key));
                        if (targetString.length() > 9) {
                            targetString = targetString.substring(0, 10);
                        }
                        resultData.put(key, targetString);
                        key = HttpIncentiveTradeCsHistoryListResponse.ParamKey.InsentveDate.getKey();
                        targetString=DatetimeUtil.convertUTCToLocalTimeStr(json_record.getString(key));
                        if (targetString.length() > 9) {
                            targetString = targetString.substring(0, 10);
                        }
                        resultData.put(key, targetString);
                        key = HttpIncentiveTradeCsHistoryListResponse.ParamKey.TransferAmount.getKey();
                        resultData.put(key, json_record.getString(key));
                        // The row is appended only after all five keys are filled, so an exception
                        // partway through a record leaves that record out.
                        searchResults.add(resultData);
                    }
                }

                // On success the returned error carries the mapped id and enum, and the rows are
                // reached only through searchResults, not through the return value.
                return result;

            } catch (JSONException e) {
                // JSON解析時エラー
                // 解析できない場合、エラー結果をセットして返す
                Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
                Log.d(TAG, CommonUtil.getStackTrace(e));

                // An unparsable body, element or date value, or a JSONException from a key read,
                // becomes SystemError. Rows added before the failure are kept.
                result.setError(Errors.CSIncentiveHistoryList.SystemError.toString());
                result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.SystemError.getErrorCode()));
                return result;
            } catch (Exception ex) {
                // その他のエラー
                Log.d(TAG, String.valueOf(ex.getMessage()));
                // Every other exception becomes OtherError, including the append to a null
                // searchResults when init() was not called.
                result.setError(Errors.CSIncentiveHistoryList.OtherError.toString());
                result.setErrorStringId(Errors.CSIncentiveHistoryListStringIdMap.get(Errors.CSIncentiveHistoryList.OtherError.getErrorCode()));
                return result;
            }
        }
	}
}

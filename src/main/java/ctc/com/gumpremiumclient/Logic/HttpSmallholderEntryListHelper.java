/*
 * Builds the request map for the bulk smallholder-entry fetch and turns the reply into an
 * HttpGumError plus rows in a shared static list. CreateRequest only wraps the login ID.
 * ParseResponse runs the inherited common check, then the body and status checks, then reads
 * resultCode. For the ExceedMax code, or a code whose message ID is -1, it copies seven fields of
 * each data element into searchResults. init() must run before each parse: it clears resultCode
 * and creates the list, which starts null and otherwise keeps rows from earlier parses.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryListRequest;
import ctc.com.gumpremiumclient.Model.HttpSmallholderEntryListResponse;
import ctc.com.gumpremiumclient.Model.HttpUserListResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 小規模農家一括取得電文のロジック
 */
public class HttpSmallholderEntryListHelper extends HttpBaseHelper{

    private static final String TAG = "HttpSmallholderEntryListHelper";

    /**
     * Filled by ParseResponse with one map per data element, keyed by the response ParamKey
     * strings; being static, it is shared by every caller and read after the parse.
     */
    public static List<HashMap<String, String>> searchResults;

    /**
     * Null after init() and stays null if ParseResponse returns before reading the code.
     */
    public static String resultCode;

    /**
     * Must run before ParseResponse, because a parse with data rows would call add on the
     * still-null list, and the catch-all below would report that as OtherError.
     */
    public static void init(){
        resultCode = null;
        searchResults = new ArrayList<>();
    }

    /**
     * 小規模農家一括取得電文リクエスト生成
     * @return request 小規模農家一括取得電文リクエスト
     */
    public static HashMap<String, String> CreateRequest(String loginId){
        HashMap<String, String> request = new HashMap<>();

        // The login ID is put even when null, since HashMap accepts null values; the map never
        // holds more than this one entry.
        if (HttpSmallholderEntryListRequest.ParamKey.LoginId.getKey() != "") {
            request.put(HttpSmallholderEntryListRequest.ParamKey.LoginId.getKey(), loginId);
        }

        return request;
    }

    /**
     * 小規模農家一括取得電文レスポンス解析済IF
     *
     * @param response レスポンス
     * @return error GumErrorクラス
     */
    public static HttpGumError ParseResponse(HttpSmallholderEntryListResponse response) {

        int errorStringId;

        //一般的なエラーチェック
        HttpGumError error = new HttpGumError();
        // The common check runs first, and only its result of -1 lets the checks below run.
        errorStringId = HttpErrorToStringId(response);
        error.setErrorStringId(errorStringId);
        // 戻り値が-1以外の場合は共通のエラーとしてそのまま返す
        if (-1 != error.getErrorStringId()) {
            return error;
        }
        //各処理の例外チェック処理
        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }
        // An empty body and a non-200 status both map to OtherError, so the returned object does
        // not tell them apart.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            // コンテンツなし
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.SmallholderEntryListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.OtherError.getErrorCode()));
            return error;
        }
        if (200 != response.getStatusCode()) {
            // HTTP接続でのエラーの場合
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.SmallholderEntryListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.OtherError.getErrorCode()));
            return error;
        }

        // 小規模農家一括取得解析処理開始
        try {
            // JSON解析処理
            GumJSONObject gjo = parseGumJsonData(response.getResponseBodyString());
            // レスポンスパラメータ毎に解析開始

            /********
             * 1.result code
             ********/
            resultCode = gjo.getString(HttpSmallholderEntryListResponse.ParamKey.ResultCode.getKey());
            // A missing code, an unmapped code and unparsable JSON all end as SystemError.
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderEntryListError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.SystemError.getErrorCode()));
                return error;
            }

            // The map turns the server code into a message string ID; a value of -1 counts as no
            // message in the early-return test below.
            Integer tempErrorStringId = Errors.SmallholderEntryListErrorStringIdMap.get(resultCode);

            if (tempErrorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderEntryListError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.SystemError.getErrorCode()));
                return error;
            }

            error.setErrorStringId(tempErrorStringId);

            // The code is read a second time and passed through toEnum so that the enum's name
            // becomes the error text.
            error.setError(Errors.SmallholderEntryListError.toEnum(gjo.getString(HttpSmallholderEntryListResponse.ParamKey.ResultCode.getKey())).toString());
            // Rows are parsed only for the ExceedMax code or a code that maps to -1. For example,
            // an ExceedMax reply keeps its message ID and still fills searchResults, while any
            // other mapped code returns here with no rows.
            if (!Errors.SmallholderEntryListError.ExceedMax.getErrorCode().equals(resultCode) &&  -1 != error.getErrorStringId()) {
                return error;
            }

            /********
             * 2.data
             ********/
            JSONArray dataArray = gjo.getJSONArray(HttpUserListResponse.ParamKey.Data.getKey());
            // A reply that passed the code check but has no data array is treated as SystemError.
            if (dataArray == null) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderEntryListError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.SystemError.getErrorCode()));
                return error;
            }

            // Each element is read as text and parsed again. Rows are appended one at a time, so a
            // JSONException partway through leaves the earlier rows in searchResults while the
            // returned error is SystemError.
            for (int i = 0; i < dataArray.length(); i++) {
                GumJSONObject data = parseGumJsonData(dataArray.getString(i));
                HashMap<String, String> searchResult = new HashMap<>();

                String collectorUserId = HttpSmallholderEntryListResponse.ParamKey.CollectorUserId.getKey();
                searchResult.put(collectorUserId, data.getString(collectorUserId));
                String smallholderIdentificationId = HttpSmallholderEntryListResponse.ParamKey.SmallholderIdentificationId.getKey();
                searchResult.put(smallholderIdentificationId, data.getString(smallholderIdentificationId));
                String status = HttpSmallholderEntryListResponse.ParamKey.Status.getKey();
                searchResult.put(status, data.getString(status));
                String groupSub = HttpSmallholderEntryListResponse.ParamKey.GroupSub.getKey();
                searchResult.put(groupSub, data.getString(groupSub));
                String smallholderUserName = HttpSmallholderEntryListResponse.ParamKey.SmallholderUserName.getKey();
                searchResult.put(smallholderUserName, data.getString(smallholderUserName));
                String smallholderPhoneNumber = HttpSmallholderEntryListResponse.ParamKey.SmallholderPhoneNumber.getKey();
                searchResult.put(smallholderPhoneNumber, data.getString(smallholderPhoneNumber));
                String smallholderUserId = HttpSmallholderEntryListResponse.ParamKey.SmallholderUserId.getKey();
                searchResult.put(smallholderUserId, data.getString(smallholderUserId));
                searchResults.add(searchResult);
            }

        } catch (JSONException e) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.SmallholderEntryListError.SystemError.toString());
            error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.SmallholderEntryListError.OtherError.toString());
            error.setErrorStringId(Errors.SmallholderEntryListErrorStringIdMap.get(Errors.SmallholderEntryListError.OtherError.getErrorCode()));
            return error;
        }

        // On full success the error still carries the mapped string ID and enum name of the result
        // code.
        return error;
    }
}

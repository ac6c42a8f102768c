/*
 * Builds the filter map for the smallholder list search and parses the reply into an HttpGumError
 * plus one map per listed user in the static searchResults. CreateRequest always puts the dealer
 * manager ID, then adds the login, group, name, KTP name, role, status, date-range and two
 * sort-order values under their request keys. ParseResponse runs the inherited common check, then
 * the body and status checks, then maps resultCode to a message string ID. For code 501, or a code
 * whose ID is -1, it copies six fields per data element and converts the last login date from UTC
 * to local time. init() must run before each parse: it creates the list, which starts null and
 * otherwise keeps earlier rows.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpSmallholderListRequest;
import ctc.com.gumpremiumclient.Model.HttpSmallholderListResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 小規模農家一覧電文のロジック
 */
public class HttpSmallholderListHelper extends HttpBaseHelper {

    private static final String TAG = "HttpSmallholderListHelper";

    /**
     * One map per data element, keyed by the response ParamKey strings; rows from every parse
     * since the last init() accumulate here.
     */
    public static List<HashMap<String, String>> searchResults;

    /**
     * Must run first, because the list is null until here and a parse with rows would fail on it
     * and report OtherError.
     */
    public static void init(){
        searchResults = new ArrayList<>();
    }

    /**
     * 小規模農家一覧電文リクエスト生成
     * @return request 小規模農家一覧電文リクエスト
     */
    public static HashMap<String, String> CreateRequest(String dealerManagerId, String loginId, String group, String sortOrderLastLoginDate, String sortOrderName, String name, String sortOrderKtpName, String ktpName, String role, String status, String lastLoginDateFrom, String lastLoginDateTo){
        HashMap<String, String> request = new HashMap<>();

        // The dealer manager ID is put with no guard, so a null argument still creates the key
        // with a null value.
        request.put(HttpSmallholderListRequest.ParamKey.DealerManagerId.getKey(),dealerManagerId);

        // Each filter is put behind a check on its key only; the values are not checked, so null
        // filters go into the map as null entries.
        if (HttpSmallholderListRequest.ParamKey.LoginId.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.LoginId.getKey(), loginId);
        }

        if (HttpSmallholderListRequest.ParamKey.Group.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.Group.getKey(), group);
        }

        if (HttpSmallholderListRequest.ParamKey.SortOrderName.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.SortOrderName.getKey(), sortOrderName);
        }
        if (HttpSmallholderListRequest.ParamKey.Name.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.Name.getKey(), name);
        }

        if (HttpSmallholderListRequest.ParamKey.SortOrderKtpName.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.SortOrderKtpName.getKey(), sortOrderKtpName);
        }
        if (HttpSmallholderListRequest.ParamKey.KtpName.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.KtpName.getKey(), ktpName);
        }

        if (HttpSmallholderListRequest.ParamKey.Role.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.Role.getKey(), role);
        }

        if (HttpSmallholderListRequest.ParamKey.Status.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.Status.getKey(), status);
        }
        if (HttpSmallholderListRequest.ParamKey.LastLoginDateFrom.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.LastLoginDateFrom.getKey(), lastLoginDateFrom);
        }
        if (HttpSmallholderListRequest.ParamKey.LastLoginDateTo.getKey() != "") {
            request.put(HttpSmallholderListRequest.ParamKey.LastLoginDateTo.getKey(), lastLoginDateTo);
        }

        return request;
    }

    /**
     * 小規模農家一覧電文レスポンス解析済IF
     *
     * @param response レスポンス
     * @return error GumErrorクラス
     */
    public static HttpGumError ParseResponse(HttpSmallholderListResponse response) {

        int errorStringId;

        //一般的なエラーチェック
        HttpGumError error = new HttpGumError();
        // A result of -1 from the common check is the only way on to the checks below.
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
        // A missing body and a non-200 status both give OtherError, and the status code is logged
        // for the second case.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            // コンテンツなし
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.SmallholderListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.OtherError.getErrorCode()));
            return error;
        }
        if (200 != response.getStatusCode()) {
            // HTTP接続でのエラーの場合
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.SmallholderListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.OtherError.getErrorCode()));
            return error;
        }

        // 小規模農家一覧電文解析処理開始
        try {
            // JSON解析処理
            GumJSONObject gjo = parseGumJsonData(response.getResponseBodyString());
            // レスポンスパラメータ毎に解析開始

            /********
             * 1.result code
             ********/
            String resultCode = gjo.getString(HttpSmallholderListResponse.ParamKey.ResultCode.getKey());
            // Unlike the other helpers, resultCode is local here, so nothing outside this call can
            // see it.
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderListError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.SystemError.getErrorCode()));
                return error;
            }

            // A code missing from the map is unknown to this client and becomes SystemError.
            Integer tempErrorStringId = Errors.SmallholderListErrorStringIdMap.get(resultCode);

            if (tempErrorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderListError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.SystemError.getErrorCode()));
                return error;
            }

            error.setErrorStringId(tempErrorStringId);

            // The code is read again so that its enum name becomes the error text.
            error.setError(Errors.SmallholderListError.toEnum(gjo.getString(HttpSmallholderListResponse.ParamKey.ResultCode.getKey())).toString());
            // Rows are read only when the code is 501 or maps to -1. For example, a 501 reply
            // keeps its message ID and still fills searchResults, while any other mapped code
            // returns here without rows.
            if (!"501".equals(resultCode) && -1 != error.getErrorStringId()) {
                return error;
            }

            /********
             * 2.data
             ********/
            JSONArray dataArray = gjo.getJSONArray(HttpSmallholderListResponse.ParamKey.Data.getKey());
            // A reply that got this far without a data array is treated as SystemError.
            if (dataArray == null) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.SmallholderListError.SystemError.toString());
                error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.SystemError.getErrorCode()));
                return error;
            }

            // Each element is read as text and parsed again. Rows are added one at a time, so a
            // failure partway through leaves the earlier rows in the list.
            for (int i = 0; i < dataArray.length(); i++) {
                GumJSONObject datas = parseGumJsonData(dataArray.getString(i));
                HashMap<String, String> searchResult = new HashMap<>();

                String id = HttpSmallholderListResponse.ParamKey.LoginId.getKey();
                searchResult.put(id, datas.getString(id));

                String group = HttpSmallholderListResponse.ParamKey.Group.getKey();
                searchResult.put(group, datas.getString(group));
                String name = HttpSmallholderListResponse.ParamKey.Name.getKey();
                searchResult.put(name, datas.getString(name));
                String ktpName = HttpSmallholderListResponse.ParamKey.KtpName.getKey();
                searchResult.put(ktpName, datas.getString(ktpName));
                String status = HttpSmallholderListResponse.ParamKey.Status.getKey();
                searchResult.put(status, datas.getString(status));
                String lastLoginDate = HttpSmallholderListResponse.ParamKey.LastLoginDate.getKey();

                // The login date is stored after conversion from UTC to a local time string, so
                // readers of the map never see the raw server value.
                String lastLoginDateStr = DatetimeUtil.convertUTCToLocalTimeStr(datas.getString(lastLoginDate));
                searchResult.put(lastLoginDate, lastLoginDateStr);
                searchResults.add(searchResult);
            }

        } catch (JSONException e) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.SmallholderListError.SystemError.toString());
            error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.SmallholderListError.OtherError.toString());
            error.setErrorStringId(Errors.SmallholderListErrorStringIdMap.get(Errors.SmallholderListError.OtherError.getErrorCode()));
            return error;
        }

        // On success the error holds the mapped ID and enum name of the code, and the rows are in
        // searchResults.
        return error;
    }
}

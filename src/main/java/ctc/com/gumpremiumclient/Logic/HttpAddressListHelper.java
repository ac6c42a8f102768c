/*
 * Builds address-list request parameters and turns an address-list HTTP response into an
 * HttpGumError, collecting each returned value into the static searchResults list. ParseResponse
 * checks in order: transport error, null response, empty body, non-200 status, then resultCode and
 * the data array, and it returns at the first failure. A string id of -1 on the returned error
 * means success. Callers must call init before parsing; otherwise the add on a null list throws
 * and the generic catch reports OtherError.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpAddressListRequest;
import ctc.com.gumpremiumclient.Model.HttpAddressListResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpAddressListHelper extends HttpBaseHelper {

    private final static String TAG = "HttpAddressListHelper";
    /**
     * Accumulates across calls to ParseResponse; only init empties it, by replacing the list.
     */
    public static List<String> searchResults;

    public static void init(){
        searchResults = new ArrayList<>();
    }
    /**
     * リストコンポーネントから選択された項目の継続取得用のパラメータを生成
     * @return  継続取得に使用するパラメータ(HashMap)
     */
    public static HashMap<String, String> CreateRequest(int category,String countryData,
                                                               String provinceData,String districtData,
                                                               String subDistrictData) {

        // The category is stored as its decimal string, for example 3 becomes "3"; the other
        // values are put unchanged, nulls included.
        HashMap<String, String> request = new HashMap<String, String>();
        request.put(HttpAddressListRequest.ParamKey.GetCategory.getKey(), String.valueOf(category));
        request.put(HttpAddressListRequest.ParamKey.CountryData.getKey(),
                countryData);
        request.put(HttpAddressListRequest.ParamKey.ProvinceData.getKey(),
                provinceData);
        request.put(HttpAddressListRequest.ParamKey.DistrictData.getKey(),
                districtData);
        request.put(HttpAddressListRequest.ParamKey.SubDistrictData.getKey(),
                subDistrictData);

        return request;
    }

    /* レスポンスの各種パラメータ(result, dataなど)を取り出す */
    public static HttpGumError ParseResponse(HttpAddressListResponse response) {
        HttpGumError error = new HttpGumError();

        // HTTPエラーの場合は、そのStringIdを返す
        error.setErrorStringId(HttpErrorToStringId(response));
        // Any value other than -1 means the response carried a transport-level error that has
        // already been mapped to a message id.
        if (-1 != error.getErrorStringId()) {
            return error;
        }

        // This check comes after HttpErrorToStringId because that method returns -1 for a null
        // response rather than failing.
        if (response == null) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }

        if (response.getResponseBody() == null || 0 == response.getResponseBody().length()) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.AddressListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(
                    Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.OtherError.getErrorCode()));

            return error;
        }

        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + String.valueOf(response.getStatusCode()));
            error.setError(Errors.AddressListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(
                    Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.OtherError.getErrorCode()));

            return error;
        }

        try {
            // GumJSONObject is used so that a resultCode or value holding JSON null reads as an
            // empty string.
            GumJSONObject body = parseGumJsonData(response.getResponseBodyString());

            // エラーチェック
            String errResult = body.getString(HttpAddressListResponse.ParamKey.ResultCode.getKey());
            if (null == errResult) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.AddressListError.SystemError.toString());
                error.setErrorStringId(
                        Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.SystemError.getErrorCode()));
                return error;
            }

            // The raw resultCode text is the lookup key; a code absent from the map is treated as
            // a system error.
            Integer errStringId = Errors.AddressListErrorStringIdMap.get(errResult);
            if (null == errStringId) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.AddressListError.SystemError.toString());
                error.setErrorStringId(
                        Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.SystemError.getErrorCode()));
                return error;
            }

            error.setErrorStringId(errStringId);
            error.setError(Errors.AddressListError.toEnum(
                    body.getString(HttpAddressListResponse.ParamKey.ResultCode.getKey())).toString());
            // A mapped id other than -1 means the server reported an error code, so parsing stops
            // before the data array is read.
            if (-1 != error.getErrorStringId()) {
                return error;
            }

            // JSONArrayデータの取得
            JSONArray jsonArray = body.getJSONArray(HttpAddressListResponse.ParamKey.Data.getKey());
            if(null == jsonArray){
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.AddressListError.SystemError.toString());
                error.setErrorStringId(
                        Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.SystemError.getErrorCode()));
                return error;
            }

            // dataの件数が0件の場合はエラー
            if(0 == jsonArray.length()){
                Log.d(TAG, "レスポンスボディにdataが0件。" + "data=" + response.getResponseBodyString());
                error.setError(Errors.AddressListError.NoData.toString());
                error.setErrorStringId(Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.NoData.getErrorCode()));
                return error;
            }

            for (int i = 0; i < jsonArray.length(); i++){
                // getString on an array element returns its JSON text, which is reparsed to read
                // the value key. An element without that key throws and ends the loop, and the
                // values already added stay in searchResults.
                GumJSONObject jsonObject = parseGumJsonData(jsonArray.getString(i));
                // valueを検索結果リストに保持
                HashMap<String, String> dateMap = new HashMap<>();
                String value = jsonObject.getString(HttpAddressListResponse.ParamKey.Value.getKey());
                searchResults.add(value);
            }
            // Reaching this point keeps the success id of -1 set from the resultCode lookup.
            return  error;

        } catch (JSONException e) {
            // レスポンスが JSON でなかった場合
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.AddressListError.SystemError.toString());
            error.setErrorStringId(
                    Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.SystemError.getErrorCode()));

            return error;

        } catch (Exception e){
            Log.d(TAG, String.valueOf(e.getMessage()));
            error.setError(Errors.AddressListError.OtherError.toString());
            error.setErrorStringId(
                    Errors.AddressListErrorStringIdMap.get(Errors.AddressListError.OtherError.getErrorCode()));
            return  error;
        }
    }
}

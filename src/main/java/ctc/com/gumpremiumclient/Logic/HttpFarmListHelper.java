/*
 * Requests the farm list for a login id and converts the JSON reply into nested maps stored in the
 * shared static searchResults. CreateRequest builds a one-entry parameter map. ParseResponse runs
 * the same ordered checks as the other helpers; once the result code allows it, ParseResponse
 * walks the data array and builds one map per farm, with the farm's location entries as a list of
 * string maps. A result code equal to FarmListError.ExceedMax does not stop parsing: the farms are
 * still read, and the returned error carries that code's mapped message id. init must run before
 * ParseResponse, because parsing only appends to searchResults.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpFarmListRequest;
import ctc.com.gumpremiumclient.Model.HttpFarmListResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpFarmListHelper extends HttpBaseHelper {

    private static final String TAG = "HttpFarmListHelper";

    /**
     * 圃場ログ一覧取得結果を元に作成した結果リスト
     * <pre>
     * 圃場情報の作成
     * Mapを使用して作成
     * <Item1> : 小規模生産者ユーザID
     * <Item2> : 圃場サブID
     * <Item3> : 圃場名
     * <Item4> : 面積
     * <Item5> : 無効フラグ
     * <Item6> : Map<登録番号、緯度、経度、取得日時>のリスト
     * </pre>
     */
    public static List<Map<String, Object>> searchResults;

    /**
     * 初期化. <br/>
     */
    public static void init() {
        // Assigns a new list, discarding the results of earlier parses for later readers of this
        // field.
        searchResults = new ArrayList<Map<String, Object>>();
    }

    /**
     * リクエスト作成. <br/>
     *
     * @param loginId 加工場ユーザーID
     * @return HTTPリクエスト
     */
    public static HashMap<String, String> CreateRequest(String loginId) {

        HashMap<String, String> requestParams = new HashMap<String, String>();

        // 各項目をセット
        if (HttpFarmListRequest.ParamKey.LoginId.getKey() != "") {
            // The login id is stored as given, so a null id becomes a null value in the map.
            requestParams.put(HttpFarmListRequest.ParamKey.LoginId.getKey(), loginId);
        }

        return requestParams;
    }

    /**
     * エラーチェック及び、レスポンス内容をメンバ変数にセットする. <br/>
     *
     * @param response
     * @return エラー情報(有りの場合）
     */
    public static HttpGumError ParseResponse(HttpFarmListResponse response) {

        // The string id of this object is the continue flag: -1 lets parsing proceed, and any
        // other value is handed back for display.
        HttpGumError error = new HttpGumError();

        // 送信中のエラー
        error.setErrorStringId(HttpErrorToStringId(response));
        // Any id other than -1 from the base helper's transport check ends parsing here.
        if (-1 != error.getErrorStringId()) {
            return error;    // メッセージ表示
        }


        //結果が有れば解析する
        if (response == null) {
            Log.d(TAG, "引数がありません");
            // A null response that passes the transport check is thrown as a NullPointerException
            // instead of being returned.
            throw new NullPointerException("'response' parameter is null");
        }
        // An empty body and a non-200 status are both reported as OtherError, with the error text
        // set to the numeric code.
        if (response.getResponseBody() == null || response.getResponseBody().length() == 0) {
            Log.d(TAG, "レスポンスボディが存在しません");
            error.setError(Errors.FarmListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.OtherError.getErrorCode()));
            return error;
        }

        //HTTPレスポンスエラー
        if (HttpURLConnection.HTTP_OK != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            error.setError(Errors.FarmListError.OtherError.getErrorCode().toString());
            error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.OtherError.getErrorCode()));
            return error;
        }

        // Inside this block a JSONException is reported as SystemError and any other exception as
        // OtherError, including a NullPointerException from adding to searchResults before init.
        try {
            // JSON daeta parse
            GumJSONObject jsonObj = HttpBaseHelper.parseGumJsonData(response.getResponseBodyString());

            // エラーチェック
            String resultCode = jsonObj.getString(HttpFarmListResponse.ParamKey.ResultCode.getKey());
            if (resultCode == null) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.FarmListError.SystemError.toString());
                error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.SystemError.getErrorCode()));
                return error;
            }

            // A code missing from the string-id map is reported as SystemError, the same as an
            // absent resultCode.
            Integer errorStringId = Errors.FarmListErrorStringIdMap.get(resultCode);
            if (errorStringId == null) {
                Log.d(TAG, "resultCodeが定義されていない値です。data=" + response.getResponseBodyString());
                error.setError(Errors.FarmListError.SystemError.toString());
                error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.SystemError.getErrorCode()));
                return error;
            }
            error.setErrorStringId(errorStringId);
            // The error text and string id are set before the ExceedMax test, so an ExceedMax
            // reply returns with both filled in even after the farms are parsed.
            error.setError((Errors.FarmListError.toEnum(jsonObj.getString(HttpFarmListResponse.ParamKey.ResultCode.getKey()))).toString());


            // 取得上限超過の場合はエラーで戻らず、圃場一覧を解析する。
            if (!Errors.FarmListError.ExceedMax.getErrorCode().equals(resultCode)) {

                // For ExceedMax this early return is skipped, so the caller gets the parsed farms
                // together with whatever id is mapped for that code.
                if (-1 != error.getErrorStringId()) {
                    return error;    // メッセージ表示
                }

            }

            // 圃場リストの解析
            JSONArray dataList = jsonObj.getJSONArray(HttpFarmListResponse.ParamKey.Data.getKey());
            // A null from getJSONArray is treated as a missing data field and reported as
            // SystemError.
            if (dataList == null) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                error.setError(Errors.FarmListError.SystemError.toString());
                error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.SystemError.getErrorCode()));
                return error;
            }
            for (int i = 0; i < dataList.length(); i++) {
                // Each farm element is read as text and parsed again, and the same is done for
                // each location entry below.
                GumJSONObject data = HttpBaseHelper.parseGumJsonData(dataList.getString(i));

                // 圃場一覧Mapへ登録
                Map<String, Object> farmData = new HashMap<String, Object>();
                String smallholderUserIdKey = HttpFarmListResponse.ParamKey.SmallholderUserId.getKey();
                // All five farm fields are stored as the String values getString returns, keyed by
                // the same names used in the response.
                farmData.put(smallholderUserIdKey, data.getString(smallholderUserIdKey));    // 小規模生産者ユーザID
                String farmSubKey = HttpFarmListResponse.ParamKey.FarmSub.getKey();
                farmData.put(farmSubKey, data.getString(farmSubKey));                        // 圃場サブID
                String farmNameKey = HttpFarmListResponse.ParamKey.FarmName.getKey();
                farmData.put(farmNameKey, data.getString(farmNameKey));                        // 圃場名
                String areaIdKey = HttpFarmListResponse.ParamKey.AreaId.getKey();
                farmData.put(areaIdKey, data.getString(areaIdKey));                        // 面積
                String invalidFlagKey = HttpFarmListResponse.ParamKey.InvalidFlag.getKey();
                farmData.put(invalidFlagKey, data.getString(invalidFlagKey));                // 無効フラグ

                // 圃場ログリストの解析
                JSONArray dataSubList = data.getJSONArray(HttpFarmListResponse.ParamKey.DataSub.getKey());
                // A farm without a location array aborts the whole parse with SystemError, but
                // farms added in earlier iterations stay in searchResults.
                if (dataSubList == null) {
                    Log.d(TAG, "レスポンスボディにdataが存在しません。data=" + response.getResponseBodyString());
                    error.setError(Errors.FarmListError.SystemError.toString());
                    error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.SystemError.getErrorCode()));
                    return error;
                }

                // 圃場ログMapを作成
                List<Map<String, String>> farmLogList = new ArrayList<Map<String, String>>();
                // The location maps keep the order of the JSON array, so farmLogList index j
                // matches the j-th dataSub entry.
                for (int j = 0; j < dataSubList.length(); j++) {
                    GumJSONObject dataSub = HttpBaseHelper.parseGumJsonData(dataSubList.getString(j));

                    // 圃場ログMapを作成するため、定義しなおす
                    Map<String, String> farmLogData = new HashMap<String, String>();
                    String registNoKey = HttpFarmListResponse.ParamKey.RegistNo.getKey();
                    farmLogData.put(registNoKey, dataSub.getString(registNoKey));                        // 登録番号
                    String latitudeKey = HttpFarmListResponse.ParamKey.Latitude.getKey();
                    farmLogData.put(latitudeKey, dataSub.getString(latitudeKey));                        // 緯度
                    String longitudeKey = HttpFarmListResponse.ParamKey.Longitude.getKey();
                    farmLogData.put(longitudeKey, dataSub.getString(longitudeKey));                    // 経度
                    String acquisitionDatetimeKey = HttpFarmListResponse.ParamKey.AcquisitionDatetime.getKey();
                    farmLogData.put(acquisitionDatetimeKey, dataSub.getString(acquisitionDatetimeKey));    // 取得日時
                    farmLogList.add(farmLogData);
                }

                // MapにDataSubを登録
                farmData.put(HttpFarmListResponse.ParamKey.Data.getKey(), farmLogList);

                // 戻り値MapにMapを追加
                searchResults.add(farmData);
            }

        } catch (JSONException e) {
            Log.d(TAG, "レスポンスボディが解析できません。data=" + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            error.setError(Errors.FarmListError.SystemError.toString());
            error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.SystemError.getErrorCode()));
            return error;
        } catch (Exception e) {
            // その他例外
            Log.d(TAG, String.valueOf(e.getMessage()));    // 内部用
            error.setError(Errors.FarmListError.OtherError.toString());            // 呼び出し元に返す
            error.setErrorStringId(Errors.FarmListErrorStringIdMap.get(Errors.FarmListError.OtherError.getErrorCode()));
            return error;
        }

        // Returns string id -1 on a normal result, or the ExceedMax id when the list was cut at
        // the server's limit.
        return error;
    }
}

/*
 * Builds the message-list request and parses the response into messageInfoList, one four-string
 * array per message. ParseResponse checks in a fixed order: shared HTTP error mapping, null
 * response, empty body, non-200 status, then result code lookup, returning at the first failure.
 * init() has to run before parsing because it creates the list the loop appends to. Without it,
 * each add throws a NullPointerException and the call ends as OtherError.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpMessageInfoRequest;
import ctc.com.gumpremiumclient.Model.HttpMessageInfoResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * メッセージ一覧取得APIヘルパークラス
 */
public  class HttpMessageInfoHelper extends HttpBaseHelper {

    private static final String TAG = "HttpMessageInfoHelper";


    //レスポンスデータList<重要度, 発行日, タイトル, 本文>
    public static List<String[]> messageInfoList;
    //一時的にレスポンスデータを保持する変数
    public static String priority;
    public static String expireDate;
    public static String title;
    public static String message;

    /**
     * 保持している通信レスポンスをクリアする
     */
    public static void init() {
        // The list is replaced, not cleared, so a list reference taken earlier keeps its old
        // contents.
        messageInfoList = new ArrayList<>();
        priority = null;
        expireDate = null;
        title = null;
        message = null;
    }

    /**
     * Paramsの生成
     */
    public static HashMap<String, String> CreateRequest(String LoginId) {

        // Holds at most one entry, the login id after CommonUtil.checkNullStr.
        HashMap<String, String> params = new HashMap<>();

        // リクエストデータを設定
        if(HttpMessageInfoRequest.ParamKey.LoginId.getKey() != "") {
            params.put(HttpMessageInfoRequest.ParamKey.LoginId.getKey(), CommonUtil.checkNullStr(LoginId));
        }

        return params;
    }

    /**
     * メッセージ一覧レスポンスを解析する
     */
    public static HttpGumError ParseResponse(HttpMessageInfoResponse response){

        HttpGumError gumError = new HttpGumError();

        //エラーチェック
        gumError.setErrorStringId(HttpErrorToStringId(response));
        // Same gate as the other helpers: -1 continues, any other id from the shared mapping is
        // returned unchanged.
        if(-1 != gumError.getErrorStringId()) {
            //プロジェクト固有のエラーはない
            return gumError;
        }

        // The throw sits outside the try, so the caller gets the exception instead of an error
        // object.
        if(null == response) {
            Log.d(TAG, "引数がありません");
            throw new NullPointerException("'response' parameter is null");
        }
        else if(null == response.getResponseBody() || 0 == response.getResponseBody().length()) {
            Log.d(TAG, "レスポンスボディが存在しません");
            gumError.setError(Errors.GetMessageInfoError.OtherError.getErrorCode().toString());

            gumError.setErrorStringId(
                    Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.OtherError.getErrorCode()).intValue());
            return gumError;
        }
        else if(200 != response.getStatusCode()) {
            Log.d(TAG, "HTTPレスポンスエラー。status code=" + response.getStatusCode());
            gumError.setError(Errors.GetMessageInfoError.OtherError.getErrorCode().toString());

            gumError.setErrorStringId(
                    Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.OtherError.getErrorCode()).intValue());
            return gumError;
        }

        try {
            GumJSONObject _obj = parseGumJsonData(response.getResponseBodyString());

            //変数の代入
            //ResultCode以外の変数が存在しない場合エラー
            String _validResultCode = _obj.getString(HttpMessageInfoResponse.ParamKey.ResultCode.getKey());
            // 501 is looked up as "000", but the error name below is built from the raw "501". The
            // string id and error name then come from different codes.
            if("501".equals(_validResultCode)) {
                _validResultCode = "000";
            }

            // This check happens after the 501 rewrite, so only a null code read from the response
            // reaches it.
            if(null == _validResultCode) {
                Log.d(TAG, "レスポンスボディにresultCodeが存在しません。data="  + response.getResponseBodyString());
                gumError.setError(Errors.GetMessageInfoError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.SystemError.getErrorCode()).intValue());
                return gumError;
            }

            // 定義されていないresultCodeを受信した場合 システムエラー
            Integer _id = Errors.GetMessageInfoErrorStringIdMap.get(_validResultCode);
            // Only a mapped id of -1 lets the data array be read; any other mapped code returns
            // here.
            if(null != _id) {
                gumError.setErrorStringId(_id.intValue());
                gumError.setError(Errors.GetMessageInfoError.toEnum(_obj.getString(HttpMessageInfoResponse.ParamKey.ResultCode.getKey())).toString());

                //エラーだったら以降の処理はしない
                if(-1 != gumError.getErrorStringId()) {
                    return gumError;
                }
            }
            else {
                Log.d(TAG, "resultCodeが定義されていない値です。data="  + response.getResponseBodyString());
                gumError.setError(Errors.GetMessageInfoError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.SystemError.getErrorCode()).intValue());
                return gumError;
            }

            // Required even when empty. Zero elements is a normal result that leaves the list
            // unchanged.
            JSONArray dataArray = _obj.getJSONArray(HttpMessageInfoResponse.ParamKey.data.getKey());
            if(null == dataArray) {
                Log.d(TAG, "レスポンスボディにdataが存在しません。data="  + response.getResponseBodyString());
                gumError.setError(Errors.GetMessageInfoError.SystemError.toString());

                gumError.setErrorStringId(
                        Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.SystemError.getErrorCode()).intValue());
                return gumError;
            }

            // Each element is read as a string and parsed again as its own object. Because _obj is
            // reused, after the first element it no longer refers to the top-level response.
            for(int i = 0; i < dataArray.length(); i++)
            {
                // Slot order is fixed for readers: 0 priority, 1 issue date, 2 title, 3 message.
                String[] info = new String[4];
                _obj = parseGumJsonData( dataArray.getString(i));
                info[0] = _obj.getString(HttpMessageInfoResponse.ParamKey.Priority.getKey());
                info[1] = _obj.getString(HttpMessageInfoResponse.ParamKey.IssueDate.getKey());
                info[2] = _obj.getString(HttpMessageInfoResponse.ParamKey.Title.getKey());
                info[3] = _obj.getString(HttpMessageInfoResponse.ParamKey.Message.getKey());

                // Entries are appended, so two parses without init() in between leave the messages
                // of both in the list.
                messageInfoList.add(info);
            }

            //正常終了
            return gumError;

        } catch (JSONException e) {
            // Covers a malformed element as well as a malformed top-level body, both reported as
            // SystemError.
            Log.d(TAG, "レスポンスボディが解析できません。data="  + response.getResponseBodyString());
            Log.d(TAG, CommonUtil.getStackTrace(e));
            gumError.setError(Errors.GetMessageInfoError.SystemError.toString());

            gumError.setErrorStringId(
                    Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.SystemError.getErrorCode()).intValue());
            return gumError;
        } catch(Exception e) {
            // Catches runtime failures in the loop, such as adding to a list that init() never
            // created, and reports them as OtherError.
            Log.d(TAG, String.valueOf(e.getMessage()));
            gumError.setError(Errors.GetMessageInfoError.OtherError.toString());

            gumError.setErrorStringId(
                    Errors.GetMessageInfoErrorStringIdMap.get(Errors.GetMessageInfoError.OtherError.getErrorCode()).intValue());
            return gumError;
        }
    }
}

/*
 * Static helpers shared by the response parsers: one maps a transport error on a response to a
 * message id, and two parse JSON text with logging.
 */
package ctc.com.gumpremiumclient.Logic;

import android.util.Log;

import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Util.CommonUtil;

import org.json.JSONObject;

public class HttpBaseHelper {

    private final static String TAG = "HttpBaseHelper";

    /* 共通のHTTPエラーの場合は、StringIdを返す */
    protected static int HttpErrorToStringId(HttpGumResponse response) {

        // -1 is the no-error value that callers test against; a null response or one without an
        // error yields it.
        if (response == null) {
            return -1;
        }

        if (response.getError() == null) {
            return -1;
        }

        Integer stringId = Errors.HttpGumErrorStringIdMap.get(response.getError().getErrorCode());

        // An error code missing from the map falls back to the id for HttpError.OtherError.
        if (null == stringId) {
            return Errors.HttpGumErrorStringIdMap.get(Errors.HttpError.OtherError.getErrorCode());
        }


        return stringId;
    }


    /**
     * 通信で取得したJSONをJSONObjectにセットします。
     * @param json  レスポンスデータ
     * @return  指定されたJSONデータを変換したJSONObject
     * @throws Exception
     * JSONObjectの生成に失敗した場合
     */
    protected static JSONObject parseJsonData(String json) throws Exception {
        JSONObject body = null;
        try {
            body = new JSONObject(json);
        } catch (Exception e) {
            // The stack trace is logged here and the same exception is rethrown, so callers still
            // catch a JSONException as that type.
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw e;
        }
        return body;
    }

    protected static GumJSONObject parseGumJsonData(String json) throws Exception {
        GumJSONObject body = null;
        try {
            body = new GumJSONObject(json);
        } catch (Exception e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw e;
        }
        return body;
    }
}

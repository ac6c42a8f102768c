/*
 * Fetches the user's message list from the server, stores it in SharedData and shows the first
 * entry and a count in two TextViews. createRequest calls clearMessageInfoList on SharedData
 * before building a GET request with 10-second timeouts and up to 2 retries; the caller runs the
 * returned task and passes its reply to a response overload. response hides both views, logs a
 * non-200 status through ErrorLogUtil, parses the body into HttpMessageInfoHelper's static
 * messageInfoList, and shows the views again only when a non-empty list parsed without error. The
 * FrameLayout overload runs the same steps, then hides the whole frame when the list is empty.
 */
package ctc.com.gumpremiumclient.Util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpMessageInfoHelper;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpMessageInfoResponse;
import ctc.com.gumpremiumclient.SharedData;

import java.util.HashMap;

public class MessageInfoUtil {

    /**
     * When true, response parses the canned fifteen-entry reply from setTestData1 instead of the
     * server body.
     */
    private static boolean debugMode = false;

    /**
     * clearMessageInfoList runs before the request is built, and response replaces SharedData's
     * list only after a successful, non-empty parse.
     */
    public static HttpGumAsyncTask createRequest(final Context ctx) {
        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<>();

        SharedData app = (SharedData)ctx.getApplicationContext();
        app.clearMessageInfoList();
        String deviceId = app.getUserId_2();
        request.setUrl(BuildConfig.SERVER_URI + "/messageInfoList");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        request.setRequestData(HttpMessageInfoHelper.CreateRequest(deviceId));
        return new HttpGumAsyncTask(ctx, request);
    }

    public static void response(Context ctx, Constant.FunctionID funcId, String req, String res, HttpGumResponse response, TextView viewMsgLat, TextView viewMsgNum) {
        HttpMessageInfoResponse infoResponse;

        // Both views start hidden, so every early return below leaves them invisible.
        viewMsgLat.setVisibility(View.INVISIBLE);
        viewMsgNum.setVisibility(View.INVISIBLE);

        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            ErrorLogUtil.add(ctx, funcId, req, res, String.valueOf(statusCode));
        }
        // debug用組み立て
        if (debugMode) {
            infoResponse = setTestData1(response);
        }
        else {
            infoResponse = new HttpMessageInfoResponse(
                    response.getStatusCode(),
                    response.getResponseHeader(),
                    response.getResponseBody()
            );
        }

        // JSONを解析してエラーチェック
        HttpMessageInfoHelper.init();
        // -1 means no error; NoData, exceed_max_number and every other error all return the same
        // way, with both views hidden and SharedData's list not replaced.
        HttpGumError error = HttpMessageInfoHelper.ParseResponse(infoResponse);
        // エラーがある場合
        if (-1 != error.getErrorStringId()) {
            // データなしは返してやれ
            if (Errors.GetMessageInfoError.NoData.toString().equals(error.getError())) {
                return;
            }
            // 件数超過も返してやれ
            if (Errors.GetMessageInfoError.exceed_max_number.toString().equals(error.getError())) {
                return;
            }
            // 他のエラーも返す
            return;
        }
        // リスト数確認
        if (HttpMessageInfoHelper.messageInfoList.size() < 1) {
            // An empty list also returns with the views hidden.
            return;
        }

        SharedData app = (SharedData)ctx.getApplicationContext();
        // 最新データを書き換え
        app.setMessageInfoList(HttpMessageInfoHelper.messageInfoList);

        //最新データの表示。
        String[] data = HttpMessageInfoHelper.messageInfoList.get(0);
        // Each entry is a String array: index 1 is a UTC time converted to local time, and index 2
        // is shown on the line below it.
        String strDate = DatetimeUtil.convertUTCToLocalTimeStr(data[1]);
        String latLine = strDate + "\n" + data[2];
        //最新データの set
        viewMsgLat.setText(latLine);

        // メッセージ数を表示
        String unReadNumber;
        // More than nine messages show "9+"; otherwise the count gets a leading space, so 3
        // messages show " 3" and 15 show "9+".
        if (HttpMessageInfoHelper.messageInfoList.size() > 9) {
            unReadNumber = "9+";
        }
        else {
            unReadNumber = " " + String.valueOf(HttpMessageInfoHelper.messageInfoList.size());
        }
        viewMsgNum.setText(unReadNumber);
        viewMsgLat.setVisibility(View.VISIBLE);
        viewMsgNum.setVisibility(View.VISIBLE);
    }

    public static void response(Context ctx, Constant.FunctionID funcId, String req, String res, HttpGumResponse response,
                                FrameLayout frameLayout,
                                TextView viewMsgLat, TextView viewMsgNum) {
        // The frame is judged after this call from the helper's static list as the call left it;
        // when that list is non-empty the frame's visibility is not changed.
        response(ctx, funcId, req, res, response, viewMsgLat, viewMsgNum);
        if (HttpMessageInfoHelper.messageInfoList.size() == 0) {
            // メッセージが無ければレイアウトを非表示
            frameLayout.setVisibility(View.GONE);
        }
    }



    // 以下はテスト用ダミーデータ
    private static HttpMessageInfoResponse setTestData1(HttpGumResponse response) {
        // Canned successful reply with fifteen messages, enough to show the "9+" count; like the
        // factory version it forces the caller's status code to 200 after response's non-200 check
        // has already run.
        StringBuffer res = new StringBuffer();
        res.append("{\"result_code\":\"000\",");
        res.append("\"data\":[");
        res.append("{\"priority\":\"1\",\"issueDate\":\"20200402010203\",\"title\":\"TITLE001\",\"message\":\"MESSAGE001\"},");
        res.append("{\"priority\":\"1\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE002\",\"message\":\"MESSAGE002\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"},");
        res.append("{\"priority\":\"2\",\"issueDate\":\"20200401010203\",\"title\":\"TITLE003\",\"message\":\"MESSAGE003\"}");
        res.append("]");
        res.append("}");

        HttpMessageInfoResponse masterResponse = new HttpMessageInfoResponse(
                200, response.getResponseHeader(), res
        );
        response.setStatusCode(masterResponse.getStatusCode());
        return masterResponse;

    }
}

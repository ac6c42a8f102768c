/*
 * Static helpers shared by gum trace screens. They build the approval request (JSON POST to
 * /gumApproval) and the trade registration request (GET to /loadingData). Matching parsers wrap
 * each raw HttpGumResponse in its typed response and pass it to the helper's parser. Preference
 * accessors keep the current truck number and gum code between screens. A gum code is stored as a
 * string key plus an int sub-code key and is created from the user's unique code and the current
 * UTC time.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.DB.TradeData;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumApprovalHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpGumTraceDataRegistHelper;
import ctc.com.gumpremiumclient.Model.HttpGumApprovalResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpGumTraceDataRegistResponse;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;
import ctc.com.gumpremiumclient.Util.Preference2Util;

import java.net.HttpURLConnection;

public class GumTraceCommon {
    private static final String TAG = "GumTraceCommon";

    //グム承認申請
    public static HttpGumAsyncTask createApproveRequest(Context context, OfflineData offlineData) {
        // Approval request: POST with the body sent as JSON and built from the offline record,
        // using 10-second timeouts and up to 2 retries.
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        httpGumRequest.setUrl(BuildConfig.SERVER_URI + "/gumApproval");
        httpGumRequest.setConnectTimeout(10 * 1000);
        httpGumRequest.setReadTimeout(10 * 1000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.POST);
        httpGumRequest.setPostJson(true);
        httpGumRequest.setRequestData(HttpGumApprovalHelper.CreateRequest(offlineData));
        HttpGumAsyncTask ret = new HttpGumAsyncTask(context, httpGumRequest);

        return ret;
    }

    @NonNull
    public static HttpGumError parseApproveResponse(Context context, HttpGumResponse body) {
        int statusCode = body.getStatusCode();
        // A non-200 status is only logged here, not written to the error log, and the response is
        // still parsed.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, "ApprovalData HTTP STATUS=[" + statusCode + "]");
        }

        //  レスポンスオブジェクト作成
        final HttpGumApprovalResponse response = new HttpGumApprovalResponse(body.getStatusCode(), body.getResponseHeader(), body.getResponseBody());

        HttpGumApprovalHelper.init();
        HttpGumError ret = HttpGumApprovalHelper.ParseResponse(response);
        // resultCodeValue is a static field on the helper, so it must be read after ParseResponse
        // has run. It is used only for logging.
        String resultCode = HttpGumApprovalHelper.resultCodeValue;
        Log.i(TAG, "ApprovalData result_code=[" + resultCode + "]");

        return ret;
    }

    // トレード情報登録
    public static HttpGumAsyncTask createTradeRequest(Context context, TradeData tradeData) {
        HttpGumRequest httpGumRequest = new HttpGumRequest();
        // Trade registration: GET to /loadingData with 10-second timeouts and up to 2 retries. The
        // TradeData fields are passed in the order CreateRequest declares its parameters.
        httpGumRequest.setUrl(BuildConfig.SERVER_URI + "/loadingData");
        httpGumRequest.setConnectTimeout(10 * 1000);
        httpGumRequest.setReadTimeout(10 * 1000);
        httpGumRequest.setMaxRetryCount(2);
        httpGumRequest.setMethod(HttpGumRequest.RequestMethod.GET);
        httpGumRequest.setRequestData(HttpGumTraceDataRegistHelper.CreateRequest(
                tradeData.loginId,

                tradeData.entryDate,
                tradeData.firstTime,

                tradeData.gum_code,
                tradeData.gum_code_sub,

                tradeData.gumAmount,
                tradeData.truckNumber,
                tradeData.locationLat,
                tradeData.locationLong,
                tradeData.storePlanFactory
        ));
        HttpGumAsyncTask ret = new HttpGumAsyncTask(context, httpGumRequest);

        return ret;
    }

    @NonNull
    public static HttpGumError responseTradeData(Context context,
                                                 Constant.FunctionID functionId,
                                                 String latitude,
                                                 String longitude,
                                                 HttpGumResponse body,
                                                 boolean debugMode) {
        int statusCode = body.getStatusCode();

        // エラーの場合はエラーログを残す
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // Non-200 statuses are recorded in the error log together with the caller's function
            // id and location.
            ErrorLogUtil.add(context, functionId, latitude, longitude,
                    String.valueOf(statusCode));
        }

        HttpGumTraceDataRegistResponse response;
        if (debugMode) {
            // In debug mode the canned success response replaces the server body before parsing.
            response = GumTraceCommon.setTestData1(body);
        } else {
            response = new HttpGumTraceDataRegistResponse(
                    body.getStatusCode(),
                    body.getResponseHeader(),
                    body.getResponseBody()
            );
        }
        HttpFactoryMasterHelper.init();
        HttpGumError retError = HttpGumTraceDataRegistHelper.ParseResponse(response);

        return retError;
    }

    // ========================================
    //
    //  Preference
    //
    private static final String TRACK_NUMBER = "TRACK_NUMBER";

    //  トラックNo
    public static void writeTruckNumber(Context context, String truckNumber) {
        // Stored under the "TRACK_NUMBER" preference key and read back by readTruckNumber.
        Preference2Util.putString(context, TRACK_NUMBER, truckNumber);
    }

    public static String readTruckNumber(Context context) {
        return Preference2Util.getString(context, TRACK_NUMBER);
    }

    private static final String GUM_CODE = "GUM_CODE";
    private static final String GUM_SUB_CODE = "GUM_SUB_CODE";

    // GUMコード
    public static void writeGumCodeInfo(Context context, GumCodeInfo gumCodeInfo) {
        // The code and sub code go under separate keys, string and int, and are read back together
        // by readGumCodeInfo.
        Preference2Util.putString(context, GUM_CODE, gumCodeInfo.getGumCode());
        Preference2Util.putInt(context, GUM_SUB_CODE, gumCodeInfo.getGumSubCode());
    }

    @Nullable
    public static GumCodeInfo readGumCodeInfo(Context context) {
        // No stored code means no gum code info, and null is returned whatever the sub-code key
        // holds.
        String gumCode = Preference2Util.getString(context, GUM_CODE);
        int gumSubCode = Preference2Util.getInt(context, GUM_SUB_CODE);

        GumCodeInfo gumCodeInfo = null;
        if (gumCode != null) {
            // A sub code of 0 is read as 1, so a stored code "X" with sub code 0 yields
            // GumCodeInfo("X", 1). This matches createGumCodeInfo, which starts new codes at 1.
            if (gumSubCode == 0)
                gumSubCode = 1;
            gumCodeInfo = new GumCodeInfo(gumCode, gumSubCode);
        }
        return gumCodeInfo;
    }

    public static void clearGumCodeInfo(Context context) {
        // Both keys are removed together so a code and a sub code from different entries are never
        // paired.
        Preference2Util.remove(context, GUM_CODE);
        Preference2Util.remove(context, GUM_SUB_CODE);
    }

    public static boolean checkGumCodeInfo(Context context) {
        String gumCode = Preference2Util.getString(context, GUM_CODE);
        // Only the code key is checked, the same rule readGumCodeInfo uses to decide between null
        // and a value.
        return gumCode != null;
    }

    // ========================================
    public static GumCodeInfo createGumCodeInfo(Context context) {
        SharedData sharedData = (SharedData) context.getApplicationContext();

        // The new code is the user's unique code, an underscore, then the UTC datetime string from
        // DatetimeUtil.
        String gumCode = sharedData.getUserUniqCode() + "_" +
                DatetimeUtil.getUTCDatetimeStr();
        GumCodeInfo gumCodeInfo = new GumCodeInfo(gumCode, 1);
        return gumCodeInfo;
    }

    // ===== Test データ セット =====
    private static HttpGumTraceDataRegistResponse setTestData1(HttpGumResponse response) {
        // success
        StringBuffer responseBody = new StringBuffer("" +
                "{" +
                "\"result_code\":\"000\"" +
                "}" +
                "");
        // Canned success body with status 200.
        HttpGumTraceDataRegistResponse resObj = new HttpGumTraceDataRegistResponse(
                HttpURLConnection.HTTP_OK,
                response.getResponseHeader(),
                responseBody
        );
        // The status is written back into the original response so callers checking
        // body.getStatusCode() see the canned value.
        response.setStatusCode(resObj.getStatusCode());
        return resObj;
    }

}

/*
 * Fetches the factory list from the server and turns the parsed reply into choices for a Spinner.
 * createRequest builds a GET request with 10-second connect and read timeouts and up to 2 retries,
 * wrapped in an HttpGumAsyncTask that the caller runs. Its reply then goes to one of three
 * response methods, each of which logs a non-200 status through ErrorLogUtil, parses the body with
 * HttpFactoryMasterHelper into that helper's static factoryList, and returns the parse error
 * object. response fills the Spinner and preselects the user's default factory, response3 fills it
 * without preselecting, and response2 only parses.
 */
package ctc.com.gumpremiumclient.Util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Logic.HttpFactoryMasterHelper;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpMessageInfoHelper;
import ctc.com.gumpremiumclient.Model.HttpFactoryMasterResponse;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.SharedData;

import java.util.HashMap;

public class FactoryMasterUtil {
    /**
     * When true, every response method parses the canned reply from setTestData1 instead of the
     * server body.
     */
    private static boolean debugMode = false;

    /**
     * The payload comes from HttpMessageInfoHelper.CreateRequest with the user ID from SharedData,
     * the same builder the message list request uses.
     */
    public static HttpGumAsyncTask createRequest(final Context ctx) {

        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<>();

        SharedData app = (SharedData)ctx.getApplicationContext();
        String deviceId = app.getUserId_2();

        request.setUrl(BuildConfig.SERVER_URI + "/factoryMaster");
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);
        request.setMaxRetryCount(2);
        request.setMethod(HttpGumRequest.RequestMethod.GET);
        request.setRequestData(HttpMessageInfoHelper.CreateRequest(deviceId));
        return new HttpGumAsyncTask(ctx, request);
    }

    /**
     * Returns the parse error object in every path, whether or not the Spinner was filled; the
     * caller inspects getErrorStringId.
     */
    public static HttpGumError response(Context ctx, Constant.FunctionID funcId, String req, String res, HttpGumResponse response, Spinner spinner) {
        HttpFactoryMasterResponse masterResponse;

        SharedData app = (SharedData)ctx.getApplicationContext();
        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            // Logging happens before parsing and does not stop it; the same response is still
            // parsed below.
            ErrorLogUtil.add(ctx, funcId, req, res, String.valueOf(statusCode));
        }
        // debug用組み立て
        if (debugMode) {
            masterResponse = setTestData1(response);
        }
        else {
            masterResponse = new HttpFactoryMasterResponse(
                    response.getStatusCode(),
                    response.getResponseHeader(),
                    response.getResponseBody()
            );
        }

        // JSONを解析してエラーチェック
        HttpFactoryMasterHelper.init();
        // An error string ID of -1 means no error; any other value returns at once and leaves the
        // Spinner unchanged.
        HttpGumError error = HttpFactoryMasterHelper.ParseResponse(masterResponse);
        // エラーがある場合
        if (-1 != error.getErrorStringId()) {
            // 返してやれ
            return error;
        }
        // 工場リストの数をチェック
        if (HttpFactoryMasterHelper.factoryList.size() < 1) {
            // An empty factory list also returns without touching the Spinner.
            return error;
        }

        // --- 工場リスト設定 ---
        // 先頭に未選択項目を追加
        String[] items = new String[HttpFactoryMasterHelper.factoryList.size() + 1];
        // Index 0 holds the "no selection" label and index ii holds factory ii-1, so factories A,
        // B, C give {label, A, B, C}; the bound is <= because items is one longer than the list.
        for (int ii=0; ii <= HttpFactoryMasterHelper.factoryList.size();ii++) {
            if (ii == 0) {
                items[ii] = ctx.getString(R.string.word_no_select_data);
            }
            else {
                items[ii] = HttpFactoryMasterHelper.factoryList.get(ii-1);
            }
        }

        // スピナーに適用
        ArrayAdapter<String>adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // 既定の工場を取得
        String selectFactory = app.getDefaultFactory();
        // 既定の工場が無ければ選択しない
        if (selectFactory == null || selectFactory.length() <= 0) {
            // With no saved default the selection is left as the adapter set it; otherwise the
            // loop below compares it exactly with every item, so {label, A, B, C} with default B
            // selects position 2, and a default not in the list selects nothing.
            return error;
        }
        // リストの数回す
        for (int ii=0; ii < items.length; ii++) {
            // 項目と文字列比較
            if (selectFactory.equals(items[ii])) {
                // 一致発見
                spinner.setSelection(ii);
                break;
            }
        }
        return error;
    }



    /**
     * Same logging and parsing as response but touches no view; the parsed names remain only in
     * HttpFactoryMasterHelper.factoryList, and the parse error is returned in every case.
     */
    public static HttpGumError response2(Context ctx, Constant.FunctionID funcId, String req, String res, HttpGumResponse response) {
        HttpFactoryMasterResponse masterResponse;

        SharedData app = (SharedData)ctx.getApplicationContext();
        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            ErrorLogUtil.add(ctx, funcId, req, res, String.valueOf(statusCode));
        }
        // debug用組み立て
        if (debugMode) {
            masterResponse = setTestData1(response);
        }
        else {
            masterResponse = new HttpFactoryMasterResponse(
                    response.getStatusCode(),
                    response.getResponseHeader(),
                    response.getResponseBody()
            );
        }

        // JSONを解析してエラーチェック
        HttpFactoryMasterHelper.init();
        HttpGumError error = HttpFactoryMasterHelper.ParseResponse(masterResponse);
        // エラーがある場合
        if (-1 != error.getErrorStringId()) {
            // 返してやれ
            return error;
        }
        // 工場リストの数をチェック
        int cnt = HttpFactoryMasterHelper.factoryList.size();
        if (cnt < 1) {
            return error;
        }
        return error;
    }


    /**
     * Same as response up to setting the adapter, but the saved default factory is never applied
     * to the selection.
     */
    public static HttpGumError response3(Context ctx, Constant.FunctionID funcId, String req, String res, HttpGumResponse response, Spinner spinner) {
        HttpFactoryMasterResponse masterResponse;

        SharedData app = (SharedData)ctx.getApplicationContext();
        int statusCode = response.getStatusCode();
        if (statusCode != 200) {
            ErrorLogUtil.add(ctx, funcId, req, res, String.valueOf(statusCode));
        }
        // debug用組み立て
        if (debugMode) {
            masterResponse = setTestData1(response);
        }
        else {
            masterResponse = new HttpFactoryMasterResponse(
                    response.getStatusCode(),
                    response.getResponseHeader(),
                    response.getResponseBody()
            );
        }

        // JSONを解析してエラーチェック
        HttpFactoryMasterHelper.init();
        HttpGumError error = HttpFactoryMasterHelper.ParseResponse(masterResponse);
        // エラーがある場合
        if (-1 != error.getErrorStringId()) {
            // 返してやれ
            return error;
        }
        // 工場リストの数をチェック
        if (HttpFactoryMasterHelper.factoryList.size() < 1) {
            return error;
        }

        // --- 工場リスト設定 ---
        // 先頭に未選択項目を追加
        String[] items = new String[HttpFactoryMasterHelper.factoryList.size() + 1];
        for (int ii=0; ii <= HttpFactoryMasterHelper.factoryList.size();ii++) {
            if (ii == 0) {
                items[ii] = ctx.getString(R.string.word_no_select_data);
            }
            else {
                items[ii] = HttpFactoryMasterHelper.factoryList.get(ii-1);
            }
        }

        // スピナーに適用
        ArrayAdapter<String>adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return error;
    }
    // 以下はテスト用ダミーデータ
    private static HttpFactoryMasterResponse setTestData1(HttpGumResponse response) {
        // Canned successful reply listing five factories, parsed instead of the real body when
        // debugMode is on.
        StringBuffer res = new StringBuffer();
        res.append("{\"result_code\":\"000\",");
        res.append("\"data\":[");
        res.append("{\"name\":\"Factory001\"},");
        res.append("{\"name\":\"Factory002\"},");
        res.append("{\"name\":\"Factory003\"},");
        res.append("{\"name\":\"Factory004\"},");
        res.append("{\"name\":\"Factory005\"}]");
        res.append("}");

        HttpFactoryMasterResponse masterResponse = new HttpFactoryMasterResponse(
                200, response.getResponseHeader(), res
        );
        // Forces the caller's response to status 200; the non-200 log check in the caller has
        // already run by then.
        response.setStatusCode(masterResponse.getStatusCode());
        return masterResponse;

    }

}

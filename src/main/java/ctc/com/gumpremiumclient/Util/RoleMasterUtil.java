/*
 * Builds and handles the HTTP request that fetches role master data from the server. createRequest
 * only prepares an HttpGumAsyncTask for a GET to the role master endpoint; the caller starts it
 * and later passes the reply to response. response logs a status other than 200, then still wraps
 * the raw reply in HttpRoleMasterResponse and hands it to HttpRoleMasterHelper for parsing, so the
 * parse result decides the error returned.
 */
package ctc.com.gumpremiumclient.Util;

import android.content.Context;

import ctc.com.gumpremiumclient.BuildConfig;
import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Logic.HttpGumAsyncTask;
import ctc.com.gumpremiumclient.Logic.HttpRoleMasterHelper;
import ctc.com.gumpremiumclient.Model.HttpGumError;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Model.HttpRoleMasterResponse;
import ctc.com.gumpremiumclient.SharedData;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 *
 * ロールマスタ情報ユーティリティクラス。
 */
public class RoleMasterUtil
{
    /**
     * ロールマスタ情報取得HTTPリクエスト作成処理
     * @param context		コンテクスト
     * @return リクエストハンドラ
     */
    public static HttpGumAsyncTask createRequest(Context context)
    {
        HttpGumRequest request = new HttpGumRequest();
        HashMap<String, String> headers = new HashMap<String, String>();

        final SharedData sharedData = (SharedData)context.getApplicationContext();

        // URL
        String url = BuildConfig.SERVER_URI + "/phoneRoleMaster";



        // The endpoint is appended to the build-time server URI.
        request.setUrl(url);                                            // URL
        request.setConnectTimeout(10000);                               // 接続のタイムアウト
        request.setReadTimeout(10000);                                  // データ読込みのタイムアウト
        request.setMaxRetryCount(2);                                    // リトライ回数
        request.setMethod(HttpGumRequest.RequestMethod.GET);            // GET or POST

        // インタフェース生成
        return new HttpGumAsyncTask(context, request);
    }

    /**
     * ロールマスタ情報取得結果処理
     * @param context		コンテクスト
     * @param functionId	機能ID
     * @param trcObjectName	トレースオブジェクト名
     * @param eventName		イベント名
     * @param response		レスポンス情報
     * @return エラー情報
     */
    public static HttpGumError response(Context context, Constant.FunctionID functionId, String trcObjectName, String eventName, HttpGumResponse response)
    {
        SharedData sharedData = (SharedData)context.getApplicationContext();

        // ステータスコードチェック
        int statusCode = response.getStatusCode();
        // A status other than 200 is only logged here; processing goes on so the parser can report
        // the failure in its error.
        if (statusCode != HttpURLConnection.HTTP_OK)
        {
            // ステータスコードが正常以外
            ErrorLogUtil.add(context, functionId, trcObjectName, eventName, String.valueOf(statusCode));
        }

        // ロールマスタ情報取得結果クラス
        HttpRoleMasterResponse quantityMasterResponse = new HttpRoleMasterResponse(response.getStatusCode(), response.getResponseHeader(), response.getResponseBody());

        // init runs on the helper before each parse.
        HttpRoleMasterHelper.init();

        // 結果チェック＆レスポンスのJSON解析（roleListにロール情報リストを設定）
        HttpGumError error = HttpRoleMasterHelper.ParseResponse(quantityMasterResponse);
        // An error string ID of -1 means the parse found no error; any other ID is returned at
        // once.
        if (-1 != error.getErrorStringId())
        {
            // 結果チェック対象外エラー返信
            return error;
        }

        // ロール情報件数の取得
        int cnt = HttpRoleMasterHelper.roleList.size();

        // Both branches return the same error object, so callers compare getErrorStringId with -1
        // to tell success from failure.
        return error;
    }
}

/*
 * Runs one HTTP request off the main thread through the AndroidX loader lifecycle and hands back
 * an HttpGumResponse. loadInBackground picks a send method from the request's method. Each send
 * method opens a connection through connect and openTLSConnection and stores it in the httpCon
 * field, and getResponse then reads the status, headers and body from that same field. Failures
 * become HttpPointException values that carry an Errors.HttpError, and these end up as error
 * responses. The last result is cached in _data, so a restarted loader delivers it again instead
 * of calling the network again.
 */
package ctc.com.gumpremiumclient.Logic;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Model.HttpGumRequest;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.CommonUtil;
import ctc.com.gumpremiumclient.Util.ErrorLogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The request is fixed by the constructor, so each instance serves the single HttpGumRequest it
 * was built with.
 */
public class HttpGumAsyncTask extends AsyncTaskLoader<HttpGumResponse> {
    /**
     * Written by getResponse each time a status is read, before the body is read. Being static, it
     * holds the last code seen by any instance, and download requests never update it.
     */
    public static int putStatusCode;

    private static final String TAG = "HttpAsyncTask";

    /**
     * Gates logging of URLs, headers and bodies; nothing in this class sets it to anything but
     * false.
     */
    private boolean showLogcat = false;
    private Context ctx;
    private HttpGumRequest request;
    /**
     * Cached result, set by loadInBackground and deliverResult; while non-null, onStartLoading and
     * onForceLoad deliver it instead of starting a new network call.
     */
    private HttpGumResponse _data;

    /**
     * Connection of the current attempt, assigned by the send methods and read by getResponse, so
     * getResponse must run after a send method in the same pass.
     */
    private HttpURLConnection httpCon;

    // HTTPリクエスト送信非同期処理コンストラクタ
    public HttpGumAsyncTask(Context context, HttpGumRequest httpRequest) {
        super(context);

        this.ctx = context;
        this.request = httpRequest;
    }

    @Override
    public void deliverResult(HttpGumResponse data) {
        Log.d(TAG, "TRACYLOG Enter deliverResult(1) 呼び出し元画面へレスポンスを返す");
        _data = data;
        super.deliverResult(data);
        Log.d(TAG, "TRACYLOG Exit deliverResult(2)");
    }

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "Enter onStartLoading(0) data=" + (_data != null ? "ON" : "OFF"));
        if (_data != null) {
            Log.d(TAG, "onStartLoading(1) call deliverResult");
            deliverResult(_data);
            Log.d(TAG, "Exit onStartLoading(1) data=" + (_data == null ? "OFF" : "ON"));
            return;
        }
        Log.d(TAG, "onStartLoading(2-1) call forceLoad");
        forceLoad();
        Log.d(TAG, "Exit onStartLoading(2) data=" + (_data == null ? "OFF" : "ON"));
    }

    @Override
    protected void onForceLoad() {
        Log.d(TAG, "Enter onForceLoad");

        if (_data != null) {
            Log.d(TAG, "onForceLoad(1-0) call deliverResult");
            super.deliverResult(_data);
            Log.d(TAG, "Exit onForceLoad");
            return;
        }

        if (_data == null && !takeContentChanged()) {
            Log.d(TAG, "onForceLoad(1-1) call onForceLoad");
            super.onForceLoad();
        }
        Log.d(TAG, "Exit onForceLoad(1-2)");
    }

    //モジュールの停止。実行中のローディングをキャンセルする。
    @Override
    protected void onStopLoading() {
        Log.d(TAG, "Enter onStopLoading");
        cancelLoad();
        Log.d(TAG, "Exit onStopLoading");
    }

    //モジュールのリセット。モジュールが破棄された時に呼び出される
    @Override
    protected void onReset() {
        super.onReset();
        Log.d(TAG, "Enter onReset");
        onStopLoading();
        Log.d(TAG, "Exit onReset");
    }

    // 非同期処理
    @Override
    public HttpGumResponse loadInBackground() {
        Log.d(TAG, "loadInBackground: starts");
        HttpGumResponse result = null;

        // 接続回数
        int connectCounter = 0;

        // 最大リトライ回数
        int maxRetryCount = this.request.getMaxRetryCount();

        // リトライ含めた接続回数実行(リトライが最大0の場合はループ1回)
        for (; connectCounter <= maxRetryCount; connectCounter++) {
            try {
                // HTTP通信実行
                switch (this.request.getMethod()) {
                    case GET:
                        this.sendGetRequest();
                        break;
                    case POST:
                        this.sendPostRequest();
                        break;
                    case PUT:
                        this.sendPutRequest();
                        break;
                    case DOWNLOAD: // WEB ストレージよりファイルダウンロード
                        // The shared request object is switched to GET so that openTLSConnection
                        // sets the method name "GET"; a later run of the same request will then
                        // take the GET branch. Returning here skips the assignment to _data, so no
                        // download result is cached.
                        this.request.setMethod(HttpGumRequest.RequestMethod.GET);
                        this.sendDownloadRequest();
                        return new HttpGumResponse();
                }

                // getResponse fills both of these containers with the response headers and body.
                StringBuffer data = new StringBuffer();
                HashMap<String, List<String>> header = new HashMap<>();
                int statusCode = this.getResponse(header, data);

                // Response受信結果
                if (this.showLogcat) Log.d(TAG, "TRACYLOG loadInBackground    結果 = " + data.toString());

                result = new HttpGumResponse(statusCode, header, data);

            } catch (HttpPointException e) {
                // Only errors whose code is "002" are retried, and only while attempts remain.
                boolean isTimeoutError = "002".equals(e.getError().getErrorCode());
                if (isTimeoutError && connectCounter < maxRetryCount) {
                    Log.d(TAG, "connect: Connect timeout. Retry.");
                    continue;
                }
                result = new HttpGumResponse();
                result.setError(e.getError());

                break;
            } catch (Exception e) {
                Log.d(TAG, CommonUtil.getStackTrace(e));
                result = new HttpGumResponse();
                result.setError(Errors.HttpError.OtherError);
                break;
            }
            // A successful attempt leaves the loop here; the loop repeats only through the
            // continue above.
            break;
        }

        // Error responses are cached as well, so they are delivered again on restart.
        _data = result;
        Log.d(TAG, "loadInBackground: end");
        return result;
    }

    /**
     * If the process has no default CookieHandler, one that accepts all cookies is installed; this
     * default is shared by every HttpURLConnection in the process. The first cookie stored for
     * this URI is set to version 0, the Netscape format, and any other cookies are left unchanged.
     */
    private void sendGetRequest() throws Exception {
        Log.d(TAG, "sendGetRequest start");
        CookieManager cm = (CookieManager) CookieHandler.getDefault();
        if (cm == null) {
            cm = new CookieManager();
            CookieHandler.setDefault(cm);
            cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }

        URI uri = URI.create(this.request.getUrl());

        List<HttpCookie> cookies = cm.getCookieStore().get(uri);
        if (cookies != null && cookies.size() > 0) {
            HttpCookie cookie = cookies.get(0);
            cookie.setVersion(0);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(this.request.getUrl());
        if (this.request.getRequestString().length() > 0) {
            buf.append("?");
            buf.append(this.request.getRequestString());
        }

        try {
            // a space in a value (an address such as "Muaro Jambi") is escaped as Android's own connection does
            this.httpCon = this.connect(new URL(buf.toString().replace(" ", "%20")), this.request.getMaxRetryCount());
        } catch (MalformedURLException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            // connect only throws HttpPointException, so this catch handles only the URL
            // constructor.
            throw new HttpPointException(Errors.HttpError.MalformedUrl);
        }
    }

    /**
     * Cookie handling is the same as for GET. The URL is used without a query, and the request
     * string is sent as a UTF-8 body over the connection that connect has already opened.
     */
    private void sendPostRequest() throws Exception {
        Log.d(TAG, "sendPostRequest start");

        CookieManager cm = (CookieManager) CookieHandler.getDefault();
        if (cm == null) {
            cm = new CookieManager();
            CookieHandler.setDefault(cm);
            cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        }

        URI uri = URI.create(this.request.getUrl());


        List<HttpCookie> cookies = cm.getCookieStore().get(uri);
        if (cookies != null && cookies.size() > 0) {
            HttpCookie cookie = cookies.get(0);
            cookie.setVersion(0);
        }

        try {
            this.httpCon = this.connect(new URL(this.request.getUrl()), this.request.getMaxRetryCount());
            String postData = this.request.getRequestString();

            if (this.showLogcat && this.request.getRequestHeader() != null && this.request.getRequestHeader().size() > 0) {
                Log.d(TAG, "TRACYLOG Request Header = " + this.request.getRequestHeader().toString());
            }
            Log.d(TAG, "TRACYLOG Request Body = " + postData);
            OutputStream os = null;
            try {

                // リクエストヘッダ・ボディー書き込み
                os = this.httpCon.getOutputStream();

                // A null request string sends an empty body.
                if (postData != null) {
                    os.write(postData.getBytes("UTF-8"));
                    os.flush();

                }
            } catch (IOException e) {
                Log.d(TAG, CommonUtil.getStackTrace(e));
                throw new HttpPointException(Errors.HttpError.WriteError);
            } catch (Exception e) {
                throw new HttpPointException(Errors.HttpError.WriteError);
            } finally {
                // Closing the stream ends the chunked body before getResponse reads the reply.
                if (os != null) {
                    os.close();
                }
            }
        } catch (SocketTimeoutException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.Timeout);        // Connectionタイムアウト
        } catch (IOException e) {                                            // データ書き込みエラー
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.WriteError);
        }
    }


    // *** アップロード処理　***
    private void sendPutRequest() throws Exception {
        Log.d(TAG, "sendPutRequest start");

        try {
            //URLに繋ぐ
            this.httpCon = this.connect(new URL(this.request.getUrl()), this.request.getMaxRetryCount());

            //*** ファイル準備 ***
            SharedData sharedData = (SharedData) ctx.getApplicationContext();

            String internalStoragePath = ErrorLogUtil.getPath(ctx);
            String exsistingFileName = ErrorLogUtil.getFileName(ctx, sharedData.getUserUniqCode());

            BufferedOutputStream dos = null;
            BufferedInputStream bis2 = null;

            try {
                File sourceFile = new File(internalStoragePath + "/" + exsistingFileName);
                dos = new BufferedOutputStream(this.httpCon.getOutputStream());
                FileInputStream fis = new FileInputStream(sourceFile);
                bis2 = new BufferedInputStream(fis);

                int i = 0;
                // Copies one byte at a time; the buffered streams keep these single-byte calls in
                // memory rather than on the socket or disk.
                while ((i = bis2.read()) != -1) {
                    dos.write(i);
                }

                bis2.close();
                dos.close();

                // Sends the request and reads the response status now; the message is discarded,
                // and loadInBackground reads the full response afterwards through getResponse.
                this.httpCon.getResponseMessage();

            } catch (SocketTimeoutException e) {
                Log.d(TAG, CommonUtil.getStackTrace(e));
                throw new HttpPointException(Errors.HttpError.Timeout);        // Connectionタイムアウト
            } catch (IOException e) {
                e.printStackTrace();
                throw new HttpPointException(Errors.HttpError.WriteError);
            } catch (Exception e) {
                Log.d(TAG, CommonUtil.getStackTrace(e));
                throw new HttpPointException(Errors.HttpError.OtherError);    //他エラー
            } finally {
                // Closes the streams again; any exception from closing, including when a stream
                // was never opened, is ignored.
                try {
                    dos.close();
                    bis2.close();
                } catch (Exception e) {
                }

            }
        } catch (SocketTimeoutException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.Timeout);        // Connectionタイムアウト
        } catch (HttpPointException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new HttpPointException(Errors.HttpError.OtherError);    //他エラー
        }
    }


    // *** ダウンロード処理　***
    private void sendDownloadRequest() {
        Log.d(TAG, "sendDownloadRequest start");
        int BUFFER_SIZE = 1024;
        Uri collection = null;
        File downloadFile = null;
        try {

            URL url = new URL(this.request.getUrl());

            String fileName = Constant.getLatestApkFileName();

            this.httpCon = this.openTLSConnection(url);
            this.httpCon.setRequestMethod("GET");
            this.httpCon.connect();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {


                // Q以上はMediaStoreのダウンロードへ保存
                ContentValues details = new ContentValues();
                details.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                details.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
                details.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // insert returns null when no entry could be created; the IOException then reaches
                // the cleanup with collection still null, so nothing is deleted.
                collection = ctx.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, details);
                if (collection == null) {
                    throw new IOException("Failed to create MediaStore entry for download");
                }

                // try-with-resources closes both streams even when the copy fails, before the
                // outer catch cleans up.
                try (InputStream inputStream = httpCon.getInputStream();
                     OutputStream outputStream = ctx.getContentResolver().openOutputStream(collection)) {
                    if (outputStream == null) {
                        throw new IOException("Failed to open OutputStream for MediaStore");
                    }
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.flush();
                }
            } else {
                // Q未満
                downloadFile = new File(Constant.getDownloadFolderPath(), fileName);
                try (InputStream inputStream = httpCon.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(downloadFile)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            // collection and downloadFile are non-null only once they have been created. Errors
            // during deletion are ignored, so the exception rethrown is always the original
            // failure.
            try {
                // ダウンロード失敗時、既にファイルが作られていれば削除を試みる
                Log.d(TAG, "DownloadRequest failed, attempting to delete downloaded file if it exists");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (collection != null) {
                        ctx.getContentResolver().delete(collection, null, null);
                    }
                } else {
                    if (downloadFile != null && downloadFile.exists()) {
                        downloadFile.delete();
                    }
                }
            } catch (Exception ignore) {
                // エラーは無視
            }
            throw new RuntimeException(e);
        }
    }


    /**
     * An https URL yields an HttpsURLConnection; for other URLs the cast fails and the plain
     * HttpURLConnection is used. Method, timeouts and headers are set on a connection that is not
     * yet connected, because they must be in place before connect() is called.
     */
    private HttpURLConnection openTLSConnection(URL url) throws IOException {
        boolean isHttps = true;
        HttpsURLConnection httpsCon = null;
        HttpURLConnection httpCon = null;
        URLConnection urlCon = url.openConnection();

        try {
            httpsCon = (HttpsURLConnection) urlCon;
        } catch (ClassCastException e) {
            isHttps = false;
            httpCon = (HttpURLConnection) urlCon;
        }

        if (isHttps) {
            httpCon = httpsCon;
        }

        httpCon.setRequestMethod(this.request.getMethod().getString());
        httpCon.setConnectTimeout(this.request.getConnectTimeout());
        httpCon.setReadTimeout(this.request.getReadTimeout());

        // Requestヘッダー
        if (this.request.getRequestHeader() != null && this.request.getRequestHeader().size() > 0) {
            for (Map.Entry<String, String> reqHeader : this.request.getRequestHeader().entrySet()) {
                httpCon.setRequestProperty(reqHeader.getKey(), reqHeader.getValue());
            }
        }

        if (HttpGumRequest.RequestMethod.POST == this.request.getMethod()) {//POST作成

            httpCon.setDoOutput(true); // 出力可能
            // A chunk length of 0 makes HttpURLConnection use its default chunk size, so the body
            // length need not be known in advance.
            httpCon.setChunkedStreamingMode(0);
            if (this.request.isPostJson()) {
                httpCon.setRequestProperty("Content-type", "application/json;charaset=UTF8");
            }
        }
        // PUT always sends a text/plain Content-type, whatever headers the request supplied.
        if (HttpGumRequest.RequestMethod.PUT == this.request.getMethod()) {     // PUTリクエスト作成
            httpCon.setDoOutput(true); // 出力可能
            httpCon.setDoInput(true); // 入力可能
            httpCon.setRequestProperty("Content-type", "text/plain");
        }

        return httpCon;
    }

    /**
     * Each pass of the loop either breaks after a successful connect or throws, so at most one
     * connection attempt is made here, and repeated attempts happen in loadInBackground. A
     * SocketTimeoutException maps to Timeout, and every other failure, ConnectException included,
     * maps to ConnectionError.
     */
    private HttpURLConnection connect(URL url, Integer maxRetryCount) throws Exception {
        Log.d(TAG, "connect: starts");
        HttpURLConnection httpCon = null;
        int outerCounter = 0;
        if (this.showLogcat) Log.d(TAG, "TRACYLOG Request URI = " + url);

        // Connection接続
        for (; outerCounter <= maxRetryCount; outerCounter++) {
            // 接続
            try {
                httpCon = this.openTLSConnection(url);
                httpCon.connect();
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "connect: ERROR. Connect timeout. " + e.getClass() + " was thrown. ");
                Log.d(TAG, CommonUtil.getStackTrace(e));
                throw new HttpPointException(Errors.HttpError.Timeout);                    // Connectionタイムアウト
            } catch (ConnectException e) {
                Log.d(TAG, "connect: ERROR. " + CommonUtil.getStackTrace(e));
                throw new HttpPointException(Errors.HttpError.ConnectionError);
            } catch (Exception e) {
                Log.d(TAG, "connect: ERROR. " + e.getClass() + " was thrown. ");
                Log.d(TAG, CommonUtil.getStackTrace(e));
                throw new HttpPointException(Errors.HttpError.ConnectionError);
            }
            break;
        }
        Log.d(TAG, "connect: ended");
        return httpCon;
    }

    /**
     * getResponseCode sends the request if it has not been sent yet. A status of 400 or more, for
     * example 404, is read from the error stream, and one below 400, for example 200, from the
     * input stream. All header fields are copied, including the status line, which
     * HttpURLConnection stores under a null key.
     */
    private int getResponse(Map<String, List<String>> header, StringBuffer rets) throws Exception {
        Log.d(TAG, "getResponse start");
        int statusCode = 0;
        // レスポンス取得
        InputStream iStream = null;
        try {
            statusCode = this.httpCon.getResponseCode();
            putStatusCode = statusCode;
            Log.d(TAG, "getResponse. HTTP status = " + Integer.toString(statusCode));

            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // If getErrorStream returns null, the read below throws an IOException and is
                // reported as ReadError.
                iStream = new BufferedInputStream(this.httpCon.getErrorStream());
            } else {
                iStream = new BufferedInputStream(this.httpCon.getInputStream());
            }
        } catch (SocketTimeoutException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.Timeout);    // Connectionタイムアウト
        } catch (IOException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.ReadError);    // データ読み込みエラー
        }

        try {
            // Response Header
            header.putAll(this.httpCon.getHeaderFields());

            if (this.showLogcat) Log.d(TAG, "TRACYLOG getResponse Response Header = " + header.toString());

            // Response Body取得
            ByteArrayOutputStream tmpTalk = new ByteArrayOutputStream();
            byte datas[] = new byte[2048];
            int len;
            while ((len = iStream.read(datas)) != -1) {
                if (len > 0) {
                    tmpTalk.write(datas, 0, len);
                }
            }

            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            rets.append(tmpTalk.toString());
            if (this.showLogcat) Log.d(TAG, "TRACYLOG getResponse Response Body = " + rets.toString());

        } catch (SocketTimeoutException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.Timeout);    // Connectionタイムアウト
        } catch (IOException e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
            throw new HttpPointException(Errors.HttpError.ReadError);    // データ読み込みエラー

        }

        return statusCode;
    }

    /**
     * Checked exception that carries an Errors.HttpError from the send and read methods to
     * loadInBackground, which puts that error into the response.
     */
    private class HttpPointException extends Exception {

        private Errors.HttpError error;

        public HttpPointException(Errors.HttpError error) {
            this.error = error;
        }

        public Errors.HttpError getError() {
            return this.error;
        }

        public void setError(Errors.HttpError error) {
            this.error = error;
        }
    }
}

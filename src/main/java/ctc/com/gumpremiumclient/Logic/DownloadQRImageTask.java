/*
 * Downloads an image from a URL on a background thread, decodes it into a Bitmap and passes it to
 * the registered Listener on the UI thread. doInBackground uses only the first parameter as the
 * URL and runs downloadImage. On failure, downloadImage records a numeric code in the instance
 * field errorCode and returns null. onPostExecute copies that code into the static error_code only
 * when the result is null, then calls the listener, so setListener has to be called before execute
 * for the result to reach anyone.
 */
package ctc.com.gumpremiumclient.Logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * QRコード取得タスククラス
 * 種別：非同期
 */

public class DownloadQRImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "DownloadQRImageTask";
    private Listener listener;  //コールバックリスナーインターフェース
    /**
     * Shared by every instance and written only on failure, so after a success it still holds the
     * code from an earlier failed task.
     */
    public static int error_code;
    private int errorCode;  // this task's own failure code, copied to error_code on delivery

    public interface Listener {
        void onSuccess(Bitmap bitmap);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadImage(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap is still passed to onSuccess, so the listener tells failure apart by the
        // null and then reads error_code.
        if (bitmap == null) {
            error_code = errorCode;
        }
        if (listener != null) {
            listener.onSuccess(bitmap);
        }
    }

    private Bitmap downloadImage(String _url) {

        URL url = null;

        HttpURLConnection connection = null;
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            try {
                url = new URL(_url);

                // URL接続
                connection = (HttpURLConnection) url.openConnection();

                connection.setReadTimeout(10000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx answer falls to the default branch below
                // and yields 960.
                connection.setInstanceFollowRedirects(false);
                connection.addRequestProperty("User-Agent", "Android");
                connection.addRequestProperty("Accept-Language", Locale.getDefault().toString());

                connection.connect();

                // Only 200 goes on to decoding; 401 sets 920 and every other status sets 960, and
                // both return null before any body is read.
                switch (connection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        errorCode = 920;
                        Log.d(TAG, "QRコードへのアクセス承認されていません");
                        return null;
                    default:
                        errorCode = 960;
                        Log.d(TAG, "QRコード読み込み中にエラーが発生しました");
                        return null;
                }
                try {
                    is = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // decodeStream returns null when the bytes are not a decodable image; that
                    // case sets 940 and the null bitmap is returned.
                    if (bitmap == null) {
                        errorCode = 940;
                        Log.d(TAG, "画像以外のファイルが指定されています");
                    }
                } catch (IOException e) {
                    errorCode = 910;
                    Log.d(TAG, "QRコード読み込み中にエラーが発生しました（IOException）");
                    return null;
                } catch (Exception e) {
                    errorCode = 950;
                    Log.d(TAG, "QRコード読み込み中にエラーが発生しました（Exception）");
                    return null;
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
                return bitmap;
            } catch (Exception e) {
                errorCode = 930;
                Log.d(TAG, "QRコードにアクセスできません");
                return null;
            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // リスナー
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

/*
 * Names the file_name and path parameters of the error log upload. Unlike the other request
 * classes, it has no superclass.
 */
package ctc.com.gumpremiumclient.Model;

/**
 * エラーログアップロードリクエスト values。
 */
public class HttpErrorLogUploadRequest {
    /**
     * リクエストパラメータ Key。
     */
    public enum ParamKey {

        FileName("file_name"),
        Path("path");

        private final String key;

        ParamKey(final String key){
            this.key = key;
        }

        /**
         * @return Key
         */
        public String getKey() {
            return key;
        }
    }
}

/*
 * Carries the outcome of one HTTP call as a string resource id plus an error code string.
 */
package ctc.com.gumpremiumclient.Model;

/**
 * Httpリクエストエラー。
 */
public class HttpGumError {
	/**
	 * エラー。（リソースID）
	 */
	private int errorStringId = -1;
	/**
	 * The string id stays -1 until a failure is mapped, and ParseResponse tests for -1. The error
	 * code starts as "000".
	 */
	private String errorId = "000";

	/**
	 * エラーの取得。
	 * @return error
	 */
	public int getErrorStringId() {
		return errorStringId;
	}
	/**
	 * エラーの設定。
	 * @param errorStringId error 設定するエラー。
	 */
	public void setErrorStringId(int errorStringId) {
		this.errorStringId = errorStringId;
	}


	public String getError() {
		return errorId;
	}
	public void setError(String errorId) {
		this.errorId = errorId;
	}
}

/*
 * Keeps small values in the private preferences file named by PREF_NAME through static getters and
 * setters for boolean, String and int, plus removal by key. Each method looks the file up by name
 * from the given context, so callers hold no instance and every method sees the same data. init
 * writes the current user's ID from the application object under the last-login key and clears
 * nothing. Writes go through apply, which updates the in-memory copy at once and saves to disk in
 * the background, so a get right after a put already sees the new value.
 */
package ctc.com.gumpremiumclient.Util;

import android.content.Context;
import android.content.SharedPreferences;

import ctc.com.gumpremiumclient.SharedData;

/**
 * 管理用 SharedPreferences 表示を管理するクラス。
 */
public class Preference2Util
{

    /** 管理用 SharedPreferences 名 */
    public static final String PREF_NAME = "rubber_premium_pref";

    /** 最後にログインしたユーザーのログインID（キー） */
    private static final String KEY_LAST_LOGIN_ID = "LAST_LOGIN_ID";

/**
     * ■コンストラクタ：デフォルトコンストラクタを非表示化
     */
    private Preference2Util()
    {}

    /**
     * 初期処理
     */
    public static void init(Context context)
    {
        // アプリケーションコンテキストを取得
        SharedData sharedData = (SharedData)context.getApplicationContext();

        // 最後にログインしたユーザーのログインID保持

        Preference2Util.putString(context, KEY_LAST_LOGIN_ID, sharedData.getUserId_2());

    }

    /**
     * boolean値取得
     *
     * @return boolean値
     */
    public static boolean getBoolean(Context context, String key)
    {
        // The initial false is always overwritten below; for a missing key the result comes from
        // the default passed to getBoolean.
        boolean flag = false;

        // Reading a key that holds a value of another type makes SharedPreferences throw
        // ClassCastException.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // boolean値取得 （デフォルト：false）
        flag = pref.getBoolean(key, false);

        return flag;
    }

    /**
     * boolean値設定
     */
    public static void putBoolean(Context context, String key, boolean value)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Each put opens its own editor, so every call is saved as a separate change.
        SharedPreferences.Editor edit = pref.edit();

        // boolean値保持
        edit.putBoolean(key, value);

        // 対象の key, value値に変更を反映
        edit.apply();
    }

    /**
     * 文字列取得
     *
     * @return String型の値
     */
    public static String getString(Context context, String key)
    {
        // Null is also what callers get when the key was never written or was removed.
        String str = null;

        // 管理用 SharedPreferences の取得
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // 文字列取得 （デフォルト：null）
        str = pref.getString(key,null);

        return str;
    }

    /**
     * 文字列設定
     */
    public static void putString(Context context, String key, String str) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // 文字列保持
        edit.putString(key, str);

        // 対象の key, value値に変更を反映
        edit.apply();

    }

    /**
     * int値取得
     *
     * @return int値
     */
    public static int getInt(Context context, String key)
    {
        // A missing key reads as 0, so a stored 0 and a missing key cannot be told apart here.
        int flag = 0;

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // int値取得 （デフォルト：0）
        flag = pref.getInt(key, 0);

        return flag;
    }

    /**
     * int値設定
     */
    public static void putInt(Context context, String key, int value)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // int値保持
        edit.putInt(key, value);

        // 対象の key, value値に変更を反映
        edit.apply();
    }

    /**
     * keyに該当する値を共有データから削除
     *
     * @param context コンテキスト
     * @param key キー値
     */
    public static void remove(Context context, String key){
        SharedPreferences pref =context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=pref.edit();
        // Removing a key that is not present changes nothing; afterwards the getters return their
        // defaults for it.
        edit.remove(key);
        edit.apply();
    }
}

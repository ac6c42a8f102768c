/*
 * Stores per-user values in a private preferences file separate from the one used by
 * Preference2Util, with the same static boolean, String and int getters, setters and removal. init
 * compares the ID last saved under the last-login key with the current user's ID from the
 * application object. If they differ, or no ID was saved yet, it wipes the whole file before
 * saving the new ID, so values one user saved are not read after a different user logs in. Other
 * writes use apply, so they reach disk in the background.
 */
package ctc.com.gumpremiumclient.Util;

import android.content.Context;
import android.content.SharedPreferences;

import ctc.com.gumpremiumclient.SharedData;

/**
 * 管理用 SharedPreferences 表示を管理するクラス。
 */
public class PreferenceUtil
{

    /** 管理用 SharedPreferences 名 */
    public static final String PREF_NAME = "rubber_premium_find_data_pref";

    /** 最後にログインしたユーザーのログインID（キー） */
    private static final String KEY_LAST_LOGIN_ID = "LAST_LOGIN_ID";

    /**
     * ■コンストラクタ：デフォルトコンストラクタを非表示化
     */
    private PreferenceUtil()
    {}

    /**
     * 初期処理
     */
    public static void init(Context context)
    {
        // アプリケーションコンテキストを取得
        SharedData sharedData = (SharedData)context.getApplicationContext();

        // 前回と同じ ID の場合は初期処理を行わない
        String last_login_id = PreferenceUtil.getString(context, KEY_LAST_LOGIN_ID);
        // Example: saved "u1" and current "u1" returns at once and keeps all data; saved "u1" and
        // current "u2", or nothing saved on first run, falls through to the wipe.
        String login_id      = sharedData.getUserId_2();
        // last_login_id is tested for null first because getString returns null for a missing key.
        if (last_login_id != null && last_login_id.equals(login_id))
        {
            return;
        }

        // 異なる ID の場合はすべての情報を削除する
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // clear drops every key in this file, the last-login ID included.
        edit.clear();
        // commit finishes the wipe synchronously before the new ID is written by a separate
        // editor, so the wipe cannot remove that ID.
        edit.commit();

        // 最後にログインしたユーザーのログインID保持
        PreferenceUtil.putString(context, KEY_LAST_LOGIN_ID, sharedData.getUserId_2());

    }

    /**
     * boolean値取得
     *
     * @return boolean値
     */
    public static boolean getBoolean(Context context, String key)
    {
        boolean flag = false;

        // Reads come from this file only; values stored through Preference2Util are not visible
        // here.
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

        // SharedPreferences treats a null str as removing the key, so a null user ID in init
        // leaves no saved ID and the next init wipes the file again.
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
        // A missing key reads as 0.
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
        // Removing a key that is absent changes nothing.
        edit.remove(key);
        edit.apply();
    }
}

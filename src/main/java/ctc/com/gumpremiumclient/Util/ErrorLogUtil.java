/*
 * Appends comma-separated diagnostic rows to a per-device log file in the app's private files
 * directory, and deletes that file on request. init caches the Android ID and subscription phone
 * number in static fields, and both add overloads read androidId and msn from there, so init must
 * run first or those columns hold the text "null". add and delete key the file by the user code
 * from SharedData and do nothing when it is null or empty. getFileName reuses an existing file
 * whose name starts with that code, so all rows for one code go to one file until delete removes
 * it.
 */
package ctc.com.gumpremiumclient.Util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.core.app.ActivityCompat;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.SharedData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ErrorLogUtil {

    /**
     * Gate for add, exist and delete: while false, add writes nothing, delete returns at once and
     * exist reports true.
     */
    private static boolean used = false;
    public static String uniqId = null;
    public static String androidId = null;
    public static String msn = null;

    /**
     * Only androidId and msn are read by add; add fetches the user ID from SharedData again on
     * each call.
     */
    public static void init(Context ctx) {
        SharedData app = (SharedData)ctx.getApplicationContext();
        uniqId = app.getUserId_2();
        androidId = getAndroidId(ctx);
        msn = getMSN(ctx);
    }

    /**
     * Builds a 12-column row: UTC time, user ID, function ID, Android ID, phone number, model, OS
     * release, request, response, two empty columns, error code. For example req "a", res "b",
     * errcd "500" end the row with ",a,b,,,500" and a newline. Values are joined unescaped, so a
     * comma inside req or res shifts the later columns.
     */
    public static void add(Context ctx, Constant.FunctionID funcId, String req, String res, String errcd) {
        if (used) {
            FileOutputStream fout = null;
            SharedData app = (SharedData)ctx.getApplicationContext();
            String deviceId = app.getUserUniqCode();

            if (deviceId == null || (deviceId != null && deviceId.length() == 0)) {
                return;
            }
            String uniqUserId = "";
            if (app.getUserId_2() != null) {
                uniqUserId = app.getUserId_2();
            }
            String row = "";
            row += DatetimeUtil.getUTCDatetimeStr() + "," + uniqUserId + "," + funcId.toString() + ",";
            row += androidId + "," + msn + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ",";
            row += req + "," + res + ",,," + errcd + "\n";
            try {
                //ファイル出力(追記)
                fout = ctx.openFileOutput(getFileName(ctx, deviceId), Context.MODE_APPEND);
                fout.write(row.getBytes());
            } catch(Exception e) {
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException ignored) {}
                }
            }
        }
    }

    /**
     * Same row layout as the other overload, with col0005 and col29 filling the two columns it
     * leaves empty.
     */
    public static void add(Context ctx, Constant.FunctionID funcId, String req, String res, String col0005, String col29, String errcd) {
        if (used) {
            FileOutputStream fout = null;
            SharedData app = (SharedData)ctx.getApplicationContext();
            String deviceId = app.getUserUniqCode();

            if (deviceId == null || (deviceId != null && deviceId.length() == 0)) {
                return;
            }
            String uniqUserId = "";
            if (app.getUserId_2() != null) {
                uniqUserId = app.getUserId_2();
            }
            String row = "";
            row += DatetimeUtil.getUTCDatetimeStr() + "," + uniqUserId + "," + funcId.toString() + ",";
            row += androidId + "," + msn + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ",";
            row += req + "," + res + "," + col0005 + "," + col29 + "," + errcd + "\n";
            try {
                //ファイル出力(追記)
                fout = ctx.openFileOutput(getFileName(ctx, deviceId), Context.MODE_APPEND);
                fout.write(row.getBytes());
            } catch(Exception e) {
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException ignored) {}
                }
            }
        }
    }


    public static String getPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    /**
     * Matches by prefix: true at the first regular file in the files directory whose name starts
     * with fname.
     */
    public static boolean exist(Context ctx, String fname) {
        if (!used) {
            return true;
        }
        File[] files = new File(getPath(ctx)).listFiles();
        boolean exist = false;
        for (File file : files) {
            String name = file.getName();
            if (name.indexOf(fname) == 0 && file.isFile()) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Same prefix search as exist, returning the file or null, but without checking the used flag.
     */
    public static File getFile(Context ctx, String fname) {
        File[] files = new File(getPath(ctx)).listFiles();
        File ret = null;
        for (File file : files) {
            String name = file.getName();
            if (name.indexOf(fname) == 0 && file.isFile()) {
                ret = file;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the first existing file name starting with fname, else a new name fname + "_" +
     * current UTC time + ".log"; openFileOutput creates that file on first write.
     */
    public static String getFileName(Context ctx, String fname) {
        File[] files = new File(getPath(ctx)).listFiles();
        String logfile = null;
        for (File file : files) {
            String name = file.getName();
            if (name.indexOf(fname) == 0 && file.isFile()) {
                logfile = name;
                break;
            }
        }
        if (logfile == null) {
            logfile = fname + "_" + DatetimeUtil.getUTCDatetimeStr() + ".log";
        }
        return logfile;
    }

    public static void delete(Context ctx) {
        if (!used) {
            return;
        }
        SharedData app = (SharedData)ctx.getApplicationContext();
        String deviceId = app.getUserUniqCode();
        if (deviceId == null || (deviceId != null && deviceId.length() == 0)) {
            return;
        }
        if (exist(ctx, deviceId)) {
            // Because exist just found a match, getFileName returns that existing name here rather
            // than a new one; a failed delete is ignored.
            File file = new File(getPath(ctx) + "/" + getFileName(ctx, deviceId));
            try {
                file.delete();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Substitutes "" for null so the log column never reads "null".
     */
    public static String getAndroidId(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Returns "" when READ_PHONE_NUMBERS is not granted or no subscription is active; otherwise
     * the number of the first active subscription.
     */
    public static String getMSN(Context context) {
        String msn = "";
        // パーミッションチェック
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            return msn;
        }

        // 情報取得
        SubscriptionManager sm = (SubscriptionManager)context.getSystemService("telephony_subscription_service");
        List<SubscriptionInfo> si = sm.getActiveSubscriptionInfoList();

        // 先頭の契約情報の電話番号を返す
        if (si != null && !si.isEmpty()) {
            msn = si.get(0).getNumber();
        }
        return msn;
    }
}

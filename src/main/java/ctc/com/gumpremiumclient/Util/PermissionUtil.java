/*
 * Tracks five runtime permissions, phone state, fine location, camera, and external storage read
 * and write, in static flags shared by all callers. getPermissions refreshes every flag from the
 * Activity and returns true only when all five hold, while checkPermissions returns the same
 * conjunction from the stored flags without asking the system. The constructor and init both
 * overwrite the shared flags, so either one run after getPermissions discards its results.
 * checkPermissionState ignores the flags and queries the system directly.
 */
package ctc.com.gumpremiumclient.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    // パーミッション許可結果の取得用
    public static boolean mPermissionREAD_PHONE_STATE;
    /**
     * Static, so every PermissionUtil instance and caller reads and writes one shared set of
     * results.
     */
    public static boolean mPermissionLOCATION;
    public static boolean mPermissionCAMERA;
    public static boolean mPermissionREAD_EXTERNAL_STORAGE;
    public static boolean mPermissionWRITE_EXTERNAL_STORAGE;
    private Context context;

    /**
     * Resets all five shared static flags to false, affecting every caller, not just this
     * instance.
     */
    public PermissionUtil(Context ctx) {
        context = ctx;
        mPermissionREAD_PHONE_STATE = false;
        mPermissionLOCATION = false;
        mPermissionCAMERA = false;
        mPermissionREAD_EXTERNAL_STORAGE = false;
        mPermissionWRITE_EXTERNAL_STORAGE = false;
    }

    /**
     * Unlike the constructor, sets the phone state flag to true and the other four to false, so
     * checkPermissions still returns false until getPermissions runs.
     */
    public static void init() {
        // パーミッションのステータス初期化
        mPermissionREAD_PHONE_STATE = true;
        mPermissionLOCATION = false;
        mPermissionCAMERA = false;
        mPermissionREAD_EXTERNAL_STORAGE = false;
        mPermissionWRITE_EXTERNAL_STORAGE = false;
    }

    /**
     * Reads only the stored flags, so the answer is only as current as the last getPermissions,
     * init or constructor call.
     */
    public static boolean checkPermissions() {
        return mPermissionREAD_PHONE_STATE && mPermissionLOCATION && mPermissionCAMERA
                && mPermissionREAD_EXTERNAL_STORAGE && mPermissionWRITE_EXTERNAL_STORAGE;
    }

    /**
     * Every flag is cleared first so a permission revoked since the last call reads as false.
     */
    public static boolean getPermissions(Activity activity) {
        mPermissionREAD_PHONE_STATE = false;
        mPermissionLOCATION = false;
        mPermissionCAMERA = false;
        mPermissionREAD_EXTERNAL_STORAGE = false;
        mPermissionWRITE_EXTERNAL_STORAGE = false;

        // パーミッションのステータス更新
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mPermissionREAD_PHONE_STATE = true;
        }
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mPermissionLOCATION = true;
        }
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mPermissionCAMERA = true;
        }

        // SDKバージョンによって分岐
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                mPermissionREAD_EXTERNAL_STORAGE = true;
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                mPermissionWRITE_EXTERNAL_STORAGE = true;
            }
        }
        else {
            mPermissionWRITE_EXTERNAL_STORAGE = true;
            mPermissionREAD_EXTERNAL_STORAGE = true;
        }
        // パーミッションのステータスを返す
        return (mPermissionREAD_PHONE_STATE && mPermissionLOCATION && mPermissionCAMERA
                && mPermissionREAD_EXTERNAL_STORAGE && mPermissionWRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when any of the five permissions is denied and no rationale should be shown. The
     * platform reports this both before the first request and after the user chose not to be asked
     * again. Storage permissions are checked here only below Android Q, matching getPermissions.
     */
    public static boolean checkPermissionState(Activity activity) {
        // Example: camera denied with a rationale due and the others granted makes every clause
        // false, so the result is false.
        return ((activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED &&
                !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
                ||
                (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                ||
                (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

}

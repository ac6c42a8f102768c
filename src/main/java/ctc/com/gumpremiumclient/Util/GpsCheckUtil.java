/*
 * Checks location access in two steps for the Context given at construction: whether the device's
 * GPS provider is on, and whether the app holds fine location permission. Each check only launches
 * the matching settings screen or permission prompt and returns without waiting for the user's
 * answer.
 */
package ctc.com.gumpremiumclient.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsCheckUtil {
    private Context     context;
    private LocationManager locationManager;		//位置マネージャ

    // 権限リクエストの識別用に定数を定義
    private final int REQUEST_PERMISSION = 1000;

    public GpsCheckUtil(Context ctx) { this.context = ctx; }


    /**
     * When the GPS provider is off, opens the system location settings screen; when it is on, does
     * nothing.
     */
    public void checkGpsDevicePermission() {	//端末のgps許可の有無を確認する

        //位置情報マネージャの取得
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        //端末のGPSが有効か無効化を判定
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * The Context must be an Activity or the cast throws ClassCastException; the user's answer
     * reaches that Activity's onRequestPermissionsResult with request code 1000.
     */
    public void checkGpsAppPermission() {	//アプリのgps許可の有無を確認する

        Activity activity = (Activity)context;
        //アプリの許可を求める
        if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED){
            activity.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION);
        }
    }
}

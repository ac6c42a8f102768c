/*
 * Reacts to device boot and to replacement of this app's package by checking the local database
 * for stored offline data. When some exists, it cancels work tagged with the alarm-exec command
 * and enqueues a one-time delayed request built by ControlWorker. Database errors are only logged,
 * and the helper is closed on every path.
 */
package ctc.com.gumpremiumclient.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Worker.ControlWorker;

public class ControlReciever extends BroadcastReceiver {

    private static final String TAG = "ControlReciever";

    private Context ctx ;

    // グローバルのデータ・共有クラス
    SharedData sharedData = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        // グローバルのデータ・共有
        sharedData = (SharedData)context.getApplicationContext();

        String mIntentAction = intent.getAction();
        // Any other action ends here without opening the database, so only these two broadcasts
        // can reschedule work.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(mIntentAction) && !Intent.ACTION_MY_PACKAGE_REPLACED.equals(mIntentAction)) {
            return;
        }
        Log.d( TAG, "Catch " + mIntentAction);

        // ＤＢ接続
        GumOpenHelper db = null;
        try {
            db = new GumOpenHelper(ctx);
            // A null result means nothing is pending, so existing scheduled work is left as it is.
            if (db.getOfflineData() != null) {
                // オフラインデータがあれば実行を再予約する

                WorkManager.getInstance(ctx).cancelAllWorkByTag(Constant.ControlCommand.ALARM_EXEC.toString());
                // The value 5 is passed to the worker's factory as the delay; its unit is defined
                // there.
                OneTimeWorkRequest offlineExecuteRequest = ControlWorker.createDelayedOfflineDataRequest(5);
                WorkManager.getInstance(ctx).enqueue(offlineExecuteRequest);

                Log.d(TAG,"Catch Set new Alarm.");
            }
        } catch (Exception e)  {
            Log.e( TAG,"Catch DB error." + "\n" + e.getLocalizedMessage() );
        } finally {
            // db stays null when the constructor threw; close failures are swallowed so they don't
            // escape onReceive.
            if(db != null){
                try{
                    db.close();
                }catch(Exception e){
                }
            }
        }
    }
}

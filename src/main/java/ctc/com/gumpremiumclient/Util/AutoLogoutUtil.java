package ctc.com.gumpremiumclient.Util;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Worker.AutoLogoutWorker;

import java.util.concurrent.TimeUnit;

/**
 * Auto logout utility class. Keeps one pending AutoLogoutWorker request that runs AUTO_LOGOUT_FIME seconds after the last
 * call.
 */
public class AutoLogoutUtil {

    /**
     * Hides the default constructor.
     */
    private AutoLogoutUtil() {
    }

    /**
     * Restarts the auto logout timer.
     * Replaces the pending request with a new one. This runs on every touch, so it only
     * enqueues; WorkManager does the work on its own thread.
     */
    public static void updateAutoLogoutAlarm(Context context) {
        String name = Constant.ControlCommand.AUTO_LOGOUT.toString();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AutoLogoutWorker.class)
                .setInitialDelay(Constant.AUTO_LOGOUT_FIME, TimeUnit.SECONDS)
                .addTag(name)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request);
    }
}

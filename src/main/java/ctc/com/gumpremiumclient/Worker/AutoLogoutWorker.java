/*
 * Runs as a WorkManager background job that logs the user out when BaseActivity reports
 * auto-logout is due. It clears the login flag in the shared application object, finishes the
 * current screen, then asks the system to kill this app's background processes. When auto-logout
 * is not due, nothing happens.
 */
package ctc.com.gumpremiumclient.Worker;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ctc.com.gumpremiumclient.BaseActivity;
import ctc.com.gumpremiumclient.SharedData;

/**
 * AutoLogoutWorkerクラス
 *　WorkManagerの機能を用いて自動ログアウト処理をバックグラウンドで行う
 *
 */
public class AutoLogoutWorker extends Worker {

    private final static String TAG = "AutoLogoutWorker";
    private final Context ctx;
    private final SharedData sharedData;

    public AutoLogoutWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.ctx = context;
        this.sharedData = (SharedData) context.getApplicationContext();
    }

    @NonNull
    @Override
    public Result doWork() {

        // The check is made when the job runs, not when it was queued, so a job queued earlier
        // does nothing if auto-logout is no longer due.
        if (BaseActivity.isAutologout()) {
            Log.d(TAG, "Now, Execute AUTO_LOGOUT Work Request");
            // ログイン状態を解除して画面を終了
            sharedData.setLoginState(false);
            BaseActivity.finishActivity();

            // バックグラウンドで実行中のgumpremiumclientプロセスをkill
            final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                // Any exception from this call is swallowed so the worker still completes.
                activityManager.killBackgroundProcesses(ctx.getPackageName());
            } catch (Exception e) {
                // killできない場合は無視する
            }
        }
        // Success is returned in every case, so WorkManager never retries this job.
        return Result.success();
    }
}

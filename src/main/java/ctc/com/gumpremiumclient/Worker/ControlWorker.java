/*
 * Sends stored offline data in the background through WorkManager. The two factory methods build
 * one-time requests for ControlWorker, one to run as soon as possible and one after a delay in
 * minutes. Both carry the ALARM_EXEC tag, so pending runs of either kind can be found or cancelled
 * by that single tag. Each run calls GumOfflineFunc.execute and reports success whatever happens.
 */
package ctc.com.gumpremiumclient.Worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.GumTrace.GumOfflineFunc;

import java.util.concurrent.TimeUnit;

/**
 * ControlWorkerクラス
 *　WorkManagerの機能を用いてオフラインデータ送信処理をバックグラウンドで行う
 *
 */
public class ControlWorker extends Worker {

    private static final String TAG = "ControlWorker";
    private final Context ctx;

    public ControlWorker(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context, workerParams);
        // The context is kept for building a GumOfflineFunc on each run.
        this.ctx= context;
    }

    /**
     * スケジュールWorkManagerが実行する処理
     * @return 常にResult.success()
     */
    @NonNull
    @Override
    public Result doWork() {

        try {
            Log.d(TAG, "Now, Execute ALARM_EXEC Work Request (Sending Offline Data)");
            new GumOfflineFunc(ctx).execute();
        } catch (Exception e) {
            // An exception from the send is dropped and still counts as success, so WorkManager
            // does not retry; another attempt needs a newly enqueued request.
            return Result.success();
        }
        return Result.success();
    }

    /**
     * 即時実行するWorkManagerをリクエスト
     *
     * @return 即時実行リクエスト
     */
    public static OneTimeWorkRequest createImmediateOfflineDataRequest() {
        // The request is only built here; the caller must enqueue it with WorkManager.
        return new OneTimeWorkRequest.Builder(ControlWorker.class)
                .addTag(Constant.ControlCommand.ALARM_EXEC.toString())
                .build();
    }

    /**
     * スケジュール実行するWorkManagerをリクエスト
     *
     * @param delayMinutes 開始の時間遅延[分]
     * @return スケジュール実行リクエスト
     */
    public static OneTimeWorkRequest createDelayedOfflineDataRequest(int delayMinutes) {
        // Example: a delay of 15 keeps the job from starting until at least 15 minutes after it is
        // enqueued; 0 behaves like the immediate request.
        return new OneTimeWorkRequest.Builder(ControlWorker.class)
                .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                .addTag(Constant.ControlCommand.ALARM_EXEC.toString())
                .build();
    }
}

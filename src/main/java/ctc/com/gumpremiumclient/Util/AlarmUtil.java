package ctc.com.gumpremiumclient.Util;

import android.content.Context;
import android.util.Log;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.Worker.ControlWorker;

import java.util.List;

/**
 * Utility class for the offline data send alarm. The "alarm" is ControlWorker work under the ALARM_EXEC tag.
 */
public class AlarmUtil {

    private static final String TAG = "AlarmUtil";

    /** Delay of the middle alarm [min] */
    private static final int DELAY_MINUTES_MIDDLE = 5;

    /**
     * Hides the default constructor.
     */
    private AlarmUtil() {
    }

    /**
     * Whether the alarm is set.
     *
     * @return true when work under the ALARM_EXEC tag is waiting or running
     */
    public static boolean isAlarm(Context context) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context)
                    .getWorkInfosByTag(Constant.ControlCommand.ALARM_EXEC.toString()).get();
            if (infos != null) {
                for (WorkInfo info : infos) {
                    if (!info.getState().isFinished()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, CommonUtil.getStackTrace(e));
        }
        return false;
    }

    /**
     * Clears the alarm.
     */
    public static void clearAlarm(Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(Constant.ControlCommand.ALARM_EXEC.toString());
    }

    /**
     * Sets the alarm (middle).
     * The offline data is sent DELAY_MINUTES_MIDDLE minutes from now.
     */
    public static void setAlarmClockMiddle(Context context) {
        WorkManager.getInstance(context).enqueue(ControlWorker.createDelayedOfflineDataRequest(DELAY_MINUTES_MIDDLE));
    }
}

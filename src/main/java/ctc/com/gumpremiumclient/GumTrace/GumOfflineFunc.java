/*
 * Sends approval rows that were saved while offline to the server, one at a time, always taking
 * the head of the list that TradeService.findOfflineData returns. execute wraps one pass: it
 * raises a static in-progress flag, queues delayed work through ControlWorker and WorkManager, and
 * runs sendAllOfflineData. Afterwards it queues another delayed request if rows remain. Each row
 * is either deleted as expired, sent and then deleted, renumbered or deleted by gum code, or left
 * in place, which ends the pass. sendData reads the static HttpGumApprovalHelper.resultCodeValue
 * straight after GumTraceCommon.parseApproveResponse, so those two calls must stay in that order.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.Context;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.Logic.HttpGumApprovalHelper;
import ctc.com.gumpremiumclient.Model.HttpGumResponse;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Worker.ControlWorker;

import java.util.List;

public class GumOfflineFunc {
    private Context ctx;
    /**
     * Stays null if opening the database fails in the constructor. execute's finally block checks
     * for that case, while sendAllOfflineData would throw and end up in execute's catch.
     */
    private TradeService tradeService;

    // 送信処理中ステータス
    private static boolean workingStatus = false;

    /**
     * The flag is static, so it is shared by every instance in the process. It is true from
     * setWorking in execute until execute's finally block clears it.
     */
    public static boolean isWorking(){
        return workingStatus;
    }

    public static void setWorking(){
        workingStatus = true;
    }

    public GumOfflineFunc(Context context) {
        ctx = context;
        try {
            tradeService = new GumOpenHelper(ctx).getTradeService();
        } catch (Exception e) {
            Log.e(TAG, "DB open error.\n" + e.getMessage());
        }
    }

    public void execute() {
        try {
            Log.d(TAG, "Now Send offline data start.");
            setWorking();
            // ALARM_EXECタグのワークリクエストを削除する
            WorkManager.getInstance(ctx).cancelAllWorkByTag(Constant.ControlCommand.ALARM_EXEC.toString());
            // Queued before any row is sent, so the follow-up request is already enqueued if this
            // pass throws.
            OneTimeWorkRequest offlineWorkRequest =
                        ControlWorker.createDelayedOfflineDataRequest(10);
                WorkManager.getInstance(ctx).enqueue(offlineWorkRequest);
            // Offline未送信データの送信
            sendAllOfflineData();
            Log.d(TAG, "Now Send offline data completed.");
        }catch(Exception e){
            // Any exception ends the pass here, including a null tradeService reaching
            // sendAllOfflineData; the finally block still runs.
            Log.d(TAG, "ERROR:Send offline data.\n" + e.getLocalizedMessage());
        }finally {
            // 未送信データが残っていれば新しいワークリクエストを発行する
            WorkManager.getInstance(ctx).cancelAllWorkByTag(Constant.ControlCommand.ALARM_EXEC.toString());
            // Re-reads the table after sending. A null service counts as nothing left, so no new
            // request is queued.
            List<OfflineData> offlineDataList = tradeService != null ? tradeService.findOfflineData() : null;
            if (offlineDataList != null && !offlineDataList.isEmpty()){
                Log.i(TAG, "Unsent Approval data exist.");
                OneTimeWorkRequest offlineWorkRequest =
                    ControlWorker.createDelayedOfflineDataRequest(5);
                WorkManager.getInstance(ctx).enqueue(offlineWorkRequest);
                Log.i(TAG, "Set new WorkRequest.");
            } else {
                Log.i(TAG, "No unsent Approval data found.");
            }
            // Cleared on every exit path, including after an exception, so isWorking turns false
            // even when the pass failed.
            workingStatus = false;
        }
    }

    /*
     * Offline未送信データを順に送信する（期限切れのデータは削除）
     */
    public void sendAllOfflineData() {

        // The list is re-read after each delete or send, so the head row always comes from the
        // current table rather than from a stale copy.
        List<OfflineData> offlineDataList = tradeService.findOfflineData();
        boolean err = false;

        while(!err && offlineDataList != null && offlineDataList.size() > 0) {

            OfflineData offlineData = offlineDataList.get(0);
            // A row for which checkTimeoutHour with 72 hours returns false is deleted without
            // being sent. If that delete fails the pass stops, because the same row would come
            // back at the head.
            if (!DatetimeUtil.checkTimeoutHour(offlineData.createDate, 72)) {
                if (tradeService.deleteOfflineData(offlineData) > 0) {
                    Log.i(TAG, "Expire=" + offlineData.createDate + " Approval deleted. _id=" + String.valueOf(offlineData.id));
                    offlineDataList = tradeService.findOfflineData();
                } else {
                    Log.e(TAG, "Expire=" + offlineData.createDate + " Approval delete error. _id=" + String.valueOf(offlineData.id));
                    break;
                }
                // Skips sending; the loop condition is checked again against the freshly read
                // list.
                continue;
            }

            err = sendData(offlineData);

            // Progress depends on sendData deleting or renumbering the head row. When it cannot,
            // it returns true and the loop stops.
            if (!err) {
                offlineDataList = tradeService.findOfflineData();
            }
        }
    }

    /**
     * Returns true to stop the queue: on a non-200 status, DeniedBySystem, an answer it does not
     * handle, or a failed local delete or renumber. It returns false once the head row is deleted or renumbered.
     */
    private boolean sendData(OfflineData data) {
        // 送信データの作成、サーバーへの送信 レスポンスが返る
        HttpGumResponse response = GumTraceCommon.createApproveRequest(ctx, data).loadInBackground();
        // 応答データの処理
        if (response.getStatusCode() != 200){
            // Any status other than 200 stops the pass before the result code is parsed, so the
            // row stays for the next run.
            return true;
        }
        // Must run before resultCodeValue is read below, because that field is static and is read
        // right after this call.
        GumTraceCommon.parseApproveResponse(ctx, response);

        // レスポンスコードの確認
        String strResponceCode = HttpGumApprovalHelper.resultCodeValue;

        // Stays false only on the paths that finish a delete or a renumber successfully.
        boolean err = false;

        // 正常か否かの判定
        if (Errors.GumApproval.NoError.getErrorCode().equals(strResponceCode)) {
            // A failed delete is logged and stops the queue.
            if (tradeService.deleteOfflineData(data) > 0){
                Log.i(TAG, "Approval deleted. _id="+String.valueOf(data.id));
            }
            else {
                Log.e(TAG, "Approval delete error. _id=" + String.valueOf(data.id));
                err = true;
            }
        }
        else if(Errors.GumApproval.DeniedBySystem.getErrorCode().equals(strResponceCode)){
            // DeniedBySystem leaves the row untouched and stops the pass.
            err = true;
        }
        else if(Errors.GumApproval.FirstDataNotFound.getErrorCode().equals(strResponceCode)
        || Errors.GumApproval.AlreadyEntry.getErrorCode().equals(strResponceCode)){
            // Rows whose updateUserId is the exact text "OFFLINE" are deleted by gum code; any
            // other row has its gum code's rows renumbered.
            if(!"OFFLINE".equals(data.updateUserId)){
                if (tradeService.renumberOfflineData(data.gumCode) > 0){
                    Log.i(TAG, "Approval renumber. GumCode="+data.gumCode);
                }
                else{
                    Log.e(TAG, "Approval renumber error. GumCode="+data.gumCode);
                    err = true;
                }
            } else {
                if (tradeService.deleteOfflineData4GumCode(data) > 0){
                    Log.i(TAG, "Approval renumber deleted. GumCode="+data.gumCode);
                }
                else{
                    Log.e(TAG, "Approval renumber delete error. GumCode="+data.gumCode);
                    err = true;
                }
            }
        }
        else {
            // Any other answer (a refused or expired row) leaves the row: stop here and let the
            // next run send it again, instead of sending the same row in a loop.
            err = true;
        }

        // true ends the loop in sendAllOfflineData; false makes it re-read the table and continue.
        return err;
    }

    /**
     * Tag used by every log message in this class.
     */
    private final String TAG = "OfflineFunc";
}

/*
 * Handles the outcome of a Tinker patch merge once the patch service reports back. A null result
 * is only logged. Any other result first kills the separate patch service process. On success, the
 * inherited checkIfNeedKill decides whether the running process must restart to pick up the new
 * patch: in the background the process is killed at once, in the foreground the kill is handed to
 * a PieceWriter.Builder callback for later. onHandleIntent wraps the base intent handling so any
 * throwable is logged instead of escaping the service.
 */
package com.tencent.belnonor.apps.tinker.service;

import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

import app.patch2.PatchHelper;
import processstate.PieceWriter;
import com.tencent.belnonor.apps.tinker.callback.TinkerProcessHelper;

/**
 * Tinker结果处理service
 */
public class BelnoNorResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            ShareTinkerLog.e("Tinker.BelnoNorResultService", "BelnoNorResultService received null result!!!!");
            return;
        }
        ShareTinkerLog.i("Tinker.BelnoNorResultService", "BelnoNorResultService receive result: %s", result.toString());
        Log.i("Tinker", "BelnoNorResultService! " + result.toString());
        // Runs on every non-null result, success or failure, so the merge process is gone before
        // any restart decision is made.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            Log.i("Tinker", "onPatchResult isSuccess: ");
            PatchHelper.getLcValue();
            // False is the case the else branch logs: the installed patch already matches this
            // result, so no restart is needed.
            boolean newPatchCondition = checkIfNeedKill(result);
            if (newPatchCondition) {
                // A background app can be killed without the user seeing it; a foreground app
                // defers the kill instead.
                if (TinkerProcessHelper.isAppInBackground()) {
                    ShareTinkerLog.i("Tinker.BelnoNorResultService", "it is in background, just restart process");
                    killProcess();
                } else {
                    ShareTinkerLog.i("Tinker.BelnoNorResultService", "tinker wait screen to restart process");
                    // The builder is not kept; its RestartCallback is the only route to
                    // killProcess in the foreground case.
                    new PieceWriter.Builder(getApplicationContext(),
                            new PieceWriter.Builder.RestartCallback() {
                                @Override
                                public void onRestart() {
                                    killProcess();
                                }
                            });
                }
            } else {
                Log.i("Tinker", "I have already install the newly patch version! ");
                ShareTinkerLog.i("Tinker.BelnoNorResultService", "I have already install the newly patch version!");
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Catching Throwable keeps errors from the base handling inside this method; they are
            // logged with their stack trace and dropped.
            super.onHandleIntent(intent);
            ShareTinkerLog.i("Tinker.BelnoNorResultService", "[补丁合成]onHandleIntent正常");
        } catch (Throwable e) {
            ShareTinkerLog.e("Tinker.BelnoNorResultService", "[补丁合成]onHandleIntent异常" + Log.getStackTraceString(e));
        }
    }

    private void killProcess() {
        ShareTinkerLog.i("Tinker.BelnoNorResultService", "app is background now, i can kill quietly");
        // Kills the process this service runs in; the new patch takes effect when the app next
        // starts.
        Process.killProcess(Process.myPid());
    }
}

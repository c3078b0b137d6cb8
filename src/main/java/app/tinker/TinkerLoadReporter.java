/*
 * Receives Tinker patch-load callbacks, lets the base reporter handle each one first, then
 * forwards the outcome to TinkerReport, logging most events along the way. A successful load
 * reports its cost, and every load result also queues a one-shot idle check on the calling thread.
 * A patch version change is only logged and passed to the base.
 */
package app.tinker;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import reporter.BaseLoadReporter;
import tinkerconfig.TinkerConfigProvider;

import java.io.File;

public class TinkerLoadReporter extends BaseLoadReporter {
    public TinkerLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadResult(File patchFile, int loadCode, long cost) {
        Log.i("Tinker.LoadReporter", "onLoadResult: loadCode" + loadCode + " cost:"+ cost);
        super.onLoadResult(patchFile, loadCode, cost);
        // Only load code 0 counts as a loaded patch; other codes report no load time here.
        if (loadCode == 0) {
            TinkerReport.onLoaded(cost);
        }

        Looper.getMainLooper();
        // Looper.myQueue() is the current thread's queue, so the idle handler runs on the thread
        // that delivered this callback, once it has no pending messages.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The enabled flag is read when the queue goes idle, not when the load result
                // arrives.
                if (TinkerConfigProvider.with(context).isEnabled()) {
                    TinkerReport.onMainThreadIdle();
                }
                // Returning false removes the handler after its first run, so each load result
                // yields at most one idle report.
                return false;
            }
        });

    }

    @Override
    public void onLoadPatchReceiveFail(File directory, int errorCode) {
        super.onLoadPatchReceiveFail(directory, errorCode);
        // Unlike the other callbacks, this failure is not logged before reporting.
        TinkerReport.onLoadReceiveFail(errorCode);
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        Log.i("Tinker.LoadReporter", "onLoadException errorCode: "+errorCode);
        super.onLoadException(e, errorCode);
        TinkerReport.onLoadException(e, errorCode);
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int errorCode) {
        Log.i("Tinker.LoadReporter", "onLoadFileMd5Mismatch: ");
        super.onLoadFileMd5Mismatch(file, errorCode);
        TinkerReport.onLoadFileMd5Mismatch(errorCode);
    }

    @Override
    public void onLoadFileNotFound(File file, int errorCode, boolean isDirectory) {
        Log.i("Tinker.LoadReporter", "onLoadFileNotFound: ");
        super.onLoadFileNotFound(file, errorCode, isDirectory);
        TinkerReport.onLoadFileNotFound(errorCode);
    }

    @Override
    public void onLoadPackageCheckFail(File file, int errorCode) {
        Log.i("Tinker.LoadReporter", "onLoadPackageCheckFail errorCode: "+errorCode);
        super.onLoadPackageCheckFail(file, errorCode);
        TinkerReport.onLoadPackageCheckFail(errorCode);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchFile) {
        Log.i("Tinker.LoadReporter", "onLoadPatchInfoCorrupted: ");
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchFile);
        TinkerReport.onLoadInfoCorrupted();
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        Log.i("Tinker.LoadReporter", "onLoadInterpret: ");
        super.onLoadInterpret(type, e);
        TinkerReport.onLoadInterpretReport(type, e);
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchFile, String folder) {
        Log.i("Tinker.LoadReporter", "onLoadPatchVersionChanged: ");
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchFile, folder);
    }
}

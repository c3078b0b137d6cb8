/*
 * Receives Tinker patch-apply callbacks, logs each one, calls the base reporter, and forwards a
 * matching event to TinkerReport. Service start, dex optimization failure, exceptions, corrupted
 * info, package and version check failures, extraction failures and the final result each map to
 * one TinkerReport call, passing on the throwable, error code, file type or cost where one is
 * given.
 */
package app.tinker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import reporter.BasePatchReporter;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class TinkerPatchReporter extends BasePatchReporter {
    public TinkerPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        Log.i("Tinker.PatchReporter", "onPatchServiceStart: ");
        super.onPatchServiceStart(intent);
        TinkerReport.onApplyPatchServiceStart();
    }

    @Override
    public void onPatchDexOptFail(File file, List<File> files, Throwable t) {
        Log.i("Tinker.PatchReporter", "onPatchDexOptFail: ");
        super.onPatchDexOptFail(file, files, t);
        TinkerReport.onApplyDexOptFail(t);
    }

    @Override
    public void onPatchException(File file, Throwable t) {
        Log.i("Tinker.PatchReporter", "onPatchException: ");
        super.onPatchException(file, t);
        TinkerReport.onApplyException(t);
    }

    @Override
    public void onPatchInfoCorrupted(File file, String oldVersion, String newVersion) {
        Log.i("Tinker.PatchReporter", "onPatchInfoCorrupted: ");
        super.onPatchInfoCorrupted(file, oldVersion, newVersion);
        TinkerReport.onApplyInfoCorrupted();
    }

    @Override
    public void onPatchPackageCheckFail(File file, int errorCode) {
        Log.i("Tinker.PatchReporter", "onPatchPackageCheckFail: ");
        super.onPatchPackageCheckFail(file, errorCode);
        TinkerReport.onApplyPackageCheckFail(errorCode);
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        Log.i("Tinker.PatchReporter", "onPatchResult: ");
        super.onPatchResult(patchFile, success, cost);
        // Success and failure both go through one call, with the success flag and elapsed cost
        // passed along.
        TinkerReport.onApplied(cost, success);
    }

    @Override
    public void onPatchTypeExtractFail(File file, File extractTo, String fileName, int fileType) {
        // Here the base runs before the log line, the reverse of the other callbacks.
        super.onPatchTypeExtractFail(file, extractTo, fileName, fileType);
        Log.i("Tinker.PatchReporter", "onPatchTypeExtractFail: ");
        // Only the file type reaches TinkerReport; the file paths and name stay with the base
        // reporter.
        TinkerReport.onApplyExtractFail(fileType);
    }

    @Override
    public void onPatchVersionCheckFail(File file, SharePatchInfo info, String patchVersion) {
        Log.i("Tinker.PatchReporter", "onPatchVersionCheckFail: ");
        super.onPatchVersionCheckFail(file, info, patchVersion);
        // The patch version string is not forwarded; TinkerReport gets only the event.
        TinkerReport.onApplyVersionCheckFail();
    }
}

/*
 * Routes a failure for one data type (contacts, auto-run, call log or SMS) to the matching
 * PermissionGuider check, which reports whether it jumped to a guide page. When it did not, or
 * when the type is unknown, it opens PermissionGuidanceDefaultActivity with the data type as an
 * extra.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.permission.localguide.ui.PermissionGuidanceDefaultActivity;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;

import app.report2.SoftUseUploadController;

public class PermissionEntrance {
    /**
     * Values for the dataType argument of handle33003Error and for the DATATYPE extra of the
     * default guide page.
     */
    public static final int DATATYPE_CONTACT = 1;
    public static final int DATATYPE_AUTORUN = 2;
    public static final int DATATYPE_CALLLOG = 3;
    public static final int DATATYPE_SMS = 4;
    public static final String DATATYPE = "DATATYPE";

    /**
     * hasJump stays false for an unrecognised dataType, which is reported under 32737 and then
     * falls through to the default page. For example, dataType 5 is reported and then opens
     * PermissionGuidanceDefaultActivity with DATATYPE 5.
     */
    public static void handle33003Error(Context context, CheckSolutionCallback callback,
            int dataType, int threadPriority) {
        boolean hasJump = false;
        SoftUseUploadController.reportCount(31245, false);
        switch (dataType) {
            case DATATYPE_CONTACT:
                hasJump = PermissionGuider.checkContactSolution(context, callback, threadPriority);
                break;
            case DATATYPE_AUTORUN:
                hasJump = PermissionGuider
                        .checkAutoRunSolution(context, callback, threadPriority);
                break;
            case DATATYPE_CALLLOG:
                hasJump = PermissionGuider.checkCallLogSolution(context, callback, threadPriority);
                break;
            case DATATYPE_SMS:
                hasJump = PermissionGuider.checkSMSSolution(context, callback, threadPriority);
                break;
            default:
                //未处理
                SoftUseUploadController.reportCountWithParam(32737,
                        PermissionUploadInfo.getInfo(0, threadPriority), false);
                break;
        }

        if (!hasJump) {
            //没有命中，只能走默认引导页了
            Intent intent = new Intent();
            intent.setClass(context,
                    PermissionGuidanceDefaultActivity.class);
            intent.putExtra(
                    PermissionEntrance.DATATYPE,
                    dataType);
            // An Application context has no task of its own, so Android requires
            // FLAG_ACTIVITY_NEW_TASK there, while an Activity context launches into its current
            // task.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

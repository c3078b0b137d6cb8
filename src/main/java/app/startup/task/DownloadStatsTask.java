/*
 * Runs DoctorUtil.checkMultiPhoneNumber at startup only when ContactPermissionHelper reports the
 * contact permission as checked.
 */
package app.startup.task;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import healthcheck.DoctorUtil;

public class DownloadStatsTask implements Runnable {
    @Override
    public void run() {
        if (ContactPermissionHelper.isContactPermissionChecked()) {
            DoctorUtil.checkMultiPhoneNumber();
        }
    }
}

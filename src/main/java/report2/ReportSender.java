/*
 * Turns software location and recovery details into report events through SoftUseUploadController.
 * It sends count events for entries with missing data, and a string event carrying the legacy
 * GUID, package name, key and label.
 */
package report2;

import BELNONOR.LocationInfo;
import BELNONOR.RecoverItemInfo;

import android.text.TextUtils;

import app.recommend.fetch.SharkNetworkManager;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

public class ReportSender implements ReportListener {
	
	@Override
	public void reportSoftwareInfo(LocationInfo locationInfo) {
		if (locationInfo == null) {
			return;
		}
        // A location with no items is counted with its package name and key joined by a semicolon,
        // but only when a detail is present.
        if (locationInfo.items == null || locationInfo.items.size() == 0) {
            if (locationInfo.detail != null) {
                SoftUseUploadController.reportCountWithParam(32487, StringUtil.nullToEmpty(locationInfo.detail.packageName) + ";" + StringUtil.nullToEmpty(locationInfo.key), false);
            }
        }

		if (locationInfo.detail != null) {
			if (TextUtils.isEmpty(locationInfo.detail.label)) {
				SoftUseUploadController.reportCountWithParam(32486, StringUtil.nullToEmpty(locationInfo.detail.packageName) + ";" + StringUtil.nullToEmpty(locationInfo.key), false);
			}
            SoftUseUploadController.reportStringParams(33963, false, SharkNetworkManager.getInstance().getGuidLegacy(), locationInfo.detail.packageName, locationInfo.key, locationInfo.detail.label);
		}
	}
	
	@Override
	public void reportRecoverInfo(RecoverItemInfo recoverItemInfo) {
		if (recoverItemInfo == null) {
			return;
		}
		// Recovery items share event 32486 with unlabeled locations; the payload is the package
		// name followed by a semicolon and an empty key.
		if (TextUtils.isEmpty(recoverItemInfo.text)) {
			SoftUseUploadController.reportCountWithParam(32486, StringUtil.nullToEmpty(recoverItemInfo.packageName) + ";", false);
		}

		SoftUseUploadController.reportStringParams(33963, false, SharkNetworkManager.getInstance().getGuidLegacy(), recoverItemInfo.packageName, "SoftwareRecoverInfo", recoverItemInfo.text);
	}
}

/*
 * Wraps a spam-check engine obtained from Bumblebee, with one call to classify a single SMS and
 * one to refresh its configuration. Both methods are static synchronized, so they share the class
 * lock and never run at the same time. A reload therefore cannot overlap a spam check.
 */
package com.tencent.belnonor.apps.smscleanup.cache;

import android.content.Context;

import com.tencent.qqpim.config.registry.ConfigFileMoveStrategy;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.wscl.wslib.platform.Logger;

import pelmelix.common.module.bumblebee.Bumblebee;
import pelmelix.common.tcc.SmsCheckInput;
import pelmelix.common.tcc.SmsCheckResult;
import sms.cleanup.SmsRecord;

public class SmsChecker {
    synchronized public static boolean isSpam(Context context, SmsRecord entry) {
        // A null record, or an engine whose library has not loaded, is reported as not spam.
        if (null == entry) {
            return false;
        }
        boolean isSpam = false;

        Bumblebee bee = Bumblebee.getInstance(context);
        if (bee.isLoadedLibrary()) {
            SmsCheckResult result = new SmsCheckResult();
            SmsCheckInput smsCheckInput = new SmsCheckInput();
            smsCheckInput.sender = entry.getSender();
            smsCheckInput.sms = entry.getInformation();
            // The check runs locally with check type 0, and only a final action of 2 counts as
            // spam.
            smsCheckInput.uiCheckType = 0;
            bee.checkSmsLocal(smsCheckInput, result);
            if (result.uiFinalAction == 2) {
                isSpam = true;
            }
        } else {
            isSpam = false;
        }
        return isSpam;
    }

    synchronized public static boolean checkAndReload(Context context) {
        boolean hasUpdate = false;
        try {
            ConfigFileMoveStrategy localVersion = ConfigRegistry.getVersion();
            // Without a local version object there is nothing to replace, so the method reports no
            // update.
            if (null == localVersion) {
                return false;
            }
            boolean updated = localVersion.replaceConfigFile(context);
            Logger.i("SmsCheckerEngine", "checkUpdate(hasUpdate) -> " + updated);
            // The engine is reloaded only when a new config file was actually put in place.
            if (updated) {
                Bumblebee bb = Bumblebee.getInstance(context);
                bb.reload(context);
            }
            hasUpdate = updated;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasUpdate;
    }
}

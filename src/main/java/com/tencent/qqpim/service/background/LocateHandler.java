/*
 * Starts a network location lookup when a message arrives, but only after the contact permission
 * check has passed and while no lookup is already running. It registers itself as listener with
 * NetworkLocateManager before triggering the lookup, and onLocate clears the running flag.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;
import net.velmetor.LocateListener;
import net.velmetor.NetworkLocateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocateHandler extends BackgroundServer implements LocateListener {

    private static List<String> pendingLocateKeys = new ArrayList<String>();

    private AtomicBoolean locating = new AtomicBoolean();

    @Override
    public void handleMessage(Message msg) {
        // The message content is never read, and until the permission is checked every message is
        // ignored.
        if (!ContactPermissionHelper.isContactPermissionChecked()) {
            return;
        }
        if (locating.get()) {
            // 正在获取地址
            return;
        }
        // The flag blocks overlapping locate requests. Only onLocate clears it, so if that
        // is never called, later messages keep being ignored.
        locating.set(true);
        NetworkLocateManager manager = NetworkLocateManager.getInstance();
        // The listener is added before notifyLocate, so a result that comes back at once still
        // reaches onLocate.
        manager.addListener(this);
        FileLog.logInfo("LOCATE", "startLocate");
        manager.notifyLocate();
    }

    @Override
    public synchronized void onLocate() {
        locating.set(false);
    }

}

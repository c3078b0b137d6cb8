/*
 * Opens the contact-change preview screen and decides whether it should be offered.
 * shouldShowPreview returns false while the remote switch command is missing or disabled. When it
 * is enabled, the method first compares the locally cached add and delete counts with cmd.mode. If
 * neither reaches that value, it asks ContactCache for counts from the cloud. It then blocks up to
 * 2 seconds on a latch waiting for the callback before comparing again.
 */
package contactchange.ui;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.common.galrodor.business.synctypechooseswitch.GalroDorSyncTypeSwitchObsv;
import com.tencent.belnonor.common.galrodor.business.synctypechooseswitch.SyncTypeSwitchCmd;
import com.tencent.wscl.wslib.platform.FileLog;

import app.model3.CollectResult;
import app.contacts2.ContactCache;
import app.report2.SoftUseUploadController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 封装了是否展示通讯录变化预览的判断
 */
public class ContactChangePreviewLauncher {
    private Activity activity;
    private static final String tag = "a";

    public ContactChangePreviewLauncher(Activity activity) {
        this.activity = activity;
    }

    public void open(int type) {
        open(null, type);
    }

    /**
     * A non-null bundle first reports a usage count. The type is passed through unchanged to the
     * preview activity.
     */
    public void open(Bundle bundle, int type) {
        if (bundle != null) {
            SoftUseUploadController.reportCount(34319, false);
        }
        MainUI4PreviewContactChangeActivity.showContactChangePreviewView(activity, bundle, type);
    }

    /**
     * 判断是否应该出现"是/否同步通讯录变化"的对话框界面:
     * 云端开关关闭时为false;
     * 本地记录或云端返回的新增/删除条数达到云端下发的阈值时为true.
     */
    public static boolean shouldShowPreview() {
        SyncTypeSwitchCmd cmd = GalroDorSyncTypeSwitchObsv.getCmd();
        boolean shouldPreview = false;
        if (cmd != null && cmd.enabled) {
            // 本地记录的联系人变化条数已经到达阈值
            CollectResult contactItemCount = ContactCache.getInstance().getLocalChangeSummary();
            // Either count alone is enough. Example: with mode 20, a local add count of 25 returns
            // true with no cloud request; add 5 and delete 3 go on to the cloud check.
            if (contactItemCount != null && (contactItemCount.addCount >= cmd.mode || contactItemCount.deleteCount >= cmd.mode)) {
                return true;
            }

            // 同步等待云端请求完毕(最多2秒)后, 判断条数是否高于阈值;
            final CountDownLatch latch = new CountDownLatch(1);
            // Index 0 holds the add count and index 1 the delete count. The array is written by
            // the callback and read here, so both sides lock on it.
            final int[] counts = new int[2];
            ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                @Override
                public void onFail5() {

                }

                @Override
                public void onChangeGot(int localTotal, int localDel, int localAdd, int cloudTotal) {
                    FileLog.logInfo(tag, "onCloudContactChangeNumGot add=" + localAdd + " del=" + localDel);
                    synchronized (counts) {
                        counts[0] = localAdd;
                        counts[1] = localDel;
                    }
                    latch.countDown();
                }
            });

            try {
                // The wait ends after 2 s with or without a callback; a callback that comes later
                // writes only this call's counts.
                latch.await(2, TimeUnit.SECONDS);
            } catch (Exception e) {
                FileLog.logError(tag, e.toString());
            }
            int add;
            int del;
            synchronized (counts) {
                add = counts[0];
                del = counts[1];
            }
            // Example: with mode 20, cloud add 0 and delete 30 give true; add 19 and delete 19
            // give false.
            shouldPreview = add >= cmd.mode
                            || del >= cmd.mode;
        }
        return shouldPreview;
    }
}

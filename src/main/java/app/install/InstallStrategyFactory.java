package app.install;

import com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo.OppoBackupHelper;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy.AutoInstallStrategy;
import com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy.AutoInstallStrategyFactory;

import java.util.List;

import app.AppContext;

/**
 * Hands downloaded apps that the user chose to install to the installer that fits the phone.
 */
public class InstallStrategyFactory {

    private static final InstallStrategy STRATEGY = new InstallStrategy();

    private InstallStrategyFactory() {
    }

    public static InstallStrategy getInstallStrategy() {
        return STRATEGY;
    }

    /**
     * The phone is checked on every call. On OPPO phones with the Backup &amp; Restore app
     * (OppoBackupHelper) the whole batch goes to the OPPO install guide; everywhere else each item
     * goes through the auto-install strategy of the phone (accessibility install while that
     * service is connected, the normal installer otherwise).
     */
    public static class InstallStrategy {

        public void install(List<DownloadItem> items) {
            if (OppoBackupHelper.isOppoChannelRecent()) {
                InstallCenter.jumpToOppoGuide(AppContext.context, items);
                return;
            }
            // One strategy for the batch, so its two-second spacing of installs covers every item.
            AutoInstallStrategy strategy = AutoInstallStrategyFactory.create();
            for (DownloadItem item : items) {
                strategy.autoInstall(item);
            }
        }
    }
}

package app.contacts;

import account.AccountApiProvider;
import account.AccountInfoApi;
import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;
import app.AppContext;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.config4.ToggleConfig;
import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import crypto.DynamicKey;
import sync2.SyncReporter;

import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads the contacts to the cloud after the local time machine (the local image made before
 * contacts are merged) has been restored, so the cloud backup holds the restored contacts too.
 */
public final class LocalTimeMachineBackup {

    private static final String TAG = "LocalTimeMachineBackup";

    private LocalTimeMachineBackup() {
    }

    /**
     * Returns at once; the upload runs in the guid, identity and sync callbacks. The steps are the
     * tree's own: the guid and the user identity first (which makes the session key the sync
     * needs), then the same contact sync the time machine starts after a local rollback, where the
     * local contacts cover the cloud (task size 215). Nothing is started when no account is logged
     * in or the identity step fails.
     */
    public static void uploadMergeBackupAsync() {
        if (!AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfo(TAG, "uploadMergeBackupAsync() not logged in");
            return;
        }
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        FileLog.logInfo(TAG, "uploadMergeBackupAsync() getUserIdentity ret = " + result);
                        if (result == 0) {
                            startBackupSync(guid);
                        }
                    }
                });
            }
        });
    }

    private static void startBackupSync(String guid) {
        AccountInfoApi account = AccountApiProvider.getAccount();
        ISyncProcessor syncProcessor = SyncProcessorFactory.getSyncProcessor(AppContext.context, SYNC_OBSERVER, 2);
        int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        int serverContactNum = ContactRecordCounter.getServerContactNum();
        syncProcessor.initSyncSettings(account.getAccountType(), account.getAccount(), account.getLoginKey(),
                DynamicKey.getKeyR2(), 1, 0, localContactNum, serverContactNum, false);

        ConfigHolder ch = new ConfigHolder();
        ToggleConfig tc = new ToggleConfig();
        tc.setVerbose(true);
        tc.setActive(ConfigFacade.isDefaultOptionEnabled());
        ch.setConfig(tc);
        ch.setCount(1);
        ch.setSize(0xD7);
        syncProcessor.addSyncTask(ch);

        SyncReporter.getInstance().setStep(2);
        syncProcessor.syncData(guid);
    }

    /**
     * Nobody waits for the upload, so its end (message 8216) is only logged.
     */
    private static final ISyncProcessorObsv SYNC_OBSERVER = new ISyncProcessorObsv() {
        @Override
        @SuppressWarnings("unchecked")
        public void onSyncStateChanged(PMessage msg) {
            if (msg.msgId != 8216) {
                return;
            }
            List<ProtocolConfig> results = (List<ProtocolConfig>) msg.obj1;
            if (results == null || results.isEmpty() || results.get(0) == null) {
                FileLog.logInfo(TAG, "upload finished without result");
                return;
            }
            FileLog.logInfo(TAG, "upload finished, state = " + results.get(0).getState()
                    + ", retries = " + results.get(0).getRetries());
        }

        @Override
        public byte[] onPostSyncData(String guid, byte[] data, AtomicInteger countToRead) {
            return null;
        }
    };
}

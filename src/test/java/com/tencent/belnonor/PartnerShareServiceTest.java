package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.tencent.belnonor.service.share.SignatureVerifier;
import com.tencent.qqpimlite.changenotice.ShareChangeNotice;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallbackStub;
import com.tencent.qqpimlite.sync.IShareSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

/**
 * The partner-app service: a partner binds it by its action with a service type and asks through
 * the change-notice interface how many of the phone's contacts are not synced yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, shadows = PartnerShareServiceTest.ShadowSignatureVerifier.class)
public class PartnerShareServiceTest {

    /** The partner's signing certificate cannot be had here: the listed digest stands for it. */
    @Implements(SignatureVerifier.class)
    public static class ShadowSignatureVerifier {
        @Implementation
        protected static boolean matchesSignature(Context context, String packageName, String krStr) {
            return true;
        }
    }

    @Test
    public void partnerGetsTheUnsyncedContactCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContactListTest.addContact(app.getContentResolver(), "Anna", "13800000001");
            ContactListTest.addContact(app.getContentResolver(), "Bert", "13800000002");
            host.start(5000);

            // The partner app, installed on the phone, calls from its own uid.
            PackageInfo partner = new PackageInfo();
            partner.packageName = "com.tencent.qqpimsecure";
            partner.applicationInfo = new ApplicationInfo();
            partner.applicationInfo.packageName = partner.packageName;
            partner.applicationInfo.uid = 10123;
            shadowOf(app.getPackageManager()).installPackage(partner);
            ShadowBinder.setCallingUid(10123);

            // The system's part: the bind intent finds the service by its manifest entry.
            Intent bind = new Intent("com.tecnent.belnonor.CHANGENOTICE").setPackage(app.getPackageName())
                    .putExtra("service_type", 6);
            ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = Robolectric.buildService(type, bind).create().get();
            ComponentName name = new ComponentName(app, type);
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(bind));

            final AtomicReference<IBinder> bound = new AtomicReference<>();
            app.bindService(bind, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    bound.set(binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            }, Context.BIND_AUTO_CREATE);
            host.run(250);

            final AtomicReference<DataEntity> answer = new AtomicReference<>();
            ShareChangeNotice notice = (ShareChangeNotice) bound.get()
                    .queryLocalInterface("com.tencent.qqpimlite.changenotice.IShareChangeNotice");
            notice.refresh(new ShareCallbackStub() {
                @Override
                public void onResultGot(int entityid, DataEntity entity) {
                    answer.set(entity);
                }

                @Override
                public void notifyEntities(int entityid, List<DataEntity> entities) {
                }

                @Override
                public IBinder asBinder() {
                    return this;
                }
            });
            for (int i = 0; i < 50 && answer.get() == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue("no answer", answer.get() != null);
            assertEquals(0, answer.get().getInt("KEY_RET_CODE"));
            assertEquals(2, answer.get().getInt("UNSYNC_NUM"));
        } finally {
            host.close();
        }
    }

    /**
     * A partner reads the sync history, asks for a sync before setting the sync up, then sets it up
     * and asks again: the second sync runs and is not refused as already running.
     */
    @Test
    public void partnerSyncRunsAfterAnEarlyRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        try {
            host.start(5000);

            PackageInfo partner = new PackageInfo();
            partner.packageName = "com.tencent.qqpimsecure";
            partner.applicationInfo = new ApplicationInfo();
            partner.applicationInfo.packageName = partner.packageName;
            partner.applicationInfo.uid = 10123;
            shadowOf(app.getPackageManager()).installPackage(partner);
            ShadowBinder.setCallingUid(10123);

            Intent bind = new Intent("com.tecnent.belnonor.SHARE_SYNC").setPackage(app.getPackageName())
                    .putExtra("service_type", 2);
            ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = Robolectric.buildService(type, bind).create().get();
            IShareSync sync = (IShareSync) service.onBind(bind)
                    .queryLocalInterface("com.tencent.qqpimlite.sync.IShareSync");

            final List<String> early = Collections.synchronizedList(new ArrayList<String>());
            sync.readSyncLog(messages(early));
            sync.syncData(messages(early));
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                host.run(250);
            }

            final List<String> later = Collections.synchronizedList(new ArrayList<String>());
            sync.initSyncSettingsForSDK(1);
            sync.syncData(messages(later));
            for (int i = 0; i < 30 && (i < 10 || later.isEmpty()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            System.out.println("[test] sync messages: " + early + " then " + later);
            // A sync refused as already running ends at once with the busy code (25000).
            assertTrue("no answer", !later.isEmpty());
            assertFalse("refused as already running: " + later, later.contains("8216/1025000"));
        } finally {
            host.close();
        }
    }

    private static ShareCallbackStub messages(final List<String> ids) {
        return new ShareCallbackStub() {
            @Override
            public void onResultGot(int entityid, DataEntity entity) {
                ids.add(entity.optInt("sync_msg_id") + "/" + entity.optInt("sync_errCode"));
            }

            @Override
            public void notifyEntities(int entityid, List<DataEntity> entities) {
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }
}

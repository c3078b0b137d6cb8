package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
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
}

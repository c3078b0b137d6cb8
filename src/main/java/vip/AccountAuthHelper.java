/*
 * Builds a VipStatusInfo for the main account from AccountInfoProvider and fills it with a token
 * fetched from the a_2 service, or returns null. The listener's page type decides which of the
 * account's two entries is used: b for types 1 and 4, c for type 2. It also decides which result
 * fields are set. The token arrives asynchronously, so the caller blocks on a latch for up to 8
 * seconds and reads the reply through an AtomicReference.
 */
package vip;

import android.os.Bundle;
import android.text.TextUtils;

import app.vip.VipPageListener;
import app.vip.info.AccountInfoProvider;
import com.tencent.ep.common.adapt.iservice.account.b_2;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.a_2;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import service.ServiceLocator;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AccountAuthHelper {
    public final static String TAG = "VIP-" + AccountAuthHelper.class.getSimpleName();

    /**
     * Returns null on every failure. forceTips only decides whether onHide or onClose is called;
     * the onShow branch ignores it. tips must be non-null once an entry exists, because
     * getPageType is read unconditionally.
     */
    public static VipStatusInfo buildAuthInfo(boolean forceTips, VipPageListener tips) {

        MainAccountInfo masterAccount = AccountInfoProvider.getMainAccount();
        if (masterAccount == null) {
            if (forceTips) {
                tips.onHide();
            }
            return null;
        }
        AccountInfo local = masterAccount.b;
        AccountInfo cloud = masterAccount.c;

        //两个账号均为空
        if (local == null && cloud == null) {
            if (forceTips) {
                tips.onHide();
            }
            return null;
        }
        int loginType = tips.getPageType();

        //两个账号都存在时，页面类型须为1、2或4
        if (local != null && cloud != null && loginType != 1
                && loginType != 2 && loginType != 4) {
            // Example: with both entries present and page type 3 the code lands here, so the page
            // is shown and nothing is built.
            tips.onShow();
            return null;
        }

        //缺少本地账号
        if ((loginType == 4 || loginType == 1)&& local == null) {
            if (forceTips) {
                tips.onHide();
            }
            return null;
        }

        //无云账号登录
        if (loginType == 2 && cloud == null) {
            if (forceTips) {
                tips.onHide();
            }
            return null;
        }

        final VipStatusInfo vipStatusInfo = new VipStatusInfo();
        vipStatusInfo.resultCode = 1;
        vipStatusInfo.timestamp = masterAccount.timestamp;
        vipStatusInfo.message = masterAccount.extra;
        // Types 1 and 4 read local and map masterType to 1; type 2 reads cloud and maps to 2. For
        // example, type 4 sets count 1, sign to local.c and title to local.accountName, while type
        // 1 puts local.c in icon instead.
        int masterType = loginType;
        AccountInfo info = null;
        switch (masterType) {
            case 4: {
                info = local;
                masterType = 1;
                vipStatusInfo.count = 1;
                vipStatusInfo.sign = local.c;
                vipStatusInfo.title = local.accountName;
                break;
            }
            case 1: {
                info = local;
                masterType = 1;
                vipStatusInfo.count = 1;
                vipStatusInfo.icon = local.c;
                vipStatusInfo.title = local.accountName;
                break;
            }
            case 2: {
                info = cloud;
                masterType = 2;
                vipStatusInfo.count = 2;
                vipStatusInfo.url = cloud.c;
                vipStatusInfo.extra = cloud.accountName;
                break;
            }
        }
        // Reached when only one entry exists and the page type is not 1, 2 or 4, for example only
        // local with type 3. It returns without notifying the listener.
        if (info == null) {
            return null;
        }
        final AtomicReference<String> ref = new AtomicReference<String>();
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceLocator.get(a_2.class).a(info.c, loginType, masterType, true, new b_2() {
            @Override
            public void a(int resultCode, String message, int count,
                                 ArrayList<Bundle> params) {
                // Only a zero result with a non-empty list yields a token, taken from token_value
                // of the first Bundle. Any other reply leaves ref null but still releases the
                // latch.
                if (resultCode == 0
                        && params != null
                        && params.size() > 0) {
                    Bundle param = params.get(0);
                    ref.set(param.getString("token_value"));
                }
                latch.countDown();
            }
        });
        // 最多等待8秒取票据
        try {
            // A timeout or an interrupt just falls through, and ref is then null unless the reply
            // arrived in time.
            latch.await(8L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String token = ref.get();
        // Without forceTips an empty token does not abort; the info is returned with no token
        // field set.
        if (TextUtils.isEmpty(token) && forceTips) {
            tips.onClose();
            return null;
        }
        // Each type stores the token in a different field: 4 to token, 1 to subtitle, 2 to
        // nonce.
        if (loginType == 4) {
            vipStatusInfo.token = token;
        } else if (loginType == 1) {
            vipStatusInfo.subtitle = token;
        } else if (loginType == 2) {
            vipStatusInfo.nonce = token;
        }

        return vipStatusInfo;
    }
}

package com.tencent.belnonor.sdk.apps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.AppContext;
import com.tencent.belnonor.NewProcess;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in account is kept encrypted in the settings and comes back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoImplTest {

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
        ContextHolder.setContext(context);
        clearSingleton(PreferenceStore.class);
        clearSingleton(AccountInfoImpl.class);
        // the login key is encrypted with a key made from the IMEI the app keeps
        ImeiUtil.saveImei("860000000000001");
    }

    /** What a new process sees: both singletons built again from the stored settings. */
    private static AccountInfoImpl restart() throws Exception {
        clearSingleton(PreferenceStore.class);
        clearSingleton(AccountInfoImpl.class);
        return AccountInfoImpl.getInstance();
    }

    private static void clearSingleton(Class<?> type) throws Exception {
        NewProcess.dropSingleton(type);
    }

    @Test
    public void savedLoginComesBackAfterRestart() throws Exception {
        AccountInfoImpl info = AccountInfoImpl.getInstance();
        assertFalse(info.isLogined());
        info.setGender(Gender.FEMALE);
        info.setAccountType(2);
        info.setAccount("user@example.com");
        info.setLoginKey("secret-login-key");
        info.setNickName("小明");
        info.setPortraitUrl("https://example.com/a.png");
        info.setAreaCode("86");
        assertTrue(info.saveState());

        PreferenceStore store = PreferenceStore.getInstance();
        assertFalse(store.getString("TO_SET_UP_ENC_BOS", "").contains("user@example.com"));
        assertFalse(store.getString("TOUCH_SET_UP", "").contains("secret-login-key"));

        AccountInfoImpl again = restart();
        assertTrue(again.isLogined());
        assertEquals("user@example.com", again.getAccount());
        assertEquals("secret-login-key", again.getLoginKey());
        assertEquals("小明", again.getNickName());
        assertEquals("https://example.com/a.png", again.getPortraitUrl());
        assertEquals("86", again.getAreaCode());
        assertEquals(2, again.getAccountType());
        assertEquals(Gender.FEMALE, again.getGender());
    }

    @Test
    public void logoutKeepingTheAccountIsNotRestoredAsLoggedIn() throws Exception {
        AccountInfoImpl info = AccountInfoImpl.getInstance();
        info.setAccount("user@example.com");
        info.setLoginKey("secret-login-key");
        info.clearAndRetainAccount();
        assertFalse(info.isLogined());
        assertEquals("user@example.com", info.getAccount());
        assertFalse(restart().isLogined());
    }

    @Test
    public void plainAccountOfAnOldVersionIsMovedToTheEncryptedKey() throws Exception {
        AccountInfoImpl.getInstance().setLoginKey("old-key");
        PreferenceStore.getInstance().putString("TO_SET_UP", "old@example.com");

        AccountInfoImpl again = restart();
        assertEquals("", PreferenceStore.getInstance().getString("TO_SET_UP", "x"));
        assertTrue(again.isLogined());
        assertEquals("old@example.com", again.getAccount());
    }
}

package com.tencent.belnonor.sdk.sync.photo.data.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import app.AppContext;
import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.wscl.wslib.platform.Base64Util;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import protocol.PhotoItem;
import protocol.PhotoReq;

/** Contact-photo sync request: the packet the sync engine posts decodes back to the request. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRequestBuilderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
        ContextHolder.setContext(context);
    }

    @Test
    public void encodedRequestDecodesToTheSameRequest() {
        SyncSettings session = new SyncSettings();
        session.setAccountType(2);
        session.setAccount("user@example.com");
        session.setLoginKey("login-key");
        session.setLcString("lc-ABC");
        ArrayList<PhotoItem> items = new ArrayList<>();
        PhotoItem item = new PhotoItem();
        item.id = "42";
        item.md5 = "0123456789abcdef0123456789abcdef";
        item.url = "https://example.com/p/42";
        items.add(item);

        byte[] packet = PhotoRequestBuilder.encodeRequest(context, session, items, 3);

        UniPacket decoded = new UniPacket(true);
        decoded.setEncodeName("UTF-8");
        decoded.decode(Base64Util.decode(packet));
        PhotoReq req = decoded.getByClass("req", new PhotoReq());
        assertNotNull(req);
        assertEquals(3, req.syncType);
        assertEquals(2, req.account.accountType);
        assertEquals("user@example.com", req.account.account);
        assertEquals("login-key", req.account.loginKey);
        assertEquals("lc-ABC", req.account.lcString);
        assertEquals(1, req.photoItems.size());
        assertEquals("42", req.photoItems.get(0).id);
        assertEquals("0123456789abcdef0123456789abcdef", req.photoItems.get(0).md5);
        assertEquals("https://example.com/p/42", req.photoItems.get(0).url);
        // API 35 devices take the large contact photo size
        assertEquals(640, req.photoSpec.width);
        assertEquals(640, req.photoSpec.height);
        assertEquals(1, decoded.getRequestId());
    }

    @Test
    public void clientInfoCarriesTheDeviceModel() {
        ShadowBuild.setModel("Pixel 7");
        SyncSettings session = new SyncSettings();
        session.setAccount("user@example.com");

        byte[] packet = PhotoRequestBuilder.encodeRequest(context, session, new ArrayList<PhotoItem>(), 3);

        UniPacket decoded = new UniPacket(true);
        decoded.setEncodeName("UTF-8");
        decoded.decode(Base64Util.decode(packet));
        PhotoReq req = decoded.getByClass("req", new PhotoReq());
        assertEquals("Pixel 7", req.clientInfo.model);
    }
}

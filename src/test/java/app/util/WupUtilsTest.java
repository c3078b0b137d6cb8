package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.protocol.jce.ErrorResponse;
import com.qq.jce.wup.UniPacket;
import com.tencent.wscl.wslib.platform.EncryptTool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server replies: an encrypted wup packet is decrypted and the named struct read from it. */
@RunWith(RobolectricTestRunner.class)
public class WupUtilsTest {

    private static byte[] packet(String key, ErrorResponse body) {
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(7);
        packet.setServantName("norvano");
        packet.setFuncName("pimrequest");
        packet.put(key, body);
        return packet.encode();
    }

    private static byte[] reply(String key, ErrorResponse body) {
        return EncryptTool.encryptBytesWithDefaultKey(packet(key, body));
    }

    @Test
    public void encryptedReplyGivesTheStruct() {
        ErrorResponse sent = new ErrorResponse();
        sent.code = -1203;
        sent.message = "登录态失效";
        sent.detail = "relogin";

        ErrorResponse got = (ErrorResponse) WupUtils.getResponse(reply("result", sent), "result",
                new ErrorResponse());

        assertEquals(-1203, got.code);
        assertEquals("登录态失效", got.message);
        assertEquals("relogin", got.detail);
        assertEquals(7, WupUtils.decodePacket(reply("result", sent)).getRequestId());
    }

    @Test
    public void unreadableRepliesGiveNull() {
        ErrorResponse sent = new ErrorResponse();
        assertNull(WupUtils.getResponse(reply("other", sent), "result", new ErrorResponse()));
        assertNull(WupUtils.getResponse(null, "result", new ErrorResponse()));
        assertNull(WupUtils.getResponse(reply("result", sent), "result", null));
        assertNull(WupUtils.getResponse(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "result", new ErrorResponse()));
        // a reply that was not encrypted is not read
        assertNull(WupUtils.getResponse(packet("result", sent), "result", new ErrorResponse()));
    }
}

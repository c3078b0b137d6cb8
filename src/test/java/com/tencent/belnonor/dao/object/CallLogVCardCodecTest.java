package com.tencent.belnonor.dao.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.transfer.BackupItem;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Call-log backup format: the local backup writes records that restore reads back and dedupes. */
@RunWith(RobolectricTestRunner.class)
public class CallLogVCardCodecTest {

    private static VCardLine line(String name, String value) {
        VCardLine l = new VCardLine();
        l.appendPart(0, name);
        l.appendPart(2, value);
        return l;
    }

    @Test
    public void localBackupRestoresToTheSameRecord() throws Exception {
        CallLogEntity call = new CallLogEntity();
        call.setContact(line("TEL", "+86 138 0013 8000"));
        call.setContact(line("N", "Bob"));
        call.setContact(line("STARTTIME", "20240102T030405Z"));
        call.setContact(line("DURATION", "65"));
        call.setContact(line("CALLTYPE", "MISS"));

        VCardCodec codec = VCardCodec.getVCard(16);
        byte[] written = codec.composeVcard4LocalSync(call);
        assertEquals("BEGIN:VCALLLOG\r\nVERSION:1.0\r\nTEL:+86 138 0013 8000\r\n"
                + "STARTTIME:20240102T030405Z\r\nDURATION:65\r\nCALLTYPE:MISS\r\nEND:VCALLLOG\r\n",
                new String(written, StandardCharsets.UTF_8));

        BackupItem restored = codec.parseVcard(written);
        assertEquals(BackupItem.ItemType.VCALLLOG, restored.getType());
        assertEquals(4, ((CallLogEntity) restored).records.size());
        // restore skips a record whose local-sync bytes match a record on the phone
        assertArrayEquals(written, codec.composeVcard4LocalSync(restored));
    }

    @Test
    public void parseAcceptsOnlyACallLogBlock() throws Exception {
        VCardCodec codec = VCardCodec.getVCard(16);
        assertNull(codec.parseVcard("BEGIN:VMESSAGE\r\nEND:VMESSAGE\r\n"));
        assertNull(codec.parseVcard("BEGIN:VCALLLOG \r\nEND:VCALLLOG\r\n"));
        assertNull(codec.composeVcard(null));
    }

    @Test
    public void checksumFollowsTheValuesOnly() {
        CallLogEntity a = new CallLogEntity();
        a.setContact(line("TEL", "10086"));
        a.setContact(line("DURATION", "5"));
        CallLogEntity b = new CallLogEntity();
        b.setContact(line("X", "10086"));
        b.setContact(line("Y", "5"));
        CallLogEntity c = new CallLogEntity();
        c.setContact(line("TEL", "10086"));
        c.setContact(line("DURATION", "6"));
        assertEquals(a.checksum(BackupItem.FilterType.values()[0]), b.checksum(BackupItem.FilterType.values()[0]));
        assertFalse(a.checksum(BackupItem.FilterType.values()[0]) == c.checksum(BackupItem.FilterType.values()[0]));
    }
}

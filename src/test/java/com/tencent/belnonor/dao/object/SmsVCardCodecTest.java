package com.tencent.belnonor.dao.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.transfer.BackupItem;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMS backup format: vMessage compose and parse as the SMS backup and restore call them. */
@RunWith(RobolectricTestRunner.class)
public class SmsVCardCodecTest {

    private static VCardLine line(String name, String value) {
        VCardLine l = new VCardLine();
        l.appendPart(0, name);
        l.appendPart(2, value);
        return l;
    }

    private static List<String> lines(BackupItem item) {
        List<String> out = new ArrayList<>();
        for (Object o : ((VCardEntity) item).records) {
            VCardLine l = (VCardLine) o;
            out.add(l.getPart(0) + "|" + l.getPart(1) + "|" + l.getPart(2));
        }
        return out;
    }

    @Test
    public void backupThenRestoreKeepsTheMessageFields() throws Exception {
        SmsEntity sms = new SmsEntity();
        sms.setContact(line("FOLDER", "INBOX"));
        sms.setContact(line("SENDER", "13800138000"));
        sms.setContact(line("SENDNAME", "Alice"));
        sms.setContact(line("SENDDATE", "20240102T030405Z"));
        sms.setContact(line("READ", "1"));
        sms.setContact(line("INFORMATION", "Hello, 世界; see you"));

        VCardCodec codec = VCardCodec.getVCard(4);
        byte[] vcard = codec.composeVcard4LocalSync(sms);
        BackupItem back = codec.parseVcard(vcard);

        assertNotNull(back);
        List<String> got = lines(back);
        assertEquals(5, got.size());
        assertEquals("FOLDER|OTHER|INBOX", got.get(0));
        assertEquals("SENDER|OTHER|13800138000", got.get(1));
        assertEquals("SENDDATE|OTHER|20240102T030405Z", got.get(2));
        assertEquals("READ|OTHER|1", got.get(3));
        assertTrue(got.get(4), got.get(4).startsWith("INFORMATION|") && got.get(4).endsWith("|Hello, 世界; see you"));
    }

    @Test
    public void cloudBackupKeepsTheSenderName() throws Exception {
        SmsEntity sms = new SmsEntity();
        sms.setContact(line("SENDNAME", "Alice"));
        String text = new String(VCardCodec.getVCard(4).composeVcard(sms), StandardCharsets.UTF_8);
        assertTrue(text.contains("SENDNAME:Alice\r\n"));
    }

    @Test
    public void parseRejectsOtherRecords() throws Exception {
        VCardCodec codec = VCardCodec.getVCard(4);
        assertNull(codec.parseVcard("BEGIN:VCARD\r\nFN:x\r\nEND:VCARD\r\n"));
        assertNull(codec.parseVcard(" BEGIN:VMESSAGE\r\nEND:VMESSAGE\r\n"));
        assertNotNull(codec.parseVcard("begin:vmessage\r\nEND:VMESSAGE\r\n"));
    }

    @Test
    public void myFoldersLineBecomesFolderOfTheFirstPdu() throws Exception {
        String sent = "BEGIN:VMESSAGE\r\nVERSION:1.0\r\nFOLDER;X:MYFOLDERS\r\nPDU:2\r\nPDU:0\r\n"
                + "END:VMESSAGE\r\n";
        List<String> got = lines(VCardCodec.getVCard(4).parseVcard(sent));
        assertEquals(3, got.size());
        assertEquals("FOLDER|X|SENT", got.get(0));
        assertEquals("PDU|OTHER|2", got.get(1));
        assertEquals("PDU|OTHER|0", got.get(2));

        String recv = "BEGIN:VMESSAGE\r\nFOLDER:MYFOLDERS\r\nPDU:0\r\nEND:VMESSAGE\r\n";
        assertEquals("FOLDER|OTHER|INBOX", lines(VCardCodec.getVCard(4).parseVcard(recv)).get(0));
    }

    @Test
    public void parameterLabelsPreferenceAndEscapes() throws Exception {
        String text = "BEGIN:VMESSAGE\r\n"
                + "TEL;CELL;PREF;CHARSET=UTF-8:1\\;2\\,3\r\n"
                + "\r\n"
                + "TEL;HOME:4\r\n"
                + "END:VMESSAGE\r\n"
                + "TEL:after-end\r\n";
        SmsEntity item = (SmsEntity) VCardCodec.getVCard(4).parseVcard(text);
        assertEquals(2, item.records.size());
        VCardLine first = (VCardLine) item.records.get(0);
        assertEquals("CELL", first.getPart(1));
        assertEquals("1;2,3", first.getPart(2));
        assertTrue(first.isPreferred());
        VCardLine second = (VCardLine) item.records.get(1);
        assertEquals("HOME", second.getPart(1));
        assertFalse(second.isPreferred());
    }

    @Test
    public void encodedValuesRunToTheBlankLine() throws Exception {
        String text = "BEGIN:VMESSAGE\r\n"
                + "INFORMATION;ENCODING=BASE64:5L2g\r\n"
                + "5aW9\r\n"
                + "\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE:a=3Db\r\n"
                + "\r\n"
                + "END:VMESSAGE\r\n";
        List<String> got = lines(VCardCodec.getVCard(4).parseVcard(text));
        assertEquals("INFORMATION||你好", got.get(0));
        assertEquals("NOTE||a=b", got.get(1));
    }

    @Test
    public void aValueThatFailsToDecodeLeavesTheLaterLines() throws Exception {
        String text = "BEGIN:VMESSAGE\r\n"
                + "INFORMATION;ENCODING=BASE64:=5L2g\r\n"
                + "\r\n"
                + "READ:1\r\n"
                + "END:VMESSAGE\r\n";
        List<String> got = lines(VCardCodec.getVCard(4).parseVcard(text));
        assertEquals(1, got.size());
        assertEquals("READ|OTHER|1", got.get(0));
    }

    @Test
    public void unknownCategoryGivesNoCodec() {
        assertNull(VCardCodec.getVCard(3));
    }
}

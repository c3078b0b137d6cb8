package com.tencent.belnonor.dao.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.transfer.BackupItem;
import app.util5.VCardContact;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact backup format: vCard compose and parse as contact backup and restore call them. */
@RunWith(RobolectricTestRunner.class)
public class ContactVCardCodecTest {

    private static VCardLine line(String name, String label, String value) {
        VCardLine l = new VCardLine();
        l.appendPart(0, name);
        l.appendPart(1, label);
        l.appendPart(2, value);
        return l;
    }

    private static List<String> lines(BackupItem item) {
        List<String> out = new ArrayList<>();
        for (Object o : ((VCardEntity) item).records) {
            VCardLine l = (VCardLine) o;
            out.add(l.getPart(0) + "|" + l.getPart(1) + "|" + l.getPart(2) + (l.isPreferred() ? "|PREF" : ""));
        }
        return out;
    }

    @Test
    public void backupThenRestoreKeepsTheContact() throws Exception {
        VCardContact contact = new VCardContact();
        contact.setContact(line("FN", "", "张三"));
        contact.setContact(line("N", "", "张;三;;;"));
        VCardLine cell = line("TEL", "CELL", "13800138000");
        cell.setPreferred(true);
        contact.setContact(cell);
        contact.setContact(line("TEL", "工作;WORK", "010-1234;5678"));
        contact.setContact(line("EMAIL", "HOME", "zhang.san@example.com"));
        contact.setContact(line("NOTE", "", "a,b\nc\\d"));
        VCardLine photo = line("PHOTO", "", "");
        photo.setData(new byte[] {(byte) 0xFF, (byte) 0xD8, 0, 1, 2});
        contact.setContact(photo);

        VCardCodec codec = VCardCodec.getVCard(1);
        assertTrue(codec instanceof VCard4Contact);
        byte[] vcard = codec.composeVcard(contact);
        String text = new String(vcard, StandardCharsets.UTF_8);
        assertTrue(text.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
        assertTrue(text.endsWith("END:VCARD\r\n"));
        assertTrue(text.contains("TEL;CELL;PREF:13800138000\r\n"));
        assertTrue(text.contains("EMAIL;HOME:zhang.san@example.com\r\n"));

        BackupItem back = codec.parseVcard(vcard);
        assertTrue(back instanceof VCardContact);
        assertEquals(BackupItem.ItemType.VCARD, back.getType());
        List<String> got = lines(back);
        assertEquals(7, got.size());
        assertEquals("FN||张三", got.get(0));
        assertEquals("N||张;三;;;", got.get(1));
        assertEquals("TEL|CELL|13800138000|PREF", got.get(2));
        assertEquals("TEL|工作;WORK|010-1234;5678", got.get(3));
        assertEquals("EMAIL|HOME|zhang.san@example.com", got.get(4));
        assertEquals("NOTE||a,b\nc\\d", got.get(5));
        assertEquals("PHOTO||", got.get(6));
        assertArrayEquals(photo.getData(), ((VCardContact) back).getRecord("PHOTO").getData());
        assertEquals(contact.checksum(BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS),
                back.checksum(BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS));
    }

    @Test
    public void parseReadsForeignCardsAndRejectsOtherRecords() throws Exception {
        VCardCodec codec = VCardCodec.getVCard(1024);
        BackupItem item = codec.parseVcard("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL;TYPE=CELL:123\r\n"
                + "END:VCARD\r\n");
        List<String> got = lines(item);
        assertEquals(2, got.size());
        assertEquals("FN|OTHER|Bob", got.get(0));
        assertEquals("TEL|TYPE=CELL|123", got.get(1));
        assertFalse(((VCardLine) ((VCardEntity) item).records.get(1)).isPreferred());

        assertNull(codec.parseVcard("BEGIN:VMESSAGE\r\nEND:VMESSAGE\r\n"));
        assertNull(codec.composeVcard(new SmsEntity()));
        assertNotNull(codec.composeVcard(new VCardContact()));
    }
}

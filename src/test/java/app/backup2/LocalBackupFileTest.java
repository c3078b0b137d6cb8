package app.backup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.CallLogEntity;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.wscl.wslib.platform.StringUtil;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local backup file: length-prefixed encrypted vCard records, as the restore reads them. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> progress = new ArrayList<>();

    private final ILocalBackupObserver observer = new ILocalBackupObserver() {
        @Override
        public void onBackupProgressChange(int index, int addItem, int delItem) {
            progress.add(index + ":" + addItem + "/" + delItem);
        }

        @Override
        public void onBackupSoftware(String info) {
        }

        @Override
        public void onBackupProcessBegin() {
        }

        @Override
        public void onBackupProcessFinish(com.tencent.belnonor.sdk.apps.backup.entity.BackupItem appEntry, int ret) {
        }
    };

    @After
    public void tearDown() {
        LocalSyncBaseOperator.cancelled = false;
        new LocalSyncBaseOperator() { }.setEncryptKey(null);
    }

    private static CallLogEntity call(String number, String duration) {
        CallLogEntity e = new CallLogEntity();
        VCardLine tel = new VCardLine();
        tel.appendPart(0, "TEL");
        tel.appendPart(2, number);
        e.setContact(tel);
        VCardLine dur = new VCardLine();
        dur.appendPart(0, "DURATION");
        dur.appendPart(2, duration);
        e.setContact(dur);
        return e;
    }

    /** The restore's reading loop: 4-byte big-endian length, then that many encrypted bytes. */
    private static List<byte[]> records(File file) throws Exception {
        List<byte[]> out = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (in.available() > 0) {
                byte[] len = new byte[4];
                in.readFully(len);
                byte[] body = new byte[StringUtil.bytesToInt(len)];
                in.readFully(body);
                out.add(body);
            }
        }
        return out;
    }

    private File writeCalls(int count) {
        List<BackupItem> calls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            calls.add(call("1000" + i, String.valueOf(i)));
        }
        LinkedList<byte[]> vcards = LocalSyncBaseOperator.composeVcardList(calls, 16);
        assertEquals(0, calls.size());
        File file = new File(tmp.getRoot(), "calllog.bak");
        assertEquals(count, LocalSyncBaseOperator.writeBackupFile(vcards, 16, file, observer, 0, count, false));
        return file;
    }

    @Test
    public void backedUpCallsAreReadBackFromTheFile() throws Exception {
        File file = writeCalls(2);

        List<byte[]> stored = records(file);
        assertEquals(2, stored.size());
        VCardCodec codec = VCardCodec.getVCard(16);
        for (int i = 0; i < 2; i++) {
            String vcard = LocalSyncBaseOperator.decrypt2(stored.get(i));
            assertTrue(vcard.startsWith("BEGIN:VCALLLOG"));
            CallLogEntity back = (CallLogEntity) codec.parseVcard(vcard);
            assertEquals("1000" + i, ((VCardLine) back.records.get(0)).getPart(2));
            assertEquals(String.valueOf(i), ((VCardLine) back.records.get(1)).getPart(2));
        }
        assertEquals(List.of("16:1/2", "16:2/2", "16:100/100"), progress);
        // the records are not stored in the clear
        byte[] raw = java.nio.file.Files.readAllBytes(file.toPath());
        assertTrue(!new String(raw, StandardCharsets.ISO_8859_1).contains("VCALLLOG"));
    }

    @Test
    public void userKeyIsNeededToReadTheFile() throws Exception {
        LocalSyncBaseOperator op = new LocalSyncBaseOperator() { };
        op.setEncryptKey("my-backup-key-16".getBytes(StandardCharsets.UTF_8));
        File file = writeCalls(1);
        byte[] record = records(file).get(0);
        assertTrue(LocalSyncBaseOperator.decrypt2(record).startsWith("BEGIN:VCALLLOG"));

        op.setEncryptKey(null);
        String withDefaultKey = LocalSyncBaseOperator.decrypt2(record);
        assertTrue(withDefaultKey == null || !withDefaultKey.startsWith("BEGIN:VCALLLOG"));
    }

    @Test
    public void nothingToWrite() {
        assertNull(LocalSyncBaseOperator.composeVcardList(new ArrayList<>(), 16));
        assertEquals(-1, LocalSyncBaseOperator.writeBackupFile(new LinkedList<>(), 16,
                new File(tmp.getRoot(), "x"), observer, 0, 0, false));
        assertEquals(0, progress.size());
    }
}

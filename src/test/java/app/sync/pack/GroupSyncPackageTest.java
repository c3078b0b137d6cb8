package app.sync.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.sync.payload.DataPacket;
import com.qq.taf.jce.JceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdk.transfer.data.DataController;
import sms.sync.model.EntityChange;

/** Contact-group sync: the changes packed for upload are read back as the download side reads them. */
@RunWith(RobolectricTestRunner.class)
public class GroupSyncPackageTest {

    private static EntityChange change(EntityChange.ChangeType type, String key, int version, String name,
            String... members) {
        EntityChange c = new EntityChange();
        c.type = type;
        c.key = key;
        c.version = version;
        c.name = name;
        c.values = new ArrayList<>(Arrays.asList(members));
        c.groupKey = "g-" + key;
        c.detail = "detail-" + key;
        return c;
    }

    /** As sent over the wire: the packet is serialised and read back. */
    private static DataPacket overTheWire(DataPacket packet) {
        DataPacket received = new DataPacket();
        received.readFrom(new JceInputStream(packet.toByteArray()));
        return received;
    }

    @Test
    public void packedGroupChangesAreUnpackedByKind() {
        EntityChange add = change(EntityChange.ChangeType.ADD, "k1", 0, "家人", "c1", "c2");
        EntityChange mdf = change(EntityChange.ChangeType.MDF, "k2", 4, "Work", "c3");
        EntityChange del = change(EntityChange.ChangeType.DEL, "k3", 9, "Old");
        ArrayList<EntityChange> changes = new ArrayList<>(Arrays.asList(add, null, mdf, del));

        DataPacket packet = new PackageModel().packRecords(changes);
        assertEquals(3, packet.items.size());
        assertEquals(1, packet.items.get(0).header.type);
        assertEquals(add.getChecksum(), packet.items.get(0).header.timestamp);
        assertEquals(2, packet.items.get(1).header.type);
        assertEquals(4, packet.items.get(1).header.version);
        assertEquals(mdf.getChecksum(), packet.items.get(1).header.timestamp);
        assertEquals(3, packet.items.get(2).header.type);
        assertEquals(9, packet.items.get(2).header.version);

        assertNull(packet.items.get(2).payload);

        PackageModel model = new PackageModel();
        DataPacket sent = new PackageModel().packRecords(new ArrayList<>(Arrays.asList(add, mdf)));
        assertEquals(DataController.ResultCode.SUCC.toInt(), model.unpackRecords(overTheWire(sent)));
        assertEquals(1, model.getAddedRecords().size());
        EntityChange gotAdd = model.getAddedRecords().get(0);
        assertEquals("家人", gotAdd.name);
        assertEquals(Arrays.asList("c1", "c2"), gotAdd.values);
        assertEquals("g-k1", gotAdd.groupKey);
        assertEquals("detail-k1", gotAdd.detail);
        assertEquals(1, model.getUpdatedRecords().size());
        EntityChange gotMdf = model.getUpdatedRecords().get(0);
        assertEquals("k2", gotMdf.key);
        assertEquals(4, gotMdf.version);
        assertEquals("Work", gotMdf.name);
        assertEquals(Arrays.asList("c3"), gotMdf.values);
    }

    @Test
    public void checksumCoversNameAndMembers() {
        assertEquals(EntityChange.computeChecksum("ab", Arrays.asList("c")),
                EntityChange.computeChecksum("a", Arrays.asList("b", "c")));
        EntityChange a = change(EntityChange.ChangeType.ADD, "k", 0, "G", "c1");
        EntityChange b = change(EntityChange.ChangeType.ADD, "k", 0, "G", "c2");
        assertEquals(false, a.getChecksum() == b.getChecksum());
    }

    @Test
    public void missingPacketsAreErrors() {
        PackageModel model = new PackageModel();
        assertNull(model.packRecords(null));
        assertEquals(DataController.ResultCode.UNPACKAGE_ERROR.toInt(), model.unpackRecords(null));
        assertEquals(DataController.ResultCode.UNPACKAGE_ERROR.toInt(), model.unpackRecords(new DataPacket()));
    }
}

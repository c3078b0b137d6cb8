package app.contacts;

import static org.junit.Assert.assertEquals;

import app.transfer.BackupItem;
import app.util5.VCardContact;
import com.tencent.belnonor.dao.object.VCardLine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Merging duplicate contacts (通讯录 > 合并联系人): the number rules that sort contacts into
 * groups merged at once, merged as contained, and only offered for checking.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMergeTest {

    private static BackupItem contact(Map<String, BackupItem> all, String id, String name, String... phones) {
        VCardContact contact = new VCardContact();
        contact.setContact(line("FN", name));
        for (String phone : phones) {
            contact.setContact(line("TEL", phone));
        }
        contact.setSourceId(id);
        all.put(id, contact);
        return contact;
    }

    private static VCardLine line(String name, String value) {
        VCardLine l = new VCardLine();
        l.appendPart(0, name);
        l.appendPart(1, "");
        l.appendPart(2, value);
        return l;
    }

    private static List<List<String>> sorted(ArrayList<ArrayList<String>> groups) {
        List<List<String>> out = new ArrayList<>();
        for (ArrayList<String> group : groups) {
            List<String> ids = new ArrayList<>(group);
            Collections.sort(ids);
            out.add(ids);
        }
        return out;
    }

    @Test
    public void duplicatesAreGroupedByTheirNumbers() {
        Map<String, BackupItem> all = new LinkedHashMap<>();
        // One mobile number written two ways: merged at once.
        contact(all, "1", "张三", "138 0013 8000");
        contact(all, "2", "张三", "+8613800138000");
        // One contact's numbers hold the other's mobile number: merged as contained.
        contact(all, "3", "李四", "13900139000", "010-8888-6666");
        contact(all, "4", "李老四", "13900139000");
        // The same landline under unrelated names: only offered for checking.
        contact(all, "5", "王五", "010-6666-7777");
        contact(all, "6", "赵六", "01066667777");
        contact(all, "7", "孙七", "13700137000");

        ArrayList<ArrayList<String>> same = new ArrayList<>();
        ArrayList<ArrayList<String>> contained = new ArrayList<>();
        ArrayList<ArrayList<String>> check = new ArrayList<>();
        new DuplicateGrouper().groupDuplicates(all, same, contained, check);

        assertEquals(Arrays.asList(Arrays.asList("1", "2")), sorted(same));
        assertEquals(Arrays.asList(Arrays.asList("3", "4")), sorted(contained));
        assertEquals(Arrays.asList(Arrays.asList("5", "6")), sorted(check));
    }
}

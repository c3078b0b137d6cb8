package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.birthday.model.BirthdayData;
import app.birthday.sync.BirthdayEntryConverter;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import protocol.BirthdayDate;
import protocol.ServerBirthdayItem;

/** Birthday reminders: records fetched from the server are kept in the local store. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayStoreTest {

    private BirthdayDao dao;

    @Before
    public void setUp() {
        dao = new BirthdayDao(RuntimeEnvironment.getApplication());
    }

    private static ServerBirthdayItem server(int calendar, int month, int day, String phone, String qq) {
        ServerBirthdayItem item = new ServerBirthdayItem();
        item.date = new BirthdayDate();
        item.date.calendar = calendar;
        item.date.year = 1990;
        item.date.month = month;
        item.date.day = day;
        item.phone = phone;
        item.qq = qq;
        item.content = "birthday of " + phone;
        return item;
    }

    private static BirthdayData record(String id, int operation, int memoryType, int myself, String... phones) {
        BirthdayData d = new BirthdayData();
        d.localUniqueId = id;
        d.operation = operation;
        d.memoryType = memoryType;
        d.myself = myself;
        d.phones = new ArrayList<>(Arrays.asList(phones));
        d.month = 5;
        d.day = 20;
        return d;
    }

    @Test
    public void serverBirthdaysAreStoredAndReadBack() {
        ArrayList<ServerBirthdayItem> fromServer = new ArrayList<>(Arrays.asList(
                server(1, 1, 15, "13800000001", "12345"),
                server(0, 0, 3, "13800000002", ""),
                server(0, 7, 0, "13800000003", ""),
                server(0, 12, 31, "", "")));

        ArrayList<BirthdayData> entries = new BirthdayEntryConverter().toBirthdayEntries(fromServer);
        assertEquals(2, entries.size());
        for (int i = 0; i < entries.size(); i++) {
            BirthdayData e = entries.get(i);
            e.localUniqueId = "id" + i;
            e.memoryType = 1;
            dao.insert2(e);
        }

        BirthdayData lunar = dao.findByUniqueId("id0");
        assertEquals(1, lunar.calendar);
        assertEquals(1990, lunar.year);
        assertEquals(1, lunar.month);
        assertEquals(15, lunar.day);
        assertEquals(Arrays.asList("13800000001"), lunar.phones);
        assertEquals("12345", lunar.qq);
        BirthdayData noPhone = dao.findByUniqueId("id1");
        assertEquals(12, noPhone.month);
        assertEquals(31, noPhone.day);
        assertEquals(0, noPhone.phones.size());
        assertEquals(2, dao.findActive().size());
    }

    @Test
    public void activeRecordsLeaveOutDeletedAndOtherMemories() {
        dao.insert2(record("a", 1, 1, 0, "111", "222"));
        dao.insert2(record("deleted", 3, 1, 0, "333"));
        dao.insert2(record("anniversary", 1, 2, 0, "444"));
        dao.insert2(record("me", 1, 1, 1, "555"));
        dao.insert2(record("six", 1, 1, 2, "1", "2", "3", "4", "5", "6"));

        assertEquals(3, dao.findActive().size());
        assertEquals(2, dao.countRecords());
        assertEquals(Arrays.asList("111", "222"), dao.findAllPhoneNumbers());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), dao.findByUniqueId("six").phones);
        assertEquals(1, dao.deleteByUniqueId("a"));
        assertEquals(0, dao.deleteByUniqueId("a"));
        assertNull(dao.findByUniqueId("a"));
        assertEquals(4, dao.findAll().size());
    }

    @Test
    public void ownRecordIsMergedNotDuplicated() {
        BirthdayData mine = record("me", 1, 1, 1, "555");
        mine.qq = "777";
        mine.month = 3;
        mine.day = 7;
        dao.insert2(mine);

        BirthdayData incoming = new BirthdayData();
        incoming.phones = new ArrayList<>(Arrays.asList("666"));
        incoming.month = 9;
        incoming.day = 9;
        dao.saveOrUpdate(incoming);

        assertEquals(1, dao.findAll().size());
        BirthdayData stored = dao.findByUniqueId("me");
        assertEquals(Arrays.asList("666", "555"), stored.phones);
        assertEquals("777", stored.qq);
        assertEquals(3, stored.month);
        assertEquals(7, stored.day);
        assertEquals(2, stored.operation);
    }
}

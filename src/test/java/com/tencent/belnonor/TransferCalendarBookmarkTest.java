package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.transfer.services.dataprovider.dao.object.SYSCalendar;
import com.tencent.transfer.services.dataprovider.object.BookmarkData;
import com.tencent.transfer.services.localdata.access.ILocalDataType;
import com.tencent.transfer.services.localdata.merger.IRemoveRepeatList;
import com.tencent.transfer.services.localdata.merger.bookmark.BookmarkRepeatHelp;
import com.tencent.transfer.services.localdata.merger.calendar.CalendarRepeatHelp;
import com.tencent.transfer.services.localdata.process.LocalDataBackupProcess;
import com.tencent.transfer.services.localdata.process.LocalIEntityFileDataHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import contact.vcard.ContactHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The transfer's calendar events and bookmarks: the old phone composes each with the program's vCard
 * codec, the new phone parses it and keeps it in its local data file, and the local import reads the
 * file back and sorts out duplicates with the calendar and bookmark DAOs of the class index. (The host
 * has no calendar or browser provider, so the DAOs find no rows of the phone's own.) A rule the
 * transfer's calendar and bookmark jobs rest on, which the host cannot run to their end for want of
 * those providers: the test's name says which.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class TransferCalendarBookmarkTest {

    @Test
    public void ruleEventsAndBookmarksKeepTheirFieldsThroughCodecAndLocalFileAndTheImportAddsOneOfTwins() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            host.start(3000);
            String dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "transfer").getPath();

            SYSCalendar event = new SYSCalendar();
            put(event, "SUMMARY", "周会 weekly");
            put(event, "LOCATION", "Room 3");
            put(event, "DTSTART", "20261215T090000Z");
            put(event, "DURATION", "P3600S");
            put(event, "X-ALARM", "15;60;");
            // The old phone sends the same event twice.
            List<BackupItem> events = receiveAndReadBack(2, ILocalDataType.DATATYPE_CALENDAR, dir, "calendar", event, event);
            assertEquals(2, events.size());
            BackupItem readEvent = events.get(0);
            assertEquals(BackupItem.ItemType.VCALENDAR, readEvent.getType());
            assertEquals("周会 weekly", ContactHelper.getPropertyValue(readEvent, "SUMMARY"));
            assertEquals("Room 3", ContactHelper.getPropertyValue(readEvent, "LOCATION"));
            assertEquals("20261215T090000Z", ContactHelper.getPropertyValue(readEvent, "DTSTART"));
            assertEquals("15;60;", ContactHelper.getPropertyValue(readEvent, "X-ALARM"));
            assertImportKeepsOne(new CalendarRepeatHelp(), 2, events);

            BookmarkData bookmark = new BookmarkData();
            put(bookmark, "TITLE", "示例 page");
            put(bookmark, "URL", "https://example.org/a?b=1");
            List<BackupItem> bookmarks = receiveAndReadBack(5, ILocalDataType.DATATYPE_BOOKMARK, dir, "bookmark", bookmark, bookmark);
            assertEquals(2, bookmarks.size());
            BackupItem readBookmark = bookmarks.get(0);
            assertEquals(BackupItem.ItemType.VBOOKMARK, readBookmark.getType());
            assertEquals("示例 page", ContactHelper.getPropertyValue(readBookmark, "TITLE"));
            assertEquals("https://example.org/a?b=1", ContactHelper.getPropertyValue(readBookmark, "URL"));
            assertImportKeepsOne(new BookmarkRepeatHelp(), 5, bookmarks);
        } finally {
            host.close();
        }
    }

    private static void put(BackupItem item, String name, String value) {
        VCardLine line = new VCardLine();
        line.setPart(0, name);
        line.setPart(2, value);
        item.setContact(line);
    }

    /**
     * Each item goes over as the old phone's vCard, is parsed on the new phone and written to its
     * local data file; the list is what the local import reads from that file.
     */
    private static List<BackupItem> receiveAndReadBack(int vcardType, int localType, String dir, String file,
            BackupItem... sent) throws Exception {
        List<BackupItem> received = new ArrayList<>();
        for (BackupItem item : sent) {
            byte[] data = VCardCodec.getVCard(vcardType).composeVcard(item);
            BackupItem parsed = VCardCodec.getVCard(vcardType).parseVcard(data);
            assertNotNull(new String(data, "UTF-8"), parsed);
            received.add(parsed);
        }
        LocalDataBackupProcess backup = new LocalDataBackupProcess(localType);
        backup.setFilePath(dir, file);
        assertTrue(backup.writeIEntity2File(received));

        LocalIEntityFileDataHelp reader = new LocalIEntityFileDataHelp();
        reader.init(localType);
        List<BackupItem> read = new ArrayList<>();
        for (Object entity : reader.getAllEntityFromFile2(dir, file, localType, 0)) {
            read.add((BackupItem) entity);
        }
        return read;
    }

    /** The import adds the first copy and counts the second as a duplicate. */
    private static void assertImportKeepsOne(IRemoveRepeatList merger, int daoType, List<BackupItem> read) {
        List<Object> toAdd = new ArrayList<>();
        List<?> repeated = merger.removeRepeat(dao.DaoFactory.createDao(daoType), new ArrayList<Object>(read), toAdd);
        assertNotNull(repeated);
        assertEquals(1, toAdd.size());
        assertEquals(1, repeated.size());
    }
}

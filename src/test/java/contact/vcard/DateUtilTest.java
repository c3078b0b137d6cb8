package contact.vcard;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GMT time stamp that SMS and call-log backups write and restores read back. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void backupTimeStampRoundTrips() {
        long when = 1704164645000L; // 2024-01-02 03:04:05 GMT
        String stamp = DateUtil.formatTimestamp(when);
        assertEquals("20240102T030405Z", stamp);
        assertEquals(when, DateUtil.parseTimestamp(stamp));
    }

    @Test
    public void malformedStampsGiveZero() {
        assertEquals(0L, DateUtil.parseTimestamp(null));
        assertEquals(0L, DateUtil.parseTimestamp(""));
        assertEquals(0L, DateUtil.parseTimestamp("20240102T030405"));
        assertEquals(0L, DateUtil.parseTimestamp("2024-01-02 03:04"));
        assertEquals(1704164645000L, DateUtil.parseTimestamp("20240102t030405z"));
    }
}

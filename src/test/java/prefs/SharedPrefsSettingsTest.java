package prefs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's settings store: values and lists written now are read by the next instance. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsSettingsTest {

    @Before
    public void setUp() {
        SharedPrefsSettings.setAppContext(RuntimeEnvironment.getApplication());
        SharedPrefsSettings.reset();
    }

    @Test
    public void valuesAndListsSurviveANewInstance() {
        SettingsStore store = SharedPrefsSettings.getInstance();
        store.putString("name", "值");
        store.putInt("count", 3);
        store.putStringList("apks", new ArrayList<>(Arrays.asList("a.apk", "b.apk", "c.apk")));

        SharedPrefsSettings.reset();
        SettingsStore again = SharedPrefsSettings.getInstance();
        assertEquals("值", again.getString("name", null));
        assertEquals(3, again.getInt("count", 0));
        assertEquals(Arrays.asList("a.apk", "b.apk", "c.apk"), again.getStringList("apks"));
    }

    @Test
    public void shorterListReplacesTheLongerOne() {
        SettingsStore store = SharedPrefsSettings.getInstance();
        store.putStringList("apks", new ArrayList<>(Arrays.asList("a", "b", "c")));
        store.putStringList("apks", new ArrayList<>(Arrays.asList("x")));
        assertEquals(Arrays.asList("x"), store.getStringList("apks"));
        store.putStringList("apks", new ArrayList<String>());
        assertEquals(0, store.getStringList("apks").size());
        assertEquals(0, store.getStringList("missing").size());
    }
}

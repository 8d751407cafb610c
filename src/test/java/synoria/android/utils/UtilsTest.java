/*
 * Runs SharedPrefsDataSource's typed put and get, InputFilterMinMax and three Util helpers against
 * the app() context under Robolectric. Preference writes carry over within a test, so later
 * asserts can read values that earlier asserts stored, such as "key-integer". The default time
 * zone and the StatFs figures for the files directory are changed only inside the test that needs
 * them.
 */
package synoria.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static synoria.android.AgentTestSupport.app;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.TimeZone;

/** The calls other code makes: typed preferences, the number filter and Util. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Writes the value under "key-" plus the type name and reads it back as the same type with
     * default "0", so the result shows how that type stores and renders the text.
     */
    private static String roundTrip(String value, String type) {
        SharedPrefsDataSource.putSharedData(app(), "key-" + type, value, type);
        return SharedPrefsDataSource.getSharedData(app(), "key-" + type, "0", type);
    }

    @Test
    public void sharedPrefsKeepEachTypeAndRejectTheRest() {
        assertEquals("42", roundTrip("42", "integer"));
        // Only "true" in any letter case reads back as true; any other text, such as "yes", is
        // kept as false.
        assertEquals("true", roundTrip("TRUE", "boolean"));
        assertEquals("false", roundTrip("yes", "boolean"));
        assertEquals("9000000000", roundTrip("9000000000", "long"));
        assertEquals("1.5", roundTrip("1.5", "float"));
        assertEquals("agent", roundTrip("agent", "string"));

        // An unknown type gives back an empty string rather than the default. The next line reads
        // the same key as a string and gets the default "0", so no string was stored there.
        assertEquals("", roundTrip("42", "double"));
        assertEquals("0", SharedPrefsDataSource.getSharedData(app(), "key-double", "0", "string"));

        // Text that isn't a number makes an integer put throw, and the read that follows shows the
        // earlier 42 is still in place.
        assertThrows(NumberFormatException.class,
                () -> SharedPrefsDataSource.putSharedData(app(), "key-integer", "many", "integer"));
        assertEquals("42", SharedPrefsDataSource.getSharedData(app(), "key-integer", "0", "integer"));

        // Each count keeps its own key.
        SharedPrefsDataSource.putSharedData(app(), SharedPrefsDataSource.SHARED_PREFS_MISSED_CALLS_KEY, "2", "integer");
        SharedPrefsDataSource.putSharedData(app(), SharedPrefsDataSource.SHARED_PREFS_INCOMING_CALLS_KEY, "5", "integer");
        // The incoming count of 5 written last does not overwrite the missed count of 2.
        assertEquals("2", SharedPrefsDataSource.getSharedData(app(), SharedPrefsDataSource.SHARED_PREFS_MISSED_CALLS_KEY, "0", "integer"));
    }

    /**
     * An InputFilter returns null to accept the input unchanged, so the whole text is offered as
     * if typed into an empty field at position 0.
     */
    private static boolean accepts(InputFilterMinMax filter, String text) {
        return filter.filter(text, 0, text.length(), new SpannedString(""), 0, 0) == null;
    }

    @Test
    public void inputFilterKeepsOnlyNumbersInRange() {
        InputFilterMinMax range = new InputFilterMinMax(1, 10);
        assertTrue(accepts(range, "5"));
        assertFalse(accepts(range, "0"));
        assertFalse(accepts(range, "11"));
        assertFalse(accepts(range, "five"));

        // With the bounds given in reverse order, 10 is still accepted and 11 still rejected, so
        // the range holds either way round; the String constructor takes the bounds as text.
        assertTrue(accepts(new InputFilterMinMax("10", "1"), "10"));
        assertFalse(accepts(new InputFilterMinMax(10, 1), "11"));

        // NO_FILTER as the minimum drops the lower bound, so -500 passes and only the maximum of
        // 10 applies.
        InputFilterMinMax noMin = new InputFilterMinMax(InputFilterMinMax.NO_FILTER, 10);
        assertTrue(accepts(noMin, "-500"));
        assertFalse(accepts(noMin, "11"));
        // The other way round, NO_FILTER as the maximum drops the upper bound, so 500 passes and 9
        // is below the minimum of 10.
        InputFilterMinMax noMax = new InputFilterMinMax(10, InputFilterMinMax.NO_FILTER);
        assertTrue(accepts(noMax, "500"));
        assertFalse(accepts(noMax, "9"));
    }

    @Test
    public void utilFormatsDatesMeasuresStorageAndWritesFiles() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // UTC fixes the formatted output no matter where the test runs, and the finally block
        // restores the old zone so other tests see no change.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2024/03/05 07:08:09", Util.getHumanDateTime(1709622489000L));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Registers 1000 blocks in total, 250 free and 250 available. Used space is then (1000 −
        // 250) / 1000 = 75 percent.
        ShadowStatFs.registerStats(app().getFilesDir(), 1000, 250, 250);
        assertEquals(75.0f, Util.getUsedStorage(app().getFilesDir()), 0.001f);

        // The file lands in app-private storage, so openFileInput can read it back. Two lines and
        // then end of stream show the newline is kept and nothing else is written.
        Util.writeFile(app(), "agent.txt", "line one\nline two");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app().openFileInput("agent.txt")))) {
            assertEquals("line one", reader.readLine());
            assertEquals("line two", reader.readLine());
            assertNull(reader.readLine());
        }
    }
}

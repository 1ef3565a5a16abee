/*
 * Checks that SharedPrefProvider's update and get calls round-trip values through the same
 * preference files SharedPrefs reads. A file can be named or given as null for the default file.
 * The first test writes through the provider and reads back both directly and through the
 * provider. The second shows that a missing key returns whatever default the caller passes, null
 * included.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrobex.gallara.util.pref.SharedPrefProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefProviderTest {

    @Test
    public void valueWrittenThroughProviderIsReadBackByOtherCallers() {
        // Written as a caller outside the main process does (PayPrefs, AppSettings): through update().
        SharedPrefProvider.updateString("h5_url", "http://127.0.0.1/pay?a=1&b=2", "buy_file");
        SharedPrefProvider.updateBoolean("bought", true, "buy_file");
        // The null file name here is read back by SharedPrefs.getLong without a file name, so both
        // mean the same default file.
        SharedPrefProvider.updateLong("ts", 1234567890123L, null);

        // The main process reads the file directly ...
        assertEquals("http://127.0.0.1/pay?a=1&b=2", SharedPrefs.getString("h5_url", "", "buy_file"));
        assertTrue(SharedPrefs.getBoolean("bought", false, "buy_file"));
        assertEquals(1234567890123L, SharedPrefs.getLong("ts", 0L));
        // ... and another process reads through insert().
        assertEquals("http://127.0.0.1/pay?a=1&b=2", SharedPrefProvider.getString("h5_url", "", "buy_file"));
        assertTrue(SharedPrefProvider.getBoolean("bought", false, "buy_file"));
        assertEquals(1234567890123L, SharedPrefProvider.getLong("ts", 0L, null));
    }

    @Test
    public void missingKeysReadAsTheCallersDefault() {
        assertEquals(7, SharedPrefProvider.getInt("none", 7, "buy_file"));
        assertEquals("d", SharedPrefProvider.getString("none", "d", "buy_file"));
        assertNull(SharedPrefProvider.getString("none", null, "buy_file"));
    }
}

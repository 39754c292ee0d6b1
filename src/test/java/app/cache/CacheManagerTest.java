/*
 * Checks how CacheManager handles empty and null keys, and its append operation.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Singletons;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void emptyKeyGivesTheDefaultAndStoresNothing() {
        CacheManager cache = CacheManager.getInstance();
        // Writing under an empty key stores nothing, so the read falls back to its default.
        cache.putString("", "x");
        assertEquals("d", cache.getString("", "d"));
        // A null key behaves the same way for ints.
        assertEquals(7, cache.getInt(null, 7));
    }

    @Test
    public void appendConcatenatesOntoTheStoredValue() {
        CacheManager cache = CacheManager.getInstance();
        cache.putString("k", "ab");
        cache.appendString("k", "c", true);
        assertEquals("abc", cache.getString("k", ""));
        // With false the value replaces the stored one instead of being appended.
        cache.appendString("k", "z", false);
        assertEquals("z", cache.getString("k", ""));
    }
}

/*
 * Exercises ACache under Robolectric: the default cache from the application context covers expiry
 * and string round trips, while caches in their own folders under the cache directory cover the
 * limits. In those, the second argument is the byte limit and the third the file count.
 */
package com.garritia.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    @Test
    public void timedEntryExpiresAndUntimedEntryStays() throws Exception {
        // The third argument 1 gives "timed" a one-second life; the 1200 ms sleep outlasts it,
        // while the untimed JSON entry still reads back and a never-stored key gives null.
        ACache cache = ACache.getInstance(RuntimeEnvironment.getApplication());
        cache.put("timed", "soon gone", 1);
        cache.put("kept", new JSONObject().put("a", 1));
        assertEquals("soon gone", cache.getAsString("timed"));
        Thread.sleep(1200);
        assertNull(cache.getAsString("timed"));
        assertEquals(1, cache.getAsJSONObject("kept").getInt("a"));
        assertNull(cache.getAsJSONObject("never put"));
    }

    @Test
    public void multiLineValueComesBackWhole() {
        ACache cache = ACache.getInstance(RuntimeEnvironment.getApplication());
        // Blank lines and the trailing newline must survive the round trip.
        cache.put("lines", "a\n\nb\n");
        assertEquals("a\n\nb\n", cache.getAsString("lines"));
    }

    /** Limit 10 bytes: an overwrite counts once and a removed entry frees its room. */
    @Test
    public void sizeLimitCountsOverwritesOnceAndFreesRemovals() throws Exception {
        ACache cache = ACache.getInstance(new File(RuntimeEnvironment.getApplication().getCacheDir(), "size"), 10, 100);
        Thread.sleep(200); // the start-up scan of the folder
        // With 10 bytes, an overwrite counted twice would put "a" at 10, and adding "b" would
        // reach 15 and evict "a"; counted once it is 5 + 5 = 10. After "a" is removed, "c" brings
        // the total back to 10, so "b" stays.
        cache.put("a", "12345");
        cache.put("a", "12345");
        Thread.sleep(10);
        cache.put("b", "12345");
        Thread.sleep(10);
        assertEquals("12345", cache.getAsString("a"));
        cache.remove("a");
        cache.put("c", "12345");
        assertEquals("12345", cache.getAsString("b"));
        assertEquals("12345", cache.getAsString("c"));
    }

    /** Limit 2 files, 10 bytes: a missing key read leaves nothing to evict; a value over the limit still goes in. */
    @Test
    public void evictionTakesTheOldestFileAndEnds() throws Exception {
        final ACache cache = ACache.getInstance(new File(RuntimeEnvironment.getApplication().getCacheDir(), "count"), 10, 2);
        Thread.sleep(200);
        assertNull(cache.getAsString("never put"));
        Thread.sleep(10);
        // Three one-byte files against a two-file limit: "a", written first, is the one evicted.
        cache.put("a", "1");
        Thread.sleep(10);
        cache.put("b", "1");
        cache.put("c", "1");
        assertNull(cache.getAsString("a"));
        assertEquals("1", cache.getAsString("b"));
        cache.clear();
        // A 12-byte value exceeds the 10-byte limit. The put runs on a daemon thread joined for 5
        // s, so a put that keeps evicting fails the assertion instead of hanging the run.
        Thread put = new Thread() {
            public void run() {
                cache.put("big", "123456789012");
            }
        };
        put.setDaemon(true);
        put.start();
        put.join(5000);
        assertFalse("put still evicting", put.isAlive());
        assertEquals("123456789012", cache.getAsString("big"));
    }
}

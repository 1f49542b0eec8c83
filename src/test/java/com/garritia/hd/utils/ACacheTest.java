package com.garritia.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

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
        ACache cache = ACache.getInstance(RuntimeEnvironment.getApplication());
        cache.put("timed", "soon gone", 1);
        cache.put("kept", new JSONObject().put("a", 1));
        assertEquals("soon gone", cache.getAsString("timed"));
        Thread.sleep(1200);
        assertNull(cache.getAsString("timed"));
        assertEquals(1, cache.getAsJSONObject("kept").getInt("a"));
        assertNull(cache.getAsJSONObject("never put"));
    }
}

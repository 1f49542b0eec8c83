/*
 * Checks JsonUtils.parseResult, which turns a server reply with errcode, msg and an optional data
 * object into a Result, and throws JSONException when errcode is absent.
 */
package com.garritia.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garritia.hd.http.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void successCodesAreZeroAndThePayCodes() throws JSONException {
        // Success is errcode 0 or 5011 to 5013; neighbouring codes such as 5014 fail, keeping
        // errcode as status and msg as extra. The code is the assertion message, so a failure
        // names it.
        for (int code : new int[]{0, 5011, 5012, 5013}) {
            assertTrue(code + "", JsonUtils.parseResult("{\"errcode\":" + code + ",\"msg\":\"m\"}").isSuccess());
        }
        for (int code : new int[]{1, 4002, 5014, 5021}) {
            Result r = JsonUtils.parseResult("{\"errcode\":" + code + ",\"msg\":\"bad\"}");
            assertFalse(code + "", r.isSuccess());
            assertEquals(code, r.getStatus());
            assertEquals("bad", r.getExtra());
        }
    }

    @Test
    public void dataFieldsLandInTheResult() throws JSONException {
        // data.accessToken becomes the message, the list comes back as JSON array text in the
        // cursor, and the whole data object is kept.
        Result r = JsonUtils.parseResult("{\"errcode\":0,\"msg\":\"\",\"data\":{\"accessToken\":\"tk\","
                + "\"list\":[{\"id\":3},{\"id\":2}],\"next\":2,\"friendship\":2}}");
        assertEquals("tk", r.getMessage());
        assertEquals(2, new JSONArray(r.getCursor()).length());
        assertEquals(2, r.getServerTime());
        assertEquals(2, r.getTotal());
        assertEquals("tk", r.getData().getString("accessToken"));
    }

    @Test
    public void missingDataKeepsDefaultsAndMissingErrcodeThrows() throws JSONException {
        // Without data the fields keep their defaults of null and zero. Reaching the empty catch
        // is the passing path for a missing errcode.
        Result r = JsonUtils.parseResult("{\"errcode\":0,\"msg\":\"ok\"}");
        assertNull(r.getMessage());
        assertNull(r.getCursor());
        assertEquals(0, r.getServerTime());
        assertNull(r.getData());
        try {
            JsonUtils.parseResult("{\"msg\":\"ok\"}");
            throw new AssertionError("no errcode must not parse");
        } catch (JSONException expected) {
        }
    }
}

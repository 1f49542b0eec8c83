package com.garritia.hd.cache;

import com.garritia.hd.entity.RequestDB;

import org.litepal.crud.DataSupport;

/**
 * Stores the server's list pages as RequestDB rows (LitePal), one per list key and request
 * cursor, so a list can be shown again while offline.
 */
public class RequestCacheManager {
    private static RequestCacheManager instance;

    private RequestCacheManager() {
    }

    public static synchronized RequestCacheManager getInstance() {
        if (instance == null) {
            instance = new RequestCacheManager();
        }
        return instance;
    }

    /**
     * Saves a page; a page already stored under the same key and cursor is replaced.
     */
    public void save(RequestDB rdb) {
        // Deleting first keeps at most one row per key and cursor. The cursor is matched as its
        // decimal string, e.g. 20 becomes "20".
        DataSupport.deleteAll(RequestDB.class, "uniqueName = ? and next = ?", rdb.getUniqueName(), String.valueOf(rdb.getNext()));
        rdb.save();
    }

    /**
     * The page stored under this key for the request cursor, or null.
     */
    public RequestDB find(String key, long cursor) {
        return DataSupport.where("uniqueName = ? and next = ?", key, String.valueOf(cursor)).findFirst(RequestDB.class);
    }

    /**
     * Number of pages stored under this key.
     */
    public long getCount(String key) {
        // Counts stored pages, not list items; 0 when nothing is stored under the key.
        return DataSupport.where("uniqueName = ?", key).count(RequestDB.class);
    }

    /**
     * Drops every stored page of this key; pages of other keys stay.
     */
    public void clear(String key) {
        DataSupport.deleteAll(RequestDB.class, "uniqueName = ?", key);
    }

    /**
     * Drops every stored page (logout, new login).
     */
    public void clear() {
        DataSupport.deleteAll(RequestDB.class);
    }
}

/*
 * Stores strings and JSON objects as files in a cache directory, one file per key, with an
 * optional expiry header written in front of the value. ACache reads and writes the file contents.
 * Utils builds and parses the header "<13-digit creation millis>-<seconds> ". ACacheManager keeps
 * running totals of bytes and files plus a last-use time per file, and evicts the least recently
 * used files when a new write would pass the count or size limit. One instance exists per
 * directory path and process id, held in a static map.
 */
package com.garritia.hd.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class ACache {
    /**
     * Instances are keyed by absolute directory path followed by the process tag, e.g.
     * ".../cache/Body_1234".
     */
    private static Map<String, ACache> instances = new HashMap<String, ACache>();

    public static ACache getInstance(Context ctx) {
        return getInstance(ctx, "Body");
    }

    public static ACache getInstance(Context ctx, String cacheName) {
        // Default limits are 50,000,000 bytes and Integer.MAX_VALUE files, so with these defaults
        // only the size limit triggers eviction.
        return getInstance(new File(ctx.getCacheDir(), cacheName), 50000000, Integer.MAX_VALUE);
    }

    public static ACache getInstance(File cacheDir, long sizeLimit, int countLimit) {
        // Concatenating getAbsoluteFile() as a string yields its path, so this lookup key matches
        // the getAbsolutePath() key used in put below.
        ACache manager = instances.get(cacheDir.getAbsoluteFile() + getProcessTag());
        if (manager == null) {
            manager = new ACache(cacheDir, sizeLimit, countLimit);
            instances.put(cacheDir.getAbsolutePath() + getProcessTag(), manager);
        }
        return manager;
    }

    private static String getProcessTag() {
        return "_" + android.os.Process.myPid();
    }

    private ACacheManager cacheManager;

    private ACache(File cacheDir, long sizeLimit, int countLimit) {
        // Construction fails only when the directory is missing and cannot be created.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        cacheManager = new ACacheManager(this, cacheDir, sizeLimit, countLimit);
    }

    /**
     * Overwrites any existing file for the key, whose old file first leaves the totals. trackFile
     * runs in finally, so the file is counted even when the write failed.
     */
    public void put(String key, String value) {
        remove(key);
        File file = cacheManager.getFile(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    try {
                        // Nesting the calls makes close still run if flush throws.
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cacheManager.trackFile(file);
        }
    }

    public void put(String key, String value, int saveTime) {
        // Prefixes the header: saveTime 60 gives "<13-digit current millis>-60 " before the value,
        // and getAsString treats the entry as expired once more than 60,000 ms have passed.
        put(key, Utils.wrapWithHeader(saveTime, value));
    }

    /**
     * Reading refreshes the entry's timestamp, so reads count as use for eviction. Returns null
     * when the entry is missing, expired or unreadable.
     */
    public String getAsString(String key) {
        // touchFile also returns the File for the key's hashed name, whether or not it exists.
        File file = cacheManager.touchFile(key);
        String result = null;
        if (file.exists()) {
            BufferedReader reader = null;
            boolean removeFile = false;
            try {
                String value = "";
                reader = new BufferedReader(new FileReader(file));
                // Reads in 1024-char chunks, appending each one until the end of the stream.
                char[] buffer = new char[1024];
                int length;
                while ((length = reader.read(buffer)) != -1) {
                    value += new String(buffer, 0, length);
                }
                // A value with no valid header is never expired.
                if (Utils.isExpired(value)) {
                    removeFile = true;
                    // Returning from try still runs finally, which closes the reader and then
                    // removes the file.
                    return null;
                }
                // On an IOException result stays null, so a read error looks the same as a missing
                // entry.
                result = Utils.removeHeader(value);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // expired entries are dropped from the cache
                if (removeFile) {
                    remove(key);
                }
            }
        }
        return result;
    }

    public void put(String key, JSONObject value) {
        // Stored as its toString text, with no expiry header.
        put(key, value.toString());
    }

    public JSONObject getAsJSONObject(String key) {
        // Any exception while building the JSONObject is caught, and the method returns null.
        String jsonString = getAsString(key);
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean remove(String key) {
        // True only when a file existed and was deleted.
        return cacheManager.delete(key);
    }

    public void clear() {
        // Removes every file in the directory, including files not written through this instance.
        cacheManager.clearAll();
    }

    private static class Utils {
        /**
         * The header is ASCII, so byte offsets and char offsets agree for it.
         */
        static boolean isExpired(String str) {
            return isExpired(str.getBytes());
        }

        private static boolean isExpired(byte[] data) {
            String[] arr = splitHeader(data);
            if (arr != null && arr.length == 2) {
                String createDateStr = arr[0];
                // Strips the zero padding that buildHeaderPrefix adds before the number is parsed.
                while (createDateStr.startsWith("0")) {
                    createDateStr = createDateStr.substring(1, createDateStr.length());
                }
                long createDate = Long.valueOf(createDateStr);
                // The second field is in seconds, hence the * 1000 below.
                long lifetimeSeconds = Long.valueOf(arr[1]);
                long now = System.currentTimeMillis();
                // Expiry is strictly after creation plus lifetime: an entry created at T with 60 s
                // still reads at T+60000 ms.
                if (now > createDate + lifetimeSeconds * 1000) {
                    return true;
                }
                return false;
            }
            return false;
        }

        static String wrapWithHeader(int saveTime, String value) {
            return buildHeaderPrefix(saveTime) + value;
        }

        static String removeHeader(String value) {
            if (null == value)
                return value;
            if (hasValidHeader(value.getBytes())) {
                // Drops everything up to and including the first space, which ends the header.
                return value.substring(value.indexOf(' ') + 1, value.length());
            }
            return value;
        }

        private static boolean hasValidHeader(byte[] data) {
            if (data != null && data.length > 15) {
                // Valid means more than 15 bytes, '-' at index 13, and the first space after index
                // 14, so at least one lifetime digit sits between them; e.g. "0001234567890-60 v"
                // has its space at 16.
                return (data[13] == '-') && indexOf(data, ' ') > 14;
            }
            return false;
        }

        private static int indexOf(byte[] data, char c) {
            for (int i = 0; i < data.length; i++)
                if (data[i] == c)
                    return i;
            return -1;
        }

        private static String[] splitHeader(byte[] data) {
            // Returns {creation millis, lifetime seconds} as strings, or null when there is no
            // header.
            return (hasValidHeader(data)) ? new String[]{
                    new String(subBytes(data, 0, 13)),
                    new String(subBytes(data, 14, indexOf(data, ' ')))
            } : null;
        }

        private static byte[] subBytes(byte[] b, int from, int to) {
            // Copies bytes [from, to); if the array is shorter, the tail of the result stays zero.
            int len = to - from;
            if (len < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] bytes = new byte[len];
            System.arraycopy(b, from, bytes, 0, Math.min(b.length - from, len));
            return bytes;
        }

        private static String buildHeaderPrefix(int saveTime) {
            String createDateStr = System.currentTimeMillis() + "";
            // Padding to 13 digits keeps the dash at index 13, which hasValidHeader checks.
            while (createDateStr.length() < 13) {
                createDateStr = "0" + createDateStr;
            }
            createDateStr += "-" + saveTime + " ";
            return createDateStr;
        }
    }

    public static class ACacheManager {
        /**
         * Byte total of tracked files, kept in step by trackFile, delete, evictOldest and the
         * startup scan.
         */
        final AtomicLong totalSize;
        final AtomicInteger fileCount;
        private final long sizeLimit;
        private final int countLimit;
        /**
         * Last-use millis per file; the smallest value is evicted next. It is a synchronized
         * wrapper because the startup scan writes to it from its own thread.
         */
        final Map<File, Long> fileTimestamps;
        protected File cacheDir;
        private ACache cache;

        ACacheManager(ACache cache, File cacheDir, long sizeLimit, int countLimit) {
            this.cache = cache;
            this.fileTimestamps = Collections.synchronizedMap(new HashMap<File, Long>());
            this.cacheDir = cacheDir;
            this.sizeLimit = sizeLimit;
            this.countLimit = countLimit;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            initCacheSize();
        }

        private void initCacheSize() {
            // The scan runs on a new thread, so construction does not wait for the disk. Until it
            // finishes, the totals count only files tracked since construction, and its set calls
            // then replace them with the scan's figures.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null) {
                        for (File cachedFile : cachedFiles) {
                            size += fileSize(cachedFile);
                            count += 1;
                            // Seeds last-use times from each file's modification time, which
                            // trackFile and touchFile keep current.
                            fileTimestamps.put(cachedFile, cachedFile.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }
            }).start();
        }

        void trackFile(File file) {
            int curFileCount = fileCount.get();
            // Evicts the oldest files until one more fits under countLimit; e.g. with limit 3 and
            // 3 files, one is evicted, leaving 2, and the new file makes 3 again.
            while (curFileCount + 1 > countLimit) {
                long freedSize = evictOldest();
                totalSize.addAndGet(-freedSize);

                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(+1);

            long valueSize = fileSize(file);
            long curCacheSize = totalSize.get();
            // After put's remove, the new file has no map entry until the last line, so this loop
            // cannot pick it. Example: limit 100, total 90, new file 30; evicting a 25-byte file
            // gives 65, 65+30 fits, and the total ends at 95.
            while (curCacheSize + valueSize > sizeLimit && !fileTimestamps.isEmpty()) {
                long freedSize = evictOldest();
                curCacheSize = totalSize.addAndGet(-freedSize);
            }
            totalSize.addAndGet(valueSize);

            long now = System.currentTimeMillis();
            // Disk and map get the same time, so a later startup scan orders the files the same
            // way.
            file.setLastModified(now);
            fileTimestamps.put(file, now);
        }

        File touchFile(String key) {
            // setLastModified changes nothing for a missing file.
            File file = getFile(key);
            long now = System.currentTimeMillis();
            file.setLastModified(now);
            // Only a stored file is tracked, so reading a missing key leaves nothing to evict.
            if (file.exists()) {
                fileTimestamps.put(file, now);
            }
            return file;
        }

        File getFile(String key) {
            // The file name is the key's hashCode in decimal, possibly negative; keys with equal
            // hash codes, such as "Aa" and "BB" (both 2112), share one file.
            String fileName = key.hashCode() + "";
            return new File(cacheDir, fileName);
        }

        final boolean delete(String key) {
            // touchFile is used here to get the File; the map entry it writes is removed below if
            // the delete succeeds.
            File file = touchFile(key);
            // The size is read before the delete, since length() is 0 for a missing file.
            long size = fileSize(file);
            boolean deleted = file.delete();
            if (deleted) {
                totalSize.addAndGet(-size);
                fileCount.addAndGet(-1);
                fileTimestamps.remove(file);
            }
            return deleted;
        }

        final void clearAll() {
            // Totals are reset before the files go, so a file that fails to delete stays on disk
            // uncounted.
            fileTimestamps.clear();
            totalSize.set(0);
            fileCount.set(0);
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }

        private long evictOldest() {
            File eldestFile = null;
            Long eldestTimestamp = null;
            if (fileTimestamps.isEmpty()) {
                return 0;
            }
            Set<Entry<File, Long>> entries = fileTimestamps.entrySet();
            // Iterating a synchronizedMap's entry set needs the map's own lock. On equal times the
            // first entry found is kept.
            synchronized (fileTimestamps) {
                for (Entry<File, Long> entry : entries) {
                    if (eldestFile == null) {
                        eldestFile = entry.getKey();
                        eldestTimestamp = entry.getValue();
                    } else {
                        Long timestamp = entry.getValue();
                        if (timestamp < eldestTimestamp) {
                            eldestFile = entry.getKey();
                            eldestTimestamp = timestamp;
                        }
                    }
                }
            }
            // The size is read before deletion because length() reports 0 once the file is gone.
            // The entry leaves the map even if the delete failed, so no entry is picked forever.
            long size = fileSize(eldestFile);
            eldestFile.delete();
            fileTimestamps.remove(eldestFile);
            return size;
        }

        private long fileSize(File file) {
            // 0 for a missing file.
            return file.length();
        }
    }
}

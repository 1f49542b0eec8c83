package com.garritia.hd.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.garritia.hd.base.ExecutorHelper;
import com.garritia.hd.base.FunApp;

import java.io.File;

/**
 * Owns the app's file cache folders under the cache dir:
 * <pre>
 * picfun/          pictures saved for publishing (temporary files)
 * picfun/thumb/    thumbnails
 * picfun/image/    Glide's disk cache
 * </pre>
 * and measures and clears them.
 */
public class FileCacheManager {
    private static FileCacheManager instance;

    private FileCacheManager() {
    }

    /**
     * Synchronized so concurrent first calls still create one instance.
     */
    public static synchronized FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    public interface FileCacheCallback {
        /**
         * Called on the main thread once the cache folders are empty.
         */
        void onCacheCleared();
    }

    private Context getContext() {
        return FunApp.getInstance();
    }

    private File getRootDir() {
        return new File(getContext().getCacheDir(), "picfun");
    }

    private File getThumbDir() {
        return new File(getRootDir(), "thumb");
    }

    private File getImageDir() {
        return new File(getRootDir(), "image");
    }

    /**
     * Creates the cache folders.
     */
    public void init() {
        getRootDir().mkdirs();
        getThumbDir().mkdirs();
        getImageDir().mkdirs();
    }

    /**
     * 文件缓存路径, ending with a separator.
     */
    public String getCacheRoot() {
        // Ends with a separator so callers append a file name directly, e.g. root + "a.jpg".
        return getRootDir().getAbsolutePath() + File.separator;
    }

    /**
     * 缩略图文件缓存路径, ending with a separator.
     */
    public String getThumbCacheRoot() {
        return getThumbDir().getAbsolutePath() + File.separator;
    }

    /**
     * Folder of Glide's disk cache.
     */
    public String getImageCachePath() {
        return getImageDir().getAbsolutePath();
    }

    /**
     * Deletes the temporary files kept directly in the cache root (the subfolders stay).
     */
    public void clearTempFiles() {
        // listFiles returns null when the root is missing or unreadable; then there is nothing to
        // delete.
        File[] files = getRootDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Total size of the cache folders in MB, formatted with format (e.g. "%.2fM").
     */
    public String getCacheSize(String format) {
        long bytes = sizeOf(getRootDir());
        // Float division: 1572864 bytes / 1048576 = 1.5, which "%.2fM" shows as "1.50M".
        return String.format(format, bytes / (1024f * 1024f));
    }

    /**
     * Empties the cache folders off the main thread, then reports on the main thread.
     */
    public void clearCache(final FileCacheCallback callback) {
        final Context context = getContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Glide's clearDiskCache must run off the main thread and clearMemory on it, hence the
        // executor and the posted Runnable.
        ExecutorHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Glide has its disk cache open, so it clears that folder itself.
                Glide.get(context).clearDiskCache();
                deleteContents(getRootDir());
                // deleteContents removed thumb/ and image/ as well, so they are recreated before
                // anything writes there again.
                init();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearMemory();
                        if (callback != null) {
                            callback.onCacheCleared();
                        }
                    }
                });
            }
        });
    }

    /**
     * A missing path is neither a file nor a listable directory, so it counts as 0 bytes.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Empties dir but keeps dir itself. Children go first because File.delete fails on a non-empty
     * directory; failed deletes are not reported.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}

/*
 * Configures Glide before its first use: images decode to RGB_565, the memory cache and bitmap
 * pool get twice Glide's computed default sizes unless the device is low on RAM, and the disk
 * cache lives in FileCacheManager's image cache path with a fixed cap. Network loading comes from
 * the OkHttp integration module it extends.
 */
package com.garritia.hd.http;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.garritia.hd.cache.FileCacheManager;
import com.garritia.hd.utils.Logger;

public class FunGlideModule extends OkHttpGlideModule {
    private int diskCacheSize;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        setMemoryAndBitmapPool(context, builder);
        setDiskCache(builder);
    }

    private void setDiskCache(GlideBuilder builder) {
        // 100 * 1024 * 1024 = 104,857,600 bytes, a 100 MiB cap.
        diskCacheSize = 100 * 1024 * 1024;
        builder.setDiskCache(new DiskLruCacheFactory(FileCacheManager.getInstance().getImageCachePath(), diskCacheSize));
    }

    private void setMemoryAndBitmapPool(Context context, GlideBuilder builder) {
        boolean isLowRam = isLowRamDevice((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // RGB_565 pixels take 2 bytes instead of 4; Glide may still use ARGB_8888 where an image
        // needs alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        float sizeMultiplier = isLowRam ? 1f : 2f;
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        Logger.debug(String.format("defaultMemoryCacheSize:%d     defaultBitmapPoolSize:%d", defaultMemoryCacheSize, defaultBitmapPoolSize));
        // The cast truncates; for a default of 8,000,000 bytes a normal device gets 16,000,000 and
        // a low-RAM one keeps 8,000,000.
        int customMemoryCacheSize = (int) (sizeMultiplier * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (sizeMultiplier * defaultBitmapPoolSize);
        Logger.debug(String.format("customMemoryCacheSize:%d     customBitmapPoolSize:%d", customMemoryCacheSize, customBitmapPoolSize));
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        super.registerComponents(context, glide);
    }

    /**
     * From KitKat on, the platform's own flag decides; on older releases only versions before
     * Honeycomb count as low RAM.
     */
    private static boolean isLowRamDevice(ActivityManager am) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return am.isLowRamDevice();
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        }
    }
}

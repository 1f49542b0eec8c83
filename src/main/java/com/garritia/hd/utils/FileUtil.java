/*
 * Names and caches images as PNG files. saveBitmap shrinks a bitmap through downsampleBitmap and
 * then compressBitmapToLimit, and writes the result under Constants.fileCacheRoot. clearImageCache
 * deletes the image files found there. fileNameFromUrl maps a URL to an MD5-based PNG name, which
 * isImageCached looks for in the app's download directory. createImageFileName picks names for
 * avatar and share images, and isSquareImage reads only an image file's header to compare its
 * sides.
 */
package com.garritia.hd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garritia.hd.base.FunApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * 判断某个图片是否在缓存中
     *
     * @param url 地址
     * @return true or false
     */
    public static boolean isImageCached(String url) {
        // The result is true only on an exact name match; a missing directory, no match, or any
        // exception gives false.
        boolean isCached = false;
        try {
            String fileName = fileNameFromUrl(url);
            Logger.debug(fileName + " <<--->>");
            File file = FunApp.getInstance().getDownloadDir();

            if (file.exists()) {
                String[] cachedFilesName = file.list();

                // File.list() returns null for a path it cannot list; the exception that follows
                // is caught below and yields false.
                for (String name : cachedFilesName) {
                    if (fileName.equals(name)) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCached;
    }

    /**
     * 从url中获取文件名字
     *
     * @param url man/5de153d0f0d642a4-1440-1440-ab3a4b7f43ca1eeecb2e5020db6d2c6a.jpg
     * @return 从url地址中获取文件的名字
     */
    public static String fileNameFromUrl(String url) {
        String name = null;
        try {
            int start = url.lastIndexOf("/");
            // For the documented example, start is the index of the last '/' and end that of the
            // last '-', so the hashed text keeps the slash and leaves out the trailing hash and
            // extension. When no '-' follows the last '/', end becomes length - 1 and only the
            // final character is left out.
            int end = url.lastIndexOf("-");
            //man/5de153d0f0d642a4-1440-1440
            name = AppUtils.md5(url.substring(start, (end < start ? url.length() - 1 : end))) + ".png";
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a null url, falls back to a time-based name, so repeated calls
            // for the same URL then give different names.
            name = System.currentTimeMillis() + ".png";
        }
        return name;
    }

    /**
     * 清除有缓存的图片
     */
    public static void clearImageCache() {
        File dir = new File(Constants.fileCacheRoot);
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.exists()) {
                continue;
            }
            String fileName = file.getAbsolutePath();
            if (fileName == null) {
                continue;
            }
            // Matches on the end of the absolute path, so ".png" files and any name ending in
            // "jpg" are deleted; all other files stay.
            if (fileName.endsWith(".png") || fileName.endsWith("jpg")) {
                file.delete();
            }
        }
    }

    /**
     * Scales the bitmap down first, then overwrites any existing file with that name as a PNG, and
     * returns the absolute path, or null when the file cannot be opened.
     */
    public static String saveBitmap(Bitmap bm, String picName) {
        bm = downsampleBitmap(bm);
        File dir = new File(Constants.fileCacheRoot);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, picName);
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // PNG is lossless, so the quality value of 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }


    /**
     * The avatar name depends only on the user id, so saving a new avatar through saveBitmap
     * replaces the old file. Share names carry a timestamp to the second, so two shares saved
     * within one second get the same name.
     */
    public static String createImageFileName(boolean avatar) {
        if (avatar) {
            return "image_" + Configuration.getId() + "_" + "avatar" + ".png";
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            return "image_" + timeStamp + "_" + "share" + ".png";
        }
    }

    /**
     * 压缩图片并按一半尺寸解码
     */
    private static final Bitmap downsampleBitmap(Bitmap bitmap) {
        Bitmap resizedBitmap = null;
        Bitmap dst = null;

        ByteArrayOutputStream stream = null;

        stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // With integer KB division, the quality-100 encoding must reach 1025 KB (1,049,600 bytes)
        // before a second pass at quality 50 replaces it.
        if (stream.toByteArray().length / 1024 > 1024) {//大于1M了
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        }

        ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels: a 2000 x
        // 1500 image becomes 1000 x 750.
        opts.inSampleSize = 2;
        dst = BitmapFactory.decodeStream(is, null, opts);

        resizedBitmap = compressBitmapToLimit(dst);
        return resizedBitmap;
    }

    /**
     * Returns a new Bitmap decoded from the PNG encoding made after the loop.
     */
    private static Bitmap compressBitmapToLimit(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        Bitmap myCaptureBitmap = null;
        int quality = 90;
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while ((baos.toByteArray().length / 1024) > 100 && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality stops at zero, as compress rejects values under 0, even if the limit is not
            // reached.
            quality -= 10;
        }
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos
                .toByteArray());
        myCaptureBitmap = BitmapFactory.decodeStream(isBm, null, null);
        return myCaptureBitmap;
    }

    public static boolean isSquareImage(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only the dimensions in options and allocate no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        return options.outHeight == options.outWidth;
    }
}

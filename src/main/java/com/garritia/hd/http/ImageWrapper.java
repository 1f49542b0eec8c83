/*
 * Facade over GlideLoader: each method forwards its arguments unchanged to one GlideLoader method,
 * which does the actual Glide load.
 */
package com.garritia.hd.http;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import java.io.File;

public class ImageWrapper {

    public static void showImage(Context context, ImageView imageView, String url) {
        GlideLoader.loadImage(context, imageView, url);
    }

    /**
     * Identical to showImage: both call loadImage with the same arguments.
     */
    public static void showImageDefault(Context context, ImageView imageView, String url) {
        GlideLoader.loadImage(context, imageView, url);
    }

    /**
     * Reloads the file from disk on each call made in a new second, through the time-based
     * signature in loadFileImage.
     */
    public static void showFileImage(FragmentActivity activity, ImageView imageView, File file) {
        GlideLoader.loadFileImage(activity, imageView, file);
    }

    public static void showActivityImage(FragmentActivity activity, ImageView imageView, String url) {
        GlideLoader.loadActivityImage(activity, imageView, url);
    }

    public static void showTypedImage(Context context, ImageView imageView, String url, int imageType) {
        GlideLoader.loadTypedImage(context, imageView, url, imageType);
    }

    /**
     * Identical to showTypedImage; imageType 1 or 2 picks the URL suffix there.
     */
    public static void showTypedImageDefault(Context context, ImageView imageView, String url, int imageType) {
        GlideLoader.loadTypedImage(context, imageView, url, imageType);
    }

    /**
     * pressed matters only for imageType 2, where false loads the URL without the normal suffix.
     */
    public static void showTypedActivityImage(FragmentActivity activity, ImageView imageView, String url, int imageType,boolean pressed) {
        GlideLoader.loadTypedActivityImage(activity, imageView, url, imageType,pressed);
    }

    public static void showRoundedTopImage(Context context, ImageView imageView, String url) {
        GlideLoader.loadRoundedTopImage(context, imageView, url);
    }

    /**
     * Fits the image instead of cropping it, and shows an error image on failure.
     */
    public static void showThumbnail(Context context, ImageView imageView, String url) {
        GlideLoader.loadThumbnail(context, imageView, url);
    }

    public static void showRoundedAllImage(Context mContext, ImageView imageView, String url) {
        GlideLoader.loadRoundedAllImage(mContext, imageView, url);
    }

}

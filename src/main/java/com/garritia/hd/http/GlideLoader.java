/*
 * Static helpers that each start a Glide load into an ImageView with fixed size, crop, placeholder
 * and animation choices. Glide.with binds each request to the lifecycle of the given Context or
 * FragmentActivity. Typed loads append a suffix from Constants to the URL before loading, and the
 * rounded variants add a RoundedCornersTransformation.
 */
package com.garritia.hd.http;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.signature.StringSignature;
import com.garritia.hd.R;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.utils.Constants;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlideLoader {
    /**
     * Avatar-style load: center crop to 100x100 pixels, with the default avatar shown until the
     * image arrives.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .override(100, 100)
                .placeholder(R.mipmap.def_avatar)
                .crossFade()
                .into(imageView);
    }

    public static void loadFileImage(FragmentActivity activity, ImageView imageView, File file) {
        // The signature is the current time to the second, so calls in different seconds get
        // different cache keys and a changed file on disk is read again instead of being served
        // from cache; two calls within the same second share a key.
        Glide.with(activity)
                .load(file)
                .override(100, 100)
                .signature(new StringSignature(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())))
                .crossFade()
                .into(imageView);
    }

    public static void loadActivityImage(FragmentActivity activity, ImageView imageView, String url) {
        Glide.with(activity)
                .load(url)
                .centerCrop()
                .override(100, 100)
                .crossFade()
                .placeholder(R.mipmap.def_avatar)
                .into(imageView);
    }

    public static void loadTypedImage(Context context, ImageView imageView, String url, int imageType) {
        // Type 1 appends the thumbnail suffix, type 2 the normal suffix, and any other value loads
        // the URL unchanged.
        switch (imageType) {
            case 1:
                url += Constants.thumbSuffix;

                break;
            case 2:
                url += Constants.normSuffix;
                break;
        }
        // Requests the full screen size and skips animation, showing the photo placeholder until
        // the image loads.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .override(FunApp.getScreenWidth(), FunApp.getScreenHeight())
                .placeholder(R.mipmap.ic_photo_placeholder)
                .into(imageView);
    }

    public static void loadTypedActivityImage(FragmentActivity activity, ImageView imageView, String url, int imageType, boolean pressed) {
        // Same as loadTypedImage except that type 2 gets its suffix only when pressed is true; for
        // example, type 2 with pressed false loads the bare URL.
        switch (imageType) {
            case 1:
                url += Constants.thumbSuffix;
                break;
            case 2:
                if (pressed) {
                    url += Constants.normSuffix;
                }
                break;
        }
        Logger.debug("==============" + url + "===============");
        Glide.with(activity)
                .load(url)
                .centerCrop()
                .dontAnimate()
                .override(FunApp.getScreenWidth(), FunApp.getScreenHeight())
                .placeholder(R.mipmap.ic_photo_placeholder)
                .into(imageView);
    }

    public static void loadRoundedTopImage(Context context, ImageView imageView, String url) {
        // Only the top corners are rounded, using 8 dp converted to pixels and truncated to int,
        // after a 200x200 center crop.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .override(200, 200)
                .placeholder(R.mipmap.def_avatar)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(context, (int) UIUtils.dpToPx(context.getResources(), 8), 0, RoundedCornersTransformation.CornerType.TOP)})
                .crossFade()
                .into(imageView);
    }

    /**
     * Fits the whole image inside 200x200 without cropping, and shows an error image, not a
     * placeholder, if loading fails.
     */
    public static void loadThumbnail(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .error(R.mipmap.ic_thumb_error)
                .fitCenter()
                .crossFade()
                .into(imageView);
    }

    public static void loadRoundedAllImage(Context context, ImageView imageView, String url) {
        // Rounds all four corners with 14 dp converted to pixels, on a 100x100 center crop.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .override(100, 100)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(context, (int) UIUtils.dpToPx(context.getResources(), 14), 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(R.mipmap.def_avatar)
                .crossFade()
                .into(imageView);
    }
}

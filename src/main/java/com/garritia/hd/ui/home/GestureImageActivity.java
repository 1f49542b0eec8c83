/*
 * Shows one image full screen with pinch and zoom, and can save the original image for VIP users.
 * The caller passes the image path, a download flag and a VIP flag in the launch intent. initViews
 * loads the image through Glide into a PhotoView-backed ImageView while a cancellable loading
 * dialog is shown. Any load failure, a cancelled dialog or a tap on the photo closes the screen.
 * The download and save buttons share one VIP check: non-VIP users are sent to the purchase page,
 * and an image already cached asks before it is replaced.
 */
package com.garritia.hd.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.ui.personal.PurchaseVipActivity;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.FileUtil;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.NetworkUtil;
import me.drakeet.materialdialog.MaterialDialog;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

/**
 * Every exit goes through the overridden finish, so closing always plays the zoom-out transition.
 */
public class GestureImageActivity extends BaseActivity {

    ImageView image;
    PhotoViewAttacher attacher;
    private ImageButton downloadButton;
    private Button saveButton;
    Dialog loadingDialog;
    MaterialDialog replaceDialog;

    /**
     * Holds the intent path once loading has started; showDownloadDialog and download read it
     * later.
     */
    private String imagePath = null;
    private boolean vip;

    @Override
    protected void initViews() {

        // The intent extras are the only inputs. The three-argument start never sets "vip", so
        // that launch reads false here and the user sees the VIP prompt.
        String path = getIntent().getStringExtra("path");
        boolean canDownload = getIntent().getBooleanExtra("canDownload", false);
        vip = getIntent().getBooleanExtra("vip", false);

        // A missing path ends the screen at once, and no views are bound. initData still
        // dereferences the buttons, so it relies on the base class not running it after finish.
        if (path == null) {
            finish();
        } else {
            saveButton = (Button) findViewById(R.id.btn_image_save);

            image = (ImageView) findViewById(R.id.gesture_image);
            // The attacher wraps the ImageView so it can be zoomed and panned, and it must exist
            // before the Glide listener calls update on it.
            attacher = new PhotoViewAttacher(image);

            downloadButton = (ImageButton) findViewById(R.id.download_button);
            downloadButton.setVisibility(canDownload ? View.VISIBLE : View.GONE);
            loadingDialog = DialogUtils.showMessageDialog(this, "正在加载图片...", false);
            // Backing out of the loading dialog leaves the screen rather than showing an empty
            // viewer.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            imagePath = path;

            // The decode size is limited to the screen size, so a very large image is scaled down
            // and not kept in memory at full size.
            Glide.with(this)
                    .load(path).placeholder(R.drawable.default_img).fitCenter()
                    .override(FunApp.getScreenWidth(), FunApp.getScreenHeight()).crossFade()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Logger.debugWithTag(GestureImageActivity.class.getSimpleName(), e.getLocalizedMessage() + "");
                            if (!NetworkUtil.isNetworkAvailable(GestureImageActivity.this)) {
                                showToast("网络连接不存在");
                            } else {
                                showToast("你查看的图片已经上火星了");
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            finish();
                            // Returning false lets Glide go on with its own error handling for the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource == null) {
                                finish();
                                return false;
                            }
                            image.setImageDrawable(resource.getCurrent());
                            // The attacher must recompute its zoom matrix for the new drawable, or
                            // the bounds from the placeholder would stay in use.
                            attacher.update();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return true;
                        }
                    })
                    .into(image);

        }

    }

    /**
     * The context is cast to Activity for the transition, so it must be an Activity or this throws
     * ClassCastException after the launch.
     */
    public static final void start(Context context, String path, boolean canDownload, boolean vip) {
        Intent intent = new Intent(context, GestureImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("vip", vip);
        intent.putExtra("canDownload", canDownload);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.stay);
    }

    /**
     * Same as the four-argument start but without the VIP flag, so the viewer treats the user as
     * non-VIP.
     */
    public static final void start(Context context, String path, boolean canDownload) {
        Intent intent = new Intent(context, GestureImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("canDownload", canDownload);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.stay);
    }

    @Override
    protected void initData() {

        // Both the image button and the text button go through the same VIP and replace checks.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });

        // A single tap on the image closes the viewer, and taps outside it do nothing.
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            public void onOutsidePhotoTap() {

            }
        });

    }


    /**
     * Three cases in order: a non-VIP user gets the upgrade prompt, a path that FileUtil reports
     * as cached asks before replacing, and any other path downloads straight away.
     */
    final void showDownloadDialog() {
        if (!vip) {
            DialogUtils.showMaterialDialog(this, null, "你还不是Vip，无法下载原图", "取消", "成为Vip", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GestureImageActivity.this, PurchaseVipActivity.class);
                    startActivity(intent);
                }
            });
        } else if (FileUtil.isImageCached(imagePath)) {
            // The dialog is kept in a field so its own confirm listener can dismiss it after
            // starting the download.
            replaceDialog = DialogUtils.showMaterialDialog(this, null, "图片已经存在，是否替换？",
                    "取消",
                    "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            download();
                            replaceDialog.dismiss();
                        }
                    });
        } else {
            download();
        }
    }

    /**
     * The download runs through FunClient, and the result is reported only by toasts and
     * callbacks.
     */
    final void download() {
        showToast("开始下载...");
        FunClient.download(imagePath, new FunClient.OnDownloadCallback() {
            @Override
            public void onFailure() {
                showToast("下载失败");
            }

            @Override
            public void onFinish(File targetFile) {
                showToast("下载完成");
                try {
                    // A media scanner broadcast for the saved file lets the system media index and
                    // gallery apps pick it up. A failure here is only printed, since the file is
                    // already written.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(targetFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void initContent() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_review;
    }

    @Override
    protected String getTitleText() {
        return "图片浏览";
    }

    public void onClickFinishActivity(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}

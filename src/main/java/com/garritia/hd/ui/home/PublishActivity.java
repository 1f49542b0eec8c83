/*
 * Collects a description, plus a coin count for photo type 2, for a photo given by path and type
 * in the intent, then publishes it in two network steps. The title action runs validateInput,
 * shows a cancelable progress dialog and uploads the image. uploadListener passes the returned
 * attach id to HttpRequest.addShare, and responseListener handles that reply. On success with a
 * parsed Share it opens PubShareActivity with the share and finishes; failures show a toast and
 * dismiss the dialog. Back while uploading, cancelling the dialog and onDestroy all cancel
 * FunHttpManager requests.
 */
package com.garritia.hd.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.Share;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.LocationService;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.UIUtils;

import org.json.JSONException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoView;
    /**
     * Read when addShare is sent after the upload finishes, so any text changed during the upload
     * is what goes out.
     */
    EditText descEdit;

    private LinearLayout coinLayout;

    EditText coinCountEdit;

    /**
     * Comes from the "photo_path" extra and is null when the extra is absent, a case initContent
     * and validateInput both check.
     */
    String photoPath;
    /**
     * Read from "photo_type" with a default of 0; 2 turns on the coin field and -1 is rejected by
     * validateInput.
     */
    int photoType = 0;

    /**
     * Null until the first valid submit, which is why onBackPressed checks for null before using
     * it.
     */
    Dialog progressDialog;

    private FunClient.OnUpLoad uploadListener = new FunClient.OnUpLoad() {
        @Override
        public void onSuccess(String attachId) {
            // This runs once the image upload succeeds. The coin text is parsed only for photo
            // type 2, whose coin field validateInput has checked.
            HttpRequest.addShare(cache, attachId, descEdit.getText().toString(),
                    photoType, photoType == 2 ? Integer.parseInt(coinCountEdit.getText().toString()) : 0,
                    responseListener);
        }

        @Override
        public void onError(String response) {
            // The upload failed, so addShare is never sent; the screen stays open for another try.
            showToast("分享失败");
            DialogUtils.dismissDialog(progressDialog);
        }
    };

    FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onResponse(int req, Result result) {
            // On success the activity finishes on every path, whether or not a Share could be
            // parsed; on failure it stays open with the server's extra text as a toast.
            if (result.isSuccess()) {
                Logger.debugWithTag("Share", result.getNote());
                try {
                    // A missing "share" key throws JSONException, which is caught below and
                    // finishes without opening the share screen.
                    String shareJson = result.getData().getString("share");
                    Share share = JsonUtils.getInstance().parseObject(shareJson, Share.class);
                    if (share != null) {
                        startActivity(new Intent(PublishActivity.this, PubShareActivity.class)
                                .putExtra("share", share));
                        finish();
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                showToast(result.getExtra());
            }
            // Runs after finish() has been requested, which still leaves the activity alive long
            // enough to dismiss its dialog.
            DialogUtils.dismissDialog(progressDialog);
        }

        @Override
        public void onError(int req, int errorCode) {
            showToast("分享失败");
            DialogUtils.dismissDialog(progressDialog);
        }
    };

    @Override
    protected void initContent() {
        // A null path only warns here, and submitting is still blocked later by validateInput.
        if (photoPath == null) {
            showToast("图片路径获取失败,请重新发布");
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            // A yyyyMMddHHmmss stamp changes every second, so loads in different seconds get
            // different signatures; the preview is decoded at most 200 by 200 with a tenth-size
            // thumbnail first.
            String dateStr = formatter.format(curDate);
            // The time-based signature keeps Glide from reusing a stale image for this path
            Glide.with(this)
                    .load(new File(photoPath))
                    .signature(new StringSignature(dateStr))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .fitCenter()
                    .override(200, 200)
                    .thumbnail(0.1f)
                    .into(photoView);
        }
    }

    @Override
    protected String getTitleText() {
        return "发布";
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The path and type are read here, and the rest of the screen depends on them.
        photoPath = intent.getStringExtra("photo_path");
        photoType = intent.getIntExtra("photo_type", 0);
        // Location is started here, but no result of it is read in this class.
        LocationService.getInstance(this).startLocation();
        photoView = (ImageView) findViewById(R.id.iv_photo);
        descEdit = (EditText) findViewById(R.id.et_input);
        coinLayout = (LinearLayout) findViewById(R.id.ll_coin);
        coinCountEdit = (EditText) findViewById(R.id.et_coin_count);
        // The coin input is only shown for photo type 2
        if (photoType != 2) {
            coinLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview opens the same file in GestureImageActivity.
                GestureImageActivity.start(PublishActivity.this, photoPath, false);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_publish;
    }

    @Override
    protected String getSubTitleText() {
        // Label of the title-bar action handled by onSubTitleClick.
        return "完成";
    }

    @Override
    protected void onSubTitleClick() {
        // An invalid form only shows validateInput's toast, and no dialog or request is started.
        if (validateInput()) {
            UIUtils.hideKeyboard(PublishActivity.this);
            // The dialog is kept so a back press during upload can cancel the request; while it
            // shows, back reaches the dialog, whose cancel does what onBackPressed does.
            progressDialog = DialogUtils.showMessageDialog(
                    PublishActivity.this, "正在分享...", false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FunHttpManager.getInstance().cancel();
                    finish();
                }
            });
            // The flow continues in uploadListener once the upload answers.
            HttpRequest.uploadImage(uploadListener, photoPath);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Checks run in order and only the first problem is reported: a path that is null or shorter
     * than 2 characters, then type -1, then for type 2 a coin count that must be non-empty and
     * between 1 and 9999. For example, "0" fails the first coin test, "10000" passes it (10000 >
     * 0) but fails the second (10000 > 9999), and "500" passes both.
     */
    private boolean validateInput() {
        boolean valid = true;
        if (photoPath == null || photoPath.length() < 2) {
            showToast("分享图片不存在");
            valid = false;
        } else if (photoType == -1) {
            showToast("还没有选择分享的类型");
            valid = false;
        } else if (photoType == 2) {
            if (TextUtils.isEmpty(coinCountEdit.getText())
                    || Integer.parseInt(coinCountEdit.getText().toString()) <= 0) {
                showToast("请输入金币数量");
                valid = false;
            } else if (Integer.parseInt(coinCountEdit.getText().toString()) > 9999
                    || Integer.parseInt(coinCountEdit.getText().toString()) <= 0) {
                showToast("请输入正确的金币数据量");
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        // Pending requests are cancelled only while the upload dialog shows, then the base class
        // handles back as usual.
        if (progressDialog != null && progressDialog.isShowing()) {
            FunHttpManager.getInstance().cancel();
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after a successful publish, and cancels pending
        // FunHttpManager work plus the request with id 1212.
        FunHttpManager.getInstance().cancel();
        FunHttpManager.getInstance().cancelRequest(1212);
    }
}

/*
 * Turns a camera shot or a gallery pick into a newly saved image file and returns its path to the
 * caller. A button click leads to openCamera or openGallery; the camera path first goes through
 * the runtime permission prompt. Each of these starts an external app for a result.
 * onActivityResult decodes what comes back: decodeFile for the camera's file and decodeUri for the
 * gallery's content URI. Both go through decodeSampled's two-pass downscale before
 * FileUtil.saveBitmap writes the picture and the activity finishes. cameraFile is the only state
 * carried from the click to the result, and it is saved in the instance state.
 */
package com.garritia.hd.ui.camera;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择图片: takes a photo with the camera (when the caller allows it) or picks one from the
 * gallery, saves it as a new PNG through FileUtil.saveBitmap and returns RESULT_OK with the
 * file's absolute path in the extra "photo_path". Back returns RESULT_CANCELED.
 * <p>
 * The camera writes into cache/camera/ through the FileProvider "&lt;package&gt;.fileprovider"
 * (res/xml/photo_picker_paths.xml); as the manifest declares CAMERA, that permission is asked
 * for first.
 */
public class PhotoPickerActivity extends BaseActivity {

    /**
     * Extra keys shared with PhotoPickerIntent; EXTRA_SHOW_CAMERA is read with a default of false,
     * so the camera button is hidden unless the caller sets it.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";
    /**
     * The returned extra holding the saved file's absolute path; MainActivity reads the same
     * "photo_path" key.
     */
    public static final String EXTRA_PHOTO_PATH = "photo_path";

    /**
     * The request codes let onActivityResult and onRequestPermissionsResult tell apart the camera
     * flow, the gallery flow and the permission prompt.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;

    /** Pictures are decoded at most this many pixels on their longer side. */
    private static final int MAX_DECODE_SIZE = 2048;

    private View cameraButton;
    private View galleryButton;
    /** The file the camera app writes to; kept across a recreation while the camera is open. */
    private File cameraFile;

    @Override
    protected String getTitleText() {
        return "选择图片";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void initViews() {
        cameraButton = findViewById(R.id.btn_camera);
        galleryButton = findViewById(R.id.btn_gallery);
        // GONE rather than INVISIBLE, so a hidden camera button takes no room in the layout.
        cameraButton.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)
                ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void initData() {
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This restores the camera target when the activity is recreated while the camera app is
        // in front. Without it, cameraFile would be null and a camera result would fall through to
        // the read-failure toast.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_camera:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // After this request the camera is opened only from
                    // onRequestPermissionsResult, once the user grants the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
                break;
            case R.id.btn_gallery:
                openGallery();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, which happens when the prompt is interrupted, is treated like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("没有相机权限，无法拍照");
            }
        }
    }

    private void openCamera() {
        // The shot goes into the app's private cache under camera/; getUriForFile throws unless
        // the FileProvider's paths cover this directory.
        File dir = new File(getCacheDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraFile = new File(dir, "capture.jpg");
        // The name capture.jpg is reused for every shot. Deleting the old file makes sure
        // decodeFile never decodes a previous photo when the camera reports OK without writing.
        if (cameraFile.exists()) {
            cameraFile.delete();
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write through the content URI into this app's private
        // file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // If no app handles the intent, a toast is shown instead of letting
            // startActivityForResult's exception end the activity.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的相机");
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE restricts the choice to images that can be opened as a stream, which
        // decodeUri needs.
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // Cancelled in the camera or gallery: stay here so the user can choose again.
            return;
        }
        Bitmap bitmap = null;
        // For a camera result, the picture is in cameraFile and data is ignored; a gallery result
        // needs a URI in data. Any other combination leaves bitmap null and shows the toast.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            bitmap = decodeFile(cameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            bitmap = decodeUri(data.getData());
        }
        if (bitmap == null) {
            showToast("图片读取失败，请重新选择");
            return;
        }
        // A null path from saveBitmap keeps the user on this screen to choose again, as with a
        // decoding failure.
        String path = FileUtil.saveBitmap(bitmap, FileUtil.createImageFileName(false));
        if (path == null) {
            showToast("图片保存失败，请重新选择");
            return;
        }
        // Only the path is passed back; the decoded bitmap stays in this activity.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHOTO_PATH, path));
        finish();
    }

    /**
     * Decodes the camera's file, turned upright according to its EXIF orientation.
     */
    private Bitmap decodeFile(File file) {
        // A missing or zero-length file means the camera wrote nothing, and the null result is
        // reported as a read failure.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        Bitmap bitmap;
        try {
            // Two separate streams are opened because the bounds pass consumes the first one;
            // decodeSampled closes both.
            bitmap = decodeSampled(new FileInputStream(file), new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // The orientation comes from the file's EXIF data, because the decoded bitmap carries
            // none. Flipped and transposed values match no case and leave degrees at 0.
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is not fatal; the picture is then returned without
            // rotation.
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This builds a new bitmap through the matrix. At 90 or 270 degrees its sides swap, so
        // 2000x1500 becomes 1500x2000; filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap decodeUri(Uri uri) {
        try {
            // Each pass opens its own stream on the URI; a FileNotFoundException is an
            // IOException, so a vanished URI yields null.
            return decodeSampled(getContentResolver().openInputStream(uri),
                    getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the size from the first stream, then decodes the second one scaled down by a power of
     * two to at most MAX_DECODE_SIZE on the longer side. Closes both streams.
     */
    private static Bitmap decodeSampled(InputStream boundsStream, InputStream imageStream) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In the bounds pass, only outWidth and outHeight are filled and no pixel memory is
            // allocated. If the stream can't be decoded, both are -1, so the loop below keeps
            // sampleSize at 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            int sampleSize = 1;
            // Example: for 4000x3000, 4000/1 is above 2048 and 4000/2 = 2000 is not, so sampleSize
            // is 2 and the result is about 2000x1500; a 2048-pixel side stays at 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            // Fresh Options clear inJustDecodeBounds, so this second pass decodes actual pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            // The finally block closes both streams whether decoding returned a bitmap, returned
            // null or threw.
            if (boundsStream != null) {
                boundsStream.close();
            }
            if (imageStream != null) {
                imageStream.close();
            }
        }
    }
}

/*
 * Shows the signed-in user's profile and sends each edit to the server one field at a time.
 * refreshUserInfo reads the cached User from UserManager and fills the views. Name, description
 * and hobby are edited in UpdateProfileActivity and come back through onActivityResult. Sex,
 * chest, weight, height and birthday are picked in dialogs built here. The avatar is uploaded
 * first, and the returned value is then saved as the avatar field. Every edit goes through
 * updateField, whose response replaces the cached User, redraws the screen, broadcasts a refresh
 * and closes the progress dialog held in the shared dialog field.
 */
package com.garritia.hd.ui.personal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.camera.PhotoPickerIntent;
import com.garritia.hd.ui.settings.UpdateProfileActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;

public class ProfileActivity extends BaseActivity {


    private TextView nameView;
    private TextView sexView;
    private TextView descriptionView;
    private TextView birthdayView;
    private TextView weightView;
    private TextView heightView;
    private TextView chestView;
    private TextView favoriteView;
    private ImageView avatarView;

    /**
     * Reloaded from UserManager on each refreshUserInfo call; onChangeAge, onChangeWeight and
     * onChangeHeight read their starting values from it.
     */
    private User user;
    /**
     * Set from the picker result in onActivityResult just before uploadAvatar reads it.
     */
    private String photoPath;


    @Override
    protected void initContent() {
        // Uses the views found in initViews, so it needs initViews to have run first.
        refreshUserInfo();
    }

    @Override
    protected String getTitleText() {
        return "个人资料";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called at start-up and again after each successful update, so the screen always shows the
     * User most recently stored in UserManager. With no cached user it logs out instead of
     * drawing.
     */
    final void refreshUserInfo() {
        user = UserManager.getInstance().getUser();
        if (user == null) {
            AppUtils.logout(this);
        } else {
            nameView.setText("" + user.getName());
            // Sex is stored as an index: 0 shows 男 and any other value shows 女, matching the order
            // of the list in onChangeSex.
            sexView.setText(user.getSex() == 0 ? "男" : "女");
            descriptionView.setText("" + user.getUserDesc());
            birthdayView.setText(user.getBirthday());
            weightView.setText(user.getWeight() + "kg");
            heightView.setText(user.getHeight() + "cm");
            chestView.setText(user.getCheat());
            favoriteView.setText(user.getFavorite());

            // The avatar view keeps its layout image when the user has no avatar.
            if (user.getAvatar() != null) {
                ImageWrapper.showImageDefault(this, avatarView, user.getAvatar());
            }
        }
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.nick_name);
        sexView = (TextView) findViewById(R.id.sex);
        descriptionView = (TextView) findViewById(R.id.descriptor);
        birthdayView = (TextView) findViewById(R.id.age);
        weightView = (TextView) findViewById(R.id.weight);
        heightView = (TextView) findViewById(R.id.height);
        chestView = (TextView) findViewById(R.id.chest);
        favoriteView = (TextView) findViewById(R.id.love);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_profile;
    }


    /**
     * 修改头像
     */
    public void onChangeHeader(View view) {
        // Lets the user take a photo or pick exactly one image; the path comes back under request
        // code 0xf10.
        PhotoPickerIntent intent = new PhotoPickerIntent(ProfileActivity.this);
        intent.setShowCamera(true);
        intent.setPhotoCount(1);
        startActivityForResult(intent, 0xf10);
    }

    /**
     * Holds the name shown when editing started, so onActivityResult can skip the request when the
     * returned text is the same.
     */
    private String oldName;

    /**
     * 修改昵称
     */
    public void onChangeName(View view) {
        oldName = "" + nameView.getText();
        // Type 1 asks UpdateProfileActivity for a name; the text comes back in the "result" extra
        // under 0x115.
        startActivityForResult(new Intent(this, UpdateProfileActivity.class).putExtra("type", 1), 0x115);
    }


    /**
     * 修改性别
     */
    public void onChangeSex(View view) {
        // Taken from the view text, so it compares against the label (男/女) rather than the stored
        // number.
        final String oldSex = "" + sexView.getText();
        final ArrayList<String> items = new ArrayList<>();
        items.add("男");
        items.add("女");
        dialog = DialogUtils.showListDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (!items.get(which).equals(oldSex)) {
                    dialog = DialogUtils.showMessageDialog(ProfileActivity.this, "正在修改...", false);
                    // Sends the list index as the value, so 男 saves 0 and 女 saves 1, the same
                    // mapping refreshUserInfo uses to display it.
                    updateField("sex", which);
                }
            }
        }, items);

    }

    private String tempText = "";
    private String oldDescriptor = "";

    /**
     * 修改描述
     */
    public void onChangeDescriptor(View view) {
        oldDescriptor = "" + descriptionView.getText();
        // Type 2 edits the description and returns under 0x116.
        startActivityForResult(new Intent(this, UpdateProfileActivity.class).putExtra("type", 2), 0x116);
    }

    /**
     * 修改生日
     */
    public void onChangeAge(View view) {
        // -1 marks "no birthday", which makes showBirthdayDialog fall back to 1980-1-1.
        int year = -1;
        int month = -1;
        int day = -1;
        if (!TextUtils.isEmpty(user.getBirthday())) {
            // Expects the year-month-day form that showBirthdayDialog writes, for example
            // "1990-5-12" gives 1990, 5 and 12.
            String[] birthArr = user.getBirthday().split("-");
            year = Integer.parseInt(birthArr[0]);
            month = Integer.parseInt(birthArr[1]);
            day = Integer.parseInt(birthArr[2]);
        }
        showBirthdayDialog(year, month, day);
    }

    /**
     * 修改体重
     */
    public void onChangeWeight(View view) {
        // A weight of 0 counts as unset and opens the picker at 50 within the 40–120 range; height
        // below does the same with 170 in 110–220.
        showValuePickerDialog("weight", "体重", "kg", 40, 120, user.getWeight() == 0 ? 50 : user.getWeight());
    }

    /**
     * 修改身高
     */
    public void onChangeHeight(View view) {
        showValuePickerDialog("height", "身高", "cm", 110, 220, user.getHeight() == 0 ? 170 : user.getHeight());
    }

    String oldChest = "";

    /**
     * 修改胸围
     */
    public void onChangeChest(View view) {
        // Like oldName, this lets an unchanged pick be skipped without a request.
        oldChest = "" + chestView.getText();
        final ArrayList<String> items = new ArrayList<>();
        items.add("A");
        items.add("B");
        items.add("C");
        items.add("D");
        items.add("E");
        items.add("F");
        items.add("G");
        dialog = DialogUtils.showListDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (!items.get(which).equals(oldChest)) {
                    dialog = DialogUtils.showMessageDialog(ProfileActivity.this, "正在修改...", false);
                    // Unlike sex, the chest size is sent as the letter itself, not its index.
                    updateField("chest", items.get(which));
                }

            }
        }, items);

    }

    private String oldFavorite = "";

    /**
     * 修改爱好
     */
    public void onChangeLove(View view) {
        oldFavorite = "" + favoriteView.getText();
        // Type 3 edits the hobby and returns under 0x117.
        startActivityForResult(new Intent(this, UpdateProfileActivity.class).putExtra("type", 3), 0x117);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and editors return another result code and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 0x115:
                    // Each text case compares the returned text with the value saved before the
                    // editor opened and sends an update only when it differs.
                    if (!oldName.equals(data.getStringExtra("result"))) {
                        dialog = DialogUtils.showMessageDialog(this, "正在修改...", false);
                        updateField("name", data.getStringExtra("result"));
                    }
                    break;
                case 0x116:
                    if (!oldDescriptor .equals( data.getStringExtra("result"))) {
                        dialog = DialogUtils.showMessageDialog(this, "正在修改...", false);
                        updateField("userDesc", data.getStringExtra("result"));
                    }
                    break;
                case 0x117:
                    if (!oldFavorite.equals(data.getStringExtra("result"))) {
                        dialog = DialogUtils.showMessageDialog(this, "正在修改...", false);
                        updateField("favorite", data.getStringExtra("result"));
                        Logger.debug(data.getStringExtra("result")+"<-------------->"+oldFavorite);
                    }
                    ;
                    break;
                case 0xf10:
                    // The chosen image path is kept in photoPath because uploadAvatar reads it
                    // from there.
                    photoPath = data.getStringExtra("photo_path");
                    uploadAvatar();
                    break;
            }
        }
    }

    /**
     * First of two requests: the file upload, then on success an update of the avatar field with
     * the value the upload returned.
     */
    private void uploadAvatar() {
        dialog = DialogUtils.showMessageDialog(this, "正在修改头像...", false);
        HttpRequest.uploadFile(uploadListener, photoPath);
    }

    /**
     * Shared by every updateField call. On success the server's user object replaces the cached
     * one, the screen is redrawn and "action_personal_refresh_data" is broadcast so other screens
     * can reload. In every case the progress dialog is closed.
     */
    private FunClient.OnResponse responseListener = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            try {
                if (result.isSuccess()) {
                    // The response carries the whole updated user, not just the changed field, so
                    // the full cache entry is replaced.
                    User user = JsonUtils.getInstance().parseObject(result.getData().getString("user"), User.class);
                    UserManager.getInstance().setUser(user);
                    refreshUserInfo();
                    sendBroadcast(new Intent("action_personal_refresh_data"));
                    showToast(result.getExtra());
                } else {
                    showToast(result.getExtra());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs even when parsing throws, so the progress dialog never stays open after a
                // response.
                DialogUtils.dismissDialog(dialog);
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            showToast("修改失败");
            DialogUtils.dismissDialog(dialog);
        }
    };

    /**
     * Only reached from uploadAvatar; a failed upload closes that progress dialog here, since
     * updateField is never called.
     */
    private FunClient.OnUpLoad uploadListener = new FunClient.OnUpLoad() {

        @Override
        public void onSuccess(final String avatar) {
            updateField("avatar", avatar);
        }

        @Override
        public void onError(String message) {
            showToast("头像修改失败");
            DialogUtils.dismissDialog(dialog);
        }
    };
    ;

    /**
     * The field name is the server's key, for example "name", "userDesc", "favorite", "chest",
     * "birthday" or "avatar"; the value is sent as an int or a String depending on the caller.
     */
    public void updateField(String fieldName, Object fieldValue) {
        HttpRequest.updateUser(fieldName, fieldValue, responseListener);
    }

    NumberPicker valuePicker;
    /**
     * Holds whichever dialog is current (chooser, picker or progress) so later code can close it.
     */
    Dialog dialog;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showValuePickerDialog(final String fieldName, String fieldLabel, String fieldUnit, int minValue, int maxValue, int defaultValue) {
        // Closes any open dialog before building the new one, so only one dialog is held in the
        // field at a time.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(fieldLabel);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Built with the builder's context so the picker takes the Holo Light dialog theme.
        valuePicker = new NumberPicker(builder.getContext());
        valuePicker.setMinValue(minValue);
        valuePicker.setMaxValue(maxValue);
        // A zero or negative default opens the picker at the minimum.
        if (defaultValue > 0) {
            valuePicker.setValue(defaultValue);
        } else {
            valuePicker.setValue(minValue);
        }
        linearLayout.addView(valuePicker);
        TextView unitLabel = new TextView(this);
        unitLabel.setText(fieldUnit);
        linearLayout.addView(unitLabel);
        builder.setView(linearLayout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // Clearing focus makes the picker accept a value typed into its text field before
                // getValue reads it.
                valuePicker.clearFocus();
                dialog = DialogUtils.showMessageDialog(ProfileActivity.this, "正在修改...", false);
                updateField(fieldName, valuePicker.getValue());
                dialog.dismiss();
                dialog = null;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog = builder.create();
        dialog.show();

    }


    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showBirthdayDialog(int yearDefaultValue, int monthDefaultValue, int dayDefaultValue) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("生日选择");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        yearPicker = new NumberPicker(builder.getContext());
        // Years run from 1902 to 2037.
        yearPicker.setMinValue(1902);
        yearPicker.setMaxValue(2037);
        // A -1 year from onChangeAge gives 1980, and a -1 month gives 1.
        if (yearDefaultValue >= 0) {
            yearPicker.setValue(yearDefaultValue);
        } else {
            yearPicker.setValue(1980);
        }
        linearLayout.addView(yearPicker);
        TextView yearLabel = new TextView(this);
        yearLabel.setText("年");
        linearLayout.addView(yearLabel);

        monthPicker = new NumberPicker(builder.getContext());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        if (monthDefaultValue >= 0) {
            monthPicker.setValue(monthDefaultValue);
        } else {
            monthPicker.setValue(1);
        }
        linearLayout.addView(monthPicker);
        TextView monthLabel = new TextView(this);
        monthLabel.setText("月");
        linearLayout.addView(monthLabel);

        dayPicker = new NumberPicker(builder.getContext());
        dayPicker.setMinValue(1);
        // the range must be set before the value, or setValue clamps it
        dayPicker.setMaxValue(31);
        // Days below 1, including the -1 from onChangeAge, start at 1.
        if (dayDefaultValue >= 1) {
            dayPicker.setValue(dayDefaultValue);
        } else {
            dayPicker.setValue(1);
        }
        linearLayout.addView(dayPicker);
        TextView dayLabel = new TextView(this);
        dayLabel.setText("日");
        linearLayout.addView(dayLabel);
        builder.setView(linearLayout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Written without zero padding, for example 1990-5-12, which is the form
                // onChangeAge splits on "-".
                String birthDay = yearPicker.getValue() + "-" + monthPicker.getValue() + "-" + dayPicker.getValue();
                dialog = DialogUtils.showMessageDialog(ProfileActivity.this, "正在修改...", false);
                updateField("birthday", birthDay);
                dialog.dismiss();
                dialog = null;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog = builder.create();
        dialog.show();

    }

}

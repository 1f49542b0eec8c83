package com.garritia.hd.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garritia.hd.utils.Configuration;

/**
 * One-time hint after a picture is bought: tapping the picture now opens it in full. Showing it
 * records Configuration.setDisplayQJDialog(true), so the detail screen does not show it again.
 */
public class QJDialog extends DialogFragment {

    public QJDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set when the dialog is built rather than when it is dismissed, so the hint counts as
        // shown however it is closed.
        Configuration.setDisplayQJDialog(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle("购买成功")
                .setMessage("点击图片即可查看清晰大图")
                .setPositiveButton("知道了", null)
                .create();
    }
}

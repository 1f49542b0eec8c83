/*
 * Builds, shows and dismisses the app's dialogs on top of Android Dialog and MaterialDialog. The
 * message dialogs inflate one shared layout and take three quarters of the screen width. The plain
 * list dialog takes four fifths, and the two bottom menus stretch across the width at the bottom
 * edge. In each list-style dialog a row tap does nothing without a listener; with one, it
 * dismisses the dialog first and then reports a number through DialogInterface.OnClickListener.
 * Widths come from UIUtils.getScreenSize.
 */
package com.garritia.hd.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.adapter.MainMoreItemAdapter;
import com.garritia.hd.adapter.MoreItemAdapter;
import com.garritia.hd.entity.MainMoreItem;
import me.drakeet.materialdialog.MaterialDialog;

import java.util.ArrayList;

import junit.framework.Test;

public class DialogUtils {


    /**
     * Dialog
     * @param msg 消息对话框的内容
     * @param outsideDismiss 当点击屏幕其他区域时是否消失
     */
    public static Dialog showMessageDialog(Context context, String msg, boolean outsideDismiss) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_fragment, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.tip_message);
        // A null, empty or blank message leaves whatever text the layout already gives the tip
        // view.
        if (msg != null && !"".equals(msg.trim())) {
            messageTextView.setText(msg);
        }
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        int[] screenSize = UIUtils.getScreenSize(context);
        // Integer division runs first, so a 1080 px wide screen gives 1080 / 4 = 270, times 3 =
        // 810 px.
        p.width =  screenSize[0] / 4 * 3;

        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(outsideDismiss);
        dialog.show();
        return dialog;
    }


    /**
     * create Dialog
     * @param msg 消息对话框的内容
     * @param outsideDismiss 当点击屏幕其他区域时是否消失
     */
    public static Dialog createMessageDialog(Context context, String msg, boolean outsideDismiss) {
        // Same build as showMessageDialog, but the dialog is returned unshown, so the caller
        // decides when to call show().
        Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_fragment, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.tip_message);
        if (msg != null && !"".equals(msg.trim())) {
            messageTextView.setText(msg);
        }
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        int[] screenSize = UIUtils.getScreenSize(context);
        p.width =  screenSize[0] / 4 * 3;

        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(outsideDismiss);
        return dialog;
    }


    /**
     * Shows itemList through MoreItemAdapter in a centered dialog; the listener's which argument
     * is the tapped row's position.
     */
    public final static Dialog showListDialog(final Context context, final DialogInterface.OnClickListener listener, ArrayList<String> itemList) {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_simlist_fragment, null);
        ListView moreItemsLv = (ListView) view.findViewById(R.id.dialog_list);
        MoreItemAdapter moreItemAdapter = new MoreItemAdapter(context, itemList);
        moreItemsLv.setAdapter(moreItemAdapter);
        dialog.setCanceledOnTouchOutside(true);


        moreItemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Without a listener a tap is ignored and the dialog stays open.
                if (listener == null)
                    return;
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                // The dialog handed to the listener has already been dismissed at this point.
                listener.onClick(dialog, position);
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.OptionDialogAnim);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Multiplies before dividing: 1080 * 4 / 5 = 864 px.
        p.width = UIUtils.getScreenSize(context)[0] * 4 / 5;
        dialogWindow.setAttributes(p);
        dialog.show();

        return dialog;
    }

    /**
     * Outside touches are disabled, so only the buttons close this dialog; a null cancel omits the
     * negative button and a null title omits the title.
     */
    public static MaterialDialog showMaterialDialog(Context context, String title, String msg, String cancel, String ok, View.OnClickListener confirmListener) {
        final MaterialDialog dialog = new MaterialDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        if (cancel != null) {
            dialog.setNegativeButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative button only dismisses; nothing is reported back to the caller.
                    dialog.dismiss();
                }
            });
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        // The positive button always gets the ok text and the caller's listener; this method adds
        // no dismiss of its own to it.
        dialog.setPositiveButton(ok, confirmListener);
        dialog.show();

        return dialog;
    }

    /**
     * Bottom menu over itemList with a cancel row; a row tap reports its position, while cancel
     * only closes the dialog.
     */
    public final static Dialog showBottomMenuDialog(final Context context, final DialogInterface.OnClickListener listener, ArrayList<String> itemList) {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_list_fragment, null);
        // A minimum width larger than any screen makes the content stretch to the full width the
        // window allows.
        view.setMinimumWidth(10000);
        final ListView moreItemsLv = (ListView) view.findViewById(R.id.dialog_list);
        final TextView cancelButton = (TextView) view.findViewById(R.id.cancel_btn);

        MoreItemAdapter moreItemAdapter = new MoreItemAdapter(context, itemList);
        moreItemsLv.setAdapter(moreItemAdapter);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        // Gravity.BOTTOM anchors the window to the bottom edge; the changed attributes are applied
        // through onWindowAttributesChanged.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without calling the listener.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        moreItemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (listener == null)
                    return;
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                listener.onClick(dialog, position);
            }
        });
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * 显示更多菜单选项
     */
    public final static Dialog showMoreItemsDialog(final Context context, final DialogInterface.OnClickListener listener) {
        // Unlike showBottomMenuDialog, the rows are fixed here and a tap reports each item's type
        // instead of its row.
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_more_items_fragment, null);
        view.setMinimumWidth(10000);
        final ListView moreItemsLv = (ListView) view.findViewById(R.id.dialog_list);
        final TextView cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        MainMoreItem photoItem = new MainMoreItem("写真", "分享获得金币", Test.class, 2);
        MainMoreItem normalItem = new MainMoreItem("普通", "分享有趣的图片", Test.class, 0);
        MainMoreItem anonymousItem = new MainMoreItem("匿名", "分享获得神评论", Test.class, 1);
        // Row order is photo, normal, anonymous, while their types are 2, 0 and 1.
        final ArrayList<MainMoreItem> moreItems = new ArrayList<MainMoreItem>();
        moreItems.add(photoItem);
        moreItems.add(normalItem);
        moreItems.add(anonymousItem);

        MainMoreItemAdapter moreItemAdapter = new MainMoreItemAdapter(context, moreItems);
        moreItemsLv.setAdapter(moreItemAdapter);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        moreItemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (listener == null)
                    return;
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Sends the item's type, not its position: tapping the first row passes 2, the
                // second passes 0.
                listener.onClick(dialog, moreItems.get(position).type);
            }
        });
        dialog.setContentView(view);
        dialog.show();
        return dialog;

    }


    /**
     * Dismisses only a dialog that is showing; null is ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Unlike dismissDialog, this calls dismiss on any non-null MaterialDialog without checking
     * whether it is showing.
     */
    public static void dismissMaterialDialog(MaterialDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}

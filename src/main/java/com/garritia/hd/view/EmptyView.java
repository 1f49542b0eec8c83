package com.garritia.hd.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Empty state of a list: a centred hint, "暂无数据，点击刷新" unless the layout gives a text. The
 * list screen shows it when there are no items and reloads on a tap.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A text given in the layout is already set by the super constructor; the default is used
        // only when it is empty.
        if (TextUtils.isEmpty(getText())) {
            setText("暂无数据，点击刷新");
        }
    }
}

/*
 * Builds a vertical, centred, clickable button that holds an icon above a label. The icon's
 * drawable and the label's text come from the layout's src and text attributes, while the label's
 * colour, size and top padding are fixed in code.
 */
package com.garritia.hd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.hd.utils.UIUtils;

/**
 * Share-platform button: an icon above its label, taken from the layout's android:src and
 * android:text.
 */
public class ShareItemView extends LinearLayout {

    /** Sorted ascending, as obtainStyledAttributes wants. */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    public ShareItemView(Context context) {
        this(context, null);
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        ImageView icon = new ImageView(context);
        TextView label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding(0, (int) UIUtils.dpToPx(getResources(), 6), 0, 0);
        // Indices 0 and 1 follow the order of ATTRS, src then text. The one-argument constructor
        // passes null attrs, so both reads find nothing and the icon and label start blank.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        icon.setImageDrawable(a.getDrawable(0));
        label.setText(a.getText(1));
        // Once recycled, the TypedArray must not be read again, so both values are taken out
        // first.
        a.recycle();
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}

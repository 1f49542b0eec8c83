/*
 * Draws a label over the image's top-left corner in onDraw, after the image itself: a rounded
 * translucent-black box sized to the text, with white 11dp text. setLabelText stores the text and
 * invalidates the view so the box is redrawn or removed.
 */
package com.garritia.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garritia.hd.utils.UIUtils;

/**
 * ImageView with an optional small label (e.g. "匿名", "写真") drawn over its top-left corner.
 */
public class LabelImageView extends ImageView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF labelRect = new RectF();
    private String labelText;

    public LabelImageView(Context context) {
        this(context, null);
    }

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(UIUtils.dpToPx(getResources(), 11));
        // Alpha 0x99 is 153 of 255, about 60% opaque.
        backgroundPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    /**
     * @param text the label, or null / "" for none
     */
    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(labelText)) {
            // With 4dp padding, the box is the text width plus 8dp wide and the line height plus
            // 4dp tall; for example, 30px of text at density 1 gives a box 38px wide.
            float padding = UIUtils.dpToPx(getResources(), 4);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            labelRect.set(0, 0, textPaint.measureText(labelText) + padding * 2,
                    metrics.descent - metrics.ascent + padding);
            // The corner radius equals the padding.
            canvas.drawRoundRect(labelRect, padding, padding, backgroundPaint);
            // Ascent is negative, so this baseline puts the text top half the padding below the
            // box top, leaving the other half below the descent and centring the text vertically.
            canvas.drawText(labelText, padding, padding / 2 - metrics.ascent, textPaint);
        }
    }
}

/*
 * A Button that, while selected, draws a horizontal line along its bottom edge. The line's color
 * and thickness come from the BottomLineButton styleable attributes and default to opaque yellow
 * and 5 px.
 */
package com.garritia.hd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.garritia.hd.R;

public class BottomLineButton extends Button {

	private Paint linePaint;
	private int lineColor = 0xFFFFFF00;
	private int lineWidth = 5;

	public BottomLineButton(Context context) {
		this(context, null);
	}

	public BottomLineButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomLineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.BottomLineButton, defStyle, 0);

		lineColor = ta.getColor(R.styleable.BottomLineButton_lineColor,
				lineColor);
		// getDimensionPixelOffset truncates the dimension to whole pixels.
		lineWidth = ta.getDimensionPixelOffset(
				R.styleable.BottomLineButton_lineWidth, lineWidth);
		ta.recycle();

		linePaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(lineWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			// The line's center is raised by half its width so the stroke stays inside the view;
			// height 48 and width 5 give y=46, since 5/2 is 2.
			int h = getMeasuredHeight() - lineWidth / 2;
			int w = getMeasuredWidth();
			// The line runs 10 px past the left and right padding.
			canvas.drawLine(getPaddingLeft() - 10, h, w - getPaddingRight()+10, h,
					linePaint);
		}

	}
}

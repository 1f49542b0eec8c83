/*
 * An ImageView that overlays a bar at its bottom holding an icon and a short centered text. The
 * text is a time string when displayType is 1 and a praise count for any other value. onLayout
 * sizes the bar rectangle, and onDraw skips the whole overlay when the value is "00:00" or "0",
 * including when it was never set. Each setter stores its value and invalidates to trigger a
 * redraw.
 */
package com.garritia.hd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garritia.hd.R;
import com.garritia.hd.utils.UIUtils;

public class CountdownImageView extends ImageView {
	private final Paint textPaint;
	private boolean showBottomBar;
	private Bitmap barBitmap, timeIcon, praiseIcon;
	private Rect bottomRect, textBounds;
	private Paint.FontMetrics fontMetrics;
	private String time, praiseCount;
	/**
	 * Defaults to Type.RED's value 0, which selects praise mode; only 1 selects time mode.
	 */
	private int displayType = 0;

	public CountdownImageView(Context context) {
		this(context, null);
	}

	public CountdownImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountdownImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CountdownImageView, defStyle, 0);
		showBottomBar = arr.getBoolean(
				R.styleable.CountdownImageView_showBottomBar, true);
		displayType = arr.getInt(R.styleable.CountdownImageView_showType,
				Type.RED.getValue());
		arr.recycle();
		
		barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.countdown_bar);
		timeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_countdown_time);
		praiseIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_countdown_praise);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The text size is computed once here from the current font scale.
		textPaint.setTextSize(spToPx(12));
		textPaint.setColor(Color.WHITE);
		fontMetrics = new Paint.FontMetrics();
		// Metrics are read once, after the text size is set; getTextHeight depends on them.
		textPaint.getFontMetrics(fontMetrics);
		textBounds = new Rect();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bar is the bitmap's height plus 6dp, spanning the full width at the bottom. It is
		// rebuilt on every layout, and onDraw needs it to be non-null.
		bottomRect = new Rect(0, (int) (getMeasuredHeight()
				- barBitmap.getHeight() - UIUtils.dpToPx(getResources(), 6f)),
				getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String contentValue = null;
		Bitmap icon = null;
		if (displayType == 1) {
			icon = timeIcon;
			contentValue = null == time ? "00:00" : time;
		} else {
			icon = praiseIcon;
			contentValue = null == praiseCount ? "0" : praiseCount;
		}

		// Zero values hide the bar, icon and text together.
		if (!"00:00".equals(contentValue) && !"0".equals(contentValue)) {
			textPaint.getTextBounds(contentValue, 0, contentValue.length(),
					textBounds);
			canvas.drawBitmap(barBitmap, null, bottomRect, textPaint);
			// The icon is placed so that its width plus the text width is centered: with a view
			// width of 200, icon 20 and text 40, the icon starts at x=70. The icon is also
			// centered vertically in the bar. The text then starts 4dp to the right of the icon.
			canvas.drawBitmap(icon, (getMeasuredWidth() - (icon.getWidth() + textBounds
					.width())) / 2,
					getMeasuredHeight()
							- bottomRect.height()
							+ ((bottomRect.height() - icon.getHeight()) / 2),
					textPaint);
			int textLeft = (getMeasuredWidth() - icon.getWidth() - textBounds
					.width()) / 2;
			// This is the text baseline. With a bar height of 40, ascent -14 and descent 4,
			// getTextHeight is -10 and the baseline is H-15. The glyphs then span H-29 to H-11,
			// centered on the bar's middle at H-20.
			float textTop = getMeasuredHeight() - bottomRect.height()
					+ (bottomRect.height() - getTextHeight()) / 2.0F;
			canvas.drawText(contentValue, icon.getWidth() + textLeft
					+ dpToPx(4), textTop, textPaint);
		}
	}

	/**
	 * Ascent is negative, so the sum is usually negative; onDraw relies on that sign to push the
	 * baseline down.
	 */
	private float getTextHeight() {
		return this.fontMetrics.ascent + this.fontMetrics.descent;
	}

	public void setTime(String time) {
		this.time = time;
		invalidate();
	}

	public void setPraiseCount(int praiseCount) {
		// A count of 0 becomes "0", which hides the bar.
		this.praiseCount = praiseCount + "";
		invalidate();
	}

	public int spToPx(float spValue) {
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel; 12sp at scale 2.75 gives 33.5,
		// which truncates to 33.
		return (int) (spValue * fontScale + 0.5f);
	}

	public int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setDisplayType(int type) {
		displayType = type;
		invalidate();
	}

	/**
	 * getValue supplies the showType default. Because onDraw matches the raw int, VIP (value 1)
	 * selects time mode.
	 */
	public enum Type {
		RED(0), VIP(1), MIRROR(2);
		private int value;

		private Type(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}

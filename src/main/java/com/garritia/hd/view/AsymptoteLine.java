/*
 * Draws a lens-shaped fill made of two quadratic curves joining the top-center to the
 * bottom-center. The fill is a vertical gradient from light gray through white back to the same
 * gray, with an inner blur on its edges. onSizeChanged rebuilds the gradient and the path for the
 * new size. onDraw rotates the canvas 90 degrees about the view center when orientation is
 * nonzero.
 */
package com.garritia.hd.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class AsymptoteLine extends View {

	private int startColor = Color.parseColor("#F5F5F5");
	private int endColor = startColor;
	private int midColor = 0xFFFFFFFF;

	private Paint fillPaint;

	private Path path;
	/**
	 * Any value other than 0 takes the rotated branch in onDraw.
	 */
	public int orientation = 0;// 0:vertical 1:horizontal;

	public AsymptoteLine(Context context) {
		this(context, null);
	}

	public AsymptoteLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsymptoteLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setDither(true);
		BlurMaskFilter blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER );
		fillPaint.setMaskFilter(blur);
		path = new Path();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// BlurMaskFilter is not applied by the hardware-accelerated pipeline on many API
			// levels, so this view renders in software.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A null positions array spaces the three colors evenly over the height, so white falls at
		// h/2.
		LinearGradient lg = new LinearGradient(w / 2, 0, w / 2, h, new int[] {
				startColor, midColor, endColor }, null, Shader.TileMode.REPEAT);
		fillPaint.setShader(lg);
		path.reset();
		path.moveTo(w / 2, 0);
		// The first curve bulges left and the second bulges right. A quadratic's midpoint lies
		// halfway between its control point and its chord's midpoint: with w=40 and h=100, the
		// left edge reaches x=10 at y=50.
		path.quadTo(0, h / 2, w / 2, h);
		path.quadTo(w , h/2, w/2, 0);
		path.close();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (orientation == 0) {
			canvas.drawPath(path, fillPaint);
		}else{
			canvas.save();
			canvas.rotate(90, getWidth() / 2, getHeight() / 2);
			canvas.drawPath(path, fillPaint);
			canvas.restore();
		}
	}
}

/*
 * Draws three line segments whose ends are linearly interpolated between the MENU and ARROW tables
 * by parameter, then scaled from a 24-unit box to the bounds, with x mirrored when flip is set.
 * Each setter stores its value and calls invalidateSelf, so the host view redraws on its next
 * frame.
 */
package com.bririlix.real3dsound;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three menu bars that morph into a left-pointing back arrow as the parameter goes from 0 to 1.
 * Flip mirrors the drawing.
 */
public class DrawerArrowDrawable extends Drawable {

	private static final int SIZE = 24;
	// Line ends (x1, y1, x2, y2 per bar, top to bottom) in a SIZE x SIZE box.
	private static final float[] MENU = {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18};
	/**
	 * Same layout as MENU; all three bars share the point (4, 12), which becomes the arrow's tip.
	 */
	private static final float[] ARROW = {4, 12, 12, 4, 4, 12, 20, 12, 4, 12, 12, 20};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Kept so that the intrinsic size and the stroke width are given in dp.
	 */
	private final float density;
	private float parameter;
	private boolean flip;

	public DrawerArrowDrawable(Resources resources, boolean rounded) {
		density = resources.getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
	}

	public void setParameter(float parameter) {
		// Clamped to 0..1 so the interpolation never overshoots either shape.
		this.parameter = Math.max(0, Math.min(1, parameter));
		invalidateSelf();
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
		invalidateSelf();
	}

	public void setStrokeColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float[] pts = new float[MENU.length];
		for (int i = 0; i < pts.length; i += 2) {
			// With parameter 0.5, the top bar's start moves from (3, 6) halfway to (4, 12), giving
			// (3.5, 9); in 48 x 48 bounds it is drawn at (7, 18).
			float x = MENU[i] + (ARROW[i] - MENU[i]) * parameter;
			float y = MENU[i + 1] + (ARROW[i + 1] - MENU[i + 1]) * parameter;
			// Flip mirrors within the 24-unit box before scaling, so x = 3 becomes 21.
			pts[i] = b.left + b.width() * (flip ? SIZE - x : x) / SIZE;
			pts[i + 1] = b.top + b.height() * y / SIZE;
		}
		// drawLines takes the points four at a time, one bar per group.
		canvas.drawLines(pts, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) (SIZE * density);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) (SIZE * density);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the bars cover only part of the bounds and are anti-aliased.
		return PixelFormat.TRANSLUCENT;
	}
}

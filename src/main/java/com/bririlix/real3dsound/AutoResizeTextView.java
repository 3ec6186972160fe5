/*
 * Keeps the text at the largest size at which its wrapped layout fits the view's content box, and
 * checks again after every layout pass and every text change. The size read in the constructor is
 * the upper bound. Each call to fit() lowers the size one pixel at a time until a StaticLayout
 * built from a copy of the paint is no taller than the box.
 */
package com.bririlix.real3dsound;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks the text from the size it was created with until it fits the view, down to 8sp.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * Size in pixels, read after the super constructor has applied attributes and styles. Later
	 * size changes, including those made by fit(), never raise this cap.
	 */
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit();
	}

	private void fit() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Also true while the TextView constructor sets the first text.
		if (width <= 0 || height <= 0)
			return;
		// 8sp in pixels; with a scaled density of 2 this is 16.
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		// A copy, so measuring never changes the paint the view draws with.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// With a 48 px start and a 16 px floor, the loop tries 48, 47, and so on down to 17. If
		// none of them fits, the loop ends at 16 and that size is used.
		for (; size > min; size--) {
			paint.setTextSize(size);
			if (new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), false).getHeight() <= height)
				break;
		}
		// Math.max matters for fractional starts: from 17.5 the loop tries 17.5 and 16.5, then
		// stops at 15.5, which is raised to 16.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, min));
	}
}

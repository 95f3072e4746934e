/*
 * A two-state switch view drawn as a rounded track with a white knob. A click flips mToggleOn,
 * redraws, and then tells the registered OnToggleChanged. setToggleOn and setToggleOff change only
 * the drawn state, so callers can mirror a stored setting without firing the listener. onMeasure
 * falls back to a 50 x 28 dp size, and onDraw paints everything from the current state.
 */
package com.bririria.financeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换并回调OnToggleChanged；setToggleOn/setToggleOff只改显示，不回调
 */
public class ToggleButton extends View implements View.OnClickListener {
	private static final int COLOR_ON = Color.parseColor("#FF6146");
	private static final int COLOR_OFF = Color.parseColor("#D5D5D5");

	private boolean mToggleOn;
	private OnToggleChanged mListener;
	/**
	 * The paint and rect are reused by every onDraw call, so drawing allocates nothing; the paint
	 * color is set again before each shape.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public void setToggleOn() {
		mToggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mToggleOn = false;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		mToggleOn = !mToggleOn;
		invalidate();
		if (mListener != null) {
			mListener.onToggle(mToggleOn);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时默认 50dp x 28dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize honors an exact or capped size from the parent; for example, at density 2
		// the wrap_content default becomes 100 x 56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		if (right <= left || bottom <= top) {
			return;
		}
		float radius = (bottom - top) / 2;
		mRect.set(left, top, right, bottom);
		mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// With a 56 px tall track, radius is 28 and the inset is max(2, 3.5) = 3.5, so the knob
		// radius is 24.5; the floor of 2 keeps a visible rim on small tracks.
		float knobRadius = radius - Math.max(2, radius / 8);
		float cx = mToggleOn ? right - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
	}
}

/*
 * Custom view that draws a rounded grey track and, on top of it, an orange bar whose width is the
 * clamped percentage of the track. setProgress stores the value and asks for a redraw. onMeasure
 * supplies a default height, and onDraw fits both shapes inside the padding.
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
 * 进度条：按百分比(0-100)在底色上绘制填充条
 */
public class MyProgressBar extends View {
	private float mProgress;
	private Paint mTrackPaint;
	private Paint mBarPaint;
	private RectF mRect = new RectF();

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTrackPaint.setColor(Color.parseColor("#E5E5E5"));
		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setColor(Color.parseColor("#FF6146"));
	}

	/** 设置进度，百分比0-100 */
	public void setProgress(float progress) {
		// Out-of-range input is clamped; for example, 120 draws a full bar and -5 draws none.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时默认高度 6dp
		int height = (int) (6 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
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
		// A radius of half the height makes both ends fully round.
		float radius = (bottom - top) / 2;
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
		if (mProgress > 0) {
			// For example, a 200 px track at 35% ends the bar 70 px from the left padding.
			mRect.right = left + (right - left) * mProgress / 100f;
			canvas.drawRoundRect(mRect, radius, radius, mBarPaint);
		}
	}
}

/*
 * A 3x3 pattern pad. Touches that land inside a circle append that circle's index (0-8, row by
 * row) to mSelected once each, and lifting the finger hands the indices, joined as a digit string,
 * to the listener. onTouchEvent only updates state; onDraw renders it from mSelected, mDrawing,
 * mError and the last touch point. showError only recolors the pattern until the next press, which
 * calls clear. The layout math in getCellSize and the center getters is shared by hit testing and
 * drawing, so both always agree.
 */
package com.bririria.financeapp.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：点按下/滑动经过的点被连起来，抬起时把点的序号串（0-8，如"0125"）交给监听器
 */
public class GestureLockView extends View {
	private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
	private static final int COLOR_SELECTED = Color.parseColor("#FF6146");
	private static final int COLOR_ERROR = Color.parseColor("#B3261E");

	/**
	 * Holds the circles in the order they were selected; addPoint keeps it free of duplicates, so
	 * each digit appears at most once in the reported string.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();
	private boolean mError;
	/**
	 * True between press and lift; while it is true, a rubber-band line to the finger is drawn.
	 */
	private boolean mDrawing;
	private float mTouchX;
	private float mTouchY;
	private OnGestureFinishListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnGestureFinishListener {
		void onGestureFinish(String gesture);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		mListener = listener;
	}

	/** 把当前图案显示为错误状态，直到下次按下或clear() */
	public void showError() {
		mError = true;
		invalidate();
	}

	/** 清空图案 */
	public void clear() {
		mSelected.clear();
		mError = false;
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形：高度随宽度，但不超过父布局给的高度
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED height the view stays square at its width; AT_MOST only caps it, so
		// width 600 with a limit of 400 gives 600 x 400.
		int height = width;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	private float getCellSize() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The grid uses the smaller padded side, so a non-square view still gets a square grid;
		// for example, 300 x 300 with no padding gives 100 px cells.
		return Math.min(w, h) / 3f;
	}

	private float getCenterX(int index) {
		float cell = getCellSize();
		// The leftover width is split evenly so the grid is centered; in the 300 px example, index
		// 5 (column 2, row 1) has its center at (250, 150).
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * 3) / 2;
		return left + cell * (index % 3 + 0.5f);
	}

	private float getCenterY(int index) {
		float cell = getCellSize();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell * 3) / 2;
		return top + cell * (index / 3 + 0.5f);
	}

	/** 触摸点所在的圆的序号，不在任何圆内返回-1 */
	private int findPoint(float x, float y) {
		// The hit radius is 0.35 of a cell, a little larger than the drawn ring at 0.3, so a touch
		// just outside the ring still counts.
		float radius = getCellSize() * 0.35f;
		for (int i = 0; i < 9; i++) {
			float dx = x - getCenterX(i);
			float dy = y - getCenterY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void addPoint(int index) {
		if (index < 0 || mSelected.contains(index)) {
			return;
		}
		mSelected.add(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press wipes the previous pattern and any error coloring before the new pattern
			// starts.
			clear();
			mDrawing = true;
			addPoint(findPoint(mTouchX, mTouchY));
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(findPoint(mTouchX, mTouchY));
			break;
		case MotionEvent.ACTION_UP:
			mDrawing = false;
			// If the finger touched no circle, nothing is reported.
			if (!mSelected.isEmpty() && mListener != null) {
				StringBuilder sb = new StringBuilder();
				for (int index : mSelected) {
					sb.append(index);
				}
				mListener.onGestureFinish(sb.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clear();
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the MOVE and UP events of the same gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getCellSize();
		if (cell <= 0) {
			return;
		}
		float radius = cell * 0.3f;
		int lineColor = mError ? COLOR_ERROR : COLOR_SELECTED;

		// 连线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(cell * 0.04f);
		mPaint.setColor(lineColor);
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(getCenterX(from), getCenterY(from), getCenterX(to), getCenterY(to), mPaint);
		}
		// Only while the finger is down does a line run from the last selected circle to the touch
		// point.
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(getCenterX(last), getCenterY(last), mTouchX, mTouchY, mPaint);
		}

		// 九个圆：外圈 + 中心点
		for (int i = 0; i < 9; i++) {
			int color = mSelected.contains(i) ? lineColor : COLOR_NORMAL;
			float cx = getCenterX(i);
			float cy = getCenterY(i);
			// Each circle is drawn as a white fill, then a colored ring, then a filled dot at 0.3
			// of the radius; the shared Paint's style is set explicitly each time because the
			// previous draw left it changed.
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, radius, mPaint);
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(cell * 0.02f);
			canvas.drawCircle(cx, cy, radius, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, radius * 0.3f, mPaint);
		}
	}
}

/*
 * Horizontal tab strip bound to a ViewPager. setViewPager builds one TextView tab per adapter page
 * and registers mPageListener, which keeps the indicator, the scroll position and the selected
 * text colour in step with the pager. The tabs draw only their text; onDraw paints the full-width
 * underline, the indicator under the current tab and the dividers between tabs onto this view's
 * canvas.
 */
package com.bririria.financeapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：标题来自adapter.getPageTitle，点击标签切换页面，指示条随页面滑动
 */
public class SlidingTab extends HorizontalScrollView {
	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	/**
	 * Set from the adapter's count; it stays zero until setViewPager runs, which makes onDraw draw
	 * nothing.
	 */
	private int mTabCount;
	// 指示条所在位置及偏移（滑动中）
	private int mCurrentPosition;
	private float mCurrentOffset;
	// 选中的标签（文字颜色）
	private int mSelectedPosition;

	/**
	 * When true, tabs share the width equally by layout weight; when false, each tab is as wide as
	 * its text plus mTabPadding on both sides.
	 */
	private boolean mShouldExpand;
	private int mIndicatorColor = Color.parseColor("#FF6146");
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mTextColor = Color.parseColor("#333333");
	private int mSelectedTextColor = Color.parseColor("#FF6146");
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerWidth;
	private int mDividerPadding;
	private int mTabPadding;
	/**
	 * Gap in px left between the strip's left edge and the tab being scrolled to, except for the
	 * first tab at rest.
	 */
	private int mScrollOffset;
	private int mTextSize;
	private int mTabBackground;

	private Paint mRectPaint;
	private Paint mDividerPaint;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the leftmost visible page and positionOffset the fraction, from 0 to 1,
			// moved towards the next one; onDraw uses both to interpolate the indicator.
			mCurrentPosition = position;
			mCurrentOffset = positionOffset;
			View tab = mTabsContainer.getChildAt(position);
			// Scrolls in proportion through the current tab; for example, halfway between pages
			// with a 200 px tab scrolls 100 px past its left edge.
			scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When a swipe settles, the strip aligns to the final tab with no offset.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
		}
	};

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// Fill viewport lets expanded tabs stretch across the full width when their content is
		// narrower, and setWillNotDraw(false) is needed because a ViewGroup skips onDraw by
		// default.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		mIndicatorHeight = dp(2);
		mUnderlineHeight = dp(1);
		mDividerWidth = dp(1);
		mDividerPadding = dp(12);
		mTabPadding = dp(24);
		mScrollOffset = dp(52);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());

		mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRectPaint.setStyle(Paint.Style.FILL);
		mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDividerPaint.setStrokeWidth(mDividerWidth);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);
		// Runs after the listener is registered and reads the adapter at that moment, so the pager
		// must already have one.
		notifyDataSetChanged();
	}

	/** 根据adapter重新生成标签 */
	private void notifyDataSetChanged() {
		PagerAdapter adapter = mPager.getAdapter();
		mTabCount = adapter.getCount();
		for (int i = 0; i < mTabCount; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// The indicator and the selected colour start at the pager's current page; for example, a
		// pager already on page 1 highlights the second tab.
		mCurrentPosition = mPager.getCurrentItem();
		mSelectedPosition = mCurrentPosition;
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tab click only moves the pager; the page callbacks that follow update the
				// indicator and the colours.
				mPager.setCurrentItem(position);
			}
		});
		mTabsContainer.addView(tab);
	}

	/** 把当前的样式应用到已生成的标签上 */
	private void updateTabStyles() {
		// Layout params are rebuilt on every pass, so toggling mShouldExpand switches tabs between
		// weight-based and wrap-content widths.
		for (int i = 0; i < mTabCount; i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			if (mShouldExpand) {
				tab.setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				tab.setPadding(0, 0, 0, 0);
			} else {
				tab.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			}
			// 0表示无背景
			tab.setBackgroundResource(mTabBackground);
			// mTextSize already holds pixels, so the px unit keeps it from being scaled a second
			// time.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		// The offset is left out only for the first tab at rest, so that tab stays flush with the
		// left edge.
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabCount == 0) {
			return;
		}
		int height = getHeight();

		// 底部线（整行）
		mRectPaint.setColor(mUnderlineColor);
		// Spans the tab container's width, which can be wider than the visible area when the strip
		// scrolls.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// 指示条（当前标签，滑动时向下一个标签过渡）
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Linear interpolation while swiping; for example, at offset 0.25 from a tab spanning
		// 0..100 to one spanning 100..250, the line covers 25..137.5.
		if (mCurrentOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft = mCurrentOffset * nextTab.getLeft() + (1f - mCurrentOffset) * lineLeft;
			lineRight = mCurrentOffset * nextTab.getRight() + (1f - mCurrentOffset) * lineRight;
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

		// 分割线
		mDividerPaint.setColor(mDividerColor);
		// One divider at the right edge of every tab except the last, inset vertically by
		// mDividerPadding.
		for (int i = 0; i < mTabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(),
					height - mDividerPadding, mDividerPaint);
		}
	}

	/**
	 * Setters that change the tab views go through updateTabStyles, while those that affect only
	 * painting just invalidate.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		mUnderlineColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		mUnderlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		mIndicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	/** 文字大小，单位px */
	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabStyles();
	}

	/** 标签背景资源，0表示无背景 */
	public void setTabBackground(int resId) {
		mTabBackground = resId;
		updateTabStyles();
	}
}

/*
 * Investment screen with a sliding tab strip above a ViewPager. doCreateView only inflates and
 * finds the views. doLazyLoad sets the pager's adapter, links the tab strip to the pager, and then
 * styles the tabs.
 */
package com.bririria.financeapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririria.financeapp.R;
import com.bririria.financeapp.adapter.InvestpagerAdapter;
import com.bririria.financeapp.view.SlidingTab;

/**
 * 投资
 */
public class InvestFragment extends LazyFragment {
	private View mView;
	private ViewPager mVp;
	private SlidingTab mTab;
	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_invest, container, false);
		mTab = (SlidingTab) mView.findViewById(R.id.invest_slidingtab);
		mVp = (ViewPager) mView.findViewById(R.id.invest_vp);
		return mView;
	}
	
	@Override
	protected void doLazyLoad() {
		// The adapter gets this fragment's child FragmentManager, so the pages it creates are
		// nested under this fragment.
		InvestpagerAdapter mAdapter = new InvestpagerAdapter(getChildFragmentManager());
        mVp.setAdapter(mAdapter);
        
        // The adapter is set before linking, so the tab strip is joined to a pager that already
        // has its pages.
        mTab.setViewPager(mVp);
        setTabsValue();

	}

	@Override
	protected void doDestroyView() {
		
	}
	
	private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTab.setShouldExpand(true);

        //设置Tab的分割线是透明的
        mTab.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的颜色和高度
        mTab.setUnderlineColor(Color.parseColor("#FFFFFF"));
        // Converts 2 dp to pixels for the screen density, e.g. 6 px at density 3; the same is done
        // for the indicator height and for the 17 sp text size.
        mTab.setUnderlineHeight( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab Indicator的高度
        mTab.setIndicatorHeight( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        mTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, dm));
        //设置Tab标题文字的颜色
        mTab.setTextColor(Color.parseColor("#333333"));
        //设置Indicator的颜色
        mTab.setIndicatorColor(Color.parseColor("#FF6146"));
        // 设置选中Tab文字的颜色
        mTab.setSelectedTextColor(Color.parseColor("#FF6146"));
        // 取消点击Tab时的背景色
        mTab.setTabBackground(0);
	}
}

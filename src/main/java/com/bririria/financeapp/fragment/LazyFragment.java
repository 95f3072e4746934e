/*
 * Base for fragments that put off loading data until their page is actually shown: subclasses
 * build the view in doCreateView, load in doLazyLoad and release in doDestroyView. The two flags
 * gate the load so it runs once per view lifetime, whichever of onViewCreated or
 * setUserVisibleHint arrives last, and both are reset when the view is destroyed so a recreated
 * view loads again.
 */
package com.bririria.financeapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment：视图已创建且对用户可见时才调用一次doLazyLoad
 */
public abstract class LazyFragment extends Fragment {
	private boolean mViewCreated;
	private boolean mLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return doCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewCreated = true;
		tryLazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		tryLazyLoad();
	}

	private void tryLazyLoad() {
		// A ViewPager sets visibility hints on pages before their views exist, so all three
		// conditions are needed; mLoaded stops repeat loads on later hint changes.
		if (mViewCreated && !mLoaded && getUserVisibleHint()) {
			mLoaded = true;
			doLazyLoad();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewCreated = false;
		mLoaded = false;
		doDestroyView();
	}

	protected abstract View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract void doLazyLoad();

	protected abstract void doDestroyView();
}

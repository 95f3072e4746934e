/*
 * Shows the user's products under a title chosen from the product_type extra, with two tabs that
 * swap fragments inside one container. The same type bundle goes to both fragments, the management
 * fragment is added first, and mCurrentFragment tracks the visible one so each tab tap can hide it
 * and show the target. initView must run before initData because the fragments it creates are what
 * initFragment adds.
 */
package com.bririria.financeapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseFragmentActivity;
import com.bririria.financeapp.fragment.MoneyBabyFragment2;
import com.bririria.financeapp.fragment.MoneymanagementFragment2;

public class HoldProductActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout mRl;
	private TextView mTvTitle;
	private String mType;
	private Fragment mCurrentFragment;
	private FragmentManager mManager;
	private TextView mTvLeft;
	private TextView mTvRight;
	private FrameLayout mFl;
	
	private MoneyBabyFragment2 mbfragment;
	private MoneymanagementFragment2 mmfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holdproduct);
		// 获取类型
		mType = getIntent().getStringExtra("product_type");// 知道是哪一种产品。
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		mRl = (RelativeLayout) findViewById(R.id.hold_back);

		mTvLeft = (TextView) findViewById(R.id.hold_left_text);
		mTvRight = (TextView) findViewById(R.id.hold_right_text);

		mFl = (FrameLayout) findViewById(R.id.hold_fl);

		mTvTitle = (TextView) findViewById(R.id.hold_name);

		// One Bundle instance is set as arguments on both fragments, so both receive the same
		// type.
		Bundle bundle = new Bundle();
		bundle.putString("product_type", mType);

		mbfragment = new MoneyBabyFragment2();
		mbfragment.setArguments(bundle);

		mmfragment = new MoneymanagementFragment2();
		mmfragment.setArguments(bundle);

	}

	public void initData() {

		// Any other type, including a missing extra, gets the second title.
		if ("cycp".equals(mType)) {
			mTvTitle.setText("持有产品");
		} else {
			mTvTitle.setText("已还款产品");
		}
		initFragment();
	}

	
	public void initFragment() {
		mManager = getSupportFragmentManager();
		FragmentTransaction mTransaction = mManager.beginTransaction();
		mCurrentFragment = mmfragment;
		mTransaction.add(R.id.hold_fl,mmfragment);
		mTransaction.commit();
	}

	/**
	 * Hides the current fragment and shows the target, adding it on first use so later taps only
	 * toggle visibility and keep its state.
	 */
	public void switchContent(Fragment hideFragment, Fragment showFragment) {

		FragmentTransaction localTransaction = mManager.beginTransaction();
		// Recorded before committing so the next tap hides the fragment just shown.
		mCurrentFragment = showFragment;
		if (!showFragment.isAdded()) {
			localTransaction.hide(hideFragment).add(R.id.hold_fl, showFragment)
					.commit();
		} else {
			localTransaction.hide(hideFragment).show(showFragment).commit();
		}
	}

	public void initEvent() {

		mRl.setOnClickListener(this);
		mTvLeft.setOnClickListener(this);
		mTvRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.hold_back:
			finish();
			break;
			
		case R.id.hold_left_text:
			
			// Each tab repaints both labels before switching, so the tapped side looks selected
			// and the other unselected.
			mTvLeft.setTextColor(getResources().getColor(R.color.white));
			mTvLeft.setBackgroundResource(R.drawable.hold_left_text_off_shap);		
			mTvRight.setTextColor(getResources().getColor(R.color.black_invest));
			mTvRight.setBackgroundResource(R.drawable.investdetail_right_text_off_shap);
			switchContent(mCurrentFragment,mmfragment);
			
			break;

		case R.id.hold_right_text:
			mTvRight.setTextColor(getResources().getColor(R.color.white));
			mTvRight.setBackgroundResource(R.drawable.investdetail_right_text_on_shap);
			mTvLeft.setTextColor(getResources().getColor(R.color.black_invest));
			mTvLeft.setBackgroundResource(R.drawable.investdetail_left_text_off_shap);
			switchContent(mCurrentFragment,mbfragment);
			break;

		default:
			break;
		}

	}

}

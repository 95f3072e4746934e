/*
 * Screen for resetting the trading password that only handles leaving. It binds a back bar, two
 * text views and two image views, and registers this activity as the click listener for all five.
 */
package com.bririria.financeapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;

/**
 * 重置交易密码
 */

public class ResetDealPasswordActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mRlback;
	private TextView mTvjdmm,mTvwjmm;
	private ImageView mIvjdmm,mIvwjmm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetdealpw);
		initView();
		initEvent();
	}
	/**
	 * 初始化视图
	 */
	public void initView(){
		mRlback = (RelativeLayout) findViewById(R.id.resetdealpw_back);
		mTvjdmm = (TextView) findViewById(R.id.resetdealpw_vf);
		mTvwjmm = (TextView) findViewById(R.id.resetdealpw_vf2);
		mIvjdmm = (ImageView) findViewById(R.id.resetdealpw_iv1);
		mIvwjmm = (ImageView) findViewById(R.id.resetdealpw_iv12);
	}
	/**
	 * 为控件添加监听器
	 */
	public void initEvent(){
		mRlback.setOnClickListener(this);
		mTvjdmm.setOnClickListener(this);
		mTvwjmm.setOnClickListener(this);
		mIvjdmm.setOnClickListener(this);
		mIvwjmm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back bar has a case here; taps on the other four views fall to default and do
		// nothing.
		switch (v.getId()) {
			case R.id.resetdealpw_back:
				finish();
				break;
	
			default:
				break;
		}
		
	}
}

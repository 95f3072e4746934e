/*
 * Shows the alert text of the push notification that opened this screen, taken from the JPush
 * extras of the launching intent, with a back bar that closes it.
 */
package com.bririria.financeapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;

public class JpushShowActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mRlback;
	private TextView mTvtitle;
	private TextView mTvcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpushshow);
		initView();
		
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getExtras();
			bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// The alert extra carries the message body shown in the content view.
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			mTvcontent.setText(content);
		}
		// Listeners are attached after the content is filled, using the views found in initView.
		initEvent();
	}

	private void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.jpushshow_back);
		mTvtitle = (TextView) findViewById(R.id.jpushshow_name);
		mTvcontent = (TextView) findViewById(R.id.jpushshow_tv);
	}

	private void initEvent() {
		mRlback.setOnClickListener(this);
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jpushshow_back:
			finish();
			break;
		default:
			break;
		}
		
	}
}

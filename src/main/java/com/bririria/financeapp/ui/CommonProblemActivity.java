/*
 * Title-bar web page shared by several entries: initData reads the url and title extras, falls
 * back to the FAQ address and title when the url is missing or empty, and loads the page with
 * JavaScript on. The back bar finishes the activity. The order in onCreate matters because
 * initData and initEvent use the views that initView finds.
 */
package com.bririria.financeapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.common.UrlConstants;

/**
 * Web page with a title bar: the extras "url" and "title" (活动中心, 使用条款); without a url it
 * shows the FAQ page (常见问题).
 */
public class CommonProblemActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlback;
	private TextView mTvTitle;
	private WebView mWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonproblem);
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.commonproblem_back);
		mTvTitle = (TextView) findViewById(R.id.commonproblem_title);
		mWv = (WebView) findViewById(R.id.commonproblem_wv);
	}

	public void initData() {
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// The fallback replaces the title as well, so a caller that passes only a title still sees
		// 常见问题.
		if (TextUtils.isEmpty(url)) {
			url = UrlConstants.TOCOMMONPROBLEM_URL;
			title = "常见问题";
		}
		// A null title leaves whatever text the layout declares.
		if (title != null) {
			mTvTitle.setText(title);
		}
		mWv.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of a browser.
		mWv.setWebViewClient(new WebViewClient());
		mWv.loadUrl(url);
	}

	public void initEvent() {
		mRlback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonproblem_back:
			finish();
			break;
		default:
			break;
		}
	}
}

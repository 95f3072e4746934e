/*
 * Opens a banner's link: initData turns JavaScript on, keeps navigation inside the WebView, and
 * loads the url extra only when one is present. The back bar finishes the activity.
 */
package com.bririria.financeapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;

/**
 * Shows the extra "url" (a home banner's link) in a WebView. The class name keeps the spelling
 * the callers use.
 */
public class WebViewAcitvity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlback;
	private WebView mWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.webview_back);
		mWv = (WebView) findViewById(R.id.webview_wv);
	}

	public void initData() {
		// getStringExtra returns null when the caller set no url, and the isEmpty check below
		// treats that like an empty string.
		String url = getIntent().getStringExtra("url");
		mWv.getSettings().setJavaScriptEnabled(true);
		// Without a client, a link tapped inside the page would be handed to an external browser.
		mWv.setWebViewClient(new WebViewClient());
		// A banner may carry no link; the page then stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWv.loadUrl(url);
		}
	}

	public void initEvent() {
		mRlback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_back:
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Lists contact channels and lets the user act on each. The phone entry starts a call, the back
 * row closes the screen, and the other seven entries copy a value to the clipboard and confirm
 * with a toast. Phone and back have their own anonymous listeners, so the shared onClick only
 * receives the seven copy entries.
 */
package com.bririria.financeapp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.utils.ToastUtils;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mRlback;
	private TextView mTvTel;
	private TextView mTvkfyx;
	private TextView mTvgfqqq;
	private TextView mTvqyqq;
	private TextView mTvwxgzh;
	private TextView mTvgfwb;
	private TextView mTvgfdz;
	private TextView mTvswhz;
	/**
	 * This is the older android.text.ClipboardManager, which takes plain text through setText. It
	 * is fetched in initEvent before any listener is attached, so onClick never sees it null.
	 */
	private ClipboardManager mClip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		initView();
		initEvent();
	}
	public void initView() {
		mTvTel = (TextView) findViewById(R.id.contactus_item_tv2);
		mRlback = (RelativeLayout) findViewById(R.id.contactus_back);
		mTvkfyx = (TextView) findViewById(R.id.contactus_item_tv33);
		mTvgfqqq = (TextView) findViewById(R.id.contactus_item_tv44);
		mTvqyqq = (TextView) findViewById(R.id.contactus_item_tv55);
		mTvwxgzh = (TextView) findViewById(R.id.contactus_item_tv99);
		mTvgfwb = (TextView) findViewById(R.id.contactus_item_tv66);
		mTvgfdz = (TextView) findViewById(R.id.contactus_item_tv77);
		mTvswhz = (TextView) findViewById(R.id.contactus_item_tv88);
	}
	public void initEvent() {
		mClip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mTvkfyx.setOnClickListener(this);
		mTvgfqqq.setOnClickListener(this);
		mTvqyqq.setOnClickListener(this);
		mTvwxgzh.setOnClickListener(this);
		mTvgfwb.setOnClickListener(this);
		mTvgfdz.setOnClickListener(this);
		mTvswhz.setOnClickListener(this);
		mTvTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call straight away with the fixed number instead of
				// opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		mRlback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// content starts as null and is filled by the matching case. setText after the switch runs
		// on every click, so each id registered with this listener needs a case.
		String content = null;
		switch(v.getId()){
		case R.id.contactus_item_tv33:
			content = mTvkfyx.getText().toString().trim();
			ToastUtils.show(this, "客服邮箱已复制到剪贴板");
			break;
		case R.id.contactus_item_tv44:
			content = mTvgfqqq.getText().toString().trim();
			ToastUtils.show(this, "官方QQ群已复制到剪贴板");
			break;
		case R.id.contactus_item_tv55:
			content = mTvqyqq.getText().toString().trim();
			ToastUtils.show(this, "企业QQ已复制到剪贴板");
			break;
		case R.id.contactus_item_tv99:
			content = mTvwxgzh.getText().toString().trim();
			ToastUtils.show(this, "微信公众号已复制到剪贴板");
			break;
		// This entry copies a fixed string rather than the view's text, so editing the layout text
		// for this item doesn't change what is copied.
		case R.id.contactus_item_tv66:
			content = "http://weibo.com/p/1000000000000000/home?profile_ftype=1&timefeed=1#_0。";
			ToastUtils.show(this, "官方微博已复制到剪贴板");
			break;
		case R.id.contactus_item_tv77:
			content = mTvgfdz.getText().toString().trim();
			ToastUtils.show(this, "官方网址已复制到剪贴板");
			break;
		case R.id.contactus_item_tv88:
			content = mTvswhz.getText().toString().trim();
			ToastUtils.show(this, "商务合作已复制到剪贴板");
			break;
		}
		// Each copy replaces the previous clipboard text. The toast above has already been shown
		// by the time this runs.
		mClip.setText(content);
	}
}

/*
 * Shows the logged-in user's promotion details. initData shows a blocking progress dialog and
 * posts the cached session id to the promotion endpoint. The success callback fills in the invite
 * code and link and keeps the link in mUrl. Tapping the link copies mUrl to the clipboard, which
 * does nothing until a response has arrived. Both callbacks close the dialog, so it does not stay
 * up once the request has ended.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.PromotionBean;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;

/**
 * 推广方式: the user's invite code and invite link; tapping the link copies it.
 */
public class TgfsActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "TgfsActivity";
	private RelativeLayout mRlback;
	private TextView mTvcode;
	private TextView mTvurl;
	/**
	 * Null until a successful response with a parsed body arrives; the click handler checks it
	 * before copying.
	 */
	private String mUrl;
	private Dialog mDialog;
	private ClipboardManager mClip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tgfs);
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.tgfs_back);
		mTvcode = (TextView) findViewById(R.id.tgfs_tv_code);
		mTvurl = (TextView) findViewById(R.id.tgfs_tv_url);
	}

	public void initData() {
		// DialogHelper makes it uncancellable by the user, so only dismissLoadingDialog closes it.
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		// Null when no session has been cached; the request is still sent.
		String sessionid = CacheUtils.getString(this, "sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GENERALIZEWAY_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				Log.d(TAG, "onFailure:" + msg);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closing the dialog first means it goes away even if parsing the body throws.
				dismissLoadingDialog();
				if (responseInfo != null) {
					Log.d(TAG, "response:" + responseInfo.result);
					Gson gson = GsonUtil.createGson();
					// Gson returns null for an empty body, which the check below covers; only
					// recommendCode and url are read.
					PromotionBean bean = gson.fromJson(responseInfo.result, PromotionBean.class);
					if (bean != null) {
						mTvcode.setText(bean.recommendCode);
						mUrl = bean.url;
						mTvurl.setText(mUrl);
					}
				}
			}
		});
	}

	public void initEvent() {
		// The clipboard service is fetched once here and reused by every copy tap.
		mClip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mRlback.setOnClickListener(this);
		mTvurl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tgfs_back:
			finish();
			break;
		case R.id.tgfs_tv_url:
			// Covers a tap before the request succeeds and a response that carried no link.
			if (!TextUtils.isEmpty(mUrl)) {
				mClip.setText(mUrl);
				ToastUtils.show(this, "邀请链接已复制到剪贴板");
			}
			break;
		default:
			break;
		}
	}

	public void dismissLoadingDialog() {
		// The isShowing check makes repeated calls a no-op.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

/*
 * Registers a new user: it collects a phone number, a password with its confirmation and an
 * optional referrer, checks them locally, then POSTs them as body parameters. When the reply's
 * result is true, the phone number is cached and RegistActivity2 starts. In the same callback, the
 * JSESSIONID from the first Set-Cookie header is cached as sessionid, the key other screens send
 * as sessionId. mIsRead holds the agreement checkbox state and must be true before any request is
 * sent, and the activity adds itself to ActivityUtil on create and removes itself on destroy.
 */
package com.bririria.financeapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.RegistBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.ActivityUtil;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Headers;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "RegistActivity";
	private TextView mTvRegist;
	private RelativeLayout mBack;
	private EditText mEtPhone;
	private EditText mEtPsword;
	private EditText mEtPswordconf;
	private EditText mEtRecPeople;
	private ImageView mIvcheck;
	/**
	 * Toggled by tapping the check image; regist refuses to send while it is false.
	 */
	private boolean mIsRead = false;
	private TextView mTvfwxy;
	/**
	 * Kept as a field because resolveResult, called later from the response callback, caches it.
	 */
	private String mPhoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ActivityUtil.addActivity(this);
		initView();
		initEvent();
	}

	public void initView() {
		mTvRegist = (TextView) findViewById(R.id.regist_tv1);
		mBack = (RelativeLayout) findViewById(R.id.regist_back);
		mEtPhone = (EditText) findViewById(R.id.regist_phone_num);
		mEtPsword = (EditText) findViewById(R.id.regist_password);
		mEtPswordconf = (EditText) findViewById(R.id.regist_password_conf);
		mEtRecPeople = (EditText) findViewById(R.id.regist_recommend_people);
		mIvcheck = (ImageView) findViewById(R.id.regist_check1);
		mTvfwxy = (TextView) findViewById(R.id.regist_fwxy);
	}

	public void initEvent() {
		mTvRegist.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mIvcheck.setOnClickListener(this);
		mTvfwxy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back:
			finish();
			break;
		case R.id.regist_check1:
			if (mIsRead) {
				mIsRead = false;
				// check1 is shown while mIsRead is false and check2 while it is true.
				mIvcheck.setImageResource(R.drawable.check1);
			} else {
				mIsRead = true;
				mIvcheck.setImageResource(R.drawable.check2);
			}
			break;
		case R.id.regist_fwxy:
			Intent intent = new Intent(RegistActivity.this,
					CommonProblemActivity.class);
			// Opens the agreement page in CommonProblemActivity, passing its URL and title as
			// extras.
			intent.putExtra("url",
					UrlConstants.TOREGAGREEMENT_URL);
			intent.putExtra("title", "使用条款");
			startActivity(intent);
			break;
		case R.id.regist_tv1:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when an input method is active.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mTvRegist.getApplicationWindowToken(), 0);
			}
			regist();
			break;
		default:
			break;
		}
	}

	public void regist() {
		mPhoneNum = mEtPhone.getText().toString().trim();
		String mPassword = mEtPsword.getText().toString().trim();
		String mPasswordconf = mEtPswordconf.getText().toString().trim();
		String mRecPeople = mEtRecPeople.getText().toString().trim();
		// Checks run in this order and stop at the first failure, so only one toast appears. An
		// empty confirmation with a filled password fails as a mismatch, and the referrer may be
		// empty.
		if (TextUtils.isEmpty(mPhoneNum)) {
			ToastUtils.show(this, "请输入手机号");
		} else if (TextUtils.isEmpty(mPassword)) {
			ToastUtils.show(this, "请输入密码");
		} else if (!mPassword.equals(mPasswordconf)) {
			ToastUtils.show(this, "两次输入密码不同");
		} else if (!mIsRead) {
			ToastUtils.show(this, "请先阅读协议");
		} else {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", mPhoneNum);
		Log.d(TAG, "mPhoneNum:" + mPhoneNum);
		params.addBodyParameter("password", mPassword);
		params.addBodyParameter("password1", mPasswordconf);
		params.addBodyParameter("referrer", mRecPeople);
		HttpUtils.send(HttpMethod.POST,
				UrlConstants.REGISTERINFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception, String msg) {
						ToastUtils.show(RegistActivity.this, "注册失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The result is handled before the cookie is read, so RegistActivity2
						// starts before sessionid is cached, and the cookie is stored whatever the
						// result.
						resolveResult(response.result);
						Headers headers = response.getHeaders();
						if (headers!=null) {
							List<String> values = headers.values("Set-Cookie");
							if (values.isEmpty()) {
								return;
							}
							// Only the first Set-Cookie header is read. JSESSIONID=A1B2; Path=/
							// splits into two fields: A1B2 is stored as sessionid and Path is only
							// logged. A field without '=' gets an empty value.
							String[] split = values.get(0).split(";");
							String key = null;
							String value = null;
							for (int j = 0; j < split.length; j++) {
								String[] filed = split[j].split("=");
								key = filed[0].trim();
								value = filed.length > 1 ? filed[1].trim() : "";
								if ("JSESSIONID".equals(key)){
									CacheUtils.setString(RegistActivity.this, "sessionid", value);
								}
								Log.d(TAG, "key:"+key);
							}
						}
					}
				});
		}
	}

	public void resolveResult(String json) {
		Gson gson = GsonUtil.createGson();
		RegistBean bean = gson.fromJson(json, RegistBean.class);
		if (bean!=null) {
			if (bean.result) {
				CacheUtils.setString(this, "phonenumber", mPhoneNum+"");
				Intent intent = new Intent(RegistActivity.this,
						RegistActivity2.class);
				startActivity(intent);
			} else {
				ToastUtils.show(this, bean.msg);
			}
		} else {
			ToastUtils.show(this, "注册失败");
		}
	}

	public void getResponseHeader(String response) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate, so the registry never keeps a destroyed
		// instance.
		ActivityUtil.removeActivity(this);
	}
}

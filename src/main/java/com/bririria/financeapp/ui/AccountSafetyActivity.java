/*
 * Shows the account-security screen. On every resume it restores the two toggles from cached
 * flags, then fetches the username, real name and ID number from the server using the cached
 * session id and fills the text views. onCreate binds views in initView before initEvent wires
 * listeners, since initEvent dereferences those fields. The rows and the name and ID fields start
 * other activities. The gesture toggle opens the set or verify gesture screens, while the push
 * toggle stops or resumes JPush and caches that choice. A failed request sends the user to
 * LoginActivity.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.AccountsafetyBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.ActivityUtil;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.view.ToggleButton;
import com.bririria.financeapp.view.gesturepassword.GesturePasswordActivity;
import com.bririria.financeapp.view.gesturepassword.SetGesturePasswordActivity;

import java.io.IOException;

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mBack;
	private RelativeLayout mRlczdlmm;
	private RelativeLayout mRltxmm;
	private RelativeLayout mRlssmm;
	private RelativeLayout mRltxxx;
	private ToggleButton mTogglessmm;
	private ToggleButton mToggletsxx;
	private Dialog mDialog;
	private TextView mTvzh;
	private TextView mTvzsxm;
	private TextView mTvsfzh;
	protected static final String TAG = "AccountSafetyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsafety);
		ActivityUtil.addActivity(this);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the toggles and fields after
		// returning from the gesture, certification or password screens. For example, the real
		// name shows once CertificationActivity has finished successfully.
		initData();

	}
	public void initView() {
		mBack = (RelativeLayout) findViewById(R.id.accountsafety_back);
		mTvzh = (TextView) findViewById(R.id.accountsafety_tv_zh);
		mTvzsxm = (TextView) findViewById(R.id.accountsafety_tv_zsxm);
		mTvsfzh = (TextView) findViewById(R.id.accountsafety_tv_sfzh);
		mRlczdlmm = (RelativeLayout) findViewById(R.id.accountsafety_rl_czdlmm);
		mRltxmm = (RelativeLayout) findViewById(R.id.accountsafety_rl_txmm);
		mTogglessmm = (ToggleButton) findViewById(R.id.accountsafety_toggle_1);
		mToggletsxx = (ToggleButton) findViewById(R.id.accountsafety_toggle_2);
		mRlssmm = (RelativeLayout) findViewById(R.id.accountsafety_rl_ssmm);
		mRltxxx = (RelativeLayout) findViewById(R.id.accountsafety_rl_tsxxtx);

	}

	public void initData() {
		// is_gesture is only read in this class, never written, so the toggle reflects whatever
		// the gesture screens last stored.
		Boolean isGesture = CacheUtils.getBoolean(this, "is_gesture", false);
		if (isGesture) {
			mTogglessmm.setToggleOn();
		} else {
			mTogglessmm.setToggleOff();
		}
		// The push flag is stored inverted: true means push is off. The default false leaves the
		// toggle on for a user who never changed it.
		Boolean closeJpush = CacheUtils.getBoolean(this, "close_Jpush", false);
		if (closeJpush) {
			mToggletsxx.setToggleOff();
		} else {
			mToggletsxx.setToggleOn();
		}

		// A new progress dialog is created on each call, so mDialog always holds the one shown for
		// the latest request, which the callbacks dismiss.
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		// When no session id is cached, null is passed on as the sessionId parameter.
		String sessionid = CacheUtils.getString(this, "sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.ACCOUNTSECURITY_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				dismissLoadingDialog();
				Log.d(TAG, "onFailure:" + msg);
				Intent intent = new Intent(AccountSafetyActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				// A null response only closes the dialog; the text views keep their previous
				// content.
				if (responseInfo != null) {
					Log.d(TAG, "response:" + responseInfo.result);
					resolveResult(responseInfo.result);

				}
			}

		});
	}

	/**
	 * Parses with the shared Gson instance; a null bean, as Gson returns for an empty body, leaves
	 * every view unchanged.
	 */
	public void resolveResult(String json) {
		Gson gson = GsonUtil.createGson();
		AccountsafetyBean bean = gson.fromJson(json, AccountsafetyBean.class);
		if (bean != null) {
			String username = bean.username;
			mTvzh.setText(username);
			String realname = bean.realname;
			// A non-empty real name is shown in grey and made non-clickable, which sticks because
			// initEvent, whose setOnClickListener makes the view clickable, already ran in
			// onCreate. An empty or missing name shows a red prompt, and tapping it opens
			// CertificationActivity through onClick.
			if(realname != null && !"".equals(realname)){
				mTvzsxm.setText(realname);
				mTvzsxm.setTextColor(Color.parseColor("#666666"));
				mTvzsxm.setClickable(false);
			}else{
				mTvzsxm.setTextColor(getResources().getColor(R.color.redbt_normal));
				mTvzsxm.setText("点击进行实名认证");
			}
			String idno = bean.idno;
			// Same rule as the real name, applied to the ID number.
			if(idno != null && !"".equals(idno)){
				mTvsfzh.setText(idno);
				mTvsfzh.setTextColor(Color.parseColor("#666666"));
				mTvsfzh.setClickable(false);
			}else{
				mTvsfzh.setTextColor(getResources().getColor(R.color.redbt_normal));
				mTvsfzh.setText("点击进行实名认证");
			}
		}
	}

	public void initEvent() {
		mBack.setOnClickListener(this);
		mTvzsxm.setOnClickListener(this);
		mTvsfzh.setOnClickListener(this);
		mRlczdlmm.setOnClickListener(this);
		mRltxmm.setOnClickListener(this);
		mRlssmm.setOnClickListener(this);
		mRltxxx.setOnClickListener(this);
		mTogglessmm.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				Log.d(TAG, "on:" + on);
				// Switching on opens SetGesturePasswordActivity; switching off opens
				// GesturePasswordActivity with the extra gesture set to close, so that screen can
				// tell disabling from normal verification.
				if (on) {
					startActivity(new Intent(AccountSafetyActivity.this, SetGesturePasswordActivity.class));
				} else {
					Intent intent = new Intent(AccountSafetyActivity.this, GesturePasswordActivity.class);
					intent.putExtra("gesture", "close");
					startActivity(intent);
				}
			}
		});
		mToggletsxx.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// JPush is paused or resumed with the application context, and close_Jpush is
				// written to match, so the next initData restores the same toggle position.
				if (on) {
					JPushInterface.resumePush(getApplicationContext());
					CacheUtils.setBoolean(AccountSafetyActivity.this, "close_Jpush", false);
				} else {
					JPushInterface.stopPush(getApplicationContext());
					CacheUtils.setBoolean(AccountSafetyActivity.this, "close_Jpush", true);
				}

			}
		});
	}

	/*
	 * 点击跳转
	 */
	@Override
	public void onClick(View v) {
		// Both certification fields lead to the same CertificationActivity, and the back row
		// finishes this screen.
		switch (v.getId()) {
		case R.id.accountsafety_back:
			finish();
			break;
		case R.id.accountsafety_tv_zsxm:
			Intent intentzsxm = new Intent(this, CertificationActivity.class);
			startActivity(intentzsxm);
			break;

		case R.id.accountsafety_tv_sfzh:
			Intent intentsfzh = new Intent(this, CertificationActivity.class);
			startActivity(intentsfzh);
			break;
		case R.id.accountsafety_rl_czdlmm:
			Intent intentczdlmm = new Intent(this,ResetLoginPasswordActivity.class);
			startActivity(intentczdlmm);
			break;
		case R.id.accountsafety_rl_txmm:
			startActivity(new Intent(this, ResetDealPasswordActivity.class));
			break;
		}
	}

	/**
	 * Checks for a dialog that was never created or is already closed, so both callbacks can call
	 * this unconditionally.
	 */
	public void dismissLoadingDialog() {
		if (mDialog!= null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

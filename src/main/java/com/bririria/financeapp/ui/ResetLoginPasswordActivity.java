/*
 * First step of resetting the login password. It shows the masked cached phone number, lets the
 * user request a change code, and checks the typed code against the cached session. getvf disables
 * its button, starts the 120-second countdown and posts the resend request. cofRegist posts the
 * code, and resolveResult opens ResetLoginPasswordActivity2 when the server accepts it. The timer
 * is cancelled in onDestroy.
 */
package com.bririria.financeapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.LoginBean;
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

public class ResetLoginPasswordActivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = "ResetLoginPasswordActivity";
	private RelativeLayout mBack; // 返回
	private TextView mTvPhone;	// 手机号码
	private TextView mTvGetVf;	// 重新获取验证码
	private EditText mEtVf;		// 验证码
	private TextView mTvSubmit;	// 提交验证码
	
	/**
	 * Replaced on every getvf call; cofRegist uses a local params instead of this field.
	 */
	private RequestParams params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetloginpw);
		// Registered so the next step's finishAllAcivity call can include this screen.
		ActivityUtil.addActivity(this);
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * 描述：初始化View
	 */
	public void initView() {
		mTvSubmit = (TextView) findViewById(R.id.resetloginpw_submit);
		mBack = (RelativeLayout) findViewById(R.id.resetloginpw_back);
		mTvPhone = (TextView) findViewById(R.id.resetloginpw_phonenumber);
		mTvGetVf = (TextView) findViewById(R.id.resetloginpw_getvf);
		mEtVf = (EditText) findViewById(R.id.resetloginpw_vf);
	}


	/**
	 * 描述：初始化数据
	 */
	public void initData() {
		String mPhoneNumber = CacheUtils.getString(ResetLoginPasswordActivity.this, "phonenumber", null);
		// Without a cached number, the phone text view keeps its layout default.
		if(mPhoneNumber != null){
			// Same mask as registration: characters 0 to 2 and 8 onward are kept, so 12345678901
			// shows as 123*****901. The number needs at least 8 characters.
			String newPhoneNumber = mPhoneNumber.substring(0, 3) + "*****" + mPhoneNumber.substring(8);
			mTvPhone.setText(newPhoneNumber);
		}
	}

	/**
	 * 描述：为控件设置监听器
	 */
	public void initEvent() {
		mTvSubmit.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mTvGetVf.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetloginpw_back:	// 返回
			finish();
			break;
			
		case R.id.resetloginpw_getvf:	// 重新获取
			getvf();
			break;
			
		case R.id.resetloginpw_submit:	// 提交验证码
			// Hides the soft keyboard, when the input method is active, before the code is
			// checked.
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
			imm.hideSoftInputFromWindow(mTvSubmit.getApplicationWindowToken(),0);
			}
			cofRegist();
			break;
			

		default:
			break;
		}
	}
	
	/**
	 * 重新获取验证码
	 */
	public void getvf() {
		mTvGetVf.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_getvf_pressed_shape));
		mTvGetVf.setClickable(false);
		// The button stays disabled for the full countdown, whatever the request below returns.
		timer.start();
		
		params = new RequestParams();
		params.addBodyParameter("sessionId", CacheUtils.getString(ResetLoginPasswordActivity.this, "sessionid"));
		HttpUtils.send(HttpMethod.POST, UrlConstants.SENDCHANGECODE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(IOException arg0, String arg1) {
				// A network failure opens LoginActivity on top of this screen, without finishing
				// it.
				Log.d(TAG, "FAIL:"+arg1);
				Intent intent = new Intent(ResetLoginPasswordActivity.this,LoginActivity.class);
				startActivity(intent);
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if(response != null){
					Log.d(TAG, "response:"+response.result);
					Gson gson = GsonUtil.createGson();
					LoginBean vfbean = gson.fromJson(response.result, LoginBean.class);
					if(vfbean == null){
						ToastUtils.show(ResetLoginPasswordActivity.this, "获取验证码失败");
					}else{
						// The server message is shown whether result is true or false; this
						// request never changes navigation.
						ToastUtils.show(ResetLoginPasswordActivity.this, vfbean.msg);
					}
				}else{
					ToastUtils.show(ResetLoginPasswordActivity.this, "获取验证码失败");
				}
			}
		});
	}

	/**
	 * 提交验证码
	 */
	public void cofRegist() {
		String mVfcode = mEtVf.getText().toString().trim();
		// Trimmed input that is empty is rejected locally, so no request is sent.
		if(TextUtils.isEmpty(mVfcode)){
			ToastUtils.show(ResetLoginPasswordActivity.this, "验证码不能为空");
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", CacheUtils.getString(ResetLoginPasswordActivity.this, "sessionid", null));
			params.addBodyParameter("code", mVfcode);
			HttpUtils.send(HttpMethod.POST, UrlConstants.CHECKCHANGECODE_URL, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(IOException arg0, String arg1) {
					ToastUtils.show(ResetLoginPasswordActivity.this, "重置登录密码失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(response != null){
						Log.d(TAG, "response.result:"+response.result);
						resolveResult(response.result);
					}else{
						ToastUtils.show(ResetLoginPasswordActivity.this, "重置登录密码失败");
					}
				}
			});
		}
	}

	
	/**
	 * 解析验证码校验结果
	 */
	public void resolveResult(String json) {
		Gson gson = GsonUtil.createGson();
		LoginBean bean = gson.fromJson(json, LoginBean.class);
		if(bean != null){
			// A rejected code shows the server message and leaves the user here to try again.
			if(bean.result == false){
				ToastUtils.show(ResetLoginPasswordActivity.this, bean.msg);
			}else{
				// This screen is not finished, so pressing Back from the next step returns here.
				Intent intent = new Intent(this,ResetLoginPasswordActivity2.class);
				startActivity(intent);
			}
		}else{
			ToastUtils.show(ResetLoginPasswordActivity.this, "重置登录密码失败");
		}
	}
	
	/*
	 * 验证码按钮倒计时器
	 */
	private CountDownTimer timer = new CountDownTimer(120000, 1000) {

		// 120000 ms total with 1000 ms ticks; the button text counts down in whole seconds, e.g.
		// 65300 ms shows 65.
		@Override
		public void onTick(long millisUntilFinished) {
			mTvGetVf.setText("重新获取("+ millisUntilFinished/1000 +"s)");
		}

		@Override
		public void onFinish() {
			// Restores the normal background and text and makes the button clickable again.
			mTvGetVf.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_getvf_shape));
			mTvGetVf.setClickable(true);
			mTvGetVf.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching mTvGetVf after the activity is gone.
		timer.cancel();
	}
}

/*
 * Second registration step. It shows the masked phone number from the cache, lets the user request
 * a new verification code, and submits the typed code with the cached session id. getvf starts the
 * 120-second countdown and posts a resend request. cofRegist posts the code and passes the reply
 * to resolveResult, which on success shows a dialog whose two buttons route back into onClick. The
 * activity registers with ActivityUtil in onCreate and unregisters in onDestroy, where the timer
 * is also cancelled.
 */
package com.bririria.financeapp.ui;

import android.app.AlertDialog;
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

/**
 * 注册页面第2步
 */
public class RegistActivity2 extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = "RegistActivity2";
	
	private RelativeLayout mBack; // 返回
	private TextView mTvPhone;	// 手机号码
	private TextView mTvGetVf;	// 重新获取验证码
	private EditText mEtVf;		// 验证码
	private TextView mTvSubmit;	// 确认注册
	
	/**
	 * Rebuilt on every getvf call; cofRegist builds its own local params instead of using this
	 * field.
	 */
	private RequestParams params;
	/**
	 * Set only by resolveResult after a successful check. The dialog_success_tv1 and tv2 cases
	 * dismiss it, and those views exist only inside this dialog.
	 */
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist2);
		// Paired with ActivityUtil.removeActivity in onDestroy.
		ActivityUtil.addActivity(this);
		// Views must be bound before initData writes the phone text and before initEvent attaches
		// listeners.
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * 描述：初始化View
	 */
	public void initView() {
		mTvSubmit = (TextView) findViewById(R.id.regist2_submit);
		mBack = (RelativeLayout) findViewById(R.id.regist2_back);
		mTvPhone = (TextView) findViewById(R.id.regist2_phonenumber);
		mTvGetVf = (TextView) findViewById(R.id.regist2_getvf);
		mEtVf = (EditText) findViewById(R.id.regist2_vf);
	}


	/**
	 * 描述：初始化数据
	 */
	public void initData() {
		String mPhoneNumber = CacheUtils.getString(RegistActivity2.this, "phonenumber", null);
		// Keeps the first three characters and everything from index 8 on, so the cached number
		// needs at least 8 characters; for example, 12345678901 becomes 123*****901, with indices
		// 3 to 7 hidden.
		String newPhoneNumber = mPhoneNumber.substring(0, 3) + "*****" + mPhoneNumber.substring(8);
		mTvPhone.setText(newPhoneNumber);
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
		case R.id.regist2_back:	// 返回
			finish();
			break;
			
		case R.id.regist2_getvf:	// 重新获取
			getvf();
			break;
			
		case R.id.regist2_submit:	// 确认注册
			// Hides the soft keyboard, when the input method is active, before the code is
			// submitted.
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
			imm.hideSoftInputFromWindow(mTvSubmit.getApplicationWindowToken(),0);
			}
			cofRegist();
			break;
			
		// Dialog buttons reach this switch because resolveResult registers this activity as their
		// click listener.
		case R.id.dialog_success_tv1:  // 去实名认证
			dialog.dismiss();
			Intent intent = new Intent(this,SafetyCertificateAcitivity.class);
			startActivity(intent);
			ActivityUtil.finishAllAcivity();
			break;
			
		case R.id.dialog_success_tv2:  // 查看账户
			dialog.dismiss();
			Intent mainIntent = new Intent(this,MainActivity.class);
			// Written before MainActivity is started, so the value is already in the cache when it
			// opens.
			CacheUtils.setString(RegistActivity2.this, "pageid", "3");
			startActivity(mainIntent);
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
		// The button stays disabled until the timer's onFinish re-enables it, even if the request
		// below fails.
		mTvGetVf.setClickable(false);
		timer.start();
		
		params = new RequestParams();
		// Only the session id cached under "sessionid" is sent; the server is expected to know the
		// phone from it.
		params.addBodyParameter("sessionId", CacheUtils.getString(RegistActivity2.this, "sessionid"));
		HttpUtils.send(HttpMethod.POST, UrlConstants.SENDREGCODE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(IOException arg0, String arg1) {
				ToastUtils.show(RegistActivity2.this, "注册失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if(response != null){
					Gson gson = GsonUtil.createGson();
					LoginBean vfbean = gson.fromJson(response.result, LoginBean.class);
					if(vfbean == null){
						ToastUtils.show(RegistActivity2.this, "注册失败");
					}else{
						// Three outcomes: result true shows the server message; result false with
						// code "2" closes this screen; any other failure shows the server message.
						if(vfbean.result == true){
							ToastUtils.show(RegistActivity2.this, vfbean.msg);
						}else if(vfbean.result != true && "2".equals(vfbean.code)){
								finish();
						}else{
							ToastUtils.show(RegistActivity2.this, vfbean.msg);
						}
					}
				}else{
					ToastUtils.show(RegistActivity2.this, "注册失败");
				}
			}
		});
	}

	/**
	 * 确认注册
	 */
	public void cofRegist() {
		String mVfcode = mEtVf.getText().toString().trim();
		// The input is trimmed first, so a code made only of spaces is rejected here and no
		// request is sent.
		if(TextUtils.isEmpty(mVfcode)){
			ToastUtils.show(RegistActivity2.this, "验证码不能为空");
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", CacheUtils.getString(RegistActivity2.this, "sessionid", null));
			params.addBodyParameter("code", mVfcode);
			HttpUtils.send(HttpMethod.POST, UrlConstants.CHECKREGCODE, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(IOException arg0, String arg1) {
					ToastUtils.show(RegistActivity2.this, "注册失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(response != null){
						Log.d(TAG, "response.result:"+response.result);
						resolveResult(response.result);
					}else{
						ToastUtils.show(RegistActivity2.this, "注册失败");
					}
				}
			});
		}
	}

	
	/**
	 * 解析注册数据
	 */
	public void resolveResult(String json) {
		Gson gson = GsonUtil.createGson();
		// Gson returns null for an empty body, which takes the generic failure branch below.
		LoginBean bean = gson.fromJson(json, LoginBean.class);
		if(bean != null){
			if(bean.result == false){
				ToastUtils.show(RegistActivity2.this, bean.msg);
			}else{
				// 创建AlertDialog注册成功dialog
				AlertDialog.Builder ab = new AlertDialog.Builder(RegistActivity2.this);
				// 设置自定义布局
				View view = View.inflate(RegistActivity2.this, R.layout.dialog_regist_success, null);
				TextView mSafetyCert = (TextView) view.findViewById(R.id.dialog_success_tv1);
				TextView mCheckAcc = (TextView) view.findViewById(R.id.dialog_success_tv2);
				
				// The listener here is the activity itself, so taps land in onClick's
				// dialog_success_tv1 and tv2 cases.
				mSafetyCert.setOnClickListener(this);
				mCheckAcc.setOnClickListener(this);
				dialog = ab.create();
				dialog.show();
				// The custom view is put on the window after show(), so it replaces the dialog's
				// default content.
				dialog.getWindow().setContentView(view);
				
			}
		}else{
			ToastUtils.show(RegistActivity2.this, "注册失败");
		}
	}
	
	/*
	 * 验证码按钮倒计时器
	 */
	private CountDownTimer timer = new CountDownTimer(120000, 1000) {

		// Runs for 120000 ms in 1000 ms ticks. The single timer instance is restarted by each
		// getvf call.
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 119500 ms remaining displays 119.
			mTvGetVf.setText("重新获取("+ millisUntilFinished/1000 +"s)");
		}

		@Override
		public void onFinish() {
			// Restores the normal background and makes the button clickable again, undoing what
			// getvf set.
			mTvGetVf.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_getvf_shape));
			mTvGetVf.setClickable(true);
			mTvGetVf.setText("获取验证码");
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from updating mTvGetVf after the activity is destroyed.
		timer.cancel();
		ActivityUtil.removeActivity(this);
	}
	
	
}

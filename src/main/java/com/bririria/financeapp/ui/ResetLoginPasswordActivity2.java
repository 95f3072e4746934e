/*
 * Final step of resetting the login password. submit checks the two typed passwords locally, shows
 * a progress dialog and posts them with the cached session id. On success it shows a dialog whose
 * button routes back into onClick, clears the cached session and returns to login. mDialog holds
 * the progress dialog and dialog holds the success dialog; both callbacks close the progress
 * dialog before handling the reply.
 */
package com.bririria.financeapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;

/**
 * 重置登录密码activity
 */
public class ResetLoginPasswordActivity2 extends BaseActivity implements View.OnClickListener{
	
	protected static final String TAG = "ResetLoginPasswordActivity2";
	private RelativeLayout mRlback;
	private EditText mEtmm,mEtqrmm;
	private TextView mTvsubmit;
	/**
	 * Progress dialog shown for the length of the request; dismissLoadingDialog closes it.
	 */
	private Dialog mDialog;
	/**
	 * Success dialog, assigned just before show(); the dialog_repassword_tv2 case dismisses it.
	 */
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetloginpw2);
		// Registered so that finishAllAcivity in the success handler also covers this screen.
		ActivityUtil.addActivity(this);
		initView();
		initEvent();
	}
	
	/**
	 * 初始化视图
	 */
	public void initView(){
		mRlback = (RelativeLayout) findViewById(R.id.resetloginpw2_back);
		mEtmm = (EditText) findViewById(R.id.resetloginpw2_phone_num);
		mEtqrmm = (EditText) findViewById(R.id.resetloginpw2_vf);
		mTvsubmit = (TextView) findViewById(R.id.resetloginpw2_submit);
	}

	public void initEvent(){
		mRlback.setOnClickListener(this);
		mTvsubmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetloginpw2_back: // 返回
			finish();
			break;
			
		case R.id.resetloginpw2_submit:	// 提交
			submit();
			break;
		
		// Reached only from the success dialog, whose button has this activity as its click
		// listener.
		case R.id.dialog_repassword_tv2://返回登录
			Intent intent = new Intent(ResetLoginPasswordActivity2.this,LoginActivity.class);
			startActivity(intent);
			// Clears the cached session id so the next sign-in starts from a fresh session.
			CacheUtils.setString(ResetLoginPasswordActivity2.this,"sessionid", null);
			dialog.dismiss();
			finish();
			ActivityUtil.finishAllAcivity();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交
	 */
	public void submit(){
		String mm = mEtmm.getText().toString().trim();
		// Both fields are trimmed, so "abc" and "abc " count as the same password.
		String qrmm = mEtqrmm.getText().toString().trim();
		if(TextUtils.isEmpty(mm)){
			ToastUtils.show(ResetLoginPasswordActivity2.this, "密码不能为空");
		}else if(TextUtils.isEmpty(qrmm)){
			ToastUtils.show(ResetLoginPasswordActivity2.this, "确认密码不能为空");
		}else if(!mm.equals(qrmm)){
			ToastUtils.show(ResetLoginPasswordActivity2.this, "两次输入不一样");
		}else{
			mDialog = DialogHelper.createProgressDialog(ResetLoginPasswordActivity2.this);
			mDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId",CacheUtils.getString(ResetLoginPasswordActivity2.this, "sessionid", null));
			params.addBodyParameter("password", mm);
			// Both values are sent, even though they were already checked to be equal.
			params.addBodyParameter("password1",qrmm);
			HttpUtils.send(HttpMethod.POST, UrlConstants.CHANGESETPASS_URL, params, new RequestCallBack<String>() {

			
				@Override
				public void onFailure(IOException arg0, String arg1) {
					// The progress dialog is closed first on every path, including failure.
					dismissLoadingDialog();
					ToastUtils.show(ResetLoginPasswordActivity2.this, "重置登录密码失败");
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					dismissLoadingDialog();
					if(response != null){
						Log.d(TAG, "response:"+response.result);
						Gson gson = GsonUtil.createGson();
						LoginBean vfbean = gson.fromJson(response.result, LoginBean.class);
						if(vfbean == null){
							ToastUtils.show(ResetLoginPasswordActivity2.this, "重置登录密码失败");
						}else{
							if(vfbean.result== true){
								// 1.创建AlertDialog.Builder对象
								AlertDialog.Builder ab = new AlertDialog.Builder(ResetLoginPasswordActivity2.this);
								// 2.设置自定义布局
								View view = View.inflate(ResetLoginPasswordActivity2.this, R.layout.dialog_repassword_success, null);
								TextView msg = (TextView) view.findViewById(R.id.dialog_repassword_msg);
								// The message is set in code, overriding whatever text the layout
								// holds.
								msg.setText("密码修改成功!请重新登录.");
								// 3.设置完成按钮
								TextView mSafetyCert = (TextView) view.findViewById(R.id.dialog_repassword_tv2);
						
								// The listener here is the activity itself, so the tap lands in
								// the dialog_repassword_tv2 case of onClick.
								mSafetyCert.setOnClickListener(ResetLoginPasswordActivity2.this);
								// 4.创建AlertDialog
								dialog = ab.create();
								dialog.show();
								// The custom view is put on the window after show(), so it
								// replaces the default AlertDialog content.
								dialog.getWindow().setContentView(view);
							}else{
								ToastUtils.show(ResetLoginPasswordActivity2.this, vfbean.msg);
							}
						}
					}else{
						ToastUtils.show(ResetLoginPasswordActivity2.this, "重置登录密码失败");
					}
				}
			});
		}
	}
	
	public void dismissLoadingDialog() {
		// The guard makes repeated calls harmless, including when submit never created the dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

/*
 * Collects a real name and ID number and submits them for real-name certification with the cached
 * session id. Tapping submit validates the form, and only when both trimmed fields are non-empty
 * is a progress dialog shown and the POST sent. In the response, errorCode "0" shows the server
 * message and closes the screen, returning to the activity that started it. From
 * AccountSafetyActivity, its onResume then reloads the certified fields. Any other code shows the
 * message and keeps the form open.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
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
import com.bririria.financeapp.bean.CertificationBean;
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

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRlback;
	private EditText mEtname;
	private EditText mEtsfzh;
	private TextView mTvsubmit;
	private Dialog mDialog;
	protected static final String TAG = "CertificationActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification);
		initView();
		initEvent();
	}
	public void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.certification_back);
		mEtname = (EditText) findViewById(R.id.certification_name);
		mEtsfzh = (EditText) findViewById(R.id.certification_sfzh);
		mTvsubmit = (TextView) findViewById(R.id.certification_submit);
	}
	public void initEvent() {
		mRlback.setOnClickListener(this);
		mTvsubmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.certification_back:
			finish();
			break;
		case R.id.certification_submit:
			submit();
			break;
		}
	}
	
	public void submit(){
		String name = mEtname.getText().toString().trim();
		String idnumber = mEtsfzh.getText().toString().trim();
		// Inputs are trimmed first, so entries of only spaces count as empty. The name is checked
		// before the ID number, so with both empty only the name prompt appears.
		if(TextUtils.isEmpty(name)){
			ToastUtils.show(this, "姓名不能为空");
		}else if(TextUtils.isEmpty(idnumber)){
			ToastUtils.show(this, "身份证号不能为空");
		}else{
			// The dialog is created only after validation passes, so a rejected form never shows a
			// progress dialog.
			mDialog = DialogHelper.createProgressDialog(this);
			mDialog.show();
			String sessionid = CacheUtils.getString(this, "sessionid", null);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("sessionId", sessionid);
			params.addQueryStringParameter("realName", name);
			params.addQueryStringParameter("idNo", idnumber);
			HttpUtils.send(HttpMethod.POST, UrlConstants.REALNAMEAUTH_URL, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(IOException exception, String msg) {
					dismissLoadingDialog();
					Log.d(TAG, "onFailure:" + msg);

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissLoadingDialog();
					if (responseInfo != null) {
						Log.d(TAG, "response:" + responseInfo.result);
						// Exceptions from resolveResult, such as a null bean from an empty body or
						// unparsable JSON, are caught and dropped. The dialog is already closed,
						// and the form stays open with no message.
						try {
							resolveResult(responseInfo.result);
						} catch (Exception e) {
						}

					}
				}
			});
		}
	}
	public void resolveResult(String json){
		Gson gson = GsonUtil.createGson();
		CertificationBean bean = gson.fromJson(json, CertificationBean.class);
		String errorCode = bean.errorCode;
		String errorDetails = bean.errorDetails;
		Log.d(TAG, "JSON:" + json);
		// The literal "0" is compared first, so a null errorCode goes to the else branch, which
		// shows errorDetails without closing the screen.
		if("0".equals(errorCode)){
			ToastUtils.show(this, errorDetails);
			finish();
		}else{
			ToastUtils.show(this, errorDetails);
		}
	}
	public void dismissLoadingDialog() {
		if (mDialog!= null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

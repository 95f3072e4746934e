/*
 * Signs a user in with a name, a password and an image verification code, then registers the
 * device before leaving the screen. getVfFromNet fetches the code image on a background thread and
 * keeps the session id from the first Set-Cookie pair. It hands the bitmap to the handler, which
 * shows it on the UI thread. startLogin posts the session id, code, password and name, and
 * resolveResult calls uploadDeviceMsg when the reply code is "0". uploadDeviceMsg posts device
 * identity data under the same session id. The session id and name are cached only when that
 * second reply's result is true, and the next screen is then chosen from the launch extras.
 * Rejected or unparseable replies show a toast and fetch a fresh code image.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.bririria.financeapp.common.MyConstants;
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
import com.bririria.financeapp.utils.DeviceUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;
import com.bririria.financeapp.view.gesturepassword.SetGesturePasswordActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	private RelativeLayout mBack;

	private TextView mTvRegist;
	private EditText mEtName;
	private EditText mEtPassword;
	private EditText mEtVfcode;
	private TextView mTvlogin;
	private ImageView mIv;
	private Bitmap mBitmap;
	/**
	 * Message code that tells the handler the verification bitmap in mBitmap is ready to display.
	 */
	protected static final int SUCCES = 0;
	protected static final int FAIL = 1;

	/**
	 * Session id shared by all three requests. It is written on the image thread, and each image
	 * refetch replaces it, so a login must use the id that came with the image currently shown.
	 */
	private String mSessionId;
	private TextView mTvforgetpw;
	private String mId;
	private String mProductType;
	private String name;
	/**
	 * True when this screen was opened after failed gesture attempts. It takes priority over mId
	 * when choosing where to go after login.
	 */
	private boolean mFivetimes;
	private Dialog mDialog;

	/**
	 * Created on the UI thread, so the image update runs there even though the bitmap is decoded
	 * on a background thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCES:
				mIv.setImageBitmap(mBitmap);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 获取 传递过来的 id 和产品定位
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		mProductType = intent.getStringExtra("productType");
		// "id" and "productType" send the user to product details after login.
		// "five_times_Gesture" sends them to set a new gesture password instead.
		mFivetimes = intent.getBooleanExtra("five_times_Gesture", false);
		// Registers this screen with ActivityUtil; onDestroy removes it again.
		ActivityUtil.addActivity(this);
		// 初始化控件
		initView();
		// 初始化内部数据
		initData();
		// 初始化监听事件
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		mIv = (ImageView) findViewById(R.id.login_validate2);
		mBack = (RelativeLayout) findViewById(R.id.login_back);
		mTvRegist = (TextView) findViewById(R.id.login_toregist);
		mEtName = (EditText) findViewById(R.id.login_name);
		mEtPassword = (EditText) findViewById(R.id.login_password);
		mEtVfcode = (EditText) findViewById(R.id.login_vfcode);
		mTvlogin = (TextView) findViewById(R.id.login_tv1);
		mTvforgetpw = (TextView) findViewById(R.id.login_forgetpassword);
	}

	/**
	 * 初始化内部数据
	 */
	public void initData() {
		getVfFromNet();
	}

	/**
	 * 初始化监听事件
	 */
	public void initEvent() {
		mBack.setOnClickListener(this);
		mTvRegist.setOnClickListener(this);
		mTvlogin.setOnClickListener(this);
		mIv.setOnClickListener(this);
		mTvforgetpw.setOnClickListener(this);
	}

	/**
	 * Each call starts a new thread, so tapping the image several times can run overlapping
	 * fetches; the last one to finish sets both mSessionId and the image.
	 */
	public void getVfFromNet() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String path = UrlConstants.LOGIN_VF;
					conn = (HttpURLConnection) new URL(path)
							.openConnection();
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					conn.connect();
					int code = conn.getResponseCode();
					// Only a 200 response is read. Any other status, or any exception such as a
					// missing Set-Cookie header, leaves the old image and session id in place.
					if (200 == code) {
						//拿到Cookie中的seesionid并保存
						String sessionid = conn.getHeaderField("Set-Cookie");
						// Takes the value of the first cookie pair, for example "SID=ab12; Path=/"
						// splits to "SID=ab12" and then to "ab12".
						String[] split1 = sessionid.split(";");

						String[] split2 = split1[0].split("=");

						mSessionId = split2[1];

						InputStream is = conn.getInputStream();
						mBitmap = BitmapFactory.decodeStream(is);
						is.close();
						Log.d(TAG, "bitmap:" + mBitmap);
						Message msg = handler.obtainMessage();
						msg.what = SUCCES;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						// Runs on success and on failure, so the connection is always released.
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	public void startLogin() {
		// The dialog is shown before validation, so each empty-field branch has to dismiss it
		// itself.
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		name = mEtName.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();
		String vfcode = mEtVfcode.getText().toString().trim();
		// Fields are checked in order (name, password, code), and only the first empty one is
		// reported.
		if (TextUtils.isEmpty(name)) {
			dismissLoadingDialog();
			ToastUtils.show(this, "请输入用户名");
		} else if (TextUtils.isEmpty(password)) {
			dismissLoadingDialog();
			ToastUtils.show(this, "请输入密码");

		} else if (TextUtils.isEmpty(vfcode)) {
			dismissLoadingDialog();
			ToastUtils.show(this, "请输入验证码");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", mSessionId);
			params.addBodyParameter("code", vfcode);
			params.addBodyParameter("password", password);
			params.addBodyParameter("username", name);
			Log.d(TAG, "username:" + name);
			HttpUtils.send(HttpMethod.POST,
					UrlConstants.LOGIN, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(IOException exception, String msg) {
							Log.d(TAG, "Failure");
							dismissLoadingDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (response != null) {
								Log.d(TAG, "response:" + response.result);
								try {
									// Exceptions thrown while parsing, such as malformed JSON, end
									// up in this catch, which shows a failure toast and refreshes
									// the code.
									resolveResult(response.result);
								} catch (Exception e) {
									dismissLoadingDialog();
									ToastUtils.show(LoginActivity.this, "登录失败");
									getVfFromNet();
								}
							} else {
								dismissLoadingDialog();
							}
						}
					});
		}

	}

	public void resolveResult(String result) {
		Gson gson = GsonUtil.createGson();
		LoginBean bean = gson.fromJson(result, LoginBean.class);
		if (bean != null) {
			// A code of "0" means the credentials were accepted. The loading dialog stays open
			// through the device upload, which dismisses it.
			if ("0".equals(bean.code)) {
				uploadDeviceMsg();

			} else {
				dismissLoadingDialog();
				ToastUtils.show(LoginActivity.this, bean.msg);
				getVfFromNet();
			}
		} else {
			dismissLoadingDialog();
			ToastUtils.show(LoginActivity.this, "登录失败");
			getVfFromNet();
		}
	}

	/**
	 * Second step of login. It must run after the server has accepted the credentials, because it
	 * reuses the same session id.
	 */
	private void uploadDeviceMsg() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", mSessionId);
		String imei = DeviceUtil.getInstance(this).getImei();
		Log.d(TAG, "imei:" + imei);

		String registrationID = JPushInterface.getRegistrationID(this
				.getApplicationContext());
		Log.d(TAG, "registrationID:" + registrationID);

		// If the push SDK has no id yet, the last id cached under "qtzxRegistrationID" is used
		// instead. A fresh id overwrites that cache.
		if (TextUtils.isEmpty(registrationID)) {
			registrationID = CacheUtils.getString(this, "qtzxRegistrationID");
			Log.d(TAG, "registrationID2:" + registrationID);
		} else {
			CacheUtils.setString(this, "qtzxRegistrationID", registrationID);
		}

		// iden = imei#registrationID
		String iden = imei + "#" + registrationID;
		Log.d(TAG, "iden:" + iden);
		params.addBodyParameter("iden", iden);
		params.addBodyParameter("type", "1");

		String version = DeviceUtil.getInstance(this).getVersion_Release();
		params.addBodyParameter("version", version);
		String info = DeviceUtil.getInstance(this).getDeviceMsg2();
		params.addBodyParameter("info", info);

		HttpUtils.send(HttpMethod.POST,
				UrlConstants.UPLOADDEVICEINFO_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(IOException exception, String msg) {
						Log.d(TAG, "Failure");
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						if (response != null) {
							Log.d(TAG, "response2222:" + response.result);
							Gson gson = GsonUtil.createGson();
							LoginBean bean = null;
							try {
								bean = gson.fromJson(response.result,
										LoginBean.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The next three else branches all end the same way: a toast and a
							// fresh code image, because the old code has been used.
							if (bean != null) {
								if (bean.result) {
									CacheUtils.setString(LoginActivity.this,
											"sessionid", mSessionId);
									CacheUtils.setString(LoginActivity.this,
											"phonenumber", name);
									// The gesture-reset flow is handled first and returns, so mId
									// is ignored in that case.
									if (mFivetimes) {
										Intent intent = new Intent(
												LoginActivity.this,
												SetGesturePasswordActivity.class);
										intent.putExtra("is_fgssps", "yes");
										startActivity(intent);
										finish();
										return;
									}

									if (mId != null) {
										// 需要到产品详情
										Intent intent = new Intent(
												LoginActivity.this,
												InvestDetail2Activity.class);
										intent.putExtra("id", mId);
										intent.putExtra("productType",
												mProductType);
										startActivity(intent);
										finish();

									} else {
										// 不需要到产品详情
										Intent intent = new Intent();

										// Returns to the caller with SUCCESS_RESULTCODE, so a
										// screen that opened login for a result can refresh.
										LoginActivity.this.setResult(MyConstants.SUCCESS_RESULTCODE,
												intent);
										finish();
									}
								} else {
									ToastUtils.show(LoginActivity.this, "登录失败");
									getVfFromNet();
								}
							} else {
								ToastUtils.show(LoginActivity.this, "登录失败");
								getVfFromNet();
							}
						} else {
							ToastUtils.show(LoginActivity.this, "登录失败");
							getVfFromNet();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			this.finish();
			break;
		case R.id.login_validate2:
			getVfFromNet();
			break;
		case R.id.login_tv1:
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before login so the toasts and the dialog are not covered.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mTvlogin.getApplicationWindowToken(), 0);
			}
			startLogin();
			break;
		case R.id.login_forgetpassword:
			Intent intent = new Intent(this, ForgetPwActivity.class);
			startActivity(intent);
			break;
		case R.id.login_toregist:
			Intent intent2 = new Intent(this, RegistActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("LoginActivity", "destroy");
		ActivityUtil.removeActivity(this);
	}

	/**
	 * The guard makes repeated calls harmless; several failure paths call this after it has
	 * already been dismissed.
	 */
	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}

/*
 * Recharges the user's account through the mobile pay classes. On create it POSTs the cached
 * sessionid and fills in the bound bank card, the available balance and the card info. The confirm
 * button POSTs the typed amount, and the code from a true reply goes to MobileSecurePayer.payAuth
 * together with mHandler and message id 1. The pay result string comes back through that handler,
 * which reads ret_code and either opens the success dialog or shows an alert. The success dialog's
 * two buttons reuse this activity's onClick to return to MainActivity after a pageid is stored in
 * the cache.
 */
package com.bririria.financeapp.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bririria.financeapp.bean.RechargeBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.pay.BaseHelper;
import com.bririria.financeapp.pay.MobileSecurePayer;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "RechargeActivity";
	private RelativeLayout mRlback;
	private TextView mTvyhk;
	private TextView mTvyue;
	private EditText mEtczje;
	private TextView mTvqrcz;
	private TextView mTvxets;
	/**
	 * Built during field initialization, so it exists before any payAuth call. The no-argument
	 * Handler binds to the constructing thread's Looper, here the main thread, so handleMessage
	 * may update views.
	 */
	private Handler mHandler = createHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
		initData();
		initEvent();
	}

	public void initView() {

		mRlback = (RelativeLayout) findViewById(R.id.recharge_back);
		mTvyhk = (TextView) findViewById(R.id.recharge_tv_yhk);
		mTvyue = (TextView) findViewById(R.id.recharge_tv_yue1);
		mEtczje = (EditText) findViewById(R.id.recharge_et1);
		mTvqrcz = (TextView) findViewById(R.id.recharge_tv_qrcz);
		mTvxets = (TextView) findViewById(R.id.recharge_text);
	}

	public void initData() {
		String sessionid = CacheUtils.getString(RechargeActivity.this, "sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHTORECHARGE_URL, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(IOException arg0, String msg) {
				Log.d(TAG, "onFailure:"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response!=null) {
					Log.d(TAG, "response:"+response.result);
					resolveResult(response.result);
				}
			}
		});
	}
	public void resolveResult(String json){
		Gson gson = GsonUtil.createGson();
		RechargeBean bean = gson.fromJson(json, RechargeBean.class);
		// Labels change only when the bean parses and result is true; otherwise they keep their
		// layout text.
		if (bean!=null) {
			if (bean.result) {
				String bankName = bean.bankName;
				String cardno = bean.cardno;//尾号
				String amount = bean.amount;//可用余额
				String bankCardInfo = bean.bankCardInfo;//银行卡片信息
				// A bankName of ICBC with cardno 1234 shows as ICBC(尾号1234).
				mTvyhk.setText(bankName+"(尾号"+cardno+")");
				mTvyue.setText(amount);
				mTvxets.setText("手续费0元("+bankCardInfo+")");
			}
		}
	}
	public void initEvent() {
		mRlback.setOnClickListener(this);
		mTvqrcz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_back:
			finish();
			break;
		case R.id.recharge_tv_qrcz:
			doRecharge();
			break;
		// These two ids belong to the success dialog's view, not the activity layout;
		// showSuccDialog registers this activity as their click listener.
		case R.id.dialog_success_tv1:// 立即投资
			Intent intent1 = new Intent(this, MainActivity.class);
			// pageid is written before startActivity, so the cached value matches the button
			// pressed: 2 here, 3 for the account button.
			CacheUtils.setString(this, "pageid", "2");
			startActivity(intent1);
			break;
		case R.id.dialog_success_tv2:// 查看账户
			Intent intent2 = new Intent(this, MainActivity.class);
			CacheUtils.setString(this, "pageid", "3");
			startActivity(intent2);
			break;
		}
	}
	public void doRecharge(){
		String sessionid = CacheUtils.getString(RechargeActivity.this, "sessionid", null);
		// The amount is sent as the trimmed field text, unparsed.
		String amount = mEtczje.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("stype", "ANDROID_PAY");
		params.addQueryStringParameter("amount", amount);
		HttpUtils.send(HttpMethod.POST, UrlConstants.LLPAY_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				Log.d(TAG, "doRechargeFailure:"+msg);
				ToastUtils.show(RechargeActivity.this, "验证码发送失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo!=null) {
					Log.d(TAG, "doRechargeresult received");
					Gson gson = GsonUtil.createGson();
					LoginBean bean = gson.fromJson(responseInfo.result, LoginBean.class);
					if (bean!=null) {
						if (bean.result) {
							String code = bean.code;
							Log.d(TAG, "code received");
							MobileSecurePayer msp = new MobileSecurePayer();
							// The message id 1 passed here must match the case handled in
							// createHandler; the pay result reaches the handler as a String in
							// msg.obj.
							msp.payAuth(code, mHandler, 1, RechargeActivity.this,false);
						}else {
							// A false result toasts the server's msg; a null bean does nothing.
							ToastUtils.show(RechargeActivity.this, bean.msg);
						}
						
					}
				}
			}
		});
	}

	private Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {

				// Cast before the switch for every message, so anything posted to this handler
				// must carry a String or null in obj.
				String strRet = (String) msg.obj;

				switch (msg.what) {

				case 1: {
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					// optString returns an empty string for a missing key, so a reply without
					// ret_code falls to the last branch and shows the alert with an empty code.
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					// 支付成功
					if ("0000".equals(retCode)) {
						showSuccDialog();
					} else if ("2008".equals(retCode))//处理中
					{
						String resulPay = objContent.optString("result_pay");
						// In this branch the dialog appears only when result_pay equals
						// PROCESSING, ignoring case; any other value shows nothing.
						if ("PROCESSING".equalsIgnoreCase(resulPay)) {
							BaseHelper.showDialog(RechargeActivity.this,
									"提示",objContent.optString("ret_msg") + "交易状态码："
											+ retCode
											,android.R.drawable.ic_dialog_alert);
						} 
					} else {
						BaseHelper.showDialog(
								RechargeActivity.this,
								"提示",
								retMsg+"，"+"交易状态码:" + retCode,
								android.R.drawable.ic_dialog_alert);
					}
				}
					break;
				default:
					break;
				}
				// Message ids other than 1 skip the switch and only reach the base handler.
				super.handleMessage(msg);
			}
		};
	}
	public void showSuccDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RechargeActivity.this);
		View view = View.inflate(RechargeActivity.this,
				R.layout.dialog_regist_success, null);
		TextView mMsg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView mSafetyCert = (TextView) view.findViewById(R.id.dialog_success_tv1);
		TextView mCheckAcc = (TextView) view.findViewById(R.id.dialog_success_tv2);
		mMsg.setText("恭喜您,充值成功");
		mSafetyCert.setText("立即投资");
		mCheckAcc.setText("查看账户");

		// Both buttons route to this activity's onClick, where their ids start MainActivity.
		mSafetyCert.setOnClickListener(this);
		mCheckAcc.setOnClickListener(this);

		AlertDialog dialog = builder.create();
		dialog.show();
		// The custom view is set on the window after show(), because AlertDialog installs its own
		// layout when first shown and would replace a view set earlier.
		dialog.getWindow().setContentView(view);
	}

}

/*
 * Runs the identity and bank-card binding screen: it pre-fills the form from the server, lets the
 * user pick a bank, province and city from drop-down lists, submits the binding and shows the
 * final result. onCreate reads optional "bankid"/"bankName" extras, and a non-null bankid switches
 * both the pre-fill request and the submit request to the existing-card variants. Network
 * callbacks fill the shared mBankList, mProvinceList and mCityList. PopupAdapter reads whichever
 * list mCurrentStatus selects, so the status must be set before a popup opens. A successful submit
 * hands the server's code to MobileSecurePayer.payAuth, and the reply comes back through mHandler,
 * which decides whether the success dialog with its recharge and withdrawal buttons appears.
 */
package com.bririria.financeapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.BankBean;
import com.bririria.financeapp.bean.CityBean;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.bean.ProvinceBean;
import com.bririria.financeapp.bean.RegistBean;
import com.bririria.financeapp.bean.SafetyCfBean;
import com.bririria.financeapp.bean.SafetyCfBean2;
import com.bririria.financeapp.bean.SafetyCfBean3;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.pay.BaseHelper;
import com.bririria.financeapp.pay.MobileSecurePayer;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DensityUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SafetyCertificateAcitivity extends BaseActivity implements
		View.OnClickListener { // 调用后台接口之后，页面显示相关附值控件
	protected static final String TAG = "SafetyCertificateAcitivity";

	private Dialog mDialog; // dialog

	private TextView mTvBtm; // 立即验证

	private EditText mEtkhxm; // 开户姓名

	private EditText mEtsfzh; // 身份证号

	private EditText mEtyhkh; // 银行卡号

	private EditText mEtzhmc; // 支行名称

	private EditText mEtjymm; // 交易密码

	private EditText mEtqrmm; // 确认密码

	private TextView mTvkhyh; // 开户银行

	private TextView mTvyhwds; // 银行网点省份

	private TextView mTvyhwdshi; // 银行网点城市

	private RelativeLayout mIv2; // 银行网点省份

	private RelativeLayout mIv3; // 银行网点省市

	private RelativeLayout mIv1; // 开户银行

	private RelativeLayout mRlzhmc; // 支行名称

	private RelativeLayout mRlyhwd; // 银行网点

	private RelativeLayout mRljymm; // 交易密码

	private RelativeLayout mRlqrmm; // 确认密码

	private RelativeLayout mRlbig1; // 开户银行弹窗的锚点

	private RelativeLayout mRlbig2; // 银行网点省份弹窗的锚点

	private RelativeLayout mRlbig3; // 银行网点城市弹窗的锚点

	/**
	 * The one popup currently on screen; dismisspw sets it back to null after closing it.
	 */
	private PopupWindow pw;

	/**
	 * KHYH, YHWDS and YHWDS2 are the possible values of mCurrentStatus. They pick the bank list,
	 * the province list or the city list for the popup, its adapter and the address response
	 * parser.
	 */
	private static final int KHYH = 0x01;

	private static final int YHWDS = 0x02;

	private static final int YHWDS2 = 0x03;

	private RelativeLayout mRlback; // 返回

	/**
	 * Network callbacks replace this list wholesale. It stays null until the first response, and
	 * PopupAdapter treats null as zero rows.
	 */
	private List<BankBean> mBankList;

	private List<ProvinceBean> mProvinceList;

	/**
	 * Filled only when a getBankAddrFromNet response arrives while mCurrentStatus is YHWDS2.
	 */
	private List<CityBean> mCityList;

	/**
	 * Loaded from CacheUtils in initData with a null default. Several request methods read the
	 * cache again into a local of the same name instead of using this field.
	 */
	private String sessionid; // sessionid

	/**
	 * Written by onClick before each popup opens, and moved from YHWDS to YHWDS2 after a province
	 * is picked. getBankAddrFromNet reads it when the response arrives, not when the request is
	 * sent.
	 */
	private int mCurrentStatus = KHYH; // 默认走开户银行

	/**
	 * Taken from the "bankid" extra. When it is non-null, initData and the submit button both take
	 * the existing-card path.
	 */
	private String mBankId; // 银行id

	private String mBankName; // bankName

	/**
	 * When the pre-fill sets this field or mIdNo, the new-user submit sends the stored value
	 * instead of the text in the disabled field.
	 */
	private String mRealName; // 真实姓名

	private String mIdNo; // 身份证号

	private boolean isOldUser = false;

	private boolean isOldbdNewCard = false; // 是否有被绑定过的身份证号或者姓名

	/**
	 * The back_code of the bank picked in the popup, sent as "bank_code". It stays null until a
	 * bank is picked.
	 */
	private String mBack_code;

	/**
	 * Id of the picked province as a string. For example, picking a ProvinceBean with id 11 gives
	 * "11", which is used as the areaid query for the city list.
	 */
	private String mAreaid;

	private String provincename;

	private boolean isHasPhoneNum = false;

	private String cityname;

	/**
	 * Stays 0 until a city is picked. newUserSubmit sends it as the string "0" in that case.
	 */
	private int cityId;

	/**
	 * Kept so that the dialog's two buttons, handled in onClick, can dismiss it before leaving the
	 * screen.
	 */
	private AlertDialog mSuccDialog; // 认证成功的对话框

	/**
	 * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * that constructs the activity.
	 */
	private Handler mHandler = createHandler(); // 连连支付验证

	private Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj is expected to hold the reply as a JSON string, which
				// BaseHelper.string2JSON parses.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// 1 is the same what value that both submit paths pass to payAuth; any other what
				// is ignored.
				case 1:
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					// Only a ret_code of "0000" leads to the success dialog.
					if ("0000".equals(retCode)) {
						showSuccDialog();
					} else if ("2008".equals(retCode)) {
						String resulPay = objContent.optString("result_pay");
						if ("PROCESSING"
								.equalsIgnoreCase(resulPay)) {
							BaseHelper.showDialog(SafetyCertificateAcitivity.this,
									"提示",
									objContent.optString("ret_msg") + "交易状态码："
											+ retCode,
									android.R.drawable.ic_dialog_alert);
						}
					} else {
						// failed
						BaseHelper.showDialog(SafetyCertificateAcitivity.this,
								"提示", retMsg + "，交易状态码:" + retCode,
								android.R.drawable.ic_dialog_alert);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * The extras are read before initData because initData branches on mBankId. initView runs
	 * first because the network callbacks write into the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety_certificate);
		Intent intent = getIntent();
		mBankId = intent.getStringExtra("bankid");
		mBankName = intent.getStringExtra("bankName");
		initView();
		initData();
		initEvent();
	}

	/**
	 * Only the three drop-down arrows get their listener here; initEvent wires the submit and back
	 * buttons, and onClick dispatches all of them by view id.
	 */
	public void initView() {
		mTvBtm = (TextView) findViewById(R.id.safety_certificate_tv_btm); // 底部立即认证按钮
		mRlback = (RelativeLayout) findViewById(R.id.safety_certificate_back); // 返回
		mEtkhxm = (EditText) findViewById(R.id.safety_certificate_et_khxm);
		mEtsfzh = (EditText) findViewById(R.id.safety_certificate_et_sfzh);
		mTvkhyh = (TextView) findViewById(R.id.safety_certificate_et_khyh);
		mEtyhkh = (EditText) findViewById(R.id.safety_certificate_et_yhkh);
		mEtzhmc = (EditText) findViewById(R.id.safety_certificate_et_zhmc);
		mTvyhwds = (TextView) findViewById(R.id.safety_certificate_et_yhwd); // 银行网点所在省份
		mTvyhwdshi = (TextView) findViewById(R.id.safety_certificate_et_yhwdshi); // 银行网点所在市
		mEtjymm = (EditText) findViewById(R.id.safety_certificate_et_jymm);
		mEtqrmm = (EditText) findViewById(R.id.safety_certificate_et_qrmm);
		mIv1 = (RelativeLayout) findViewById(R.id.safety_certificate_iv_xl); // 选择开户银行
																				// 向下的箭头
		mIv2 = (RelativeLayout) findViewById(R.id.safety_certificate_iv_xl1); // 银行网点的箭头
		mIv3 = (RelativeLayout) findViewById(R.id.safety_certificate_iv_xl2); // 银行网点的市
		mRlbig1 = (RelativeLayout) findViewById(R.id.safety_certificate_iv_xl_rl); // 大的箭头
		mRlbig2 = (RelativeLayout) findViewById(R.id.safety_certificate_iv_xl1_rl); // 大的箭头
		mRlbig3 = (RelativeLayout) findViewById(R.id.safety_certificate_iv_xl2_rl); // 大的箭头
		mRlzhmc = (RelativeLayout) findViewById(R.id.safety_certificate_rl_zhmc); // 支行名称
																					// 布局
		mRlyhwd = (RelativeLayout) findViewById(R.id.safety_certificate_rl_yhwd); // 银行网点
																					// 布局
		mRljymm = (RelativeLayout) findViewById(R.id.safety_certificate_rl_jymm); // 交易密码
		mRlqrmm = (RelativeLayout) findViewById(R.id.safety_certificate_rl_qrmm); // 确认密码

		mIv1.setOnClickListener(this);
		mIv2.setOnClickListener(this);
		mIv3.setOnClickListener(this);
	}

	public void initData() {
		// This progress dialog is closed by whichever pre-fill callback runs, through
		// dismissLoadingDialog.
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		sessionid = CacheUtils.getString(SafetyCertificateAcitivity.this, "sessionid",
				null);

		// A card id from the caller means an existing card is being bound, so the card-specific
		// pre-fill is requested; otherwise the new-user pre-fill is requested.
		if (mBankId != null) {

			getUserDataFromNet1(); // 老用户绑新卡按钮点击进去的
		} else {

			getUserDataFromNet2(); // 新用户
		}

		// Sent in parallel with the pre-fill request. mCurrentStatus is still KHYH here, so the
		// response is parsed as provinces.
		getBankAddrFromNet();

	}

	/**
	 * One endpoint serves both provinces and cities, depending on areaid. The response is parsed
	 * as a CityBean list when mCurrentStatus is YHWDS2 and as a ProvinceBean list otherwise, and
	 * is copied into a new ArrayList. A failure only logs, leaving the previous list in place.
	 */
	public void getBankAddrFromNet() { // 银行网点省市数据
		String uri = UrlConstants.BANKGETTENPAYPROVINCE_URL + "/?areaid=" + mAreaid
				+ "&&type=lianlian&&sessionId=" + sessionid;
		HttpUtils.send(HttpMethod.GET, uri, new RequestCallBack<String>() {

			@Override
			public void onFailure(IOException arg0, String strMsg) {
				Log.d(TAG, "bankaddrfail:" + strMsg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response != null) {
					Log.d(TAG, "bankaddr:" + response.result);
					Gson gson = GsonUtil.createGson();
					// The status is checked at response time, so a popup opened between request
					// and response can change which list is filled.
					if (mCurrentStatus == YHWDS2) {
						mCityList = new ArrayList<CityBean>();
						Type type = new TypeToken<LinkedList<CityBean>>() {
						}.getType();
						LinkedList<CityBean> resources = gson.fromJson(
								response.result, type);
						for (CityBean cityBean : resources) {
							mCityList.add(cityBean);
						}
					} else {

						mProvinceList = new ArrayList<ProvinceBean>();
						Type type = new TypeToken<LinkedList<ProvinceBean>>() {
						}.getType();
						LinkedList<ProvinceBean> resources = gson.fromJson(
								response.result, type);
						for (ProvinceBean provinceBean : resources) {
							mProvinceList.add(provinceBean);
						}
					}

				}
			}
		});
	}

	/**
	 * 新用户
	 */
	private void getUserDataFromNet2() {

		// New-user pre-fill. When the server supplies a name or id number, the matching field is
		// locked and the value is kept for submit. Empty drawPwd hides both password rows. The
		// banks array becomes mBankList, and a missing array gives an empty list.
		RequestParams params = new RequestParams();
		String sessionid = CacheUtils.getString(SafetyCertificateAcitivity.this,
				"sessionid", null);
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHTOSECURITY_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							Log.d(TAG, "response44:" + response.result);
							// Closes the initData progress dialog before parsing, so an early
							// return on a null bean still leaves no spinner.
							dismissLoadingDialog();
							Gson gson = GsonUtil.createGson();

							SafetyCfBean3 bean = gson.fromJson(response.result,
									SafetyCfBean3.class);
							if (bean == null) {
								return;
							}
							String realNameVo = bean.realNameVo;
							if (realNameVo != null) {
								mEtkhxm.setText(realNameVo);
								mEtkhxm.setEnabled(false);
								mRealName = realNameVo;

								mEtkhxm.setBackgroundColor(getResources()
										.getColor(R.color.white));
							}
							String idNoVo = bean.idNoVo;
							if (idNoVo != null) {
								mEtsfzh.setEnabled(false);
								mEtsfzh.setText(idNoVo);
								mIdNo = idNoVo;

								mEtsfzh.setBackgroundColor(getResources()
										.getColor(R.color.white));
							}

							String drawPwd = bean.drawPwd;
							// TextUtils.isEmpty treats null and "" alike, so either one hides the
							// password and confirmation rows.
							if (TextUtils.isEmpty(drawPwd)) {
								mRljymm.setVisibility(View.GONE);// 隐藏
								mRlqrmm.setVisibility(View.GONE);
							}

							mBankList = new ArrayList<BankBean>();
							List<SafetyCfBean3.Bank> banks = bean.banks;

							// The null check in the loop condition turns a missing banks array
							// into an empty mBankList, so the bank popup opens with no rows.
							for (int x = 0; banks != null && x < banks.size(); x++) {
								BankBean bankBean = new BankBean();
								SafetyCfBean3.Bank bank = banks.get(x);
								bankBean.id = bank.id;
								bankBean.back_code = bank.back_code;
								bankBean.back_name = bank.back_name;

								mBankList.add(bankBean);
							}
						}
					}

					@Override
					public void onFailure(IOException arg0, String arg1) {
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Existing-card pre-fill. It sends the session and the caller's card id, and hands a non-null
	 * SafetyCfBean2 to toShow.
	 */
	private void getUserDataFromNet1() { // 老用户绑新卡按钮点击进去的
		RequestParams params = new RequestParams();
		String sessionid = CacheUtils.getString(SafetyCertificateAcitivity.this,
				"sessionid", null);
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("bankcardid", mBankId);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHTOBINGCARD_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							Log.d(TAG, "response33:" + response.result);
							dismissLoadingDialog();
							Gson gson = GsonUtil.createGson();

							SafetyCfBean2 bean = gson.fromJson(response.result,
									SafetyCfBean2.class);
							if (bean != null) {
								toShow(bean);
							}
						}
					}

					@Override
					public void onFailure(IOException arg0, String arg1) {
						dismissLoadingDialog();
					}
				});

	}

	/**
	 * Locks name, id number, bank and card number with the server's display values and disables
	 * the bank drop-down. The branch and bank-network rows are hidden because oldUserSubmit2 sends
	 * only sessionId and bankcardid. mRealName and mIdNo are not set on this path.
	 */
	private void toShow(SafetyCfBean2 bean) {

		String realNameVo = bean.realNameVo; // 真实姓名加*

		String idNoVo = bean.idNoVo; // 身份证

		String bankNameVo = bean.bankNameVo; // 银行名称

		String cardnoVo = bean.cardnoVo; // 银行卡号加*

		String drawPwd = bean.drawPwd; // 交易密码

		String bankcardid = bean.bankcardid; // 传递过来的参数

		mEtkhxm.setEnabled(false);
		mEtkhxm.setText(realNameVo); // 真实姓名
		mEtkhxm.setTextColor(getResources().getColor(R.color.black_invest));
		mEtkhxm.setBackgroundColor(getResources().getColor(R.color.white));

		mEtsfzh.setEnabled(false);
		mEtsfzh.setText(idNoVo); // 身份证号
		mEtsfzh.setTextColor(getResources().getColor(R.color.black_invest));
		mEtsfzh.setBackgroundColor(getResources().getColor(R.color.white));

		mTvkhyh.setEnabled(false);
		mTvkhyh.setText(bankNameVo); // 开户银行
		// Making the arrow container unclickable and invisible keeps the bank popup from opening
		// over the fixed bank name.
		mIv1.setClickable(false);
		mTvkhyh.setTextColor(getResources().getColor(R.color.black_invest));
		mRlbig1.setBackgroundColor(getResources().getColor(R.color.white));
		mIv1.setVisibility(View.INVISIBLE);

		mEtyhkh.setEnabled(false);
		mEtyhkh.setText(cardnoVo); // 银行卡号
		mEtyhkh.setTextColor(getResources().getColor(R.color.black_invest));
		mEtyhkh.setBackgroundColor(getResources().getColor(R.color.white));

		if (TextUtils.isEmpty(drawPwd)) {
			mRljymm.setVisibility(View.GONE);// 隐藏
			mRlqrmm.setVisibility(View.GONE);
		}

		mRlzhmc.setVisibility(View.GONE); // 隐藏 支行名称
		mRlyhwd.setVisibility(View.GONE); // 隐藏 银行网点
	}

	/**
	 * Loads the bank list from its own endpoint as BankBean items, replacing mBankList on success.
	 * A failure only logs.
	 */
	public void getBankDataFromNet() {
		String uri = UrlConstants.GETBANKS_URL + "/" + "?sessionId=" + sessionid;
		HttpUtils.send(HttpMethod.GET, uri, new RequestCallBack<String>() {

			@Override
			public void onFailure(IOException arg0, String strMsg) {
				Log.d(TAG, "bankfail:" + strMsg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response != null) {
					Log.d(TAG, "banksucc:" + response.result);
					mBankList = new ArrayList<BankBean>();
					Gson gson = GsonUtil.createGson();
					Type type = new TypeToken<LinkedList<BankBean>>() {
					}.getType();
					LinkedList<BankBean> resources = gson.fromJson(
							response.result, type);
					for (BankBean bankBean : resources) {
						mBankList.add(bankBean);
					}
				}
			}
		});
	}

	/**
	 * Pre-fill through the security endpoint. Result 0 shows the data, result 1 toasts that the
	 * user is already verified, and anything else, including a null bean, toasts a login timeout.
	 */
	public void getUserDataFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("bankcardid", mBankId);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GAINSECURITY_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException arg0, String getFailmsg) {

						Log.d(TAG, "onFailure:" + getFailmsg);
						dismissLoadingDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						if (response != null) {
							Log.d(TAG, "getresponse:" + response.result);
							dismissLoadingDialog();
							Gson gson = GsonUtil.createGson();

							SafetyCfBean bean = gson.fromJson(response.result,
									SafetyCfBean.class);

							if (bean != null && bean.result == 0) { // 显示接口绑定数据
								// Both extras present means an existing card: every identity and
								// card field is locked, using mBankName for the bank, and the
								// branch and network rows are hidden, as in toShow.
								if (mBankId != null && mBankName != null) {
									isOldUser = true; // 老用户绑新卡
									String realNameVo = bean.realNameVo;
									mEtkhxm.setEnabled(false);
									mEtkhxm.setText(realNameVo); // 真实姓名
									mEtkhxm.setTextColor(getResources()
											.getColor(R.color.black_invest));
									mEtkhxm.setBackgroundColor(getResources()
											.getColor(R.color.white));

									String idNoVo = bean.idNoVo;
									mEtsfzh.setEnabled(false);
									mEtsfzh.setText(idNoVo); // 身份证号
									mEtsfzh.setTextColor(getResources()
											.getColor(R.color.black_invest));
									mEtsfzh.setBackgroundColor(getResources()
											.getColor(R.color.white));

									mTvkhyh.setEnabled(false);
									mTvkhyh.setText(mBankName); // 开户银行
									mIv1.setClickable(false);
									mTvkhyh.setTextColor(getResources()
											.getColor(R.color.black_invest));
									mTvkhyh.setBackgroundColor(getResources()
											.getColor(R.color.white));

									String cardnoVo = bean.cardnoVo;
									mEtyhkh.setEnabled(false);
									mEtyhkh.setText(cardnoVo); // 银行卡号
									mEtyhkh.setTextColor(getResources()
											.getColor(R.color.black_invest));
									mEtyhkh.setBackgroundColor(getResources()
											.getColor(R.color.white));

									if (TextUtils.isEmpty(bean.drawPwd)) { // 交易密码

										mRljymm.setVisibility(View.GONE);// 隐藏
										mRlqrmm.setVisibility(View.GONE);
									}

									mRlzhmc.setVisibility(View.GONE); // 隐藏 支行名称
									mRlyhwd.setVisibility(View.GONE); // 隐藏 银行网点
								} else {
									String realNameVo = bean.realNameVo;
									if (realNameVo != null) {
										mEtkhxm.setText(realNameVo);
										mEtkhxm.setEnabled(false);
										// The field shows realNameVo, while mRealName keeps
										// bean.realName, and the submit methods send mRealName
										// instead of the field text. mIdNo below follows the same
										// pattern.
										mRealName = bean.realName;
										mEtkhxm.setBackgroundColor(getResources()
												.getColor(R.color.white));
									}
									String idNoVo = bean.idNoVo;
									if (idNoVo != null) {
										mEtsfzh.setEnabled(false);
										mEtsfzh.setText(idNoVo);
										mIdNo = bean.idNo;
										mEtsfzh.setBackgroundColor(getResources()
												.getColor(R.color.white));
									}

									String phoneVo = bean.phone;
									Log.d(TAG, "phoneVo:" + phoneVo);
									if (phoneVo != null) {
										isHasPhoneNum = true;
									}

									// isOldbdNewCard becomes true when any one of name, id number
									// or phone came back non-null.
									if (realNameVo != null || idNoVo != null
											|| phoneVo != null) {
										isOldbdNewCard = true;

									}

								}
							} else if (bean != null && bean.result == 1) { // 已绑卡
								ToastUtils.show(SafetyCertificateAcitivity.this,
										"您已通过认证,不能再添加");

							} else { // 用户未登录 超时重新登录
								ToastUtils.show(SafetyCertificateAcitivity.this,
										"登录超时,请重新登录");
							}

						}

					}

				});

	}

	public void initEvent() {
		// The success dialog's buttons are wired separately in showSuccDialog, and share the same
		// onClick.
		mTvBtm.setOnClickListener(this); // 绑定新卡的监听
		mRlback.setOnClickListener(this); // 返回
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safety_certificate_tv_btm: // 绑定新卡的监听
			// The same mBankId test as in initData, so the submit matches the pre-fill that was
			// loaded.
			if (mBankId == null) {
				newUserSubmit2();
			} else {
				oldUserSubmit2();
			}
			break;
		case R.id.safety_certificate_back: // 返回
			finish(); // 直接关闭此页面
			break;
		case R.id.safety_certificate_iv_xl: // 选择开户银行
			// The status must be set before showPopup, because the adapter and the item click
			// handler read it to choose the list.
			mCurrentStatus = KHYH;
			// 关闭输入法
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mRlbig1.getApplicationWindowToken(), 0);
			}
			showPopup(mRlbig1);
			break;
		case R.id.safety_certificate_iv_xl1: // 选择银行网点这一块的监听
			mCurrentStatus = YHWDS;
			showPopup(mRlbig2);
			break;
		case R.id.safety_certificate_iv_xl2: // 选择银行网点市的监听
			// Opening the city popup directly uses whatever mCityList holds; it stays null,
			// showing no rows, until a province has been picked.
			mCurrentStatus = YHWDS2;
			showPopup(mRlbig3);
			break;
		// Both success-dialog buttons start the next screen, dismiss mSuccDialog and finish this
		// activity, so back does not return to the form.
		case R.id.dialog_success_tv1:
			Intent intenttv1 = new Intent(this, RechargeActivity.class);
			startActivity(intenttv1);
			mSuccDialog.dismiss();
			this.finish();
			break;
		case R.id.dialog_success_tv2:
			Intent Intenttv2 = new Intent(this, GetMoneyActivity.class);
			startActivity(Intenttv2);
			mSuccDialog.dismiss();
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * New-user submit. Name and id number come from the pre-filled values when present and
	 * otherwise from the fields, and everything else is read from the form. When the server
	 * accepts the request, its code goes to payAuth; when it rejects it, bean.msg is toasted, and
	 * a transport failure toasts a fixed message.
	 */
	private void newUserSubmit2() {
		String realName;
		if (mRealName != null) {
			realName = mRealName;
		} else {
			realName = mEtkhxm.getText().toString().trim();// 真实姓名
		}
		String sfzhNumber; // 身份证号
		if (mIdNo != null) {
			sfzhNumber = mIdNo;
		} else {
			sfzhNumber = mEtsfzh.getText().toString().trim();
		}
		String yhkhNumber = mEtyhkh.getText().toString().trim();// 银行卡号
		String password = mEtjymm.getText().toString().trim();// 交易密码
		String cfpassword = mEtqrmm.getText().toString().trim();// 二次确认密码
		String branchbankname = mEtzhmc.getText().toString().trim();// 专用 支行名称

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("idNo", sfzhNumber);
		params.addQueryStringParameter("realName", realName);

		params.addQueryStringParameter("card_no", yhkhNumber);
		params.addQueryStringParameter("bank_code", mBack_code);
		params.addQueryStringParameter("branchbankname", branchbankname);
		// Province and city are sent by name only here. newUserSubmit also sends their ids.
		params.addQueryStringParameter("proname", provincename);
		params.addQueryStringParameter("cityname", cityname);
		params.addQueryStringParameter("dealpwd", password);
		params.addQueryStringParameter("tdealpwd", cfpassword);

		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHDOSECURITY_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException arg0, String arg1) {
						ToastUtils.show(SafetyCertificateAcitivity.this, "认证失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							Log.d(TAG, "response:" + response.result);
							dismissLoadingDialog();
							Gson gson = GsonUtil.createGson();

							LoginBean bean = gson.fromJson(response.result,
									LoginBean.class);
							if (bean != null) {
								// A true result does not finish the binding by itself: the code is
								// passed to payAuth together with mHandler and what value 1, and
								// the outcome arrives later in handleMessage.
								if (bean.result) {
									String code = bean.code;
									MobileSecurePayer msp = new MobileSecurePayer();
									msp.payAuth(code, mHandler,
											1,
											SafetyCertificateAcitivity.this, false);

								} else {
									ToastUtils.show(SafetyCertificateAcitivity.this,
											bean.msg);
								}
							}

						}
					}
				});

	}

	/**
	 * Existing-card submit. It sends only the session and card id, then follows the same payAuth
	 * hand-off as newUserSubmit2.
	 */
	private void oldUserSubmit2() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("bankcardid", mBankId);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHDOBINGCARD_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException arg0, String arg1) {
						ToastUtils.show(SafetyCertificateAcitivity.this, "认证失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							Log.d(TAG, "response55:" + response.result);
							dismissLoadingDialog();

							Gson gson = GsonUtil.createGson();
							LoginBean bean = gson.fromJson(response.result,
									LoginBean.class);
							if (bean != null) {
								if (bean.result) {
									String code = bean.code;
									MobileSecurePayer msp = new MobileSecurePayer();
									msp.payAuth(code, mHandler,
											1,
											SafetyCertificateAcitivity.this, false);

								} else {
									ToastUtils.show(SafetyCertificateAcitivity.this,
											bean.msg);
								}
							}

						}
					}
				});

	}

	/**
	 * 弹窗 popup
	 * 
	 * @param v 弹窗显示在其下方的控件
	 */
	private void showPopup(View v) {
		// A new ListView and PopupAdapter are built on every call. The item click uses the row
		// position directly against the list that mCurrentStatus selects: a province stores its id
		// and name and loads cities, a city stores its name and id, and a bank stores back_code
		// and shows its name.
		View view = View.inflate(this, R.layout.item_popup, null);
		ListView lv = (ListView) view.findViewById(R.id.item_popup_lv);
		PopupAdapter adapter = new PopupAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mCurrentStatus == YHWDS) {
					ProvinceBean provinceBean = mProvinceList.get(position);
					int id2 = provinceBean.id;
					mAreaid = "" + id2;
					String name2 = provinceBean.name;
					provincename = provinceBean.name;
					mTvyhwds.setText(name2);
					// The status is advanced before the request so the response is parsed into
					// mCityList. For example, picking province id 11 sets mAreaid to "11" and
					// requests the cities for areaid 11.
					mCurrentStatus = YHWDS2;
					getBankAddrFromNet();
				} else if (mCurrentStatus == YHWDS2) {
					CityBean cityBean = mCityList.get(position);
					cityname = cityBean.name;
					cityId = cityBean.id;
					mTvyhwdshi.setText(cityname);
				} else {
					BankBean bankBean = mBankList.get(position);
					mBack_code = bankBean.back_code;
					String back_name = bankBean.back_name;
					mTvkhyh.setText(back_name);
				}
				dismisspw();
			}
		});

		// The popup matches the anchor's width, while its height is fixed at 200dp, converted to
		// pixels by DensityUtil.dip2px.
		int width = v.getWidth();

		int height = v.getHeight();

		pw = new PopupWindow(view, width, DensityUtil.dip2px(this, 200.0));
		pw.setOutsideTouchable(true); // 设置点击其他位置，pw消失
		// The transparent background goes with setOutsideTouchable so that a tap outside the popup
		// closes it.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景Drawable
		pw.showAsDropDown(v); // 显示在xxx下面
		pw.setFocusable(true);
		Log.d(TAG, "showPopup");
	}

	/**
	 * Closes the popup only if it is showing, and clears pw so later calls do nothing.
	 */
	public void dismisspw() {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			pw = null;
		}
	}

	/**
	 * Submits the full form to the direct-authorization endpoint with its own progress dialog.
	 * Unlike newUserSubmit2, it also sends the province id and city id, and a true RegistBean
	 * result opens the success dialog right away without payAuth.
	 */
	public void newUserSubmit() {
		String sessionid = CacheUtils.getString(SafetyCertificateAcitivity.this,
				"sessionid", null);
		String realName;
		if (mRealName != null) {
			realName = mRealName;
		} else {
			realName = mEtkhxm.getText().toString().trim();// 真实姓名
		}
		String sfzhNumber; // 身份证号
		if (mIdNo != null) {
			sfzhNumber = mIdNo;
		} else {
			sfzhNumber = mEtsfzh.getText().toString().trim();
		}
		String yhkhNumber = mEtyhkh.getText().toString().trim();// 银行卡号
		String password = mEtjymm.getText().toString().trim();// 交易密码
		String cfpassword = mEtqrmm.getText().toString().trim();// 二次确认密码
		String branchbankname = mEtzhmc.getText().toString().trim();// 专用 支行名称
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("realName", realName);
		params.addQueryStringParameter("idNo", sfzhNumber);
		params.addQueryStringParameter("bank_code", mBack_code);
		params.addQueryStringParameter("card_no", yhkhNumber);
		params.addQueryStringParameter("dealpwd", password);
		params.addQueryStringParameter("tdealpwd", cfpassword);
		params.addQueryStringParameter("branchbankname", branchbankname);
		params.addQueryStringParameter("ad_province", mAreaid);
		params.addQueryStringParameter("proname", provincename);
		// cityId is an int, so an unpicked city is sent as "0" rather than being left out.
		params.addQueryStringParameter("ad_city", cityId + "");
		params.addQueryStringParameter("cityname", cityname);
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		HttpUtils.send(HttpMethod.POST, UrlConstants.DOAUTHPAY_NEWUSERUNBIND_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException arg0, String strFailMsg) {
						dismissLoadingDialog();
						Log.d(TAG, "newUserSubmitFail:" + strFailMsg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						dismissLoadingDialog();
						if (response != null) {
							Log.d(TAG, "newUserSubmitSUCC:" + response.result);

							Gson gson = GsonUtil.createGson();
							RegistBean bean = gson.fromJson(response.result,
									RegistBean.class);
							if (bean.result) {
								showSuccDialog();
								ToastUtils.show(SafetyCertificateAcitivity.this,
										bean.msg);

							} else {
								ToastUtils.show(SafetyCertificateAcitivity.this,
										bean.msg);

							}

						}
					}
				});
	}

	/**
	 * Sends only the session and card id to the direct-authorization endpoint for existing cards;
	 * a true result opens the success dialog with the server message.
	 */
	public void oldUserSubmit() {
		String sessionid = CacheUtils.getString(SafetyCertificateAcitivity.this,
				"sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("bankcardid", mBankId);
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		HttpUtils.send(HttpMethod.POST, UrlConstants.DOAUTHPAY_OLDUSERUNBIND_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException arg0, String arg1) {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						if (response != null) {
							Log.d(TAG, "oldUserSubmitSUCC:" + response.result);

							Gson gson = GsonUtil.createGson();
							RegistBean bean = gson.fromJson(response.result,
									RegistBean.class);
							if (bean.result) {
								showSuccDialog();
								ToastUtils.show(SafetyCertificateAcitivity.this,
										bean.msg);

							} else {
								ToastUtils.show(SafetyCertificateAcitivity.this,
										bean.msg);
							}

						}
					}
				});
	}

	/**
	 * Builds the success dialog from a custom layout. Its two buttons use this activity as their
	 * listener, so onClick handles them by id.
	 */
	public void showSuccDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_regist_success, null);
		TextView mMsg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView mSafetyCert = (TextView) view.findViewById(R.id.dialog_success_tv1);
		TextView mCheckAcc = (TextView) view.findViewById(R.id.dialog_success_tv2);

		mMsg.setText("恭喜您,认证成功");
		mSafetyCert.setText("充值");
		mCheckAcc.setText("提现");
		mSafetyCert.setOnClickListener(this);
		mCheckAcc.setOnClickListener(this);

		AlertDialog dialog = ab.create();// 创建对话框
		// Stored before showing so onClick can dismiss it when a button is tapped.
		mSuccDialog = dialog;
		dialog.show();// 显示对话框
		// setContentView runs after show() so the custom view replaces the content the dialog sets
		// up when it is shown.
		dialog.getWindow().setContentView(view);
	}

	/**
	 * Checks for null and for a dialog that is not showing, so the several callbacks that call
	 * this need no coordination.
	 */
	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Reads the activity's lists live, choosing the list by mCurrentStatus; a null list gives a
	 * count of 0. Rows are addressed only by position, which the item click handler uses against
	 * the same list.
	 */
	public class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			int count = 0;

			if (mCurrentStatus == YHWDS) {
				if (mProvinceList != null) {
					Log.d(TAG, "mProvinceList.size:" + mProvinceList.size());
					count = mProvinceList.size();
				}
			} else if (mCurrentStatus == YHWDS2) {

				if (mCityList != null) {
					count = mCityList.size();
				}
			} else {
				if (mBankList != null) {
					count = mBankList.size();
				}
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is passed in and gets its label from the Holder stored in
		 * the tag; new rows are inflated and tagged once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(SafetyCertificateAcitivity.this,
						R.layout.item_popup_1, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.item_popup_1_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (mCurrentStatus == YHWDS) {
				ProvinceBean provinceBean = mProvinceList.get(position);
				String name2 = provinceBean.name;
				holder.tv1.setText(name2);
				Log.d(TAG, "银行网点:" + name2);
			} else if (mCurrentStatus == YHWDS2) {
				CityBean cityBean = mCityList.get(position);
				String name2 = cityBean.name;
				holder.tv1.setText(name2);
			} else {
				BankBean bankBean = mBankList.get(position);
				String back_name = bankBean.back_name;
				holder.tv1.setText(back_name);
			}
			return convertView;
		}

	}

	/**
	 * Caches the row's single label so recycled rows skip findViewById.
	 */
	class Holder {
		TextView tv1;
	}

}

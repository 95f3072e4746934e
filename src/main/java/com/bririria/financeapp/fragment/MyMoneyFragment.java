/*
 * Shows the signed-in user's wallet (name, phone, balance, frozen funds, amount due and total
 * assets) plus a daily sign-in widget, and routes taps to the recharge, withdraw, bank card,
 * record and product screens. Every onResume calls initData, which posts the cached session id to
 * the assets endpoint. On success, resolveResult fills the amounts and chains into
 * toGetSignStatus, whose callback closes the shared loading dialog mDialog. Recharge and withdraw
 * first ask the server whether the user may proceed, then pick the next screen from the reply. The
 * fragment is the click listener for every view, including the rule dialog's close icon.
 */
package com.bririria.financeapp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririria.financeapp.common.MyConstants;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.GetMoneyBean4;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.bean.MyMoneyBean;
import com.bririria.financeapp.bean.RechargeBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.ui.DealRecordActivity;
import com.bririria.financeapp.ui.FinancialActivity;
import com.bririria.financeapp.ui.GetMoneyActivity;
import com.bririria.financeapp.ui.HoldProductActivity;
import com.bririria.financeapp.ui.LoginActivity;
import com.bririria.financeapp.ui.MybankCardActivity;
import com.bririria.financeapp.ui.QiantwocoinActivity;
import com.bririria.financeapp.ui.RechargeActivity;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DecimalFormatUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.DialogUtil;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * 我的钱包 Fragment
 */
public class MyMoneyFragment extends Fragment implements View.OnClickListener {
	protected static final String TAG = "MyMoneyFragment";
	/**
	 * Root view inflated in onCreateView; initView looks up every widget from it, so it must be
	 * set first.
	 */
	private View mView;
	// 可用余额
	private TextView mTvCanuseMoney;
	// 冻结资金
	private TextView mTvFreezeMoney;
	// 待收本息
	private TextView mTvManageMoney;
	// 总资产
	private TextView mTvAllMoney;
	// 充值按钮
	private TextView mTvRecharge;
	// 提现按钮
	private TextView mTvGetMoney;
	// 我的银行卡栏
	private RelativeLayout mRvMycard;
	// 交易记录栏
	private RelativeLayout mRvRecord;
	// 持有产品栏
	private RelativeLayout mRvHold;
	// 交易支付栏
	private RelativeLayout mRvPayment;
	// 理财资金栏
	private RelativeLayout mRvFinancial;
	// 用户名字
	private TextView mTvName;
	// 用户手机号
	private TextView mTvTelName;
	// 内容部分的总布局
	private LinearLayout mLlcontent;
	// 签到条目总布局
	private LinearLayout mLlAll;
	// 没有登录时显示的条目布局
	private LinearLayout mLlmydl;
	// 没有登录时 显示的文本
	private TextView mTsmydl;
	//签到 规则
	private TextView mTvsignrule;
	//签到
	private TextView mTvsign;
	//签到 提示 内容
	private TextView mTvcontent;
	//加载框
	private Dialog mDialog;
	//签到规则弹窗
	private Dialog mTipDialog;
	// 钱途币
	private RelativeLayout mRlcoin;
	//可用余额
	private double mBalance;

	/**
	 * Inflates the layout and binds widget fields before returning, so initEvent in
	 * onActivityCreated finds them non-null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mymoney, container, false);
		initView();
		return mView;

	}

	/**
	 * Listeners are attached here, after onCreateView has run initView; attaching them earlier
	 * would dereference null fields.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initEvent();
	}

	/***
	 * 初始化控件
	 */
	public void initView() {
		// Each id must exist in fragment_mymoney, or the cast field stays null and initEvent
		// throws.
		mTvName = (TextView) mView.findViewById(R.id.mymoney_name);
		mTvTelName = (TextView) mView.findViewById(R.id.mymoney_tel);
		mTvCanuseMoney = (TextView) mView.findViewById(R.id.mymoney_canuse_tv2);
		mTvFreezeMoney = (TextView) mView.findViewById(R.id.mymoney_freeze_tv2);
		mTvManageMoney = (TextView) mView.findViewById(R.id.mymoney_manage_tv2);
		mTvAllMoney = (TextView) mView.findViewById(R.id.mymoney_all_tv2);
		mTvRecharge = (TextView) mView.findViewById(R.id.mymoney_bt_recharge);
		mTvGetMoney = (TextView) mView.findViewById(R.id.mymoney_bt_getmoney);
		mRvMycard = (RelativeLayout) mView
				.findViewById(R.id.mymoney_mycard_rl_1);
		mRvRecord = (RelativeLayout) mView
				.findViewById(R.id.mymoney_record_rl_1);
		mRvHold = (RelativeLayout) mView.findViewById(R.id.mymoney_hold_rl_1);
		mRvPayment = (RelativeLayout) mView
				.findViewById(R.id.mymoney_payment_rl_1);
		mRvFinancial = (RelativeLayout) mView
				.findViewById(R.id.mymoney_financial_rl_1);
		mLlcontent = (LinearLayout) mView.findViewById(R.id.mymoney_content);
		mLlAll = (LinearLayout) mView.findViewById(R.id.mymoney_all);
		mLlmydl = (LinearLayout) mView.findViewById(R.id.mymoney_meiyoudenglu);

		mTsmydl = (TextView) mView
				.findViewById(R.id.mymoney_meiyoudenglu_tv);

		mTvsignrule = (TextView) mView.findViewById(R.id.mymoney_sign_in_rule);
		mTvsign = (TextView) mView.findViewById(R.id.mymoney_sign_in_tv);
		mTvcontent = (TextView) mView.findViewById(R.id.mymoney_sign_in_tv_content);
		mRlcoin = (RelativeLayout) mView.findViewById(R.id.mymoney_coin_rl_1);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		// All taps go to onClick, which dispatches on the view id.
		mTvRecharge.setOnClickListener(this);
		mTvGetMoney.setOnClickListener(this);
		mRvMycard.setOnClickListener(this);
		mRvRecord.setOnClickListener(this);
		mRvHold.setOnClickListener(this);
		mRvPayment.setOnClickListener(this);
		mRvFinancial.setOnClickListener(this);
		mTsmydl.setOnClickListener(this);
		mTvsignrule.setOnClickListener(this);
		mTvsign.setOnClickListener(this);
		mRlcoin.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Data is reloaded on every resume, so returning from recharge, withdraw or login shows
		// fresh amounts and sign-in state.
		super.onResume();
		//获取网络数据
		initData();
	}

	/**
	 * 获取网络数据
	 */
	public void initData() {
		// A new progress dialog is created per load and replaces the previous reference; onClick
		// and toSign later reuse whichever one is current.
		mDialog = DialogHelper.createProgressDialog(getActivity());
		mDialog.show();
		// 获取存在本地的sessionId
		String sessionid = CacheUtils.getString(getActivity(), "sessionid",null);
		RequestParams params = new RequestParams();
		// The session id read from the cache is sent even when it is missing, in which case the
		// getString default of null is passed.
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.ASSETSDATA_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(IOException exception, String message) {
						// A network failure is treated like being signed out: the content hides
						// and the "not logged in" row shows.
						dismissLoadingDialog();
						mLlcontent.setVisibility(View.GONE);
						mLlmydl.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							try {
								// Any exception during parsing or display lands in the catch below
								// and switches to the not-logged-in layout.
								resolveResult(response.result);

							} catch (Exception e) {
								mLlcontent.setVisibility(View.GONE);
								mLlmydl.setVisibility(View.VISIBLE);
								dismissLoadingDialog();
							}
						} else {
							// With a null response only the dialog closes; the layouts keep their
							// previous visibility.
							dismissLoadingDialog();
						}
					}
				});
	}

	/**
	 * 解析网络数据
	 * 
	 * @param result
	 */
	public void resolveResult(String result) {
		Gson gson = GsonUtil.createGson();
		MyMoneyBean myMoneyBean = gson.fromJson(result, MyMoneyBean.class);
		// If the body is empty, fromJson yields null, and this read throws into the caller's
		// catch.
		boolean success = myMoneyBean.success;
		if (success) {
			mLlmydl.setVisibility(View.GONE);
			mLlcontent.setVisibility(View.VISIBLE);
			// The loading dialog is deliberately left open here; the sign-status callback
			// dismisses it.
			toGetSignStatus();

		} else {
			mLlcontent.setVisibility(View.GONE);
			mLlmydl.setVisibility(View.VISIBLE);
			dismissLoadingDialog();
		}

		/**
		 * 用户名 手机号 可用余额 冻结金额 待收本息 总资产
		 */
		String realName = myMoneyBean.realName;
		// The text fields are filled whether or not success is true, using whatever values the
		// bean holds.
		mTvName.setText(realName);

		String userName = myMoneyBean.userName;
		mTvTelName.setText(userName);

		
		// Kept in a field so Recharge can forward the balance to RechargeActivity.
		mBalance = myMoneyBean.balance;
		// Only values above 1 go through the formatter; 0.5 is shown as "0.5", and 1.0 is not
		// above 1 so it shows as "1.0".
		if (mBalance > 1) {
			String totalb = DecimalFormatUtil.formatFloatNumber(mBalance);
			mTvCanuseMoney.setText(totalb);
		}else {
			mTvCanuseMoney.setText(""+mBalance);
		}

		double freezeM = myMoneyBean.freezeM;
		// Same rule as the balance: above 1 is formatted, otherwise the raw double is
		// concatenated.
		if (freezeM > 1) {
			String formatFloatNumber = DecimalFormatUtil.formatFloatNumber(freezeM);
			mTvFreezeMoney.setText(formatFloatNumber);
		}else {
			mTvFreezeMoney.setText(freezeM+"");
		}

		double dueinM = myMoneyBean.dueinM;
		// Same threshold rule for the amount due.
		if (dueinM > 1) {
			String formatFloatNumber = DecimalFormatUtil.formatFloatNumber(dueinM);
			mTvManageMoney.setText(formatFloatNumber);
		}else {
			mTvManageMoney.setText(dueinM+"");
		}

		double totalM = myMoneyBean.totalM;
		// Same threshold rule for total assets.
		if (totalM > 1) {
			String totale = DecimalFormatUtil.formatFloatNumber(totalM);
			mTvAllMoney.setText(totale);
		}else {
			mTvAllMoney.setText(totalM+"");
		}
	}

	/**
	 * 获取签到状态
	 */
	public void toGetSignStatus() {
		// 获取存在本地的sessionId
		String sessionid = CacheUtils.getString(getActivity(), "sessionid",null);
		RequestParams params = new RequestParams();
		// Uses the same cached session id as the assets request.
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.SIGNRECORD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception, String message) {
						// On failure the sign button and streak text are hidden instead of showing
						// stale state.
						dismissLoadingDialog();
						mTvsign.setVisibility(View.INVISIBLE);
						mTvcontent.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						String result = response.result;
						// An empty body hides the sign widgets; only a non-empty one is parsed.
						if (TextUtils.isEmpty(result)) {

							mTvsign.setVisibility(View.INVISIBLE);
							mTvcontent.setVisibility(View.INVISIBLE);
						} else {

							toResolveSignData(result);
						}

					}
				});

	}

	/**
	 * 解析 签到 数据
	 * 
	 * @param result
	 */
	private void toResolveSignData(String result) {
		// The catch covers parse errors, a null bean and getActivity() returning null after the
		// fragment detaches.
		try {
			Gson gson = GsonUtil.createGson();
			LoginBean login = gson.fromJson(result, LoginBean.class);
			String msg = login.msg;
			// result true means today's sign-in is done, so the button is shown in its filled
			// style and made unclickable; false restores the outlined, clickable state.
			if (login.result) {
				mTvsign.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.bt_sign_shap2));
				mTvsign.setTextColor(Color.parseColor("#FFFFFF"));
				mTvsign.setText("已签到");
				mTvsign.setClickable(false);
			} else {
				mTvsign.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.bt_sign_shap1));
				mTvsign.setTextColor(Color.parseColor("#FF6145"));
				mTvsign.setText("签到");
				mTvsign.setClickable(true);
			}
			// msg is put in as the streak count; msg "3" gives "您已连续签到3天".
			mTvcontent.setText("您已连续签到" + msg + "天");
			mTvsign.setVisibility(View.VISIBLE);
			mTvcontent.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			mTvsign.setVisibility(View.INVISIBLE);
			mTvcontent.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the close icon inside the rule dialog, which showRuleDialog wires to this
		// listener.
		case R.id.dialog_sign_in_iv:
			DialogUtil.getInstance().dismiss();
			break;
		case R.id.mymoney_meiyoudenglu_tv:
			// 去登录
			Intent intentdl = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intentdl);
			break;
		case R.id.mymoney_sign_in_rule:
			// 弹出签到规则
			 showRuleDialog();
			break;
		case R.id.mymoney_sign_in_tv:
			// 签到
			toSign();
			break;
		case R.id.mymoney_bt_recharge:
			// 充值
			mDialog.show();
			Recharge();
			break;
		case R.id.mymoney_bt_getmoney:
			// 提现
			getMoney();
			break;

		case R.id.mymoney_mycard_rl_1:
			// 我的银行卡
			Intent intentcard = new Intent(getActivity(),
					MybankCardActivity.class);
			getActivity().startActivity(intentcard);
			break;

		case R.id.mymoney_record_rl_1:
			// 交易记录
			Intent intentrec = new Intent(getActivity(),
					DealRecordActivity.class);
			getActivity().startActivity(intentrec);
			break;
		case R.id.mymoney_coin_rl_1:
			// 钱途币记录
			Intent intentqt = new Intent(getActivity(),
					QiantwocoinActivity.class);
			getActivity().startActivity(intentqt);
			break;

		case R.id.mymoney_hold_rl_1:
			// 持有产品
			Intent intenth = new Intent(getActivity(), HoldProductActivity.class);
			// Holdings and payment rows open the same activity and differ only in the product_type
			// extra.
			intenth.putExtra("product_type", "cycp");
			getActivity().startActivity(intenth);
			break;

		case R.id.mymoney_payment_rl_1:
			// 交易支付
			Intent intenth2 = new Intent(getActivity(), HoldProductActivity.class);
			intenth2.putExtra("product_type", "yhkcp");
			getActivity().startActivity(intenth2);
			break;

		case R.id.mymoney_financial_rl_1:
			// 理财资金
			Intent intentfin = new Intent(getActivity(),
					FinancialActivity.class);
			getActivity().startActivity(intentfin);
			break;
		default:
			break;
		}

	}

	/**
	 * 签到
	 */
	private void toSign() {
		// Shows the shared dialog while the sign-in request is in flight.
		String sessionid = CacheUtils.getString(getActivity(), "sessionid",null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		mDialog.show();
		HttpUtils.send(HttpMethod.POST, UrlConstants.SIGNIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception, String message) {
						dismissLoadingDialog();
						// After a failed request the status is queried again, so the button
						// reflects the server's state.
						toGetSignStatus();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						try {

							String result = response.result;

							Gson gson = GsonUtil.createGson();
							LoginBean login = gson.fromJson(result,
									LoginBean.class);
							String msg = login.msg;
							// Only the text before the first "-" is shown; msg "5-2" gives 5
							// coins, and a msg without "-" is used whole.
							String[] split = msg.split("-");
							String money = split[0];
							Toast.makeText(getContext(), "恭喜您,获得" + money + "钱途币!", Toast.LENGTH_SHORT).show();
							
							// Re-querying the status switches the button to its signed style and
							// updates the streak text.
							toGetSignStatus();

						} catch (Exception e) {
							
							// A parse failure, or a null msg, skips the toast but still refreshes
							// the status.
							toGetSignStatus();
						}

					}
				});

	}
	/**
	 * 显示签到规则弹窗
	 */
	private void showRuleDialog() {
		// A fresh dialog view is inflated on every tap, and its close icon is given this fragment
		// as listener.
		View view = View.inflate(getContext(), R.layout.dialog_sign_in_rule,	null);
		ImageView mIvcancel = (ImageView) view
				.findViewById(R.id.dialog_sign_in_iv);
		mTipDialog = DialogUtil.getInstance().creatAlertDialog(getContext(),
				view, 250, 170);
		mIvcancel.setOnClickListener(this);
	}
	/***
	 * 提现
	 */
	public void getMoney2() {
		startActivity(new Intent(getActivity(), GetMoneyActivity.class));
	}

	/**
	 * 提现    请先确认是否 有绑定的 银行卡
	 */
	public void getMoney() {

		String sessionid = CacheUtils.getString(getActivity(), "sessionid",null);

		/****
		 * 请求参数
		 */
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);

		// Asks the server for the user's bound cards before allowing a withdrawal.
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHCASH_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(IOException exception, String message) {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						// The getActivity() check skips navigation when the fragment has already
						// detached.
						if (response != null && getActivity() != null) {

							Gson gson = GsonUtil.createGson();
							Type listType = new TypeToken<LinkedList<GetMoneyBean4>>() {
							}.getType();
							LinkedList<GetMoneyBean4> resources;
							try {
								// The body is expected to be a JSON array of card entries; a parse
								// error ends the callback silently.
								resources = gson.fromJson(response.result, listType);
							} catch (Exception e) {
								return;
							}
							if (resources == null) {
								return;
							}
							// One or more cards opens the withdraw screen; an empty list sends the
							// user to bind a card.
							if (resources.size() > 0) {

								Intent intentget = new Intent(getActivity(),
										GetMoneyActivity.class);
								getActivity().startActivity(intentget);

							} else {
								Intent intent = new Intent(getActivity(),
										MybankCardActivity.class);
								startActivity(intent);
							}
						}

					}
				});
	}

	/***
	 * 充值       充值前先判断是否可以充值,未登录去登录,否则去绑定银行卡
	 */
	public void Recharge() {

		String sessionid = CacheUtils.getString(getActivity(), "sessionid",null);

		/****
		 * 请求参数
		 */
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);

		// The reply decides between recharge, login and bank-card binding.
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHTORECHARGE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception, String message) {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						if (response != null && getActivity() != null) {
							Gson gson = GsonUtil.createGson();

							try {
								RechargeBean rechargeBean = gson.fromJson(response.result,
										RechargeBean.class);

								// A null bean, from an empty body, ends here with no navigation.
								if (rechargeBean != null) {
									if (rechargeBean.result) {
										Intent intentre = new Intent(
												getActivity(),
												RechargeActivity.class);
										// The balance is passed as raw text, not the formatted
										// display value; 1234.5 is sent as "1234.5".
										intentre.putExtra("avabalance", ""+mBalance);
										getActivity().startActivity(intentre);
									} else {
										// Code "1" sends the user to log in; any other refusal
										// opens the bank card screen.
										if ("1".equals(rechargeBean.code)) {

											Intent intent = new Intent(getActivity(), LoginActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(getActivity(),
													MybankCardActivity.class);
											startActivity(intent);
										}
									}

								}
							} catch (Exception e) {
								// Only parse or navigation exceptions reach this toast; network
								// failures just close the dialog.
								ToastUtils.show(getActivity(), "充值失败");
							}
						}

					}
				});

	}

	/**
	 * 取消加载框
	 */
	public void dismissLoadingDialog() {
		// Several callbacks close the same dialog, so the checks make a second call do nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for this request code are handled; other codes pass through untouched.
		if (requestCode == MyConstants.MYMONEY_REQUESTCODE) {// 登录

			if (resultCode == MyConstants.SUCCESS_RESULTCODE) {//登陆成功

				// A successful login reloads the wallet and sign-in state at once.
				initData();
			} else {//登陆失败

				// Any other result code keeps the current layout and asks the user to log in.
				ToastUtils.show(getActivity(), "请先登录");
			}
		}

	}
}

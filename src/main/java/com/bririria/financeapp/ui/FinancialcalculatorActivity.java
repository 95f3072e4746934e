/*
 * Runs the finance calculator screen: it gathers an amount, annual rate, repayment method and
 * term, posts them to the calculator endpoint and shows the two returned incomes. initView binds
 * the widgets and initEvent makes the activity the single click listener, so onClick routes every
 * button, toggle and popup item. The fields mode and pw are the shared state: mode holds the
 * chosen term unit, and pw holds the repayment-method popup while it is open. calculate reads mode
 * and the label text that the popup items write, and reset restores the same defaults the screen
 * starts with.
 */
package com.bririria.financeapp.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.CalculatorBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.DensityUtil;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;

/**
 * 理财计算器
 */

public class FinancialcalculatorActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Amount, annual-rate and term inputs; calculate() requires all three to be non-empty, and
	 * reset() clears them.
	 */
	private EditText mEttbje;
	private EditText mEtnll;
	private EditText mEdtzqx;
	protected static final String TAG = "FinancialcalculatorActivity";
	/**
	 * Month/day toggle images: the selected one shows loop1_2x and the other loop_2x, kept in step
	 * with mode.
	 */
	private ImageView mIvmonth;
	private ImageView mIvyear;
	private ImageView mIvhkfs;
	/**
	 * Repayment-method label; its text is the only record of the choice, and calculate() maps it
	 * to a repayMode code.
	 */
	private TextView mTvhkfs;
	private RelativeLayout mRlback;
	private TextView mTvjs;
	private TextView mTvcz;
	/**
	 * Labels showing the two incomes from the last successful calculation; reset() sets them back
	 * to 0.00元.
	 */
	private TextView mTvydsy;
	private TextView mTvsdsy;
	/**
	 * Unit label beside the term input, switched between 月 and 天 together with mode.
	 */
	private TextView mTvtzqx2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financialcalculator);
		initView();
		initEvent();
	}

	private void initView() {

		mRlback = (RelativeLayout) findViewById(R.id.financialcalculator_back);

		mEttbje = (EditText) findViewById(R.id.financialcal_et_tzje);
		mEtnll = (EditText) findViewById(R.id.financialcal_et_nll);
		mIvmonth = (ImageView) findViewById(R.id.financialcal_iv_tblb1);
		mIvyear = (ImageView) findViewById(R.id.financialcal_iv_tblb2);
		mIvhkfs = (ImageView) findViewById(R.id.financialcal_tv_hkfs2);
		mEdtzqx = (EditText) findViewById(R.id.financialcal_et_tzqx);

		mTvjs = (TextView) findViewById(R.id.financialcal_bt1);
		mTvcz = (TextView) findViewById(R.id.financialcal_bt2);

		mTvhkfs = (TextView) findViewById(R.id.financialcal_tv_hkfs3);
		mTvydsy = (TextView) findViewById(R.id.financialcal_ydsy);
		mTvsdsy = (TextView) findViewById(R.id.financialcal_sdsy);
		mTvtzqx2 = (TextView) findViewById(R.id.financialcal_tv_tzqx2);

	}

	private void initEvent() {
		mRlback.setOnClickListener(this);
		mIvmonth.setOnClickListener(this);
		mIvyear.setOnClickListener(this);
		mIvhkfs.setOnClickListener(this);

		// Popup items are not registered here; showPopup() attaches this listener to them each
		// time it builds the popup.
		mTvjs.setOnClickListener(this);
		mTvcz.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.financialcalculator_back:
			finish();
			break;
		// The first toggle selects months: mode 11, which calculate() sends as deadlineType 1.
		case R.id.financialcal_iv_tblb1:
			mIvmonth.setImageResource(R.drawable.loop1_2x);
			mIvyear.setImageResource(R.drawable.loop_2x);
			mode = 11;
			mTvtzqx2.setText("月");
			break;
		// The second toggle sets mode 22 and the unit label 天; calculate() sends any mode other
		// than 11 as deadlineType 0.
		case R.id.financialcal_iv_tblb2:
			mIvmonth.setImageResource(R.drawable.loop_2x);
			mIvyear.setImageResource(R.drawable.loop1_2x);
			mode = 22;
			mTvtzqx2.setText("天");
			break;
		// The same view opens and closes the popup; pw is nulled on close so the next tap builds a
		// fresh one.
		case R.id.financialcal_tv_hkfs2:
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
				pw = null;
			} else {
				showPopup(mTvhkfs);
			}
			break;
		case R.id.financialcal_bt1:
			calculate();
			break;
		case R.id.financialcal_bt2:
			reset();
			break;
		// Popup item clicks arrive here because showPopup() registers this activity on them; the
		// label only changes while the popup is showing.
		case R.id.item_financialcal_tv1:
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
				pw = null;
				mTvhkfs.setText("一次性还款");
			}
			break;
		case R.id.item_financialcal_tv2:
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
				pw = null;
				mTvhkfs.setText("先本后息");
			}
			break;
		}

	}

	/**
	 * Each required field is checked in turn, and the first empty one shows a toast and returns
	 * before any request is sent.
	 */
	private void calculate() {
		RequestParams params = new RequestParams();
		// 投标金额
		String amount = mEttbje.getText().toString().trim();
		if (amount != null && !amount.equals("")) {
			params.addQueryStringParameter("amount", amount);
		} else {
			ToastUtils.show(this, "投标金额不能为空");
			return;
		}

		// 年利率
		String yearRate = mEtnll.getText().toString().trim();
		if (yearRate != null && !yearRate.equals("")) {
			params.addQueryStringParameter("yearRate", yearRate);
		} else {
			ToastUtils.show(this, "年利率不能为空");
			return;
		}

		// 还款方式
		String tv2 = mTvhkfs.getText().toString().trim();
		// Only the exact text 一次性还款 gives 3, and any other label text gives 2 (for example 先本后息 →
		// repayMode=2).
		int repayMode = "一次性还款".equals(tv2) ? 3 : 2;
		params.addQueryStringParameter("repayMode", repayMode + "");

		// 投资期限
		String deadline = mEdtzqx.getText().toString().trim();
		if (deadline != null && !deadline.equals("")) {
			params.addQueryStringParameter("deadline", deadline);
		} else {
			ToastUtils.show(this, "投资期限不能为空");
			return;
		}

		// 月：1 ， 天：0
		int deadlineType = mode == 11 ? 1 : 0;
		params.addQueryStringParameter("deadlineType", deadlineType + "");

		Log.d(TAG, "amount:" + amount + " yearRate:" + yearRate + " repayMode:"
				+ repayMode + " deadline:" + deadline + " deadlineType:"
				+ deadlineType);

		HttpUtils.send(HttpMethod.POST, UrlConstants.CALCULATOR_URL, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(IOException arg0, String arg1) {
				Log.d(TAG, "onFailure:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					Log.d(TAG, "response:" + responseInfo.result);
					try {
						// The reply is parsed as CalculatorBean, and income and realIncome are
						// shown with 元 appended in Java's double format (500.0 → "500.0元"); any
						// exception while parsing or displaying leaves the previous labels in
						// place.
						Gson gson = GsonUtil.createGson();
						CalculatorBean cb = gson.fromJson(responseInfo.result,
								CalculatorBean.class);
						double income = cb.income;
						mTvydsy.setText(income + "元");
						double realIncome = cb.realIncome;
						mTvsdsy.setText(realIncome + "元");
					} catch (Exception e) {
					}
				}
			}
			
		});
	}

	/**
	 * Restores the initial state: month selected (mode 11), 一次性还款, empty inputs and zero results;
	 * an open popup is left as it is.
	 */
	private void reset() {
		mEttbje.setText(null);
		mEtnll.setText(null);

		mIvmonth.setImageResource(R.drawable.loop1_2x);
		mIvyear.setImageResource(R.drawable.loop_2x);
		mode = 11;

		mTvtzqx2.setText("月");
		mTvhkfs.setText("一次性还款");

		mEdtzqx.setText(null);

		mTvydsy.setText("0.00元");
		mTvsdsy.setText("0.00元");
	}

	/**
	 * Starts at 11 to match the month toggle, which reset() also reselects.
	 */
	private int mode = 11;// 11:月， 22：天

	/**
	 * Non-null only between showPopup() and a dismissal in onClick.
	 */
	private PopupWindow pw;

	/**
	 * Inflates the two-item menu, registers the activity on both items and shows it below the
	 * anchor v, using the anchor's width and a height of 60dp converted to pixels through
	 * DensityUtil.
	 */
	private void showPopup(View v) {

		View contentView = View.inflate(this,
				R.layout.item_financialcalculator, null);
		TextView tv1 = (TextView) contentView
				.findViewById(R.id.item_financialcal_tv1);
		TextView tv2 = (TextView) contentView
				.findViewById(R.id.item_financialcal_tv2);

		tv1.setOnClickListener(this);// 一次性还款
		tv2.setOnClickListener(this);// 先本后息
		int width = v.getWidth();

		pw = new PopupWindow(contentView, width,
				DensityUtil.dip2px(this, 60));
		// A non-null transparent background together with outside-touchable lets a touch outside
		// the popup dismiss it without drawing a visible frame.
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.showAsDropDown(v);
		pw.setFocusable(true);
	}
}

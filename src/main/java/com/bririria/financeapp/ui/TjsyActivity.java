/*
 * Referral earnings screen backed by two independent requests. getSummaryFromNet fills the total,
 * current-month and month labels. getDataFromNet fetches one page of award records and appends it
 * to mTotalList, which TjsyAdapter renders. mPageId starts at 1 in initData and grows by one on
 * each pull from the bottom, and pages are appended in the order their responses arrive. The
 * progress dialog shown in initData is closed only by the summary callbacks; the list request
 * signals completion through the pull-to-refresh footer instead.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.SYTJBean;
import com.bririria.financeapp.bean.TjsyxqBean;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐收益: the referral earnings summary over a paged list of award records; each pull at the
 * bottom fetches the next page and appends it, as HytjActivity does.
 */
public class TjsyActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "TjsyActivity";
	private RelativeLayout mRlback;
	private TextView mTvall;
	private TextView mTvcurrent;
	private TextView mTvmonth;
	private PullToRefreshListView mPlv;
	private ListView mLv;
	private TjsyAdapter mAdapter;
	/**
	 * Grows with every page received and is emptied only in initData; the adapter reads it
	 * directly.
	 */
	private List<TjsyxqBean.Data> mTotalList = new ArrayList<TjsyxqBean.Data>();
	/**
	 * 1-based page number of the most recent list request.
	 */
	private int mPageId;
	private String mSessionid;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tjsy);
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.tjsy_back);
		mTvall = (TextView) findViewById(R.id.tjsy_tv_all);
		mTvcurrent = (TextView) findViewById(R.id.tjsy_tv_current);
		mTvmonth = (TextView) findViewById(R.id.tjsy_tv_month);
		mPlv = (PullToRefreshListView) findViewById(R.id.tjsy_lv);
		// Only pulling up past the last row triggers onRefresh: the next page.
		mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLv = mPlv.getRefreshableView();
	}

	public void initData() {
		// The adapter is attached before any request, so notifyDataSetChanged in the callback has
		// a list to refresh.
		mAdapter = new TjsyAdapter();
		mLv.setAdapter(mAdapter);
		// Clearing the list and resetting to page 1 makes initData start from scratch.
		mTotalList.clear();
		mPageId = 1;
		mSessionid = CacheUtils.getString(this, "sessionid", null);
		mDialog = DialogHelper.createProgressDialog(this);
		mDialog.show();
		// Both requests run at once, and their callbacks may arrive in either order because each
		// writes to separate views.
		getSummaryFromNet();
		getDataFromNet();
	}

	public void initEvent() {
		mRlback.setOnClickListener(this);
		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incrementing before the request makes the pull fetch the next page; for example,
				// the first pull after the initial load asks for page 2.
				mPageId++;
				getDataFromNet();
			}
		});
	}

	/**
	 * 收益统计: total and current-month referral earnings.
	 */
	public void getSummaryFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", mSessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.FRIENDSEARNINGS_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				Log.d(TAG, "onFailure:" + msg);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog belongs to this request; the list request's result never closes it.
				dismissLoadingDialog();
				if (responseInfo != null) {
					Log.d(TAG, "summary:" + responseInfo.result);
					Gson gson = GsonUtil.createGson();
					SYTJBean bean = gson.fromJson(responseInfo.result, SYTJBean.class);
					if (bean != null) {
						// String.valueOf prints the raw number, for example 12.5 as "12.5",
						// without the grouping or fixed decimals of DecimalFormatUtil.
						mTvall.setText(String.valueOf(bean.recommendEarningsAll));
						mTvcurrent.setText(String.valueOf(bean.recommendEarningsCurrent));
						mTvmonth.setText(bean.currentMonth);
					}
				}
			}
		});
	}

	/**
	 * 推荐收益详情: page mPageId (from 1), appended to the list.
	 */
	public void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", mSessionid);
		// The page number is sent as a string, for example "2" on the first pull.
		params.addQueryStringParameter("pageId", "" + mPageId);
		HttpUtils.send(HttpMethod.POST, UrlConstants.EARNINGS_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				Log.d(TAG, "onFailure:" + msg);
				// Ending the refresh on failure as well stops the footer from spinning
				// indefinitely.
				mPlv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Refresh completion comes first, so the footer resets even if the body cannot be
				// parsed.
				mPlv.onRefreshComplete();
				if (responseInfo != null) {
					Log.d(TAG, "response:" + responseInfo.result);
					Gson gson = GsonUtil.createGson();
					TjsyxqBean bean = gson.fromJson(responseInfo.result, TjsyxqBean.class);
					// A missing or empty data array, for example past the last page, adds nothing
					// and skips the redraw.
					if (bean != null && bean.data != null && bean.data.size() != 0) {
						mTotalList.addAll(bean.data);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tjsy_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private class TjsyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTotalList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTotalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(TjsyActivity.this, R.layout.item_tjsy, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.item_tjsy_tv_name);
				holder.tv2 = (TextView) convertView.findViewById(R.id.item_tjsy_tv_time);
				holder.tv3 = (TextView) convertView.findViewById(R.id.item_tjsy_tv_type);
				holder.tv4 = (TextView) convertView.findViewById(R.id.item_tjsy_tv_amount);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Rows map one-to-one onto mTotalList, in the order pages were appended.
			TjsyxqBean.Data data = mTotalList.get(position);
			if (data != null) {
				holder.tv1.setText(data.username);
				holder.tv2.setText(data.fullDate);
				holder.tv3.setText(data.awardType);
				holder.tv4.setText(String.valueOf(data.amount));
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's four labels: name, time, award type and amount.
	 */
	class Holder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}
}

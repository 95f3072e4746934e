/*
 * Shows the user's invested or repaid records, chosen by the "product_type" argument: "cycp"
 * selects TENDERINGDATA_URL and any other value selects REPAYDATA_URL. onActivityCreated sets up
 * the adapter once and loads page 1. After that, only pull-up from the end of the list is enabled;
 * it raises mPageId and POSTs the session id, borrowType "0" and pageId. Each parsed JSON array is
 * appended to mAllList, which the adapter reads, so rows already loaded are never replaced.
 */
package com.bririria.financeapp.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.Moneymanage2Bean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MoneymanagementFragment2 extends Fragment {
	protected static final String TAG = "MoneymanagementFragment2";
	private View mView;
	private Dialog mDialog;
	private ListView mLv;
	private Money2Adapter mAdapter;
	private PullToRefreshListView mRefreshView;
	private String mType;
	private String mUrl;
	private int mPageId;
	private List<Moneymanage2Bean> mList;
	private List<Moneymanage2Bean> mAllList;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_moneymanagement2, container,
				false);
		// The fragment needs an arguments bundle; if getArguments() returns null, this line
		// throws.
		mType = getArguments().getString("product_type");
		Log.d(TAG, "mType:" + mType);
		if ("cycp".equals(mType)) {
			mUrl = UrlConstants.TENDERINGDATA_URL;
		} else {
			mUrl = UrlConstants.REPAYDATA_URL;
		}

		initView();
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	public void initView() {
		mRefreshView = (PullToRefreshListView) mView
				.findViewById(R.id.moneymanage2_lv);
	}

	/**
	 * Must run after onCreateView, because initView sets the mRefreshView that is used here.
	 * mAllList is created before the request so that resolveResult has a list to append to.
	 */
	public void initData() {

		mDialog = DialogHelper.createProgressDialog(getActivity());
		mDialog.show();
		mPageId = 1;
		mLv = mRefreshView.getRefreshableView();
		mAdapter = new Money2Adapter();
		mLv.setAdapter(mAdapter);
		mAllList = new ArrayList<>();

		getDataFromNet();
	}

	public void initEvent() {
		// PULL_FROM_END allows only loading more rows; there is no pull-to-reload.
		mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageId++;
						getDataFromNet();
					}
				});
	}

	// 联网获取已投已还数据
	public void getDataFromNet() {
		// The session id cached under "sessionid" is sent as-is; it is null if nothing was stored.
		String sessionid = CacheUtils.getString(getActivity(),
				"sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("borrowType", "0");
		params.addQueryStringParameter("pageId", mPageId + "");
		HttpUtils.send(HttpMethod.POST, mUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception,
							String message) {
						Log.d(TAG, "onFailure:" + message);
						// Rolls the page back so the next pull-up asks for the same page again.
						mPageId--;
						dismissLoadingDialog();
						mRefreshView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mRefreshView.onRefreshComplete();
						dismissLoadingDialog();
						if (response != null) {
							Log.d(TAG, "response:" + response.result);
							resolveResult(response.result);
						}

					}

				});
	}

	// 解析数据
	public void resolveResult(String json) {
		// Expects a top-level JSON array. It is parsed into a LinkedList, copied into a new mList
		// and appended to mAllList. A null parse result returns with nothing changed.
		Gson gson = GsonUtil.createGson();
		mList = new ArrayList<>();
		Type listtype = new TypeToken<LinkedList<Moneymanage2Bean>>() {
		}.getType();
		LinkedList<Moneymanage2Bean> lists = gson.fromJson(json, listtype);
		if (lists == null) {
			return;
		}
		for (Moneymanage2Bean l : lists) {
			mList.add(l);
		}
		mAllList.addAll(mList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds rows by position against the fragment's mAllList; getItem and getItemId return fixed
	 * values.
	 */
	public class Money2Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllList != null ? mAllList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_moneymanagement2, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv_name);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv1);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv2);
				holder.tv4 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv3);
				holder.tv5 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv4);
				holder.tv6 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv5);
				holder.tv7 = (TextView) convertView
						.findViewById(R.id.item_moneym2_tv6);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Moneymanage2Bean mBean = mAllList.get(position);
			String borrowName = mBean.borrowName;
			holder.tv1.setText(borrowName);
			String amount = mBean.amount;
			holder.tv2.setText(amount);
			String earnings = mBean.earnings;
			holder.tv3.setText(earnings);
			long interestDate = mBean.interestDate;
			// interestDate and repayDate are taken as epoch milliseconds and formatted as
			// yyyy-MM-dd in the device's default time zone; for example, 0 gives "1970-01-01"
			// under UTC.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = new Date(interestDate);
			String t1 = sf.format(d1);
			holder.tv4.setText(t1);
			float yearRate = mBean.yearRate;
			// The float rate gets a percent sign, so 8.5 shows as "8.5%".
			holder.tv5.setText(yearRate + "%");
			String deadlineType = mBean.deadlineType;
			String deadline = mBean.deadline;
			// deadlineType "1" means months, so deadline "6" shows "6个月"; any other value, null
			// included, shows days, such as "6天".
			if ("1".equals(deadlineType)) {
				holder.tv6.setText(deadline + "个月");
			} else {
				holder.tv6.setText(deadline + "天");
			}
			long repayDate = mBean.repayDate;
			Date d2 = new Date(repayDate);
			String t2 = sf.format(d2);
			holder.tv7.setText(t2);
			return convertView;
		}

	}

	/**
	 * Keeps one row's seven TextViews in the view tag so recycled rows skip the lookups.
	 */
	class Holder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		TextView tv7;
	}

	/**
	 * Dismisses only a dialog that exists and is still showing, so both network callbacks can call
	 * it.
	 */
	public void dismissLoadingDialog() {
		if (null != mDialog && mDialog.isShowing())
			mDialog.dismiss();
	}
}

/*
 * Lists the user's own type-9 holdings from one of two endpoints chosen by the product_type
 * argument, loads more pages on pull-up, and lets a row be redeemed through a confirm popup.
 * initData shows a progress dialog and requests page 1. getDataFromNet posts the session id and
 * page, and resolveResult appends the parsed array to mAllList, which MoneyBaby2Adapter draws. A
 * row's redeem button stores that row's id in mCurrentid and opens the popup; confirming calls
 * redemption, which on success clears the list and reloads from page 1.
 */
package com.bririria.financeapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.Moneymanage2Bean;
import com.bririria.financeapp.bean.RedemptionBean;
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
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MoneyBabyFragment2 extends Fragment implements OnClickListener{
	protected static final String TAG = "MoneyBabyFragment2";
	private PullToRefreshListView mRefreshlv;
	private ListView mLv;
	private View mView;
	/**
	 * Loading spinner shared by the list request and the redemption request; dismissLoadingDialog
	 * closes it for both.
	 */
	private Dialog mDialog;
	/**
	 * Confirm popup built by showDialog and closed from onClick.
	 */
	private AlertDialog dialog;
	private int mPage;
	private String mType;
	private String mUrl;
	// 存储每次拿到的数据
	private List<Moneymanage2Bean> mList;
	// 存储所有数据的集合
	private List<Moneymanage2Bean> mAllList;
	private MoneyBaby2Adapter mBabyAdapter;
	/**
	 * Id of the row whose redeem button was tapped last; redemption sends it as investId.
	 */
	private String mCurrentid;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_moneybaby2, container, false);
		// Arguments must be set with a product_type entry; "cycp" selects the tendering endpoint,
		// and any other value, null included, selects the repay endpoint.
		mType = getArguments().getString("product_type");
		Log.d(TAG, "mType:"+mType);
		if ("cycp".equals(mType)) {
			mUrl = UrlConstants.TENDERINGDATA_URL;
		}
		else {
			mUrl = UrlConstants.REPAYDATA_URL;
		}
		initView();
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Data is requested once here, not on resume, so the list is kept across pauses; later
        // reloads come only from pull-up or a redemption.
        initData();
        initEvent();
	}

	public void initView() {
		mRefreshlv = (PullToRefreshListView) mView.findViewById(R.id.moneybaby2_lv);
	}

	/**
	 * 初始化参数
	 */
	public void initData() {
		mDialog = DialogHelper.createProgressDialog(getActivity());
		mDialog.show();
		mAllList = new ArrayList<Moneymanage2Bean>();
		mPage = 1;
		mLv = mRefreshlv.getRefreshableView();
		mBabyAdapter = new MoneyBaby2Adapter();
		mLv.setAdapter(mBabyAdapter);
		getDataFromNet();
	}

	/**
	 * 从网络中获取数据
	 */
	public void getDataFromNet(){
		// The session id comes from the cache, with null as the default when none is stored.
		String sessionid = CacheUtils.getString(getActivity(), "sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("borrowType", "9");
		params.addQueryStringParameter("pageId", mPage+"");
		HttpUtils.send(HttpMethod.POST, mUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String message) {
				Log.d(TAG, "onFailure:"+message);
				// Rolls back the increment made by pull-up, so the next pull retries the same
				// page.
				mPage--;
				mRefreshlv.onRefreshComplete();
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mRefreshlv.onRefreshComplete();
				dismissLoadingDialog();
				if (response != null) {
					Log.d(TAG, "response:"+response.result);
					resolveResult(response.result);
				}
			}
		});
	}
	
	/**
	 * 解析数据
	 */
	public void resolveResult(String json){
		Gson gson = GsonUtil.createGson();
		mList = new ArrayList<Moneymanage2Bean>();
		// The body is a bare JSON array, read through a TypeToken into a LinkedList of beans.
		Type listType = new TypeToken<LinkedList<Moneymanage2Bean>>(){}.getType();
		List<Moneymanage2Bean> list = gson.fromJson(json, listType);
		// A null result leaves the list and adapter unchanged.
		if (list == null) {
			return;
		}
		for (Moneymanage2Bean moneymanage2Bean : list) {
			mList.add(moneymanage2Bean);
		}
		// Pages are only appended and nothing here clears mAllList, so a reload from page 1 needs
		// the list cleared first, as redemption does.
		mAllList.addAll(mList);
		mBabyAdapter.notifyDataSetChanged();
	}

	public void initEvent() {
		//设置上拉加载更多
		mRefreshlv.setMode(Mode.PULL_FROM_END);
		mRefreshlv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage++;
				getDataFromNet();
			}
		});

	}

	public void showDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(),
				R.layout.dialog_regist_success, null);
		TextView mMsg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView mSafetyCert = (TextView) view.findViewById(R.id.dialog_success_tv1);
		TextView mCheckAcc = (TextView) view.findViewById(R.id.dialog_success_tv2);
		// The layout comes from another dialog, so dialog_success_tv1 is relabelled as confirm and
		// dialog_success_tv2 as cancel, and both are routed to this fragment's onClick.
		mMsg.setText("您确定要赎回该产品?");
		mSafetyCert.setText("确定");
		mCheckAcc.setText("取消");
		mSafetyCert.setOnClickListener(this);
		mCheckAcc.setOnClickListener(this);
		dialog = ab.create();
		dialog.show();
		// The custom view is set on the window after show(), so the popup shows only this layout.
		dialog.getWindow().setContentView(view);
	}
	
	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_success_tv1:
			redemption();
			dialog.dismiss();
			break;
		case R.id.dialog_success_tv2:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	public void redemption(){
		if (mDialog!=null) {
			mDialog.show();
		}
		String sessionid = CacheUtils.getString(getActivity(), "sessionid", null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("investId", mCurrentid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.THINGATONE_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String message) {
				Log.d(TAG, "shuhuionFailure:"+message);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissLoadingDialog();
				if (response != null) {
					Log.d(TAG, "shuhuiresponse:"+response.result);
					Gson gson = GsonUtil.createGson();
					RedemptionBean bean = gson.fromJson(response.result, RedemptionBean.class);
					if (bean != null) {
						ToastUtils.show(getActivity(), bean.msg);
						// Any parsed reply, whatever its msg, triggers a full reload: the list is
						// emptied and redrawn first, then page 1 is requested again so the
						// statuses reflect the redemption.
						mAllList.clear();
						mBabyAdapter.notifyDataSetChanged();
						mPage = 1;
						getDataFromNet();
					}
				}
			}
		});
	}

	public class MoneyBaby2Adapter extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_moneybabyfragment2, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv_name);
				holder.tv2 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv_sh);
				holder.tv3 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv1);
				holder.tv4 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv2);
				holder.tv5 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv3);
				holder.tv6 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv4);
				holder.tv7 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv5);
				holder.tv8 = (TextView) convertView.findViewById(R.id.item_moneybaby2_tv6);
				convertView.setTag(holder);
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			// The bean is final so the click listener below can capture this row's own item;
			// mCurrentid is then taken from that bean, not from the position.
			final Moneymanage2Bean bean = mAllList.get(position);
			String borrowName = bean.borrowName;
			holder.tv1.setText(borrowName);
			String amount = bean.amount;
			holder.tv3.setText(amount);
			
			String earnings = bean.earnings;
			holder.tv4.setText(earnings);
			
			// interestDate is read as milliseconds since the epoch and shown as yyyy-MM-dd in the
			// device's time zone.
			long interestDate = bean.interestDate;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = new Date(interestDate);
			String t1 = sdf.format(d1);
			holder.tv5.setText(t1);
			
			float yearRate = bean.yearRate;
			holder.tv6.setText(yearRate+"%");
			
			String deadline = bean.deadline;
			holder.tv7.setText(deadline+"天");
			
			String status = bean.status;//0 == 可赎回 1 == 已购买 2 == 申请中 3 == 已赎回
			holder.tv2.setVisibility(View.GONE);// a reused row keeps no 赎回 button from another status
			// Statuses 0 and 1 show the redeem button; statuses 2 and 3 keep it hidden after the
			// reset above.
			if ("0".equals(status)) {
				holder.tv8.setText("可赎回");
				holder.tv2.setVisibility(View.VISIBLE);//显示赎回按钮
			}
			else if ("2".equals(status)) {
				holder.tv8.setText("已申请赎回");
			}
			else if ("3".equals(status)) {
				holder.tv8.setText("已赎回");
			}
			else if ("1".equals(status)) {
				holder.tv8.setText("已购买");
				holder.tv2.setVisibility(View.VISIBLE);
			}
			
			// A new listener is attached on every bind, so a recycled row always acts on its
			// current bean.
			holder.tv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mCurrentid is set as the popup opens, before the user can confirm, so
					// redemption reads this row's id.
					showDialog();
					mCurrentid = bean.id;
				}
			});
			return convertView;
		}
	}

	/**
	 * Holder belongs to the fragment, not the adapter; tv2 is the redeem button and tv8 the status
	 * text.
	 */
	class Holder{
		TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
	}
}

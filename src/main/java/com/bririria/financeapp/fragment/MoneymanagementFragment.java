/*
 * Shows a paged list of investment products loaded with an HTTP GET, with a countdown on each row
 * that ticks once per second. onResume resets the state and loads page 1. Pull-down reloads page
 * 1, and pull-up asks for the next page. Each parsed page goes into mTotalList, which the adapter,
 * the click listener and the tick handler all read directly. After every successful parse a Timer
 * sends message 1 to mHandler each second, which lowers every item's countdown and redraws the
 * rows; onPause cancels that Timer.
 */
package com.bririria.financeapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.MoneymanageBean;
import com.bririria.financeapp.common.DefiConstants;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.ui.InvestDetail2Activity;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoneymanagementFragment extends Fragment {
	protected static final String TAG = "MoneymanagementFragment";
	private ListView mLv;
	private MoneymanagementAdapter mAdapter;
	private PullToRefreshListView mRefreshlv;
	/**
	 * mList holds only the page parsed last, while mTotalList holds every loaded page and is what
	 * the rows are indexed against.
	 */
	private List<MoneymanageBean.Moneymanageitem> mList;
	private Dialog mDialog;
	/**
	 * Page number sent as pageId, counted from 1; pull-up raises it and a failed request lowers it
	 * again.
	 */
	private int mPageId;
	private Timer timer;
	private TimerTask timerTask;
	private List<MoneymanageBean.Moneymanageitem> mTotalList = new ArrayList<>();
	/**
	 * The Timer runs its task on its own thread, so each tick goes through this Handler to its
	 * Looper thread before the list and adapter are touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Every tick takes one second off every item; for example a countdown of 90
				// becomes 89, which getView shows as "倒计时:1分29秒".
				for (int i = 0; i < mTotalList.size(); i++) {
					mTotalList.get(i).countdown -= 1;
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_moneymanagement,
				container, false);
		mRefreshlv = (PullToRefreshListView) mView
				.findViewById(R.id.moneymanage_lv);
		// mLv is the ListView inside the pull-to-refresh wrapper; the adapter and the item-click
		// listener are attached to it.
		mLv = mRefreshlv.getRefreshableView();
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded from page 1 on every resume, which also starts the timer again after
		// onPause stopped it.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止倒计时,onResume重新获取数据时再开启
		if (timer != null) {
			timer.cancel();
		}
	}

	public void initData() {
		// Dismiss any dialog still showing before a new one replaces the reference, so no dialog
		// stays on screen without a way to close it.
		dismissLoadingDialog();
		mDialog = DialogHelper.createProgressDialog(getActivity());
		mDialog.show();
		if (mTotalList != null) {
			mTotalList.clear();
		}
		if (mList != null) {
			mList.clear();
		}
		mPageId = 1;
		mAdapter = new MoneymanagementAdapter(getActivity());
		mLv.setAdapter(mAdapter);
		getDataFromNet();
	}

	public void getDataFromNet() {
		// For example, mPageId 3 gives INVEST + "/?productType=0&&pageId=3".
		String url = UrlConstants.INVEST + "/?productType=0&&pageId="
				+ mPageId;
		HttpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(IOException exception, String message) {
				Log.d(TAG, "Failure:" + exception + "........." + message);
				dismissLoadingDialog();
				mRefreshlv.onRefreshComplete();
				// Undoes the pull-up increment so the next pull-up asks for the same page again;
				// page 1 is never lowered.
				if (mPageId > 1) {
					mPageId--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				mRefreshlv.onRefreshComplete();
				dismissLoadingDialog();
				if (response != null) {
					resolveResult(response.result);
					Log.d(TAG, "response.result:" + response.result);
				}

			}

		});

	}

	/**
	 * Parses the response into MoneymanageBean and treats its borrows as one page. Page 1 replaces
	 * the accumulated rows and later pages are appended. A null bean leaves the list and the
	 * running timer as they were.
	 */
	public void resolveResult(String json) {
		Gson gson = GsonUtil.createGson();
		MoneymanageBean mBean = gson.fromJson(json, MoneymanageBean.class);
		if (mBean != null) {
			mList = mBean.borrows;
			if (mPageId == 1) {
				mTotalList.clear();
			}
			mTotalList.addAll(mList);

			mAdapter.notifyDataSetChanged();
			// 倒计时
			if (mTotalList.size() > 1) {
				long mcountdown = (long) mTotalList.get(1).countdown;
				Log.d(TAG, "mcountdown:" + mcountdown);
			}
			// Cancel the old timer and task before new ones are scheduled, so only one ticker runs
			// at a time; otherwise each load would add one more decrement per second.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}

			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 1;
					mHandler.sendMessage(message);

				}
			};
			timer = new Timer();
			// The first tick runs at once, then one every 1000 ms.
			timer.schedule(timerTask, 0, 1 * 1000);
		}
	}

	public void initEvent() {
		// listView条目的单击事件
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),InvestDetail2Activity.class);
				// The clicked position is lowered by one before it indexes mTotalList; the product
				// id is passed as a string extra, with productType "0".
				long productId=mTotalList.get(position-1).id;
				intent.putExtra("id", ""+productId);
				intent.putExtra("productType","0");
				getActivity().startActivity(intent);
			}
		});

		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		mRefreshlv.setMode(PullToRefreshBase.Mode.BOTH);

		mRefreshlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With the page reset to 1, resolveResult clears mTotalList before it adds
						// the response.
						mPageId = 1;
						getDataFromNet();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageId++;
						getDataFromNet();
					}

				});
	}

	/**
	 * Reads the fragment's mTotalList directly; getItem and getItemId return fixed values, and
	 * rows are bound by position alone.
	 */
	public class MoneymanagementAdapter extends BaseAdapter {
		private Context mContext;

		public MoneymanagementAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mTotalList != null ? mTotalList.size() : 0;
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
			// Holder keeps the row's child views in the view tag, so recycled rows skip the
			// findViewById lookups.
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_moneymanagement, null);
				holder = new Holder();
				holder.name = (TextView) convertView
						.findViewById(R.id.item_moneym_name);
				holder.countdown = (TextView) convertView
						.findViewById(R.id.item_moneym_countdown);
				holder.yearRate = (TextView) convertView
						.findViewById(R.id.item_moneym_tv4);
				holder.deadline = (TextView) convertView
						.findViewById(R.id.item_moneym_tv5);
				holder.deadline2 = (TextView) convertView
						.findViewById(R.id.item_moneym_d_m);
				holder.repayMode = (TextView) convertView
						.findViewById(R.id.item_moneym_tv6);
				holder.status = (ImageView) convertView
						.findViewById(R.id.item_moneym_iv1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.name.setText(mTotalList.get(position).name);
			// 倒计时时间转换
			long mcountdown = (long) mTotalList.get(position).countdown;
			// countdown is in seconds; zero or less clears the text.
			if (mcountdown <= 0) {
				holder.countdown.setText(null);
			} else {
				// Example: 93784 seconds gives day 1, hour 2, minute 3 and second 4, shown as
				// "倒计时:1天2时3分4秒".
				long day = mcountdown / (60 * 60 * 24);
				long hour = (mcountdown / (60 * 60)) % 24;
				long minute = (mcountdown / 60) % 60;
				long second = (mcountdown / 1) % 60;
				// Only leading zero units are dropped: 59 shows just seconds, while 3600 shows
				// "1时0分0秒".
				if (minute == 0 && hour == 0 && day == 0) {
					holder.countdown.setText("倒计时:" + second + "秒");
				} else if (hour == 0 && day == 0) {
					holder.countdown.setText("倒计时:" + minute + "分" + second
							+ "秒");
				} else if (day == 0) {
					holder.countdown.setText("倒计时:" + hour + "时" + minute
							+ "分" + second + "秒");
				} else {
					holder.countdown.setText("倒计时:" + day + "天" + hour + "时"
							+ minute + "分" + second + "秒");
				}
			}
			holder.yearRate
					.setText(mTotalList.get(position).yearRate + "");
			String deadline = mTotalList.get(position).deadline;
			// A deadline such as "30天" shows "30" with the unit "天", and "3月" shows "3" with "个月".
			if (deadline.endsWith("天")) {
				String[] split = deadline.split("天");
				holder.deadline.setText(split[0]);
				holder.deadline2.setText("天");
			} else if (deadline.endsWith("月")) {
				String[] split = deadline.split("月");
				holder.deadline.setText(split[0]);
				holder.deadline2.setText("个月");
			}

			int mode = mTotalList.get(position).repayMode;
			// DefiConstants.getRepayMode turns the integer repayMode into display text.
			holder.repayMode.setText(DefiConstants.getRepayMode(mode));
			int status = mTotalList.get(position).status;
			// Status picks the row icon; statuses 3 and 4 share list3.
			switch (status) {
			case 1:
				holder.status.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.list1));
				break;
			case 2:
				holder.status.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.list2));
				break;
			case 3:
				holder.status.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.list3));
				break;
			case 4:
				holder.status.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.list3));
				break;
			case 5:
				holder.status.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.list4));
				break;
			}
			return convertView;
		}

		class Holder {
			TextView name;
			TextView countdown;
			TextView yearRate;
			TextView deadline;
			TextView deadline2;
			TextView repayMode;
			ImageView status;
		}
	}

	/**
	 * Dismisses only when a dialog exists and is showing, so both network callbacks and initData
	 * can call it.
	 */
	public void dismissLoadingDialog() {
		if (null != mDialog && mDialog.isShowing())
			mDialog.dismiss();
	}

}

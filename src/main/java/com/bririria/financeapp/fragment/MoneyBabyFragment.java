/*
 * Shows a paged list of type-9 investment products with a live countdown on each row, and opens a
 * detail screen when a row is tapped. Every onResume restarts from page 1 through initData, which
 * calls getDataFromNet. Its success callback hands the JSON to resolveResult, which merges the
 * page into mTotalList and restarts a one-second Timer. Each tick posts a message to mHandler on
 * the main thread, which decrements every item's countdown and redraws the list through
 * MoneymanagementAdapter. onPause cancels the timer so ticks stop while the fragment is hidden.
 */
package com.bririria.financeapp.fragment;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.MoneymanageBean;
import com.bririria.financeapp.bean.MoneymanageBean.Moneymanageitem;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.ui.InvestDetail2Activity;
import com.bririria.financeapp.utils.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoneyBabyFragment extends Fragment {
	protected static final String TAG = "MoneyBabyFragment";
	private PullToRefreshListView mRefreshlv;
	// 存储每次拿到的数据
	private List<Moneymanageitem> mList;
	// 存储所有数据的集合
	private List<Moneymanageitem> mTotalList = new ArrayList<Moneymanageitem>();

	private ListView mLv;
	// 当前的页数
	private int mPageId;
	private MoneymanagementAdapter mAdapter;
	/**
	 * Timer and task are always replaced as a pair in resolveResult, and the old pair is cancelled
	 * first, so one one-second tick source runs at a time.
	 */
	private TimerTask timerTask;
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_moneybaby, container,
				false);
		mRefreshlv = (PullToRefreshListView) mView
				.findViewById(R.id.moneybaby_lv);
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
		// Runs on every return to the screen, not just the first, so the data and countdowns are
		// reloaded from page 1 after each pause.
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

	/**
	 * 初始化参数值
	 */
	public void initData() {
		// Both lists are emptied before the new adapter is set, so the list starts blank until
		// page 1 arrives.
		if(mTotalList != null){
			mTotalList.clear();
		}
		if(mList != null){
			mList.clear();
		}
		mPageId = 1;
		mAdapter = new MoneymanagementAdapter(getActivity());
		mLv.setAdapter(mAdapter);
		getDataFromNet();
	}

	/**
	 * 从网络中获取数据 存在对应的集合中
	 */
	public void getDataFromNet() {
		// The URL is built from mPageId at call time, so callers must set the page before calling;
		// the product type is fixed at 9.
		HttpUtils.send(HttpMethod.GET, UrlConstants.INVEST + "/?productType=9&&pageId=" + mPageId, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String message) {
				Log.d(TAG, "Failure:"+exception+"........."+message);
				mRefreshlv.onRefreshComplete();
				// A failed load undoes the increment made by pull-up, so the next pull asks for
				// the same page again; the page never drops below 1 here.
				if (mPageId > 1) {
					mPageId--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The pull indicator is closed before parsing, so it stops spinning whatever the
				// response holds.
				mRefreshlv.onRefreshComplete();
				if (response != null) {
					resolveResult(response.result);
					Log.d(TAG, "response.result:" + response.result);
				}
			}
		});
	}

	/**
	 * 解析数据 获得最终的集合
	 */
	public void resolveResult(String json) {
		Gson gson = GsonUtil.createGson();
		MoneymanageBean mBean = gson.fromJson(json, MoneymanageBean.class);
		if (mBean != null) {
			mList = mBean.borrows;
			// Page 1, from the first load or a pull-down, replaces the whole list; later pages are
			// appended, so mTotalList holds pages 1 to mPageId in order.
			if(mPageId == 1){
				mTotalList.clear();
			}
			mTotalList.addAll(mList);
			mAdapter.notifyDataSetChanged();
			/**
			 * 倒计时
			 */
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			/**
			 * 每个一秒 更新一下listView
			 */
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = 1;
					// Timer runs on a background thread, so the tick is handed to mHandler instead
					// of touching the list or adapter here.
					mHandler.sendMessage(message);
				}
			};
			timer = new Timer();
			// Delay 0 and period 1000 ms: the first tick fires at once, so each countdown drops by
			// one right after the page is shown, then once per second.
			timer.schedule(timerTask, 0, 1000);
		}
	}

	// 每秒收到一个消息 在主线程更新倒计时并刷新列表
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Every loaded item loses one per tick, including items already at or below zero;
				// getView shows an empty countdown for those.
				for (int i = 0; i < mTotalList.size(); i++) {
						mTotalList.get(i).countdown--;
						mAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	public void initEvent() {
		// 为每一个条目添加跳转
		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), InvestDetail2Activity.class);
				// Row positions run one ahead of mTotalList indexes because the pull-to-refresh
				// header takes position 0, so position 1 is index 0; the id goes out as a String
				// along with the fixed product type 9.
				intent.putExtra("id", mTotalList.get(position - 1).id + "");
				intent.putExtra("productType", "9");
				getActivity().startActivity(intent);
			}
		});
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		mRefreshlv.setMode(Mode.BOTH);
		mRefreshlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新时 从第一页开始刷新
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

	public class MoneymanagementAdapter extends BaseAdapter {
		
		private Context mContext;
		
		public MoneymanagementAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Rows are read straight from the fragment's mTotalList, so notifyDataSetChanged after
			// any change to that list is enough to redraw.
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
			Holder holder = null;
			// Freshly inflated rows keep their view lookups in a Holder tag; recycled rows reuse
			// it instead of calling findViewById again.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_moneybabyfragment, null);
				holder = new Holder();
				holder.name = (TextView) convertView
						.findViewById(R.id.item_moneym_name_b);
				holder.countdown = (TextView) convertView
						.findViewById(R.id.item_moneym_countdown_b);
				holder.yearRate = (TextView) convertView
						.findViewById(R.id.item_moneym_tv4_b);
				holder.deadline = (TextView) convertView
						.findViewById(R.id.item_moneym_tv5_b);
				holder.repayMode = (TextView) convertView
						.findViewById(R.id.item_moneym_tv6_b);
				holder.status = (ImageView) convertView.findViewById(R.id.item_moneym_iv1_b);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mTotalList.get(position).name);

			// The countdown is treated as whole seconds and split into days, hours, minutes and
			// seconds below.
			long countdown = (long) mTotalList.get(position).countdown;
			if (countdown <= 0) {
				holder.countdown.setText(null);
			}
			else {
				// Example: 90061 gives day 1, hour 25 % 24 = 1, minute 1501 % 60 = 1 and second 1,
				// shown as 倒计时:1天1时1分1秒. 125 gives minute 2 and second 5, so the minute branch
				// prints 倒计时:2分5秒.
				long day = countdown / 24 / 60 / 60;
				long hour = countdown / 60 / 60 % 24;
				long minute = countdown / 60 % 60;
				long second = countdown / 1 % 60;
				// Leading zero units are dropped: the branch chosen starts at the largest non-zero
				// unit.
				if (minute == 0 && hour == 0 && day == 0) {
					holder.countdown
							.setText("倒计时:" + second + "秒");
				}
				else if (hour == 0 && day == 0) {
					holder.countdown.setText("倒计时:" + minute + "分"
							+ second + "秒");
				}
				else if (day == 0) {
					holder.countdown.setText("倒计时:" + hour + "时"
							+ minute + "分" + second + "秒");
				}
				else {
					holder.countdown.setText("倒计时:" + day + "天"
							+ hour + "时" + minute + "分" + second + "秒");
				}
			}

			holder.yearRate
					.setText(mTotalList.get(position).yearRate + "");

			int repayMode = mTotalList.get(position).repayMode;
			// Repayment codes 1 to 5 map to fixed labels; these are the only codes handled.
			switch (repayMode) {
			case 1:
				holder.repayMode.setText("等本等息还款");
				break;
			case 2:
				holder.repayMode.setText("先息后本还款");
				break;
			case 3:
				holder.repayMode.setText("一次性还款");
				break;
			case 4:
				holder.repayMode.setText("等本付息");
				break;
			case 5:
				holder.repayMode.setText("等额本息");
				break;
			}
			
			int status = mTotalList.get(position).status;
			// Status codes 3 and 4 share the list3 image; codes outside 1 to 5 set no background.
			switch (status) {
			case 1:
				holder.status.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.list1));
				break;
			case 2:
				holder.status.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.list2));
				break;
			case 3:
				holder.status.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.list3));
				break;
			case 4:
				holder.status.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.list3));
				break;
			case 5:
				holder.status.setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.list4));
				break;
			}

			return convertView;
		}

		class Holder {
			TextView deadline, name, yearRate, repayMode,
			countdown,deadline2;
			ImageView status;
		}
	}
}

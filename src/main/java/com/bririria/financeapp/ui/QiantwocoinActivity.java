/*
 * Shows a coin balance and a paged list of coin transactions. initData sends two POST requests
 * with the cached sessionid: one fetches the total shown in the list header, the other fetches
 * page mPage of detail rows. Each pull from the end raises mPage and requests the next page, whose
 * rows are appended to mTotalData, the list the inner adapter reads. Both response paths dismiss
 * the one progress dialog, and a failed or unparsable page rolls mPage back so the next pull asks
 * for the same page again.
 */
package com.bririria.financeapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.bean.QiantwocoinDetailBean;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QiantwocoinActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mRlback;
	private Dialog mDialog;
	private TextView mCoinNum;
	private PullToRefreshListView mPLv;
	private View mHeadView;
	private ListView mLv;
	/**
	 * Page number sent as curPage. It starts at 1, rises before each pull request and falls again
	 * when that request fails, so after a failure it names the last page that loaded, or 0 if the
	 * first page failed.
	 */
	private int mPage;
	/**
	 * All rows loaded so far, in page order; the adapter counts and reads only this list, so it
	 * must exist before setAdapter.
	 */
	private List<QiantwocoinDetailBean.Data> mTotalData;
	private QiantwocoinAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiantwocoin);

		initView();
		initData();
		initEvent();
	}

	private void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.bririria_coin_back);
		mPLv = (PullToRefreshListView) findViewById(R.id.bririria_coin_lv);
		mLv = mPLv.getRefreshableView();
		// Inflated with no parent so it can be added as a list header; its TextView mCoinNum is
		// filled later by toGetCoinNum.
		mHeadView = View.inflate(QiantwocoinActivity.this,
				R.layout.item_bririria_headview, null);
		mCoinNum = (TextView) mHeadView.findViewById(R.id.bririria_coin_head_num);
	}

	private void initData() {
		mPage = 1;
		mTotalData = new ArrayList<>();
		mPLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 上拉加载
		// On older Android versions addHeaderView throws if it is called after setAdapter, so the
		// header is added first.
		mLv.addHeaderView(mHeadView);
		mAdapter = new QiantwocoinAdapter();
		mLv.setAdapter(mAdapter);
		
		// Both requests run at once. The dialog is created synchronously inside toGetCoinNum, so
		// whichever response arrives first, coin total or detail page, closes it.
		toGetCoinNum();
		toGetDetail();
	}

	private void initEvent() {
		mRlback.setOnClickListener(this);
		mPLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request because toGetDetail reads mPage when it builds
				// curPage; after page 1 loads, the first pull sends curPage=2.
				mPage++;
				toGetDetail();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bririria_coin_back:
			finish();
			break;
		}
	}
	private void toGetCoinNum(){
		mDialog = DialogHelper.createProgressDialog(QiantwocoinActivity.this);
		mDialog.show();
		String sessionid = CacheUtils.getString(QiantwocoinActivity.this,"sessionid",null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.RECORD_SUM, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				dismissLoadingDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissLoadingDialog();
				try {
					String result = response.result;
					Gson gson = GsonUtil.createGson();
					LoginBean bean = gson.fromJson(result, LoginBean.class);
					// Only a true result updates the header, showing bean.msg as the count text; a
					// false result leaves the header as it was, and any parse exception ends in
					// the toast.
					if (bean.result) {
						String msg = bean.msg;
						mCoinNum.setText(msg);
						mCoinNum.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					ToastUtils.show(QiantwocoinActivity.this, "获取数据失败");
				}
			}
		});
	}
	private void toGetDetail() {
		String sessionid = CacheUtils.getString(QiantwocoinActivity.this,"sessionid",null);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		params.addQueryStringParameter("curPage", mPage + "");

		HttpUtils.send(HttpMethod.POST, UrlConstants.QTCOIN_DATA,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception, String msg) {
						dismissLoadingDialog();
						// Ends the pull animation on every path so the list can be pulled again.
						mPLv.onRefreshComplete();
						// Undoes the increment made in onRefresh: a failed request for page 3
						// returns mPage to 2, so the next pull retries page 3.
						mPage--;
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						mPLv.onRefreshComplete();
						try {
							String result = response.result;
							parseDetailData(result);
							// Any exception thrown while parsing, including the
							// NullPointerException from a null bean, falls into the catch below
							// and rolls mPage back like a network failure.
							return;
						} catch (Exception e) {
							mPage--;
							ToastUtils.show(QiantwocoinActivity.this, "获取数据失败");
						}
					}

				});
	}

	private void parseDetailData(String result) {
		// An empty body changes nothing: no rows are added, the pull mode stays and the list is
		// not redrawn.
		if (!TextUtils.isEmpty(result)) {
			Gson gson = GsonUtil.createGson();
			QiantwocoinDetailBean bean = gson.fromJson(result,
					QiantwocoinDetailBean.class);
			List<QiantwocoinDetailBean.Data> data = bean.data;
			if (data!=null&&data.size()>0) {
				mTotalData.addAll(data);
			}
			int totalRow = bean.totalRow;
			// A short page is treated as the last one: 7 rows are appended and pulling is switched
			// off, while exactly 10 rows keep it on, so a further pull may bring back an empty
			// page that then switches it off.
			if (data==null||data.size()<10) {
				mPLv.setMode(PullToRefreshBase.Mode.DISABLED);
			} 
			mAdapter.notifyDataSetChanged();
		}
	}

	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	class QiantwocoinAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The ListView shows the header separately, so positions given to this adapter index
			// mTotalData directly.
			return mTotalData.size();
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
			Holder holder;	
			if(convertView==null){
				convertView = View.inflate(QiantwocoinActivity.this, R.layout.item_qiantwocoin, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.item_qiantwocoin_tv_time);
				holder.tv2 = (TextView) convertView.findViewById(R.id.item_qiantwocoin_tv_time2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.item_qiantwocoin_tv_type);
				holder.tv4 = (TextView) convertView.findViewById(R.id.item_qiantwocoin_tv_state);
				convertView.setTag(holder);
			}else{
				holder =(Holder) convertView.getTag();
			}
			QiantwocoinDetailBean.Data  data = mTotalData.get(position);
			// Passed to Date(long), so createTime is read as milliseconds since the epoch and
			// formatted in the device's default time zone.
			long createTime = data.createTime;
			// yyyy-MM-dd HH:mm:ss
			SimpleDateFormat sf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d = new Date(createTime);
			String sb = sf.format(d); // 格式化
			if (sb!=null) {
				// The pattern holds a single space, so the split always yields two parts: the date
				// goes to tv1 and the clock time to tv2.
				String[] time = sb.split(" ");
				holder.tv1.setText(time[0]);
				holder.tv2.setText(time[1]);
			}
			String transContent = data.transContent;
			holder.tv3.setText(transContent);
			long transNum = data.transNum;
			holder.tv4.setText(transNum+"");
			
			return convertView;
		}
	
	}
	/**
	 * Caches a row's four TextViews in the row view's tag so recycled rows skip findViewById; tv4
	 * receives transNum.
	 */
	class Holder{
		TextView tv1;// 日期
		TextView tv2;// 时间
		TextView tv3;// 类型
		TextView tv4;// 状态
	}
	
}

/*
 * Shows a paged list from the CCFPFRIENDS endpoint, with a username, real name, invest state and
 * registration date per row. initData empties the accumulated list, sets page 1 and loads it;
 * pulling from the end of the list increments mPageId and loads again, appending each non-empty
 * page to mTotalList. A failed load rolls mPageId back, so the next pull asks for the same page.
 */
package com.bririria.financeapp.ui;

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
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.HytjBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HytjActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView mPlv;
	private ListView mLv;
	private HytjAdapter mAdpater;
	/**
	 * Accumulates every page loaded so far; the adapter reads it directly by position.
	 */
	private List<HytjBean.Data> mTotalList = new ArrayList<HytjBean.Data>();
	protected static final String TAG = "HytjActivity";
	private RequestParams params;
	/**
	 * Page number sent as pageId; it starts at 1 and moves only through the pull listener and the
	 * failure rollback.
	 */
	private int mPageId;
	private String mSessionid;
	private RelativeLayout mRlback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hytj);
		
		initView();
		initData();
		initEvent();
		
		
		
	}
	public void initView() {
		mPlv = (PullToRefreshListView) findViewById(R.id.hytj_lv);
		
		mRlback = (RelativeLayout) findViewById(R.id.hytj_back);
		
		// Pulling only from the end means a pull always loads the next page rather than reloading.
		mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLv = mPlv.getRefreshableView();
		
	};
	
	public void initData() {
		
		mAdpater = new HytjAdapter();
		mLv.setAdapter(mAdpater);
		
		mTotalList.clear();
		//初始化页码
		mPageId = 1;
		
		//得到sessionid
		mSessionid = CacheUtils.getString(this, "sessionid", null);
		
		getDataFromNet();
		
		
	}
	
	public void initEvent() {
		
		mRlback.setOnClickListener(this);
		
		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// Example: after page 1, a pull requests page 2; if that fails mPageId returns to 1
			// and the next pull requests 2 again.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//页码++;
				mPageId ++ ;
				//再次请求网络刷新数据
				
				getDataFromNet();
				
			}
		});
	};
	
	public void getDataFromNet() {
		// A new params object per request, so only the current session id and page are sent.
		params = new RequestParams();
		params.addQueryStringParameter("sessionId", mSessionid);
		params.addQueryStringParameter("pageId", ""+mPageId);
		
		HttpUtils.send(HttpMethod.POST, UrlConstants.CCFPFRIENDS_URL, params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// The refresh indicator is stopped first so it ends even when the body is empty or
				// unusable.
				mPlv.onRefreshComplete();
				
				if(responseInfo != null){
					String data = responseInfo.result;
					Log.d(TAG, "response:" + data);
					Gson gson = GsonUtil.createGson();
					HytjBean mBean = gson.fromJson(data, HytjBean.class);
					
					//得到数据.
					List<HytjBean.Data> mCurrentList = mBean != null ? mBean.data : null;
					// An empty or missing data list appends nothing, though mPageId keeps its
					// increment, so the next pull asks for the following page.
					if (mCurrentList != null && mCurrentList.size() != 0) {
						mTotalList.addAll(mCurrentList);	
						mAdpater.notifyDataSetChanged();
					}
				}
				
			}
			
			@Override
			public void onFailure(IOException exception, String msg) {
				
				Log.d(TAG, "onFailure:" + msg);
				// Undoes the increment made by the pull so the failed page is requested again.
				mPageId--;
				
				//网络刷新结束
				mPlv.onRefreshComplete();
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hytj_back:
			finish();
			
			break;
		default:
			break;
		}
		
	}
	
	private class HytjAdapter extends BaseAdapter{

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
			Holder holder;
			// Views are inflated once per recycled row and their four text views cached in the
			// Holder tag.
			if(convertView == null) {
				convertView = View.inflate(HytjActivity.this, R.layout.item_hytj, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.item_hytj_tv_name);
				holder.tv2 = (TextView) convertView.findViewById(R.id.item_hytj_tv_smdj);
				holder.tv3 = (TextView) convertView.findViewById(R.id.item_hytj_tv_tzqk);
				holder.tv4 = (TextView) convertView.findViewById(R.id.item_hytj_tv_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			
			HytjBean.Data data = mTotalList.get(position);
			if(data != null){
				
				String username = data.username;
				holder.tv1.setText(username);
				
				String realname = data.realname;
				holder.tv2.setText(realname);
				
				String invest_state = data.invest_state;
				holder.tv3.setText(invest_state);
				
				String regDate = data.regDate;
				holder.tv4.setText(regDate);
				
			}
			
			
			
			return convertView;
		}
		
	}
	/**
	 * Cached text views for one list row.
	 */
	class Holder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}
}

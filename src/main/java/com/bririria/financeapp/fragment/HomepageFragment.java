/*
 * Shows the home screen of the finance app: an endlessly looping banner carousel, a featured loan
 * with its terms and a status button, and a login prompt. Each onResume runs initData, which shows
 * a progress dialog and fires three independent HTTP requests (login state, banners, loan data).
 * Their callbacks parse JSON with Gson and update the views. The banner reply fills two parallel
 * lists that the pager adapter and the dot indicator read. The loan reply picks the button style
 * from the loan status, and for status 1 starts a Timer that ticks through mHandler once a second.
 * onPause stops the carousel and the timer, and the next onResume starts them again.
 */
package com.bririria.financeapp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririria.financeapp.common.MyConstants;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.BannerBean;
import com.bririria.financeapp.bean.HomepageBean;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.ui.InvestDetail2Activity;
import com.bririria.financeapp.ui.LoginActivity;
import com.bririria.financeapp.ui.WebViewAcitvity;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DensityUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.view.MyProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页页面
 */
public class HomepageFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener {
	protected static final String TAG = "HomepageFragment";
	private View mView;
	private ViewPager mVp;
	private LinearLayout mPointContainer;
	//图片显示配置
	private DisplayImageOptions mOptions;
	//文件名
	List<String> mGfilenames = new ArrayList<String>();
	//跳转地址
	List<String> mJumpUrls = new ArrayList<String>();
	private RelativeLayout mLogintv;
	private MyProgressBar mProgressBar;
	private TextView mTvName1;
	private TextView mTvName2;
	private TextView mTvYearRate;
	private TextView mTvDeadLine;
	private TextView mTvAmount;
	private TextView mTvMinTenderedSum;
	private TextView mTvbt;
	/**
	 * Created anew each time status 1 data arrives, and cancelled before every new parse so only
	 * one countdown runs at a time.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Seconds left before bidding opens; mHandler reads it and decrements it on each timer tick.
	 */
	private int countdown;//倒计时
	/**
	 * Id of the loan from the last data reply; the button click passes it on to the detail screen.
	 */
	private long id;
	private AutoSwitchPicTask mAutoSwitchTask;
	/**
	 * Base address from the banner reply; every banner image URI is built as this plus "banner/"
	 * plus a file name.
	 */
	private String mImgBase;
	private Dialog mDialog;
	

	protected static final int UPDATE = 0;
	/**
	 * Receives the Timer's UPDATE messages, so the button text is changed on this handler's thread
	 * rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// Splits the seconds into units, e.g. countdown 90061 gives day 1, hour 1, minute
				// 1, second 1, so the last branch below prints all four.
				long day = countdown/(24*60*60);
				long hour = countdown/(60*60)%24;
				long minute = (countdown/(60))%60;
				//小时,分钟,秒
				long second = (countdown/(1))%60;
				// Leading zero units are dropped, so under one minute only seconds are shown and
				// under one hour only minutes and seconds.
				if(minute==0&&hour==0&&day==0){
					mTvbt.setText("开标倒计时:   "+second+"秒");
				}else if(hour==0&&day==0){
					mTvbt.setText("开标倒计时:   "+minute+"分"+second+"秒");
				}else if(day==0){
					mTvbt.setText("开标倒计时:   "+hour+"时"+minute+"分"+second+"秒");
				}else{
					mTvbt.setText("开标倒计时:   "+day+"天"+hour+"时"+minute+"分"+second+"秒");
				}
				// Decremented after display, so the first tick shows the full value the server
				// sent.
				countdown--;
				//重新获取数据,调用原来的方法
				if(countdown<1){
					//刷新界面,标搏变成可投资状态
					getDataFromNet();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only looks up views here; all data loading happens in onResume, so returning to this
		// screen always refetches.
		mView = inflater.inflate(R.layout.fragment_homepage, container, false);
		mVp = (ViewPager) mView.findViewById(R.id.homepage_vp);
		mPointContainer = (LinearLayout) mView.findViewById(R.id.homepage_point_container);
		mLogintv = (RelativeLayout) mView.findViewById(R.id.homepage_login_rl);
		mProgressBar = (MyProgressBar) mView.findViewById(R.id.homepage_myprogressbar);
		mTvName1 = (TextView) mView.findViewById(R.id.homepage_tv3);
		mTvName2 = (TextView) mView.findViewById(R.id.homepage_tv_name2);
		mTvYearRate = (TextView) mView.findViewById(R.id.homepage_tv4);
		mTvDeadLine = (TextView) mView.findViewById(R.id.homepage_deadline);
		mTvAmount = (TextView) mView.findViewById(R.id.homepage_tv1);
		mTvMinTenderedSum = (TextView) mView.findViewById(R.id.homepage_tv2);
		mTvbt = (TextView) mView.findViewById(R.id.homepage_bt);
		
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	//初始化数据
	public void initData(){
		// Closes any dialog left from an earlier resume before a new one replaces the reference;
		// the loan data callback closes the new one on success or failure.
		dismissLoadingDialog();
		mDialog = DialogHelper.createProgressDialog(getActivity());
		mDialog.show();
		Log.d(TAG, "lazyload");
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		//判断登陆状态
		//显示页面或者登陆页面
		getLoginState();

		getBannerFromNet();

		getDataFromNet();
		initEvent();
	}
	/**
	 * Both clicks go to this fragment's onClick, which tells them apart by view id.
	 */
	public void initEvent(){
		//前往登陆页面
		mLogintv.setOnClickListener(this);
		//标的点击事件
		mTvbt.setOnClickListener(this);
	}
	
	//获取登陆状态
	public void getLoginState(){
		String sessionId = CacheUtils.getString(getActivity(), "sessionid", null);
		String url = UrlConstants.USERBALANCE_URL + "/?sessionId="+sessionId;
		HttpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String arg1) {
				Log.d(TAG,"String arg1:"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.d(TAG,"loginState:"+response.result);
				// Checked before parsing because the reply can arrive after the fragment has left
				// its activity.
				if(response!=null && getActivity()!=null){
					//解析数据
					resolveLoginState(response.result);
				}
			}
		});
	}
	public void resolveLoginState(String json){
		Gson gson = GsonUtil.createGson();
		LoginBean loginBean = gson.fromJson(json, LoginBean.class);
		if(loginBean!=null){
			//判断是否已经登陆过
			if(loginBean.result){
				mLogintv.setVisibility(View.GONE);
			}else{
				mLogintv.setVisibility(View.VISIBLE);
				//清空缓存
				CacheUtils.setString(getActivity(), "sessionid", null);
			}
		}
	}
	
	//获取标的的数据
	public void getDataFromNet(){
		// Only this request closes the loading dialog; the banner and login requests leave it
		// alone.
		HttpUtils.send(HttpMethod.GET, UrlConstants.HOME_PAGE_DATA_URL, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String string) {
				Log.d(TAG,"stringstring:"+string);
				dismissLoadingDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissLoadingDialog();
				if(response!=null && getActivity()!=null){
					//分解得到的数据
					resolveDataResult(response.result);
				}
			}
		});
	}
	//分解数据
	public void resolveDataResult(String json){
		Log.d(TAG, "jsondata:"+json);
		// Stops any running countdown first, so a refetch (for example when the countdown reaches
		// zero) never leaves two timers writing to the button.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		Gson gson = GsonUtil.createGson();
		//1.把数据装成一个对象
		HomepageBean homepageBean = gson.fromJson(json, HomepageBean.class);
		if(homepageBean!=null){
			id = homepageBean.id;
			float countdown = homepageBean.countdown;

			int status = homepageBean.status;//标的的状态,1待投资
			// Status 1 counts down with the button disabled, 2 enables it as "invest now", and 3
			// to 5 disable it with a fixed label; any other value leaves the button as it was.
			switch (status) {
			case 1:
				mTvbt.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				mTvbt.setTextColor(getActivity().getResources().getColor(R.color.black_invest));
				mTvbt.setClickable(false);
				this.countdown = (int) homepageBean.countdown;
				Log.d(TAG, "countdown:"+this.countdown);
				// A negative countdown shows "0" and starts no timer.
				if(this.countdown<0){
					mTvbt.setText("0");
				}else{
					//开启定时器,倒计时,刷新按钮
					mTimer = new Timer();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = UPDATE;
							mHandler.sendMessage(msg);
						}
					};
					// The first tick runs at once and later ticks follow every 1000 ms.
					mTimer.schedule(mTimerTask, 0, 1000);
				}
				break;
			case 2:
				mTvbt.setClickable(true);
				mTvbt.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_button_selector));
				mTvbt.setText("立即投资");
				break;
			case 3:
				mTvbt.setBackgroundColor(getActivity().getResources().getColor(R.color.homepage_bt_bg));
				mTvbt.setClickable(false);
				mTvbt.setText("已满标");
				break;
			case 4:
				mTvbt.setBackgroundColor(getActivity().getResources().getColor(R.color.homepage_bt_bg));
				mTvbt.setClickable(false);
				mTvbt.setText("持有中");
				break;
			case 5:
				mTvbt.setBackgroundColor(getActivity().getResources().getColor(R.color.homepage_bt_bg));
				mTvbt.setClickable(false);
				mTvbt.setText("已还款");
				break;
			}

			//起投金额
			float minTenderedSum = homepageBean.minTenderedSum;
			mTvMinTenderedSum.setText("起投金额:"+minTenderedSum+"元");
			//借款金额
			float amount = homepageBean.amount;
			mTvAmount.setText("借款金额:"+amount+"元");
			//期限
			int deadDay = homepageBean.deadline;
			//期限单位
			int type = homepageBean.deadlineType;
			// A deadlineType of 0 means days; every other value is shown as months.
			if(type==0){
				mTvDeadLine.setText("期限"+deadDay+"天");
			}else{
				mTvDeadLine.setText("期限"+deadDay+"个月");
			}
			//年利率yearRate
			float yearRate = homepageBean.yearRate;
			// The cast drops the fraction, so a rate of 8.6 is shown as "8".
			mTvYearRate.setText(""+(int)yearRate);
			//进度
			float schedule = homepageBean.schedule;
			mProgressBar.setProgress(schedule);
			//二级标题
			String[] split = homepageBean.name.split("20");
			if(split.length==1){
				mTvName1.setText(split[0]);
				mTvName2.setText(null);
			}else if(split.length==0){
				mTvName1.setText(null);
				mTvName2.setText(null);
			}else{
				mTvName1.setText(split[0]);
				mTvName2.setText("20"+split[1]);
			}
			
		}
	}
	
	//获取banner的数据
	public void getBannerFromNet(){
		HttpUtils.send(HttpMethod.GET, UrlConstants.BANNER, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String msg) {
				Log.d(TAG,"failure:"+msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.d(TAG,"response:"+response.result);
				if(response!=null && getActivity()!=null){
					//分解得到的数据
					resolveResult(response.result);
				}
			}
		});
	}
	
	//分解数据
	public void resolveResult(String json){
		Gson gson = GsonUtil.createGson();
		BannerBean bannerBean = gson.fromJson(json, BannerBean.class);
		mImgBase = bannerBean.imgBase;
		// Both lists are cleared and refilled together, so index i in each always refers to the
		// same banner; the adapter depends on this.
		mGfilenames.clear();
		mJumpUrls.clear();
		for(int i=0;i<bannerBean.list.size();i++){
			String gfilename = bannerBean.list.get(i).gFilename;
			String jumpUrl = bannerBean.list.get(i).gUrl;
			mGfilenames.add(gfilename);
			mJumpUrls.add(jumpUrl);
		}
		//初始化界面
		initViewPager();
	}
	//初始化界面
	public void initViewPager(){
		//界面图片,导航点
		//删除所有的点
		mPointContainer.removeAllViews();
		// One dot per banner, 5 dp square; only the first starts as selected, and every other dot
		// gets a 5 dp left gap.
		for(int i=0;i<mGfilenames.size();i++){
			View point = new View(getActivity());
			point.setBackgroundResource(R.drawable.point_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5));
			//除第一个点外,左边空出一部分
			if (i!=0) {
				params.leftMargin = DensityUtil.dip2px(getActivity(), 5);
			}else{
				point.setBackgroundResource(R.drawable.point_selected);
			}
			mPointContainer.addView(point,params);
		}
		//数据适配器
		HomepagerAdapter mPagerAdapter = new HomepagerAdapter();
		mVp.setAdapter(mPagerAdapter);

		//开启自动切换任务
		if(mAutoSwitchTask==null){
			mAutoSwitchTask = new AutoSwitchPicTask();
		}
		mAutoSwitchTask.start();
		
		mVp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch pauses the auto switch and lifting or cancelling the touch restarts it;
				// returning false lets the ViewPager still handle the swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//退出
					if(mAutoSwitchTask!=null){
						mAutoSwitchTask.stop();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					//开始
					if(mAutoSwitchTask!=null){
						mAutoSwitchTask.start();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		//设置监听
		mVp.setOnPageChangeListener(this);

		// 设置中间位置
		if(mGfilenames.size()>0){
			// Starts near the middle of the 100000 virtual pages so the user can swipe either way,
			// minus the remainder so the first page shown is banner 0, e.g. with 3 banners extra
			// is 2 and the item is 49998, and 49998 % 3 = 0.
			int middle = 50000;
			int extra = middle % mGfilenames.size();
			mVp.setCurrentItem(middle-extra);
		}

		mVp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the virtual page to a banner index, which is also the dot index because one dot was
		// added per banner.
		int pspostion = position%mGfilenames.size();
		//处理导航点的事件
		int count = mPointContainer.getChildCount();
		for(int i=0;i<count;i++){
			View child = mPointContainer.getChildAt(i);
			if(i==pspostion){
				child.setBackgroundResource(R.drawable.point_selected);
			}else{
				child.setBackgroundResource(R.drawable.point_normal);
			}
		}		
	}

	//适配器
	public class HomepagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// 0 when there are no banners, otherwise a fixed 100000 virtual pages that repeat the
			// banners in order.
			return mGfilenames.size()==0?mGfilenames.size():100000;
		}
		//判断显示的view是否是需要加载的view
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		//销毁（删除）一个条目
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		//实例化一个条目
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			//获取imageview的对象
			int pspostion = position%mGfilenames.size();
			ImageView iv = new ImageView(getActivity());
			//填充模式
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String uri = mImgBase+"banner/"+mGfilenames.get(pspostion);
			//设置图片
			ImageLoader.getInstance().displayImage(uri, iv, mOptions);
			//添加条目
			container.addView(iv);

			//设置监听
			final String url = mJumpUrls.get(pspostion);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewAcitvity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			return iv;
		}
	}

	//自动切换Viewpager界面
	class AutoSwitchPicTask extends Handler implements Runnable{
		//开始
		public void start(){
			//先停止,再开始
			stop();
			postDelayed(this, 2000);
		}
		//停止
		public void stop(){
			removeCallbacks(this);
		}
		@Override
		public void run() {
			//到最后一页时回到第一页
			int currentItem = mVp.getCurrentItem();
			// Advances one page, and at the last virtual page wraps back to page 0.
			if(currentItem != mVp.getAdapter().getCount()-1) {
				if(currentItem >= 0){
					mVp.setCurrentItem(currentItem+1);
				}
			}else{
				mVp.setCurrentItem(0);
			}
			//延时发送消息,延时后,run会调用
			postDelayed(this, 3000);
		}
	}
	/*页面暂停的时候停止图片轮播和倒计时*/
	@Override
	public void onPause() {
		// The timer is cancelled here but the countdown value is kept; initData on resume
		// refetches the data and a new timer is started.
		super.onPause();
		//停止图片轮播
		if(mAutoSwitchTask != null){
			mAutoSwitchTask.stop();
		}
		//停止倒计时,onResume重新获取数据时再开启
		if(mTimer != null){
			mTimer.cancel();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_login_rl:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// Request code 11 is matched in onActivityResult to refresh the screen after login.
			startActivityForResult(intent, 11);
			break;
		case R.id.homepage_bt:
			//直接点击标的进入详情页面
				Intent intent2 = new Intent(getActivity(), InvestDetail2Activity.class);
				// The id is sent as a string, together with product type "0".
				intent2.putExtra("id", ""+id);
				intent2.putExtra("productType", "0");
				getActivity().startActivity(intent2);
			break;

		default:
			break;
		}
	}
	
	/*接收返回值*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of MyConstants.SUCCESS_RESULTCODE from request 11 refreshes the
		// banners and loan data and hides the login prompt.
		if(resultCode == MyConstants.SUCCESS_RESULTCODE){//登陆成功
			switch (requestCode) {
			case 11:
				getBannerFromNet();
				getDataFromNet();
				mLogintv.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Safe to call before any dialog exists and more than once, because of the null and isShowing
	 * checks.
	 */
	public void dismissLoadingDialog() {
    	if (mDialog != null && mDialog.isShowing()) {
    		mDialog.dismiss();
    	}
    }
}

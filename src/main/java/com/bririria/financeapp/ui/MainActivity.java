/*
 * Hosts the four main tabs in a ViewPager through HomeTab; each tab bundles its indicator layout,
 * icon, label and fragment. The start page can come from the "pageid" intent extra at creation. It
 * can also come from the cached "pageid" string on each resume, which is cleared after use so it
 * applies only once. Activity results are passed to the my-money and home fragments. Back must be
 * pressed twice within two seconds to finish.
 */
package com.bririria.financeapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseFragmentActivity;
import com.bririria.financeapp.fragment.HomepageFragment;
import com.bririria.financeapp.fragment.InvestFragment;
import com.bririria.financeapp.fragment.MoreFragment;
import com.bririria.financeapp.fragment.MyMoneyFragment;
import com.bririria.financeapp.tab.HomeTab;
import com.bririria.financeapp.tab.HomeTab.TabBundle;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {
	private static final String TAG = "MainActivity";
	
	// 首页fragment
	private HomepageFragment hpFragment;
	// 投资fragment
	private InvestFragment ivFragment;
	// 我的钱罐fragment
	private MyMoneyFragment mmFragment;
	// 更多fragment
	private MoreFragment mFragment;
	private HomeTab mHomeTab;
	private List<TabBundle> mTabBundles;
	private ViewPager vp;
	/**
	 * Time of the last Back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		String pageid = getIntent().getStringExtra("pageid");
		Log.d(TAG, "ACTIVITYONCREATE");
		//初始化控件
		mHomeTab = new HomeTab(getSupportFragmentManager(), this);
		initTabBundles();
		vp = (ViewPager) findViewById(R.id.id_viewpager);
		// Indicator views must be looked up, through initTabBundles, after setContentView and
		// before setup, or findViewById would return null.
		mHomeTab.setup(vp, mTabBundles, true);
		Log.d(TAG, "PAGEID:"+pageid);
		if (pageid != null) {
			// pageid must be a numeric string; any other value throws NumberFormatException.
			mHomeTab.selectPage(Integer.parseInt(pageid));
		}
		CacheUtils.setBoolean(this, "isActive", true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		String pageid2 = CacheUtils.getString(this, "pageid");
		// Another screen can ask for a tab by caching "pageid". The value is cleared here so later
		// resumes do not switch tabs again.
		if (pageid2 != null) {
			mHomeTab.selectPage(Integer.parseInt(pageid2));
			CacheUtils.setString(this, "pageid", null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "后台了,后台了");
	}

	public void selectPage(int page) {
		mHomeTab.selectPage(page);
	}

	// 初始化Bundle对象
	private void initTabBundles() {
		// Insertion order sets the page order: home, invest, my money, more.
		mTabBundles = new ArrayList<HomeTab.TabBundle>();
		
		mTabBundles.add(createTabBundle(R.id.id_indicator_one,
				"HomepageFragment", R.id.main_iv1, R.id.main_tv1));
		mTabBundles.add(createTabBundle(R.id.id_indicator_two, "InvestFragment",
				R.id.main_iv2, R.id.main_tv2));
		mTabBundles.add(createTabBundle(R.id.id_indicator_three,
				"MyMoneyFragment", R.id.main_iv3, R.id.main_tv3));
		mTabBundles.add(createTabBundle(R.id.id_indicator_four, "MoreFragment",
				R.id.main_iv4, R.id.main_tv4));
	}

	private TabBundle createTabBundle(int id, String clssName, int iconId,
			int txtId) {
		LinearLayout iconView = (LinearLayout) findViewById(id);
		ImageView iv = (ImageView) findViewById(iconId);
		TextView tv = (TextView) findViewById(txtId);
		TabBundle tab = null;
		// Any name other than the first three falls through to MoreFragment. The fragment fields
		// are kept so onActivityResult can reach them.
		if (clssName.equals("HomepageFragment")) {
			hpFragment = new HomepageFragment();
			tab = new TabBundle(iconView, hpFragment, iv, tv);
		} else if (clssName.equals("InvestFragment")) {
			ivFragment = new InvestFragment();
			tab = new TabBundle(iconView, ivFragment, iv, tv);
		} else if (clssName.equals("MyMoneyFragment")) {
			mmFragment = new MyMoneyFragment();
			tab = new TabBundle(iconView, mmFragment, iv, tv);
		} else {
			mFragment = new MoreFragment();
			tab = new TabBundle(iconView, mFragment, iv, tv);
		}
		return tab;
	}

	//在activity中重写onActivityResult方法，并在方法中调用所有Fragment的onActivityResult方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mmFragment != null) {
			// Results are passed to only these two fragments; the invest and more fragments do not
			// receive them.
			mmFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (hpFragment != null) {
			hpFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 按两次返回退出,间隔时间大于两秒取消退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Back never reaches super.onKeyDown, so the default finish is replaced by the
			// double-press check in exit().
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		// For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
		// gives a gap of 1500, which is not more than 2000, so the activity finishes.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.show(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}

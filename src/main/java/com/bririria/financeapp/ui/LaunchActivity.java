/*
 * Shows the splash screen: the root layout fades in over one second while a worker thread waits
 * two seconds and then opens the next screen. If the cached "is_gesture" flag is true, the next
 * screen is the gesture password screen with a "gesture" extra of "loading"; otherwise it is
 * MainActivity. The splash then finishes. onResume and onPause pass the lifecycle to the push SDK.
 */
package com.bririria.financeapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.bririria.financeapp.R;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.view.gesturepassword.GesturePasswordActivity;

/**
 * 启动页签
 */
public class LaunchActivity extends Activity {
	private static final String TAG = "LaunchActivity";

	/** 更新新版本 */
	private static final int UPDATEVERSION = 1;
	/** 加载主页面 */
	protected static final int LOADMAIN = 2;
	private RelativeLayout rl_root;
	// 包管理器
	private PackageManager pm;
	// 包信息类
	private PackageInfo packageInfo;
	/** 应用程序当前版本号 */
	private int versionCode;

	/**
	 * Handles LOADMAIN by calling loadMain on the thread that created the handler, here the UI
	 * thread; other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADMAIN:
				// 加载主页面
				loadMain();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// 初始化控件
		initView();
		// 初始化动画
		initAnim();
		// 开启子线程 处理耗时操作
		startSubThread();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		rl_root = (RelativeLayout) findViewById(R.id.rl_splash_root);
		pm = getPackageManager();
	}

	/**
	 * 获取初始数据
	 */
	public void initData() {
		try {
			// string 版本号 int版本号
			String packageName = getPackageName();
			// Flags 0 asks for no extra package details. If the package is not found, the empty
			// catch swallows the exception and versionCode keeps its last value, 0 if it was never
			// set.
			packageInfo = pm.getPackageInfo(packageName, 0);
			String versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			Log.d(TAG, "versionCode:" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * 初始化动画
	 */
	public void initAnim() {
		// 透明度动画
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(1000);
		// Keeps the layout at full opacity after the one-second fade, so it does not snap back to
		// transparent.
		aa.setFillAfter(true);
		// 将动画 添加到 渲染界面的跟布局中
		rl_root.startAnimation(aa);
	}

	/**
	 * 开启子线程 延时后加载主页面
	 */
	public void startSubThread() {
		new Thread() {
			@Override
			public void run() {
				checkVersion();
			}
		}.start();
	}

	/**
	 * Runs on the worker thread started by startSubThread, so the two-second sleep delays
	 * navigation without blocking the UI thread.
	 */
	private void checkVersion() {
		// 让程序 延迟 2秒 再加载主界面
		SystemClock.sleep(2000);
		loadMain();
	}

	private void downloadAndInstall(String downUrl) {
	}

	/**
	 * 加载主页面
	 */
	private void loadMain() {
		Intent intent = null;
		// 判断是否有手势密码
		if (CacheUtils.getBoolean(this, "is_gesture", false)) {
			// 有手势密码
			intent = new Intent(this, GesturePasswordActivity.class);
			intent.putExtra("gesture", "loading");
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}

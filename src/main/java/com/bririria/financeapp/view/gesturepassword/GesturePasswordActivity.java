/*
 * Checks a drawn pattern against the stored one. GestureLockView reports each finished pattern to
 * checkGesture. On a match, checkGesture acts by the mode read from the intent and finishes;
 * otherwise it counts the miss and shows the error. toLogin is reached from the fifth miss or the
 * forget link. It drops the stored pattern, the lock flag and the session before opening
 * LoginActivity.
 */
package com.bririria.financeapp.view.gesturepassword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.common.MyConstants;
import com.bririria.financeapp.ui.LoginActivity;
import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.utils.CacheUtils;

/**
 * 验证手势密码。extra "gesture"：
 * "loading" 启动时验证，成功进入MainActivity；
 * "front" 回到前台/亮屏时验证，成功后露出下面的界面，返回键把应用退到后台；
 * "close" 关闭手势密码，成功后清除手势密码。
 * 输错5次或点"忘记手势密码"：清除登录状态，去LoginActivity重新登录（"loading"时其下垫着MainActivity）。
 * 不继承BaseActivity，否则它自己的onResume会再弹出一个手势界面。
 */
public class GesturePasswordActivity extends Activity implements View.OnClickListener {
	/** 最多可输错的次数 */
	private static final int MAX_TIMES = 5;
	private TextView mTvhint;
	private TextView mTvforget;
	private GestureLockView mLockView;
	/** loading / front / close */
	private String mType;
	/** 已输错的次数 */
	private int mErrorTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_password);
		mType = getIntent().getStringExtra(MyConstants.GESTURE);
		initView();
		initEvent();
	}

	private void initView() {
		mTvhint = (TextView) findViewById(R.id.gesture_password_hint);
		mTvforget = (TextView) findViewById(R.id.gesture_password_forget);
		mLockView = (GestureLockView) findViewById(R.id.gesture_password_lock);
	}

	private void initEvent() {
		mTvforget.setOnClickListener(this);
		mLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void onGestureFinish(String gesture) {
				checkGesture(gesture);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture_password_forget:
			toLogin();
			break;

		default:
			break;
		}
	}

	/**
	 * 校验画出的手势
	 */
	void checkGesture(String gesture) {
		// When no pattern is stored, saved is null and equals returns false, so every attempt
		// counts as a miss.
		String saved = CacheUtils.getString(this, MyConstants.GESTURE, null);
		if (gesture != null && gesture.equals(saved)) {
			// Modes other than loading and close, such as front, simply finish and reveal the
			// screen below.
			mLockView.clear();
			if ("loading".equals(mType)) {
				startActivity(new Intent(this, MainActivity.class));
			} else if ("close".equals(mType)) {
				CacheUtils.setBoolean(this, MyConstants.IS_GESTURE, false);
				CacheUtils.setString(this, MyConstants.GESTURE, null);
			}
			finish();
			return;
		}
		// The counter lives only in this instance, so a recreated activity starts again from zero.
		mErrorTimes++;
		if (mErrorTimes >= MAX_TIMES) {
			toLogin();
			return;
		}
		mLockView.showError();
		mTvhint.setTextColor(Color.parseColor("#FF6146"));
		// After the first miss this reads 4 remaining; the fifth miss goes to toLogin before
		// reaching this line.
		mTvhint.setText("密码错误，还可以再输入" + (MAX_TIMES - mErrorTimes) + "次");
	}

	/**
	 * 输错5次或忘记手势密码：手势密码作废，清除登录状态，重新登录（登录后LoginActivity再去设置新的手势密码）
	 */
	private void toLogin() {
		// 关掉手势锁，否则LoginActivity（BaseActivity）的onResume会再弹出本界面
		CacheUtils.setBoolean(this, MyConstants.IS_GESTURE, false);
		CacheUtils.setString(this, MyConstants.GESTURE, null);
		CacheUtils.setString(this, MyConstants.SESSION, null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(MyConstants.FIVE_TIMES_GESTURE, true);
		// startActivities stacks MainActivity below LoginActivity, so leaving login returns to the
		// main screen.
		if ("loading".equals(mType)) {
			// 启动时闪屏已关闭：MainActivity垫在登录界面下面，设置好新手势后回到主界面
			startActivities(new Intent[] { new Intent(this, MainActivity.class), intent });
		} else {
			startActivity(intent);
		}
		// Finishing here keeps this lock screen out of the back stack once login has opened.
		finish();
	}

	@Override
	public void onBackPressed() {
		if ("front".equals(mType)) {
			// 返回键不能绕过手势锁：把整个应用退到后台
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
}

/*
 * Enrolls a pattern in two passes. The lock view reports each finished pattern to setGesture,
 * which checks its length, keeps the first pass in mFirstGesture, and compares the second against
 * it. A match saves the pattern, turns the lock flag on and finishes. Any failure goes through
 * showError, which forgets the first pass.
 */
package com.bririria.financeapp.view.gesturepassword;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.bririria.financeapp.R;
import com.bririria.financeapp.common.MyConstants;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.ToastUtils;

/**
 * 设置手势密码：至少连接4个点，画两次一致后保存并打开手势锁（is_gesture=true）
 */
public class SetGesturePasswordActivity extends Activity {
	/** 最少连接的点数 */
	private static final int MIN_POINTS = 4;
	private TextView mTvhint;
	private GestureLockView mLockView;
	/** 第一次画的手势，null表示还没画 */
	private String mFirstGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_gesture_password);
		initView();
		initEvent();
	}

	private void initView() {
		mTvhint = (TextView) findViewById(R.id.set_gesture_password_hint);
		mLockView = (GestureLockView) findViewById(R.id.set_gesture_password_lock);
	}

	private void initEvent() {
		mLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void onGestureFinish(String gesture) {
				setGesture(gesture);
			}
		});
	}

	/**
	 * 处理画出的手势：第一次记下，第二次比对，一致则保存
	 */
	void setGesture(String gesture) {
		// Each selected point adds exactly one digit, so the length is the point count; a
		// three-point pattern such as "012" is rejected.
		if (gesture == null || gesture.length() < MIN_POINTS) {
			showError("至少连接" + MIN_POINTS + "个点，请重新绘制");
			return;
		}
		if (mFirstGesture == null) {
			mFirstGesture = gesture;
			// Clearing resets the pad for the second pass without error coloring.
			mLockView.clear();
			mTvhint.setTextColor(Color.parseColor("#666666"));
			mTvhint.setText("请再次绘制手势密码");
			return;
		}
		if (!mFirstGesture.equals(gesture)) {
			showError("两次绘制不一致，请重新绘制");
			return;
		}
		CacheUtils.setString(this, MyConstants.GESTURE, gesture);
		CacheUtils.setBoolean(this, MyConstants.IS_GESTURE, true);
		ToastUtils.show(this, "手势密码设置成功");
		finish();
	}

	/** 提示错误并从头开始 */
	private void showError(String msg) {
		// Dropping the first pass means a mismatch restarts from the first drawing, not just the
		// second.
		mFirstGesture = null;
		mLockView.showError();
		mTvhint.setTextColor(Color.parseColor("#FF6146"));
		mTvhint.setText(msg);
	}
}

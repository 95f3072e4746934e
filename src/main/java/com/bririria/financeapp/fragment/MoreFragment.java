/*
 * A settings-style menu screen: nine rows either open other activities or start network actions
 * (unread-message badge, account-safety check, logout, version check and APK update). The
 * lifecycle order matters: onCreateView binds the views, then onActivityCreated fills in the
 * version and wires the listeners, and onResume refreshes the badge on every return. The fragment
 * is the single click listener for both the menu rows and the buttons inside its two pop-up
 * dialogs, so onClick dispatches on view ids from both. The update path runs update() →
 * showdownloaddialog() → download button → downloadAndInstall() → signature check → install
 * intent, passing url, msg and mPb through fields.
 */
package com.bririria.financeapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.bean.LogoutBean;
import com.bririria.financeapp.bean.UpdateBean;
import com.bririria.financeapp.download.LoadFileRunnable;
import com.bririria.financeapp.download.OnDownLoadFileListener;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.ui.AccountSafetyActivity;
import com.bririria.financeapp.ui.CommonProblemActivity;
import com.bririria.financeapp.ui.ContactUsActivity;
import com.bririria.financeapp.ui.FeedbackActivity;
import com.bririria.financeapp.ui.FinancialcalculatorActivity;
import com.bririria.financeapp.ui.LoginActivity;
import com.bririria.financeapp.ui.MainActivity;
import com.bririria.financeapp.ui.MmessageActivity;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class MoreFragment extends Fragment implements View.OnClickListener {
	protected static final String TAG = "MoreFragment";
	private View mView;
	private RelativeLayout mRl1;
	private RelativeLayout mRl2;
	private RelativeLayout mRl3;
	private RelativeLayout mRl4;
	private RelativeLayout mRl5;
	private RelativeLayout mRl6;
	private RelativeLayout mRl7;
	private RelativeLayout mRl8;
	private RelativeLayout mRl9;
	/**
	 * Holds whichever AlertDialog was created last, either the logout confirmation or the update
	 * dialog; every cancel button and network callback dismisses through this one reference.
	 */
	private AlertDialog dialog;
	private TextView mTvversion;
	private PackageManager pm;
	private PackageInfo packageInfo;
	private String versionName;
	/**
	 * Stays 0 if the package lookup in initData fails, so any positive server version then counts
	 * as newer.
	 */
	private int versionCode;
	/**
	 * Download address from the last successful version check; the update dialog's download button
	 * reads it.
	 */
	private String url;
	/**
	 * Loading dialog shown only while the version check runs, kept apart from dialog so dismissing
	 * one leaves the other open.
	 */
	private Dialog mDialog;
	/**
	 * Update notes from the server, read by MsgAdapter; null until a newer version has been
	 * reported.
	 */
	private List<String> msg;
	private TextView mTvmsg_num;
	/**
	 * Assigned in showdownloaddialog; downloadAndInstall is only reached from that dialog's
	 * button, so it is set by then.
	 */
	private ProgressBar mPb;
	private ListView mLv;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_more, container, false);
		initView();
		return mView;
	}

	/**
	 * initData and initEvent run here rather than in onCreateView because they need getActivity(),
	 * while the views they use were already bound.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	public void initView() {
		mRl1 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_lxwm);
		mRl2 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_cjwt);
		mRl3 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_bbgx);
		mRl4 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_aqtc);
		mRl5 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_zhaq);
		mRl6 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_zlxx);
		mRl7 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_hdym);
		mRl8 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_lcjsq);
		mRl9 = (RelativeLayout) mView.findViewById(R.id.more_fragment_rl_fkxx);
		mTvversion = (TextView) mView
				.findViewById(R.id.more_fragment_cur_version);
		mTvmsg_num = (TextView) mView.findViewById(R.id.more_fragment_tv_msg_num);
	}

	public void initData() {
		try {
			pm = getActivity().getPackageManager();
			String packageName = getActivity().getPackageName();
			packageInfo = pm.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			Log.d(TAG, "versionCode:" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		mTvversion.setText("当前版本:" + versionName);
	}

	/**
	 * Re-queried on every resume so the badge follows messages read in other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getMsgNumFromNet();
	}

	public void initEvent() {
		mRl1.setOnClickListener(this);
		mRl2.setOnClickListener(this);
		mRl3.setOnClickListener(this);
		mRl4.setOnClickListener(this);
		mRl5.setOnClickListener(this);
		mRl6.setOnClickListener(this);
		mRl7.setOnClickListener(this);
		mRl8.setOnClickListener(this);
		mRl9.setOnClickListener(this);
	}

	public void getMsgNumFromNet() {
		RequestParams params = new RequestParams();
		// The cached "sessionid" is shared with the login and logout flows, which write or clear
		// it; it is null when nobody is logged in.
		String sessionid = CacheUtils.getString(getActivity(), "sessionid", null);
		params.addQueryStringParameter("sessionId", sessionid);
		HttpUtils.send(HttpMethod.POST, UrlConstants.GETSYSMSGNUM_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(IOException exception, String message) {
						mTvmsg_num.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if(response == null){
							return;
						}
						try {
							Log.d(TAG, "response33:" + response.result);
							// A non-numeric body throws here and the catch hides the badge. For
							// example, "0" hides it, "150" shows "99+" and "42" shows "42".
							int num = Integer.parseInt(response.result);
							if (num == 0) {
								mTvmsg_num.setVisibility(View.INVISIBLE);
							}else if(num>99){
								mTvmsg_num.setText("99+");
								mTvmsg_num.setVisibility(View.VISIBLE);
							}
							else {
								mTvmsg_num.setText(response.result);
								mTvmsg_num.setVisibility(View.VISIBLE);
							}
						}catch (Exception e){
							mTvmsg_num.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * Besides the menu rows, this also receives the dialog buttons, which register this fragment
	 * as their listener in the aqtc branch and in showdownloaddialog.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.more_fragment_rl_lxwm:
			intent = new Intent(getActivity(),
					ContactUsActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.more_fragment_rl_cjwt:
			intent = new Intent(getActivity(),
					CommonProblemActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.more_fragment_rl_bbgx:
			update();
			break;
		case R.id.more_fragment_rl_fkxx:
			Intent intentfk = new Intent(getActivity(),
					FeedbackActivity.class);
			startActivity(intentfk);
			break;
		case R.id.more_fragment_rl_zhaq:
			getLoginState();
			break;
		case R.id.more_fragment_rl_aqtc:
			AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
			View view = View.inflate(getActivity(), R.layout.dialog_regist_success,
					null);
			TextView mMsg = (TextView) view.findViewById(R.id.dialog_msg);
			TextView mSafetyCert = (TextView) view
					.findViewById(R.id.dialog_success_tv1);
			TextView mCheckAcc = (TextView) view
					.findViewById(R.id.dialog_success_tv2);
			mMsg.setText("确定退出账户吗?");
			mSafetyCert.setText("取消");
			mCheckAcc.setText("退出");
			// Both buttons come back into onClick under the ids dialog_success_tv1 and
			// dialog_success_tv2.
			mSafetyCert.setOnClickListener(this);
			mCheckAcc.setOnClickListener(this);
			dialog = ab.create();
			dialog.show();
			// Called after show() because the AlertDialog installs its own layout when first
			// shown, which would otherwise replace this custom view.
			dialog.getWindow().setContentView(view);
			break;
		case R.id.more_fragment_rl_zlxx:
			Intent intentzl = new Intent(getActivity(),
					MmessageActivity.class);
			startActivity(intentzl);
			break;
		case R.id.dialog_success_tv1:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case R.id.dialog_success_tv2:
			QuitAccount();
			break;
		case R.id.more_fragment_rl_lcjsq:
			Intent intentjsq = new Intent(getActivity(),
					FinancialcalculatorActivity.class);
			startActivity(intentjsq);
			break;
		case R.id.more_fragment_rl_hdym:
			Intent intenthd = new Intent(getActivity(),
					CommonProblemActivity.class);
			// The same activity as the common-problem row, here given a url and title extra; the
			// cjwt row passes no extras.
			intenthd.putExtra("url", UrlConstants.APPACTIVTY_URL);
			intenthd.putExtra("title", "活动中心");
			startActivity(intenthd);
			break;
		case R.id.dialog_loading_tv1:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case R.id.dialog_loading_tv2:
			// Uses the url stored by the most recent update() response.
			downloadAndInstall(url);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取登录状态
	 */
	public void getLoginState() {
		// Login state is judged by whether the balance endpoint accepts the cached session id,
		// which is appended straight into the query string.
		String sessionId = CacheUtils.getString(getActivity(), "sessionid", null);
		HttpUtils.send(HttpMethod.GET, UrlConstants.USERBALANCE_URL + "/?sessionId="
				+ sessionId, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String arg1) {
				Log.d(TAG, "String arg1:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.d(TAG, "loginState:" + response.result);
				if (response != null) {
					try {
						resolveLoginState(response.result);
					} catch (Exception e) {
						Log.d(TAG, "loginState:" + e);
					}
				}
			}
		});
	}

	/**
	 * 解析登录状态
	 */
	public void resolveLoginState(String json) {
		// A true result opens account safety. Otherwise the user is sent to login and the cached
		// session is cleared, so later requests send null. An empty body gives a null bean from
		// Gson, and then nothing happens.
		Gson gson = GsonUtil.createGson();
		LoginBean bean = gson.fromJson(json, LoginBean.class);
		if (bean != null) {
			if (bean.result) {
				Intent intentzhaq = new Intent(getActivity(),
						AccountSafetyActivity.class);
				getActivity().startActivity(intentzhaq);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				CacheUtils.setString(getActivity(), "sessionid", null);
			}
		}
	}

	/*
	 * 检查版本更新
	 */
	public void update() {
		// The loading dialog is shown before the request and dismissed in both callbacks.
		mDialog = DialogHelper.createProgressDialog(getActivity());
		mDialog.show();
		HttpUtils.send(HttpMethod.GET, UrlConstants.VERSIONUPGRADEANDROID_URL,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(IOException arg0, String arg1) {
						Log.d(TAG, "updateonFailure:" + arg1);
						dismissLoadingDialog();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dismissLoadingDialog();
						if (response != null) {
							Log.d(TAG, "updateresponse:" + response.result);
							Gson gson = GsonUtil.createGson();
							try {
								UpdateBean bean = gson.fromJson(response.result,
										UpdateBean.class);
								// The server's version string is compared with the installed
								// versionCode. For example, installed 5 and server "6" opens the
								// update dialog, while "5" shows the up-to-date toast. A null bean
								// or unparsable version is only logged.
								int version = Integer.parseInt(bean.version);
								if (versionCode < version) {
									// Both fields are set before the dialog opens, because the
									// adapter reads msg while building rows and the download
									// button reads url.
									url = bean.url;
									msg = bean.updateMsg;
									showdownloaddialog();
								} else {
									ToastUtils.show(getActivity(), "当前版本为最新版本");
								}
							} catch (Exception e) {
								Log.d(TAG, "updateresponse:" + e);
							}
						}
					}
				});
	}

	/**
	 * 下载并且安装
	 */
	public void downloadAndInstall(String url) {
		mPb.setVisibility(View.VISIBLE);
		// The success callback rebuilds this same directory and file name to locate the APK.
		HttpUtils.loadFileRequest(url, Environment
				.getExternalStorageDirectory()
				+ "/com.bririria.financeapp/APK/finance.apk", new OnDownLoadFileListener() {
			@Override
			public void downLoadSuccess(LoadFileRunnable loadFileRunnable) {
				File apk = new File(Environment
						.getExternalStorageDirectory() + "/com.bririria.financeapp/APK/",
						"finance.apk");
				// The package is only offered for install when hasSameSignature approves it;
				// otherwise the file is removed and nothing else happens.
				if (!hasSameSignature(apk)) {
					apk.delete();
					return;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				// The VIEW intent with the APK MIME type hands the file to the system installer;
				// request code 0.
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				startActivityForResult(intent, 0);
			}

			@Override
			public void downLoadStar(float arg1) {

			}

			@Override
			public void downLoadFailure(LoadFileRunnable loadFileRunnable) {

			}

			@Override
			public void downLoadProgerss(float fProgress, float downLoadedSize,
										 float totaSize) {
				// Recalculated on every progress callback; the float byte counts are truncated to
				// int for the ProgressBar.
				mPb.setMax((int) totaSize);// 设置最大进度
				mPb.setProgress((int) downLoadedSize);
			}
		});
	}

	/**
	 * Reads the signatures of the downloaded archive and returns false when the archive is
	 * unreadable or has none. Otherwise it requires the same package name and an
	 * element-by-element equal signature array, same count and order, compared with the installed
	 * app.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = manager.getPackageInfo(
					getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.packageName.equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 退出账户
	 */
	public void QuitAccount() {
		// Logout sends the cached session id, and on success resolveResult clears it locally.
		String sessionid = CacheUtils.getString(getActivity(), "sessionid", null);
		HttpUtils.send(HttpMethod.GET, UrlConstants.APPLOGOUT_URL + "/?sessionId="
				+ sessionid, new RequestCallBack<String>() {
			@Override
			public void onFailure(IOException exception, String message) {
				Log.d(TAG, "onFailure:" + message);
				// A network failure only closes the confirmation dialog; the cached session is
				// left untouched.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response != null) {
					Log.d(TAG, "response:" + response.result);
					try {
						resolveResult(response.result);
					} catch (Exception e) {
						// Any exception from parsing or from resolveResult's UI steps ends up as
						// the failure toast.
						ToastUtils.show(getActivity(), "退出失败");
					}
				}
			}
		});
	}

	/**
	 * 解析退出账户返回的json
	 */
	public void resolveResult(String json) {
		// The confirmation dialog closes first, whatever the server replied.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Gson gson = GsonUtil.createGson();
		LogoutBean bean = gson.fromJson(json, LogoutBean.class);
		if (bean != null && bean.result) {
			ToastUtils.show(getActivity(), "退出成功");
			CacheUtils.setString(getActivity(), "sessionid", null);
			// Assumes the host is MainActivity; with another host the cast throws, and
			// QuitAccount's catch shows the failure toast after the session was already cleared.
			MainActivity mactivity = (MainActivity) getActivity();
			mactivity.selectPage(1);
		} else {
			ToastUtils.show(getActivity(), "退出失败");
		}
	}

	/**
	 * Only touches the loading dialog, never the shared dialog field.
	 */
	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Overwrites the shared dialog field, so later cancel clicks dismiss this update dialog, and
	 * it also assigns mPb for downloadAndInstall.
	 */
	public void showdownloaddialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dialog_loading, null);
		TextView view1 = (TextView) view.findViewById(R.id.dialog_msg);
		TextView mSafetyCert = (TextView) view
				.findViewById(R.id.dialog_loading_tv1);
		TextView mCheckAcc = (TextView) view
				.findViewById(R.id.dialog_loading_tv2);
		mLv = (ListView) view.findViewById(R.id.dialog_loading_lv);
		MsgAdapter adapter = new MsgAdapter();
		mLv.setAdapter(adapter);
		mPb = (ProgressBar) view.findViewById(R.id.pb_splash_download);
		mSafetyCert.setOnClickListener(this);
		mCheckAcc.setOnClickListener(this);
		dialog = ab.create();
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	/*
	 * 更新说明列表的适配器
	 */
	public class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null notes list yields zero rows instead of an exception.
			return msg != null ? msg.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Placeholder values; nothing in this fragment reads items or ids.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_dialog_loading, null);
				holder = new Holder();
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.item_dialog_loading);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Only the first note gets the latest-version label. For example, ["2.1","fix crash"]
			// shows the label with "2.1", then "fix crash" alone.
			if (position == 0) {
				holder.tv1.setText("最新版本:" + msg.get(position));
			} else {
				holder.tv1.setText( msg.get(position));
			}
			return convertView;
		}
	}

	/**
	 * Stored in each row's tag so recycled rows reuse the TextView without another findViewById.
	 */
	class Holder {
		TextView tv1;
	}
}

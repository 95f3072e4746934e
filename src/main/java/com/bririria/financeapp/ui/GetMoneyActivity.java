/*
 * Lets the user withdraw money to one of their bank cards. On creation it posts the cached session
 * id to fetch the card list, parses the JSON array into the shared mList, and either shows the
 * form with the cards or, for an empty array, hides it and shows only a back bar. Tapping a card
 * moves currentSelectItem and redraws the list, and drawing the selected row copies its id into
 * mBankcode and its balances into the header texts. The submit button sends amount, trade password
 * and that id, and stays unclickable until a validation or failure path turns it back on.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.GetMoneyBean4;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DecimalFormatUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.DialogUtil;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetMoneyActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mRlback;
	private EditText mEttxje;
	private EditText mEtjymm;
	private TextView mTvsqtx;
	private TextView mTvktxje;
	private RelativeLayout mRlbtm;
	private ListView mLv;
	private GetMoneyAdapter mAdapter;
	private List<GetMoneyBean4> mList;
	private int currentSelectItem = 0; // 代表当前选中的item,默认是第0个item
	private TextView mTvyhk;
	/**
	 * Id of the card sent as bankId on submit; it is written only while drawing the selected row,
	 * so it stays 0 until the list has been drawn once.
	 */
	private long mBankcode;
	protected static final String TAG = "GetMoneyActivity";
	private Dialog mDialog;
	private float balances;
	private ScrollView mSv;
	private TextView mTvback;
	private RelativeLayout mRlbackbt;
	private TextView mTvapplyMoney;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoney);
		
		// initView must run first because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
		
	}
	public void initView() {
		mRlback = (RelativeLayout) findViewById(R.id.getmoney_back);
		mEttxje = (EditText) findViewById(R.id.getmoney_et1);
		mEtjymm = (EditText) findViewById(R.id.getmoney_et2);
		mTvsqtx = (TextView) findViewById(R.id.getmoney_tv_btm);
		mTvktxje = (TextView) findViewById(R.id.getmoney_tv_yue1);
		mLv = (ListView) findViewById(R.id.getmoney_lv_card);
		mTvapplyMoney = (TextView) findViewById(R.id.getmoney_text);
		
		mSv = (ScrollView) findViewById(R.id.getmoney_scv);
		
		mRlbtm = (RelativeLayout) findViewById(R.id.getmoney_rl_btm);
		mTvback = (TextView) findViewById(R.id.getmoney_tv_back2);
		mRlbackbt = (RelativeLayout) findViewById(R.id.getmoney_rl_back);
	};
	
	public void initData() {
		mAdapter = new GetMoneyAdapter();
		mLv.setAdapter(mAdapter);
		
		//获取sessionid
		String sessionid = CacheUtils.getString(this, "sessionid", null);
		
		//获得银行卡列表
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sessionId", sessionid);
		Log.d(TAG, "sessionid present:" + (sessionid != null));
		// Card list request; on failure only a log entry is written, so the screen keeps its
		// layout defaults.
		HttpUtils.send(HttpMethod.POST, UrlConstants.GASHCASH_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(IOException exception, String msg) {

				Log.d(TAG, "onFailure:" + msg);
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo != null){
					String data = responseInfo.result;
					Log.d(TAG, "response:" + data);
					
					Gson gson = GsonUtil.createGson();
					JsonParser jsonParser = new JsonParser();
					// The body is read as a JSON array of card objects, and each element becomes
					// one GetMoneyBean4 in the same order.
					JsonArray asJsonArray = jsonParser.parse(data).getAsJsonArray();
					if(asJsonArray != null && asJsonArray.size() > 0){
						//解析
						mSv.setVisibility(View.VISIBLE);
						mRlbtm.setVisibility(View.VISIBLE);
						mRlbackbt.setVisibility(View.GONE);
						// A fresh list replaces any earlier one, so the adapter only ever holds
						// the cards from one response.
						mList = new ArrayList<GetMoneyBean4>();
						for (JsonElement jsonElement : asJsonArray) {
							GetMoneyBean4 gmb = gson.fromJson(jsonElement, GetMoneyBean4.class);
							mList.add(gmb);
						}
						// Redraws the rows; drawing the selected row (index 0 by default) is also
						// what sets mBankcode and the balance texts.
						mAdapter.notifyDataSetChanged();
						//解决listview显示不全问题
						setListViewHeightBasedOnChildren(mLv);
					}else {
						// An empty array hides the form and shows only the back bar, so no card is
						// offered for submission.
						mSv.setVisibility(View.GONE);
						mRlbtm.setVisibility(View.GONE);
						mRlbackbt.setVisibility(View.VISIBLE);
					}
					
					
					
				}
				
			}
		});
		
		
	}
	/**   
	* 解决ScrollView嵌套ListView显示不全问题
	* @param listView   
	*/
	public void setListViewHeightBasedOnChildren(ListView listView) {   
	// 获取ListView对应的Adapter
	ListAdapter listAdapter = listView.getAdapter();   
	// Without an adapter there is nothing to measure, so the height is left unchanged.
	if (listAdapter == null) {   
	return;   
	}   
	int totalHeight = 0;   
	// Each row is built through the adapter and measured unconstrained, because a ListView inside
	// a ScrollView would otherwise be sized for only part of its rows.
	for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目   
	View listItem = listAdapter.getView(i, null, listView); 
	// 计算子项View 的宽高   
	listItem.measure(0, 0);    
	totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
	}
	
	// The cast below assumes the ListView's layout params are margin-capable, which depends on its
	// parent in the layout.
	ViewGroup.LayoutParams params = listView.getLayoutParams();   
	// Example: three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px; the caller only
	// runs this for a non-empty list, so count minus one is not negative there.
	params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
	((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
	// listView.getDividerHeight()获取子项间分隔符占用的高度   
	// params.height最后得到整个ListView完整显示需要的高度   
	listView.setLayoutParams(params);   
	} 	
	/**
	 * Back text, back bar and submit text share this activity's onClick; the card list uses its
	 * own item listener.
	 */
	public void initEvent() {
		mTvback.setOnClickListener(this);
		mRlback.setOnClickListener(this);
		mTvsqtx.setOnClickListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the index changes here; the redraw that follows is what moves the highlight
				// and updates mBankcode and the shown balance.
				currentSelectItem = position;
				mAdapter.notifyDataSetChanged();

			}
		});
	}
	
	/**
	 * Adapter that reads mList directly; getItem and getItemId return placeholders, so row data
	 * comes only from mList by position.
	 */
	class GetMoneyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Before the card list arrives mList is null and the list shows no rows.
			return mList != null ? mList.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and then reused, with the Holder in the tag saving repeated
			// view lookups.
			if (convertView == null) {
				convertView = View.inflate(GetMoneyActivity.this, R.layout.item_getmoney, null);
				holder = new Holder();
				holder.tv = (TextView) convertView
						.findViewById(R.id.item_getmoney_tv);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.item_getmoney_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			GetMoneyBean4 getMoneyBean4 = mList.get(position);
			String bankName = getMoneyBean4.bankName;
			String codeVo = getMoneyBean4.codeVo;
			boolean result = getMoneyBean4.result;
			double userMoney = getMoneyBean4.userMoney;
			double applyMoney = getMoneyBean4.applyMoney;
			long bankcode = getMoneyBean4.id;
			
			holder.tv.setText(bankName+"(尾号"+codeVo+")");
			
			// Drawing the selected row reaches outside the row: it sets mBankcode, the
			// withdrawable balance and the apply amount, so these follow whichever row is selected
			// at the last redraw.
			if (currentSelectItem == position) {
				mBankcode = bankcode;
				holder.tv.setTextColor(Color.parseColor("#ff6146"));
				// Balances above 1 go through DecimalFormatUtil; smaller ones print the raw
				// double, e.g. 0.5 shows as 0.5.
				if(userMoney > 1){
					String formatbalance = DecimalFormatUtil.formatFloatNumber(userMoney);
					mTvktxje.setText(formatbalance);
				}else{
					mTvktxje.setText("" + userMoney);
				}
				// The apply amount prints the double as is plus the currency unit, e.g. 100.0
				// becomes 100.0元.
				mTvapplyMoney.setText(applyMoney + "元");
			} else {
				holder.tv.setTextColor(Color.parseColor("#666666"));
			}
			
			// The icon follows the card's result flag, choosing between two certification images.
			if(result){
				holder.iv.setImageResource(R.drawable.certified1wd);
			}else{
				holder.iv.setImageResource(R.drawable.certified2wd);
			}
		
			return convertView;
		}
		
	}
	/**
	 * Cached row views for the card list, stored in each row's tag.
	 */
	class Holder {
		TextView tv;
		ImageView iv;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getmoney_back:
			finish();
			break;
		// Submit turns itself off first; getMoney turns it back on for every validation or failure
		// outcome, but not after a successful withdrawal.
		case R.id.getmoney_tv_btm:
			// 请求结束前禁止重复点击
			mTvsqtx.setClickable(false);
			getMoney();
			break;
		case R.id.getmoney_tv_back2:
			finish();
			break;
		// Button inside the success dialog, wired to this listener in getMoney; it closes the
		// dialog and then the screen.
		case R.id.dialog_repassword_tv2:
			DialogUtil.getInstance().dismiss();
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Checks that amount and trade password are non-empty after trimming, then posts them with the
	 * session id and mBankcode while a progress dialog is shown.
	 */
	public void getMoney() {
		String money = mEttxje.getText().toString().trim();
		// An amount of only spaces trims to empty and is rejected with a toast.
		if(money != null && !money.equals("")){
			String password = mEtjymm.getText().toString().trim();
			if(password != null && !password.equals("")){
				//发送申请提现请求
				
				//获取sessionid
				String sessionid = CacheUtils.getString(this, "sessionid", null);
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("sessionId", sessionid);
				params.addQueryStringParameter("dealMoney", money);
				params.addQueryStringParameter("paycode", password);
				// mBankcode is whichever card was last drawn as selected, or 0 if the list was
				// never drawn.
				params.addQueryStringParameter("bankId", "" + mBankcode);
				Log.d(TAG, "mBankcode:" + mBankcode);
				//显示dialog
				mDialog = DialogHelper.createProgressDialog(GetMoneyActivity.this);
				mDialog.show();
				HttpUtils.send(HttpMethod.POST, UrlConstants.GASHDOCASH_URL, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(IOException exception, String msg) {
						dismissLoadingDialog();
						Log.d(TAG, "getMoneyonFailure:" + msg);
						mTvsqtx.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The progress dialog is closed before the body is examined, so every
						// success outcome removes it.
						dismissLoadingDialog();
						if(responseInfo != null){
							String resulet = responseInfo.result;
							Log.d(TAG, "getMoneyresponse:" + resulet);
							
							Gson gson = GsonUtil.createGson();
							try {
								// The response is read with LoginBean's shape, using only its
								// result flag and msg.
								LoginBean lb = gson.fromJson(resulet, LoginBean.class);
								if(lb != null){
									//请求成功的话
									if(lb.result){
										// On success the button stays off; the dialog's button
										// finishes the activity instead.
										View view = View.inflate(GetMoneyActivity.this, R.layout.dialog_repassword_success, null);
										TextView msg = (TextView) view.findViewById(R.id.dialog_repassword_msg);
										msg.setText("恭喜您!提现已申请.");
										TextView tvCheck = (TextView) view.findViewById(R.id.dialog_repassword_tv2);
										tvCheck.setText("查看账户");
										tvCheck.setOnClickListener(GetMoneyActivity.this);
										DialogUtil.getInstance().creatAlertDialog(GetMoneyActivity.this, view, 297, 158);
									}else{
										//请求失败的话.
										String msg = lb.msg;
										// The server's msg is shown as it arrives.
										ToastUtils.show(GetMoneyActivity.this, msg);
										//设置按钮可被点击
										mTvsqtx.setClickable(true);
									}
								}else{
									ToastUtils.show(GetMoneyActivity.this, "提现失败");
									mTvsqtx.setClickable(true);
								}
							} catch (Exception e) {
								// Malformed JSON lands here and is treated as a failed withdrawal,
								// turning submit back on.
								ToastUtils.show(GetMoneyActivity.this, "提现失败");
								mTvsqtx.setClickable(true);
							}
							
						}
					}
				});
			}else{
				//密码为空
				ToastUtils.show(this, "交易密码不能为空");
				mTvsqtx.setClickable(true);
			}
		}else{
			//金额为空
			ToastUtils.show(this, "金额不能为空");
			mTvsqtx.setClickable(true);
		}
	}
	
	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

	}
	
}

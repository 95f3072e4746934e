/*
 * Shows one borrowable product by its id, lists who has invested in it, and lets the user invest
 * an amount or start a recharge. onCreate reads the id and product type from the Intent, binds
 * views (most live in a header inflated into the pull-to-refresh list), then starts the detail
 * request and the first page of investment records. The detail response fills the header, starts a
 * once-a-second countdown when the status is 1, and installs a one-row detail adapter. The two
 * header tabs swap the list between that row and the record list, which loads more pages when
 * pulled from the end. Investing posts the typed amount and turns the returned code into a toast
 * or a success dialog. The session id cached by the detail request is reused by the record and
 * invest requests.
 */
package com.bririria.financeapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseFragmentActivity;
import com.bririria.financeapp.bean.InverstRecordBean;
import com.bririria.financeapp.bean.InverstRecordBean.RecordItem;
import com.bririria.financeapp.bean.InvestDetailBean;
import com.bririria.financeapp.bean.InvestDetailBean.BorrowAttachmentDtos;
import com.bririria.financeapp.bean.RechargeBean;
import com.bririria.financeapp.bean.ToInvestBean;
import com.bririria.financeapp.common.DefiConstants;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DecimalFormatUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also handles clicks for the header tabs, back button, invest button, recharge link and the
 * success-dialog buttons, all routed through onClick by view id.
 */
public class InvestDetail2Activity extends BaseFragmentActivity implements OnClickListener {
    protected static final String TAG = "InvestDetail2Activity";
    private Fragment mCurrentFragment;
    private TextView mLeftTv;
    private TextView mRightTv;
    private FragmentManager mManager;

    private FrameLayout mFl;
    /**
     * Borrow id from the launching Intent, sent as borrowId in the detail, record and invest
     * requests and passed on to the login screen after an invest failure.
     */
    private String mId;
    private InvestDetailBean mBean;
    private InverstRecordBean mRecordbean;
    private TextView mTv2;
    private TextView mTvName;
    private TextView mTv3;
    private TextView mTvDeadline;
    private TextView mTVrepayMode;
    private TextView mTvtenderTime;
    private TextView mTvschedule;
    private TextView mTvremain;
    private EditText mTvminTenderedSum;
    private ProgressBar mPb;
    private RelativeLayout mRlBack;
    /**
     * Assigned in getDataFromNet from the cache and may be null; the record and invest requests
     * read this field, while Recharge reads the cache again itself.
     */
    private String mSessionId;
    private LinearLayout mBtLL;
    private TextView mTvcz;
    private LinearLayout mLlkbdjs;
    private TextView mTvkbdjs;
    /**
     * Seconds left before bidding opens, copied from the detail response and lowered by one on
     * each UPDATE message.
     */
    private int countdown;
    protected static final int UPDATE = 0;
    private Timer mTimer;
    private TimerTask mTask;
    private RelativeLayout mRlkbdjs;
    private TextView mTvbalance;
    /**
     * Last balance read from the detail response, sent to the recharge screen as text; if
     * userProxyVo is null it keeps its earlier value, 0.0 at first.
     */
    private double balance;
    private TextView mTvbtm;
    private Dialog mDialog;
    private LinearLayout mLL;
    private ListView mLv;
    private View mHeadView;
    private ProductDetailAdapter mPdAdapter;
    private String mProductType;
    private TextView mTvDeadlinetype;
    /**
     * Minimum amount per investment from the detail response, used for the input hint, the
     * client-side check in onClick and the type "9" detail text.
     */
    private double minTenderedSum;
    private InvestRecordAdapter mRecordAdapter;
    /**
     * Every page of records fetched so far, appended in arrival order; nothing shown clears it, so
     * each new page extends the list.
     */
    private List<RecordItem> mTotleRecord = new ArrayList<RecordItem>();
    private PullToRefreshListView mRefreshLv;
    /**
     * One-based page number for the record request; it is raised before a pull-to-refresh request
     * and lowered again if that request fails, so the next pull asks for the same page.
     */
    private int mPage;
    /**
     * Success dialog kept so the "continue investing" button can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * The extras must be read before initData, because both requests it starts put mId and
     * mProductType into their URLs, and initView must run first because initData uses the list and
     * header views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investdetail2);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mProductType = intent.getStringExtra("productType");
        initView();
        initData();
        initEvent();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
    /**
     * Tab texts, figures, input and countdown views come from the header layout, while the name,
     * back button, list and bottom invest button come from the activity layout; mLv is the plain
     * ListView inside the pull-to-refresh wrapper.
     */
    public void initView() {
        mHeadView = View.inflate(this, R.layout.item_invest_detail2_head, null);
        mLeftTv = (TextView) mHeadView.findViewById(R.id.investdetail_left_text);
        mRightTv = (TextView) mHeadView.findViewById(R.id.investdetail_right_text);
        mTvName = (TextView) findViewById(R.id.invest_detail_name);
        mTv2 = (TextView) mHeadView.findViewById(R.id.invest_detail_tv2);
        mTv3 = (TextView) mHeadView.findViewById(R.id.invest_detail_tv4);
        mTvDeadline = (TextView) mHeadView.findViewById(R.id.invest_detail_tv6);
        mTvDeadlinetype = (TextView) mHeadView.findViewById(R.id.invest_detail_deadlinetype);
        mTVrepayMode = (TextView) mHeadView.findViewById(R.id.invest_detail_repayMode);
        mTvtenderTime = (TextView) mHeadView.findViewById(R.id.invest_detail_tenderTime);
        mTvschedule = (TextView) mHeadView.findViewById(R.id.invest_detail_tv10);
        mTvremain = (TextView) mHeadView.findViewById(R.id.invest_detail_tv12);
        mTvminTenderedSum = (EditText) mHeadView.findViewById(R.id.invest_detail_minTenderedSum);
        mTvbalance = (TextView) mHeadView.findViewById(R.id.invest_detail_tvbalance);
        mPb = (ProgressBar)mHeadView.findViewById(R.id.invest_detail_progress);
        mRlBack = (RelativeLayout) findViewById(R.id.invest_detail_back);
        mBtLL = (LinearLayout) mHeadView.findViewById(R.id.investdetail_btm_ll);
        mTvcz = (TextView) mHeadView.findViewById(R.id.invest_detail_tv15);
        mLlkbdjs = (LinearLayout) mHeadView.findViewById(R.id.invest_detail_ll_kbdjs);
        mRlkbdjs = (RelativeLayout) mHeadView.findViewById(R.id.invest_detail_rl_kbdjs);
        mTvkbdjs = (TextView) mHeadView.findViewById(R.id.invest_detail_kbdjs);
        mRefreshLv = (PullToRefreshListView) findViewById(R.id.investdetail2_lv);
        mLv = mRefreshLv.getRefreshableView();
        mTvbtm = (TextView) findViewById(R.id.investdetail2_tv_btm);
    }
    public void initData() {
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();
        // The header is added before any adapter is set, which older ListView versions require;
        // both tabs' adapters then show below this same header.
        mLv.addHeaderView(mHeadView);
        mBtLL.setVisibility(View.GONE);
        mRecordAdapter = new InvestRecordAdapter();
        mPage = 1;
        // getDataFromNet assigns mSessionId before it sends, so calling it first lets the record
        // request see the same session id.
        getDataFromNet();
        getRecordDataFromNet();
    }
    public void initEvent() {
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        mTvbtm.setOnClickListener(this);
        mTvcz.setOnClickListener(this);
    }
    //获取详情数据
    public void getDataFromNet() {
         mSessionId = CacheUtils.getString(this, "sessionid", null);
         Log.d(TAG,"SESSION present:"+(mSessionId != null));
         // Both callbacks dismiss the loading dialog; only a non-null success response is parsed
         // and shown, and a failure leaves the header in its layout defaults.
         HttpUtils.send(HttpMethod.GET, UrlConstants.INVEST_DETAIL + "/?" + "sessionId="
                + mSessionId + "&&" + "borrowId=" + mId, new RequestCallBack<String>() {

            @Override
            public void onFailure(IOException exception, String msg) {
                Log.d(TAG, "onFailure");
                dismissLoadingDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dismissLoadingDialog();
                if (response != null) {
                    Log.d(TAG, "产品详情:" + response.result);
                    resolveResult(response.result);
                }
            }
        });
    }
    //获取投资记录
    public void getRecordDataFromNet() {
        // Asks for page mPage of the records; productType is sent here as well as borrowId, unlike
        // the detail request.
        HttpUtils.send(HttpMethod.GET, UrlConstants.INVESTRECORD_URL + "/?" + "sessionId="
                + mSessionId + "&&" + "borrowId=" + mId+"&&productType="+mProductType+"&&pageId="+mPage, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException exception, String msg) {
                Log.d(TAG, "onFailure");
                // Undoing the increment keeps the page number in step with what has loaded;
                // onRefreshComplete hides the pull footer's spinner.
                mPage--;
                mRefreshLv.onRefreshComplete();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (response != null) {
                    Log.d(TAG, "response.result:" + response.result);
                    resolveRecordResult(response.result);
                }
            }
        });
    }
    /**
     * Parses one page and appends it to mTotleRecord, then tells the record adapter to redraw; the
     * refresh spinner is stopped whether or not the body held a list.
     */
    public void resolveRecordResult(String json) {
        Gson gson = GsonUtil.createGson();
        // Gson returns null for an empty body, which the check below skips.
        mRecordbean = gson.fromJson(json, InverstRecordBean.class);
        if (mRecordbean != null) {
            List<RecordItem> investsRecordVos = mRecordbean.investsRecordVos;
            if (investsRecordVos != null) {
                mTotleRecord.addAll(investsRecordVos);
                mRecordAdapter.notifyDataSetChanged();
                Log.d(TAG, "mTotleRecord.size()" + mTotleRecord.size());
            }
        }
        mRefreshLv.onRefreshComplete();
    }
    /**
     * Copies the parsed borrowDetailsVo into the header views, sets up the countdown and invest
     * button by status, then installs the detail adapter and the pull listener; it runs for the
     * first load and for every refetch.
     */
    public void resolveResult(String json) {
        Gson gson = GsonUtil.createGson();
        mBean = gson.fromJson(json, InvestDetailBean.class);
        if (mBean != null) {
            double yearRate = mBean.borrowDetailsVo.yearRate;
            mTv2.setText(yearRate + "");
            String name = mBean.borrowDetailsVo.name;
            mTvName.setText(name);
            double amount = mBean.borrowDetailsVo.amount;
            mTv3.setText(amount + "");
            //期限
            if("9".equals(mProductType)){
                mTvDeadline.setText(null);
                mTvDeadlinetype.setText("活期");
            }
            else{
                int deadline = mBean.borrowDetailsVo.deadline;
                mTvDeadline.setText(deadline + "");
                int deadlineType = mBean.borrowDetailsVo.deadlineType;
                if (deadlineType == 0) {
                    mTvDeadlinetype.setText("天");
                } else {
                    mTvDeadlinetype.setText("个月");
                }
            }
            int repayMode = mBean.borrowDetailsVo.repayMode;
            mTVrepayMode.setText(DefiConstants.getRepayMode(repayMode));
            // tenderTime is taken as epoch milliseconds and shown in the device's default time
            // zone.
            long tenderTime = mBean.borrowDetailsVo.tenderTime;
            SimpleDateFormat sdj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = new Date(tenderTime);
            String t1 = sdj.format(d1);
            mTvtenderTime.setText(t1);
            //状态为1时显示开标倒计时
            int status = mBean.borrowDetailsVo.status;
            // With status 1 the countdown block replaces the other block; any earlier timer and
            // task are cancelled first so a refetch doesn't leave two timers each lowering
            // countdown.
            if (status == 1) {
                mLlkbdjs.setVisibility(View.VISIBLE);
                mRlkbdjs.setVisibility(View.GONE);
                countdown = mBean.borrowDetailsVo.countdown;
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                }
                mTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage();
                        msg.what = UPDATE;
                        mHandler.sendMessage(msg);
                    }
                };
                mTimer = new Timer();
                // First tick at once, then every 1000 ms on the timer's own thread; the task only
                // posts a message, so the views are updated by mHandler on the main thread.
                mTimer.schedule(mTask, 0, 1000);
            } else {
                mLlkbdjs.setVisibility(View.GONE);
                mRlkbdjs.setVisibility(View.VISIBLE);
            }
            //status为2，按钮可用
            if(status!=2){
                mTvbtm.setClickable(false);
                mTvbtm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_round_co_gray_shape));
            }
            else{
                mTvbtm.setClickable(true);
                mTvbtm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_selector));
            }   
            //进度条
            float schedule = mBean.borrowDetailsVo.schedule;
            mTvschedule.setText(schedule+"%");
            mPb.setProgress((int)schedule);
            //剩余可投金额
            double amount2 = mBean.borrowDetailsVo.amount;
            double hasInvestAmount = mBean.borrowDetailsVo.hasInvestAmount;
            // Remaining amount is total minus invested, for example 100000.0 - 35000.0 shows
            // "65000.0".
            mTvremain.setText(""+(amount2-hasInvestAmount));
            //最小起投金额
            minTenderedSum = mBean.borrowDetailsVo.minTenderedSum;
            // The input is emptied and the minimum moves into the hint, for example 100.0 gives
            // "100.0元起投".
            mTvminTenderedSum.setText(null);
            mTvminTenderedSum.setHint(minTenderedSum+"元起投");
            //可用余额，userProxyVo可能为null
            if(mBean.userProxyVo!=null){
              //userProxyVo.balance可能为0
                balance = mBean.userProxyVo.balance;
                // Balances above 1 go through DecimalFormatUtil; 1 or less is shown as the raw
                // double with the yuan sign, for example 0.5 shows "0.5元".
                if(balance>1){
                    String formatFloatNumber = DecimalFormatUtil.formatFloatNumber(balance);
                    mTvbalance.setText(formatFloatNumber);
                }
                else{
                    mTvbalance.setText(balance+"元");
                }
            }
            else{
                mTvbalance.setText(null);
            }
            //显示详情
            mPdAdapter = new ProductDetailAdapter();
            mLv.setAdapter(new ProductDetailAdapter());
            // Pulling is off while the detail row shows; the listener set here only fires after
            // the right tab switches the mode to pull from end.
            mRefreshLv.setMode(Mode.DISABLED);   
            mRefreshLv.setOnRefreshListener(new OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The page is raised before the request, and onFailure lowers it again if the
                    // request fails.
                    mPage++;
                    getRecordDataFromNet();
                }
            });
        }
    }
    /**
     * Created on the main thread, so handleMessage runs there and can touch views; each UPDATE
     * splits countdown seconds into days, hours, minutes and seconds.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE:
                // For example 90061 seconds gives day 1, hour 25 % 24 = 1, minute 1501 % 60 = 1
                // and second 1, shown as "1天1时1分1秒".
                long day = countdown / (24 * 60 * 60);
                long hour = (countdown / (60 * 60) % 24);
                long minute = (countdown / 60 % 60);
                long second = (countdown / 1 % 60);

                // Leading zero units are left out, so 3725 seconds shows "1时2分5秒" and 59 shows
                // "59秒"; the eager & gives the same result as && here.
                if (minute == 0 & hour == 0 & day == 0) {
                    mTvkbdjs.setText(second + "秒");
                } else if (hour == 0 & day == 0) {
                    mTvkbdjs.setText(minute + "分" + second + "秒");
                } else if (day == 0) {
                    mTvkbdjs.setText(hour + "时" + minute + "分" + second + "秒");
                } else {
                    mTvkbdjs.setText(day + "天" + hour + "时" + minute + "分" + second + "秒");
                }
                // The value is decremented after it is shown, so the last text displayed is "1秒".
                // Once it falls below 1 the timer stops and the detail is refetched, and that
                // response decides whether a new countdown starts.
                countdown--;
                if (countdown < 1) {
                    // Only the timer is cancelled here; the refetch starts a new timer and task if
                    // the status is still 1.
                    mTimer.cancel();
                    getDataFromNet();
                }
                break;
            default:
                break;
            }
        };
    };
    @Override
    public void onClick(View v) {
        // Ids from the header, the activity layout and the success dialog all arrive here.
        switch (v.getId()) {
        case R.id.invest_detail_back:
            finish();
            break;
        // Detail tab: restyles both tabs, hides the invest bar, shows the detail row, ends any
        // pull in progress and turns pulling off.
        case R.id.investdetail_left_text:
            mLeftTv.setTextColor(getResources().getColor(R.color.white));
            mLeftTv.setBackgroundResource(R.drawable.investdetail_left_text_on_shap);
            mRightTv.setTextColor(getResources().getColor(R.color.black_invest));
            mRightTv.setBackgroundResource(R.drawable.investdetail_right_text_off_shap);
            mBtLL.setVisibility(View.GONE);
            mLv.setAdapter(mPdAdapter);
            mRefreshLv.onRefreshComplete();
            mRefreshLv.setMode(Mode.DISABLED);   
            break;
        // Record tab: restyles both tabs, shows the invest bar, shows the accumulated records and
        // allows pulling from the end to load the next page.
        case R.id.investdetail_right_text:
            mRightTv.setTextColor(getResources().getColor(R.color.white));
            mRightTv.setBackgroundResource(R.drawable.investdetail_right_text_on_shap);
            mLeftTv.setTextColor(getResources().getColor(R.color.black_invest));
            mLeftTv.setBackgroundResource(R.drawable.investdetail_left_text_off_shap);
            mBtLL.setVisibility(View.VISIBLE);
            mLv.setAdapter(mRecordAdapter);
            mRefreshLv.setMode(Mode.PULL_FROM_END); 
            break;
        case R.id.investdetail2_tv_btm:
            // The amount must be non-empty and not below minTenderedSum before a request is sent,
            // for example input "50" against a minimum of 100.0 shows a toast and sends nothing.
            String tvtzje = mTvminTenderedSum.getText().toString().trim();
            Log.d(TAG,"tvtzje:"+tvtzje);
            if(TextUtils.isEmpty(tvtzje)){
                ToastUtils.show(this, "投资金额不能为空");
                break;
            }
            else if(tvtzje!=null&&Double.valueOf(tvtzje)<minTenderedSum){
                ToastUtils.show(this, "单笔投资必须大于最小投资金额");
                break;
            }
            else{
               toInvest();
            }
            break;
            //成功对话框--继续投资
        case R.id.dialog_success_tv1:
            mTvminTenderedSum.setText(null);
            getDataFromNet();
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            break;
            //成功对话框--查看账户
        case R.id.dialog_success_tv2:
            Intent intent = new Intent(this,MainActivity.class);
            CacheUtils.setString(this, "pageid", "3");
            startActivity(intent);
            break;
        // The loading dialog shown here is dismissed by either Recharge callback.
        case R.id.invest_detail_tv15:
            //充值
            mDialog.show();
            Recharge();
            break;
        default:
            break;
        }
    }
    /**
     * 投资接口
     */
    public void toInvest(){
        //开始loading
        mDialog.show();
        //投资接口不能点击
        mTvbtm.setClickable(false);
        // The invest button was disabled just above so it can't send twice, and both callbacks
        // turn it back on; product type "9" posts to a different invest URL.
        String iurl;
        if("9".equals(mProductType)){
            iurl =UrlConstants.INVESTZZY_URL;
        }
        else{
            iurl =UrlConstants.INVEST_URL;
        }
        // The amount goes out exactly as typed and trimmed, after the checks in onClick.
        final String amount = mTvminTenderedSum.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sessionId", mSessionId);
        params.addQueryStringParameter("borrowId", mId+"");
        params.addQueryStringParameter("amount", amount);
        HttpUtils.send(HttpMethod.POST, iurl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException arg0, String string) {
                // Any transport failure sends the user to the login screen, passing the id and
                // product type there, and closes this screen.
                dismissLoadingDialog();
                mTvbtm.setClickable(true);
                Log.d(TAG, "onFailure111"+":" + string);
                //跳转到登陆界面
                Intent intent = new Intent(InvestDetail2Activity.this,LoginActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("productType", mProductType);
                startActivity(intent);
                finish();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                    // The button is turned back on before the result is read, whatever code comes
                    // back.
                    dismissLoadingDialog();
                    mTvbtm.setClickable(true);
                if (response != null) {
                    Log.d(TAG, "toInvest.result:" + response.result);
                    resloveToInvest(response.result);
                }
            }
        });
    }
    /**
     * 解析投资结果
     */
    public void resloveToInvest(String json) {
        // Code "0" opens the success dialog and each listed code shows its own toast; a code not
        // listed here does nothing visible.
        Gson gson = GsonUtil.createGson();
        ToInvestBean bean = gson.fromJson(json, ToInvestBean.class);
        if ("0".equals(bean.code)) {
            showSuccDialog();
        } else if ("-1".equals(bean.code)) {
            ToastUtils.show(this, "程序异常投资失败");
        } else if ("3".equals(bean.code)) {
            ToastUtils.show(this, "未登录");
        } else if ("5".equals(bean.code)) {
            ToastUtils.show(this, "余额不足");
        } else if ("7".equals(bean.code)) {
            ToastUtils.show(this, "未实名认证");
        } else if ("40002".equals(bean.code)) {
            ToastUtils.show(this, "投资金额必须为整数");
        } else if ("40003".equals(bean.code)) {
            ToastUtils.show(this, "投资金额必须为正数");
        } else if ("40004".equals(bean.code)) {
            ToastUtils.show(this, "投资金额必须大于等于最小投资金额");
        } else if ("40005".equals(bean.code)) {
            ToastUtils.show(this, "投资金额必须小于等最大投资金额");
        } else if ("40007".equals(bean.code)) {
            ToastUtils.show(this, "产品类型异常");
        } else if ("40009".equals(bean.code)) {
            ToastUtils.show(this, "产品不在招标中");
        } else if ("10010".equals(bean.code)) {
            ToastUtils.show(this, "产品已满标");
        } else if ("40011".equals(bean.code)) {
            ToastUtils.show(this, "剩余可投金额不足");
        } else if ("40012".equals(bean.code)) {
            ToastUtils.show(this, "产品类型异常");
        } else if ("40013".equals(bean.code)) {
            ToastUtils.show(this, "投资金额必须是1000的整数倍");
        } else if ("40014".equals(bean.code)) {
            ToastUtils.show(this, "最后一笔投资，金额必须买完");
        } else if ("40015".equals(bean.code)) {
            ToastUtils.show(this, "投资金额必须是100的整数倍");
        }
    }
    /**
     * 隐藏窗口
     */
    public void dismissLoadingDialog() {
        // The showing check means a call when the dialog is already gone does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    /**
     * One row per entry in mTotleRecord; that list is created with the field, so the count is its
     * size.
     */
    public class InvestRecordAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mTotleRecord!=null?mTotleRecord.size():1;
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the holder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            RecordHolder holder;
            if (convertView == null) {
                convertView = View.inflate(InvestDetail2Activity.this, R.layout.item_invest_record1, null);
                holder = new RecordHolder();
                holder.tv1 = (TextView) convertView.findViewById(R.id.item_invest_record2_tv1);
                holder.tv2 = (TextView) convertView.findViewById(R.id.item_invest_record2_tv2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.item_invest_record2_tv3);
                holder.tv4 = (TextView) convertView.findViewById(R.id.item_invest_record2_tv4);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }
            Log.d(TAG, "position"+position);
            // Positions here don't count the header, since the ListView wraps this adapter and
            // takes the header row itself.
            RecordItem recordItem = mTotleRecord.get(position);
            Log.d(TAG, "recordItem:"+recordItem.toString());
            String username = recordItem.investsUserVo.username;
            Log.d(TAG, "username:"+username);
            //用户名
            holder.tv1.setText(username);
            //投资金额
            float amount = recordItem.amount;
            holder.tv2.setText(""+amount);
            // dt is epoch milliseconds; the formatted text is split at its one space so the date
            // and the time go to separate columns.
            long dt = recordItem.dt;
            SimpleDateFormat sdj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d11 = new Date(dt);
            String t1 = sdj.format(d11);
            if(t1!=null){
                String[] split = t1.split(" ");
                if(split.length==2){
                    holder.tv3.setText(split[0]);
                    holder.tv4.setText(split[1]);
                }
            }
            return convertView;
        }
    }
    /**
     * Holds the four text views of a record row: user name, amount, date and time.
     */
    public class RecordHolder{
        TextView tv1,tv2,tv3,tv4;
    }
    //显示投标成功Dialog
    public void showSuccDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_regist_success, null);
        TextView mMsg = (TextView) view.findViewById(R.id.dialog_msg);
        TextView mSafetyCert = (TextView) view.findViewById(R.id.dialog_success_tv1);
        TextView mCheckAcc = (TextView) view.findViewById(R.id.dialog_success_tv2);
        mMsg.setText("恭喜您,投标成功");
        mSafetyCert.setText("继续投资");
        mCheckAcc.setText("查看账户");
        mSafetyCert.setOnClickListener(this);
        mCheckAcc.setOnClickListener(this);
        dialog = ab.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
    }
    //充值
    public void Recharge(){
        // On a parsed result of true opens the recharge screen with the balance; otherwise code
        // "1" opens login and any other code opens the bank card screen; a parse exception shows a
        // toast.
        String sessionid = CacheUtils.getString(this, "sessionid", null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sessionId", sessionid);
        HttpUtils.send(HttpMethod.POST, UrlConstants.GASHTORECHARGE_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException arg0, String string) {
                Log.d(TAG, "onFailure:" + string);
                dismissLoadingDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dismissLoadingDialog();
                if (response != null) {
                    Log.d(TAG, "response:" + response.result);
                    // 解析json
                    Gson gson = GsonUtil.createGson();
                    try {
                        RechargeBean bean = gson.fromJson(response.result, RechargeBean.class);
                        if (bean != null) {
                            if (bean.result) {
                                //1,跳转到充值页
                                Intent intentre = new Intent(InvestDetail2Activity.this,RechargeActivity.class);
                                intentre.putExtra("avabalance", balance+"");
                                startActivity(intentre);
                            } else {
                                if ("1".equals(bean.code)) {
                                    //2,未登录
                                    Intent intent = new Intent(InvestDetail2Activity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else  {
                                    //，3未绑卡
                                    Intent intent = new Intent(InvestDetail2Activity.this, MybankCardActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.show(InvestDetail2Activity.this, "充值失败");
                    }
                }
            }
        });
    }
    /**
     * Always one row, built fresh on each getView with no reuse; it reads mBean, which
     * resolveResult sets before installing this adapter.
     */
    public class ProductDetailAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return 1;
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mDetailView;
            // Product type "9" uses its own layout with text built from the rate and minimum, for
            // example a rate of 6.5 gives "年化率6.5%，全网最高活期理财产品;".
            if("9".equals(mProductType)){
                mDetailView = View.inflate(InvestDetail2Activity.this, R.layout.item_moneybaby_detail, null);
                String name = mBean.borrowDetailsVo.name;
                TextView titleName = (TextView) mDetailView.findViewById(R.id.item_moneybaby_detail_tv2);
                titleName.setText(name);
                double yearRate = mBean.borrowDetailsVo.yearRate;
                TextView gaosy = (TextView) mDetailView.findViewById(R.id.item_moneybaby_detail_tv4);
                gaosy.setText("年化率"+yearRate+"%，全网最高活期理财产品;");
                TextView nhsy = (TextView) mDetailView.findViewById(R.id.item_moneybaby_detail_tv16);
                nhsy.setText(yearRate+"%，投资满7天（计息≥6天）");
                TextView qt = (TextView) mDetailView.findViewById(R.id.item_moneybaby_detail_tv12);
                qt.setText(minTenderedSum+"元起投，以100元的整数倍递增");
            }
            else{
                mDetailView = View.inflate(InvestDetail2Activity.this,R.layout.fragment_product_detail,null);
                TextView tv1= (TextView) mDetailView.findViewById(R.id.fragment_p_detail_tv1);
                TextView tv2= (TextView) mDetailView.findViewById(R.id.fragment_p_detail_tv2);
                TextView tv3= (TextView) mDetailView.findViewById(R.id.fragment_p_detail_tv3); 
                TextView tv4= (TextView) mDetailView.findViewById(R.id.fragment_p_detail_tv4); 
                TextView tv5= (TextView) mDetailView.findViewById(R.id.fragment_p_detail_tv55); 
                TextView tv6= (TextView) mDetailView.findViewById(R.id.fragment_p_detail_tv66); 
                LinearLayout  mRootll= (LinearLayout) mDetailView.findViewById(R.id.fragment_p_detail_ll);
                // The evaluation is split on "#" and the first six parts fill the six labels; with
                // fewer than six parts all labels keep their layout text, and extra parts are
                // ignored.
                String overallEvaluation = mBean.borrowDetailsVo.overallEvaluation;
                if(overallEvaluation!=null){
                    String[] split = overallEvaluation.split("#");
                    if(split!=null&&split.length>=6){
                        tv1.setText(split[0].trim());
                        tv2.setText(split[1].trim());
                        tv3.setText(split[2].trim());
                        tv4.setText(split[3].trim());
                        tv5.setText(split[4].trim());
                        tv6.setText(split[5].trim());
                        Log.d(TAG, "split[2]:"+split[2]);
                        Log.d(TAG, "split[3]:"+split[3]);
                    }
                }
                //附件
                List<BorrowAttachmentDtos> list = mBean.borrowDetailsVo.borrowAttachmentDtos;
                if(list!=null){
                    for(int i=0;i<list.size();i++){
                        View mItemView = View.inflate(InvestDetail2Activity.this, R.layout.item_materia_p_detail, null);
                        TextView mItemTv = (TextView) mItemView.findViewById(R.id.item_materia_p_tv1);
                        String name = list.get(i).name;
                        mItemTv.setText(name);
                        mRootll.addView(mItemView);
                    }
                }
            }
            return mDetailView;
        }
    }
}

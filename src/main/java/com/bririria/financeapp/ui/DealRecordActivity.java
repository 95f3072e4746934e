/*
 * Shows the signed-in user's fund transaction records in a pull-to-refresh list, filtered by a
 * start and end day picked in two date dialogs. initData sets both ends to today and fetches page
 * 1. Each response goes through resolveResult and is appended to mTotalDealRecordList, which the
 * inner adapter reads directly by position. Pulling from the end advances mPageId and fetches the
 * next page, while the query button clears the list and restarts at page 1 with the current range.
 * The page counter, the two time strings and the accumulated list are shared by every request,
 * callback and click handler.
 */
package com.bririria.financeapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.DealRecordBean;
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
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DealRecordActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "DealRecordActivity";
    private RelativeLayout mRlback;
    private PullToRefreshListView mRefreshLv;
    private DealRecordAdapter mAdapter;
    /**
     * 1-based page number sent as pageId. It is raised before a load-more request and lowered
     * again on any failure, so the next pull asks for the same page.
     */
    private int mPageId;
    /**
     * Holds only the page parsed most recently and is rebuilt on every response.
     */
    private List<DealRecordBean> mDealRecordList;
    /**
     * Every page loaded since the last query, and the adapter's only data source, so clearing it
     * empties the list.
     */
    private List<DealRecordBean> mTotalDealRecordList;
    private TextView mEtFrom;
    private TextView mEtTo;
    /**
     * Today's date with a 1-based month, used as the initial value of both date dialogs.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView mTvcx;
    /**
     * Sent as startTime and endTime; the start always ends in 00:00:00 and the end in 23:59:59, so
     * both chosen days are included whole.
     */
    private String mTimeStart;
    private String mTimeEnd;
    private SimpleDateFormat mSdf;
    private LinearLayout mLL;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_record);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        mRlback = (RelativeLayout) findViewById(R.id.deal_record_back);
        mTvcx = (TextView) findViewById(R.id.deal_record_tv_btm);
        mEtFrom = (TextView) findViewById(R.id.deal_record_et1);
        mEtTo = (TextView) findViewById(R.id.deal_record_et2);
        mLL = (LinearLayout) findViewById(R.id.deal_record_root_ll);
        mRefreshLv = (PullToRefreshListView) findViewById(R.id.deal_record_lv);
    }

    public void initData() {
        mTotalDealRecordList = new ArrayList<>();
        mSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        mAdapter = new DealRecordAdapter();
        ListView mLv = mRefreshLv.getRefreshableView();

        mLv.setAdapter(mAdapter);
        mPageId = 1;

        // Today is formatted with underscores and split; parseInt drops leading zeros, so a month
        // of "04" becomes 4 and the labels show year/4/day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        Date curDate = new Date(System.currentTimeMillis());
        String dateString = formatter.format(curDate);
        if (dateString != null) {
            String[] split = dateString.split("_");
            mYear = Integer.parseInt(split[0]);
            mMonth = Integer.parseInt(split[1]);
            mDay = Integer.parseInt(split[2]);
        }
        mEtFrom.setText(mYear + "/" + mMonth + "/" + mDay);
        mEtTo.setText(mYear + "/" + mMonth + "/" + mDay);
        mTimeStart = mYear + "-" + mMonth + "-" + mDay+" 00:00:00";
        mTimeEnd = mYear + "-" + mMonth + "-" + mDay+" 23:59:59";

        Log.d(TAG, "str:" + dateString);

        // The first request runs only after the time range is set, because getDataFromNet reads
        // mTimeStart and mTimeEnd.
        getDataFromNet();
    }

    public void getDataFromNet() {
        // Shows a progress dialog and makes the query button unclickable until a callback runs, so
        // a second query cannot start while one is pending.
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();
        mTvcx.setClickable(false);

        // The session id comes from the cache and is passed as given, even when nothing is cached.
        String sessionid =  CacheUtils.getString(this,"sessionid",null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sessionId", sessionid);
        params.addQueryStringParameter("pageId", mPageId + "");
        params.addQueryStringParameter("startTime", mTimeStart);
        params.addQueryStringParameter("endTime", mTimeEnd);
        HttpUtils.send(HttpMethod.POST, UrlConstants.FUNDRECORD_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException exception, String msg) {
                dismissLoadingDialog();
                mTvcx.setClickable(true);
                mRefreshLv.onRefreshComplete();
                // Undoes the increment made by onRefresh so a later pull retries the same page.
                mPageId--;
                Log.d(TAG, "onFailure:" + msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                mTvcx.setClickable(true);
                // A null response leaves the list and the refresh state unchanged.
                if (responseInfo != null) {

                    Log.d(TAG, "response:" + responseInfo.result);
                    resolveResult(responseInfo.result);
                }
            }
        });
    }

    /**
     * Parses the body as a JSON array of DealRecordBean and appends it to the running list. A JSON
     * null yields a null list that throws in the loop, so it lands in the catch like malformed
     * JSON: the refresh ends, the page is rolled back and a failure toast appears.
     */
    public void resolveResult(String result) {

        mDealRecordList = new ArrayList<>();
        Gson gson = GsonUtil.createGson();
        try {
            Type listType = new TypeToken<LinkedList<DealRecordBean>>() {
            }.getType();
            LinkedList<DealRecordBean> resources = gson.fromJson(result, listType);
            for (DealRecordBean dealrecordbean : resources) {
                mDealRecordList.add(dealrecordbean);
            }
            mTotalDealRecordList.addAll(mDealRecordList);
            mAdapter.notifyDataSetChanged();
            mRefreshLv.onRefreshComplete();
        } catch (Exception e) {
            mRefreshLv.onRefreshComplete();
            mPageId--;
            ToastUtils.show(this, "获取数据失败");
        }
        // Load-more is turned on only after the first response, whether parsing worked or failed.
        mRefreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    public void initEvent() {
        mRlback.setOnClickListener(this);
        mTvcx.setOnClickListener(this);
        mEtFrom.setOnClickListener(this);
        mEtTo.setOnClickListener(this);
        // Pulling stays off until the first page has arrived, so no load-more can race the initial
        // request.
        mRefreshLv.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; both failure paths undo it.
                mPageId++;
                getDataFromNet();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deal_record_back:
                finish();
                break;
            case R.id.deal_record_et1:
                DatePickerDialog fromDatePicker = new DatePickerDialog(DealRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based. For index 2 and day 5, truemonthOfYear is
                        // 3, both parts are zero-padded, and mTimeStart becomes year-03-05
                        // 00:00:00.
                        int truemonthOfYear = monthOfYear + 1;
                        mEtFrom.setText(year + "/" + truemonthOfYear + "/" + dayOfMonth);
                        String sMonth;
                        if (truemonthOfYear < 10) {
                            sMonth = "0" + truemonthOfYear;
                        } else {
                            sMonth = truemonthOfYear + "";
                        }
                        String sDay;
                        if (dayOfMonth < 10) {
                            sDay = "0" + dayOfMonth;
                        } else {
                            sDay = dayOfMonth + "";
                        }
                        mTimeStart = year + "-" + sMonth + "-" + sDay + " 00:00:00";
                    }
                }, mYear, mMonth - 1, mDay);
                fromDatePicker.show();
                break;
            case R.id.deal_record_et2:
                DatePickerDialog toDatePicker = new DatePickerDialog(DealRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        int truemonthOfYear = monthOfYear + 1;
                        mEtTo.setText(year + "/" + truemonthOfYear + "/" + dayOfMonth);
                        String sMonth;
                        if (truemonthOfYear < 10) {
                            sMonth = "0" + truemonthOfYear;
                        } else {
                            sMonth = truemonthOfYear + "";
                        }
                        String sDay;
                        if (dayOfMonth < 10) {
                            sDay = "0" + dayOfMonth;
                        } else {
                            sDay = dayOfMonth + "";
                        }
                        // The end time uses the same padding but closes the day at 23:59:59.
                        mTimeEnd = year + "-" + sMonth + "-" + sDay + " 23:59:59";
                    }
                }, mYear, mMonth - 1, mDay);
                toDatePicker.show();
                break;
            case R.id.deal_record_tv_btm:
                // A new query drops every loaded page and refreshes the list before page 1 is
                // requested again.
                if (mTotalDealRecordList != null) {
                    mTotalDealRecordList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                mPageId = 1;
                getDataFromNet();
                break;

            default:
                break;
        }
    }

    /**
     * Checked before dismissing because both callbacks call it and the dialog may already be gone.
     */
    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    class Holder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
    }

    /**
     * Builds rows straight from mTotalDealRecordList by position, so notifyDataSetChanged must
     * follow each change to that list.
     */
    public class DealRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTotalDealRecordList != null ? mTotalDealRecordList.size() : 0;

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
            // Row views are reused; the Holder in the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(DealRecordActivity.this, R.layout.item_deal_record, null);
                holder = new Holder();
                holder.tv1 = (TextView) convertView.findViewById(R.id.item_deal_record_tv_time);
                holder.tv2 = (TextView) convertView.findViewById(R.id.item_deal_record_tv_time2);
                holder.tv3 = (TextView) convertView.findViewById(R.id.item_deal_record_tv_type);
                holder.tv4 = (TextView) convertView.findViewById(R.id.item_deal_record_tv_money);
                holder.tv5 = (TextView) convertView.findViewById(R.id.item_deal_record_tv_state);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            DealRecordBean dealRecordBean = mTotalDealRecordList.get(position);
            long createTime = dealRecordBean.createTime;
            // createTime is taken as epoch milliseconds and formatted on the 24-hour clock, then
            // split at the single space: the date part goes to tv1 and the HH:mm:ss part to tv2.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(createTime);
            String formatted = format.format(date);
            if (formatted != null) {
                String[] split = formatted.split(" ");
                holder.tv1.setText(split[0]);
                holder.tv2.setText(split[1]);
            }

            String tradeType = dealRecordBean.tradeType;
            holder.tv3.setText(tradeType);
            double transAmount = dealRecordBean.transAmount;
            // String concatenation prints the double as Double.toString does, so 100 shows as
            // 100.0.
            holder.tv4.setText(transAmount+"");
            String status = dealRecordBean.status;
            holder.tv5.setText(status);
            return convertView;
        }

    }
}

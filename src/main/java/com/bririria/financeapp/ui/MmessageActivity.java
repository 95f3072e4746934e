/*
 * Shows a paged list of system messages fetched by POST with the cached session id, where each row
 * expands in place to show its content and can be deleted. initData runs on every resume and
 * reloads page 0 through getDataFromNet; pull-down repeats page 0, while pull-up increments pageId
 * and appends the next page to mTotalList. Tapping a row toggles its content, records its adapter
 * index in opendlist and readedlist, and posts a read mark. getView consults those lists so
 * recycled rows keep their expanded and greyed state. A delete posts the message id, then clears
 * everything and reloads from page 0.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.bean.MmessageBean;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/* 我的消息 */
public class MmessageActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRlback;
    private ListView mLv;
    /**
     * Every page received since the last page-0 load, in server order. Adapter positions index
     * straight into it, and setReaded and deleteItem read message ids from it.
     */
    private List<MmessageBean.MsgData> mTotalList = new ArrayList<>();
    private MmessageAdapter mAdapter;
    private PullToRefreshListView mRefreshlv;
    /**
     * Zero-based page number sent with each list request; 0 means the reply replaces the list, and
     * any higher value means it is appended.
     */
    private int pageId;
    /**
     * Holds the most recently created progress dialog. The list, delete and dismiss code all go
     * through this one field, so a newer dialog replaces the reference to an older one.
     */
    private Dialog mDialog;
    private String sessionid;
    protected static final String TAG = "MmessageActivity";
    private RequestParams params;
    /**
     * Adapter indexes of rows currently expanded on this screen. It is cleared whenever page 0 is
     * reloaded, because the indexes would then point at new data.
     */
    private List<Integer> opendlist = new ArrayList<>();
    /**
     * Adapter indexes tapped on this screen, kept so rows are drawn as read before the server
     * reports a changed status. Duplicates are prevented when indexes are added.
     */
    private List<Integer> readedlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmessage);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that returning to this screen always reloads
        // page 0 with a fresh dialog.
        initData();
    }

    public void initView() {
        mRlback = (RelativeLayout) findViewById(R.id.accountsafety_back);
        mRefreshlv = (PullToRefreshListView) findViewById(R.id.activity_mmessage_lv);
        // BOTH enables pull-down, which reloads, and pull-up, which fetches the next page; both
        // are handled by the listener set in initEvent.
        mRefreshlv.setMode(PullToRefreshBase.Mode.BOTH);
        mLv = mRefreshlv.getRefreshableView();
        mAdapter = new MmessageAdapter();
        mLv.setAdapter(mAdapter);
    }

    public void initData() {
        pageId = 0;
        // The session id may be null if nothing is cached; it is sent as it is.
        sessionid = CacheUtils.getString(this, "sessionid", null);
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();
        getDataFromNet();
    }

    /**
     * Sends the current pageId, and the response handler uses that same field to decide between
     * replacing and appending, so pageId must be set before this is called.
     */
    public void getDataFromNet() {
        params = new RequestParams();
        params.addQueryStringParameter("sessionId", sessionid);
        params.addQueryStringParameter("pageId", pageId + "");
        HttpUtils.send(HttpMethod.POST, UrlConstants.SYSMSGS_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException error, String msg) {
                // The refresh indicator is completed on failure too, so the pull gesture does not
                // stay in its loading state.
                mRefreshlv.onRefreshComplete();
                dismissLoadingDialog();
                Log.d(TAG, "onFailure:" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                dismissLoadingDialog();
                // The lists are cleared inside the callback rather than before the request, so the
                // old rows stay visible until new data arrives. Example: after two pull-ups
                // (pageId 2), a pull-down sets pageId to 0, and the reply replaces all three pages
                // with page 0 alone.
                if (pageId == 0) {
                    mTotalList.clear();
                    opendlist.clear();
                    readedlist.clear();
                }
                if (response != null) {
                    Log.d(TAG, "response:" + response.result);
                    MmessageBean bean = GsonUtil.createGson().fromJson(response.result, MmessageBean.class);
                    List<MmessageBean.MsgData> curList = bean != null ? bean.data : null;
                    // An empty or missing data array adds nothing, but the adapter is still
                    // notified; on page 0 this shows an empty list.
                    if (curList != null && curList.size() != 0) {
                        mTotalList.addAll(curList);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                mRefreshlv.onRefreshComplete();
            }
        });
    }

    public void initEvent() {
        mRlback.setOnClickListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView iv = (ImageView) view.findViewById(R.id.item_mmessage_iv_l);
                View divideView = view.findViewById(R.id.item_mmessage_divider);
                TextView tvcontent = (TextView) view.findViewById(R.id.item_mmessage_content);
                TextView tv1 = (TextView) view.findViewById(R.id.item_mmessage_tv1);
                // The content view's visibility decides the toggle. A collapsed row expands, turns
                // grey and is marked read on the server; an expanded row only collapses.
                if (tvcontent.getVisibility() == View.GONE) {
                    divideView.setVisibility(View.VISIBLE);
                    tvcontent.setVisibility(View.VISIBLE);
                    // 被点开的状态变灰
                    tv1.setTextColor(Color.parseColor("#888888"));
                    iv.setImageResource(R.drawable.back_section_2x);

                    // Subtracts one because the refreshable list places a header row before the
                    // adapter's items, so list position 1 is mTotalList index 0.
                    setReaded(position - 1);
                    opendlist.add(position - 1);
                } else {
                    divideView.setVisibility(View.GONE);
                    tvcontent.setVisibility(View.GONE);
                    // The cast to Integer makes List.remove drop that value rather than the
                    // element at that index.
                    opendlist.remove((Integer) (position - 1));
                }
                // Runs in both branches. A row can only be collapsed after being expanded, so its
                // index is already present then, and the contains check keeps it from being added
                // twice.
                if (!readedlist.contains(position - 1)) {
                    readedlist.add(position - 1);
                }
            }
        });
        mRefreshlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageId = 0;
                getDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Advances before requesting, so getDataFromNet sends the next page and its
                // callback appends the result.
                pageId++;
                getDataFromNet();
            }
        });
    }

    /**
     * Takes an mTotalList index and posts that message's id as read. The reply is only logged,
     * because the local grey state comes from readedlist.
     */
    public void setReaded(int position) {
        RequestParams params = new RequestParams();
        MmessageBean.MsgData msgData = mTotalList.get(position);
        long id = msgData.id;
        params.addQueryStringParameter("sessionId", sessionid);
        params.addQueryStringParameter("id", id + "");
        HttpUtils.send(HttpMethod.POST, UrlConstants.READSYSMSG_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (response != null) {
                    Log.d(TAG, "response22:" + response.result);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountsafety_back:
                finish();
                break;
        }
    }

    class MmessageAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The Holder caches four views on the row's tag so recycled rows skip those lookups.
            // The right icon, divider and content are still looked up on each bind.
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(MmessageActivity.this, R.layout.item_mmessage, null);
                holder = new Holder();
                holder.mIv = (ImageView) convertView.findViewById(R.id.item_mmessage_iv_l);
                holder.mTv1 = (TextView) convertView.findViewById(R.id.item_mmessage_tv1);
                holder.mTv2 = (TextView) convertView.findViewById(R.id.item_mmessage_tv2);
                holder.mTv3 = (TextView) convertView.findViewById(R.id.item_mmessage_content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MmessageBean.MsgData msgData = mTotalList.get(position);
            // Status 1 gets a dark title and the station icon. Any other status is drawn as read,
            // with a grey title and the section icon.
            if (msgData.status == 1) {
                holder.mTv1.setTextColor(Color.parseColor("#333333"));
                holder.mIv.setImageResource(R.drawable.station_info_2x);
            } else {
                holder.mTv1.setTextColor(Color.parseColor("#888888"));
                holder.mIv.setImageResource(R.drawable.back_section_2x);
            }

            String title = msgData.title;
            holder.mTv1.setText(title);

            // The time is treated as milliseconds since the epoch and formatted in the device's
            // default time zone; for example, 0 gives 1970-01-01 in UTC.
            long tenderTime = msgData.time;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = new Date(tenderTime);
            String t1 = format.format(d1);
            holder.mTv2.setText(t1);

            String content = msgData.content;
            holder.mTv3.setText(content);

            ImageView iv_r = (ImageView) convertView.findViewById(R.id.item_mmessage_iv_r);
            // A new listener on each bind captures this row's adapter position, so the delete
            // targets the message currently shown.
            iv_r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 执行删除操作
                    Log.d(TAG, "position::" + position);
                    deleteItem(position);
                }
            });

            View divideView1 = convertView.findViewById(R.id.item_mmessage_divider);
            TextView tvcontent = (TextView) convertView.findViewById(R.id.item_mmessage_content);
            // A recycled view may carry another row's expanded state, so both branches set
            // visibility explicitly from opendlist.
            if (opendlist.contains(position)) {
                divideView1.setVisibility(View.VISIBLE);
                tvcontent.setVisibility(View.VISIBLE);
            } else {
                divideView1.setVisibility(View.GONE);
                tvcontent.setVisibility(View.GONE);
            }

            // Applied after the status colouring, so a row tapped here looks read even while the
            // server still reports status 1.
            if (readedlist.contains(position)) {
                holder.mTv1.setTextColor(Color.parseColor("#888888"));
                holder.mIv.setImageResource(R.drawable.back_section_2x);
            }

            return convertView;
        }
    }

    class Holder {
        ImageView mIv;
        TextView mTv1;
        TextView mTv2;
        TextView mTv3;
    }

    /**
     * Shows a progress dialog, posts the message id to the delete endpoint and reads LoginBean's
     * result flag from the reply. On success the dialog is left showing, because getDataFromNet's
     * callback later dismisses it through the same mDialog field. Any other outcome dismisses it
     * and shows a failure toast.
     */
    public void deleteItem(final int position) {
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();
        RequestParams params = new RequestParams();
        MmessageBean.MsgData msgData = mTotalList.get(position);
        long id = msgData.id;
        params.addQueryStringParameter("sessionId", sessionid);
        params.addQueryStringParameter("id", id + "");
        HttpUtils.send(HttpMethod.POST, UrlConstants.DELSYSMSG_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException error, String msg) {
                dismissLoadingDialog();
                ToastUtils.show(MmessageActivity.this, "删除失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (response != null) {
                    Log.d(TAG, "response33:" + response.result);
                    LoginBean bean = GsonUtil.createGson().fromJson(response.result, LoginBean.class);
                    if (bean != null) {
                        if(bean.result){
                            // Clears everything and notifies the adapter before reloading, so
                            // positions, opendlist and readedlist cannot point at rows that
                            // shifted after the removal.
                            pageId = 0;
                            mTotalList.clear();
                            opendlist.clear();
                            readedlist.clear();
                            mAdapter.notifyDataSetChanged();
                            getDataFromNet();
                            return;
                        }
                    }
                }
                dismissLoadingDialog();
                ToastUtils.show(MmessageActivity.this, "删除失败");
            }
        });
    }

    public void dismissLoadingDialog() {
        // The null and isShowing checks let every callback call this whether or not a dialog is
        // currently shown.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}

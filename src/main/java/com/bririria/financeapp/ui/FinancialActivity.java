/*
 * Hub screen that shows the user's level fetched from the server and opens three sub-screens.
 * onCreate shows a progress dialog and reads the cached session id in initData, then requests the
 * level. Both callbacks close the dialog, and a success writes the bare text into mTvlcs. The
 * three rows start TgfsActivity, HytjActivity and TjsyActivity, and back closes the screen. A
 * main-thread Handler can also put mBitmap into mIv when a SUCCES message arrives.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;

import java.io.IOException;

public class FinancialActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "FinancialActivity";
    private RelativeLayout mRlback;
    private RelativeLayout mRltgfs;
    private RelativeLayout mRlhytj;
    private RelativeLayout mRltjsy;
    private TextView mTvfzlj;
    private ImageView mIv;
    private TextView mTvurl;
    private String mUrl;

    private Bitmap mBitmap;
    private String mTwoDimUrl;
    /**
     * Message codes for the handler; only SUCCES has a branch, and FAIL falls into default.
     */
    protected static final int SUCCES = 0;
    protected static final int FAIL = 1;
    private String mSessionid;
    private Dialog mDialog;
    private TextView mTvlcs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial2);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        mRlback = (RelativeLayout) findViewById(R.id.financial2_back);
        mRltgfs = (RelativeLayout) findViewById(R.id.financial2_tgfs);
        mRlhytj = (RelativeLayout) findViewById(R.id.financial2_hytj);
        mRltjsy = (RelativeLayout) findViewById(R.id.financial2_tjsy);
        mTvlcs = (TextView) findViewById(R.id.financial_tv_lcs);

    }

    /**
     * The dialog is shown before the request so it covers the wait; getLcsLevel's callbacks close
     * it.
     */
    public void initData() {
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();
        // Read once and kept in mSessionid for the level request.
        mSessionid = CacheUtils.getString(this,"sessionid",null);
        getLcsLevel();//获取等级
    }

    public void getLcsLevel() {
        final RequestParams params = new RequestParams();
        params.addQueryStringParameter("sessionId", mSessionid);
        // Logs only whether a session exists, never its value.
        Log.d(TAG, "session::" + (mSessionid != null ? "<set>" : "null"));
        HttpUtils.send(HttpMethod.POST, UrlConstants.CCFPLEVEL_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException exception, String msg) {
                Log.d(TAG, "fail::" + msg);
                // On failure the dialog closes and the level text keeps its layout default.
                mDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mDialog.dismiss();
                String result = responseInfo.result;
                Log.d(TAG, "result111::" + result);
                if (result != null) {
                    // The body is treated as a JSON string, and every double-quote character is
                    // removed before display, so "\"abc\"" shows as abc.
                    result = result.replace("\"", "");
                    mTvlcs.setText(result);
                }
            }
        });
    }

    public void initEvent() {
        mRltgfs.setOnClickListener(this);
        mRlhytj.setOnClickListener(this);
        mRltjsy.setOnClickListener(this);
        mRlback.setOnClickListener(this);

    }

    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.financial2_back:
                finish();
                break;
            case R.id.financial2_tgfs:
                // Each row only starts its screen and passes no extras; this screen stays on the
                // back stack.
                Intent intent = new Intent(FinancialActivity.this, TgfsActivity.class);
                startActivity(intent);
                break;
            case R.id.financial2_hytj:
                Intent intent1 = new Intent(FinancialActivity.this, HytjActivity.class);
                startActivity(intent1);
                break;
            case R.id.financial2_tjsy:
                Intent intent2 = new Intent(FinancialActivity.this, TjsyActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }

    }

    /**
     * Created on the main thread, so handleMessage runs there and may update mIv directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCES:
                    mIv.setImageBitmap(mBitmap);
                    break;
                default:
                    break;
            }
        }
    };

}

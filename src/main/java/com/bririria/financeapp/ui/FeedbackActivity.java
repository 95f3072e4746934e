/*
 * Lets a signed-in user send free-text feedback. Clicking the submit view trims the text and
 * rejects it if empty. Otherwise it posts the text, the session id and a device description, and
 * shows a progress dialog. The reply is read as a LoginBean: a true result thanks the user and
 * closes the screen, and anything else shows a failure toast.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.LoginBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DeviceUtil;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "FeedbackActivity";
    private EditText mTvcontent;
    private TextView mBt;
    private RelativeLayout mRlback;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initEvent();
    }

    private void initView() {
        mTvcontent = (EditText) findViewById(R.id.feedback_tv);
        mBt = (TextView) findViewById(R.id.feedback_bt);
        mRlback = (RelativeLayout) findViewById(R.id.feedback_back);
    }

    private void initEvent() {
        mRlback.setOnClickListener(this);
        mBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_bt:
                submit();
                break;

            default:
                break;
        }

    }

    /**
     * Validates first and creates the dialog only for a real request, so an empty submit never
     * shows a spinner.
     */
    private void submit() {
        RequestParams params = new RequestParams();
        String content = mTvcontent.getText().toString().trim();
        // After trim, input made only of whitespace counts as empty.
        if (content != null && (!content.equals(""))) {
            // Device details are sent as minfo so the feedback carries information about the
            // sending device.
            String minfo = DeviceUtil.getInstance(this).getDeviceMsg();
            Log.d(TAG, "minfo:" + minfo);
            String sessionid =  CacheUtils.getString(this,"sessionid",null);
            params.addQueryStringParameter("sessionId", sessionid);
            params.addQueryStringParameter("content", content);
            params.addQueryStringParameter("minfo", minfo);
            mDialog = DialogHelper.createProgressDialog(this);
            mDialog.show();
            // On failure the screen stays open with the text still typed, so the user can
            // resubmit.
            HttpUtils.send(HttpMethod.POST, UrlConstants.APPFEEDBACK_URL, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(IOException exception, String msg) {
                    dismissLoadingDialog();
                    ToastUtils.show(FeedbackActivity.this,"提交失败");
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissLoadingDialog();
                    if (responseInfo != null) {
                        Log.d(TAG, "response33:" + responseInfo.result);
                        // The reply is read with the same LoginBean type used elsewhere; only its
                        // boolean result field decides the outcome.
                        LoginBean bean = GsonUtil.createGson().fromJson(responseInfo.result, LoginBean.class);
                        if (bean!=null && bean.result) {
                            ToastUtils.show(FeedbackActivity.this,"提交成功 谢谢");
                            // The screen closes only after a confirmed success.
                            finish();
                        }else{
                            ToastUtils.show(FeedbackActivity.this,"提交失败");
                        }
                    }
                }
            });
        } else {
            ToastUtils.show(this, "内容不能为空");
        }


    }

    /**
     * Checks for null and for showing so a callback never dismisses a dialog that was not created
     * or is already closed.
     */
    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


}

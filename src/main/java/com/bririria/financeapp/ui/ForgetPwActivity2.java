/*
 * Runs the second step of password recovery: the user enters a new password twice, and both
 * entries are posted with the session id that ForgetPwActivity cached under "sessionid". The
 * server's RegistBean reply decides the outcome. On success a custom dialog is shown, and its
 * confirm button is routed back through onClick to close the dialog and finish the screen.
 * Otherwise the reply's msg or a generic failure text is shown as a toast.
 */
package com.bririria.financeapp.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.RegistBean;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;

public class ForgetPwActivity2 extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "ForgetPwActivity2";

    private EditText mEtpassword;
    private EditText mEtconfpw;
    private TextView mTvsubmit;
    private RelativeLayout mRlback;
    /**
     * Null until showDialog() runs; the dialog-button case in onClick is reachable only after
     * that, since the button exists only inside this dialog.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpw2);
        initView();
        initEvent();
    }

    public void initView() {

        mRlback = (RelativeLayout) findViewById(R.id.forgetpw2_back);

        mEtpassword = (EditText) findViewById(R.id.forgetpw2_password);

        mEtconfpw = (EditText) findViewById(R.id.forgetpw2_password_conf);

        mTvsubmit = (TextView) findViewById(R.id.forgetpw2_submit);

    }

    public void initEvent() {

        mRlback.setOnClickListener(this);
        mTvsubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.forgetpw2_back:
                finish();
                break;
            case R.id.forgetpw2_submit:
                submit();
                break;
            // The confirm button inside the success dialog is registered to this activity in
            // showDialog(), so its click is handled here.
            case R.id.dialog_repassword_tv2:
                dialog.dismiss();
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * No local comparison or empty check is made on the two passwords; both are sent as password
     * and password1, and the reply's result flag decides.
     */
    public void submit() {

        String password = mEtpassword.getText().toString().trim();

        String confpw = mEtconfpw.getText().toString().trim();

        // Needs the id stored during the previous step; without one, the null default is passed as
        // the sessionId parameter.
        String session = CacheUtils.getString(this, "sessionid", null);

        RequestParams params = new RequestParams();
        params.addBodyParameter("password", password);
        params.addBodyParameter("sessionId", session);
        params.addBodyParameter("password1", confpw);

        HttpUtils.send(HttpMethod.POST, UrlConstants.FORGETSETPASS_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(IOException arg0, String arg1) {
                        ToastUtils.show(ForgetPwActivity2.this, "更改失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d(TAG, "submit:" + responseInfo.result);
                        if (responseInfo != null) {
                            Gson gson = GsonUtil.createGson();
                            RegistBean rb = gson.fromJson(responseInfo.result,
                                    RegistBean.class);
                            if (rb != null) {
                                // result true opens the success dialog and leaves the screen open
                                // until it is confirmed; false shows the server's msg.
                                if (rb.result) {
                                    showDialog();
                                } else {
                                    ToastUtils.show(ForgetPwActivity2.this,
                                            rb.msg);
                                }
                            } else {
                                ToastUtils.show(ForgetPwActivity2.this, "更改失败");
                            }
                        }
                    }
                });
    }

    /**
     * Builds an AlertDialog and then replaces its window content with the custom layout.
     */
    public void showDialog() {

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_repassword_success,
                null);
        TextView tvconf = (TextView) view
                .findViewById(R.id.dialog_repassword_tv2);
        tvconf.setOnClickListener(this);
        dialog = ab.create();
        dialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // it is first shown, which would replace a view set earlier.
        dialog.getWindow().setContentView(view);

    }

}

/*
 * Runs the first step of password recovery: it obtains a server session, sends a verification code
 * to a phone number and checks the code the user enters. The server session is carried as the
 * JSESSIONID cookie value, which is stored with CacheUtils under "sessionid". getSession refreshes
 * it when the screen opens, getVf replaces it when a code is sent, and submit sends it back with
 * the phone and code. On a positive RegistBean result the flow moves to ForgetPwActivity2, which
 * reads the same cached id. A 120-second CountDownTimer locks the get-code button between sends,
 * and onDestroy cancels it. httpPost is a separate blocking form POST that saves the session
 * cookie the same way.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;
import com.bririria.financeapp.utils.Stream2String;
import com.bririria.financeapp.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Headers;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 忘记密码
 *
 */
public class ForgetPwActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtphonenumber;
    private EditText mEtgetVf;
    private TextView mTvclickVf;
    private TextView mTvsubmit2;
    protected static final String TAG = "ForgetPw";
    private HttpUtils mHttp;
    private RequestParams params;

    private RelativeLayout mRlback;

    @SuppressWarnings("unused")
    private TextView mTvTitle;
    /**
     * Progress dialog shown while getSession() waits; both of its callbacks close it through
     * dismissLoadingDialog().
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpw);
        initView();
        // initData() starts the session request before the listeners are attached, so the progress
        // dialog is already showing when the screen becomes interactive.
        initData();
        initEvent();
    }

    public void initView() {
        mEtphonenumber = (EditText) findViewById(R.id.forgetpw_phone_num);
        mEtgetVf = (EditText) findViewById(R.id.forgetpw_vf);
        mTvclickVf = (TextView) findViewById(R.id.forgetpw_getvf);
        mTvsubmit2 = (TextView) findViewById(R.id.forgetpw_submit);
        mRlback = (RelativeLayout) findViewById(R.id.forgetpw_back);

    }

    public void initData() {
        getSession();
    }

    public void initEvent() {
        mTvclickVf.setOnClickListener(this);
        mRlback.setOnClickListener(this);
        mTvsubmit2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.forgetpw_back:
                finish();
                break;
            case R.id.forgetpw_getvf:
                getVf();
                break;
            case R.id.forgetpw_submit:
                submit();
                break;
            default:
            break;
        }

    }

    /**
     * Sends a GET to the balance endpoint carrying the cached session id, and stores any new
     * JSESSIONID from the first Set-Cookie header of the reply.
     */
    public void getSession() {
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();

        // With no cached id, the default null is concatenated into the URL as the text "null".
        String sessionId = CacheUtils.getString(this, "sessionid", null);
        String url = UrlConstants.USERBALANCE_URL + "/" + "?sessionId=" + sessionId;
        HttpUtils.send(HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.d(TAG, "loginState:" + arg0.result);
                        Headers headers = arg0.getHeaders();
                        // Only the first Set-Cookie value is examined. For example,
                        // "JSESSIONID=ABC123; Path=/; HttpOnly" splits on ';' into three pieces,
                        // and then on '=' into key JSESSIONID with value ABC123 (saved), key Path,
                        // and key HttpOnly with an empty value.
                        if (headers != null && !headers.values("Set-Cookie").isEmpty()) {
                            List<String> values = headers.values("Set-Cookie");
                            String cookie = values.get(0);
                            String[] cookievalues = cookie.split(";");
                            for (int j = 0; j < cookievalues.length; j++) {
                                String[] keyPair = cookievalues[j].split("=");
                                String key = keyPair[0].trim();
                                String value = "";
                                if (keyPair.length > 1) {
                                    value = keyPair[1].trim();
                                }
                                if ("JSESSIONID".equals(key)) {
                                    CacheUtils.setString(ForgetPwActivity.this, "sessionid",
                                            value);
                                }
                                Log.d(TAG, "key:" + key);
                            }
                        }
                        // Runs on both success and failure, so the progress dialog never stays up
                        // after the request ends.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(IOException arg0, String arg1) {
                        Log.d(TAG, "String arg1:" + arg1);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Checks for null and isShowing first, so extra calls do nothing.
     */
    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

    }

    /**
     * Ticks once per second for 120000 ms; each tick puts the remaining whole seconds on the
     * button, for example 119500 ms → "重新获取(119s)".
     */
    private CountDownTimer timer = new CountDownTimer(120000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mTvclickVf.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Restores the enabled look, clickability and original text; getVf()'s failure path
            // also calls this directly to unlock the button at once.
            mTvclickVf.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bt_getvf_shape));
            mTvclickVf.setClickable(true);
            mTvclickVf.setText("获取验证码");
        }
    };

    /**
     * Needs a non-empty phone number. It locks the button and starts the countdown before the
     * request goes out, so repeated taps cannot send again within 120 seconds.
     */
    public void getVf() {

        if (TextUtils.isEmpty(mEtphonenumber.getText().toString().trim())) {
            ToastUtils.show(this, "请输入手机号");
            return;
        }
        mTvclickVf.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bt_getvf_pressed_shape));
        mTvclickVf.setClickable(false);
        timer.start();

        RequestParams params = new RequestParams();
        String phonenum = mEtphonenumber.getText().toString().trim();

        // The phone is sent as a body parameter, unlike the query-string style of getSession().
        params.addBodyParameter("phone", phonenum);

        HttpUtils.send(HttpMethod.POST, UrlConstants.SENDFORGETCODE_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Headers headers = responseInfo.getHeaders();
                        // Uses the same first-cookie parsing as getSession(). The success toast
                        // appears only when a JSESSIONID is found, so a reply without that cookie
                        // shows nothing.
                        if (headers != null && !headers.values("Set-Cookie").isEmpty()) {
                            List<String> values = headers.values("Set-Cookie");
                            String cookie = values.get(0);
                            String[] cookievalues = cookie.split(";");
                            for (int j = 0; j < cookievalues.length; j++) {
                                String[] keyPair = cookievalues[j].split("=");
                                String key = keyPair[0].trim();
                                String value = "";
                                if (keyPair.length > 1) {
                                    value = keyPair[1].trim();
                                }
                                if ("JSESSIONID".equals(key)) {
                                    CacheUtils.setString(ForgetPwActivity.this, "sessionid",
                                            value);
                                    ToastUtils.show(ForgetPwActivity.this, "验证码发送成功");
                                }
                                Log.d(TAG, "key:" + key);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException arg0, String arg1) {
                        // cancel() stops further ticks, and onFinish() is then called by hand to
                        // re-enable the button immediately, without waiting for the full
                        // countdown.
                        timer.cancel();
                        timer.onFinish();
                        ToastUtils.show(ForgetPwActivity.this, "注册失败");
                    }
                });
    }

    /**
     * Sends phone, code and cached session id with no local empty check; the RegistBean reply
     * decides success. On success it opens the password-reset screen and finishes this one, so
     * pressing Back there does not return here.
     */
    public void submit() {

        String phonenum = mEtphonenumber.getText().toString().trim();
        String vfcode = mEtgetVf.getText().toString().trim();
        // The id saved by getVf() is needed here, because the server matches the code against the
        // session that sent it.
        String session = CacheUtils.getString(this, "sessionid", null);

        Log.d(TAG, "sessionsess:" + (session != null));

        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phonenum);
        params.addBodyParameter("sessionId", session);
        params.addBodyParameter("code", vfcode);

        HttpUtils.send(HttpMethod.POST, UrlConstants.CHECKFORGETCODE_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d(TAG, "submit:" + responseInfo.result);
                        if (responseInfo != null) {
                            Gson gson = GsonUtil.createGson();
                            // A null bean means the body parsed to nothing, which shows a generic
                            // failure; otherwise result chooses between moving on and showing the
                            // server's msg.
                            RegistBean rb = gson.fromJson(responseInfo.result,
                                    RegistBean.class);

                            if (rb != null) {
                                if (rb.result) {
                                    Intent intent = new Intent(
                                            ForgetPwActivity.this,
                                            ForgetPwActivity2.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtils.show(ForgetPwActivity.this, rb.msg);
                                }
                            } else {
                                ToastUtils.show(ForgetPwActivity.this, "失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException arg0, String arg1) {
                        ToastUtils.show(ForgetPwActivity.this, "失败");
                    }
                });
    }

    /**
     * Synchronous alternative to the callback requests. It form-encodes the parameters as UTF-8,
     * posts them with Apache HttpClient and blocks the calling thread until the reply arrives. It
     * returns the body on HTTP 200 and the literal "error" on any other status or on an exception.
     */
    public String httpPost(String path, List<NameValuePair> parameters) {
        HttpClient client;
        HttpPost httppost;
        HttpResponse response;
        String result = null;
        Log.d(TAG, "path:" + path);
        Log.d(TAG, "parameters:" + parameters.toString());
        try {
            client = new DefaultHttpClient();
            httppost = new HttpPost(path);
            httppost.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
            response = client.execute(httppost);
            int code = response.getStatusLine().getStatusCode();

            Log.d(TAG, "code:" + code);
            // The body is read before the headers are scanned, and the JSESSIONID cookie is saved
            // only on a 200 reply.
            if (code == 200) {

                InputStream inputStream = response.getEntity().getContent();
                result = Stream2String.process(inputStream);
                Log.d(TAG, "result:" + result);

                Header[] headers = response.getHeaders("Set-Cookie");
                Log.d(TAG, "headers.size:" + headers.length);
                headers.toString();
                if (headers != null) {
                    // Unlike the callback paths, this checks every Set-Cookie header rather than
                    // only the first; if several contain JSESSIONID, the last one wins.
                    for (int i = 0; i < headers.length; i++) {
                        String cookie = headers[i].getValue();
                        String[] cookievalues = cookie.split(";");
                        for (int j = 0; j < cookievalues.length; j++) {
                            String[] keyPair = cookievalues[j].split("=");
                            String key = keyPair[0].trim();
                            String value = "";
                            if (keyPair.length > 1) {
                                value = keyPair[1].trim();
                            }

                            if ("JSESSIONID".equals(key)) {
                                CacheUtils.setString(this, "sessionid", value);
                                Log.d(TAG, "session saved");
                            }

                            Log.d(TAG, "key:" + key);
                        }
                    }
                }

            } else {
                Log.d(TAG, "00000000000000");
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
            Log.d(TAG, "e.printStackTrace():" + e.getMessage());
        }
        return result;
    }

    /**
     * Cancelling stops timer ticks from touching the button after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}

/*
 * Lists the user's bank cards from a single POST and adapts the screen to each card's verification
 * status. resolveResult2 parses the reply and calls toShow once per card. toShow inflates and
 * styles the card view, sets the mIsAuth, mSupAuth and mCardNum fields, and wires the card's
 * click. After the loop, those fields decide the hint text and whether the bottom button stays
 * enabled. Tapping a card or the button opens another screen and finishes this one.
 */
package com.bririria.financeapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririria.financeapp.common.UrlConstants;
import com.bririria.financeapp.R;
import com.bririria.financeapp.base.BaseActivity;
import com.bririria.financeapp.bean.MyCardBean;
import com.bririria.financeapp.bean.MyCardBeanTwo;
import com.bririria.financeapp.network.HttpMethod;
import com.bririria.financeapp.network.HttpUtils;
import com.bririria.financeapp.network.RequestCallBack;
import com.bririria.financeapp.network.RequestParams;
import com.bririria.financeapp.network.ResponseInfo;
import com.bririria.financeapp.utils.CacheUtils;
import com.bririria.financeapp.utils.DialogHelper;
import com.bririria.financeapp.utils.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/* 我的银行卡 */
public class MybankCardActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTlback;
    private LinearLayout mLl, mTextLl;
    protected static final String TAG = "MybankCardActivity";
    private MyCardBean mCardBean;
    private Dialog mDialog;
    private RelativeLayout mRlbt;
    private TextView mTvBtm, mTvts;
    /**
     * Holds card views whose status fell into toShow's final branch. These are the views made
     * unclickable when any card is already verified.
     */
    private List<View> mListzcrz;
    /**
     * Counts every card shown, whatever its status; three or more disables the bottom button.
     */
    private int mCardNum;
    /**
     * Set when any card has status "0". It takes priority over mSupAuth in resolveResult2.
     */
    private boolean mIsAuth = false;
    private String mBankId;
    /**
     * Set when any card has a status other than "0", "1" or "2".
     */
    private boolean mSupAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybankcard);
        initView();
        // initData only sends the request; the card views and flags are filled in later by
        // resolveResult2 from the callback.
        initData();
        initEvent();
    }

    public void initView() {
        mTlback = (RelativeLayout) findViewById(R.id.mybankcard_back);
        mTvBtm = (TextView) findViewById(R.id.mybankcard_tv_btm);
        mLl = (LinearLayout) findViewById(R.id.mybankcard_ll);
        mTextLl = (LinearLayout) findViewById(R.id.mybankcard_text_ll);
        mRlbt = (RelativeLayout) findViewById(R.id.mybankcard_rl_btm);
        mTvts = (TextView) findViewById(R.id.mybankcard_ts_tv);
    }

    public void initData() {
        mDialog = DialogHelper.createProgressDialog(this);
        mDialog.show();
        mListzcrz = new ArrayList<>();
        String sessionid = CacheUtils.getString(MybankCardActivity.this, "sessionid", null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sessionId", sessionid);
        HttpUtils.send(HttpMethod.POST, UrlConstants.GASHMYCARD_URL, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(IOException error, String msg) {
                Log.d(TAG, "onFailure:" + msg);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if (response != null) {
                    Log.d(TAG, "response:" + response.result);
                    // The dialog is closed only after the cards are parsed and laid out.
                    resolveResult2(response.result);
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void resolveResult2(String json) {
        Gson gson = GsonUtil.createGson();
        MyCardBeanTwo beanTwo = gson.fromJson(json, MyCardBeanTwo.class);
        if (beanTwo != null) {
            List<MyCardBeanTwo.Bank> banks = beanTwo.banks;
            // Example: statuses "1", "2" and "1" leave both flags false with mCardNum at 3, so the
            // button is greyed and the PC hint appears. With statuses "0" and "3", mIsAuth wins:
            // the button is disabled, the "3" card becomes unclickable and the recharge hint
            // shows.
            if (banks != null && banks.size() > 0) {
                for (int x = 0; x < banks.size(); x++) {
                    MyCardBeanTwo.Bank bank = banks.get(x);
                    String bankId = bank.bankId;
                    String bankName = bank.bankName;
                    String cardno = bank.cardno;
                    String authPayStatus = bank.authPayStatus;
                    String bankCodeVo = bank.bankCodeVo;
                    toShow(bankId, bankName, cardno, authPayStatus, bankCodeVo);
                }
                // When a verified card exists, the add button and every card awaiting verification
                // are disabled. Only verified cards, which open recharge, stay active.
                if (mIsAuth) {
                    mTvBtm.setClickable(false);
                    mTvBtm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_round_co_gray_shape));
                    mTvts.setText("提示：手机端仅支持已认证银行卡充值，点击银行卡进行充值 。");
                    for (int i = 0; i < mListzcrz.size(); i++) {
                        mListzcrz.get(i).setClickable(false);
                    }
                } else if (mSupAuth) {
                    // With an unverified card available, the button is still disabled at three
                    // cards, but the hint asks the user to pick a card to verify.
                    if (mCardNum >= 3) {
                        mTvBtm.setClickable(false);
                        mTvBtm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_round_co_gray_shape));
                    }
                    mTvts.setText("提示：请选择银行卡进行认证。");
                } else {
                    if (mCardNum >= 3) {
                        mTvBtm.setClickable(false);
                        mTvBtm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_round_co_gray_shape));
                        mTvts.setText("提示：由于您的银行卡不支持安全认证，请到PC端删除银行卡后，再到手机端进行绑定操作。");
                    } else {
                        mTvts.setText("提示：请添加认证银行卡。");
                    }
                }
                mRlbt.setVisibility(View.VISIBLE);
                mTvts.setVisibility(View.VISIBLE);
            } else {
                mRlbt.setVisibility(View.VISIBLE);
                mTextLl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates one card row, styles it by authPayStatus and appends it to mLl in call order.
     * Status "0" marks a verified card that opens RechargeActivity. Statuses "1" and "2" only get
     * different icons and no click. Any other value, including null, marks a card that opens
     * SafetyCertificateAcitivity with its id and name.
     */
    private void toShow(final String bankId, final String bankName, String cardno, String authPayStatus, String bankCodeVo) {
        View cardview = View.inflate(MybankCardActivity.this, R.layout.item_card, null);
        RelativeLayout rl = (RelativeLayout) cardview.findViewById(R.id.item_card_rl);
        ImageView iv = (ImageView) cardview.findViewById(R.id.item_card_iv1);
        // Calling equals on the literal keeps a null status from throwing and sends it to the
        // final branch.
        if ("0".equals(authPayStatus)) {
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_shap));
            iv.setImageDrawable(getResources().getDrawable(R.drawable.certified1wd));
            mIsAuth = true;
            cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MybankCardActivity.this, RechargeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else if ("1".equals(authPayStatus)) {
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_not_regist_shape));
            iv.setImageDrawable(getResources().getDrawable(R.drawable.certifiedwd));
        } else if ("2".equals(authPayStatus)) {
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_not_regist_shape));
            iv.setImageDrawable(getResources().getDrawable(R.drawable.certified3wd));
        } else {
            mSupAuth = true;
            rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_shap));
            iv.setImageDrawable(getResources().getDrawable(R.drawable.certified2wd));
            cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MybankCardActivity.this, SafetyCertificateAcitivity.class);
                    intent.putExtra("bankid", bankId);
                    intent.putExtra("bankName", bankName);
                    startActivity(intent);
                    finish();
                }
            });
            mListzcrz.add(cardview);
        }
        // Incremented for every card whatever its branch, so the three-card limit counts verified
        // and unverified cards alike.
        mCardNum++;
        TextView tv = (TextView) cardview.findViewById(R.id.item_card_tv1);
        // The label reads as the bank name followed by the card number in parentheses.
        tv.setText(bankName + "(" + cardno + ")");
        mLl.addView(cardview);
    }

    public void initEvent() {
        mTlback.setOnClickListener(this);
        mTvBtm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mybankcard_back:
                finish();
                break;
            case R.id.mybankcard_tv_btm:
                // The bottom button opens certification with mBankId as the "bankid" extra and no
                // bank name, unlike a card tap.
                Intent intent = new Intent(this, SafetyCertificateAcitivity.class);
                intent.putExtra("bankid", mBankId);
                startActivity(intent);
                finish();
                break;
        }
    }

    public void dismissLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

/*
 * Builds every server endpoint address as BASE plus a fixed path. The system property is read
 * once, when the class is first initialised, and all the other fields are computed from BASE in
 * that same step, so setting the property afterwards changes none of them. Static fields
 * initialise in textual order, so BASE must stay above every field that uses it. Because BASE
 * comes from a method call, these fields are not compile-time constants and callers read them at
 * run time. Paths are case-sensitive, e.g. /security/toBankCardList keeps its capitals.
 */
package com.bririria.financeapp.common;

/**
 * 网站常量
 * 
 * 
 */
public class UrlConstants {

	/**
	 * base; the system property financeapp.base points it at another server
	 */
	public static final String BASE = System.getProperty("financeapp.base", "https://apps.lendapp.example");

	/**
	 * 登陆网络请求
	 */
	public static final String LOGIN = BASE + "/sublogin";

	/**
	 * 获取验证码网络请求
	 */
	public static final String LOGIN_VF = BASE + "/verifyCode";
	/**
	 * tokenlogin
	 */
	public static final String TOKENLOGIN_URL = BASE  + "/tokenlogin";
	/**
	 * 资产明细
	 */
	public static final String ASSETSDATA_URL = BASE  + "/security/assetsdata";
	/**
	 * 还款数据
	 */
	public static final String REPAYDATA_URL = BASE  + "/security/repaydata";
	/**
	 * 理财数据
	 */
	public static final String TENDERINGDATA_URL = BASE  + "/security/tenderingdata";
	/**
	 * activty
	 */
	public static final String APPACTIVTY_URL = BASE  + "/appactivty";
	/**
	 * logout
	 */
	public static final String APPLOGOUT_URL = BASE  + "/applogout";
	/**
	 * 投资统计
	 */
	public static final String INVEST_URL = BASE  + "/security/invest";
	/**
	 * 获取用户资金
	 */
	public static final String USERBALANCE_URL = BASE  + "/userbalance";
	/**
	 * 个人中心,账号管理
	 */
	public static final String ACCOUNTSECURITY_URL = BASE + "/security/accountsecurity";
	
	/**
	 * 邀请好友收益情况
	 */
	public static final String FRIENDSEARNINGS_URL =  BASE + "/security/friendsearnings";

	/**
	 * Built from BASE under the same /security/ prefix as most endpoints; the four ccfp fields
	 * that follow differ only in their last path segment.
	 */
	public static final String CCFPFRIENDS_URL =  BASE + "/security/ccfpfriends";

	public static final String CCFPLEVEL_URL =  BASE + "/security/ccfplevel";

	/**
	 * The path segment ccfpurlqrcode begins with the same text as CCFPURL_URL's ccfpurl, but the
	 * two fields are separate endpoints, not a parent path and a child path.
	 */
	public static final String CCFPURLQRCODE_URL =  BASE + "/security/ccfpurlqrcode";

	public static final String CCFPURL_URL =  BASE + "/security/ccfpurl";
	
	/**
	 * 钱包
	 */
	public static final String FUNDRECORD_URL =  BASE + "/security/fundrecord";
	/**
	 * 本人持有债转、转让中的债权统计
	 */
	public static final String INVESTZZY_URL =  BASE + "/security/investzzy";
	/**
	 * 应用反馈
	 */
	public static final String APPFEEDBACK_URL =  BASE + "/security/appfeedback";
	/**
	 * 是否实名认证
	 */
	public static final String REALNAMEAUTH_URL =  BASE + "/security/realnameauth";
	/**
	 * 投资记录
	 */
	public static final String INVESTRECORD_URL =  BASE + "/security/borrowinvests";
	/**
	 * 还原收益
	 */
	public static final String EARNINGS_URL =  BASE + "/security/earnings";
	
	/**
	 * 个人中心,首页交集接口
	 */
	public static final String THINGATONE_URL =  BASE + "/security/thingatone";
	/**
	 * 验证设置手势密码时的登录密码
	 */
	public static final String GESTURECHECKPASS_URL =  BASE + "/security/gesturecheckpass";

	/**
	 * 计算器
	 */
	public static final String CALCULATOR_URL =  BASE + "/calculator";

	/**
	 * 推广方式
	 */
	public static final String GENERALIZEWAY_URL =  BASE + "/security/generalizeway";
	
	/**
	 *  提现申请
	 */
	public static final String TOCASHAPPLY_URL =  BASE + "/security/tocashapply";
	
	/**
	 * 我的银行卡
	 */
	public static final String TOBANKCARDLIST_URL =  BASE + "/security/toBankCardList";
	
	/**
	 * 充值
	 */
	public static final String GAINRECHARGE_URL =  BASE + "/security/gainrecharge";

	/**
	 * 上传设备号
	 */
	public static final String UPLOADDEVICEINFO_URL =  BASE + "/security/uploaddeviceinfo";

	/**
	 * 支付
	 */
	public static final String LLPAY_URL =  BASE + "/security/llpay";
	
	/**
	 * 通过登录密码验证
	 */
	public static final String CHECKCHANGECODE_URL =  BASE + "/security/checkchangecode";
	
	/**
	 * 系统消息列表
	 */
	public static final String SYSMSGS_URL =  BASE + "/security/sysmsgs";
	

	/**
	 * 设置系统消息已读状态
	 */
	public static final String READSYSMSG_URL =  BASE + "/security/readsysmsg";
	/**
	 * 删除已读消息
	 */
	public static final String DELSYSMSG_URL =  BASE + "/security/delsysmsg";
	
	/**
	 * 获取消息数量
	 */
	public static final String GETSYSMSGNUM_URL =  BASE + "/security/getsysmsgnum";

	/**
	 * 获取身份证验证码并组装数据
	 */
	public static final String GASHDOSECURITY_URL =  BASE + "/security/gashdosecurity";
	
	/**
	 * 确认开通测试数据
	 */
	public static final String GASHTOSECURITY_URL =  BASE + "/security/gashtosecurity";
	
	/**
	 * 获取短信验证码并组装数据
	 */
	public static final String GASHDOCASH_URL =  BASE + "/security/gashdocash";
	
	/**
	 * 确认提现
	 */
	public static final String GASHCASH_URL =  BASE + "/security/gashcash";
	/**
	 * Built from the same base and path as GASHCASH_URL, so both fields hold an equal address and
	 * reach one endpoint; comparing them with equals gives true.
	 */
	public static final String GASHCASH_URL_2 =  BASE + "/security/gashcash";
	
	/**
	 * 开通页面
	 */
	public static final String GASHTORECHARGE_URL =  BASE + "/security/gashtorecharge";
	
	
	/**
	 * 绑定测试数据
	 */
	public static final String GASHTOBINGCARD_URL =  BASE + "/security/gashtobingcard";
	
	/**
	 * 获取短信验证码并组装数据
	 */
	public static final String GASHDOBINGCARD_URL =  BASE + "/security/gashdobingcard";
	
	/**
	 * 请求修改登录密码接口,发送验证码
	 */
	public static final String SENDCHANGECODE_URL =  BASE + "/security/sendchangecode";
	
	/**
	 * 设置新密码，确认修改登录密码
	 */
	public static final String CHANGESETPASS_URL =  BASE + "/security/changesetpass";

	/**
	 * 绑定发送验证码
	 */
	public static final String DOAUTHPAY_URL =  BASE + "/security/doAuthPay";
	/**
	 * 绑定发送验证码
	 */
	public static final String DOAUTHPAYDYNCODE_URL =  BASE + "/security/doAuthPayDynCode";

	/**
	 * 发送解绑并重新绑定验证码
	 */
	public static final String NEWUSERUNBIND_URL =  BASE + "/security/doAuthPayDynCode/newUserUnbind";
	/**
	 * 原用户重新绑定
	 */
	public static final String OLDUSERUNBIND_URL =  BASE + "/security/doAuthPayDynCode/oldUserUnbind";

	/**
	 * 发送解绑并重新绑定验证重写
	 */
	public static final String DOAUTHPAY_NEWUSERUNBIND_URL =  BASE + "/security/doAuthPay/newUserUnbind";
	
	/**
	 * 原用户重新绑定重写
	 */
	public static final String DOAUTHPAY_OLDUSERUNBIND_URL =  BASE + "/security/doAuthPay/oldUserUnbind";
	

	/**
	 * 获取所有福利详情(0元购接口)
	 */
	public static final String BANNER =  BASE + "/bannerindexapp";
	/**
	 * 获取省，市
	 */
	public static final String BANKGETTENPAYPROVINCE_URL =  BASE + "/security/bankgettenpayprovince";
	
	/**
	 * 获取银行信息
	 */
	public static final String GETBANKS_URL =  BASE + "/security/getbanks";
	/**
	 * 修改邀请码页面与修改邀请码
	 */
	public static final String SAVERECOMMENDCODE_URL =  BASE + "/security/saverecommendcode";
	/**
	 * 账户坚固
	 */
	public static final String GAINSECURITY_URL =  BASE + "/security/gainsecurity";
	/**
	 * 我的钱到账
	 */
	public static final String GAINCASH_URL =  BASE + "/security/gaincash";
	/**
	 * 我的银行卡
	 */
	public static final String GASHMYCARD_URL =  BASE + "/security/gashmycard";
	
	/**
	 * 设备
	 */
	public static final String USERDEVICETOKEN_URL =  BASE + "/security/userdevicetoken";

	/**
	 * 版本更新升级接口
	 */
	public static final String VERSIONUPGRADEANDROID_URL =  BASE + "/versionupgradeandroid";

	/**
	 * 获取验证码网络请求
	 */
	public static final String SENDREGCODE =  BASE + "/sendRegCode";
	/**
	 * 验证验证码网络请求
	 */
	public static final String CHECKREGCODE =  BASE + "/checkRegCode";
	/**
	 * 注册资料信息
	 */
	public static final String REGISTERINFO  = BASE + "/doRegisterInfo";


	/**
	 * 发送忘记密码验证码
	 */
	public static final String SENDFORGETCODE_URL =  BASE + "/sendForgetCode";

	/**
	 * 验证忘记密码验证码
	 */
	public static final String CHECKFORGETCODE_URL =  BASE + "/checkForgetCode";

	/**
	 * 常见问题
	 */
	public static final String TOCOMMONPROBLEM_URL =  BASE + "/tocommonproblem";

	/**
	 * 注册协议
	 */
	public static final String TOREGAGREEMENT_URL =  BASE + "/toregagreement";

	/**
	 * 首页部分数据--存钱罐
	 */
	public static final String HOME_PAGE_DATA_URL =  BASE + "/borrowIndex";

	/**
	 * 投资列表
	 */
	public static final String INVEST =  BASE + "/borrows";

	/**
	 * 标的详情
	 */
	public static final String INVEST_DETAIL =  BASE + "/borrowdetail";

	/**
	 * 忘记手势密码，再次设置登录密码
	 */
	public static final String FORGETSETPASS_URL =  BASE + "/forgetSetPass";

	/**
	 * 签到
	 */
	public static final String SIGNIN = BASE + "/signIn";

	/**
	 * 签到记录
	 */
	public static final String SIGNRECORD = BASE + "/signRecord";

	/**
	 * 签到统计
	 */
	public static final String RECORD_SUM = BASE + "/record/sum";

	/**
	 * 金币数据
	 */
	public static final String QTCOIN_DATA = BASE + "/qtcoin/data";
}

/*
 * Stand-in test server for the com.bririria.financeapp app (not the app's real backend): the
 * endpoints. Each one computes its answer from State and the request, in the shape its caller in
 * the app parses (JSON keys as the app's beans name them).
 */
package stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import stubserver.State.Card;
import stubserver.State.Coin;
import stubserver.State.Fund;
import stubserver.State.Investment;
import stubserver.State.Msg;
import stubserver.State.Order;
import stubserver.State.Product;
import stubserver.State.Session;
import stubserver.State.User;
import stubserver.StubServer.Call;

final class Api {

    static final int PAGE_SIZE = 10;
    static final String NEW_VERSION = "2";

    private final State state;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    Api(State state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- shared helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** LoginBean / RegistBean / LogoutBean. */
    static Map<String, Object> lb(boolean result, String code, String msg) {
        return obj("code", code, "msg", msg, "result", result);
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A money amount with at most two decimals, or null. */
    static BigDecimal money(String s) {
        try {
            BigDecimal b = new BigDecimal(s);
            return b.signum() > 0 && b.stripTrailingZeros().scale() <= 2 ? b : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String fmt(double d) {
        return String.format("%.2f", d);
    }

    static String date(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String maskPhone(String p) {
        return p.length() < 8 ? p : p.substring(0, 3) + "****" + p.substring(p.length() - 4);
    }

    static String maskName(String n) {
        if (n == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(n.substring(0, 1));
        for (int i = 1; i < n.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    static String maskId(String id) {
        return id == null ? null : id.substring(0, 4) + "**********" + id.substring(14);
    }

    static String maskCard(String no) {
        return no.substring(0, 4) + " **** **** " + tail(no);
    }

    static String tail(String no) {
        return no.substring(no.length() - 4);
    }

    static boolean validPassword(String p) {
        return p.length() >= 6 && p.length() <= 16;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Sorts records newest first: by time, then the later id first. */
    private static <T> void newestFirst(List<T> list, ToLongFunction<T> time, ToLongFunction<T> id) {
        list.sort(Comparator.comparingLong(time).thenComparingLong(id).reversed());
    }

    private Card certifiedCard(User u) {
        for (Card c : state.cards) {
            if (c.user == u && "0".equals(c.authPayStatus)) {
                return c;
            }
        }
        return null;
    }

    private List<Card> cards(User u) {
        List<Card> list = new ArrayList<Card>();
        for (Card c : state.cards) {
            if (c.user == u) {
                list.add(c);
            }
        }
        return list;
    }

    private List<User> friends(User u) {
        List<User> list = new ArrayList<User>();
        for (User f : state.users) {
            if (f.referrer != null && (f.referrer.equals(u.phone) || f.referrer.equalsIgnoreCase(u.recommendCode))) {
                list.add(f);
            }
        }
        Collections.sort(list, new Comparator<User>() {
            public int compare(User a, User b) {
                return Long.compare(b.regTime, a.regTime);
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- session, login, registration, passwords

    /** GET /verifyCode: a new session with its captcha; the PNG in the body, the session in the cookie. */
    void verifyCode(Call c) throws Exception {
        Session s = state.newSession();
        s.captcha = Pictures.captchaText(state.random);
        c.cookie("JSESSIONID", s.id);
        c.bytes("image/png", Pictures.captcha(s.captcha, state.random));
    }

    /** POST /sublogin sessionId, code, password, username -> LoginBean, code "0" on success. */
    void sublogin(Call c) {
        Session s = c.session;
        String captcha = s == null ? null : s.captcha;
        if (s != null) {
            s.captcha = null;
        }
        if (captcha == null) {
            c.json(lb(false, "1", "验证码已失效,请刷新"));
        } else if (!captcha.equalsIgnoreCase(c.p("code"))) {
            c.json(lb(false, "1", "验证码错误"));
        } else {
            User u = state.userByPhone(c.p("username"));
            if (u == null || !u.password.equals(c.p("password"))) {
                c.json(lb(false, "2", "用户名或密码错误"));
            } else {
                s.user = u;
                c.json(lb(true, "0", "登录成功"));
            }
        }
    }

    /** POST /security/uploaddeviceinfo sessionId, iden, type, version, info -> LoginBean. */
    void uploadDeviceInfo(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(lb(false, "3", "请先登录"));
            return;
        }
        u.device = c.p("iden") + "|" + c.p("type") + "|" + c.p("version") + "|" + c.p("info");
        c.json(lb(true, "0", "ok"));
    }

    /** GET /userbalance sessionId -> LoginBean, result = logged in; always a JSESSIONID cookie (same id when known). */
    void userBalance(Call c) {
        Session s = c.session != null ? c.session : state.newSession();
        c.cookie("JSESSIONID", s.id);
        if (s.user == null) {
            c.json(lb(false, "3", "未登录"));
        } else {
            c.json(lb(true, "0", fmt(s.user.balance)));
        }
    }

    /** GET /applogout sessionId -> LogoutBean; ends the session. */
    void logout(Call c) {
        if (c.user() == null) {
            c.json(lb(false, "3", "未登录"));
        } else {
            state.sessions.remove(c.session.id);
            c.json(lb(true, "0", "退出成功"));
        }
    }

    /** POST /doRegisterInfo username, password, password1, referrer -> RegistBean plus the registration session cookie; sends the first SMS. */
    void doRegisterInfo(Call c) {
        String phone = c.p("username");
        String password = c.p("password");
        String referrer = c.p("referrer");
        String error = null;
        if (!phone.matches("1\\d{10}")) {
            error = "请输入正确的手机号";
        } else if (state.userByPhone(phone) != null) {
            error = "该手机号已注册";
        } else if (!validPassword(password)) {
            error = "密码长度为6-16位";
        } else if (!password.equals(c.p("password1"))) {
            error = "两次输入的密码不一致";
        } else if (!referrer.isEmpty() && state.userByPhoneOrCode(referrer) == null) {
            error = "推荐人不存在";
        }
        if (error != null) {
            c.json(lb(false, "1", error));
            return;
        }
        Session s = state.newSession();
        s.regPhone = phone;
        s.regPassword = password;
        s.regReferrer = referrer.isEmpty() ? null : referrer;
        s.smsCode = state.sms(phone);
        c.cookie("JSESSIONID", s.id);
        c.json(lb(true, "0", "验证码已发送至" + maskPhone(phone)));
    }

    /** POST /sendRegCode sessionId -> LoginBean; code "2" when there is no registration in progress. */
    void sendRegCode(Call c) {
        Session s = c.session;
        if (s == null || s.regPhone == null) {
            c.json(lb(false, "2", "注册信息已失效,请重新注册"));
            return;
        }
        s.smsCode = state.sms(s.regPhone);
        c.json(lb(true, "0", "验证码已发送至" + maskPhone(s.regPhone)));
    }

    /** POST /checkRegCode sessionId, code -> LoginBean; creates the user and logs the session in. */
    void checkRegCode(Call c) {
        Session s = c.session;
        if (s == null || s.regPhone == null) {
            c.json(lb(false, "2", "注册信息已失效,请重新注册"));
        } else if (s.smsCode == null || !s.smsCode.equals(c.p("code"))) {
            c.json(lb(false, "1", "验证码错误"));
        } else if (state.userByPhone(s.regPhone) != null) {
            c.json(lb(false, "1", "该手机号已注册"));
        } else {
            long now = now();
            User u = state.addUser(s.regPhone, s.regPassword, s.regReferrer, now);
            state.coin(u, now, "注册奖励", 100);
            state.msg(u, now, "注册成功", "欢迎加入,您已获得100钱途币注册奖励。", true);
            s.regPhone = null;
            s.regPassword = null;
            s.smsCode = null;
            s.user = u;
            c.json(lb(true, "0", "注册成功"));
        }
    }

    /** POST /sendForgetCode phone -> a new session (cookie JSESSIONID) holding the SMS code; an unknown phone gets no JSESSIONID. */
    void sendForgetCode(Call c) {
        String phone = c.p("phone");
        if (state.userByPhone(phone) == null) {
            c.cookie("SMSSTATUS", "unregistered");
            c.json(lb(false, "1", "该手机号未注册"));
            return;
        }
        Session s = state.newSession();
        s.smsPhone = phone;
        s.smsCode = state.sms(phone);
        c.cookie("JSESSIONID", s.id);
        c.json(lb(true, "0", "验证码已发送"));
    }

    /** POST /checkForgetCode phone, sessionId, code -> RegistBean; marks the session verified. */
    void checkForgetCode(Call c) {
        Session s = c.session;
        String phone = c.p("phone");
        if (state.userByPhone(phone) == null) {
            c.json(lb(false, "1", "该手机号未注册"));
        } else if (s == null || s.smsCode == null) {
            c.json(lb(false, "1", "请先获取验证码"));
        } else if (!phone.equals(s.smsPhone)) {
            c.json(lb(false, "1", "手机号与验证码不匹配"));
        } else if (!s.smsCode.equals(c.p("code"))) {
            c.json(lb(false, "1", "验证码错误"));
        } else {
            s.verified = true;
            c.json(lb(true, "0", "验证成功"));
        }
    }

    /** POST /forgetSetPass password, password1, sessionId -> RegistBean. */
    void forgetSetPass(Call c) {
        Session s = c.session;
        if (s == null || !s.verified || s.smsPhone == null) {
            c.json(lb(false, "1", "请先验证手机号"));
        } else if (setPassword(c, state.userByPhone(s.smsPhone))) {
            s.verified = false;
            s.smsCode = null;
            c.json(lb(true, "0", "密码设置成功"));
        }
    }

    private boolean setPassword(Call c, User u) {
        String password = c.p("password");
        if (!validPassword(password)) {
            c.json(lb(false, "1", "密码长度为6-16位"));
            return false;
        }
        if (!password.equals(c.p("password1"))) {
            c.json(lb(false, "1", "两次输入的密码不一致"));
            return false;
        }
        u.password = password;
        return true;
    }

    /** POST /security/sendchangecode sessionId -> LoginBean; SMS to the user's phone. */
    void sendChangeCode(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(lb(false, "3", "请先登录"));
            return;
        }
        c.session.smsPhone = u.phone;
        c.session.smsCode = state.sms(u.phone);
        c.session.verified = false;
        c.json(lb(true, "0", "验证码已发送至" + maskPhone(u.phone)));
    }

    /** POST /security/checkchangecode sessionId, code -> LoginBean. */
    void checkChangeCode(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(lb(false, "3", "请先登录"));
        } else if (c.session.smsCode == null || !u.phone.equals(c.session.smsPhone)
                || !c.session.smsCode.equals(c.p("code"))) {
            c.json(lb(false, "1", "验证码错误"));
        } else {
            c.session.verified = true;
            c.json(lb(true, "0", "验证成功"));
        }
    }

    /** POST /security/changesetpass sessionId, password, password1 -> LoginBean; the session is logged out after. */
    void changeSetPass(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(lb(false, "3", "请先登录"));
        } else if (!c.session.verified) {
            c.json(lb(false, "1", "请先验证手机验证码"));
        } else if (setPassword(c, u)) {
            state.sessions.remove(c.session.id);
            c.json(lb(true, "0", "密码修改成功"));
        }
    }

    /** POST /security/accountsecurity sessionId -> AccountsafetyBean {username, realname, idno}; null when not logged in. */
    void accountSecurity(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(null);
            return;
        }
        c.json(obj("username", maskPhone(u.phone), "realname", u.realName == null ? "" : u.realName,
                "idno", u.idNo == null ? "" : maskId(u.idNo)));
    }

    /** POST /security/realnameauth sessionId, realName, idNo -> CertificationBean {errorCode, errorDetails, status, data}. */
    void realNameAuth(Call c) {
        User u = c.user();
        String name = c.p("realName");
        String idNo = c.p("idNo").toUpperCase();
        String code = "1";
        String error = null;
        if (u == null) {
            code = "3";
            error = "请先登录";
        } else if (u.realName != null) {
            code = "2";
            error = "您已完成实名认证";
        } else if (!State.validName(name)) {
            error = "请输入正确的姓名";
        } else if (!State.validIdNo(idNo)) {
            error = "请输入正确的18位身份证号";
        } else {
            for (User o : state.users) {
                if (idNo.equals(o.idNo)) {
                    code = "4";
                    error = "该身份证号已被使用";
                }
            }
        }
        if (error != null) {
            c.json(obj("errorCode", code, "errorDetails", error, "status", 0));
            return;
        }
        u.realName = name;
        u.idNo = idNo;
        c.json(obj("errorCode", "0", "errorDetails", "实名认证成功", "status", 1));
    }

    // ---------------------------------------------------------------- home, products, invest

    /** GET /borrowIndex -> HomepageBean of the featured product. */
    void borrowIndex(Call c) {
        Product p = null;
        for (Product q : state.products) {
            if (q.featured) {
                p = q;
            }
        }
        long now = now();
        c.json(obj("id", p.id, "name", p.name, "amount", p.amount, "yearRate", p.yearRate,
                "countdown", countdown(p, now), "schedule", p.schedule(), "deadline", p.deadline,
                "deadlineType", p.deadlineType, "status", p.status(now), "minTenderedSum", p.min));
    }

    static long countdown(Product p, long now) {
        return p.status(now) == 1 ? Math.max(0, (p.openTime - now + 999) / 1000) : 0;
    }

    /** GET /bannerindexapp -> BannerBean {imgBase, list[]}; images at imgBase + "banner/" + gFilename. */
    void banners(Call c) {
        List<Object> list = new ArrayList<Object>();
        int order = 0;
        for (Map.Entry<Integer, String[]> e : state.banners.entrySet()) {
            String[] b = e.getValue();
            String url = c.origin() + "/appactivty?id=" + e.getKey();
            list.add(obj("id", e.getKey(), "title", b[0], "gFilename", b[1], "filename", b[1], "gUrl", url,
                    "url", url, "content", b[2], "enable", 1, "type", 1, "order", ++order));
        }
        c.json(obj("imgBase", c.origin() + "/images/", "list", list));
    }

    /** GET /images/banner/<file> -> the banner's placeholder PNG. */
    void bannerImage(Call c) throws Exception {
        String name = c.ex.getRequestURI().getPath().substring("/images/banner/".length());
        for (Map.Entry<Integer, String[]> e : state.banners.entrySet()) {
            if (e.getValue()[1].equals(name)) {
                byte[] png = files.get(name);
                if (png == null) {
                    png = Pictures.banner(e.getKey());
                    files.put(name, png);
                }
                c.bytes("image/png", png);
                return;
            }
        }
        c.status = 404;
        c.text("no such image");
    }

    /** GET /borrows productType, pageId (from 1) -> MoneymanageBean {borrows[]}: open first. */
    void borrows(Call c) {
        final long now = now();
        int type = num(c.p("productType"), 0);
        List<Product> list = new ArrayList<Product>();
        for (Product p : state.products) {
            if (p.productType == type) {
                list.add(p);
            }
        }
        final List<Integer> rank = Arrays.asList(2, 1, 3, 4, 5);
        Collections.sort(list, new Comparator<Product>() {
            public int compare(Product a, Product b) {
                int r = rank.indexOf(a.status(now)) - rank.indexOf(b.status(now));
                return r != 0 ? r : Long.compare(b.publishTime, a.publishTime);
            }
        });
        List<Object> borrows = new ArrayList<Object>();
        for (Product p : page(list, num(c.p("pageId"), 1))) {
            borrows.add(obj("id", p.id, "name", p.name, "countdown", countdown(p, now), "yearRate", p.yearRate,
                    "repayMode", p.repayMode, "status", p.status(now), "deadline", p.productType == 9 ? "活期"
                            : p.deadline + (p.deadlineType == 0 ? "天" : "月"), "borrowType", p.productType,
                    "publishTime", p.publishTime, "amount", p.amount, "schedule", p.schedule()));
        }
        c.json(obj("borrows", borrows));
    }

    /** GET /borrowdetail sessionId, borrowId -> InvestDetailBean {borrowDetailsVo, userProxyVo (null when logged out), passAuth, repayMode}. */
    void borrowDetail(Call c) {
        long now = now();
        Product p = state.product(c.p("borrowId"));
        User u = c.user();
        Map<String, Object> d;
        if (p == null) {
            d = obj("name", "该产品不存在", "status", 0, "amount", 0, "hasInvestAmount", 0, "schedule", 0);
        } else {
            int investNum = 0;
            for (Investment i : state.investments) {
                if (i.product == p) {
                    investNum++;
                }
            }
            List<Object> attachments = new ArrayList<Object>();
            if (p.productType == 0) {
                String[] names = {"借款合同", "抵押登记证明", "借款人身份证明"};
                for (int i = 0; i < names.length; i++) {
                    attachments.add(obj("id", i + 1, "name", names[i], "path", "/attach/" + p.id + "/" + (i + 1),
                            "borrowSn", p.id));
                }
            }
            d = obj("id", p.id, "name", p.name, "productType", p.productType, "borrowType", p.productType,
                    "amount", p.amount, "hasInvestAmount", p.invested, "schedule", p.schedule(),
                    "yearRate", p.yearRate, "repayMode", p.repayMode, "deadline", p.deadline,
                    "deadlineType", p.deadlineType, "status", p.status(now), "countdown", countdown(p, now),
                    "minTenderedSum", p.min, "maxTenderedSum", p.max, "tenderTime", p.openTime,
                    "publishTime", p.publishTime, "fullTime", p.fullTime, "investNum", investNum,
                    "borrowerName", p.borrower, "overallEvaluation", p.evaluation, "borrowAttachmentDtos", attachments);
        }
        Object proxy = u == null ? null : obj("id", u.id, "username", maskPhone(u.phone), "realName",
                u.realName, "balance", u.balance, "goldCoin", u.coins, "bindCard", certifiedCard(u) != null ? 1 : 0);
        c.json(obj("borrowDetailsVo", d, "userProxyVo", proxy, "passAuth", u != null && u.realName != null,
                "repayMode", p == null ? null : repayModeText(p.repayMode)));
    }

    static String repayModeText(int repayMode) {
        String[] modes = {null, "等本等息还款", "先息后本还款", "一次性还款", "等本付息", "等额本息"};
        return repayMode >= 1 && repayMode <= 5 ? modes[repayMode] : null;
    }

    /** GET /security/borrowinvests sessionId, borrowId, productType, pageId (from 1) -> InverstRecordBean {investsRecordVos[]}. */
    void borrowInvests(Call c) {
        Product p = state.product(c.p("borrowId"));
        List<Investment> list = new ArrayList<Investment>();
        for (Investment i : state.investments) {
            if (i.product == p) {
                list.add(i);
            }
        }
        newestFirst(list, i -> i.dt, i -> i.id);
        List<Object> records = new ArrayList<Object>();
        for (Investment i : page(list, num(c.p("pageId"), 1))) {
            records.add(obj("id", i.id, "borrowId", p.id, "amount", i.amount, "dt", i.dt, "userId", i.user.id,
                    "status", "1", "investChannel", "APP", "investsUserVo", obj("username", maskPhone(i.user.phone))));
        }
        c.json(obj("investsRecordVos", records, "productType", p == null ? 0 : p.productType));
    }

    /** POST /security/invest (type 0) and /security/investzzy (type 9): sessionId, borrowId, amount -> ToInvestBean {code, msg, result}. */
    void invest(Call c, int type) {
        long now = now();
        User u = c.user();
        Product p = state.product(c.p("borrowId"));
        String code = null;
        BigDecimal amt = null;
        if (u == null) {
            code = "3";
        } else if (p == null) {
            code = "-1";
        } else if (p.productType != type) {
            code = type == 0 ? "40007" : "40012";
        } else if (p.status(now) == 3) {
            code = "10010";
        } else if (p.status(now) != 2) {
            code = "40009";
        } else if (u.realName == null) {
            code = "7";
        } else {
            try {
                amt = new BigDecimal(c.p("amount"));
            } catch (NumberFormatException e) {
                amt = null;
            }
            if (amt == null || amt.stripTrailingZeros().scale() > 0) {
                code = "40002";
            } else if (amt.signum() <= 0) {
                code = "40003";
            } else if (amt.doubleValue() < p.min) {
                code = "40004";
            } else if (amt.doubleValue() > p.max) {
                code = "40005";
            } else if (amt.remainder(BigDecimal.valueOf(100)).signum() != 0) {
                code = "40015";
            } else if (amt.doubleValue() > p.remain()) {
                code = "40011";
            } else if (amt.doubleValue() > u.balance) {
                code = "5";
            }
        }
        if (code != null) {
            c.json(obj("code", code, "msg", investMessage(code), "result", 0));
            return;
        }
        double a = amt.doubleValue();
        state.invest(u, p, a, now);
        state.fund(u, now, "投资", -a, "成功");
        if (a >= 1000) {
            state.coin(u, now, "投资奖励", (long) (a / 1000));
        }
        state.msg(u, now, "投资成功", "您已成功投资" + p.name + " " + fmt(a) + "元。", true);
        User referrer = u.referrer == null ? null : state.userByPhoneOrCode(u.referrer);
        if (referrer != null) {
            state.award(referrer, u, now, State.round2(a * 0.005));
        }
        c.json(obj("code", "0", "msg", "投资成功", "result", 1));
    }

    static String investMessage(String code) {
        String[] codes = {"-1", "产品不存在", "3", "未登录", "5", "余额不足", "7", "未实名认证",
            "40002", "投资金额必须为整数", "40003", "投资金额必须为正数", "40004", "投资金额必须大于等于最小投资金额",
            "40005", "投资金额必须小于等于最大投资金额", "40007", "产品类型异常", "40012", "产品类型异常",
            "40009", "产品不在招标中", "10010", "产品已满标", "40011", "剩余可投金额不足", "40015", "投资金额必须是100的整数倍"};
        for (int i = 0; i < codes.length; i += 2) {
            if (codes[i].equals(code)) {
                return codes[i + 1];
            }
        }
        return null;
    }

    /** POST /security/tenderingdata (held) and /security/repaydata (repaid/redeemed): sessionId, borrowType, pageId -> [Moneymanage2Bean]. */
    void holdings(Call c, boolean held) {
        long now = now();
        User u = c.user();
        int type = num(c.p("borrowType"), 0);
        List<Investment> list = new ArrayList<Investment>();
        for (Investment inv : state.investments) {
            if (u != null && inv.user == u && inv.product.productType == type && state.held(inv, now) == held) {
                list.add(inv);
            }
        }
        newestFirst(list, i -> i.dt, i -> i.id);
        List<Object> out = new ArrayList<Object>();
        for (Investment i : page(list, num(c.p("pageId"), 1))) {
            Product p = i.product;
            long heldDays = ((i.redeemTime > 0 ? i.redeemTime : now) - i.dt) / State.DAY;
            out.add(obj("id", String.valueOf(i.id), "borrowName", p.name, "amount", fmt(i.amount),
                    "earnings", fmt(state.earnings(i, now)), "interestDate", state.interestDate(i),
                    "yearRate", p.yearRate, "deadline", String.valueOf(p.productType == 9 ? heldDays : p.deadline),
                    "deadlineType", String.valueOf(p.productType == 9 ? 0 : p.deadlineType),
                    "repayDate", state.repayDate(i),
                    "status", p.productType == 9 ? state.babyStatus(i, now) : String.valueOf(p.status(now))));
        }
        c.json(out);
    }

    /** POST /security/thingatone sessionId, investId -> RedemptionBean {msg, code, result}: asks to redeem a type 9 investment. */
    void redeem(Call c) {
        long now = now();
        User u = c.user();
        Investment inv = null;
        for (Investment i : state.investments) {
            if (u != null && i.user == u && i.product.productType == 9 && String.valueOf(i.id).equals(c.p("investId"))) {
                inv = i;
            }
        }
        String status = inv == null ? null : state.babyStatus(inv, now);
        String msg;
        if (u == null) {
            msg = "请先登录";
        } else if (inv == null) {
            msg = "投资记录不存在";
        } else if ("1".equals(status)) {
            msg = "投资满7天后才可赎回";
        } else if ("2".equals(status)) {
            msg = "已申请赎回,请耐心等待";
        } else if ("3".equals(status)) {
            msg = "该投资已赎回";
        } else {
            inv.redeem = "2";
            inv.redeemTime = now;
            state.msg(u, now, "赎回申请", "您已申请赎回" + inv.product.name + " " + fmt(inv.amount) + "元。", true);
            c.json(obj("msg", "赎回申请已提交", "code", "0", "result", "true"));
            return;
        }
        c.json(obj("msg", msg, "code", u == null ? "3" : "1", "result", "false"));
    }

    // ---------------------------------------------------------------- my money, sign-in, coins, records

    /** POST /security/assetsdata sessionId -> MyMoneyBean; null (parsed as "not logged in" by MyMoneyFragment) without a login. */
    void assets(Call c) {
        long now = now();
        User u = c.user();
        if (u == null) {
            c.json(null);
            return;
        }
        double due = 0;
        double interest = 0;
        for (Investment i : state.investments) {
            if (i.user == u && state.held(i, now)) {
                double e = state.earnings(i, now);
                due += i.amount + e;
                interest += e;
            }
        }
        c.json(obj("success", true, "userName", maskPhone(u.phone), "realName", u.realName, "balance", u.balance,
                "freezeM", u.frozen, "dueinM", State.round2(due), "dueinInterest", State.round2(interest),
                "totalM", State.round2(u.balance + u.frozen + due)));
    }

    private int streak(User u) {
        LocalDate today = LocalDate.now();
        return u.lastSign != null && !u.lastSign.isBefore(today.minusDays(1)) ? u.streak : 0;
    }

    /** POST /signRecord sessionId -> LoginBean {result: signed today, msg: streak days}. */
    void signRecord(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(lb(false, "3", "0"));
            return;
        }
        c.json(lb(LocalDate.now().equals(u.lastSign), "0", String.valueOf(streak(u))));
    }

    /** POST /signIn sessionId -> LoginBean {msg "<coins>-<streak>"}; msg null when refused (the app then shows nothing). */
    void signIn(Call c) {
        User u = c.user();
        if (u == null) {
            c.json(lb(false, "3", null));
        } else if (LocalDate.now().equals(u.lastSign)) {
            c.json(lb(false, "1", null));
        } else {
            u.streak = streak(u) + 1;
            u.lastSign = LocalDate.now();
            long coins = Math.min(u.streak, 7) * 2;
            state.coin(u, now(), "签到奖励", coins);
            c.json(lb(true, "0", coins + "-" + u.streak));
        }
    }

    /** POST /record/sum sessionId -> LoginBean {msg: coin total}. */
    void coinSum(Call c) {
        User u = c.user();
        c.json(u == null ? lb(false, "3", "请先登录") : lb(true, "0", String.valueOf(u.coins)));
    }

    /** POST /qtcoin/data sessionId, curPage (from 1) -> QiantwocoinDetailBean {data[], totalRow}. */
    void coinData(Call c) {
        User u = c.user();
        List<Coin> list = new ArrayList<Coin>();
        for (Coin x : state.coins) {
            if (u != null && x.user == u) {
                list.add(x);
            }
        }
        newestFirst(list, x -> x.time, x -> x.id);
        List<Object> data = new ArrayList<Object>();
        for (Coin x : page(list, num(c.p("curPage"), 1))) {
            data.add(obj("id", x.id, "createTime", x.time, "transContent", x.content, "transNum", x.num,
                    "transType", 1, "userId", u.id, "username", maskPhone(u.phone), "realName", u.realName));
        }
        c.json(obj("data", data, "totalRow", list.size()));
    }

    /** POST /security/fundrecord sessionId, pageId (from 1), startTime, endTime ("yyyy-M-d HH:mm:ss") -> [DealRecordBean]. */
    void fundRecord(Call c) {
        User u = c.user();
        long from = time(c.p("startTime"), Long.MIN_VALUE);
        long to = time(c.p("endTime"), Long.MAX_VALUE);
        List<Fund> list = new ArrayList<Fund>();
        for (Fund f : state.funds) {
            if (u != null && f.user == u && f.time >= from && f.time <= to) {
                list.add(f);
            }
        }
        newestFirst(list, x -> x.time, x -> x.id);
        List<Object> out = new ArrayList<Object>();
        for (Fund f : page(list, num(c.p("pageId"), 1))) {
            out.add(obj("id", f.id, "createTime", f.time, "tradeType", f.type, "transAmount", f.amount,
                    "status", f.status, "beforeBalance", f.before, "afterBalance", f.after));
        }
        c.json(out);
    }

    static long time(String s, long def) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- cards, recharge, withdrawal

    /** POST /security/gashtorecharge sessionId -> RechargeBean; code "1" not logged in, "2" no certified card. */
    void gashToRecharge(Call c) {
        User u = c.user();
        Card card = u == null ? null : certifiedCard(u);
        if (u == null) {
            c.json(obj("result", false, "code", "1", "msg", "请先登录"));
        } else if (card == null) {
            c.json(obj("result", false, "code", "2", "msg", "请先认证银行卡"));
        } else {
            c.json(obj("result", true, "code", "0", "msg", "", "bankName", card.bankName, "bankCode", card.bankCode,
                    "cardno", tail(card.cardNo), "amount", fmt(u.balance), "bankCardInfo", state.banks.get(card.bankCode)[1]));
        }
    }

    /** POST /security/llpay sessionId, stype, amount -> LoginBean {code: the pay order for the payment SDK}; the order stays unpaid. */
    void llpay(Call c) {
        User u = c.user();
        Card card = u == null ? null : certifiedCard(u);
        BigDecimal amount = money(c.p("amount"));
        if (u == null) {
            c.json(lb(false, "1", "请先登录"));
        } else if (card == null) {
            c.json(lb(false, "2", "请先认证银行卡"));
        } else if (amount == null) {
            c.json(lb(false, "1", "请输入正确的充值金额"));
        } else {
            c.json(lb(true, payOrder(u, card, "recharge", amount.doubleValue()), "订单已创建"));
        }
    }

    /** A pending order, returned as JSON text: its number and amount. */
    private String payOrder(User u, Card card, String kind, double amount) {
        long now = now();
        Order o = new Order();
        o.no = (kind.equals("auth") ? "A" : "R") + date(now, "yyyyMMddHHmmss") + (1000 + state.orders.size());
        o.kind = kind;
        o.status = "待支付";
        o.user = u;
        o.card = card;
        o.amount = amount;
        o.time = now;
        state.orders.add(o);
        return StubServer.GSON.toJson(obj("no_order", o.no, "money_order", fmt(amount)));
    }

    /** POST /security/gashcash sessionId -> [GetMoneyBean4]: the certified cards; [] without a login or card. */
    void gashCash(Call c) {
        User u = c.user();
        List<Object> out = new ArrayList<Object>();
        for (Card card : u == null ? new ArrayList<Card>() : cards(u)) {
            if ("0".equals(card.authPayStatus)) {
                out.add(obj("id", card.id, "bankName", card.bankName, "bankcode", card.bankCode, "codeVo", tail(card.cardNo),
                        "result", true, "userMoney", u.balance, "applyMoney", u.frozen, "code", "0", "msg", ""));
            }
        }
        c.json(out);
    }

    /** POST /security/gashdocash sessionId, dealMoney, paycode (trade password), bankId -> LoginBean; moves the amount into frozen. */
    void gashDoCash(Call c) {
        User u = c.user();
        Card card = u == null ? null : state.card(u, c.p("bankId"));
        BigDecimal amount = money(c.p("dealMoney"));
        String error = null;
        if (u == null) {
            error = "请先登录";
        } else if (card == null || !"0".equals(card.authPayStatus)) {
            error = "请选择已认证的银行卡";
        } else if (u.tradePwd == null) {
            error = "请先设置交易密码";
        } else if (!u.tradePwd.equals(c.p("paycode"))) {
            error = "交易密码错误";
        } else if (amount == null) {
            error = "请输入正确的提现金额";
        } else if (amount.doubleValue() > u.balance) {
            error = "可用余额不足";
        }
        if (error != null) {
            c.json(lb(false, "1", error));
            return;
        }
        double a = amount.doubleValue();
        long now = now();
        state.fund(u, now, "提现", -a, "处理中");
        u.frozen = State.round2(u.frozen + a);
        state.msg(u, now, "提现申请", "您申请提现" + fmt(a) + "元至" + card.bankName + "(尾号" + tail(card.cardNo)
                + "),预计1-2个工作日到账。", true);
        c.json(lb(true, "0", "提现申请已提交"));
    }

    /** POST /security/gashmycard sessionId -> MyCardBeanTwo {banks[{bankId, bankName, cardno, authPayStatus, bankCodeVo}], authPayAction, amount}. */
    void myCards(Call c) {
        User u = c.user();
        List<Object> banks = new ArrayList<Object>();
        for (Card card : u == null ? new ArrayList<Card>() : cards(u)) {
            banks.add(obj("bankId", String.valueOf(card.id), "bankName", card.bankName, "cardno", maskCard(card.cardNo),
                    "authPayStatus", card.authPayStatus, "bankCodeVo", card.bankCode));
        }
        c.json(obj("banks", banks, "authPayAction", u != null && certifiedCard(u) != null,
                "amount", fmt(u == null ? 0 : u.balance)));
    }

    /** GET /security/bankgettenpayprovince areaid (null: provinces), type, sessionId -> [ProvinceBean] or [CityBean]. */
    void areas(Call c) {
        String[] prov = state.provinces.get(num(c.p("areaid"), -1));
        List<Object> out = new ArrayList<Object>();
        if (prov == null) {
            for (Map.Entry<Integer, String[]> e : state.provinces.entrySet()) {
                out.add(obj("id", e.getKey(), "name", e.getValue()[0], "code", e.getValue()[1], "thirdid", e.getKey()));
            }
        } else {
            int pid = num(c.p("areaid"), 0);
            for (int i = 2; i < prov.length; i++) {
                out.add(obj("id", pid + i - 1, "name", prov[i], "provinceid", pid, "code", String.valueOf(pid + i - 1)));
            }
        }
        c.json(out);
    }

    private String drawPwdFlag(User u) {
        return u != null && u.tradePwd == null ? "1" : "";
    }

    /** POST /security/gashtosecurity sessionId -> SafetyCfBean3 {realNameVo, idNoVo, drawPwd ("1" = set one), banks[]}. */
    void gashToSecurity(Call c) {
        User u = c.user();
        List<Object> banks = new ArrayList<Object>();
        int id = 0;
        for (Map.Entry<String, String[]> e : state.banks.entrySet()) {
            banks.add(obj("id", ++id, "back_code", e.getKey(), "back_name", e.getValue()[0]));
        }
        c.json(obj("result", u != null, "realNameVo", u == null ? null : maskName(u.realName),
                "idNoVo", u == null ? null : maskId(u.idNo), "drawPwd", drawPwdFlag(u), "banks", banks));
    }

    /** POST /security/gashtobingcard sessionId, bankcardid -> SafetyCfBean2 of that card. */
    void gashToBingCard(Call c) {
        User u = c.user();
        Card card = u == null ? null : state.card(u, c.p("bankcardid"));
        if (card == null) {
            c.json(obj("result", false));
            return;
        }
        c.json(obj("result", true, "realNameVo", maskName(u.realName), "idNoVo", maskId(u.idNo),
                "bankNameVo", card.bankName, "cardnoVo", maskCard(card.cardNo), "drawPwd", drawPwdFlag(u),
                "bankcardid", String.valueOf(card.id), "type", "old", "province", card.province));
    }

    /**
     * POST /security/gashdosecurity sessionId, idNo, realName, card_no, bank_code, branchbankname, proname,
     * cityname, dealpwd, tdealpwd -> LoginBean {code: the auth pay order}. Binds the card (not yet
     * certified: authPayStatus ""), stores a missing real name, id number and trade password. The masked
     * name and id the app posts back for a user who has them are ignored.
     */
    void gashDoSecurity(Call c) {
        User u = c.user();
        String name = c.p("realName");
        String idNo = c.p("idNo").toUpperCase();
        String cardNo = c.p("card_no").replace(" ", "");
        String error = null;
        if (u == null) {
            error = "请先登录";
        } else if (u.realName == null && !State.validName(name)) {
            error = "请输入正确的姓名";
        } else if (u.realName == null && !State.validIdNo(idNo)) {
            error = "请输入正确的18位身份证号";
        } else if (!state.banks.containsKey(c.p("bank_code"))) {
            error = "请选择开户银行";
        } else if (!cardNo.matches("\\d{12,19}")) {
            error = "请输入正确的银行卡号";
        } else if (cards(u).size() >= 3) {
            error = "最多绑定3张银行卡";
        } else if (u.tradePwd == null && !validPassword(c.p("dealpwd"))) {
            error = "交易密码为6-16位";
        } else if (u.tradePwd == null && !c.p("dealpwd").equals(c.p("tdealpwd"))) {
            error = "两次输入的交易密码不一致";
        }
        for (Card other : state.cards) {
            if (error == null && other.cardNo.equals(cardNo)) {
                error = "该银行卡已绑定";
            }
        }
        for (User other : state.users) {
            if (error == null && u.realName == null && idNo.equals(other.idNo)) {
                error = "该身份证号已被使用";
            }
        }
        if (error != null) {
            c.json(lb(false, "1", error));
            return;
        }
        if (u.realName == null) {
            u.realName = name;
            u.idNo = idNo;
        }
        if (u.tradePwd == null) {
            u.tradePwd = c.p("dealpwd");
        }
        Card card = new Card();
        card.id = state.id();
        card.user = u;
        card.bankCode = c.p("bank_code");
        card.bankName = state.banks.get(card.bankCode)[0];
        card.cardNo = cardNo;
        card.authPayStatus = "";
        card.branch = c.p("branchbankname");
        card.province = c.p("proname");
        card.city = c.p("cityname");
        state.cards.add(card);
        c.json(lb(true, payOrder(u, card, "auth", 0.01), "请完成认证支付"));
    }

    /** POST /security/gashdobingcard sessionId, bankcardid -> LoginBean {code: the auth pay order} for a bound, uncertified card. */
    void gashDoBingCard(Call c) {
        User u = c.user();
        Card card = u == null ? null : state.card(u, c.p("bankcardid"));
        if (u == null) {
            c.json(lb(false, "3", "请先登录"));
        } else if (card == null) {
            c.json(lb(false, "1", "银行卡不存在"));
        } else if ("0".equals(card.authPayStatus)) {
            c.json(lb(false, "1", "该银行卡已认证"));
        } else if (u.realName == null) {
            c.json(lb(false, "1", "请先实名认证"));
        } else {
            c.json(lb(true, payOrder(u, card, "auth", 0.01), "请完成认证支付"));
        }
    }

    // ---------------------------------------------------------------- planner, referrals

    /** POST /security/ccfplevel sessionId -> plain text: the planner level from the number of referred friends. */
    void ccfpLevel(Call c) {
        User u = c.user();
        int n = u == null ? -1 : friends(u).size();
        c.text(n < 0 ? "未登录" : n >= 10 ? "高级理财师" : n >= 3 ? "中级理财师" : n >= 1 ? "初级理财师" : "普通会员");
    }

    /** POST /security/ccfpfriends sessionId, pageId (from 1) -> HytjBean {data[{username, realname, invest_state, regDate}], totalRow}. */
    void ccfpFriends(Call c) {
        User u = c.user();
        List<User> list = u == null ? new ArrayList<User>() : friends(u);
        List<Object> data = new ArrayList<Object>();
        for (User f : page(list, num(c.p("pageId"), 1))) {
            boolean invested = false;
            for (Investment i : state.investments) {
                invested |= i.user == f;
            }
            data.add(obj("username", maskPhone(f.phone), "realname", f.realName != null ? "已实名" : "未实名",
                    "invest_state", invested ? "已投资" : "未投资", "regDate", date(f.regTime, "yyyy-MM-dd")));
        }
        c.json(obj("data", data, "totalRow", list.size()));
    }

    /** POST /security/generalizeway sessionId -> PromotionBean {recommendCode, url}. */
    void generalizeWay(Call c) {
        User u = c.user();
        c.json(u == null ? obj() : obj("recommendCode", u.recommendCode,
                "url", c.origin() + "/toregister?recommendCode=" + u.recommendCode));
    }

    private List<State.Award> awards(User u) {
        List<State.Award> list = new ArrayList<State.Award>();
        for (int i = state.awards.size() - 1; i >= 0; i--) {
            if (u != null && state.awards.get(i).user == u) {
                list.add(state.awards.get(i));
            }
        }
        return list;
    }

    /** POST /security/friendsearnings sessionId -> SYTJBean {recommendEarningsAll, recommendEarningsCurrent, currentMonth "yyyy-MM"}. */
    void friendsEarnings(Call c) {
        String month = date(now(), "yyyy-MM");
        double all = 0;
        double current = 0;
        for (State.Award a : awards(c.user())) {
            all += a.amount;
            current += date(a.time, "yyyy-MM").equals(month) ? a.amount : 0;
        }
        c.json(obj("recommendEarningsAll", State.round2(all), "recommendEarningsCurrent", State.round2(current),
                "currentMonth", month));
    }

    /** POST /security/earnings sessionId, pageId (from 1) -> TjsyxqBean {data[{username, fullDate, awardType, amount}], totalRow}. */
    void earnings(Call c) {
        List<State.Award> list = awards(c.user());
        List<Object> data = new ArrayList<Object>();
        for (State.Award a : page(list, num(c.p("pageId"), 1))) {
            data.add(obj("username", maskPhone(a.friend.phone), "fullDate", date(a.time, "yyyy-MM-dd HH:mm:ss"),
                    "awardType", a.type, "amount", a.amount));
        }
        c.json(obj("data", data, "totalRow", list.size()));
    }

    // ---------------------------------------------------------------- messages

    private List<Msg> messages(User u) {
        List<Msg> list = new ArrayList<Msg>();
        for (Msg m : state.msgs) {
            if (u != null && m.user == u && !m.deleted) {
                list.add(m);
            }
        }
        newestFirst(list, x -> x.time, x -> x.id);
        return list;
    }

    private Msg message(Call c) {
        for (Msg m : messages(c.user())) {
            if (String.valueOf(m.id).equals(c.p("id"))) {
                return m;
            }
        }
        return null;
    }

    /** POST /security/getsysmsgnum sessionId -> plain integer text: unread messages. */
    void msgNum(Call c) {
        int n = 0;
        for (Msg m : messages(c.user())) {
            n += m.status == 1 ? 1 : 0;
        }
        c.text(String.valueOf(n));
    }

    /** POST /security/sysmsgs sessionId, pageId (from 0) -> MmessageBean {data[{id, title, content, time, status (1 unread), sender, receiver}], totalRow}. */
    void msgs(Call c) {
        List<Msg> list = messages(c.user());
        List<Object> data = new ArrayList<Object>();
        for (Msg m : page(list, num(c.p("pageId"), 0) + 1)) {
            data.add(obj("id", m.id, "title", m.title, "content", m.content, "time", m.time, "status", m.status,
                    "sender", 0, "receiver", m.user.id));
        }
        c.json(obj("data", data, "totalRow", list.size()));
    }

    /** POST /security/readsysmsg sessionId, id -> LoginBean; the message becomes read (status 2). */
    void readMsg(Call c) {
        Msg m = message(c);
        if (m != null) {
            m.status = 2;
        }
        c.json(lb(m != null, m != null ? "0" : "1", m != null ? "ok" : "消息不存在"));
    }

    /** POST /security/delsysmsg sessionId, id -> LoginBean; deletes the message. */
    void delMsg(Call c) {
        Msg m = message(c);
        if (m != null) {
            m.deleted = true;
        }
        c.json(lb(m != null, m != null ? "0" : "1", m != null ? "删除成功" : "消息不存在"));
    }

    // ---------------------------------------------------------------- more: version, calculator, feedback, pages

    /** GET /versionupgradeandroid -> UpdateBean {version (integer text), url, updateMsg[]}. */
    void version(Call c) {
        c.json(obj("version", NEW_VERSION, "url", c.origin() + "/download/finance.apk", "updateMsg",
                Arrays.asList("2.0", "1. 新增推广方式与推荐收益页面", "2. 优化投资与提现流程", "3. 修复已知问题")));
    }

    /** GET /download/finance.apk -> the update file with its exact Content-Length (LoadFileRunnable's check). */
    void download(Call c) throws Exception {
        byte[] apk = files.get("finance.apk");
        if (apk == null) {
            apk = Pictures.updateFile(NEW_VERSION);
            files.put("finance.apk", apk);
        }
        c.bytes("application/vnd.android.package-archive", apk);
    }

    /** POST /calculator amount, yearRate (%), deadline, deadlineType (1 months, 0 days), repayMode (3 once, 2 interest first) -> CalculatorBean. */
    void calculator(Call c) {
        double amount = dbl(c.p("amount"));
        double rate = dbl(c.p("yearRate"));
        double deadline = dbl(c.p("deadline"));
        boolean months = "1".equals(c.p("deadlineType"));
        double income = State.round2(amount * rate / 100 * (months ? deadline / 12 : deadline / 365));
        // 实得收益: after the 10% interest management fee
        double real = State.round2(income * 0.9);
        String monthRepay = "2".equals(c.p("repayMode")) && months ? fmt(amount * rate / 100 / 12) : fmt(amount + income);
        c.json(obj("income", income, "realIncome", real, "monthRepay", monthRepay));
    }

    /** POST /security/appfeedback sessionId, content, minfo -> LoginBean. */
    void feedback(Call c) {
        if (c.p("content").isEmpty()) {
            c.json(lb(false, "1", "反馈内容不能为空"));
            return;
        }
        State.Feedback f = new State.Feedback();
        f.user = c.user();
        f.content = c.p("content");
        f.info = c.p("minfo");
        f.time = now();
        state.feedbacks.add(f);
        c.json(lb(true, "0", "提交成功"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head><body>"
                + "<h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** GET /tocommonproblem -> HTML. */
    void commonProblem(Call c) {
        c.html(page("常见问题", "<h4>如何注册?</h4><p>在登录页点击注册,填写手机号和密码,输入短信验证码即可。</p>"
                + "<h4>如何充值?</h4><p>完成实名认证并认证银行卡后,在我的账户中点击充值。</p>"
                + "<h4>提现多久到账?</h4><p>提现申请提交后预计1-2个工作日到账。</p>"
                + "<h4>活期产品如何赎回?</h4><p>投资满7天后可在持有产品中申请赎回。</p>"));
    }

    /** GET /appactivty [id] -> HTML: the activity centre, or one activity (the banner targets). */
    void activity(Call c) {
        String[] b = state.banners.get(num(c.p("id"), -1));
        if (b != null) {
            c.html(page(b[0], "<p>" + b[2] + "</p>"));
            return;
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (Map.Entry<Integer, String[]> e : state.banners.entrySet()) {
            sb.append("<li><a href=\"/appactivty?id=").append(e.getKey()).append("\">").append(e.getValue()[0])
                    .append("</a>: ").append(e.getValue()[2]).append("</li>");
        }
        c.html(page("活动中心", sb.append("</ul>").toString()));
    }

    /** GET /toregagreement -> HTML. */
    void agreement(Call c) {
        c.html(page("使用条款", "<p>1. 用户应使用本人手机号注册,并妥善保管登录密码与交易密码。</p>"
                + "<p>2. 投资有风险,用户应根据自身情况谨慎投资。</p>"
                + "<p>3. 平台依法保护用户信息,未经同意不向第三方提供。</p>"));
    }
}

/*
 * Stand-in test server for the com.bririria.financeapp app (not the app's real backend): the
 * in-memory state of one StubServer instance and the plain data it is seeded with.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds all data of one server as plain lists and maps in memory, so every caller shares and
 * changes the same objects. fund, coin, invest and award each append a record and update the user
 * or product in the same step, so a balance matches its fund records only when changes go through
 * them. seed expects an empty instance. It fills banks, provinces, banners, products, users and a
 * dated history measured back from the current time. It sets the final product statuses last,
 * after the invest calls that can move a full product to status 3.
 */
final class State {

    static final long DAY = 24L * 3600 * 1000;

    static final class User {
        long id;
        String phone, password, realName, idNo, tradePwd, referrer, recommendCode, device;
        double balance, frozen;
        long coins, regTime;
        int streak;
        LocalDate lastSign;
    }

    static final class Session {
        String id;
        User user;
        String captcha;
        String regPhone, regPassword, regReferrer;
        String smsPhone, smsCode;
        boolean verified;
    }

    static final class Product {
        long id, openTime, publishTime, fullTime;
        int productType, deadline, deadlineType, repayMode, status;
        String name, evaluation, borrower;
        double amount, invested, yearRate, min, max;
        boolean featured;

        int status(long now) {
            if (status == 1 && now >= openTime) {
                status = 2;
            }
            return status;
        }

        double schedule() {
            return Math.floor(invested * 1000 / amount) / 10;
        }

        double remain() {
            return amount - invested;
        }
    }

    static final class Investment {
        long id, dt, redeemTime;
        User user;
        Product product;
        double amount;
        /** type 9 only: null while held, "2" redemption requested, "3" redeemed. */
        String redeem;
    }

    static final class Card {
        long id;
        User user;
        String bankCode, bankName, cardNo, authPayStatus, branch, province, city;
    }

    static final class Fund {
        long id, time;
        User user;
        String type, status;
        double amount, before, after;
    }

    static final class Coin {
        long id, time, num;
        User user;
        String content;
    }

    static final class Msg {
        long id, time;
        User user;
        String title, content;
        int status;
        boolean deleted;
    }

    static final class Award {
        long time;
        User user, friend;
        String type;
        double amount;
    }

    static final class Order {
        String no, kind, status;
        User user;
        Card card;
        double amount;
        long time;
    }

    static final class Feedback {
        User user;
        String content, info;
        long time;
    }

    final Random random = new Random();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, String> lastSms = new HashMap<String, String>();
    final List<User> users = new ArrayList<User>();
    final List<Product> products = new ArrayList<Product>();
    final List<Investment> investments = new ArrayList<Investment>();
    final List<Card> cards = new ArrayList<Card>();
    final List<Fund> funds = new ArrayList<Fund>();
    final List<Coin> coins = new ArrayList<Coin>();
    final List<Msg> msgs = new ArrayList<Msg>();
    final List<Award> awards = new ArrayList<Award>();
    final List<Order> orders = new ArrayList<Order>();
    final List<Feedback> feedbacks = new ArrayList<Feedback>();
    /** bank code -> {name, limits text} */
    final Map<String, String[]> banks = new LinkedHashMap<String, String[]>();
    /** province id -> {name, code, city...} */
    final Map<Integer, String[]> provinces = new LinkedHashMap<Integer, String[]>();
    /** banner id -> {title, image file name, activity text} */
    final Map<Integer, String[]> banners = new LinkedHashMap<Integer, String[]>();
    private long nextId = 1;

    long id() {
        return nextId++;
    }

    // ---------------------------------------------------------------- lookups and rules

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User userByPhoneOrCode(String s) {
        for (User u : users) {
            if (u.phone.equals(s) || u.recommendCode.equalsIgnoreCase(s)) {
                return u;
            }
        }
        return null;
    }

    Product product(String id) {
        for (Product p : products) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    Card card(User u, String id) {
        for (Card c : cards) {
            if (c.user == u && String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    Session newSession() {
        Session s = new Session();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        s.id = sb.toString();
        sessions.put(s.id, s);
        return s;
    }

    /** The stand-in SMS gateway: a new six-digit code for the phone, printed and remembered. */
    String sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    User addUser(String phone, String password, String referrer, long regTime) {
        User u = new User();
        u.id = id();
        u.phone = phone;
        u.password = password;
        u.referrer = referrer;
        u.regTime = regTime;
        String code;
        do {
            code = "QT" + (100000 + random.nextInt(900000));
        } while (userByPhoneOrCode(code) != null);
        u.recommendCode = code;
        users.add(u);
        return u;
    }

    /** Balance change with its fund record. */
    Fund fund(User u, long time, String type, double amount, String status) {
        Fund f = new Fund();
        f.id = id();
        f.user = u;
        f.time = time;
        f.type = type;
        f.status = status;
        f.amount = Math.abs(amount);
        f.before = u.balance;
        u.balance = round2(u.balance + amount);
        f.after = u.balance;
        funds.add(f);
        return f;
    }

    Coin coin(User u, long time, String content, long num) {
        Coin c = new Coin();
        c.id = id();
        c.user = u;
        c.time = time;
        c.content = content;
        c.num = num;
        u.coins += num;
        coins.add(c);
        return c;
    }

    Msg msg(User u, long time, String title, String content, boolean unread) {
        Msg m = new Msg();
        m.id = id();
        m.user = u;
        m.time = time;
        m.title = title;
        m.content = content;
        m.status = unread ? 1 : 2;
        msgs.add(m);
        return m;
    }

    Investment invest(User u, Product p, double amount, long time) {
        Investment i = new Investment();
        i.id = id();
        i.user = u;
        i.product = p;
        i.amount = amount;
        i.dt = time;
        p.invested += amount;
        if (p.invested >= p.amount) {
            p.fullTime = time;
            if (p.status < 3) {
                p.status = 3;
            }
        }
        investments.add(i);
        return i;
    }

    void award(User referrer, User friend, long time, double amount) {
        Award a = new Award();
        a.user = referrer;
        a.friend = friend;
        a.time = time;
        a.type = "投资奖励";
        a.amount = amount;
        awards.add(a);
        fund(referrer, time, "推荐奖励", amount, "成功");
    }

    /** Expected interest of an investment (type 9: accrued up to now or to its redemption). */
    double earnings(Investment i, long now) {
        Product p = i.product;
        double days;
        if (p.productType == 9) {
            days = Math.floor(((i.redeemTime > 0 ? i.redeemTime : now) - interestDate(i)) / (double) DAY);
            days = Math.max(0, days);
        } else {
            days = p.deadlineType == 1 ? p.deadline * 365 / 12.0 : p.deadline;
        }
        return round2(i.amount * p.yearRate / 100 * days / 365);
    }

    long interestDate(Investment i) {
        return startOfDay(i.dt) + DAY;
    }

    long repayDate(Investment i) {
        Product p = i.product;
        if (p.productType == 9) {
            return i.redeemTime > 0 ? i.redeemTime : interestDate(i) + 7 * DAY;
        }
        return interestDate(i) + (p.deadlineType == 1 ? p.deadline * 30L : p.deadline) * DAY;
    }

    /** Type 9 state as MoneyBabyFragment2 reads it: 0 redeemable, 1 bought, 2 requested, 3 redeemed. */
    String babyStatus(Investment i, long now) {
        if (i.redeem != null) {
            return i.redeem;
        }
        return now - i.dt >= 7 * DAY ? "0" : "1";
    }

    boolean held(Investment i, long now) {
        return i.product.productType == 9 ? !"3".equals(babyStatus(i, now)) : i.product.status(now) != 5;
    }

    static long startOfDay(long t) {
        return LocalDate.from(new Date(t).toInstant().atZone(ZoneId.systemDefault()))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static boolean validName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5·A-Za-z ]{2,30}");
    }

    /** 18-character resident id: 17 digits, a valid birth date and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdNo(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        return Character.toUpperCase(id.charAt(17)) == idCheck(id.substring(0, 17));
    }

    static char idCheck(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    // ---------------------------------------------------------------- seed

    private Product product(long id, int type, String name, double amount, double rate, int deadline,
            int deadlineType, int repayMode, int status, double min, double max, long publishTime) {
        Product p = new Product();
        p.id = id;
        p.productType = type;
        p.name = name;
        p.amount = amount;
        p.yearRate = rate;
        p.deadline = deadline;
        p.deadlineType = deadlineType;
        p.repayMode = repayMode;
        p.status = status;
        p.min = min;
        p.max = max;
        p.publishTime = publishTime;
        p.openTime = publishTime;
        p.borrower = type == 9 ? "平台活期资产池" : "李*明";
        p.evaluation = type == 9 ? null
                : "个体经营贷款#经营收入稳定,还款来源充足#无逾期记录#房产抵押,足值担保#资料真实,审核通过#风险等级:低";
        products.add(p);
        return p;
    }

    void seed(String readyPhone, String readyPassword, String readyTradePassword) {
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        String y = String.valueOf(LocalDate.now().getYear());

        banks.put("01020000", new String[] {"中国工商银行", "单笔5万元,单日20万元"});
        banks.put("01030000", new String[] {"中国农业银行", "单笔2万元,单日50万元"});
        banks.put("01040000", new String[] {"中国银行", "单笔5万元,单日10万元"});
        banks.put("01050000", new String[] {"中国建设银行", "单笔5万元,单日10万元"});
        banks.put("03080000", new String[] {"招商银行", "单笔5万元,单日50万元"});
        provinces.put(110000, new String[] {"北京市", "110000", "东城区", "西城区", "朝阳区", "海淀区"});
        provinces.put(310000, new String[] {"上海市", "310000", "黄浦区", "徐汇区", "浦东新区"});
        provinces.put(440000, new String[] {"广东省", "440000", "广州市", "深圳市", "珠海市", "东莞市"});
        provinces.put(330000, new String[] {"浙江省", "330000", "杭州市", "宁波市", "温州市"});
        banners.put(1, new String[] {"新手专享", "banner1.png", "新用户注册即送100钱途币,首投满1000元再享加息。"});
        banners.put(2, new String[] {"邀请好友", "banner2.png", "邀请好友注册投资,获得好友投资额0.5%的推荐奖励。"});
        banners.put(3, new String[] {"签到有礼", "banner3.png", "每日签到领钱途币,连续签到奖励更多。"});

        // products: type 0 in every status (one featured), type 9 in every status
        product(1001, 0, "稳盈宝" + y + "-01期", 100000, 9.5, 3, 1, 3, 1, 100, 50000, now + 2 * 3600 * 1000);
        Product featured = product(1002, 0, "月月盈" + y + "-02期", 200000, 10.8, 6, 1, 2, 2, 100, 50000, now - 3 * DAY);
        featured.featured = true;
        Product p1003 = product(1003, 0, "季季盈" + y + "-03期", 50000, 8.6, 30, 0, 3, 2, 100, 20000, now - 2 * DAY);
        product(1004, 0, "稳盈宝" + y + "-04期", 30000, 7.2, 1, 1, 3, 2, 100, 10000, now - DAY);
        Product p1005 = product(1005, 0, "月月盈" + y + "-05期", 20000, 9.0, 3, 1, 1, 2, 100, 20000, now - 6 * DAY);
        Product p1006 = product(1006, 0, "季季盈" + y + "-06期", 100000, 11.0, 12, 1, 5, 2, 100, 50000, now - 40 * DAY);
        Product p1007 = product(1007, 0, "稳盈宝" + y + "-07期", 60000, 9.8, 90, 0, 3, 2, 100, 50000, now - 30 * DAY);
        Product p1008 = product(1008, 0, "月月盈" + y + "-08期", 50000, 8.8, 60, 0, 2, 2, 100, 50000, now - 100 * DAY);
        Product p1009 = product(1009, 0, "季季盈" + y + "-09期", 80000, 9.2, 60, 0, 4, 2, 100, 50000, now - 120 * DAY);
        Product p1010 = product(1010, 0, "稳盈宝" + y + "-10期", 10000, 12.0, 1, 1, 3, 2, 100, 10000, now - 4 * DAY);
        product(1011, 0, "新手专享" + y + "-11期", 20000, 13.0, 15, 0, 3, 2, 100, 5000, now - 5 * DAY);
        Product p1012 = product(1012, 0, "月月盈" + y + "-12期", 40000, 8.5, 1, 1, 3, 2, 100, 40000, now - 70 * DAY);
        product(2001, 9, "钱宝宝" + y + "-A期", 500000, 6.5, 0, 0, 3, 1, 100, 100000, now + 3 * 3600 * 1000);
        Product baby = product(2002, 9, "钱宝宝" + y + "-B期", 1000000, 6.8, 0, 0, 3, 2, 100, 100000, now - 60 * DAY);
        Product p2003 = product(2003, 9, "钱宝宝" + y + "-C期", 50000, 6.2, 0, 0, 3, 2, 100, 50000, now - 20 * DAY);
        Product p2004 = product(2004, 9, "钱宝宝" + y + "-D期", 80000, 6.0, 0, 0, 3, 2, 100, 80000, now - 50 * DAY);
        Product p2005 = product(2005, 9, "钱宝宝" + y + "-E期", 30000, 5.8, 0, 0, 3, 2, 100, 30000, now - 200 * DAY);

        // the ready user, a referred friend who invests, a referred friend who has not, other investors
        User me = addUser(readyPhone, readyPassword, null, now - 95 * DAY);
        me.realName = "张晓明";
        me.idNo = "11010519850612103" + idCheck("11010519850612103");
        me.tradePwd = readyTradePassword;
        User friend = addUser("13800138001", "abc123456", me.phone, now - 60 * DAY);
        friend.realName = "王小红";
        friend.idNo = "31010419900308262" + idCheck("31010419900308262");
        friend.tradePwd = "654321";
        addUser("13800138002", "abc123456", me.recommendCode, now - 3 * DAY);
        List<User> others = new ArrayList<User>();
        for (int i = 1; i <= 5; i++) {
            User o = addUser("1390000000" + i, "abc123456", null, now - (150 + i) * DAY);
            o.realName = "投资人" + i;
            o.idNo = "44030119800101" + (100 + i) + idCheck("44030119800101" + (100 + i));
            o.balance = 1000000;
            others.add(o);
        }
        Card card = new Card();
        card.id = id();
        card.user = me;
        card.bankCode = "01020000";
        card.bankName = banks.get(card.bankCode)[0];
        card.cardNo = "6222020200112345678";
        card.authPayStatus = "0";
        card.branch = "北京海淀支行";
        card.province = "北京市";
        card.city = "海淀区";
        cards.add(card);

        // other investors fill the products (featured gets 12 records: two pages)
        int[] featuredAmounts = {5000, 3000, 2000, 8000, 1000, 4000, 6000, 2500, 1500, 3000, 5000, 2000};
        for (int i = 0; i < featuredAmounts.length; i++) {
            invest(others.get(i % 5), featured, featuredAmounts[i], now - 3 * DAY + i * 3600 * 1000L);
        }
        invest(others.get(0), p1003, 15000, now - 2 * DAY);
        invest(others.get(1), p1005, 17000, now - 5 * DAY);
        invest(others.get(2), p1006, 80000, now - 35 * DAY);
        invest(others.get(3), p1007, 60000, now - 28 * DAY);
        invest(others.get(4), p1008, 45000, now - 99 * DAY);
        invest(others.get(0), p1009, 80000, now - 118 * DAY);
        invest(others.get(1), p1010, 9000, now - 3 * DAY);
        invest(others.get(2), p1012, 40000, now - 69 * DAY);
        invest(others.get(3), baby, 150000, now - 40 * DAY);
        invest(others.get(4), p2003, 50000, now - 19 * DAY);
        invest(others.get(0), p2004, 80000, now - 49 * DAY);
        invest(others.get(1), p2005, 30000, now - 199 * DAY);

        // the ready user's history, in time order, so every balance change has its fund record
        long t = now - 90 * DAY;
        fund(me, t, "充值", 100000, "成功");
        coin(me, now - 95 * DAY, "注册奖励", 100);
        Investment repaid = invest(me, p1008, 5000, now - 80 * DAY);
        fund(me, repaid.dt, "投资", -5000, "成功");
        coin(me, repaid.dt, "投资奖励", 5);
        Investment redeemed = invest(me, baby, 20000, now - 45 * DAY);
        fund(me, redeemed.dt, "投资", -20000, "成功");
        redeemed.redeem = "3";
        redeemed.redeemTime = now - 35 * DAY;
        fund(me, redeemed.redeemTime, "赎回", 20000 + earnings(redeemed, now), "成功");
        Investment redeemable = invest(me, baby, 10000, now - 30 * DAY);
        fund(me, redeemable.dt, "投资", -10000, "成功");
        coin(me, redeemable.dt, "投资奖励", 10);
        Investment holding = invest(me, p1006, 10000, now - 21 * DAY);
        fund(me, holding.dt, "投资", -10000, "成功");
        coin(me, holding.dt, "投资奖励", 10);
        fund(friend, now - 59 * DAY, "充值", 30000, "成功");
        Investment friendHolding = invest(friend, p1006, 10000, now - 19 * DAY);
        fund(friend, friendHolding.dt, "投资", -10000, "成功");
        fund(me, repayDate(repaid), "回款", 5000 + earnings(repaid, now), "成功");
        award(me, friend, friendHolding.dt, 50);
        fund(me, now - 8 * DAY, "提现", -3000, "成功");
        Investment friendRecent = invest(friend, p1003, 5000, now - 5 * DAY);
        fund(friend, friendRecent.dt, "投资", -5000, "成功");
        award(me, friend, friendRecent.dt, 25);
        Investment bought = invest(me, baby, 2000, now - 2 * DAY);
        fund(me, bought.dt, "投资", -2000, "成功");
        Investment full = invest(me, p1005, 3000, now - DAY);
        fund(me, full.dt, "投资", -3000, "成功");
        coin(me, full.dt, "投资奖励", 3);
        long t1 = Math.max(today, now - 3 * 3600 * 1000);
        fund(me, t1, "充值", 1000, "成功");
        Investment todays = invest(me, featured, 1000, Math.max(today, now - 2 * 3600 * 1000));
        fund(me, todays.dt, "投资", -1000, "成功");
        fund(me, Math.max(today, now - 3600 * 1000), "提现", -2000, "处理中");
        me.frozen = 2000;
        // sign-ins: an older broken streak and the current one (3 days up to yesterday)
        int[] signDays = {12, 11, 10, 3, 2, 1};
        int streak = 0;
        for (int d : signDays) {
            streak = d == 3 || d == 12 ? 1 : streak + 1;
            coin(me, today - d * DAY + 8 * 3600 * 1000, "签到奖励", Math.min(streak, 7) * 2);
        }
        me.streak = 3;
        me.lastSign = LocalDate.now().minusDays(1);
        // messages: twelve (two pages), the newest three unread
        String[][] texts = {
            {"注册成功", "欢迎加入,您已获得100钱途币注册奖励。"},
            {"充值成功", "您的账户已成功充值100000.00元。"},
            {"投资成功", "您已成功投资" + p1008.name + " 5000.00元。"},
            {"投资成功", "您已成功投资" + baby.name + " 20000.00元。"},
            {"赎回成功", "您投资的" + baby.name + "已赎回,本息已到账。"},
            {"投资成功", "您已成功投资" + baby.name + " 10000.00元。"},
            {"投资成功", "您已成功投资" + p1006.name + " 10000.00元。"},
            {"推荐奖励", "您的好友投资成功,您获得推荐奖励50.00元。"},
            {"回款通知", p1008.name + "已还款,本息已到账。"},
            {"提现成功", "您申请的3000.00元提现已到账。"},
            {"推荐奖励", "您的好友投资成功,您获得推荐奖励25.00元。"},
            {"提现申请", "您申请提现2000.00元,预计1-2个工作日到账。"}};
        int[] msgDays = {95, 90, 80, 45, 35, 30, 21, 19, 18, 8, 5, 0};
        for (int i = 0; i < texts.length; i++) {
            long when = msgDays[i] == 0 ? Math.max(today, now - 3600 * 1000) : now - msgDays[i] * DAY;
            msg(me, when, texts[i][0], texts[i][1], i >= texts.length - 3);
        }
        msg(friend, now - 60 * DAY, "注册成功", "欢迎加入,您已获得100钱途币注册奖励。", true);
        // full, holding and repaid products take their final status
        p1006.status = 4;
        p1007.status = 4;
        p1008.status = 5;
        p1009.status = 5;
        p1012.status = 5;
        p2004.status = 4;
        p2005.status = 5;
    }
}

/*
 * Stand-in test server for the com.bririria.financeapp app (not the app's real backend), written
 * from what the app sends and reads: HTTP on 127.0.0.1, the routing table, request parameters,
 * cookies and response writing. The endpoints themselves are in Api, the data in State.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {

    public static final String READY_PHONE = "13800138000";
    public static final String READY_PASSWORD = "abc123456";
    public static final String READY_TRADE_PASSWORD = "123456";

    interface Handler {
        void handle(Call c) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final State state = new State();
    private final Api api = new Api(state);
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        state.seed(READY_PHONE, READY_PASSWORD, READY_TRADE_PASSWORD);
        // path -> endpoint; every route takes GET and POST alike; a key ending in "/" is a prefix
        route("/verifyCode", api::verifyCode);
        route("/sublogin", api::sublogin);
        route("/security/uploaddeviceinfo", api::uploadDeviceInfo);
        route("/userbalance", api::userBalance);
        route("/applogout", api::logout);
        route("/doRegisterInfo", api::doRegisterInfo);
        route("/sendRegCode", api::sendRegCode);
        route("/checkRegCode", api::checkRegCode);
        route("/sendForgetCode", api::sendForgetCode);
        route("/checkForgetCode", api::checkForgetCode);
        route("/forgetSetPass", api::forgetSetPass);
        route("/security/sendchangecode", api::sendChangeCode);
        route("/security/checkchangecode", api::checkChangeCode);
        route("/security/changesetpass", api::changeSetPass);
        route("/security/accountsecurity", api::accountSecurity);
        route("/security/realnameauth", api::realNameAuth);
        route("/borrowIndex", api::borrowIndex);
        route("/bannerindexapp", api::banners);
        route("/images/banner/", api::bannerImage);
        route("/borrows", api::borrows);
        route("/borrowdetail", api::borrowDetail);
        route("/security/borrowinvests", api::borrowInvests);
        route("/security/invest", c -> api.invest(c, 0));
        route("/security/investzzy", c -> api.invest(c, 9));
        route("/security/tenderingdata", c -> api.holdings(c, true));
        route("/security/repaydata", c -> api.holdings(c, false));
        route("/security/thingatone", api::redeem);
        route("/security/assetsdata", api::assets);
        route("/signRecord", api::signRecord);
        route("/signIn", api::signIn);
        route("/record/sum", api::coinSum);
        route("/qtcoin/data", api::coinData);
        route("/security/fundrecord", api::fundRecord);
        route("/security/gashtorecharge", api::gashToRecharge);
        route("/security/llpay", api::llpay);
        route("/security/gashcash", api::gashCash);
        route("/security/gashdocash", api::gashDoCash);
        route("/security/gashmycard", api::myCards);
        route("/security/bankgettenpayprovince", api::areas);
        route("/security/gashtosecurity", api::gashToSecurity);
        route("/security/gashtobingcard", api::gashToBingCard);
        route("/security/gashdosecurity", api::gashDoSecurity);
        route("/security/gashdobingcard", api::gashDoBingCard);
        route("/security/ccfplevel", api::ccfpLevel);
        route("/security/ccfpfriends", api::ccfpFriends);
        route("/security/generalizeway", api::generalizeWay);
        route("/security/friendsearnings", api::friendsEarnings);
        route("/security/earnings", api::earnings);
        route("/security/getsysmsgnum", api::msgNum);
        route("/security/sysmsgs", api::msgs);
        route("/security/readsysmsg", api::readMsg);
        route("/security/delsysmsg", api::delMsg);
        route("/versionupgradeandroid", api::version);
        route("/download/", api::download);
        route("/calculator", api::calculator);
        route("/security/appfeedback", api::feedback);
        route("/tocommonproblem", api::commonProblem);
        route("/appactivty", api::activity);
        route("/toregagreement", api::agreement);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
    }

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastSms(String phone) {
        synchronized (state) {
            return state.lastSms.get(phone);
        }
    }

    /** The captcha text drawn for the session, or null. */
    public String captchaOf(String sessionId) {
        synchronized (state) {
            State.Session s = state.sessions.get(sessionId);
            return s == null ? null : s.captcha;
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server for com.bririria.financeapp at " + s.baseUrl());
        System.out.println("Ready user: " + READY_PHONE + " / " + READY_PASSWORD
                + ", trade password " + READY_TRADE_PASSWORD);
    }

    private void serve(HttpExchange ex) throws IOException {
        Call c = new Call(ex, state);
        try {
            String path = ex.getRequestURI().getRawPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Handler h = routes.get(path);
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                    h = e.getValue();
                }
            }
            synchronized (state) {
                if (h == null) {
                    c.status = 404;
                    c.text("not found");
                } else {
                    h.handle(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            c.status = 500;
            c.text("error: " + e);
        }
        c.send();
    }

    /** One request: its parameters (query and form body), its session and the response being built. */
    static final class Call {
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<String, String>();
        final State.Session session;
        int status = 200;
        private String type = "text/plain;charset=UTF-8";
        private byte[] body = new byte[0];

        Call(HttpExchange ex, State state) throws IOException {
            this.ex = ex;
            parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1;) {
                buf.write(b, 0, n);
            }
            parse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            session = state.sessions.get(p("sessionId"));
        }

        private void parse(String s) throws UnsupportedEncodingException {
            if (s == null) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty() || eq == 0) {
                    continue;
                }
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** The parameter, trimmed; "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        State.User user() {
            return session == null ? null : session.user;
        }

        /** http://host:port as the client addressed this server. */
        String origin() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        void cookie(String name, String value) {
            ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        }

        void json(Object o) {
            bytes("application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        void text(String s) {
            bytes("text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        void html(String s) {
            bytes("text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        void bytes(String contentType, byte[] data) {
            type = contentType;
            body = data;
        }

        void send() throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}

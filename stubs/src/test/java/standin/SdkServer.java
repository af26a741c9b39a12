/*
 * Stands in for the SDK server: every form POST of com.zalnovio.sdk.net.ApiService (config,
 * login, accounts, verify codes, notice, ranking, roll messages, Adjust report, orders, Google
 * Play notify) and the event upload of SdkTasks.reportLocalEvents (POST EVENT_URL + "/api/v1/event").
 * Plain JDK HTTP server on the loopback address, state in memory, answers computed from the
 * request; GET img/... answers a plain picture for banners and splash ads. Answers are the JSON of the client's beans with the code/msg of ResponseData
 * (200 = success, 401 = bad token, 403 = bad sign, 400 = any other refusal).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnovio.sdk.bean.AdjustReportBean;
import com.zalnovio.sdk.bean.EventData;
import com.zalnovio.sdk.bean.LoginResultBean;
import com.zalnovio.sdk.bean.NoticeBean;
import com.zalnovio.sdk.bean.PayResultBean;
import com.zalnovio.sdk.bean.QueryUserInfoBean;
import com.zalnovio.sdk.bean.RankingBean;
import com.zalnovio.sdk.bean.RollMsgBean;
import com.zalnovio.sdk.bean.SdkConfigBean;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import app.sdk.base.ResponseData;

public class SdkServer {

    public static final int CODE_OK = 200;
    public static final int CODE_REFUSED = 400;
    public static final int CODE_BAD_TOKEN = 401;
    public static final int CODE_BAD_SIGN = 403;

    /** Config resource; ${base} becomes baseUrl() and ${origin} the same without the last "/". */
    public static final String CONFIG_RESOURCE = "/standin/sdk_config.json";

    /** One account of the server. */
    public static class Account {
        public final String account;
        public String alias;
        /** LOGIN_USER, LOGIN_VISITOR, LOGIN_PHONE, LOGIN_FACEBOOK or LOGIN_GOOGLE. */
        public final String type;
        /** MD5 of the password, as the client sends it to the password calls. */
        public String pwdMd5;
        /** The plain password while the server knows it (sent back as pwd for account login). */
        public String password;
        public String phone;
        public boolean facebook, google;

        Account(String account, String type) {
            this.account = account;
            this.type = type;
        }
    }

    /** One order made by pay/order; paid once Google Play's purchase of it was notified. */
    public static class Order {
        public final String orderNo;
        public final String account;
        public final Map<String, String> params;
        public volatile boolean paid;
        /** The purchase JSON (decoded signedData) of the notify. */
        public volatile String purchase;

        Order(String orderNo, String account, Map<String, String> params) {
            this.orderNo = orderNo;
            this.account = account;
            this.params = params;
        }
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final String appId;
    private final String appKey;
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    /** The config served by sdk/config, read at start; a test may change it. */
    public volatile SdkConfigBean.DataBean config;
    /** The notice answered to every user; none by default. */
    public volatile NoticeBean.DataBean notice;
    /** The ranking banners; none by default. */
    public final List<RankingBean.DataBean> ranking = new CopyOnWriteArrayList<>();
    /** Roll messages served to every user after those of the paid orders; none by default. */
    public final List<RollMsgBean.DataBean.ListBean> rollMsgs = new CopyOnWriteArrayList<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> visitors = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, String> providers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> adjustChannels = new HashMap<>();
    private final List<Map<String, String>> adjustReports = new CopyOnWriteArrayList<>();
    private final List<EventData> events = new CopyOnWriteArrayList<>();
    /** How long the event upload takes to answer, in ms. */
    public volatile long eventDelayMs;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private int seq;

    /** appId and appKey: the AW_APP_ID and AW_APP_KEY of the app's manifest. */
    public SdkServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Starts on the loopback address; port 0 takes any free port. */
    public SdkServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        try (InputStream in = SdkServer.class.getResourceAsStream(CONFIG_RESOURCE)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("${base}", baseUrl()).replace("${origin}", origin());
            config = JSON.parseObject(text, SdkConfigBean.DataBean.class);
        }
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:PORT/", as a Retrofit base URL. */
    public String baseUrl() {
        return origin() + "/";
    }

    private String origin() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- getters for runs and tests

    /** The last verify code "sent" to this phone, null if none. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized Account account(String account) {
        return accounts.get(account);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The account a token belongs to, null for an unknown token. */
    public synchronized Account accountOfToken(String token) {
        String account = token == null ? null : tokens.get(token);
        return account == null ? null : accounts.get(account);
    }

    /** Adds an account that logs in with LOGIN_USER. */
    public synchronized Account addAccount(String account, String password) {
        Account acc = new Account(account, "LOGIN_USER");
        acc.password = password;
        acc.pwdMd5 = md5(password);
        accounts.put(account, acc);
        return acc;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public List<EventData> events() {
        return events;
    }

    public List<Map<String, String>> adjustReports() {
        return adjustReports;
    }

    /** Paths called so far, e.g. "api/v1/sdk/config". */
    public List<String> calls() {
        return calls;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            calls.add(path);
            if (path.startsWith("img/")) {
                image(ex);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("api/v1/event")) {
                answer = event(ex.getRequestHeaders().getFirst("sign"), body);
            } else {
                Object result;
                try {
                    synchronized (this) {
                        result = dispatch(path, parseForm(body));
                    }
                } catch (Refused r) {
                    result = result(new ResponseData(), r.code, r.getMessage());
                }
                answer = JSON.toJSONString(result);
            }
        } catch (RuntimeException e) {
            answer = JSON.toJSONString(result(new ResponseData(), 500, String.valueOf(e)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Pictures of banners and splash ads (img/...): a plain orange PNG. */
    private static void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 64, 32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private Object dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "api/v1/sdk/config":
                checkSortedSign(p);
                checkApp(p);
                return ok(new SdkConfigBean(), b -> b.data = config);
            case "api/v1/user/login":
                checkSortedSign(p);
                checkApp(p);
                return login(p);
            case "api/v1/user/channel_login":
                checkSortedSign(p);
                checkApp(p);
                return channelLogin(p);
            case "api/v1/user/refresh_token": {
                Account acc = user(p);
                tokens.remove(p.get("token"));
                return loginResult(acc, newToken(acc), null, false);
            }
            case "api/v1/user/logout":
                user(p);
                tokens.remove(p.get("token"));
                return ok(new ResponseData(), b -> { });
            case "api/v1/user/info": {
                Account acc = user(p);
                QueryUserInfoBean.DataBean data = new QueryUserInfoBean.DataBean();
                data.is_bind_mobile = acc.phone == null ? 0 : 1;
                return ok(new QueryUserInfoBean(), b -> b.data = data);
            }
            case "api/v1/user/alias": {
                Account acc = user(p);
                acc.alias = required(p, "alias");
                return ok(new ResponseData(), b -> { });
            }
            case "api/v1/user/password":
                return alterPassword(p);
            case "api/v1/user/forget_pwd":
                return forgetPassword(p);
            case "api/v1/user/bind_phone":
                return bindPhone(p);
            case "api/v1/sms/login":
                checkSortedSign(p);
                checkApp(p);
                return sendCode("login", required(p, "phone"));
            case "api/v1/sms/forget_pwd": {
                // ForgetPwdDialog signs its unsorted HashMap, filled in this order.
                checkHashMapSign(p, "token", "tpl", "phone", "time");
                String phone = phoneOf(p);
                if (!phones.containsKey(phone)) throw new Refused(CODE_REFUSED, "phone is not bound to an account");
                return sendCode("forgetPwd", phone);
            }
            case "api/v1/sms/bind_phone": {
                // BindPhoneDialog signs its unsorted HashMap, filled in this order.
                checkHashMapSign(p, "phone", "token");
                user(p);
                String phone = required(p, "phone");
                if (phones.containsKey(phone)) throw new Refused(CODE_REFUSED, "phone is bound to another account");
                return sendCode("bindPhone", phone);
            }
            case "api/v1/notice": {
                user(p);
                NoticeBean.DataBean data = notice;
                return ok(new NoticeBean(), b -> b.data = data);
            }
            case "api/v1/ranking":
                user(p);
                return ok(new RankingBean(), b -> b.data = new ArrayList<>(ranking));
            case "api/v1/roll_msg":
                return rollMsg(p);
            case "api/v1/report/adjust": {
                checkSortedSign(p);
                checkApp(p);
                adjustReports.add(p);
                // One channel id per attribution network, numbered in order of first report.
                String channel = adjustChannels.computeIfAbsent(String.valueOf(p.get("network")),
                        k -> String.valueOf(adjustChannels.size() + 1));
                AdjustReportBean.DataBean data = new AdjustReportBean.DataBean();
                data.channel_id = channel;
                return ok(new AdjustReportBean(), b -> b.data = data);
            }
            case "api/v1/pay/order":
                return createOrder(p);
            case "api/v1/pay/google/notify":
                return googleNotify(p);
            default:
                throw new Refused(404, "no such call: " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Map<String, String> p) {
        String type = String.valueOf(p.get("login_type"));
        switch (type) {
            case "LOGIN_USER": {
                Account acc = accounts.get(p.get("account"));
                String password = p.get("password");
                if (acc == null || password == null || !md5(password).equals(acc.pwdMd5)) {
                    throw new Refused(CODE_REFUSED, "wrong account or password");
                }
                acc.password = password;
                return loginResult(acc, newToken(acc), password, false);
            }
            case "LOGIN_PHONE": {
                String phone = required(p, "phone");
                useCode("login", phone, p.get("captcha"));
                Account acc = accounts.get(phones.get(phone));
                boolean created = acc == null;
                if (created) {
                    acc = newAccount("LOGIN_PHONE");
                    acc.phone = phone;
                    phones.put(phone, acc.account);
                }
                return loginResult(acc, newToken(acc), acc.password, created);
            }
            case "LOGIN_VISITOR": {
                // One visitor account per device id (the OAID, else the Android id).
                String device = first(p.get("oaid"), p.get("android_id"), p.get("imei"));
                if (device == null) throw new Refused(CODE_REFUSED, "no device id");
                Account acc = accounts.get(visitors.get(device));
                boolean created = acc == null;
                if (created) {
                    acc = newAccount("LOGIN_VISITOR");
                    visitors.put(device, acc.account);
                }
                return loginResult(acc, newToken(acc), acc.password, created);
            }
            default:
                throw new Refused(CODE_REFUSED, "unknown login_type: " + type);
        }
    }

    private Object channelLogin(Map<String, String> p) {
        String type = String.valueOf(p.get("login_type"));
        if (!type.equals("LOGIN_FIREFACEBOOK") && !type.equals("LOGIN_FIREGOOGLE")) {
            throw new Refused(CODE_REFUSED, "unknown login_type: " + type);
        }
        // The provider's token (session_id) names the account; a new one on first use.
        String key = type + ":" + required(p, "session_id");
        // A bind (the user's token sent along) ties the provider to the user's account.
        Account acc = p.containsKey("token") ? user(p) : accounts.get(providers.get(key));
        boolean created = acc == null;
        if (p.containsKey("token")) {
            acc.facebook |= type.equals("LOGIN_FIREFACEBOOK");
            acc.google |= type.equals("LOGIN_FIREGOOGLE");
            providers.put(key, acc.account);
        } else if (created) {
            acc = newAccount(type.equals("LOGIN_FIREFACEBOOK") ? "LOGIN_FACEBOOK" : "LOGIN_GOOGLE");
            acc.facebook = type.equals("LOGIN_FIREFACEBOOK");
            acc.google = !acc.facebook;
            providers.put(key, acc.account);
        }
        return loginResult(acc, newToken(acc), acc.password, created);
    }

    private Object alterPassword(Map<String, String> p) {
        Account acc = user(p);
        if (acc.pwdMd5 == null || !acc.pwdMd5.equals(p.get("old_pwd"))) {
            throw new Refused(CODE_REFUSED, "wrong old password");
        }
        String newPwd = required(p, "new_pwd");
        if (!newPwd.equals(p.get("re_pwd"))) throw new Refused(CODE_REFUSED, "passwords differ");
        acc.pwdMd5 = newPwd;
        acc.password = null;
        return loginResult(acc, p.get("token"), null, false);
    }

    private Object forgetPassword(Map<String, String> p) {
        // ForgetPwdDialog signs its unsorted HashMap, filled in this order.
        checkHashMapSign(p, "token", "new_pwd", "phone", "captcha", "app_id", "time");
        checkApp(p);
        String phone = phoneOf(p);
        useCode("forgetPwd", phone, p.get("captcha"));
        Account acc = accounts.get(phones.get(phone));
        if (acc == null) throw new Refused(CODE_REFUSED, "phone is not bound to an account");
        acc.pwdMd5 = required(p, "new_pwd");
        acc.password = null;
        String token = p.get("token");
        return loginResult(acc, acc.account.equals(tokens.get(token)) ? token : newToken(acc), null, false);
    }

    private Object bindPhone(Map<String, String> p) {
        Account acc = user(p);
        String phone = required(p, "phone");
        useCode("bindPhone", phone, p.get("captcha"));
        if (phones.containsKey(phone)) throw new Refused(CODE_REFUSED, "phone is bound to another account");
        if (acc.phone != null) phones.remove(acc.phone);
        acc.phone = phone;
        phones.put(phone, acc.account);
        return ok(new ResponseData(), b -> { });
    }

    /** Each new account gets a generated password, sent back as pwd for the saved-account login. */
    private Account newAccount(String type) {
        Account acc = new Account(String.valueOf(100000 + ++seq), type);
        acc.password = Long.toString(Math.abs(random.nextLong()), 36);
        acc.pwdMd5 = md5(acc.password);
        accounts.put(acc.account, acc);
        return acc;
    }

    private String newToken(Account acc) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, acc.account);
        return token;
    }

    /** The account of the token parameter; 401 when it is missing or unknown. */
    private Account user(Map<String, String> p) {
        String account = tokens.get(p.get("token"));
        if (account == null) throw new Refused(CODE_BAD_TOKEN, "token is invalid");
        return accounts.get(account);
    }

    /** The phone parameter, or without one the phone of the token's account. */
    private String phoneOf(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone != null) return phone;
        Account acc = user(p);
        if (acc.phone == null) throw new Refused(CODE_REFUSED, "no phone");
        return acc.phone;
    }

    private LoginResultBean loginResult(Account acc, String token, String pwd, boolean created) {
        LoginResultBean.DataBean data = new LoginResultBean.DataBean();
        data.account = acc.account;
        data.show_account = acc.alias != null ? acc.alias : acc.account;
        data.pwd = pwd;
        data.type = acc.type;
        data.token = token;
        data.mobile = acc.phone == null ? null : acc.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        data.is_bind_mobile = acc.phone == null ? 0 : 1;
        data.new_user = created ? 1 : 0;
        data.is_bind_facebook = acc.facebook ? 1 : 0;
        data.is_bind_google = acc.google ? 1 : 0;
        return ok(new LoginResultBean(), b -> b.data = data);
    }

    // ---------------------------------------------------------------- verify codes

    private ResponseData sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
        return ok(new ResponseData(), b -> { });
    }

    /** A code is good once, for the purpose and phone it was sent for. */
    private void useCode(String purpose, String phone, String captcha) {
        String key = purpose + ":" + phone;
        if (captcha == null || !captcha.equals(codes.get(key))) {
            throw new Refused(CODE_REFUSED, "wrong verify code");
        }
        codes.remove(key);
    }

    // ---------------------------------------------------------------- roll messages, orders

    /** The paid orders as roll messages (self=1: only the caller's). */
    private Object rollMsg(Map<String, String> p) {
        Account acc = user(p);
        List<RollMsgBean.DataBean.ListBean> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (!order.paid || ("1".equals(p.get("self")) && !order.account.equals(acc.account))) continue;
            RollMsgBean.DataBean.ListBean item = new RollMsgBean.DataBean.ListBean();
            Account buyer = accounts.get(order.account);
            item.account = buyer.alias != null ? buyer.alias : buyer.account;
            item.type = "RECEIVE";
            item.amount = order.params.get("amount");
            list.add(item);
        }
        list.addAll(rollMsgs);
        RollMsgBean.DataBean data = new RollMsgBean.DataBean();
        data.list = list;
        return ok(new RollMsgBean(), b -> b.data = list.isEmpty() ? null : data);
    }

    private Object createOrder(Map<String, String> p) {
        checkSortedSign(p);
        checkApp(p);
        Account acc = user(p);
        required(p, "goodsId");
        required(p, "amount");
        String orderNo = String.format("SO%08d", orders.size() + 1);
        orders.put(orderNo, new Order(orderNo, acc.account, p));
        PayResultBean.DataBean data = new PayResultBean.DataBean();
        data.ORDER_NO = orderNo;
        return ok(new PayResultBean(), b -> b.data = data);
    }

    /**
     * signedData is the Base64 of the purchase JSON, whose obfuscatedProfileId is the SDK order
     * (GooglePay.launchPurchase). sign is Google Play's signature of it, checked with the Play
     * public key (the billing stand-in's store key); the purchase must be of the order's goods.
     */
    private Object googleNotify(Map<String, String> p) {
        String purchase = new String(Base64.getDecoder().decode(required(p, "signedData")), StandardCharsets.UTF_8);
        if (!playSigned(purchase, required(p, "sign"))) throw new Refused(CODE_BAD_SIGN, "sign error");
        JSONObject json = JSON.parseObject(purchase);
        Order order = orders.get(json.getString("obfuscatedProfileId"));
        if (order == null || !order.params.get("goodsId").equals(json.getString("productId"))) {
            throw new Refused(CODE_REFUSED, "unknown order");
        }
        order.paid = true;
        order.purchase = purchase;
        return ok(new ResponseData(), b -> { });
    }

    // ---------------------------------------------------------------- events

    /**
     * The event upload; its body answer "200" makes the client clear the events it sent. The
     * sign header is Base64 of alias_timestamp_md5(alias_timestamp_ + json + "_" + key), with
     * the key that the config's dc.key holds encoded (XXTEA with the app key). The server would
     * have to decode that hidden key to check the md5, so it checks only the header's alias and
     * shape, not the sign.
     */
    private String event(String signHeader, String json) {
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(String.valueOf(signHeader)), StandardCharsets.UTF_8).split("_");
        } catch (IllegalArgumentException e) {
            return "400";
        }
        SdkConfigBean.DataBean.DcBean dc = config.dc;
        if (parts.length != 3 || dc == null || !parts[0].equals(dc.alias) || !parts[1].matches("\\d+")) {
            return "400";
        }
        List<EventData> list;
        try {
            list = JSON.parseArray(json, EventData.class);
        } catch (RuntimeException e) {
            return "400";
        }
        if (list == null) return "400";
        try {
            Thread.sleep(eventDelayMs);
        } catch (InterruptedException e) {
            return "500";
        }
        events.addAll(list);
        return "200";
    }

    // ---------------------------------------------------------------- signs and helpers

    /** md5 of the key-sorted "k=v&..." of every parameter but sign, plus the app key. */
    private void checkSortedSign(Map<String, String> p) {
        Map<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        checkSign(p, sorted);
    }

    /**
     * md5 of "k=v&..." in the iteration order of a java.util.HashMap filled in the client's
     * order (the same keys put in the same order iterate the same way), plus the app key.
     */
    private void checkHashMapSign(Map<String, String> p, String... order) {
        HashMap<String, String> map = new HashMap<>();
        for (String key : order) {
            if (p.containsKey(key)) map.put(key, p.get(key));
        }
        checkSign(p, map);
    }

    private void checkSign(Map<String, String> p, Map<String, String> signed) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(sb + appKey).equals(p.get("sign"))) throw new Refused(CODE_BAD_SIGN, "sign error");
    }

    private static boolean playSigned(String data, String sign) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(BillingClient.storePublicKey()))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void checkApp(Map<String, String> p) {
        if (!appId.equals(p.get("app_id"))) throw new Refused(CODE_REFUSED, "unknown app_id");
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new Refused(CODE_REFUSED, "missing " + key);
        return value;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private static <T extends ResponseData> T ok(T bean, java.util.function.Consumer<T> fill) {
        fill.accept(bean);
        return result(bean, CODE_OK, "success");
    }

    private static <T extends ResponseData> T result(T bean, int code, String msg) {
        bean.code = code;
        bean.msg = msg;
        return bean;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stands for the SDK's platform server, which can't be had: a small HTTP server on 127.0.0.1 that answers every
// request RequestHelper makes, computed from the request, platform.json and its own state (accounts, codes, orders),
// and serving the placeholder pictures in img/ that platform.json names.
package com.dalverex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class PlatformServer {

    public static final String DEFAULT_DATA_FILE = "stubs/com/dalverex/server/platform.json";
    static final String IMAGE_DIR = "stubs/com/dalverex/server/img";

    static class Account {
        String uid, token = "", mobile = "", password = "", name = "", idCard = "", openId = "", roleName = "", hideDay = "";
        String banMsg; // set by ban()
        boolean real, giftTaken;
        int points, minutes;
    }

    static class Order {
        String uid;
        int points;
        boolean paid;
    }

    private final JSONObject data;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();   // codes still valid, by phone
    private final Map<String, String> sent = new HashMap<>();    // last code sent, by phone
    private final Map<String, Order> orders = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 100001;
    private HttpServer server;
    private String base;

    public PlatformServer() {
        this(DEFAULT_DATA_FILE);
    }

    public PlatformServer(String dataFile) {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
    }

    public void start(int port) {
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            server.createContext("/", this::handle);
            server.start();
            base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
            System.out.println("[platform] listening on " + base);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The last code "texted" to a phone, or null. */
    public synchronized String lastCode(String phone) {
        return sent.get(phone);
    }

    /** Marks an order paid, as the payment provider's notice would. */
    public synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || o.paid) return;
        o.paid = true;
        for (Account a : accounts) {
            if (a.uid.equals(o.uid)) a.points -= o.points;
        }
    }

    /** Bans an account, as the platform's operators would: its game-time uploads then answer 1011 with msg. */
    public synchronized void ban(String uid, String msg) {
        for (Account a : accounts) {
            if (a.uid.equals(uid)) a.banMsg = msg;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json";
        String body;
        byte[] image = null;
        int status = 200;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                type = "text/html";
                image = image(path);
                body = image != null ? "" : page(path, form(ex.getRequestURI().getRawQuery()));
                if (body == null) {
                    status = 404;
                    body = "<html><body>not found</body></html>";
                }
            } else {
                body = answer(path, form(read(ex.getRequestBody()))).toString();
                System.out.println("[platform] " + path + " -> " + body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"code\":0,\"msg\":\"server error\"}";
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? "image/png" : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The placeholder picture in IMAGE_DIR for an /img/ path, or null when there is none. */
    private static byte[] image(String path) throws IOException {
        if (!path.startsWith("/img/")) return null;
        Path file = Paths.get(IMAGE_DIR).resolve(Paths.get(path).getFileName().toString());
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private synchronized String page(String path, Map<String, String> q) throws Exception {
        if ("/pay/page".equals(path)) {
            Order o = orders.get(q.get("orderNo"));
            return o == null ? null : "<html><body>order " + q.get("orderNo") + (o.paid ? " paid" : " unpaid")
                    + " (the stand-in takes no payments)</body></html>";
        }
        return data.getJSONObject("pages").optString(path, null);
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        String secret = data.getJSONObject("games").optString(p.getOrDefault("gameId", ""), null);
        if (secret == null) return fail(0, "游戏不存在");
        String sdkSign = p.getOrDefault("sdkSign", "");
        if (!sdkSign.equalsIgnoreCase(sign(p, secret, StandardCharsets.UTF_8))
                && !sdkSign.equalsIgnoreCase(sign(p, secret, Charset.defaultCharset()))) return fail(0, "签名错误");
        String mobile = p.getOrDefault("mobile", "");
        String today = LocalDate.now().toString();
        Account me = null;
        for (Account a : accounts) {
            if (!a.token.isEmpty() && a.token.equals(p.get("token")) && a.uid.equals(p.get("uid"))) me = a;
        }
        switch (path) {
            case "/sdk/init": return ok(abs(data.getJSONObject("init")));
            case "/sdk/adConfig": return ok(abs(data.getJSONObject("adConfig")));
            case "/user/sendCode": {
                if (mobile.isEmpty()) return fail(0, "手机号不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                sent.put(mobile, code);
                // Prints the code to standard output instead of sending a text message; tests read
                // it back through lastCode.
                System.out.println("[platform] code for " + mobile + ": " + code);
                return ok(new JSONObject(), "验证码已发送");
            }
            case "/user/codeLogin": {
                if (!checkCode(mobile, p.get("code"))) return fail(0, "验证码错误");
                Account a = find("mobile", mobile);
                boolean created = a == null;
                if (created) a = create("mobile", mobile);
                return login(a, created, secret);
            }
            case "/user/pwdLogin": {
                Account a = find("mobile", mobile);
                if (a == null) return fail(0, "账号不存在");
                if (a.password.isEmpty() || !a.password.equals(p.get("password"))) return fail(0, "账号或密码错误");
                return login(a, false, secret);
            }
            case "/user/tapLogin": case "/user/bindLogin": {
                String how = path.equals("/user/tapLogin") ? "openId" : "roleName";
                String key = p.getOrDefault(how, "");
                if (key.isEmpty()) return fail(0, "参数错误");
                Account a = find(how, key);
                boolean created = a == null;
                if (created) a = create(how, key);
                return login(a, created, secret);
            }
            case "/user/forgetPwd": {
                Account a = find("mobile", mobile);
                if (a == null) return fail(0, "账号不存在");
                if (!checkCode(mobile, p.get("code"))) return fail(0, "验证码错误");
                a.password = p.getOrDefault("password", "");
                return ok(new JSONObject(), "密码已重置");
            }
            case "/game/openServer": { // the opening time is the same for every player
                JSONObject o = abs(data.getJSONObject("openServer"));
                return ok(o.put("openServer", System.currentTimeMillis() / 1000 < o.getLong("openTime")));
            }
        }
        if (me == null) return path.equals("/game/time") ? fail(1012, "登录已失效，请重新登录") : fail(0, "请先登录");
        switch (path) {
            case "/user/verifyPhone":
                if (!mobile.equals(me.mobile) || !checkCode(mobile, p.get("code"))) return fail(0, "验证码错误");
                return ok(new JSONObject(), "验证成功");
            case "/user/bindPhone": {
                if (mobile.isEmpty() || !checkCode(mobile, p.get("code"))) return fail(0, "验证码错误");
                Account other = find("mobile", mobile);
                if (other != null && other != me) return fail(0, "该手机号已绑定其他账号");
                me.mobile = mobile;
                return ok(new JSONObject(), "绑定成功");
            }
            case "/user/info":
                return ok(new JSONObject().put("mobile", me.mobile).put("isPassword", me.password.isEmpty() ? "0" : "1")
                        .put("name", me.name).put("idCard", me.idCard).put("points", String.valueOf(me.points))
                        .put("isReal", me.real));
            case "/user/setPwd":
                if (p.getOrDefault("password", "").isEmpty()) return fail(0, "密码不能为空");
                me.password = p.get("password");
                return ok(new JSONObject(), "密码设置成功");
            case "/user/changePwd":
                if (!me.password.equals(p.getOrDefault("oldPassword", ""))) return fail(0, "原密码错误");
                if (p.getOrDefault("password", "").isEmpty()) return fail(0, "密码不能为空");
                me.password = p.get("password");
                return ok(new JSONObject(), "密码修改成功");
            case "/user/realName": {
                String name = p.getOrDefault("name", "").trim(), idCard = p.getOrDefault("idCard", "").trim();
                int age = age(idCard);
                if (name.isEmpty() || age < 0) return fail(0, "姓名或身份证号码不正确");
                me.name = name;
                me.idCard = idCard;
                me.real = true;
                return ok(new JSONObject().put("age", age), "实名认证成功");
            }
            case "/pay/productInfo": case "/pay/create": {
                JSONObject product = data.getJSONObject("products").optJSONObject(p.getOrDefault("sku", ""));
                if (product == null) return fail(0, "商品不存在");
                double amount = product.getDouble("amount"), percent = product.getDouble("percent"), money = amount * percent;
                int payPoints = (int) Math.ceil(money * data.getInt("pointsPerYuan"));
                if (path.equals("/pay/productInfo")) {
                    return ok(new JSONObject().put("name", product.getString("name")).put("amount", money(amount))
                            .put("discount", money(amount - money)).put("money", money(money))
                            .put("points", String.valueOf(me.points)).put("payPoints", String.valueOf(payPoints))
                            .put("switchStatus", data.getJSONObject("init").getString("switchStatus")).put("percent", percent));
                }
                String payType = p.getOrDefault("payType", "");
                if (!payType.equals("1") && !payType.equals("2") && !payType.equals("3")) return fail(0, "不支持的支付方式");
                if (payType.equals("3") && me.points < payPoints) return fail(0, "积分不足");
                Order order = new Order();
                order.uid = me.uid;
                String orderNo = "DX" + System.currentTimeMillis() + (orders.size() + 1);
                orders.put(orderNo, order);
                if (payType.equals("3")) {
                    // like every order, a points order stays unpaid until markPaid; the points go then
                    order.points = payPoints;
                    return ok(new JSONObject().put("orderNo", orderNo));
                }
                return ok(new JSONObject().put("orderNo", orderNo).put("url", base + "/pay/page?orderNo=" + orderNo)
                        .put("host", base));
            }
            case "/pay/checkOrder": {
                Order o = orders.get(p.getOrDefault("orderNo", ""));
                if (o == null || !o.uid.equals(me.uid)) return fail(0, "订单不存在");
                return ok(new JSONObject().put("orderNo", p.get("orderNo")).put("status", o.paid ? "1" : "0"));
            }
            case "/game/role":
                if (!p.getOrDefault("nickName", "").isEmpty()) me.roleName = p.get("nickName");
                return ok(abs(data.getJSONObject("enterServer")));
            case "/game/time": {
                if (me.banMsg != null) return fail(1011, me.banMsg);
                me.minutes++;
                int age = me.real ? age(me.idCard) : 0;
                if (age > 0 && age < 18 && me.minutes > data.getInt("minorMinutes")) return fail(1010, "未成年人游戏时间已达上限");
                return ok(new JSONObject());
            }
            case "/game/inviteReview":
                return ok(abs(data.getJSONObject("inviteReview")).put("awardStatus", me.giftTaken ? "0" : "1"));
            case "/game/giftCode":
                if (me.giftTaken) return fail(0, "礼包码已领取");
                me.giftTaken = true;
                return new JSONObject().put("code", 1).put("msg", "成功").put("data", data.getString("giftCode"));
            case "/game/dailySignIn":
                return ok(abs(data.getJSONObject("dailySignIn")).put("noRemind", today.equals(me.hideDay) ? "1" : "0"));
            case "/game/hideDailySignIn":
                me.hideDay = today;
                return ok(new JSONObject());
            case "/game/weCom": return ok(abs(data.getJSONObject("weCom")));
            case "/game/vipCustomer": return ok(abs(data.getJSONObject("vipCustomer")));
            case "/float/customer": case "/float/fuli":
                return ok(new JSONObject().put("list", abs(data.getJSONObject("float")).getJSONArray(path.substring(7))));
        }
        return fail(0, "未知接口");
    }

    private JSONObject login(Account a, boolean created, String secret) throws Exception {
        a.token = UUID.randomUUID().toString().replace("-", "");
        String sign = md5((a.uid + a.token + secret).getBytes(StandardCharsets.UTF_8));
        return ok(new JSONObject().put("uid", a.uid).put("token", a.token).put("sign", sign)
                .put("isLoginUser", created ? "0" : "1").put("isReal", a.real).put("isPassword", !a.password.isEmpty())
                .put("age", a.real ? age(a.idCard) : 0));
    }

    private Account find(String how, String key) {
        for (Account a : accounts) {
            String v = how.equals("mobile") ? a.mobile : how.equals("openId") ? a.openId : a.roleName;
            if (v.equals(key)) return a;
        }
        return null;
    }

    private Account create(String how, String key) throws Exception {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.points = data.getInt("initialPoints");
        if (how.equals("mobile")) a.mobile = key;
        else if (how.equals("openId")) a.openId = key;
        else a.roleName = key;
        accounts.add(a);
        return a;
    }

    private boolean checkCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    /** Age in whole years from the birth date in an 18-character ID card (digits 7-14), or -1. */
    private static int age(String idCard) {
        if (!idCard.matches("\\d{17}[0-9Xx]")) return -1;
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    /** A copy of a data-file object whose strings starting with "/" point at this server. */
    private JSONObject abs(JSONObject o) throws Exception {
        JSONObject copy = new JSONObject(o.toString());
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = copy.keys(); it.hasNext(); ) keys.add(it.next());
        for (String k : keys) copy.put(k, absValue(copy.get(k)));
        return copy;
    }

    private Object absValue(Object v) throws Exception {
        if (v instanceof String && ((String) v).startsWith("/")) return base + v;
        if (v instanceof JSONObject) return abs((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, absValue(a.get(i)));
        }
        return v;
    }

    private static String sign(Map<String, String> p, String secret, Charset charset) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sdkSign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5((sb + secret).getBytes(charset));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return ok(data, "成功");
    }

    private static JSONObject ok(JSONObject data, String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

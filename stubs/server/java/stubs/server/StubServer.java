/*
 * STAND-IN for the app's backend server, which can't be had (api.example module API,
 * s.report.example statistics, the app.example / web.service.example / shop.example /
 * auth.example pages and the download hosts). Not the real service: a small in-process
 * replacement on 127.0.0.1 for tests and the README's start command. It does the real work from
 * the requests: checks the token, decrypts the module call, keeps accounts, codes, orders and
 * reported events in memory, and answers config modules from stubs/server/data.json.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class StubServer {

    /** The protocol's constants, as app.util.CryptoUtils and ModuleApiClient.buildSignedToken use them. */
    static final String DES_KEY = "YOUR_DES_KEY_PLACEHOLDER";
    static final String SALT_PREFIX = "SALT_PREFIX_";
    static final String SALT_SUFFIX = "SALT_SUFFIX";

    static final int VIP = 1001, TRIAL = 1002, EXPIRED = 1004, LAPSED = 1005;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern SIZE = Pattern.compile("\\{size:([^}]+)}");
    private static final Pattern MD5 = Pattern.compile("\\{md5:([^}]+)}");

    private final File dir;
    private final JsonObject settings;
    private final JsonObject modules;
    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    // State, guarded by this.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Set<String> registeredMids = new HashSet<>();
    private final Map<String, byte[]> addedFiles = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private int nextUid = 10001;

    private static final class Account {
        final String uid, phone;
        String token;
        long trialEnd, vipEnd; // epoch seconds
        boolean everVip, hasBuyAccount;
        final Set<String> giftCodes = new HashSet<>();

        Account(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    private StubServer(File dir, int port) throws IOException {
        this.dir = dir;
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        settings = data.getAsJsonObject("server");
        modules = data.getAsJsonObject("modules");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start() {
        return start(findDir(), 0);
    }

    public static StubServer start(File dir, int port) {
        try {
            return new StubServer(dir, port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** -Dstubs.server.dir, else stubs/server found from the working directory upwards. */
    static File findDir() {
        String p = System.getProperty("stubs.server.dir");
        if (p != null) {
            return new File(p);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data.json");
            if (f.isFile()) {
                return f.getParentFile();
            }
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstubs.server.dir");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(findDir(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- accessors for tests -------------------------------------------------------------------

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            out.add(new LinkedHashMap<>(o));
        }
        return out;
    }

    public synchronized Map<String, String> lastOrder() {
        List<Map<String, String>> all = orders();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Module names in the order they were asked for. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Serves bytes at /files/name (over a file of that name in files/). */
    public synchronized void putFile(String name, byte[] content) {
        addedFiles.put(name, content.clone());
    }

    /** Ends the trial and any VIP time of the account with this phone now (to reach 1004/1005). */
    public synchronized void expire(String phone) {
        Account a = byPhone(phone);
        if (a == null) {
            throw new IllegalArgumentException("no account for " + phone);
        }
        long now = now();
        a.trialEnd = Math.min(a.trialEnd, now);
        a.vipEnd = Math.min(a.vipEnd, now);
    }

    /**
     * Test-only payment confirmation: VIP goods add their months (status 1001), account goods set
     * has_buy_account and take their count from stock.
     */
    public synchronized void markPaid(String orderId) {
        Map<String, String> o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if ("paid".equals(o.get("status"))) {
            return;
        }
        o.put("status", "paid");
        o.put("paid_at", String.valueOf(now()));
        Account a = accounts.get(o.get("uid"));
        if (a == null) {
            return;
        }
        if (o.containsKey("mon_len")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(now(), a.vipEnd) * 1000L);
            c.add(Calendar.MONTH, Integer.parseInt(o.get("mon_len")));
            a.vipEnd = c.getTimeInMillis() / 1000L;
            a.everVip = true;
        } else {
            a.hasBuyAccount = true;
            JsonObject item = accountGoods(o.get("type"));
            long left = item.get("remain_number").getAsLong() - Long.parseLong(o.get("count"));
            item.addProperty("remain_number", Math.max(0, left));
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/intf/index")) {
                moduleApi(ex);
            } else if (path.endsWith("/collect")) {
                synchronized (this) {
                    events.add(parseQuery(ex.getRequestURI().getRawQuery()));
                }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            log("error on " + ex.getRequestURI() + ": " + t);
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the response was already started
            }
        } finally {
            ex.close();
        }
    }

    private void moduleApi(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String data = parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("data");
        String token = parseQuery(ex.getRequestURI().getRawQuery()).get("token");
        JsonObject reply = new JsonObject();
        JsonObject request = null;
        if (data == null || data.isEmpty()) {
            status(reply, 1, "missing data");
        } else if (!signToken(data).equals(token)) {
            status(reply, 2, "token mismatch");
        } else {
            try {
                request = JsonParser.parseString(new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data)),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                status(reply, 3, "undecodable data");
            }
        }
        if (request != null) {
            JsonElement asked = request.get("modules");
            if (asked == null || !asked.isJsonObject()) {
                status(reply, 4, "no modules");
            } else {
                status(reply, 0, "");
                JsonObject answers = new JsonObject();
                for (Map.Entry<String, JsonElement> e : asked.getAsJsonObject().entrySet()) {
                    JsonObject body = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : new JsonObject();
                    answers.add(e.getKey(), module(e.getKey(), body, request));
                }
                reply.add("modules", answers);
            }
        }
        reply.addProperty("remote_addr", ex.getRemoteAddress().getAddress().getHostAddress());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] c = name.contains("..") ? null : content(name);
        if (c == null && name.matches("(?i).+\\.(png|jpe?g|webp|gif)")) {
            c = png(96, 96, name.hashCode() | 0xFF000000);
        }
        if (c == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String etag = "\"" + md5Hex(c) + "\"";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", etag);
        String range = ex.getRequestHeaders().getFirst("Range");
        String ifRange = ex.getRequestHeaders().getFirst("If-Range");
        String type = mime(name);
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")
                && (ifRange == null || ifRange.equals(etag))) {
            String[] r = range.substring(6).split("-", -1);
            long len = c.length, start, end = len - 1;
            if (r[0].isEmpty()) {
                start = Math.max(0, len - Long.parseLong(r[1]));
            } else {
                start = Long.parseLong(r[0]);
                if (!r[1].isEmpty()) {
                    end = Math.min(end, Long.parseLong(r[1]));
                }
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(c, (int) start, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, c);
    }

    private String page(String path) {
        if (path.endsWith("/verify.html")) {
            String session = hex(8), token = hex(8);
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>安全验证</title></head><body>"
                    + "<p>请按住滑块，拖动到最右边</p>"
                    + "<input id=\"slider\" type=\"range\" min=\"0\" max=\"100\" value=\"0\" style=\"width:90%\">"
                    + "<script>var info={sessionid:'" + session + "',token:'" + token + "',sig:'"
                    + md5Hex((session + token).getBytes(StandardCharsets.UTF_8)) + "',scene:'nc_login'};"
                    + "document.getElementById('slider').onchange=function(){if(this.value>=100&&window.native)"
                    + "{window.native.sendAuthInfo(JSON.stringify(info));}};</script></body></html>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path
                + "</h1><p>Page of the stand-in backend.</p></body></html>";
    }

    // ---- modules -------------------------------------------------------------------------------

    private synchronized JsonObject module(String name, JsonObject b, JsonObject request) {
        calls.add(name);
        long now = now();
        Account a;
        JsonObject d = new JsonObject();
        switch (name) {
            case "genCaptcha":
                String key = hex(8);
                d.addProperty("img", baseUrl() + "/files/captcha_" + key + ".png");
                d.addProperty("vckey", key);
                return ok(d);
            case "getVerifyCode":
                String phone = str(b, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return err(1, "手机号格式不正确");
                }
                if (str(b, "sessionid").isEmpty() || str(b, "sig").isEmpty()) {
                    return err(2, "请先完成滑块验证");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                log("verify code for " + phone + ": " + code);
                d.addProperty("result", true);
                return ok(d);
            case "loginOrRegV2":
                phone = str(b, "phone");
                String expected = codes.get(phone);
                if (expected == null) {
                    return err(1, "请先获取验证码");
                }
                if (!expected.equals(str(b, "code"))) {
                    return err(2, "验证码错误");
                }
                String invite = str(b, "invite_code");
                if (!invite.isEmpty() && !inviteCodes().contains(invite)) {
                    return err(3, "邀请码无效");
                }
                codes.remove(phone);
                a = byPhone(phone);
                boolean isReg = a == null;
                if (isReg) {
                    a = new Account(String.valueOf(nextUid++), phone);
                    a.trialEnd = now + settings.get("trial_seconds").getAsLong();
                    accounts.put(a.uid, a);
                    registeredMids.add(str(request, "mid"));
                }
                a.token = hex(16);
                d.addProperty("uid", a.uid);
                d.addProperty("token", a.token);
                d.addProperty("is_reg", isReg);
                d.addProperty("toast_msg", isReg ? "新用户赠送" + (a.trialEnd - now) / 60 + "分钟免费加速" : "");
                return ok(vipState(a, d));
            case "getUserInfoV2":
                a = auth(b);
                return a == null ? err(403, "登录已失效，请重新登录") : ok(vipState(a, d));
            case "checkInviteCode":
                // Unknown code: rejected with a non-zero errno and the reason in msg.
                if (!inviteCodes().contains(str(b, "invite_code"))) {
                    return err(1, "邀请码无效");
                }
                d.addProperty("result", true);
                return ok(d);
            case "deleteAccount":
                a = auth(b);
                if (a == null) {
                    return err(403, "登录已失效，请重新登录");
                }
                accounts.remove(a.uid);
                d.addProperty("result", true);
                return ok(d);
            case "accelerateAuthorize":
                a = auth(b);
                if (a == null) {
                    return err(403, "登录已失效，请重新登录");
                }
                if (!nodeIps().contains(str(b, "node_ip"))) {
                    return err(2, "节点不存在");
                }
                if (a.vipEnd > now || a.trialEnd > now) {
                    d.addProperty("temp_id", "t" + hex(6));
                    d.addProperty("tem_key", hex(16));
                }
                return ok(d);
            case "createOrder":
                return createOrder(b, d);
            case "getExchangeCode":
                a = auth(b);
                if (a == null) {
                    return err(403, "登录已失效，请重新登录");
                }
                String gift = hex(4).toUpperCase();
                a.giftCodes.add(gift);
                d.addProperty("exchange_code", gift);
                return ok(d);
            case "exchangeGiftVip":
                a = auth(b);
                if (a == null) {
                    return err(403, "登录已失效，请重新登录");
                }
                if (!a.giftCodes.remove(str(b, "code"))) {
                    return err(1, "兑换码无效或已使用");
                }
                long secs = settings.has("gift_seconds") ? settings.get("gift_seconds").getAsLong()
                        : modules.getAsJsonObject("incentiveAdsConfig").get("test_member_minutes").getAsLong() * 60;
                if (a.vipEnd > now) {
                    a.vipEnd += secs;
                } else {
                    a.trialEnd = Math.max(now, a.trialEnd) + secs;
                }
                d.addProperty("result", true);
                return ok(vipState(a, d));
            case "uploadUserFeedback":
                if (str(b, "message").trim().isEmpty()) {
                    return err(1, "反馈内容不能为空");
                }
                Map<String, String> f = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    f.put(e.getKey(), str(b, e.getKey()));
                }
                feedback.add(f);
                d.addProperty("result", true);
                return ok(d);
            case "getMidIsRegister":
                d.addProperty("has_register", registeredMids.contains(str(request, "mid")));
                return ok(d);
            default:
                return modules.has(name) ? ok(resolve(modules.get(name))) : err(404, "unknown module " + name);
        }
    }

    private JsonObject createOrder(JsonObject b, JsonObject d) {
        Account a = auth(b);
        if (a == null) {
            return err(403, "登录已失效，请重新登录");
        }
        String payway = str(b, "payway"), id;
        if (payway.equals("alipay") || payway.equals("1002")) {
            payway = "alipay";
            id = "1002";
        } else if (payway.equals("wechatpay") || payway.equals("wxpay") || payway.equals("1001")) {
            payway = "wechatpay";
            id = "1001";
        } else {
            return err(2, "不支持的支付方式");
        }
        if (!modules.getAsJsonArray("getPayWayList").contains(new JsonPrimitive(id))) {
            return err(2, "不支持的支付方式");
        }
        Map<String, String> o = new LinkedHashMap<>();
        o.put("order_id", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1));
        o.put("uid", a.uid);
        o.put("type", str(b, "type"));
        o.put("goods_id", str(b, "goods_id"));
        o.put("payway", payway);
        JsonObject goods = accountGoods(str(b, "type"));
        if (goods != null) {
            // An account config has no id of its own: the app sends the count as goods_id.
            String count = str(b, "goods_id");
            if (goods.get("remain_number").getAsLong() < Long.parseLong(count)) {
                return err(4, "库存不足");
            }
            o.put("title", goods.get("account_name").getAsString());
            o.put("count", count);
            o.put("amount", new BigDecimal(goods.get("account_price").getAsString()).multiply(new BigDecimal(count))
                    .toPlainString());
        } else {
            for (JsonElement e : modules.getAsJsonArray("getVipConfig")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(str(b, "goods_id"))) {
                    goods = e.getAsJsonObject();
                }
            }
            if (goods == null) {
                return err(3, "商品不存在");
            }
            o.put("title", goods.get("title").getAsString());
            o.put("amount", goods.get("now_price").getAsString());
            o.put("mon_len", goods.get("mon_len").getAsString());
        }
        o.put("status", "unpaid");
        o.put("created", String.valueOf(now()));
        orders.put(o.get("order_id"), o);

        d.addProperty("order_id", o.get("order_id"));
        d.addProperty("payway", payway);
        if (payway.equals("alipay")) {
            JsonObject ali = settings.getAsJsonObject("alipay"), biz = new JsonObject();
            biz.addProperty("out_trade_no", o.get("order_id"));
            biz.addProperty("total_amount", o.get("amount"));
            biz.addProperty("subject", o.get("title"));
            biz.addProperty("seller_id", ali.get("seller_id").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            String info = "app_id=" + enc(ali.get("app_id").getAsString()) + "&biz_content=" + enc(GSON.toJson(biz))
                    + "&charset=utf-8&format=json&method=alipay.trade.app.pay&notify_url=" + enc(baseUrl() + "/pay/notify")
                    + "&sign_type=RSA2&timestamp=" + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    + "&version=1.0";
            // The sign here is Base64 of the MD5 hex of the encoded info string, but in Alipay's
            // API sign_type=RSA2 means an RSA signature with SHA-256 made with the merchant's
            // private key, so only code that does not check the signature with Alipay can use this
            // order string.
            d.addProperty("pay_need_params", info + "&sign="
                    + enc(Base64.getEncoder().encodeToString(md5Hex(info.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8))));
        } else {
            JsonObject wx = settings.getAsJsonObject("wechat");
            Map<String, String> p = new TreeMap<>();
            p.put("appid", wx.get("appid").getAsString());
            p.put("partnerid", wx.get("partnerid").getAsString());
            p.put("prepayid", "wx" + o.get("order_id") + hex(4));
            p.put("package", "Sign=WXPay");
            p.put("noncestr", hex(16));
            p.put("timestamp", String.valueOf(now()));
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            s.append("key=").append(wx.get("key").getAsString());
            p.put("sign", md5Hex(s.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
            d.add("pay_need_params", GSON.toJsonTree(p));
        }
        o.put("pay_need_params", d.get("pay_need_params").isJsonPrimitive()
                ? d.get("pay_need_params").getAsString() : d.get("pay_need_params").toString());
        return ok(d);
    }

    private JsonObject vipState(Account a, JsonObject d) {
        long now = now();
        int state = a.vipEnd > now ? VIP : a.trialEnd > now ? TRIAL : a.everVip ? LAPSED : EXPIRED;
        d.addProperty("now_status", state);
        d.addProperty("has_buy_account", a.hasBuyAccount);
        d.addProperty("vip_end_day", a.vipEnd);
        d.addProperty("remain_time", state == VIP ? a.vipEnd - now : state == TRIAL ? a.trialEnd - now : 0);
        return d;
    }

    private Account auth(JsonObject b) {
        Account a = accounts.get(str(b, "uid"));
        return a != null && a.token != null && a.token.equals(str(b, "token")) ? a : null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Set<String> inviteCodes() {
        Set<String> s = new HashSet<>();
        for (JsonElement e : settings.getAsJsonArray("invite_codes")) {
            s.add(e.getAsString());
        }
        return s;
    }

    private Set<String> nodeIps() {
        Set<String> s = new HashSet<>();
        for (JsonElement region : modules.getAsJsonArray("getNodes")) {
            for (JsonElement n : region.getAsJsonObject().getAsJsonArray("nodes")) {
                s.add(n.getAsJsonObject().get("ip").getAsString());
            }
        }
        return s;
    }

    private JsonObject accountGoods(String type) {
        for (JsonElement e : modules.getAsJsonObject("buyAccountConfig").getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("en_tag").getAsString().equals(type)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Copy of a data-file value with {base}, {md5:NAME} and {size:NAME[+NAME...]} filled in. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), resolve(x.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolve(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = SIZE.matcher(e.getAsString());
            if (m.matches()) {
                long bytes = 0;
                for (String n : m.group(1).split("\\+")) {
                    byte[] c = content(n);
                    bytes += c == null ? 0 : c.length;
                }
                return new JsonPrimitive((bytes + (1 << 20) - 1) >> 20); // whole MB, rounded up
            }
            m = MD5.matcher(e.getAsString().replace("{base}", baseUrl()));
            StringBuffer s = new StringBuffer();
            while (m.find()) {
                byte[] c = content(m.group(1));
                m.appendReplacement(s, c == null ? "" : md5Hex(c));
            }
            return new JsonPrimitive(m.appendTail(s).toString());
        }
        return e;
    }

    private synchronized byte[] content(String name) {
        if (addedFiles.containsKey(name)) {
            return addedFiles.get(name);
        }
        File f = new File(new File(dir, "files"), name);
        try {
            if (f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        } catch (IOException e) {
            return null;
        }
        // The Google bundle and APKs the config names, and the apps' APKs and OBBs the data names,
        // are made on first request.
        byte[] made = GoogleBundle.content(modules.getAsJsonObject("getGoogleServiceConfig"), name);
        try {
            if (made == null) {
                made = appFile(modules, name);
            }
        } catch (IOException e) {
            throw new IllegalStateException("could not make " + name, e);
        }
        if (made != null) {
            addedFiles.put(name, made);
        }
        return made;
    }

    /**
     * The file an app of the data (an object with package_name) names as name: an apk_url entry is
     * an APK of that package at its "version", its jumpurl (the update) an APK one above the
     * highest version its app_ver lists, an obb_url entry a plain file of 1 MB. Null for any
     * other name.
     */
    private static byte[] appFile(JsonElement e, String name) throws IOException {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                byte[] c = appFile(x, name);
                if (c != null) {
                    return c;
                }
            }
        }
        if (!e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("package_name")) {
            String pkg = o.get("package_name").getAsString();
            if (names(o.get("apk_url"), name)) {
                return GoogleBundle.apk(pkg, o.get("version").getAsLong());
            }
            if (names(o.get("jumpurl"), name)) {
                long newest = 0;
                for (String v : o.get("app_ver").getAsString().split("[,-]")) {
                    newest = Math.max(newest, Long.parseLong(v.trim()));
                }
                return GoogleBundle.apk(pkg, newest + 1);
            }
            if (names(o.get("obb_url"), name)) {
                byte[] obb = new byte[1 << 20];
                Arrays.fill(obb, (byte) '0');
                return obb;
            }
        }
        for (Map.Entry<String, JsonElement> x : o.entrySet()) {
            byte[] c = appFile(x.getValue(), name);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** Whether the URL, or one of the array's URLs, ends in /name. */
    private static boolean names(JsonElement urls, String name) {
        if (urls == null || urls.isJsonNull()) {
            return false;
        }
        for (JsonElement u : urls.isJsonArray() ? urls.getAsJsonArray() : Collections.singletonList(urls)) {
            if (u.getAsString().endsWith("/" + name)) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static JsonObject ok(JsonElement data) {
        JsonObject o = status(new JsonObject(), 0, "");
        o.add("data", data);
        return o;
    }

    private static JsonObject err(int errno, String msg) {
        JsonObject o = status(new JsonObject(), errno, msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject status(JsonObject o, int errno, String msg) {
        o.addProperty("errno", errno);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String signToken(String data) {
        return md5Hex((SALT_PREFIX + md5Hex(data.getBytes(StandardCharsets.UTF_8)) + SALT_SUFFIX)
                .getBytes(StandardCharsets.UTF_8));
    }

    static byte[] des(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return c.doFinal(in);
    }

    static String md5Hex(byte[] in) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(in));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xFF));
        }
        return s.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".zip") ? "application/zip" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
    }

    /** A solid-colour RGB PNG, written by hand (placeholder for images not in files/). */
    static byte[] png(int w, int h, int argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(argb >> 16);
                    z.write(argb >> 8);
                    z.write(argb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void log(String msg) {
        System.out.println("[StubServer] " + msg);
    }
}

// Stand-in for the app's backend: ONE loopback HTTP server that answers every backend the app
// calls (router gateway, Hyjr settlement accounts, card checks, card BIN, phone-number look-up,
// object storage). The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so
// requests arrive in proxy form with whatever host the app wrote; dispatch is by path only.
// State lives in memory; staff-side steps that no app screen does are public methods here.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

public final class StandInServer {

    /**
     * App key and secret the gateway accepts unless changed (setAppCredentials, or the system
     * properties standin.app_key / standin.app_secret): the app's StaticPath.app_key/app_secret.
     */
    public static final String DEFAULT_APP_KEY = "10001";
    public static final String DEFAULT_APP_SECRET = "brineren-dev-secret";
    public static final String GATEWAY_PATH = "/opengw/router/rest.htm";

    /** One gateway method: returns the payload put next to success/result_code/result_code_msg. */
    public interface Op {
        Map<String, Object> handle(Gw call) throws Gw.Fail;
    }

    /** Which calls need a session token: SESSION needs a live one; OPTIONAL refuses only a stale one; PUBLIC ignores it. */
    public enum Access { PUBLIC, SESSION, OPTIONAL }

    /** A non-gateway endpoint. */
    public interface Endpoint {
        Reply handle(Req req) throws IOException;
    }

    /** A plain HTTP request as an endpoint sees it (parameters from query and body, leniently decoded). */
    public static final class Req {
        public final String method, path, rawQuery;
        public final byte[] body;
        public final Headers headers;
        public final Map<String, String> params;

        Req(String method, String path, String rawQuery, byte[] body, Headers headers, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.body = body;
            this.headers = headers;
            this.params = params;
        }

        /** First non-blank value among the given parameter names. */
        public String any(String... keys) {
            return Gw.any(params, keys);
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object tree) {
            return new Reply(200, "application/json;charset=UTF-8", Json.write(tree).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Reg {
        final Access access;
        final Op op;

        Reg(Access access, Op op) {
            this.access = access;
            this.op = op;
        }
    }

    private static final class Route {
        final Predicate<Req> path;
        final Endpoint endpoint;

        Route(Predicate<Req> path, Endpoint endpoint) {
            this.path = path;
            this.endpoint = endpoint;
        }
    }

    /** Keys Get2ApiImpl URL-encodes in its GET queries; every other value goes raw. */
    private static final Set<String> GET2_ENCODED = Set.of("timestamp", "ipos_json", "order_detail_json", "passengers",
            "segments", "pay_detail_json", "bill_query_json", "arrival_date", "departure_date", "gmt_start", "gmt_end",
            "date_time", "img_json", "pictures");
    /** Keys that never enter the signature (the signature itself and attached file data). */
    private static final Set<String> UNSIGNED = Set.of("sign", "file", "head_img", "id_img");

    final Model.State st = new Model.State();
    private final Map<String, Reg> ops = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private volatile String appKey = System.getProperty("standin.app_key", DEFAULT_APP_KEY);
    private volatile String appSecret = System.getProperty("standin.app_secret", DEFAULT_APP_SECRET);
    private HttpServer http;
    private boolean followAppClock;

    private StandInServer() {
        UserOps.register(this);
        DeviceOps.register(this);
        CardOps.register(this);
        OrderOps.register(this);
        LifeOps.register(this);
        TicketOps.register(this);
        HyjrOps.register(this);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1 (ephemeral port) and points http.proxyHost/http.proxyPort at it. */
    public static StandInServer start() {
        return start(0);
    }

    /** Same as {@link #start()} on a chosen port (0 = ephemeral). */
    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen", e);
        }
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        s.http.createContext("/", s::serve);
        s.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Manual run: starts and stays up. Optional arguments create a member: phone password [name idNo]. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 && args[0].matches("\\d{2,5}") ? Integer.parseInt(args[0]) : 0);
        int a = args.length > 0 && args[0].matches("\\d{2,5}") ? 1 : 0;
        if (args.length >= a + 2) {
            long id = args.length >= a + 4 ? s.createMember(args[a], args[a + 1], null, args[a + 2], args[a + 3])
                    : s.createMember(args[a], args[a + 1]);
            System.out.println("[standin] member " + id + " phone " + args[a]);
        }
        System.out.println("[standin] listening on 127.0.0.1:" + s.port()
                + "  (use as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ registry (for the Ops classes)

    public void register(String method, Access access, Op op) {
        ops.put(method, new Reg(access, op));
    }

    /** Registers an endpoint for an exact path, or for every path ending in it when path starts with '*'. */
    public void route(String path, Endpoint e) {
        Predicate<Req> p = path.startsWith("*") ? x -> x.path.endsWith(path.substring(1)) : x -> x.path.equals(path);
        routes.add(new Route(p, e));
    }

    /** Registers an endpoint for the requests the test accepts (checked in registration order, before object storage). */
    public void route(Predicate<Req> test, Endpoint e) {
        routes.add(new Route(test, e));
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            path = path == null || path.isEmpty() ? "/" : pct(fixLatin1(path), false);
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            String m = ex.getRequestMethod().toUpperCase();
            Reply r;
            if (path.endsWith(GATEWAY_PATH)) {
                r = gateway(rawQuery, body, ex.getRequestHeaders());
            } else {
                Req req = new Req(m, path, rawQuery, body, ex.getRequestHeaders(), plainParams(rawQuery, body, ex.getRequestHeaders()));
                r = null;
                synchronized (this) {
                    for (Route rt : routes) {
                        if (rt.path.test(req)) {
                            r = rt.endpoint.handle(req);
                            break;
                        }
                    }
                }
                if (r == null) r = objects(req);
            }
            if (r == null) r = new Reply(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (m.equals("HEAD") || r.body.length == 0) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length);
                ex.getResponseBody().write(r.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Object storage: PUT stores the body by path, GET/HEAD serve it, DELETE removes it. */
    private Reply objects(Req req) {
        synchronized (this) {
            switch (req.method) {
                case "PUT":
                    st.putObject(req.path, req.body, req.headers.getFirst("Content-Type"));
                    return new Reply(200, "text/plain", new byte[0]);
                case "GET":
                case "HEAD": {
                    byte[] b = st.objects.get(req.path);
                    return b == null ? null : new Reply(200, st.objectTypes.get(req.path), b);
                }
                case "DELETE":
                    st.objects.remove(req.path);
                    st.objectTypes.remove(req.path);
                    return new Reply(204, "text/plain", new byte[0]);
                default:
                    return null;
            }
        }
    }

    private Reply gateway(String rawQuery, byte[] bodyBytes, Headers headers) {
        String q = rawQuery == null ? "" : fixLatin1(rawQuery);
        String body = new String(bodyBytes, StandardCharsets.UTF_8);
        boolean formType = String.valueOf(headers.getFirst("Content-Type")).contains("x-www-form-urlencoded");
        // The app's three request builders encode differently; try each reading and keep the one whose signature holds.
        List<Map<String, String>> candidates = new ArrayList<>();
        int[] qModes = q.isEmpty() ? new int[]{NONE} : new int[]{MIXED, FORM, RAW};
        int[] bModes = body.isEmpty() ? new int[]{NONE} : formType ? new int[]{FORM, RAW} : new int[]{RAW, FORM};
        for (int qm : qModes) {
            for (int bm : bModes) {
                Map<String, String> p = new LinkedHashMap<>();
                if (qm != NONE) p.putAll(pairs(q, qm));
                if (bm != NONE) p.putAll(pairs(body, bm));
                if (!candidates.contains(p)) candidates.add(p);
            }
        }
        Map<String, String> params = candidates.get(0);
        String method = params.getOrDefault("method", "").trim();
        if (method.isEmpty()) {
            return Reply.json(Json.obj("error_response", fail(Gw.MISSING_SYS, "缺少方法名参数method")));
        }
        Reg reg = ops.get(method);
        if (reg == null) return envelope(method, params, fail(Gw.NO_METHOD, "不存在的方法名:" + method));
        for (String k : new String[]{"app_key", "timestamp", "sign", "sign_method", "v"}) {
            if (params.getOrDefault(k, "").trim().isEmpty()) {
                return envelope(method, params, fail(Gw.MISSING_SYS, "缺少系统参数:" + k));
            }
        }
        if (!appKey.equals(params.get("app_key"))) return envelope(method, params, fail(Gw.BAD_APP, "无效的App Key"));
        if (!"md5".equalsIgnoreCase(params.get("sign_method"))) {
            return envelope(method, params, fail(Gw.BAD_SIGN, "不支持的签名方法"));
        }
        Map<String, String> signed = null;
        for (Map<String, String> c : candidates) {
            if (c.getOrDefault("sign", "").equals(sign(c))) {
                signed = c;
                break;
            }
        }
        if (signed == null) return envelope(method, params, fail(Gw.BAD_SIGN, "签名无效"));
        params = signed;
        synchronized (this) {
            if (followAppClock) {
                try {
                    long t = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(params.get("timestamp").trim()).getTime();
                    long offset = t - System.currentTimeMillis();
                    st.clock = () -> System.currentTimeMillis() + offset;
                } catch (java.text.ParseException ignored) {
                    // keep the current clock
                }
            }
            String token = params.getOrDefault("access_token", "").trim();
            Model.Member member = null;
            if (reg.access != Access.PUBLIC && !token.isEmpty()) {
                Model.Session s = st.sessions.get(token);
                if (s != null && s.expires < st.now()) {
                    st.sessions.remove(token);
                    s = null;
                }
                if (s == null) return envelope(method, params, fail(Gw.SESSION, "登录已失效,请重新登录"));
                member = st.members.get(s.memberId);
            }
            if (reg.access == Access.SESSION && member == null) {
                return envelope(method, params, fail(Gw.SESSION, "登录已失效,请重新登录"));
            }
            Gw call = new Gw(this, st, method, Collections.unmodifiableMap(params), member, token);
            try {
                Map<String, Object> payload = reg.op.handle(call);
                Map<String, Object> res = Json.obj("success", Boolean.TRUE, "result_code", "00", "result_code_msg", "成功");
                if (payload != null) res.putAll(payload);
                return envelope(method, params, res);
            } catch (Gw.Fail f) {
                return envelope(method, params, fail(f.code, f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return envelope(method, params, fail(50, "系统繁忙,请稍后再试"));
            }
        }
    }

    private static Map<String, Object> fail(int code, String msg) {
        return Json.obj("success", Boolean.FALSE, "result_code", String.valueOf(code), "result_code_msg", msg);
    }

    /** {"<method with . → _>_response": body}, plus the envelope quirks the app's parsers expect. */
    private Reply envelope(String method, Map<String, String> params, Map<String, Object> body) {
        boolean ok = Boolean.TRUE.equals(body.get("success"));
        if (!ok && method.equals("yumei.trade.order.pay") && "PAY_UNIFYPAY".equals(params.get("pay_channel"))) {
            // BankCardPayActivity drops 5 characters and reads the rest as JSON {respDesc}.
            String code = String.valueOf(body.get("result_code"));
            body.put("result_code_msg", String.format("U%04d", Integer.parseInt(code))
                    + Json.write(Json.obj("respDesc", body.get("result_code_msg"))));
        }
        Map<String, Object> root = Json.obj(method.replace('.', '_') + "_response", body);
        if (method.equals("user.register.send.sms")) root.put("yumei_user_register_response", body);
        return Reply.json(root);
    }

    /** Upper-case MD5 of secret + sorted key/value pairs (signature and file keys left out) + secret. */
    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder(appSecret);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!UNSIGNED.contains(e.getKey())) sb.append(e.getKey()).append(e.getValue());
        }
        sb.append(appSecret);
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ parameter decoding

    private static final int NONE = 0, RAW = 1, FORM = 2, PCT = 3, MIXED = 4;

    private static Map<String, String> pairs(String s, int mode) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            k = mode == RAW ? k : pct(k, mode == FORM);
            switch (mode) {
                case FORM: v = pct(v, true); break;
                case PCT: v = pct(v, false); break;
                case MIXED: v = pct(v, GET2_ENCODED.contains(k)); break;
                default: break;
            }
            m.put(k, v);
        }
        return m;
    }

    /** Parameters of a non-gateway call: query and body (form, raw k=v or a JSON object). */
    private static Map<String, String> plainParams(String rawQuery, byte[] body, Headers h) {
        Map<String, String> p = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) p.putAll(pairs(fixLatin1(rawQuery), FORM));
        String b = new String(body, StandardCharsets.UTF_8).trim();
        if (b.startsWith("{")) {
            Map<String, Object> j = Json.parseObject(b);
            if (j != null) for (Map.Entry<String, Object> e : j.entrySet()) p.put(e.getKey(), Json.s(j, e.getKey()));
        } else if (!b.isEmpty()) {
            boolean form = String.valueOf(h.getFirst("Content-Type")).contains("x-www-form-urlencoded");
            p.putAll(pairs(b, form ? FORM : PCT));
        }
        return p;
    }

    /** Percent-decoding into UTF-8; malformed escapes stay as they are. */
    static String pct(String s, boolean plusIsSpace) {
        if (s.indexOf('%') < 0 && !(plusIsSpace && s.indexOf('+') >= 0)) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Request lines with raw UTF-8 bytes arrive as Latin-1 characters; turn them back into text. */
    private static String fixLatin1(String s) {
        boolean high = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xFF) return s;
            if (c >= 0x80) high = true;
        }
        return high ? new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : s;
    }

    // ------------------------------------------------------------------ configuration

    public synchronized void setAppCredentials(String key, String secret) {
        this.appKey = key;
        this.appSecret = secret;
    }

    public String appKey() {
        return appKey;
    }

    /**
     * From now on the server's clock follows the app's: each gateway call's timestamp sets it
     * (useful under Robolectric, whose app-side clock is not the wall clock).
     */
    public synchronized void followAppClock() {
        followAppClock = true;
    }

    // ------------------------------------------------------------------ staff-side steps

    /** An active member with only a phone and login password (pay password = login password). Returns the member id. */
    public synchronized long createMember(String phone, String loginPassword) {
        if (st.find(phone) != null) throw new IllegalArgumentException("phone already registered: " + phone);
        Model.Member m = st.newMember(phone, loginPassword);
        m.active = true;
        return m.id;
    }

    /** An active member; with name and ID number given, real-name verification is already approved. */
    public synchronized long createMember(String phone, String loginPassword, String payPassword, String name, String idNo) {
        long id = createMember(phone, loginPassword);
        Model.Member m = st.members.get(id);
        if (payPassword != null) m.payPwd = payPassword;
        if (name != null && idNo != null) {
            m.name = name;
            m.idNo = idNo.trim().toUpperCase();
            m.realState = 4;
        }
        return id;
    }

    /** Binds an approved settlement card (bank name from its BIN; holder = the member's name). */
    public synchronized void setBankCard(String member, String cardNo, String branchCode) {
        Model.Member m = must(member);
        Data.Bin bin = Data.bin(cardNo);
        m.cardNo = Gw.digitsOnly(cardNo);
        m.cardHolder = m.name;
        m.bankName = bin == null ? "" : bin.bankName;
        m.branchCode = branchCode == null ? "" : branchCode;
        m.cardState = 4;
    }

    public synchronized void setBalance(String member, String balanceYuan, String toCashYuan) {
        Model.Member m = must(member);
        m.balance = yuanToCents(balanceYuan);
        m.toCash = Math.min(m.balance, yuanToCents(toCashYuan));
    }

    /** Binds a card reader (KSN) to the member as staff would; returns its term_mac. */
    public synchronized String bindDevice(String member, String ksn) {
        Model.Member m = must(member);
        Model.Device d = st.devices.get(ksn);
        if (d != null && d.memberId != m.id) throw new IllegalStateException("device bound to another member");
        if (d == null) d = DeviceOps.bind(st, m, ksn, "IPOS", false);
        return d.termMac;
    }

    /**
     * The member has entered the referrer's referral code (what the app's virtual-terminal screen
     * sends): referrer set and a virtual terminal given, which login then reports. Returns its term id.
     */
    public synchronized String bindVirtualDevice(String member, String referrer) {
        Model.Member m = must(member), ref = must(referrer);
        if (ref == m) throw new IllegalArgumentException("a member cannot refer itself");
        return DeviceOps.refer(st, m, ref).termId;
    }

    /** The newest SMS code "sent" to the phone (any purpose), or null. */
    public synchronized String smsCodeFor(String phone) {
        Model.Sms s = st.lastSms(phone, null);
        return s == null ? null : s.code;
    }

    public synchronized void approveRealName(long memberId) {
        Model.Member m = mustId(memberId);
        m.realState = 4;
        m.realMemo = "";
    }

    public synchronized void rejectRealName(long memberId, String memo) {
        Model.Member m = mustId(memberId);
        m.realState = 3;
        m.realMemo = memo == null ? "" : memo;
    }

    public synchronized void approveBankCard(long memberId) {
        Model.Member m = mustId(memberId);
        if (m.cardNo.isEmpty()) throw new IllegalStateException("no settlement card submitted");
        m.cardState = 4;
    }

    /** The settlement card is refused (memo: the reason staff note; the app shows none for a card). */
    public synchronized void rejectBankCard(long memberId, String memo) {
        mustId(memberId).cardState = 3;
    }

    /** Approves a credit card's UnionPay authentication that went to manual review (or records it as done). */
    public synchronized void approveCardAuth(long memberId, String cardNo) {
        Model.Member m = mustId(memberId);
        Model.CardAuth a = CardOps.auth(m, cardNo);
        if (a == null) {
            a = new Model.CardAuth();
            a.cardNo = cardNo;
            m.cardAuths.add(a);
        }
        a.status = 4;
    }

    /** Rejects one picture (property 801..804) of a T0 credit card; the card becomes rejected. */
    public synchronized void rejectT0CardPicture(String cardId, String property, String memo) {
        Model.T0Card c = CardOps.t0Card(st, cardId);
        if (c == null) throw new IllegalArgumentException("no such card: " + cardId);
        for (Model.Picture p : c.pictures) {
            if (p.property.equals(property)) {
                p.status = 3;
                p.memo = memo == null ? "" : memo;
            }
        }
        c.status = 3;
    }

    /** Rejects one picture of a fast withdrawal (slot id_front, id_opposite, ccr_front or head); status 6. */
    public synchronized void rejectFastWithdrawImage(String orderNo, String slot, String memo) {
        Model.Withdraw w = st.withdraws.get(orderNo);
        if (w == null) throw new IllegalArgumentException("no such withdrawal: " + orderNo);
        Model.Picture p = w.images.get(slot);
        if (p == null) throw new IllegalArgumentException("no such picture slot: " + slot);
        p.status = 3;
        p.memo = memo == null ? "" : memo;
        w.status = 6;
        w.memo = p.memo;
    }

    /**
     * A collection the member took at that time ("yyyy-MM-dd HH:mm:ss", null = now): a card payment (1001/10011) or
     * a QR collection (200xx/300xx). Paid ones credit the balance and the statement at that time. Returns the trade number.
     */
    public synchronized String addOrder(String member, String bizCode, String amountYuan, boolean paid, String time) {
        Model.Member m = must(member);
        Data.Product p = Data.PRODUCTS.get(bizCode);
        if (p == null || !(p.kind == Data.Kind.RECHARGE || p.kind == Data.Kind.QR)) {
            throw new IllegalArgumentException("not a collection product: " + bizCode);
        }
        LongSupplier clock = st.clock;
        try {
            long t = time == null ? st.now() : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            st.clock = () -> t;
            Model.Order o = OrderOps.newOrder(st, m, p, yuanToCents(amountYuan), "", p.name + "-" + m.id);
            if (paid) {
                o.status = 1;
                o.channel = p.kind == Data.Kind.RECHARGE ? "PAY_IPOS" : "QRCODE";
                OrderOps.settle(st, m, o, p, o.channel);
            }
            return o.tradeNo;
        } catch (java.text.ParseException | Gw.Fail e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            st.clock = clock;
        }
    }

    /** The payer scanned and paid a QR-code order: order succeeds, the member is credited. False if not a pending QR order. */
    public synchronized boolean markQrOrderPaid(String tradeNo) {
        return OrderOps.qrPaid(st, tradeNo);
    }

    public synchronized void pushNotice(String title, String content) {
        Model.Notice n = new Model.Notice();
        n.title = title;
        n.content = content;
        n.time = st.now();
        st.notices.add(n);
    }

    public synchronized void setAppVersion(String version, String downloadUrl, String memo, boolean enforce) {
        st.appVersion = version;
        st.appDownloadUrl = downloadUrl;
        st.appMemo = memo == null ? "" : memo;
        st.appEnforce = enforce;
    }

    /** A release as setAppVersion, with its package file served (GET) at the path of downloadUrl. */
    public synchronized void publishApp(String version, String downloadUrl, String memo, boolean enforce, byte[] apk) {
        setAppVersion(version, downloadUrl, memo, enforce);
        st.putObject(java.net.URI.create(downloadUrl).getPath(), apk.clone(), "application/vnd.android.package-archive");
    }

    /** What the card's bank knows: four-element checks must match it, balance inquiries read it. */
    public synchronized void addBankRecord(String cardNo, String name, String idNo, String phone, String balanceYuan) {
        Model.BankRecord r = new Model.BankRecord();
        r.cardNo = Gw.digitsOnly(cardNo);
        r.name = name;
        r.idNo = idNo == null ? "" : idNo.trim().toUpperCase();
        r.phone = phone;
        r.balance = balanceYuan == null ? 0 : yuanToCents(balanceYuan);
        st.bankRecords.put(r.cardNo, r);
    }

    /** The balance (yuan) the card's bank holds for it, or null when it knows no such card. */
    public synchronized String bankBalance(String cardNo) {
        Model.BankRecord r = st.bankRecords.get(Gw.digitsOnly(cardNo));
        return r == null ? null : Gw.yuan(r.balance);
    }

    /** An unpaid utility bill (company code from the EBPP list, e.g. BJDL01). */
    public synchronized void addUtilityBill(String companyCode, String billKey, String userName, String amountYuan, String month) {
        LifeOps.addBill(st, companyCode, billKey, userName, yuanToCents(amountYuan), month);
    }

    /** The code shown in the check-code picture issued for uniqu_key, or null. */
    public synchronized String ebppCheckCode(String uniquKey) {
        return st.captchas.get(uniquKey);
    }

    /** How many live sessions (tokens from login) the member has. */
    public synchronized int sessionCount(String member) {
        Model.Member m = must(member);
        int n = 0;
        for (Model.Session s : st.sessions.values()) {
            if (s.memberId == m.id && s.expires > st.now()) n++;
        }
        return n;
    }

    /** Drops every session of the member (its next call gets code 29). */
    public synchronized void expireSessions(long memberId) {
        st.sessions.values().removeIf(s -> s.memberId == memberId);
    }

    private Model.Member must(String member) {
        Model.Member m = st.find(member);
        if (m == null) throw new IllegalArgumentException("no such member: " + member);
        return m;
    }

    private Model.Member mustId(long id) {
        Model.Member m = st.members.get(id);
        if (m == null) throw new IllegalArgumentException("no such member: " + id);
        return m;
    }

    private static long yuanToCents(String yuan) {
        return new java.math.BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
    }

    // ------------------------------------------------------------------ views for assertions

    public static final class DeviceView {
        public final String termId, type;
        public final boolean virtual;

        DeviceView(Model.Device d) {
            termId = d.termId;
            type = d.type;
            virtual = d.virtual;
        }
    }

    public static final class CardView {
        public final String id, cardNo;
        public final int status;

        CardView(String id, String cardNo, int status) {
            this.id = id;
            this.cardNo = cardNo;
            this.status = status;
        }
    }

    public static final class MemberView {
        public final long id;
        public final String name, idNo, loginPassword, payPassword, inviteCode;
        public final boolean active;
        public final int realNameState, bankCardState;
        public final String cardNo, cardHolder, bankName, branchCode;
        /** Pictures of the real-name submission (holding the ID card, the ID card) and of a card under manual review. */
        public final String headImageUrl, idImageUrl, cardImageUrl;
        /** Yuan with two decimals. */
        public final String balance, toCash;
        public final long balanceCents;
        public final Long referrerId;
        public final List<DeviceView> devices = new ArrayList<>();
        /** Quick-pay cards (status 4), T0 credit cards (1 review, 2 ok, 3 rejected), UnionPay authentications (2/3/4). */
        public final List<CardView> quickCards = new ArrayList<>(), t0Cards = new ArrayList<>(), cardAuths = new ArrayList<>();

        MemberView(Model.Member m) {
            id = m.id;
            name = m.name;
            idNo = m.idNo;
            loginPassword = m.loginPwd;
            payPassword = m.payPwd;
            inviteCode = m.inviteCode;
            active = m.active;
            realNameState = m.realState;
            bankCardState = m.cardState;
            cardNo = m.cardNo;
            cardHolder = m.cardHolder;
            bankName = m.bankName;
            branchCode = m.branchCode;
            headImageUrl = m.headUrl;
            idImageUrl = m.idImgUrl;
            cardImageUrl = m.cardImgUrl;
            balance = Gw.yuan(m.balance);
            toCash = Gw.yuan(m.toCash);
            balanceCents = m.balance;
            referrerId = m.referrerId;
            for (Model.Device d : m.devices) devices.add(new DeviceView(d));
            for (Model.QuickCard c : m.quickCards) quickCards.add(new CardView(c.id, c.cardNo, 4));
            for (Model.T0Card c : m.t0Cards) t0Cards.add(new CardView(c.cardId, c.cardNo, c.status));
            for (Model.CardAuth a : m.cardAuths) cardAuths.add(new CardView("", a.cardNo, a.status));
        }
    }

    public static final class OrderView {
        public final String tradeNo, bizCode, channel, amount;
        public final long amountCents;
        /** 0 unpaid, 1 success, 2 failed. */
        public final int status;
        public final Map<String, Object> detail;

        OrderView(Model.Order o) {
            tradeNo = o.tradeNo;
            bizCode = o.biz;
            channel = o.channel;
            status = o.status;
            amount = Gw.yuan(o.amount);
            amountCents = o.amount;
            detail = Collections.unmodifiableMap(new LinkedHashMap<>(o.detail));
        }
    }

    public static final class WithdrawView {
        public final String orderNo, tradeNo, amount, arrive, cardNo;
        /** 0 unpaid, 1 review, 2 awaiting transfer, 3 done, 4 failed, 5 refunding, 6 rejected. */
        public final int status;

        WithdrawView(Model.Withdraw w) {
            orderNo = w.orderNo;
            tradeNo = w.tradeNo;
            amount = Gw.yuan(w.amount);
            arrive = Gw.yuan(w.amount - w.fee);
            cardNo = w.cardNo;
            status = w.status;
        }
    }

    /** Member by id or phone, or null. */
    public synchronized MemberView member(String idOrPhone) {
        Model.Member m = st.find(idOrPhone);
        return m == null ? null : new MemberView(m);
    }

    /** The member's orders, oldest first. */
    public synchronized List<OrderView> orders(String idOrPhone) {
        Model.Member m = must(idOrPhone);
        List<OrderView> l = new ArrayList<>();
        for (Model.Order o : st.orders.values()) if (o.memberId == m.id) l.add(new OrderView(o));
        return l;
    }

    public synchronized OrderView order(String tradeNo) {
        Model.Order o = st.orders.get(tradeNo);
        return o == null ? null : new OrderView(o);
    }

    public synchronized List<DeviceView> devices(String idOrPhone) {
        return new MemberView(must(idOrPhone)).devices;
    }

    public synchronized List<WithdrawView> withdraws(String idOrPhone) {
        Model.Member m = must(idOrPhone);
        List<WithdrawView> l = new ArrayList<>();
        for (Model.Withdraw w : st.withdraws.values()) if (w.memberId == m.id) l.add(new WithdrawView(w));
        return l;
    }

    /** Bytes stored at a path (object PUTs, uploaded pictures, signatures), or null. */
    public synchronized byte[] storedObject(String path) {
        byte[] b = st.objects.get(path);
        return b == null ? null : b.clone();
    }

    public synchronized List<String> storedPaths() {
        return new ArrayList<>(st.objects.keySet());
    }

    /** Fields of a Hyjr settlement account by outMemeberNo, or null. */
    public synchronized Map<String, String> hyjrAccount(String outMemberNo) {
        Map<String, String> a = st.hyjr.get(outMemberNo);
        return a == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(a));
    }
}

// Stand-in for the app's backend (loopback test server): one gateway call (its parameters and
// session), the failure type with the answer codes, and the shared checks of phone numbers, ID
// numbers, card numbers and amounts.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Context of one router-gateway call, handed to each operation. */
public final class Gw {
    // result_code values of failures (numeric strings on the wire).
    public static final int MISSING_SYS = 20;
    public static final int NO_METHOD = 21;
    public static final int BAD_APP = 22;
    public static final int BAD_SIGN = 25;
    public static final int MISSING = 27;
    public static final int SESSION = 29;
    public static final int BAD_PARAM = 40;
    public static final int NOT_FOUND = 41;
    public static final int STATE = 42;
    public static final int BAD_PWD = 43;
    public static final int BAD_SMS = 44;
    public static final int FUNDS = 45;
    public static final int LIMIT = 46;
    public static final int SECURITY = 47;
    public static final int NOT_OPEN = 48;
    public static final int UNION_AUTH = 811;

    /** A refused call: result_code and the text the app shows. */
    public static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    public final StandInServer server;
    final Model.State st;
    public final String method;
    public final Map<String, String> params;
    final Model.Member member;
    public final String token;

    Gw(StandInServer server, Model.State st, String method, Map<String, String> params, Model.Member member, String token) {
        this.server = server;
        this.st = st;
        this.method = method;
        this.params = params;
        this.member = member;
        this.token = token;
    }

    /** Payload map for a successful answer. */
    public static Map<String, Object> ok() {
        return new LinkedHashMap<>();
    }

    /** The session's member; 29 when the call carries no valid token. */
    Model.Member me() throws Fail {
        if (member == null) throw new Fail(SESSION, "登录已失效,请重新登录");
        return member;
    }

    /** Parameter value, "" when absent. */
    public String p(String k) {
        String v = params.get(k);
        return v == null ? "" : v;
    }

    /** First non-blank of several parameter names (for endpoints whose field names vary). */
    public String any(String... keys) {
        return any(params, keys);
    }

    /** First non-blank value (trimmed, not the text "null") among the keys of params, else "". */
    static String any(Map<String, String> params, String... keys) {
        for (String k : keys) {
            String v = params.getOrDefault(k, "").trim();
            if (!v.isEmpty() && !v.equals("null")) return v;
        }
        return "";
    }

    /** Trimmed value that must be present (and not the text "null"). */
    public String req(String k) throws Fail {
        String v = any(k);
        if (v.isEmpty()) throw new Fail(MISSING, "缺少必要参数:" + k);
        return v;
    }

    /** A member-identifying parameter must name the session member when it is given. */
    void sameMember(String k) throws Fail {
        sameMember(me(), any(k));
    }

    /** A member-identifying value, when given, must be m's id or phone. */
    static void sameMember(Model.Member m, String v) throws Fail {
        if (!v.isEmpty() && !v.equals(String.valueOf(m.id)) && !v.equals(m.phone)) throw new Fail(SECURITY, "用户信息不一致");
    }

    long cents(String k) throws Fail {
        return toCents(req(k));
    }

    /** The requested page of rows ("page" from 1, "page_size" or dfltSize), its "paginator" put in res. */
    <T> List<T> page(List<T> all, int dfltSize, Map<String, Object> res) {
        int page = Math.max(1, intParam("page", 1)), size = Math.max(1, intParam("page_size", dfltSize));
        res.put("paginator", Json.obj("items", all.size(), "page_size", size, "page", page));
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + size)));
    }

    public int intParam(String k, int dflt) {
        try {
            return Integer.parseInt(p(k).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---- shared checks ----

    static long toCents(String yuan) throws Fail {
        try {
            BigDecimal b = new BigDecimal(yuan.trim());
            if (b.scale() > 2 || b.signum() <= 0) throw new Fail(BAD_PARAM, "金额格式错误");
            return b.movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Fail(BAD_PARAM, "金额格式错误");
        }
    }

    public static String yuan(long cents) {
        String sign = cents < 0 ? "-" : "";
        long a = Math.abs(cents);
        return sign + (a / 100) + "." + String.format("%02d", a % 100);
    }

    /** {"amount":"12.34","cent":"1234"}. */
    static Map<String, Object> money(long cents) {
        return Json.obj("amount", yuan(cents), "cent", String.valueOf(cents));
    }

    static boolean isMobile(String s) {
        return s != null && s.trim().matches("1[3-9]\\d{9}");
    }

    static void checkMobile(String s) throws Fail {
        if (!isMobile(s)) throw new Fail(BAD_PARAM, "手机号码格式不正确");
    }

    /** 18-digit resident ID with its check character, or the old 15-digit form. */
    static boolean isIdNo(String s) {
        if (s == null) return false;
        String id = s.trim().toUpperCase();
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static void checkIdNo(String s) throws Fail {
        if (!isIdNo(s)) throw new Fail(BAD_PARAM, "身份证号码格式不正确");
    }

    static String digitsOnly(String s) {
        return s == null ? "" : s.replaceAll("[\\s-]", "");
    }

    static boolean luhn(String s) {
        String d = digitsOnly(s);
        if (!d.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean dbl = false;
        for (int i = d.length() - 1; i >= 0; i--) {
            int n = d.charAt(i) - '0';
            if (dbl) {
                n *= 2;
                if (n > 9) n -= 9;
            }
            sum += n;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** A full card number the bank network would accept: digits, Luhn, a known BIN. Returns the BIN row. */
    static Data.Bin checkCard(String cardNo) throws Fail {
        String d = digitsOnly(cardNo);
        if (!luhn(d)) throw new Fail(BAD_PARAM, "银行卡号无效");
        Data.Bin bin = Data.bin(d);
        if (bin == null) throw new Fail(BAD_PARAM, "暂不支持该银行卡");
        return bin;
    }

    /**
     * True when mask (a full number or a masked PAN such as 622588******1234, spaces ignored)
     * names the card: same length, and every digit of the mask equals the card's digit there.
     */
    static boolean cardMatches(String mask, String cardNo) {
        String m = digitsOnly(mask);
        String c = digitsOnly(cardNo);
        if (m.isEmpty() || c.isEmpty() || m.length() != c.length()) return false;
        int known = 0;
        for (int i = 0; i < m.length(); i++) {
            char x = m.charAt(i);
            if (Character.isDigit(x)) {
                if (x != c.charAt(i)) return false;
                known++;
            }
        }
        return known >= 8;
    }

    /** True when a and b (each a full number or a masked PAN) can name the same card. */
    static boolean sameCard(String a, String b) {
        return cardMatches(a, b) || cardMatches(b, a);
    }

    static String maskCard(String cardNo) {
        String d = digitsOnly(cardNo);
        if (d.length() < 10) return d;
        return d.substring(0, 6) + "*".repeat(d.length() - 10) + d.substring(d.length() - 4);
    }

    static String maskName(String name) {
        if (name == null || name.isEmpty()) return "";
        return "*".repeat(name.length() - 1) + name.charAt(name.length() - 1);
    }

    /** "男"/"女" from the ID number, "" when unknown. */
    static String sexOf(String idNo) {
        String id = idNo == null ? "" : idNo.trim();
        char c = id.length() == 18 ? id.charAt(16) : id.length() == 15 ? id.charAt(14) : 'x';
        if (!Character.isDigit(c)) return "";
        return (c - '0') % 2 == 1 ? "男" : "女";
    }
}

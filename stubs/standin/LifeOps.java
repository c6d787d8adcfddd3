// Stand-in for the app's backend (loopback test server): life services — utility bills (EBPP
// regions, companies, check-code picture, bill look-up and bill orders), phone top-up and
// prepaid-card orders, notices and the app version check.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Access;

final class LifeOps {
    private LifeOps() {
    }

    static final String CHECK_CODE_PATH = "/ebpp/checkcode/";

    static void register(StandInServer s) {
        s.register("yumei.ebpp.province.get", Access.PUBLIC, LifeOps::provinces);
        s.register("yumei.ebpp.city.get", Access.PUBLIC, LifeOps::cities);
        s.register("yumei.ebpp.company.get", Access.PUBLIC, LifeOps::companies);
        s.register("yumei.ebpp.company.fare.get", Access.PUBLIC, LifeOps::fares);
        s.register("yumei.ebpp.bill.get", Access.OPTIONAL, LifeOps::bills);
        s.register("yumei.ebpp.bill.order.add", Access.SESSION, LifeOps::billOrder);
        s.register("yumei.recharge.phone.order.create", Access.SESSION, LifeOps::phoneOrder);
        s.register("yumei.prepaidcard.order.create", Access.SESSION, LifeOps::prepaidOrder);
        s.register("yumei.app.notice.get", Access.PUBLIC, LifeOps::notices);
        s.register("yumei.terminal.client.update.check", Access.PUBLIC, LifeOps::updateCheck);
        s.route(req -> req.path.startsWith(CHECK_CODE_PATH), req -> {
            String key = req.path.substring(CHECK_CODE_PATH.length()).replaceAll("\\.png$", "");
            String code = s.st.captchas.get(key);
            return code == null ? null : new StandInServer.Reply(200, "image/png", Png.digits(code));
        });
    }

    static void addBill(Model.State st, String company, String key, String user, long cents, String month) {
        if (Data.company(company) == null) throw new IllegalArgumentException("no such company: " + company);
        Model.Bill b = new Model.Bill();
        b.company = company;
        b.billKey = key;
        b.userName = user;
        b.amount = cents;
        b.date = month;
        st.bills.add(b);
    }

    private static String bizType(Gw c) throws Gw.Fail {
        String t = c.req("biz_type");
        for (Data.Company x : Data.COMPANIES) if (x.bizType.equals(t)) return t;
        throw new Gw.Fail(Gw.BAD_PARAM, "不支持的缴费类型");
    }

    static Map<String, Object> provinces(Gw c) throws Gw.Fail {
        String t = bizType(c);
        List<Object> l = new ArrayList<>();
        for (Data.Company x : Data.COMPANIES) if (x.bizType.equals(t) && !l.contains(x.province)) l.add(x.province);
        Map<String, Object> r = Gw.ok();
        r.put("provinces", l);
        return r;
    }

    static Map<String, Object> cities(Gw c) throws Gw.Fail {
        String t = bizType(c), prov = c.req("province");
        List<Object> l = new ArrayList<>();
        for (Data.Company x : Data.COMPANIES) {
            if (x.bizType.equals(t) && x.province.equals(prov) && !l.contains(x.city)) l.add(x.city);
        }
        Map<String, Object> r = Gw.ok();
        r.put("citys", l);
        return r;
    }

    static Map<String, Object> companies(Gw c) throws Gw.Fail {
        String t = bizType(c), prov = c.req("province"), city = c.req("city");
        List<Object> l = new ArrayList<>();
        for (Data.Company x : Data.COMPANIES) {
            if (x.bizType.equals(t) && x.province.equals(prov) && x.city.equals(city)) l.add(x.code + "=" + x.name);
        }
        Map<String, Object> r = Gw.ok();
        r.put("companys", l);
        return r;
    }

    private static Data.Company company(Gw c, String key) throws Gw.Fail {
        Data.Company co = Data.company(c.req(key));
        if (co == null) throw new Gw.Fail(Gw.NOT_FOUND, "缴费单位不存在");
        String t = c.p("biz_type").trim();
        if (!t.isEmpty() && !t.equals("JF") && !t.equals(co.bizType)) throw new Gw.Fail(Gw.BAD_PARAM, "缴费单位与缴费类型不符");
        return co;
    }

    private static String newCheckCode(Model.State st, String key) {
        String code = st.digits(4);
        st.captchas.put(key, code);
        return code;
    }

    /** Input fields for the company and a fresh check-code picture for this uniqu_key. */
    static Map<String, Object> fares(Gw c) throws Gw.Fail {
        company(c, "company");
        String key = c.req("uniqu_key").replaceAll("[^0-9A-Za-z_-]", "");
        if (key.isEmpty()) throw new Gw.Fail(Gw.BAD_PARAM, "uniqu_key无效");
        newCheckCode(c.st, key);
        Map<String, Object> r = Gw.ok();
        r.put("check_code_url", "http://ebpp.example" + CHECK_CODE_PATH + key + ".png");
        r.put("fares", List.of(Json.obj("label", "户号", "name", "bill_key", "type", "text")));
        return r;
    }

    private static List<Model.Bill> unpaid(Model.State st, String company, String key) {
        List<Model.Bill> l = new ArrayList<>();
        for (Model.Bill b : st.bills) if (!b.paid && b.company.equals(company) && b.billKey.equals(key)) l.add(b);
        return l;
    }

    static Map<String, Object> bills(Gw c) throws Gw.Fail {
        Data.Company co = company(c, "company");
        String key = c.req("uniqu_key").replaceAll("[^0-9A-Za-z_-]", "");
        String expected = c.st.captchas.get(key);
        String given = c.p("check_code").trim();
        if (expected == null) throw new Gw.Fail(Gw.STATE, "验证码已失效,请刷新");
        if (!expected.equalsIgnoreCase(given)) {
            newCheckCode(c.st, key);
            throw new Gw.Fail(Gw.BAD_SMS, "验证码错误");
        }
        newCheckCode(c.st, key); // a code serves one query; the next picture shows the new one
        if (!c.p("province").trim().isEmpty() && !c.p("province").trim().equals(co.province)
                || !c.p("city").trim().isEmpty() && !c.p("city").trim().equals(co.city)) {
            throw new Gw.Fail(Gw.BAD_PARAM, "缴费单位与所选地区不符");
        }
        String account = "";
        List<Object> fields = Json.parseArray(c.p("bill_query_json"));
        if (fields != null) {
            for (Object o : fields) {
                Map<String, Object> f = Json.asObject(o);
                if (account.isEmpty() || Json.s(f, "name").equals("bill_key")) account = Json.s(f, "value").trim();
            }
        }
        if (account.isEmpty() || account.equals("null")) throw new Gw.Fail(Gw.MISSING, "请输入户号");
        List<Model.Bill> l = unpaid(c.st, co.code, account);
        if (l.isEmpty()) throw new Gw.Fail(Gw.NOT_FOUND, "未查询到欠费账单");
        List<Object> rows = new ArrayList<>();
        for (Model.Bill b : l) {
            rows.add(Json.obj("amount", Gw.money(b.amount), "bill_key", b.billKey, "bill_user_name", b.userName, "bill_date", b.date));
        }
        Map<String, Object> r = Gw.ok();
        r.put("charge_bill", Json.obj("charge_inst_name", co.name, "biz_type", co.bizType, "city", co.city,
                "province", co.province, "bills", rows));
        return r;
    }

    static Map<String, Object> billOrder(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Data.Company co = company(c, "charge_inst");
        String key = c.req("bill_key");
        List<Model.Bill> l = unpaid(c.st, co.code, key);
        if (l.isEmpty()) throw new Gw.Fail(Gw.NOT_FOUND, "未查询到欠费账单");
        long total = 0;
        for (Model.Bill b : l) total += b.amount;
        long amount = c.cents("amount");
        if (amount != total) throw new Gw.Fail(Gw.BAD_PARAM, "缴费金额与账单金额不符");
        String user = c.p("bill_user_name").trim();
        if (!user.isEmpty() && !user.equals(l.get(0).userName)) throw new Gw.Fail(Gw.BAD_PARAM, "户名与账单不符");
        String phone = c.p("phone").trim();
        if (!phone.isEmpty() && !phone.equals("null")) Gw.checkMobile(phone);
        Model.Order o = OrderOps.purchase(c, m, "0002", amount, co.name + "-" + key,
                Json.obj("company", co.code, "bill_key", key, "phone", phone), () -> {
                    for (Model.Bill b : l) b.paid = true;
                });
        Map<String, Object> r = Gw.ok();
        r.put("trade_no", o.tradeNo);
        return r;
    }

    static final Set<Long> PHONE_FACE_VALUES = Set.of(1000L, 2000L, 3000L, 5000L, 10000L, 20000L, 30000L, 50000L);

    static Map<String, Object> phoneOrder(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        String phone = c.req("phone");
        Gw.checkMobile(phone);
        String op = Data.operator(phone);
        String[] ops = {"移动", "联通", "电信"};
        int want = c.intParam("operator", -1);
        if (op == null || want < 0 || want > 2 || !ops[want].equals(op)) throw new Gw.Fail(Gw.BAD_PARAM, "运营商与号码不符");
        long amount = c.cents("amount");
        if (!PHONE_FACE_VALUES.contains(amount)) throw new Gw.Fail(Gw.BAD_PARAM, "不支持的充值面额");
        Model.Order[] o = new Model.Order[1];
        o[0] = OrderOps.purchase(c, m, "0001", amount, "手机充值-" + phone,
                Json.obj("phone", phone, "operator", op, "mobile_area", c.p("mobile_area")),
                () -> o[0].detail.put("topped_up", "true"));
        Map<String, Object> r = Gw.ok();
        r.put("trade_no", o[0].tradeNo);
        return r;
    }

    static Map<String, Object> prepaidOrder(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        String name = c.req("name"), address = c.req("address"), phone = c.req("phone");
        Gw.checkMobile(phone);
        long amount = c.cents("amount");
        String feeText = c.p("fee").trim();
        long fee = feeText.isEmpty() || feeText.matches("0+(\\.0+)?") ? 0 : Gw.toCents(feeText);
        Model.Order[] o = new Model.Order[1];
        o[0] = OrderOps.purchase(c, m, "0006", amount + fee, "预付卡购买-" + name,
                Json.obj("name", name, "address", address, "phone", phone, "face", Gw.yuan(amount), "fee", Gw.yuan(fee)),
                () -> o[0].detail.put("shipped", "true"));
        Map<String, Object> r = Gw.ok();
        r.put("trade_no", o[0].tradeNo);
        return r;
    }

    static Map<String, Object> notices(Gw c) throws Gw.Fail {
        if (!c.server.appKey().equals(c.p("app_key"))) throw new Gw.Fail(Gw.BAD_APP, "无效的App Key");
        List<Object> l = new ArrayList<>();
        for (int i = c.st.notices.size() - 1; i >= 0; i--) {
            Model.Notice n = c.st.notices.get(i);
            l.add(Json.obj("title", n.title, "content", n.content, "gmt_create", c.st.fmt(n.time)));
        }
        Map<String, Object> r = Gw.ok();
        r.put("notices", l);
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> updateCheck(Gw c) throws Gw.Fail {
        if (!c.server.appKey().equals(c.p("app_key"))) throw new Gw.Fail(Gw.BAD_APP, "无效的App Key");
        boolean fin = compareVersions(c.req("version"), c.st.appVersion) >= 0;
        Map<String, Object> r = Gw.ok();
        r.put("final_version", c.st.appVersion);
        r.put("is_final_version", fin);
        r.put("is_enforce_update", !fin && c.st.appEnforce);
        r.put("download_url", fin ? "" : c.st.appDownloadUrl);
        r.put("memo", fin ? "" : c.st.appMemo);
        return r;
    }
}

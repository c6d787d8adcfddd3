// Stand-in for the app's backend (loopback test server): terminals — binding card readers (by
// KSN, also with an SMS activation code) and virtual terminals (by referral code), product
// amount limits, and balance inquiry through a bound reader.
package standin;

import java.util.Map;

import standin.StandInServer.Access;

/**
 * Serves four gateway methods, each registered with its access level. activate takes one of two
 * paths. With IIUV it sets the referrer and gives the member a virtual terminal; it rejects the
 * member's own code and a referrer chain that leads back to the member. Otherwise it binds reader
 * KSN pos_id to a member: either the one whose unused "device:"+ksn code came in login_user_id, or
 * the session member. bind records the device in st.devices and in the member's list with a
 * 16-character hex term_mac. activationCode must run first on the code path. terminal and reader
 * refuse devices owned by another member.
 */
final class DeviceOps {
    private DeviceOps() {
    }

    static void register(StandInServer s) {
        s.register("yumei.terminal.ipos.activation", Access.OPTIONAL, DeviceOps::activate);
        s.register("yumei.terminal.ipos.activation.code.get", Access.OPTIONAL, DeviceOps::activationCode);
        s.register("yumei.merchant.money.time.limit", Access.SESSION, DeviceOps::limit);
        s.register("yumei.trade.ipos.getbalance", Access.SESSION, DeviceOps::balance);
    }

    static Model.Device bind(Model.State st, Model.Member m, String termId, String type, boolean virtual) {
        Model.Device d = new Model.Device();
        d.termId = termId;
        d.termMac = st.hex(16);
        d.type = type;
        d.virtual = virtual;
        d.memberId = m.id;
        st.devices.put(termId, d);
        m.devices.add(d);
        return d;
    }

    /** The member takes ref as referrer and gets a virtual terminal (kept when it has one already). */
    static Model.Device refer(Model.State st, Model.Member m, Model.Member ref) {
        m.referrerId = ref.id;
        m.usedInviteCode = ref.inviteCode;
        Model.Device d = m.virtualDevice();
        if (d != null) return d;
        String id;
        do {
            id = "V" + st.digits(9);
        } while (st.devices.containsKey(id));
        return bind(st, m, id, "VIRTUAL", true);
    }

    private static void checkKsn(String ksn) throws Gw.Fail {
        if (!ksn.matches("[0-9A-Za-z]{6,32}")) throw new Gw.Fail(Gw.BAD_PARAM, "设备序列号无效");
    }

    /** The session's terminal (term_id + term_mac) must be one of the member's bound devices. */
    static Model.Device terminal(Gw c, Model.Member m) throws Gw.Fail {
        Model.Device d = c.st.devices.get(c.p("term_id").trim());
        if (d == null || d.memberId != m.id || !d.termMac.equalsIgnoreCase(c.p("term_mac").trim())) {
            throw new Gw.Fail(Gw.SECURITY, "安全验证不通过");
        }
        return d;
    }

    /** A reader KSN bound to this member. */
    static Model.Device reader(Model.State st, Model.Member m, String ksn) throws Gw.Fail {
        Model.Device d = st.devices.get(ksn == null ? "" : ksn.trim());
        if (d == null || d.memberId != m.id) throw new Gw.Fail(Gw.SECURITY, "安全验证不通过");
        return d;
    }

    static Map<String, Object> activate(Gw c) throws Gw.Fail {
        String iiuv = c.p("IIUV").trim();
        if (!iiuv.isEmpty()) return bindVirtual(c, iiuv);
        String ksn = c.req("pos_id");
        checkKsn(ksn);
        String who = c.p("login_user_id").trim();
        Model.Member m = null;
        // The activation-code screen sends the texted code where the member id would go.
        Model.Sms code = null;
        for (Model.Member x : c.st.members.values()) {
            Model.Sms s = c.st.lastSms(x.phone, "device:" + ksn);
            if (s != null && !s.used && s.code.equals(who)) {
                m = x;
                code = s;
            }
        }
        if (m == null) {
            m = c.me();
            c.sameMember("login_user_id");
        } else {
            c.st.checkSms(m.phone, "device:" + ksn, who, true);
        }
        if (code != null && c.member != null && c.member != m) throw new Gw.Fail(Gw.SECURITY, "用户信息不一致");
        Model.Device d = c.st.devices.get(ksn);
        if (d != null && d.memberId != m.id) throw new Gw.Fail(Gw.STATE, "该设备已被其他用户绑定");
        if (d == null) d = bind(c.st, m, ksn, "IPOS", false);
        Map<String, Object> r = Gw.ok();
        r.put("terminal", Json.obj("term_id", d.termId, "term_mac", d.termMac));
        return r;
    }

    /** Referral code of another member: sets the referrer and gives the member a virtual terminal. */
    private static Map<String, Object> bindVirtual(Gw c, String iiuv) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_user_id");
        Model.Member ref = c.st.byInviteCode(iiuv);
        if (ref == null) throw new Gw.Fail(Gw.NOT_FOUND, "推荐码不存在");
        if (ref == m) throw new Gw.Fail(Gw.BAD_PARAM, "不能填写自己的推荐码");
        for (Long up = ref.referrerId; up != null; ) {
            if (up == m.id) throw new Gw.Fail(Gw.BAD_PARAM, "推荐关系不能循环");
            Model.Member u = c.st.members.get(up);
            up = u == null ? null : u.referrerId;
        }
        Model.Device d = refer(c.st, m, ref);
        Map<String, Object> r = Gw.ok();
        r.put("pos_id", d.termId);
        r.put("terminal", Json.obj("term_id", d.termId, "term_mac", d.termMac));
        return r;
    }

    static Map<String, Object> activationCode(Gw c) throws Gw.Fail {
        String ksn = c.req("pos_id");
        checkKsn(ksn);
        String phone = c.req("phone");
        Gw.checkMobile(phone);
        Model.Member m = c.st.find(phone);
        if (m == null || !m.active) throw new Gw.Fail(Gw.NOT_FOUND, "该手机号未注册");
        if (c.member != null && c.member != m) throw new Gw.Fail(Gw.SECURITY, "用户信息不一致");
        Model.Device d = c.st.devices.get(ksn);
        if (d != null && d.memberId != m.id) throw new Gw.Fail(Gw.STATE, "该设备已被其他用户绑定");
        c.st.throttleSms(phone, "device:" + ksn);
        c.st.sendSms(phone, "device:" + ksn);
        return Gw.ok();
    }

    static Map<String, Object> limit(Gw c) throws Gw.Fail {
        c.me();
        Data.Product p = Data.PRODUCTS.get(c.req("bizCode"));
        if (p == null) throw new Gw.Fail(Gw.NOT_OPEN, "查询商户业务类模型失败,请确认商户已开通此产品");
        Map<String, Object> r = Gw.ok();
        r.put("merchantIntervalModel", Json.obj("limits", Gw.yuan(p.min), "caps", Gw.yuan(p.max), "bizCode", p.code));
        return r;
    }

    /** Balance inquiry with a card read by a bound reader; the card's bank must know the card. */
    static Map<String, Object> balance(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Map<String, Object> card = Json.parseObject(c.req("ipos_json"));
        if (card == null) throw new Gw.Fail(Gw.BAD_PARAM, "刷卡数据格式错误");
        reader(c.st, m, Json.s(card, "ksn"));
        String pan = Json.s(card, "cardNo");
        if (pan.isEmpty() || Json.s(card, "encTrack2").isEmpty()) throw new Gw.Fail(Gw.BAD_PARAM, "读卡失败,请重新刷卡");
        if (Json.s(card, "encPin").isEmpty()) throw new Gw.Fail(Gw.MISSING, "请输入银行卡密码");
        Model.BankRecord rec = c.st.bankRecord(pan);
        if (rec == null) throw new Gw.Fail(Gw.NOT_FOUND, "发卡行无此卡号");
        Map<String, Object> r = Gw.ok();
        r.put("balance", Gw.money(rec.balance));
        return r;
    }
}

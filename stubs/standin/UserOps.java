// Stand-in for the app's backend (loopback test server): members and sessions — registration
// and activation with SMS codes, login/logout, member info, passwords, real-name verification.
package standin;

import java.util.Base64;
import java.util.Map;

import standin.StandInServer.Access;

final class UserOps {
    private UserOps() {
    }

    static void register(StandInServer s) {
        s.register("yumei.user.oauth.login", Access.PUBLIC, UserOps::login);
        s.register("user.register.send.sms", Access.PUBLIC, UserOps::sendRegisterSms);
        s.register("user.register", Access.PUBLIC, UserOps::registerWithCode);
        s.register("yumei.user.register", Access.PUBLIC, UserOps::registerLegacy);
        s.register("yumei.user.activation", Access.PUBLIC, UserOps::activate);
        s.register("yumei.user.oauth.get", Access.SESSION, UserOps::info);
        s.register("yumei.user.query", Access.SESSION, UserOps::query);
        s.register("yumei.user.oauth.logout", Access.SESSION, UserOps::logout);
        s.register("yumei.user.loginpassword.update", Access.SESSION, UserOps::loginPassword);
        s.register("yumei.user.paypassword.update", Access.SESSION, UserOps::payPassword);
        s.register("yumei.user.password.forgot.smscode.get", Access.PUBLIC, UserOps::forgotGet);
        s.register("yumei.user.password.forgot.smscode.verify", Access.PUBLIC, UserOps::forgotVerify);
        s.register("yumei.user.password.forgot.reset", Access.PUBLIC, UserOps::forgotReset);
        s.register("user.auth.idcard", Access.SESSION, UserOps::authIdCard);
        s.register("yumei.user.auth.image.upload", Access.SESSION, UserOps::authImageUpload);
    }

    static final int MAX_PWD_FAILS = 5;

    static String realStateMsg(int s) {
        switch (s) {
            case 2: return "审核中";
            case 3: return "审核未通过";
            case 4: return "已认证";
            default: return "未认证";
        }
    }

    static Map<String, Object> authenticate(Model.Member m) {
        return Json.obj("status", String.valueOf(m.realState), "head_image_url", m.headUrl, "memo", m.realMemo,
                "status_msg", realStateMsg(m.realState));
    }

    private static void checkPwd(String pwd) throws Gw.Fail {
        if (pwd.length() < 6 || pwd.length() > 20) throw new Gw.Fail(Gw.BAD_PARAM, "密码长度须为6-20位");
    }

    // ---- login / logout ----

    static Map<String, Object> login(Gw c) throws Gw.Fail {
        String id = c.req("member_id");
        String pwd = c.p("password");
        Model.Member m = c.st.find(id);
        if (m == null) throw new Gw.Fail(Gw.NOT_FOUND, "用户不存在");
        if (!m.active) throw new Gw.Fail(Gw.STATE, "账户未激活,请先激活");
        if (m.loginFails >= MAX_PWD_FAILS) throw new Gw.Fail(Gw.STATE, "密码错误次数过多,账户已锁定,请找回密码");
        if (!m.loginPwd.equals(pwd)) {
            m.loginFails++;
            int left = MAX_PWD_FAILS - m.loginFails;
            throw new Gw.Fail(Gw.BAD_PWD, left > 0 ? "密码错误,还可尝试" + left + "次" : "密码错误次数过多,账户已锁定,请找回密码");
        }
        m.loginFails = 0;
        Model.Session s = new Model.Session();
        s.token = c.st.hex(16);
        s.memberId = m.id;
        s.expires = c.st.now() + c.st.tokenLifetimeMs;
        c.st.sessions.put(s.token, s);
        Map<String, Object> r = Gw.ok();
        r.put("member", Json.obj("member_id", m.id, "phone", Long.parseLong(m.phone), "member_name", m.name,
                "bank_card_state", String.valueOf(m.cardState), "cert_no", m.idNo, "branch_code", m.branchCode,
                "bank_name", m.bankName, "card_holder", m.cardHolder, "card_no", m.cardNo));
        r.put("token", Json.obj("access_token", s.token, "expires_in", c.st.tokenLifetimeMs));
        r.put("authenticate", authenticate(m));
        Model.Device v = m.virtualDevice();
        if (v != null) {
            r.put("pos_id", v.termId);
            r.put("termId", v.termId);
            r.put("term_mac", v.termMac);
            r.put("IIUV", m.usedInviteCode);
        }
        return r;
    }

    static Map<String, Object> logout(Gw c) throws Gw.Fail {
        c.me();
        c.st.sessions.remove(c.token);
        return Gw.ok();
    }

    // ---- registration ----

    /** The inactive member that holds the phone, or null; refused when an active member holds it. */
    private static Model.Member unregistered(Gw c, String phone) throws Gw.Fail {
        Model.Member m = c.st.find(phone);
        if (m != null && m.active) throw new Gw.Fail(Gw.STATE, "该手机号已注册");
        return m;
    }

    static Map<String, Object> sendRegisterSms(Gw c) throws Gw.Fail {
        String phone = c.req("member_no");
        Gw.checkMobile(phone);
        unregistered(c, phone);
        c.st.throttleSms(phone, "register");
        c.st.sendSms(phone, "register");
        return Gw.ok();
    }

    static Map<String, Object> registerWithCode(Gw c) throws Gw.Fail {
        String phone = c.req("member_no");
        Gw.checkMobile(phone);
        String pwd = c.req("login_pwd");
        checkPwd(pwd);
        Model.Member m = unregistered(c, phone);
        c.st.checkSms(phone, "register", c.p("verfication_code"), true);
        if (m == null) m = c.st.newMember(phone, pwd);
        m.loginPwd = pwd;
        m.payPwd = pwd;
        m.active = true;
        return Gw.ok();
    }

    /** Older registration: creates an inactive member with name and ID number and texts an activation code. */
    static Map<String, Object> registerLegacy(Gw c) throws Gw.Fail {
        String phone = c.req("phone");
        Gw.checkMobile(phone);
        if (!c.p("member_id").trim().isEmpty() && !c.p("member_id").trim().equals(phone)) {
            throw new Gw.Fail(Gw.BAD_PARAM, "登录账号须为手机号");
        }
        String pwd = c.req("login_pwd");
        checkPwd(pwd);
        String name = c.req("member_name");
        String idNo = c.req("id_no").toUpperCase();
        Gw.checkIdNo(idNo);
        Model.Member m = unregistered(c, phone);
        c.st.throttleSms(phone, "register");
        if (m == null) m = c.st.newMember(phone, pwd);
        m.loginPwd = pwd;
        m.payPwd = pwd;
        m.name = name;
        m.idNo = idNo;
        c.st.sendSms(phone, "register");
        return Gw.ok();
    }

    static Map<String, Object> activate(Gw c) throws Gw.Fail {
        String phone = c.req("member_id");
        Model.Member m = c.st.find(phone);
        if (m == null) throw new Gw.Fail(Gw.NOT_FOUND, "用户不存在");
        if (m.active) throw new Gw.Fail(Gw.STATE, "账户已激活,请直接登录");
        c.st.checkSms(m.phone, "register", c.p("code"), true);
        m.active = true;
        return Gw.ok();
    }

    // ---- member info ----

    static Map<String, Object> memberFields(Model.Member m, boolean other) {
        return Json.obj("member_id", String.valueOf(m.id), "phone", m.phone,
                "name", other ? Gw.maskName(m.name) : m.name,
                "amount", other ? "0.00" : Gw.yuan(m.balance), "to_cash_amount", other ? "0.00" : Gw.yuan(m.toCash),
                "people_id", other ? "" : m.idNo, "sex", Gw.sexOf(m.idNo), "bank_name", m.bankName,
                "card_holder", other ? Gw.maskName(m.cardHolder) : m.cardHolder,
                "card_no", other ? Gw.maskCard(m.cardNo) : m.cardNo,
                "bank_card_state", String.valueOf(m.cardState), "bank_branch_code", other ? "" : m.branchCode);
    }

    static Map<String, Object> info(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("member_id");
        Map<String, Object> r = Gw.ok();
        r.put("member", memberFields(m, false));
        r.put("authenticate", authenticate(m));
        return r;
    }

    /** Another member, looked up by phone or id (the payee of a transfer). */
    static Map<String, Object> query(Gw c) throws Gw.Fail {
        c.me();
        Model.Member o = c.st.find(c.req("member_id"));
        if (o == null || !o.active) throw new Gw.Fail(Gw.NOT_FOUND, "该用户不存在");
        Map<String, Object> r = Gw.ok();
        r.put("member", memberFields(o, true));
        r.put("authenticate", Json.obj("status", String.valueOf(o.realState), "head_image_url", "", "memo", "",
                "status_msg", realStateMsg(o.realState)));
        return r;
    }

    // ---- passwords ----

    static Map<String, Object> loginPassword(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        String old = c.p("old_login_pwd"), neu = c.req("new_login_pwd");
        if (!m.loginPwd.equals(old)) throw new Gw.Fail(Gw.BAD_PWD, "原登录密码错误");
        checkPwd(neu);
        if (neu.equals(old)) throw new Gw.Fail(Gw.BAD_PARAM, "新密码不能与原密码相同");
        m.loginPwd = neu;
        return Gw.ok();
    }

    static Map<String, Object> payPassword(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        String old = c.p("old_pay_pwd"), neu = c.req("new_pay_pwd");
        if (m.payFails >= MAX_PWD_FAILS) throw new Gw.Fail(Gw.STATE, "支付密码已锁定,请联系客服");
        if (!m.payPwd.equals(old)) {
            m.payFails++;
            throw new Gw.Fail(Gw.BAD_PWD, "原支付密码错误");
        }
        m.payFails = 0;
        checkPwd(neu);
        if (neu.equals(old)) throw new Gw.Fail(Gw.BAD_PARAM, "新密码不能与原密码相同");
        m.payPwd = neu;
        return Gw.ok();
    }

    private static Model.Member forgotMember(Gw c) throws Gw.Fail {
        Model.Member m = c.st.find(c.req("member_id"));
        if (m == null || !m.active) throw new Gw.Fail(Gw.NOT_FOUND, "该手机号未注册");
        return m;
    }

    static Map<String, Object> forgotGet(Gw c) throws Gw.Fail {
        Model.Member m = forgotMember(c);
        c.st.throttleSms(m.phone, "forgot");
        c.st.sendSms(m.phone, "forgot");
        return Gw.ok();
    }

    static Map<String, Object> forgotVerify(Gw c) throws Gw.Fail {
        Model.Member m = forgotMember(c);
        c.st.checkSms(m.phone, "forgot", c.p("code"), false);
        return Gw.ok();
    }

    static Map<String, Object> forgotReset(Gw c) throws Gw.Fail {
        Model.Member m = forgotMember(c);
        String pwd = c.req("password");
        checkPwd(pwd);
        c.st.checkSms(m.phone, "forgot", c.p("code"), true);
        m.loginPwd = pwd;
        m.loginFails = 0;
        return Gw.ok();
    }

    // ---- real-name verification ----

    private static void checkCanSubmitRealName(Model.Member m) throws Gw.Fail {
        if (m.realState == 2) throw new Gw.Fail(Gw.STATE, "实名认证审核中,请耐心等待");
        if (m.realState == 4) throw new Gw.Fail(Gw.STATE, "您已通过实名认证");
    }

    private static void takeNameAndId(Gw c, Model.Member m, String name, String idNo) throws Gw.Fail {
        if (name.isEmpty()) name = m.name;
        if (idNo.isEmpty()) idNo = m.idNo;
        if (name.isEmpty()) throw new Gw.Fail(Gw.MISSING, "请填写真实姓名");
        if (idNo.isEmpty()) throw new Gw.Fail(Gw.MISSING, "请填写身份证号码");
        idNo = idNo.toUpperCase();
        Gw.checkIdNo(idNo);
        for (Model.Member o : c.st.members.values()) {
            if (o != m && o.realState == 4 && o.idNo.equals(idNo)) throw new Gw.Fail(Gw.STATE, "该身份证已被其他账户认证");
        }
        m.name = name;
        m.idNo = idNo;
    }

    private static String storeImage(Gw c, String path, String b64) throws Gw.Fail {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(b64.trim());
        } catch (IllegalArgumentException e) {
            throw new Gw.Fail(Gw.BAD_PARAM, "图片数据格式错误");
        }
        if (data.length == 0) throw new Gw.Fail(Gw.MISSING, "请上传图片");
        c.st.putObject(path, data, "image/jpeg");
        return "http://files.example" + path;
    }

    /** Real-name submission: names of pictures already uploaded to storage, or the pictures themselves (head_img/id_img). */
    static Map<String, Object> authIdCard(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        checkCanSubmitRealName(m);
        String name = c.any("memberName", "member_name"), idNo = c.any("people_id");
        String headUrl, idImgUrl;
        if (!c.p("head_img").isEmpty() || !c.p("id_img").isEmpty()) {
            takeNameAndId(c, m, name, idNo);
            headUrl = storeImage(c, "/auth/" + m.id + "/" + c.any("head_image_name").replace("/", ""), c.req("head_img"));
            idImgUrl = storeImage(c, "/auth/" + m.id + "/" + c.any("id_img_name").replace("/", ""), c.req("id_img"));
        } else {
            String headName = c.req("headImgName"), idName = c.req("idCardImgName");
            headUrl = uploaded(c, join(c.req("headImgURL"), headName));
            idImgUrl = uploaded(c, join(c.any("idCardImgURL", "headImgURL"), idName));
            if (headUrl.equals(idImgUrl)) throw new Gw.Fail(Gw.BAD_PARAM, "身份证照片与手持身份证照片不能相同");
            takeNameAndId(c, m, name, idNo);
        }
        m.headUrl = headUrl;
        m.idImgUrl = idImgUrl;
        m.realState = 2;
        m.realMemo = "";
        return Gw.ok();
    }

    static String join(String base, String name) {
        return base.endsWith("/") ? base + name : base + "/" + name;
    }

    /** The URL of a picture the app says it uploaded to storage; refused unless storage holds it (by path). */
    static String uploaded(Gw c, String url) throws Gw.Fail {
        String path;
        try {
            path = java.net.URI.create(url).getPath();
        } catch (IllegalArgumentException e) {
            throw new Gw.Fail(Gw.BAD_PARAM, "图片地址格式错误");
        }
        if (path == null || !c.st.objects.containsKey(path)) throw new Gw.Fail(Gw.NOT_FOUND, "图片未上传,请重新上传");
        return url;
    }

    /** Older real-name submission: pictures in the form body, name and ID number from registration. */
    static Map<String, Object> authImageUpload(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        checkCanSubmitRealName(m);
        takeNameAndId(c, m, "", "");
        m.headUrl = storeImage(c, "/auth/" + m.id + "/" + c.req("head_image_name").replace("/", ""), c.req("head_img"));
        m.idImgUrl = storeImage(c, "/auth/" + m.id + "/" + c.req("id_img_name").replace("/", ""), c.req("id_img"));
        m.realState = 2;
        m.realMemo = "";
        return Gw.ok();
    }
}

// Stand-in for the app's backend (loopback test server): bank data and cards — bank and branch
// lists, card BIN, settlement (debit) card binding and review, quick-pay card list, UnionPay
// credit-card authentication, T0 credit cards with their review pictures, picture uploads.
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Access;

final class CardOps {
    private CardOps() {
    }

    static void register(StandInServer s) {
        s.register("yumei.util.bank.get", Access.PUBLIC, CardOps::banks);
        s.register("yumei.util.bank.branch.get", Access.PUBLIC, CardOps::branches);
        s.register("bops.queryBankCardBin", Access.OPTIONAL, CardOps::cardBin);
        s.register("yumei.user.bankbind.update", Access.SESSION, CardOps::bankBind);
        s.register("user.bankcard.update", Access.SESSION, CardOps::bankCardUpdate);
        s.register("member.creditcard.list.query", Access.SESSION, CardOps::quickCards);
        s.register("memberprod.creditcard.delete", Access.SESSION, CardOps::deleteQuickCard);
        s.register("memberprod.creditcard.auth", Access.SESSION, CardOps::unionAuth);
        s.register("yumei.member.creditcard.t0.v2.add", Access.SESSION, CardOps::t0Add);
        s.register("yumei.member.creditcard.t0.v2.querypaging", Access.SESSION, CardOps::t0List);
        s.register("yumei.member.creditcard.t0.v2.query", Access.SESSION, CardOps::t0Query);
        s.register("yumei.member.creditcard.t0.v2.update", Access.SESSION, CardOps::t0Update);
        s.register("yumei.service.cm.file.upload", Access.SESSION, CardOps::upload);
        s.register("yumei.memberprod.picture.v2.upload", Access.SESSION, CardOps::upload);
    }

    static final String[][] PROPERTIES = {{"FRONT_ID", "801", "身份证正面"}, {"NEGATIVE_ID", "802", "身份证反面"},
            {"FRONT_CREDIT_CARD", "803", "信用卡正面"}, {"HEAD_PORTRAIT", "804", "手持身份证照"}};

    static String reviewMsg(int s) {
        return s == 2 ? "审核通过" : s == 3 ? "审核未通过" : "审核中";
    }

    // ---- bank lists ----

    static Map<String, Object> banks(Gw c) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, String> e : Data.BANKS.entrySet()) l.add(Json.obj("bankCode", e.getKey(), "bankName", e.getValue()));
        Map<String, Object> r = Gw.ok();
        r.put("banks", l);
        return r;
    }

    static Map<String, Object> branches(Gw c) {
        String bank = c.p("bank_code").trim(), city = c.p("city_code").trim(), prov = c.p("province_code").trim();
        String kw = c.p("keyword").trim();
        List<Data.Branch> hits = new ArrayList<>();
        for (Data.Branch b : Data.BRANCHES) {
            if (!bank.isEmpty() && !b.bankCode.equals(bank)) continue;
            if (!city.isEmpty() && !b.cityCode.equals(city)) continue;
            if (!prov.isEmpty() && !b.provinceCode.equals(prov)) continue;
            if (!kw.isEmpty() && !b.name.contains(kw) && !b.address.contains(kw)) continue;
            hits.add(b);
        }
        Map<String, Object> r = Gw.ok();
        List<Object> l = new ArrayList<>();
        for (Data.Branch b : c.page(hits, 20, r)) {
            l.add(Json.obj("code", b.code, "name", b.name, "address", b.address, "tel", b.tel));
        }
        r.put("branchs", l);
        return r;
    }

    static Map<String, Object> cardBin(Gw c) throws Gw.Fail {
        Data.Bin bin = Gw.checkCard(c.req("card_no"));
        Map<String, Object> r = Gw.ok();
        r.put("bank_card", Json.obj("bank_name", bin.bankName, "card_type", bin.cardType, "card_name", bin.cardName,
                "bank_code", bin.bankCode));
        return r;
    }

    // ---- settlement card ----

    /** What the card's bank knows must agree with the given holder data (when the bank knows the card). */
    static void fourElements(Model.State st, String card, String name, String idNo, String phone) throws Gw.Fail {
        Model.BankRecord r = st.bankRecord(card);
        if (r == null) return;
        if (!r.name.equals(name.trim())) throw new Gw.Fail(Gw.BAD_PARAM, "持卡人姓名与银行预留信息不一致");
        if (!idNo.trim().isEmpty() && !r.idNo.isEmpty() && !r.idNo.equalsIgnoreCase(idNo.trim())) {
            throw new Gw.Fail(Gw.BAD_PARAM, "身份证号与银行预留信息不一致");
        }
        if (!phone.trim().isEmpty() && !r.phone.isEmpty() && !r.phone.equals(phone.trim())) {
            throw new Gw.Fail(Gw.BAD_PARAM, "手机号与银行预留手机号不一致");
        }
    }

    private static void realNameSubmitted(Model.Member m) throws Gw.Fail {
        if (m.realState != 2 && m.realState != 4) throw new Gw.Fail(Gw.STATE, "请先完成实名认证");
    }

    /** The card's holder and ID number (when given) must be the member's real-name ones. */
    private static void ownCard(Model.Member m, String holder, String idNo) throws Gw.Fail {
        if (!holder.trim().equals(m.name)) throw new Gw.Fail(Gw.BAD_PARAM, "持卡人姓名与实名信息不一致");
        if (!idNo.trim().isEmpty() && !idNo.trim().equalsIgnoreCase(m.idNo)) {
            throw new Gw.Fail(Gw.BAD_PARAM, "身份证号与实名信息不一致");
        }
    }

    /** A debit card of a known bank, the member's own, with a branch of the same bank. */
    private static Data.Bin settlementCard(Model.Member m, String cardNo, String holder, String idNo, String bankName,
                                           String branch) throws Gw.Fail {
        realNameSubmitted(m);
        Data.Bin bin = Gw.checkCard(cardNo);
        if (bin.credit()) throw new Gw.Fail(Gw.BAD_PARAM, "结算卡须为借记卡");
        ownCard(m, holder, idNo);
        // bank_name is the bank's name, part of it, or the opening branch's full name (which starts with it).
        if (!bankName.trim().isEmpty() && !bankName.trim().equals(bin.bankName) && !bin.bankName.contains(bankName.trim())
                && !bankName.trim().startsWith(bin.bankName)) {
            throw new Gw.Fail(Gw.BAD_PARAM, "银行卡与所选银行不符");
        }
        if (branch.trim().isEmpty() || branch.trim().equals("null")) throw new Gw.Fail(Gw.MISSING, "请选择开户支行");
        Data.Branch b = Data.branch(branch.trim());
        if (b == null) throw new Gw.Fail(Gw.BAD_PARAM, "开户支行不存在");
        if (!b.bankCode.equals(bin.bankCode)) throw new Gw.Fail(Gw.BAD_PARAM, "开户支行与银行卡不属于同一银行");
        return bin;
    }

    private static void setCard(Model.Member m, String cardNo, Data.Bin bin, String branch, int state) {
        m.cardNo = Gw.digitsOnly(cardNo);
        m.cardHolder = m.name;
        m.bankName = bin.bankName;
        m.branchCode = branch.trim();
        m.cardState = state;
    }

    static Map<String, Object> bankBind(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        String card = c.req("card_no"), branch = c.p("bank_branch_code");
        Data.Bin bin = settlementCard(m, card, c.req("card_holder"), "", c.p("bank_name"), branch);
        fourElements(c.st, card, m.name, m.idNo, "");
        setCard(m, card, bin, branch, 4);
        return Gw.ok();
    }

    /** Card binding: checked against the bank at once, or, with a card photo, queued for manual review. */
    static Map<String, Object> bankCardUpdate(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        String card = c.req("card_no"), branch = c.p("bank_branch_code");
        Data.Bin bin = settlementCard(m, card, c.req("card_holder"), c.p("peopleId"), c.p("bank_name"), branch);
        String phone = c.p("phone").trim();
        if (!phone.isEmpty()) Gw.checkMobile(phone);
        String img = c.p("img_name").trim();
        if (img.isEmpty()) {
            fourElements(c.st, card, m.name, m.idNo, phone);
            setCard(m, card, bin, branch, 4);
        } else {
            String imgUrl = UserOps.uploaded(c, UserOps.join(c.req("img_url"), img));
            setCard(m, card, bin, branch, 2);
            m.cardImgUrl = imgUrl;
        }
        return Gw.ok();
    }

    // ---- quick-pay cards ----

    static Map<String, Object> quickCards(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("member_no");
        List<Object> l = new ArrayList<>();
        for (Model.QuickCard q : m.quickCards) {
            l.add(Json.obj("bank_name", q.bankName, "card_no", q.cardNo, "credit_card_id", q.id, "phone", q.phone));
        }
        Map<String, Object> r = Gw.ok();
        r.put("credit_card_model_list", l);
        return r;
    }

    static Map<String, Object> deleteQuickCard(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("member_no");
        String card = c.req("card_no");
        if (!m.quickCards.removeIf(q -> Gw.sameCard(card, q.cardNo))) {
            throw new Gw.Fail(Gw.NOT_FOUND, "未找到该银行卡");
        }
        return Gw.ok();
    }

    // ---- UnionPay authentication of a credit card ----

    static Model.CardAuth auth(Model.Member m, String card) {
        for (Model.CardAuth a : m.cardAuths) {
            if (Gw.sameCard(card, a.cardNo)) return a;
        }
        return null;
    }

    /** A credit card number, full or masked: full ones must be valid; a known BIN must be a credit card. */
    static void creditCard(String card) throws Gw.Fail {
        String d = Gw.digitsOnly(card);
        boolean full = d.matches("\\d+");
        if (full) Gw.checkCard(d);
        else if (!d.matches("\\d{4,}[\\d*xX]*\\d{4}")) throw new Gw.Fail(Gw.BAD_PARAM, "银行卡号无效");
        Data.Bin bin = Data.bin(d);
        if (bin != null && !bin.credit()) throw new Gw.Fail(Gw.BAD_PARAM, "请使用信用卡");
    }

    static Map<String, Object> unionAuth(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        c.sameMember("login_user_id");
        realNameSubmitted(m);
        String card = c.req("card_no"), holder = c.req("card_holder");
        ownCard(m, holder, c.p("cardholderId"));
        String phone = c.p("phone").trim();
        if (!phone.isEmpty()) Gw.checkMobile(phone);
        creditCard(card);
        Model.CardAuth a = auth(m, card);
        if (a != null && a.status == 4) return Gw.ok();
        if (a == null) {
            a = new Model.CardAuth();
            a.cardNo = Gw.digitsOnly(card);
            m.cardAuths.add(a);
        }
        String img = c.p("img_name").trim();
        if (img.isEmpty()) {
            try {
                fourElements(c.st, card, holder, m.idNo, phone);
                if (!verified(c.st, m, card)) throw new Gw.Fail(Gw.NOT_FOUND, "无法验证该卡信息,请上传银行卡照片");
            } catch (Gw.Fail f) {
                a.status = 3;
                throw new Gw.Fail(f.code, "银联认证失败:" + f.getMessage());
            }
            a.status = 4;
        } else {
            UserOps.uploaded(c, UserOps.join(c.req("img_url"), img));
            a.status = 2;
        }
        return Gw.ok();
    }

    /**
     * Whether the card (full or masked) is one the stand-in has verified: its bank knows it (the four
     * elements are checked against that record by the caller), it passed a four-element check, or it is
     * one of the member's approved T0 credit cards.
     */
    static boolean verified(Model.State st, Model.Member m, String card) {
        return st.bankRecord(card) != null || st.recentlyVerified(card, null) || approvedT0Card(m, card) != null;
    }

    /** The member's approved (status 2) T0 credit card that the number (full or masked) names, or null. */
    static Model.T0Card approvedT0Card(Model.Member m, String card) {
        for (Model.T0Card t : m.t0Cards) {
            if (t.status == 2 && Gw.sameCard(card, t.cardNo)) return t;
        }
        return null;
    }

    // ---- T0 credit cards ----

    static Model.T0Card t0Card(Model.State st, String cardId) {
        for (Model.Member m : st.members.values()) {
            for (Model.T0Card t : m.t0Cards) if (t.cardId.equals(cardId)) return t;
        }
        return null;
    }

    static Model.T0Card myT0Card(Model.Member m, String cardId) throws Gw.Fail {
        for (Model.T0Card t : m.t0Cards) if (t.cardId.equals(cardId)) return t;
        throw new Gw.Fail(Gw.NOT_FOUND, "信用卡不存在");
    }

    private static Model.Upload upload(Model.State st, Model.Member m, String name) {
        Model.Upload u = st.uploads.get(name);
        return u != null && u.memberId == m.id ? u : null;
    }

    static Map<String, Object> t0Add(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        c.sameMember("login_user_id");
        realNameSubmitted(m);
        String card = c.req("card_no");
        creditCard(card);
        for (Model.T0Card t : m.t0Cards) {
            if (Gw.sameCard(card, t.cardNo)) throw new Gw.Fail(Gw.STATE, "该信用卡已添加");
        }
        Model.T0Card t = new Model.T0Card();
        t.cardId = c.st.newNo("CC");
        t.cardNo = Gw.digitsOnly(card);
        t.created = c.st.now();
        if ("AUTO".equalsIgnoreCase(c.p("approval_type").trim())) {
            String holder = c.req("card_holder"), phone = c.p("phone").trim();
            ownCard(m, holder, c.p("card_holder_Id"));
            fourElements(c.st, card, holder, m.idNo, phone);
            t.status = 2;
        } else {
            t.status = c.st.recentlyVerified(card, m.name) ? 2 : 1;
        }
        List<Object> pics = Json.parseArray(c.p("pictures"));
        for (int i = 0; i < PROPERTIES.length; i++) {
            Model.Picture p = new Model.Picture();
            p.property = PROPERTIES[i][1];
            Object o = pics != null && i < pics.size() ? pics.get(i) : null;
            p.name = Json.s(Json.asObject(o), "name");
            Model.Upload u = upload(c.st, m, p.name);
            p.url = u == null ? "" : u.url;
            p.status = t.status == 2 ? 2 : 1;
            t.pictures.add(p);
        }
        m.t0Cards.add(t);
        Map<String, Object> r = Gw.ok();
        r.put("approval_details", reviewMsg(t.status));
        r.put("card_id", t.cardId);
        return r;
    }

    static Map<String, Object> t0List(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_user_id");
        Map<String, Object> r = Gw.ok();
        List<Object> l = new ArrayList<>();
        for (Model.T0Card t : c.page(m.t0Cards, 30, r)) {
            l.add(Json.obj("card_no", t.cardNo, "create_time", c.st.fmt(t.created), "card_id", t.cardId,
                    "status", t.status, "status_msg", reviewMsg(t.status)));
        }
        r.put("cards", l);
        return r;
    }

    static Map<String, Object> t0Query(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Model.T0Card t = myT0Card(m, c.req("card_id"));
        List<Object> pics = new ArrayList<>();
        for (Model.Picture p : t.pictures) {
            String label = "";
            for (String[] pr : PROPERTIES) if (pr[1].equals(p.property)) label = pr[2];
            pics.add(Json.obj("approval_details", p.memo, "img_name", p.name, "img_url", p.url, "img_property", p.property,
                    "img_property_msg", label, "img_status_msg", reviewMsg(p.status), "img_status", p.status));
        }
        Map<String, Object> r = Gw.ok();
        r.put("card", Json.obj("card_no", t.cardNo, "gmt_create", c.st.fmt(t.created), "card_id", t.cardId,
                "member_id", String.valueOf(m.id), "status", t.status, "status_msg", reviewMsg(t.status), "pictures", pics));
        return r;
    }

    /** Replaces pictures with newly uploaded ones (by upload name) and sends the card back to review. */
    static Map<String, Object> t0Update(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Model.T0Card t = myT0Card(m, c.req("card_id"));
        if (t.status == 2) throw new Gw.Fail(Gw.STATE, "该卡已审核通过,无需补充资料");
        List<Object> pics = Json.parseArray(c.req("pictures"));
        if (pics == null || pics.isEmpty()) throw new Gw.Fail(Gw.BAD_PARAM, "请上传补充资料图片");
        for (Object o : pics) {
            String name = Json.s(Json.asObject(o), "name");
            Model.Upload u = upload(c.st, m, name);
            if (u == null || u.property == null) throw new Gw.Fail(Gw.NOT_FOUND, "图片不存在:" + name);
            for (Model.Picture p : t.pictures) {
                if (p.property.equals(u.property)) {
                    p.name = u.name;
                    p.url = u.url;
                    p.status = 1;
                    p.memo = "";
                }
            }
        }
        t.status = 1;
        return Gw.ok();
    }

    // ---- picture uploads ----

    static Map<String, Object> upload(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_user_id");
        String prop = null;
        if (c.method.equals("yumei.memberprod.picture.v2.upload")) {
            String p = c.req("property");
            for (String[] pr : PROPERTIES) if (pr[0].equals(p)) prop = pr[1];
            if (prop == null) throw new Gw.Fail(Gw.BAD_PARAM, "图片类型错误");
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(c.req("file"));
        } catch (IllegalArgumentException e) {
            throw new Gw.Fail(Gw.BAD_PARAM, "文件格式错误");
        }
        if (data.length == 0) throw new Gw.Fail(Gw.MISSING, "文件不能为空");
        String fileName = c.p("name").trim().replaceAll("[^0-9A-Za-z._-]", "");
        Model.Upload u = new Model.Upload();
        u.name = c.st.hex(8).toLowerCase() + "-" + (fileName.isEmpty() ? "file" : fileName);
        String path = "/upload/" + m.id + "/" + u.name;
        u.url = "http://files.example" + path;
        u.memberId = m.id;
        u.property = prop;
        c.st.uploads.put(u.name, u);
        c.st.putObject(path, data, "image/jpeg");
        Map<String, Object> r = Gw.ok();
        r.put("file", Json.obj("url", u.url, "name", u.name));
        r.put("url", u.url);
        return r;
    }
}

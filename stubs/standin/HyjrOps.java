// Stand-in for the app's backend (loopback test server): the endpoints outside the gateway —
// Hyjr settlement accounts (/Hyjr/QueryMemberExist, MemberRegiset, MemberUpdate), card BIN
// (…/QueryCardBin), four-element card checks (/api/verifybankcard4, /B2CPay/Account) and the
// phone-number look-up (plain text "number|region|operator").
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class HyjrOps {
    private HyjrOps() {
    }

    static void register(StandInServer s) {
        s.route("/Hyjr/QueryMemberExist", req -> queryMember(s.st, req));
        s.route("/Hyjr/MemberRegiset", req -> registerMember(s.st, req));
        s.route("/Hyjr/MemberUpdate", req -> updateMember(s.st, req));
        s.route("*/QueryCardBin", req -> cardBin(req));
        s.route("/api/verifybankcard4", req -> {
            // Signed as the app does: upper-case hex MD5 of acctNo + idCardNo + name + mobile + key.
            String expected = StandInServer.md5((req.any("acctNo") + req.any("idCardNo") + req.any("name") + req.any("mobile")
                    + CARD_CHECK_SIGN_KEY).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return expected.equals(req.any("sign")) ? fourElements(s.st, req) : rsp("98", "签名错误");
        });
        s.route("/B2CPay/Account", req -> fourElements(s.st, req));
        s.route(req -> (req.method.equals("GET") || req.method.equals("POST")) && !s.st.objects.containsKey(req.path)
                && phoneIn(req) != null, req -> phoneLookup(phoneIn(req)));
    }

    /** Key of the four-element service's request signature (the app's Md5 key). */
    static final String CARD_CHECK_SIGN_KEY = "YOUR_SIGN_KEY";

    static Reply rsp(String code, String msg) {
        return Reply.json(Json.obj("RspCd", code, "RspMsg", msg));
    }

    // The field names the app's requests carry (settlement account, four-element checks, card BIN).
    static String name(Req r) {
        return r.any("acctName", "name");
    }

    static String idNo(Req r) {
        return r.any("idCardNo", "idNo", "certNo");
    }

    static String cardNo(Req r) {
        return r.any("acctNo");
    }

    static String phone(Req r) {
        return r.any("mobile", "mobilePhoneNo");
    }

    static String outMemberNo(Req r) {
        return r.any("outMemeberNo");
    }

    /** The member an outMemeberNo names (agent prefix + member id or phone), or null. */
    static Model.Member memberOf(Model.State st, String outNo) {
        for (Model.Member m : st.members.values()) {
            if (outNo.endsWith(String.valueOf(m.id)) || outNo.endsWith(m.phone)) return m;
        }
        return null;
    }

    static Reply queryMember(Model.State st, Req r) {
        String no = outMemberNo(r);
        if (no.isEmpty()) return rsp("99", "缺少参数outMemeberNo");
        return st.hyjr.containsKey(no) ? rsp("00", "会员已存在") : rsp("01", "会员不存在");
    }

    /**
     * Checks of a settlement account: the member the platform holds under outNo (real-name verified),
     * a debit card of a known bank whose holder and ID number match that member.
     */
    private static String accountProblem(Model.State st, Req r, String outNo) {
        String card = cardNo(r), holder = name(r);
        if (card.isEmpty()) return "缺少参数acctNo";
        if (holder.isEmpty()) return "缺少参数acctName";
        if (!Gw.luhn(card)) return "银行卡号无效";
        Data.Bin bin = Data.bin(card);
        if (bin == null) return "暂不支持该银行卡";
        if (bin.credit()) return "结算账户须为借记卡";
        String branch = r.any("bankNo");
        if (!branch.isEmpty() && Data.branch(branch) == null) return "开户支行不存在";
        Model.Member m = memberOf(st, outNo);
        if (m == null) return "平台会员不存在";
        if (m.realState != 4) return "会员未通过实名认证";
        if (!m.name.equals(holder)) return "户名与实名信息不一致";
        String cert = idNo(r);
        if (!cert.isEmpty() && !cert.equalsIgnoreCase(m.idNo)) return "证件号码与实名信息不一致";
        String phone = phone(r);
        if (!phone.isEmpty() && !Gw.isMobile(phone)) return "手机号码格式不正确";
        try {
            CardOps.fourElements(st, card, holder, idNo(r), phone);
        } catch (Gw.Fail f) {
            return f.getMessage();
        }
        return null;
    }

    static Reply registerMember(Model.State st, Req r) {
        String no = outMemberNo(r);
        if (no.isEmpty()) return rsp("99", "缺少参数outMemeberNo");
        if (st.hyjr.containsKey(no)) return rsp("01", "会员已存在");
        String problem = accountProblem(st, r, no);
        if (problem != null) return rsp("02", problem);
        st.hyjr.put(no, new LinkedHashMap<>(r.params));
        return rsp("00", "成功");
    }

    static Reply updateMember(Model.State st, Req r) {
        String no = outMemberNo(r);
        if (no.isEmpty()) return rsp("99", "缺少参数outMemeberNo");
        Map<String, String> a = st.hyjr.get(no);
        if (a == null) return rsp("01", "会员不存在");
        String problem = accountProblem(st, r, no);
        if (problem != null) return rsp("02", problem);
        a.putAll(r.params);
        return rsp("00", "成功");
    }

    /** BIN of a card; an unknown card gets an empty body (the app shows "not found" for that). */
    static Reply cardBin(Req r) {
        String card = cardNo(r);
        Data.Bin bin = card.length() >= 6 ? Data.bin(card) : null;
        if (bin == null) return Reply.text("");
        return Reply.json(Json.obj("RspCd", "00", "RspMsg", "成功", "BankName", bin.bankName, "CardType", bin.cardType,
                "CardName", bin.cardName, "BankCode", bin.bankCode));
    }

    /** Four-element check (name, ID number, card number, phone) against what the card's bank knows. */
    static Reply fourElements(Model.State st, Req r) {
        String name = name(r), id = idNo(r), card = cardNo(r), phone = phone(r);
        if (name.isEmpty() || id.isEmpty() || card.isEmpty() || phone.isEmpty()) return rsp("99", "四要素信息不完整");
        if (!Gw.luhn(card) || Data.bin(card) == null) return rsp("01", "无效卡号");
        if (!Gw.isIdNo(id)) return rsp("02", "身份证号码格式不正确");
        if (!Gw.isMobile(phone)) return rsp("03", "手机号码格式不正确");
        try {
            CardOps.fourElements(st, card, name, id, phone);
        } catch (Gw.Fail f) {
            return rsp("04", "认证不一致:" + f.getMessage());
        }
        st.markVerified4(card, name);
        return rsp("00", "认证成功");
    }

    private static final Pattern TAIL_PHONE = Pattern.compile("(?:^|[^0-9])(1\\d{10})$");

    static String phoneIn(Req r) {
        String s = r.path + (r.rawQuery == null ? "" : "?" + StandInServer.pct(r.rawQuery, true));
        Matcher m = TAIL_PHONE.matcher(s.trim());
        return m.find() ? m.group(1) : null;
    }

    static Reply phoneLookup(String phone) {
        String op = Data.operator(phone);
        if (op == null) return Reply.text("号码不正确");
        // Area as one word ("北京", "广东广州"): the older screens put it unencoded into a GET query.
        String[] area = Data.region(phone).split(" ");
        String region = area.length == 2 && area[0].equals(area[1]) ? area[0] : String.join("", area);
        return Reply.text(phone + "|" + region + "|" + op);
    }
}

// Stand-in for the app's backend (loopback test server): trade orders and payments — order
// creation per product (recharge, withdrawal, transfer, card payments, QR and SMS quick pay),
// paying them (card reader, balance with pay password, SMS code), order and account history,
// and T0 withdrawals (credit-card "闪电付" orders and the reviewed fast withdrawal).
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Access;

final class OrderOps {
    private OrderOps() {
    }

    static void register(StandInServer s) {
        s.register("yumei.trade.order.create", Access.SESSION, OrderOps::create);
        s.register("yumei.trade.order.pay", Access.SESSION, OrderOps::pay);
        s.register("yumei.trade.order.querypaging", Access.SESSION, OrderOps::orders);
        s.register("yumei.trade.user.accountreport.querypaging", Access.SESSION, OrderOps::accountReport);
        s.register("yumei.member.withdraw.t0.v2.create", Access.SESSION, OrderOps::t0Create);
        s.register("memberprod.withdraw.t0.v2.create.order", Access.SESSION, OrderOps::t0Create);
        s.register("yumei.member.withdraw.t0.create", Access.SESSION, OrderOps::fastCreate);
        s.register("yumei.member.withdraw.t0.query", Access.SESSION, OrderOps::fastQuery);
        s.register("yumei.member.withdraw.t0.complete", Access.SESSION, OrderOps::fastComplete);
        s.register("yumei.member.withdraw.t0.querypaging", Access.SESSION, OrderOps::withdrawList);
    }

    static String statusMsg(int s) {
        return s == 1 ? "交易成功" : s == 2 ? "交易失败" : "待支付";
    }

    static void realNameVerified(Model.Member m) throws Gw.Fail {
        if (m.realState != 4) throw new Gw.Fail(Gw.STATE, m.realState == 2 ? "实名认证审核中,暂不能交易" : "请先完成实名认证");
    }

    static Data.Product product(String biz, Data.Kind... kinds) throws Gw.Fail {
        Data.Product p = Data.PRODUCTS.get(biz == null ? "" : biz.trim());
        if (p != null) for (Data.Kind k : kinds) if (p.kind == k) return p;
        throw new Gw.Fail(Gw.NOT_OPEN, "查询商户业务类模型失败,请确认商户已开通此产品");
    }

    static void checkLimit(Data.Product p, long amount) throws Gw.Fail {
        if (amount < p.min || amount > p.max) {
            throw new Gw.Fail(Gw.LIMIT, "单笔金额须在" + Gw.yuan(p.min) + "元至" + Gw.yuan(p.max) + "元之间");
        }
    }

    static Model.Order newOrder(Model.State st, Model.Member m, Data.Product p, long amount, String ext, String summary) throws Gw.Fail {
        checkLimit(p, amount);
        String e = ext == null || ext.trim().equals("null") ? "" : ext.trim();
        if (!e.isEmpty()) {
            for (Model.Order o : st.orders.values()) {
                if (o.memberId == m.id && e.equals(o.extNo)) throw new Gw.Fail(Gw.STATE, "外部订单号重复");
            }
        }
        Model.Order o = new Model.Order();
        o.tradeNo = st.newNo("");
        o.memberId = m.id;
        o.biz = p.code;
        o.extNo = e;
        o.summary = summary == null ? "" : summary;
        o.amount = amount;
        o.created = st.now();
        st.orders.put(o.tradeNo, o);
        return o;
    }

    /** An order for something bought (phone top-up, bill, ticket ...), settled by onPaid once paid. */
    static Model.Order purchase(Gw c, Model.Member m, String biz, long amount, String summary, Map<String, Object> detail,
                                Runnable onPaid) throws Gw.Fail {
        Model.Order o = newOrder(c.st, m, product(biz, Data.Kind.PURCHASE), amount, "", summary);
        if (detail != null) o.detail.putAll(detail);
        o.onPaid = onPaid;
        return o;
    }

    static Map<String, Object> orderJson(Model.Order o) {
        return Json.obj("biz_code", o.biz, "ext_order_no", o.extNo, "trade_no", o.tradeNo, "status", String.valueOf(o.status),
                "status_msg", statusMsg(o.status), "amount", Gw.money(o.amount));
    }

    // ---- order.create ----

    static Map<String, Object> create(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Data.Product p = product(c.req("biz_code"), Data.Kind.RECHARGE, Data.Kind.WITHDRAW, Data.Kind.TRANSFER,
                Data.Kind.CARD_OUT, Data.Kind.QR, Data.Kind.SMS);
        long amount = c.cents("amount");
        String dj = c.p("order_detail_json").trim();
        Map<String, Object> d = dj.isEmpty() ? Json.obj() : Json.parseObject(dj);
        if (d == null) throw new Gw.Fail(Gw.BAD_PARAM, "订单详情格式错误");
        Gw.sameMember(m, Json.s(d, "memberNo"));
        Map<String, Object> rsp = null;
        Model.Order o;
        switch (p.kind) {
            case RECHARGE:
                realNameVerified(m);
                o = newOrder(c.st, m, p, amount, c.p("ext_order_no"), c.p("summary"));
                break;
            case WITHDRAW: {
                if (m.cardState != 4) throw new Gw.Fail(Gw.STATE, "请先绑定结算银行卡");
                String card = Json.s(d, "cardNo");
                if (!card.isEmpty() && !Gw.digitsOnly(card).equals(m.cardNo)) throw new Gw.Fail(Gw.BAD_PARAM, "结算卡信息不一致");
                checkLimit(p, amount);
                if (amount > m.toCash) throw new Gw.Fail(Gw.FUNDS, "可提现余额不足");
                o = newOrder(c.st, m, p, amount, c.p("ext_order_no"), c.p("summary"));
                break;
            }
            case TRANSFER: {
                Model.Member payee = c.st.find(Json.s(d, "sendMemberNo"));
                if (payee == null || !payee.active) throw new Gw.Fail(Gw.NOT_FOUND, "收款用户不存在");
                if (payee == m) throw new Gw.Fail(Gw.BAD_PARAM, "不能向自己转账");
                checkLimit(p, amount);
                if (amount > m.balance) throw new Gw.Fail(Gw.FUNDS, "账户余额不足");
                o = newOrder(c.st, m, p, amount, c.p("ext_order_no"), c.p("summary"));
                o.detail.put("payeeId", String.valueOf(payee.id));
                break;
            }
            case CARD_OUT: {
                Data.Bin bin = Gw.checkCard(payeeCard(Json.s(d, "toCardNo")));
                if (p.code.equals("0003") && !bin.credit()) throw new Gw.Fail(Gw.BAD_PARAM, "请输入信用卡卡号");
                String mobile = Json.s(d, "mobileNumber");
                if (!mobile.isEmpty() && !Gw.isMobile(mobile) && c.st.find(mobile) == null) {
                    throw new Gw.Fail(Gw.BAD_PARAM, "手机号码格式不正确");
                }
                o = newOrder(c.st, m, p, amount, c.p("ext_order_no"), c.p("summary"));
                break;
            }
            case QR:
                realNameVerified(m);
                o = newOrder(c.st, m, p, amount, c.p("ext_order_no"), c.p("summary"));
                rsp = Json.obj("respCode", "00", "respDesc", "成功", "orderNo", o.tradeNo,
                        "codeUrl", "http://qr.example/pay/" + o.tradeNo);
                break;
            default: // SMS quick pay
                realNameVerified(m);
                o = newOrder(c.st, m, p, amount, c.p("ext_order_no"), c.p("summary"));
                rsp = quickPaySms(c, m, o, d);
                break;
        }
        for (Map.Entry<String, Object> e : d.entrySet()) {
            if (!e.getKey().equals("cvn2")) o.detail.putIfAbsent(e.getKey(), e.getValue());
        }
        Map<String, Object> order = orderJson(o);
        if (rsp != null) order.put("rsp_authCode", rsp);
        Map<String, Object> r = Gw.ok();
        r.put("order", order);
        return r;
    }

    /** The card number in a transfer's or repayment's toCardNo ("card" or "card-more"). */
    private static String payeeCard(Object toCardNo) {
        String to = String.valueOf(toCardNo);
        return Gw.digitsOnly(to.contains("-") ? to.substring(0, to.indexOf('-')) : to);
    }

    /** Checks the payer's card as the card channel would and texts the payment code to the card's phone. */
    private static Map<String, Object> quickPaySms(Gw c, Model.Member m, Model.Order o, Map<String, Object> d) {
        try {
            String cardId = Json.s(d, "creditCardID");
            String card, name, idNo, phone;
            if (!cardId.isEmpty() && !cardId.equals("null")) {
                Model.QuickCard q = null;
                for (Model.QuickCard x : m.quickCards) if (x.id.equals(cardId)) q = x;
                if (q == null) throw new Gw.Fail(Gw.NOT_FOUND, "银行卡不存在");
                card = q.cardNo;
                name = q.holder;
                idNo = q.idNo;
                phone = q.phone;
            } else {
                card = Gw.digitsOnly(Json.s(d, "acctNo"));
                name = Json.s(d, "customerName").trim();
                idNo = Json.s(d, "cerdId").trim();
                phone = Json.s(d, "phoneNo").trim();
                Data.Bin bin = Gw.checkCard(card);
                if (name.isEmpty() || name.equals("null")) throw new Gw.Fail(Gw.MISSING, "请输入持卡人姓名");
                Gw.checkIdNo(idNo);
                Gw.checkMobile(phone);
                if (bin.credit()) {
                    if (!Json.s(d, "cvn2").matches("\\d{3}")) throw new Gw.Fail(Gw.BAD_PARAM, "CVN2格式错误");
                    if (!Json.s(d, "expDate").matches("\\d{4}")) throw new Gw.Fail(Gw.BAD_PARAM, "有效期格式错误");
                }
                CardOps.fourElements(c.st, card, name, idNo, phone);
            }
            o.smsPhone = phone;
            o.creditCardNo = card;
            o.detail.put("card", card);
            o.detail.put("holder", name);
            o.detail.put("idNo", idNo);
            o.detail.put("phone", phone);
            c.st.sendSms(phone, "pay:" + o.tradeNo);
            return Json.obj("respCode", "00", "respDesc", "短信验证码已发送", "orderNo", o.tradeNo, "codeUrl", "");
        } catch (Gw.Fail f) {
            o.status = 2;
            return Json.obj("respCode", String.format("%02d", f.code % 100), "respDesc", f.getMessage(), "orderNo", o.tradeNo,
                    "codeUrl", "");
        }
    }

    // ---- order.pay ----

    static Map<String, Object> pay(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Model.Order o = c.st.orders.get(c.req("trade_no"));
        if (o == null || o.memberId != m.id) throw new Gw.Fail(Gw.NOT_FOUND, "订单不存在");
        if (o.status == 1) throw new Gw.Fail(Gw.STATE, "订单已支付");
        if (o.status == 2) throw new Gw.Fail(Gw.STATE, "订单已失效,请重新下单");
        Map<String, Object> d = Json.parseObject(c.req("pay_detail_json"));
        if (d == null) throw new Gw.Fail(Gw.BAD_PARAM, "支付信息格式错误");
        Data.Product p = Data.PRODUCTS.get(o.biz);
        String channel = c.req("pay_channel");
        switch (channel) {
            case "PAY_IPOS":
                payByCard(c, m, o, p, d);
                break;
            case "PAY_MEMBER":
                payByBalance(c, m, o, p, d);
                break;
            case "PAY_UNIFYPAY":
                payBySms(c, m, o, p, d);
                break;
            default:
                throw new Gw.Fail(Gw.BAD_PARAM, "不支持的支付渠道");
        }
        o.channel = channel;
        o.status = 1;
        if (!c.p("coordinates").isEmpty()) o.detail.put("coordinates", c.p("coordinates"));
        settle(c.st, m, o, p, channel);
        return Gw.ok();
    }

    private static void payByCard(Gw c, Model.Member m, Model.Order o, Data.Product p, Map<String, Object> d) throws Gw.Fail {
        if (p.kind == Data.Kind.QR || p.kind == Data.Kind.SMS || p.kind == Data.Kind.WITHDRAW || p.kind == Data.Kind.TRANSFER) {
            throw new Gw.Fail(Gw.STATE, "该订单不支持刷卡支付");
        }
        if (p.kind == Data.Kind.RECHARGE || p.kind == Data.Kind.T0) realNameVerified(m);
        DeviceOps.reader(c.st, m, Json.s(d, "ksn"));
        String pan = Json.s(d, "cardNo");
        if (pan.isEmpty() || Json.s(d, "encTrack2").isEmpty()) throw new Gw.Fail(Gw.BAD_PARAM, "读卡失败,请重新刷卡");
        // The PIN block (16 hex digits; "block@random" from the WisePad) must come with the card.
        String pin = Json.s(d, "encPin").trim();
        if (!(pin.contains("@") ? pin.substring(0, pin.indexOf('@')) : pin).matches("[0-9A-Fa-f]{16}")) {
            throw new Gw.Fail(Gw.MISSING, "缺少银行卡密码,请输入密码后重新交易");
        }
        if (p.kind == Data.Kind.CARD_OUT) { // transfer / repayment: the card paid from is not the card paid to
            String toCard = payeeCard(o.detail.getOrDefault("toCardNo", ""));
            if (!toCard.isEmpty() && Gw.sameCard(pan, toCard)) {
                throw new Gw.Fail(Gw.BAD_PARAM, "付款卡与收款卡不能为同一张卡");
            }
        }
        if (p.kind == Data.Kind.T0) {
            if (o.creditCardNo != null && !Gw.sameCard(pan, o.creditCardNo)) {
                throw new Gw.Fail(Gw.BAD_PARAM, "刷卡卡号与申请卡号不一致");
            }
            Data.Bin bin = Data.bin(pan);
            if (bin != null && !bin.credit()) throw new Gw.Fail(Gw.BAD_PARAM, "请使用信用卡");
        }
        String sign = Json.s(d, "signBillImage");
        byte[] signImage = null;
        if (!sign.isEmpty() && !sign.equals("null")) {
            try {
                signImage = Base64.getMimeDecoder().decode(sign);
            } catch (IllegalArgumentException e) {
                throw new Gw.Fail(Gw.BAD_PARAM, "签名图片格式错误");
            }
        }
        Model.BankRecord rec = c.st.bankRecord(pan);
        if (rec != null) {
            if (rec.balance < o.amount) throw new Gw.Fail(Gw.FUNDS, "卡内余额不足");
            rec.balance -= o.amount;
        }
        if (signImage != null) c.st.putObject("/sign/" + o.tradeNo + ".png", signImage, "image/png");
        o.detail.put("payCard", Gw.maskCard(pan));
    }

    private static void payByBalance(Gw c, Model.Member m, Model.Order o, Data.Product p, Map<String, Object> d) throws Gw.Fail {
        if (p.kind != Data.Kind.WITHDRAW && p.kind != Data.Kind.TRANSFER && p.kind != Data.Kind.PURCHASE) {
            throw new Gw.Fail(Gw.STATE, "该订单不支持余额支付");
        }
        Gw.sameMember(m, Json.s(d, "memberNo").trim());
        if (m.payFails >= UserOps.MAX_PWD_FAILS) throw new Gw.Fail(Gw.STATE, "支付密码已锁定,请联系客服");
        String given = Json.s(d, "paymentPwd");
        if (!StandInServer.md5(m.payPwd.getBytes(java.nio.charset.StandardCharsets.UTF_8)).equalsIgnoreCase(given)) {
            m.payFails++;
            int left = UserOps.MAX_PWD_FAILS - m.payFails;
            throw new Gw.Fail(Gw.BAD_PWD, left > 0 ? "支付密码错误,还可尝试" + left + "次" : "支付密码已锁定,请联系客服");
        }
        m.payFails = 0;
        if (p.kind == Data.Kind.WITHDRAW ? o.amount > m.toCash : o.amount > m.balance) {
            throw new Gw.Fail(Gw.FUNDS, p.kind == Data.Kind.WITHDRAW ? "可提现余额不足" : "账户余额不足");
        }
        if (p.kind == Data.Kind.TRANSFER) {
            Model.Member payee = c.st.members.get(Long.parseLong(String.valueOf(o.detail.get("payeeId"))));
            if (payee == null || !payee.active) throw new Gw.Fail(Gw.NOT_FOUND, "收款用户不存在");
        }
    }

    private static void payBySms(Gw c, Model.Member m, Model.Order o, Data.Product p, Map<String, Object> d) throws Gw.Fail {
        if (p.kind != Data.Kind.SMS || o.smsPhone == null) throw new Gw.Fail(Gw.STATE, "该订单不支持快捷支付");
        String acct = Gw.digitsOnly(Json.s(d, "acctNo"));
        if (!acct.isEmpty() && !acct.equals("null") && !Gw.sameCard(acct, o.creditCardNo)) {
            throw new Gw.Fail(Gw.BAD_PARAM, "银行卡信息与下单时不一致");
        }
        c.st.checkSms(o.smsPhone, "pay:" + o.tradeNo, Json.s(d, "verificationCode"), true);
        Model.BankRecord rec = c.st.bankRecord(o.creditCardNo);
        if (rec != null) {
            if (rec.balance < o.amount) throw new Gw.Fail(Gw.FUNDS, "卡内余额不足");
            rec.balance -= o.amount;
        }
    }

    /** Effects of a paid order on balances, withdrawals and whatever the order bought. */
    static void settle(Model.State st, Model.Member m, Model.Order o, Data.Product p, String channel) {
        switch (p.kind) {
            case RECHARGE:
                st.credit(m, o.amount, true, o.tradeNo, 1, "充值", o.summary);
                break;
            case QR:
            case SMS:
                st.credit(m, o.amount, true, o.tradeNo, 6, "收款", o.summary);
                if (p.kind == Data.Kind.SMS) saveQuickCard(m, o);
                break;
            case WITHDRAW:
                m.toCash -= o.amount; // paid out of the withdrawable part
                st.debit(m, o.amount, o.tradeNo, 2, "提现", o.summary);
                break;
            case TRANSFER: {
                Model.Member payee = st.members.get(Long.parseLong(String.valueOf(o.detail.get("payeeId"))));
                st.debit(m, o.amount, o.tradeNo, 5, "转出", o.summary); // the app shows types 2 and 5 as money out
                st.credit(payee, o.amount, true, o.tradeNo, 3, "转入", "会员转账-" + m.phone);
                break;
            }
            case T0: {
                Model.Withdraw w = o.withdrawNo == null ? null : st.withdraws.get(o.withdrawNo);
                if (w != null) {
                    w.status = w.withImages ? 1 : 3;
                    if (!w.withImages) w.finished = st.now();
                }
                break;
            }
            case PURCHASE:
                if (channel.equals("PAY_MEMBER")) st.debit(m, o.amount, o.tradeNo, 5, "消费", o.summary);
                if (o.onPaid != null) o.onPaid.run();
                break;
            default:
                break;
        }
    }

    private static void saveQuickCard(Model.Member m, Model.Order o) {
        for (Model.QuickCard q : m.quickCards) if (q.cardNo.equals(o.creditCardNo)) return;
        Model.QuickCard q = new Model.QuickCard();
        q.id = "QC" + o.tradeNo;
        q.cardNo = o.creditCardNo;
        Data.Bin bin = Data.bin(q.cardNo);
        q.bankName = bin == null ? "" : bin.bankName;
        q.phone = String.valueOf(o.detail.get("phone"));
        q.holder = String.valueOf(o.detail.get("holder"));
        q.idNo = String.valueOf(o.detail.get("idNo"));
        m.quickCards.add(q);
    }

    /** Staff side: the payer paid a QR-code order. */
    static boolean qrPaid(Model.State st, String tradeNo) {
        Model.Order o = st.orders.get(tradeNo);
        if (o == null || o.status != 0) return false;
        Data.Product p = Data.PRODUCTS.get(o.biz);
        if (p == null || p.kind != Data.Kind.QR) return false;
        o.status = 1;
        o.channel = "QRCODE";
        settle(st, st.members.get(o.memberId), o, p, o.channel);
        return true;
    }

    // ---- history ----

    static long[] range(Gw c) throws Gw.Fail {
        return new long[]{time(c.p("gmt_start"), false), time(c.p("gmt_end"), true)};
    }

    private static long time(String s, boolean end) throws Gw.Fail {
        String t = s.trim();
        if (t.isEmpty()) return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        try {
            if (t.length() <= 10) {
                long d = new SimpleDateFormat("yyyy-MM-dd").parse(t).getTime();
                return end ? d + 24L * 3600 * 1000 - 1 : d;
            }
            return new SimpleDateFormat(t.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss").parse(t).getTime()
                    + (end ? 999 : 0);
        } catch (ParseException e) {
            throw new Gw.Fail(Gw.BAD_PARAM, "日期格式错误");
        }
    }

    static Map<String, Object> orders(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        DeviceOps.terminal(c, m);
        long[] r = range(c);
        List<Model.Order> hits = new ArrayList<>();
        for (Model.Order o : c.st.orders.values()) {
            if (o.memberId == m.id && o.created >= r[0] && o.created <= r[1]) hits.add(o);
        }
        Collections.reverse(hits);
        Map<String, Object> res = Gw.ok();
        List<Object> rows = new ArrayList<>();
        for (Model.Order o : c.page(hits, 20, res)) {
            Data.Product p = Data.PRODUCTS.get(o.biz);
            rows.add(Json.obj("amount", Gw.money(o.amount), "biz_code", o.biz, "biz_name", p == null ? o.biz : p.name,
                    "ext_order_no", o.extNo, "trade_no", o.tradeNo, "gmt_create", c.st.fmt(o.created),
                    "status_msg", statusMsg(o.status), "status_value", String.valueOf(o.status), "summary", o.summary));
        }
        // An empty page leaves "orders" out (the payment poller stops on a missing list, but fails on an empty one).
        if (!rows.isEmpty()) res.put("orders", rows);
        return res;
    }

    static Map<String, Object> accountReport(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("account");
        long[] r = range(c);
        List<Model.Ledger> hits = new ArrayList<>();
        for (Model.Ledger l : c.st.ledger) if (l.memberId == m.id && l.time >= r[0] && l.time <= r[1]) hits.add(l);
        Collections.reverse(hits);
        Map<String, Object> res = Gw.ok();
        List<Object> rows = new ArrayList<>();
        for (Model.Ledger l : c.page(hits, 20, res)) {
            rows.add(Json.obj("amount", Gw.money(Math.abs(l.amount)), "account", String.valueOf(m.id), "trade_no", l.tradeNo,
                    "gmt_create", c.st.fmt(l.time), "trade_type_msg", l.typeMsg, "trade_type", l.type, "summary", l.summary));
        }
        res.put("accountreports", rows);
        return res;
    }

    // ---- T0 withdrawals ----

    private static void settlementCard(Gw c, Model.Member m) throws Gw.Fail {
        realNameVerified(m);
        if (m.cardState != 4) throw new Gw.Fail(Gw.STATE, "请先绑定结算银行卡");
        String card = Gw.digitsOnly(c.p("card_no"));
        if (!card.isEmpty() && !card.equals("null") && !card.equals(m.cardNo)) throw new Gw.Fail(Gw.BAD_PARAM, "结算卡信息不一致");
        String holder = c.p("card_holder").trim();
        if (!holder.isEmpty() && !holder.equals("null") && !holder.equals(m.cardHolder)) {
            throw new Gw.Fail(Gw.BAD_PARAM, "结算卡信息不一致");
        }
    }

    private static Model.Withdraw newWithdraw(Gw c, Model.Member m, Data.Product p, long amount, String ccr, boolean images)
            throws Gw.Fail {
        long fee = p.fee(amount);
        if (fee >= amount) throw new Gw.Fail(Gw.LIMIT, "金额不足以支付手续费");
        Model.Order o = newOrder(c.st, m, p, amount, "", p.name + "-" + Gw.maskCard(ccr));
        o.fee = fee;
        o.creditCardNo = ccr.isEmpty() ? null : ccr;
        Model.Withdraw w = new Model.Withdraw();
        w.orderNo = c.st.newNo("W");
        w.tradeNo = o.tradeNo;
        w.memberId = m.id;
        w.amount = amount;
        w.fee = fee;
        w.bankName = m.bankName;
        Data.Branch b = Data.branch(m.branchCode);
        w.branchName = b == null ? "" : b.name;
        w.cardHolder = m.cardHolder;
        w.cardNo = m.cardNo;
        w.ccrNo = ccr;
        w.created = c.st.now();
        w.withImages = images;
        o.withdrawNo = w.orderNo;
        c.st.withdraws.put(w.orderNo, w);
        return w;
    }

    private static Map<String, Object> withdrawOrderJson(Model.Withdraw w) {
        return Json.obj("amount", Gw.money(w.amount), "trade_no", w.tradeNo, "order_no", w.orderNo,
                "arrive", Gw.money(w.amount - w.fee), "fee", Gw.money(w.fee));
    }

    /** "闪电付": a reader payment from a credit card, paid out at once to the settlement card less the fee. */
    static Map<String, Object> t0Create(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        c.sameMember("login_id");
        c.sameMember("login_user_id");
        Data.Product p = product(c.req("biz_code"), Data.Kind.T0);
        settlementCard(c, m);
        long amount = c.cents("amount");
        checkLimit(p, amount);
        String ccr;
        if (c.method.equals("memberprod.withdraw.t0.v2.create.order")) {
            ccr = c.req("credit_card_no");
            CardOps.creditCard(ccr);
            Model.CardAuth a = CardOps.auth(m, ccr);
            // A card authenticated through UnionPay, or one of the member's approved T0 credit cards.
            boolean approvedT0 = CardOps.approvedT0Card(m, ccr) != null;
            if (!approvedT0 && (a == null || a.status == 3)) throw new Gw.Fail(Gw.UNION_AUTH, "银行卡需进行银联认证");
            if (!approvedT0 && a.status == 2) throw new Gw.Fail(Gw.STATE, "银联认证审核中,请耐心等待");
        } else {
            String id = c.req("credit_card_id");
            Model.T0Card t = null;
            for (Model.T0Card x : m.t0Cards) if (x.cardId.equals(id)) t = x;
            if (t == null) {
                // Readers send the masked PAN instead of the card id.
                for (Model.T0Card x : m.t0Cards) if (Gw.cardMatches(id, x.cardNo)) t = x;
                if (t == null) {
                    if (id.startsWith("CC")) throw new Gw.Fail(Gw.NOT_FOUND, "信用卡不存在");
                    throw new Gw.Fail(Gw.BAD_PARAM, "四要素认证，无效卡号");
                }
            }
            if (t.status != 2) throw new Gw.Fail(Gw.STATE, t.status == 1 ? "信用卡审核中,请耐心等待" : "信用卡审核未通过,请补充资料");
            ccr = t.cardNo;
        }
        Model.Withdraw w = newWithdraw(c, m, p, amount, Gw.digitsOnly(ccr), false);
        Map<String, Object> r = Gw.ok();
        r.put("withdraw_order", withdrawOrderJson(w));
        return r;
    }

    static final String[] SLOTS = {"id_front", "id_opposite", "ccr_front", "head"};

    /** Fast withdrawal with four pictures: paid by reader, then reviewed by staff. */
    static Map<String, Object> fastCreate(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Data.Product p = product(c.req("biz_code"), Data.Kind.T0);
        settlementCard(c, m);
        long amount = c.cents("amount");
        checkLimit(p, amount);
        String[] names = new String[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            names[i] = c.p("img_" + SLOTS[i]).trim();
            Model.Upload u = c.st.uploads.get(names[i]);
            if (u == null || u.memberId != m.id) throw new Gw.Fail(Gw.MISSING, "请上传完整的资料图片");
        }
        Model.Withdraw w = newWithdraw(c, m, p, amount, "", true);
        for (int i = 0; i < SLOTS.length; i++) {
            Model.Picture pic = new Model.Picture();
            pic.property = SLOTS[i];
            pic.name = names[i];
            pic.url = c.st.uploads.get(names[i]).url;
            w.images.put(SLOTS[i], pic);
        }
        Map<String, Object> r = Gw.ok();
        r.put("withdraw_order", withdrawOrderJson(w));
        return r;
    }

    private static Model.Withdraw myWithdraw(Gw c, Model.Member m) throws Gw.Fail {
        String no = c.req("order_no");
        Model.Withdraw w = c.st.withdraws.get(no);
        if (w == null) for (Model.Withdraw x : c.st.withdraws.values()) if (x.tradeNo.equals(no)) w = x;
        if (w == null || w.memberId != m.id) throw new Gw.Fail(Gw.NOT_FOUND, "提现订单不存在");
        return w;
    }

    static String withdrawStatusMsg(int s) {
        String[] t = {"待支付", "待审批", "待打款", "转账成功", "转账失败", "退款中", "审核不通过"};
        return s >= 0 && s < t.length ? t[s] : "";
    }

    static Map<String, Object> fastQuery(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Model.Withdraw w = myWithdraw(c, m);
        Map<String, Object> o = Json.obj("amount", Gw.money(w.amount), "arrive", Gw.money(w.amount - w.fee),
                "fee", Gw.money(w.fee), "bank_branch_name", w.branchName, "bank_name", w.bankName, "card_holder", w.cardHolder,
                "memo", w.memo, "card_no", w.cardNo, "gmt_create", c.st.fmt(w.created), "member_id", String.valueOf(m.id),
                "trade_no", w.tradeNo, "order_no", w.orderNo, "status", w.status, "status_msg", withdrawStatusMsg(w.status));
        for (Map.Entry<String, Model.Picture> e : w.images.entrySet()) {
            Model.Picture p = e.getValue();
            o.put("img_" + e.getKey() + "_status", p.status);
            o.put("img_" + e.getKey() + "_status_msg", CardOps.reviewMsg(p.status));
            o.put("img_" + e.getKey() + "_memo", p.memo);
            o.put("img_" + e.getKey() + "_url", p.url);
        }
        Map<String, Object> r = Gw.ok();
        r.put("order", o);
        return r;
    }

    /** Re-submits rejected pictures: img_json = [{'name': upload name, 'type': slot 1..4}]. */
    static Map<String, Object> fastComplete(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Model.Withdraw w = myWithdraw(c, m);
        if (w.status != 6) throw new Gw.Fail(Gw.STATE, "该订单无需补充资料");
        List<Object> imgs = Json.parseArray(c.req("img_json"));
        if (imgs == null || imgs.isEmpty()) throw new Gw.Fail(Gw.BAD_PARAM, "请上传补充资料图片");
        for (Object x : imgs) {
            Map<String, Object> e = Json.asObject(x);
            int slot;
            try {
                slot = Integer.parseInt(Json.s(e, "type").trim());
            } catch (NumberFormatException ex) {
                slot = 0;
            }
            if (slot < 1 || slot > SLOTS.length) throw new Gw.Fail(Gw.BAD_PARAM, "图片类型错误");
            Model.Upload u = c.st.uploads.get(Json.s(e, "name"));
            if (u == null || u.memberId != m.id) throw new Gw.Fail(Gw.NOT_FOUND, "图片不存在:" + Json.s(e, "name"));
            Model.Picture p = w.images.get(SLOTS[slot - 1]);
            p.name = u.name;
            p.url = u.url;
            p.status = 1;
            p.memo = "";
        }
        for (Model.Picture p : w.images.values()) {
            if (p.status == 3) throw new Gw.Fail(Gw.MISSING, "请重新上传审核未通过的图片");
        }
        w.status = 1;
        w.memo = "";
        return Gw.ok();
    }

    static Map<String, Object> withdrawList(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        long[] r = range(c);
        String card = Gw.digitsOnly(c.p("card_no")), status = c.p("status").trim();
        List<Model.Withdraw> hits = new ArrayList<>();
        for (Model.Withdraw w : c.st.withdraws.values()) {
            if (w.memberId != m.id || w.created < r[0] || w.created > r[1]) continue;
            if (!card.isEmpty() && !card.equals(w.cardNo) && !card.equals(w.ccrNo)) continue;
            if (!status.isEmpty() && !status.equals(String.valueOf(w.status))) continue;
            hits.add(w);
        }
        Collections.reverse(hits);
        Map<String, Object> res = Gw.ok();
        List<Object> rows = new ArrayList<>();
        for (Model.Withdraw w : c.page(hits, 20, res)) {
            rows.add(Json.obj("amount", Gw.money(w.amount), "arrive", Gw.money(w.amount - w.fee),
                    "arrive_amount", Gw.yuan(w.amount - w.fee), "bank_branch_name", w.branchName, "bank_name", w.bankName,
                    "card_holder", w.cardHolder, "card_no", w.cardNo, "ccr_no", w.ccrNo, "fee_amount", Gw.yuan(w.fee),
                    "gmt_create", c.st.fmt(w.created), "gmt_finished", w.finished == 0 ? "" : c.st.fmt(w.finished),
                    "member_id", String.valueOf(m.id), "order_no", w.orderNo, "trade_no", w.tradeNo, "status", w.status));
        }
        res.put("withdraws", rows);
        return res;
    }
}

// Stand-in for the app's backend (loopback test server): the in-memory records it keeps and the
// lookups and money moves the operation classes share.
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

/** Records (plain mutable holders) and the State that owns them. All access is under the server lock. */
final class Model {
    private Model() {
    }

    static final class Member {
        long id;
        String phone;
        String loginPwd;
        String payPwd;
        boolean active;
        int loginFails;
        int payFails;
        String name = "";
        String idNo = "";
        /** Real-name review: 1 not submitted, 2 in review, 3 rejected, 4 verified. */
        int realState = 1;
        String realMemo = "";
        String headUrl = "";
        String idImgUrl = "";
        String cardNo = "";
        String cardHolder = "";
        String bankName = "";
        String branchCode = "";
        /** Settlement card: 1 none, 2 in review, 3 rejected, 4 bound. */
        int cardState = 1;
        String cardImgUrl = "";
        long balance;
        long toCash;
        Long referrerId;
        String inviteCode;
        String usedInviteCode = "";
        final List<Device> devices = new ArrayList<>();
        final List<QuickCard> quickCards = new ArrayList<>();
        final List<T0Card> t0Cards = new ArrayList<>();
        final List<CardAuth> cardAuths = new ArrayList<>();

        Device virtualDevice() {
            for (Device d : devices) if (d.virtual) return d;
            return null;
        }
    }

    static final class Device {
        String termId;
        String termMac;
        String type;
        boolean virtual;
        long memberId;
    }

    /** A card saved for SMS quick pay after its first successful payment. */
    static final class QuickCard {
        String id;
        String cardNo;
        String bankName;
        String phone;
        String holder;
        String idNo;
    }

    /** A credit card registered for T0 withdrawal, with its review pictures. */
    static final class T0Card {
        String cardId;
        String cardNo;
        long created;
        /** 1 in review, 2 approved, 3 rejected. */
        int status;
        final List<Picture> pictures = new ArrayList<>();
    }

    static final class Picture {
        String property;
        String name;
        String url;
        /** 1 in review, 2 approved, 3 rejected. */
        int status = 1;
        String memo = "";
    }

    /** UnionPay authentication of a credit card (memberprod.creditcard.auth). */
    static final class CardAuth {
        String cardNo;
        /** 2 in review, 3 rejected, 4 authenticated. */
        int status;
    }

    static final class Order {
        String tradeNo;
        long memberId;
        String biz;
        String extNo;
        String summary;
        long amount;
        long fee;
        /** 0 unpaid, 1 success, 2 failed. */
        int status;
        long created;
        String channel = "";
        Map<String, Object> detail = new LinkedHashMap<>();
        /** Phone that received the quick-pay SMS code, for PAY_UNIFYPAY orders. */
        String smsPhone;
        String withdrawNo;
        String creditCardNo;
        /** Something the order buys, settled when paid (bill keys, seats ...). */
        Runnable onPaid;
    }

    /** T0 withdrawal (fast withdrawal with pictures, or the credit-card T0 orders). */
    static final class Withdraw {
        String orderNo;
        String tradeNo;
        long memberId;
        long amount;
        long fee;
        String bankName;
        String branchName;
        String cardHolder;
        String cardNo;
        String ccrNo = "";
        /** 0 unpaid, 1 awaiting review, 2 awaiting transfer, 3 done, 4 transfer failed, 5 refunding, 6 rejected. */
        int status;
        String memo = "";
        long created;
        long finished;
        boolean withImages;
        final Map<String, Picture> images = new LinkedHashMap<>();
    }

    static final class Upload {
        String name;
        String url;
        long memberId;
        String property;
    }

    static final class Ledger {
        long memberId;
        String tradeNo;
        long amount;
        int type;
        String typeMsg;
        String summary;
        long time;
    }

    static final class Sms {
        String code;
        String purpose;
        long sentAt;
        /** Wall-clock send time (resend throttling is by real time, whatever the server clock says). */
        long sentWall;
        boolean used;
    }

    /** What the card's bank knows (for four-element checks and balance inquiries). */
    static final class BankRecord {
        String cardNo;
        String name;
        String idNo;
        String phone;
        long balance;
    }

    static final class Notice {
        String title;
        String content;
        long time;
    }

    static final class Bill {
        String company;
        String billKey;
        String userName;
        long amount;
        String date;
        boolean paid;
    }

    static final class Session {
        String token;
        long memberId;
        long expires;
    }

    static final class State {
        final SecureRandom rnd = new SecureRandom();
        LongSupplier clock = System::currentTimeMillis;
        long nextMemberId = 88000001L;
        int seq;
        final Map<Long, Member> members = new LinkedHashMap<>();
        final Map<String, Session> sessions = new HashMap<>();
        final Map<String, Device> devices = new HashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, Withdraw> withdraws = new LinkedHashMap<>();
        final Map<String, Upload> uploads = new LinkedHashMap<>();
        final List<Ledger> ledger = new ArrayList<>();
        final Map<String, List<Sms>> sms = new HashMap<>();
        final Map<String, BankRecord> bankRecords = new LinkedHashMap<>();
        /** Four-element verifications that passed (card|name → time). */
        final Map<String, Long> verified4 = new HashMap<>();
        /** Hyjr settlement accounts: outMemeberNo → the fields registered. */
        final Map<String, Map<String, String>> hyjr = new LinkedHashMap<>();
        final List<Notice> notices = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();
        final Map<String, String> captchas = new HashMap<>();
        final Map<String, Integer> seats = new HashMap<>();
        final Map<String, byte[]> objects = new LinkedHashMap<>();
        final Map<String, String> objectTypes = new HashMap<>();
        String appVersion = "1.0.0";
        String appDownloadUrl = "http://download.example/app/pos.apk";
        String appMemo = "";
        boolean appEnforce;
        long tokenLifetimeMs = 2L * 60 * 60 * 1000;

        long now() {
            return clock.getAsLong();
        }

        String fmt(long t) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
        }

        String digits(int n) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10));
            return sb.toString();
        }

        String hex(int bytes) {
            byte[] b = new byte[bytes];
            rnd.nextBytes(b);
            return HexFormat.of().withUpperCase().formatHex(b);
        }

        /** Trade/order numbers: date-time plus a running number. */
        String newNo(String prefix) {
            return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + String.format("%06d", ++seq);
        }

        /** Member by numeric id or by phone; null when unknown. */
        Member find(String idOrPhone) {
            if (idOrPhone == null) return null;
            String k = idOrPhone.trim();
            if (k.isEmpty()) return null;
            for (Member m : members.values()) {
                if (k.equals(m.phone) || k.equals(String.valueOf(m.id))) return m;
            }
            return null;
        }

        Member byInviteCode(String code) {
            for (Member m : members.values()) if (m.inviteCode.equalsIgnoreCase(code.trim())) return m;
            return null;
        }

        Member newMember(String phone, String loginPwd) {
            Member m = new Member();
            m.id = nextMemberId++;
            m.phone = phone;
            m.loginPwd = loginPwd;
            m.payPwd = loginPwd;
            do {
                m.inviteCode = hex(3);
            } while (byInviteCode(m.inviteCode) != null);
            members.put(m.id, m);
            return m;
        }

        Sms sendSms(String phone, String purpose) {
            Sms s = new Sms();
            s.purpose = purpose;
            s.code = digits(6);
            s.sentAt = now();
            s.sentWall = System.currentTimeMillis();
            sms.computeIfAbsent(phone, k -> new ArrayList<>()).add(s);
            if (!Boolean.getBoolean("standin.quiet")) {
                System.out.println("[standin] SMS to " + phone + " (" + purpose + "): " + s.code);
            }
            return s;
        }

        Sms lastSms(String phone, String purpose) {
            List<Sms> l = sms.get(phone);
            if (l == null) return null;
            for (int i = l.size() - 1; i >= 0; i--) {
                if (purpose == null || l.get(i).purpose.equals(purpose)) return l.get(i);
            }
            return null;
        }

        /** Checks the newest code of that purpose sent to phone; consumes it when consume is set. */
        void checkSms(String phone, String purpose, String code, boolean consume) throws Gw.Fail {
            Sms s = lastSms(phone, purpose);
            if (code == null || code.trim().isEmpty()) throw new Gw.Fail(Gw.BAD_PARAM, "请输入验证码");
            if (s == null || !s.code.equals(code.trim())) throw new Gw.Fail(Gw.BAD_SMS, "验证码错误");
            if (s.used) throw new Gw.Fail(Gw.BAD_SMS, "验证码已使用,请重新获取");
            if (now() - s.sentAt > 10 * 60 * 1000L) throw new Gw.Fail(Gw.BAD_SMS, "验证码已过期,请重新获取");
            if (consume) s.used = true;
        }

        /** Refuses a new code for the same phone and purpose within 60 seconds of the last unused one. */
        void throttleSms(String phone, String purpose) throws Gw.Fail {
            Sms s = lastSms(phone, purpose);
            if (s != null && !s.used && System.currentTimeMillis() - s.sentWall < 60 * 1000L) {
                throw new Gw.Fail(Gw.STATE, "验证码发送过于频繁,请稍后再试");
            }
        }

        void ledger(Member m, String tradeNo, long amount, int type, String typeMsg, String summary) {
            Ledger l = new Ledger();
            l.memberId = m.id;
            l.tradeNo = tradeNo;
            l.amount = amount;
            l.type = type;
            l.typeMsg = typeMsg;
            l.summary = summary;
            l.time = now();
            ledger.add(l);
        }

        void credit(Member m, long cents, boolean withdrawable, String tradeNo, int type, String typeMsg, String summary) {
            m.balance += cents;
            if (withdrawable) m.toCash += cents;
            ledger(m, tradeNo, cents, type, typeMsg, summary);
        }

        void debit(Member m, long cents, String tradeNo, int type, String typeMsg, String summary) {
            m.balance -= cents;
            m.toCash = Math.min(m.toCash, m.balance);
            if (m.toCash < 0) m.toCash = 0;
            ledger(m, tradeNo, -cents, type, typeMsg, summary);
        }

        BankRecord bankRecord(String cardNoOrMask) {
            for (BankRecord r : bankRecords.values()) if (Gw.cardMatches(cardNoOrMask, r.cardNo)) return r;
            return null;
        }

        void markVerified4(String card, String name) {
            verified4.put(Gw.digitsOnly(card) + "|" + name.trim(), now());
        }

        /**
         * True when a card the number (full or masked) names passed a four-element check in the last
         * 30 minutes, for this holder unless name is null.
         */
        boolean recentlyVerified(String card, String name) {
            for (Map.Entry<String, Long> e : verified4.entrySet()) {
                String[] k = e.getKey().split("\\|", 2);
                if (Gw.sameCard(card, k[0]) && (name == null || k[1].equals(name.trim()))
                        && now() - e.getValue() < 30 * 60 * 1000L) return true;
            }
            return false;
        }

        void putObject(String path, byte[] data, String type) {
            objects.put(path, data);
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
        }
    }
}

// Stand-in for the app's backend (loopback test server): the small fixed data sets it serves
// (products, banks and branches, card BINs, phone number segments, utility companies, flights,
// trains). Invented sample data, only large enough for the app's screens.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed lookup tables, each filled by a static block that splits a text table into rows with
 * rows(): one row per line, fields split at '|'. The blocks run in textual order, so BANKS is
 * filled before BRANCHES and BINS read it (each Bin takes its bankName from BANKS). fee rounds the
 * rate part up to a whole cent, caps it when feeCap > 0, then adds feeFixed; for row 10024 (60 bp,
 * fixed 200, cap 3000), fee(1000000) gives 60009999/10000 = 6000, which is capped to 3000, plus
 * 200, for 3200. Rows with seven fields get feeCap 0. BRANCHES is every bank × city × kind (15 × 5
 * × 3 = 225). Each branch code joins the bank code, the city's area part, k*10+1 as four digits,
 * and k+1; for bank 102 in Beijing with k = 0 that is 10210000001. branch and company scan their
 * list in order and return null on no match. bin keeps the longest prefix the card's digits start
 * with. operator reads the first three digits and gives null for null or shorter input. region
 * tries prefixes of 7 down to 4 digits, else "未知".
 */
final class Data {
    private Data() {
    }

    /** The rows of a text table: one a line, fields split at '|'. */
    private static List<String[]> rows(String table) {
        List<String[]> rows = new ArrayList<>();
        for (String l : table.strip().split("\n")) rows.add(l.trim().split("\\|"));
        return rows;
    }

    // ---- products (biz codes) ----

    enum Kind { RECHARGE, WITHDRAW, TRANSFER, CARD_OUT, QR, SMS, T0, PURCHASE }

    static final class Product {
        final String code, name;
        final Kind kind;
        final long min, max;
        final int feeRateBp;
        final long feeFixed;
        /** Most the rate part of the fee comes to (cents); 0: no cap. */
        final long feeCap;

        Product(String code, String name, Kind kind, long min, long max, int feeRateBp, long feeFixed, long feeCap) {
            this.code = code;
            this.name = name;
            this.kind = kind;
            this.min = min;
            this.max = max;
            this.feeRateBp = feeRateBp;
            this.feeFixed = feeFixed;
            this.feeCap = feeCap;
        }

        long fee(long amount) {
            long rated = (amount * feeRateBp + 9999) / 10000;
            return (feeCap > 0 ? Math.min(rated, feeCap) : rated) + feeFixed;
        }
    }

    static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();

    static {
        String table = """
                1001|会员充值|RECHARGE|100|5000000|0|0
                10011|会员充值(可转账)|RECHARGE|100|5000000|0|0
                1002|会员提现|WITHDRAW|1000|5000000|0|0
                1003|会员转账|TRANSFER|1|5000000|0|0
                0003|信用卡还款|CARD_OUT|100|5000000|0|0
                0004|跨行转账|CARD_OUT|100|5000000|0|0
                20011|支付宝收款T1|QR|100|500000|0|0
                20012|支付宝收款T0|QR|100|500000|0|0
                30011|微信收款T1|QR|100|500000|0|0
                30012|微信收款T0|QR|100|500000|0|0
                4001|银联无卡收款T1|SMS|1000|2000000|0|0
                4002|银联无卡收款T0|SMS|1000|2000000|0|0
                10023|闪电付T0|T0|10000|2000000|50|0
                10024|闪电付T0|T0|10000|5000000|60|200|3000
                10029|刷卡T0|T0|10000|2000000|60|200
                10021|实时到账A|T0|10000|2000000|50|0
                10022|实时到账B|T0|10000|5000000|60|200|3000
                0001|手机充值|PURCHASE|100|100000|0|0
                0002|生活缴费|PURCHASE|1|5000000|0|0
                0006|预付卡购买|PURCHASE|100|5000000|0|0
                0007|机票|PURCHASE|100|5000000|0|0
                0008|火车票|PURCHASE|100|5000000|0|0
                """;
        for (String[] f : rows(table)) {
            PRODUCTS.put(f[0], new Product(f[0], f[1], Kind.valueOf(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4]),
                    Integer.parseInt(f[5]), Long.parseLong(f[6]), f.length > 7 ? Long.parseLong(f[7]) : 0));
        }
    }

    // ---- banks, branches, BINs ----

    static final Map<String, String> BANKS = new LinkedHashMap<>();

    static {
        String table = """
                102|中国工商银行
                103|中国农业银行
                104|中国银行
                105|中国建设银行
                301|交通银行
                302|中信银行
                303|中国光大银行
                304|华夏银行
                305|中国民生银行
                306|广发银行
                307|平安银行
                308|招商银行
                309|兴业银行
                310|上海浦东发展银行
                403|中国邮政储蓄银行
                """;
        for (String[] f : rows(table)) {
            BANKS.put(f[0], f[1]);
        }
    }

    static final class Branch {
        final String code, name, bankCode, provinceCode, cityCode, address, tel;

        Branch(String code, String name, String bankCode, String provinceCode, String cityCode, String address, String tel) {
            this.code = code;
            this.name = name;
            this.bankCode = bankCode;
            this.provinceCode = provinceCode;
            this.cityCode = cityCode;
            this.address = address;
            this.tel = tel;
        }
    }

    static final List<Branch> BRANCHES = new ArrayList<>();

    static {
        // city: province code, city code, city name, 4-digit area part of branch codes, street, phone area
        String[][] cities = {
                {"110000", "110100", "北京", "1000", "西城区金融大街", "010"},
                {"310000", "310100", "上海", "2900", "浦东新区陆家嘴环路", "021"},
                {"440000", "440100", "广州", "5810", "天河区珠江新城", "020"},
                {"440000", "440300", "深圳", "5840", "福田区深南大道", "0755"},
                {"330000", "330100", "杭州", "3310", "上城区解放路", "0571"},
        };
        String[] kinds = {"分行营业部", "中心支行", "开发区支行"};
        for (Map.Entry<String, String> b : BANKS.entrySet()) {
            for (String[] c : cities) {
                for (int k = 0; k < kinds.length; k++) {
                    String code = b.getKey() + c[3] + String.format("%04d", k * 10 + 1) + (k + 1);
                    BRANCHES.add(new Branch(code, b.getValue() + c[2] + kinds[k], b.getKey(), c[0], c[1],
                            c[2] + "市" + c[4] + (k + 1) * 8 + "号", c[5] + "-" + (95500 + k) + b.getKey()));
                }
            }
        }
    }

    static Branch branch(String code) {
        for (Branch b : BRANCHES) if (b.code.equals(code)) return b;
        return null;
    }

    static final class Bin {
        final String prefix, bankCode, bankName, cardType, cardName;

        Bin(String prefix, String bankCode, String cardType, String cardName) {
            this.prefix = prefix;
            this.bankCode = bankCode;
            this.bankName = BANKS.get(bankCode);
            this.cardType = cardType;
            this.cardName = cardName;
        }

        boolean credit() {
            return cardType.equals("贷记卡");
        }
    }

    static final List<Bin> BINS = new ArrayList<>();

    static {
        String table = """
                622202|102|借记卡|牡丹灵通卡
                622208|102|借记卡|牡丹灵通卡
                621226|102|借记卡|牡丹灵通卡
                625330|102|贷记卡|牡丹信用卡
                427020|102|贷记卡|牡丹VISA信用卡
                622848|103|借记卡|金穗通宝卡
                622845|103|借记卡|金穗通宝卡
                625996|103|贷记卡|金穗信用卡
                621661|104|借记卡|长城电子借记卡
                621785|104|借记卡|长城电子借记卡
                625907|104|贷记卡|长城信用卡
                621700|105|借记卡|龙卡储蓄卡
                622700|105|借记卡|龙卡储蓄卡
                436742|105|贷记卡|龙卡信用卡
                622262|301|借记卡|太平洋借记卡
                622258|301|贷记卡|太平洋信用卡
                622690|302|借记卡|中信借记卡
                622660|303|借记卡|阳光卡
                622630|304|借记卡|华夏卡
                622622|305|借记卡|民生借记卡
                622568|306|借记卡|广发理财通
                622155|307|借记卡|平安借记卡
                622588|308|贷记卡|招商银行信用卡
                622580|308|借记卡|一卡通
                621483|308|借记卡|一卡通
                622909|309|借记卡|兴业借记卡
                622521|310|借记卡|浦发借记卡
                621799|403|借记卡|绿卡通
                """;
        for (String[] f : rows(table)) {
            BINS.add(new Bin(f[0], f[1], f[2], f[3]));
        }
    }

    /** Longest-prefix BIN row for a card number (or a masked PAN that keeps its first digits). */
    static Bin bin(String card) {
        String d = Gw.digitsOnly(card);
        Bin best = null;
        for (Bin b : BINS) {
            if (d.startsWith(b.prefix) && (best == null || b.prefix.length() > best.prefix.length())) best = b;
        }
        return best;
    }

    // ---- phone number segments ----

    static final Map<String, String> OPERATOR_BY_PREFIX = new LinkedHashMap<>();

    static {
        for (String p : "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198".split(" ")) {
            OPERATOR_BY_PREFIX.put(p, "移动");
        }
        for (String p : "130 131 132 145 155 156 166 171 175 176 185 186 196".split(" ")) {
            OPERATOR_BY_PREFIX.put(p, "联通");
        }
        for (String p : "133 149 153 173 174 177 180 181 189 190 191 193 199".split(" ")) {
            OPERATOR_BY_PREFIX.put(p, "电信");
        }
    }

    /** Region by the longest matching number prefix (4 to 7 digits). */
    static final Map<String, String> REGION_BY_PREFIX = new LinkedHashMap<>();

    static {
        String table = """
                1380|北京 北京
                1381|上海 上海
                1382|广东 广州
                1383|河北 石家庄
                1390|浙江 杭州
                1391|北京 北京
                1392|广东 深圳
                1350|江苏 南京
                1360|福建 福州
                1370|山东 济南
                1500|四川 成都
                1580|湖北 武汉
                1860|广东 广州
                1861|北京 北京
                1300|天津 天津
                1310|辽宁 沈阳
                1330|陕西 西安
                1530|湖南 长沙
                1890|上海 上海
                1810|重庆 重庆
                """;
        for (String[] f : rows(table)) {
            REGION_BY_PREFIX.put(f[0], f[1]);
        }
    }

    static String operator(String phone) {
        return phone != null && phone.length() >= 3 ? OPERATOR_BY_PREFIX.get(phone.substring(0, 3)) : null;
    }

    static String region(String phone) {
        for (int n = 7; n >= 4; n--) {
            if (phone.length() >= n) {
                String r = REGION_BY_PREFIX.get(phone.substring(0, n));
                if (r != null) return r;
            }
        }
        return "未知";
    }

    // ---- utility bills (EBPP) ----

    static final class Company {
        final String bizType, province, city, code, name;

        Company(String bizType, String province, String city, String code, String name) {
            this.bizType = bizType;
            this.province = province;
            this.city = city;
            this.code = code;
            this.name = name;
        }
    }

    static final List<Company> COMPANIES = new ArrayList<>();

    static {
        String table = """
                electric|北京市|北京市|BJDL01|国网北京市电力公司
                water|北京市|北京市|BJSW01|北京市自来水集团
                gas|北京市|北京市|BJRQ01|北京市燃气集团
                electric|广东省|广州市|GZDL01|广州供电局
                water|广东省|广州市|GZSW01|广州市自来水公司
                gas|广东省|广州市|GZRQ01|广州燃气集团
                electric|广东省|深圳市|SZDL01|深圳供电局
                water|广东省|深圳市|SZSW01|深圳市水务集团
                electric|浙江省|杭州市|HZDL01|国网杭州供电公司
                water|浙江省|杭州市|HZSW01|杭州市水务集团
                gas|浙江省|杭州市|HZRQ01|杭州市燃气集团
                """;
        for (String[] f : rows(table)) {
            COMPANIES.add(new Company(f[0], f[1], f[2], f[3], f[4]));
        }
    }

    static Company company(String code) {
        for (Company c : COMPANIES) if (c.code.equals(code)) return c;
        return null;
    }

    // ---- flights ----

    static final class Flight {
        final String flightNo, airline, from, to, dep, arr, plane;
        final int dayOffset;
        final long fullFare;

        Flight(String flightNo, String airline, String from, String to, String dep, String arr, int dayOffset,
               String plane, long fullFare) {
            this.flightNo = flightNo;
            this.airline = airline;
            this.from = from;
            this.to = to;
            this.dep = dep;
            this.arr = arr;
            this.dayOffset = dayOffset;
            this.plane = plane;
            this.fullFare = fullFare;
        }
    }

    static final List<Flight> FLIGHTS = new ArrayList<>();

    static {
        String table = """
                CA1501|CA|PEK|SHA|08:00|10:10|0|320|124000
                MU5102|MU|PEK|SHA|13:00|15:15|0|333|124000
                CA1502|CA|SHA|PEK|11:30|13:40|0|320|124000
                MU5105|MU|SHA|PEK|18:00|20:20|0|333|124000
                CZ3100|CZ|PEK|CAN|09:00|12:15|0|321|171000
                CZ3109|CZ|CAN|PEK|14:00|17:10|0|321|171000
                ZH9102|ZH|PEK|SZX|07:50|11:20|0|738|186000
                ZH9101|ZH|SZX|PEK|13:10|16:30|0|738|186000
                CA4101|CA|PEK|CTU|10:00|13:00|0|330|147000
                MU5153|MU|SHA|CAN|08:30|11:00|0|320|128000
                CA1705|CA|PEK|HGH|21:40|23:55|0|319|110000
                """;
        for (String[] f : rows(table)) {
            FLIGHTS.add(new Flight(f[0], f[1], f[2], f[3], f[4], f[5], Integer.parseInt(f[6]), f[7], Long.parseLong(f[8])));
        }
    }

    /** Cabins: code, name, discount percent, seats on sale each day. */
    static final String[][] CABINS = {{"F", "头等舱", "250", "4"}, {"Y", "经济舱", "100", "9"}, {"M", "经济舱", "75", "6"}};

    static final long AIRPORT_FEE = 5000;
    static final long FUEL_FEE = 0;

    // ---- trains ----

    static final class Train {
        final String code, type, fromCity, from, toCity, to, dep, arr;
        final int dayOffset, distance;
        /** seat key → price in cents; keys: rz_2, rz_1, yz, yw, rw, gw, wz. */
        final Map<String, Long> prices = new LinkedHashMap<>();

        Train(String code, String type, String fromCity, String from, String toCity, String to, String dep, String arr,
              int dayOffset, int distance) {
            this.code = code;
            this.type = type;
            this.fromCity = fromCity;
            this.from = from;
            this.toCity = toCity;
            this.to = to;
            this.dep = dep;
            this.arr = arr;
            this.dayOffset = dayOffset;
            this.distance = distance;
        }
    }

    static final List<Train> TRAINS = new ArrayList<>();

    /** Seat keys and the names the app shows for them. */
    static final String[][] SEATS = {{"rz_2", "二等座"}, {"rz_1", "一等座"}, {"yz", "硬座"}, {"yw", "硬卧"},
            {"rw", "软卧"}, {"gw", "高卧"}, {"wz", "无座"}};

    static {
        String table = """
                G1|高铁|北京|北京南|上海|上海虹桥|09:00|13:28|0|1318|rz_2=55300,rz_1=93300
                G7|高铁|北京|北京南|上海|上海虹桥|14:00|18:36|0|1318|rz_2=55300,rz_1=93300
                G2|高铁|上海|上海虹桥|北京|北京南|09:00|13:28|0|1318|rz_2=55300,rz_1=93300
                D311|动车|北京|北京南|上海|上海|19:35|07:35|1|1463|rz_2=40900,rw=70700
                T109|特快|北京|北京|上海|上海|19:33|10:45|1|1463|yz=17700,yw=30400,rw=47600,wz=17700
                G79|高铁|北京|北京西|广州|广州南|10:00|18:01|0|2298|rz_2=86200,rz_1=138000
                K599|快速|北京|北京西|广州|广州|11:40|14:21|1|2294|yz=25100,yw=43500,rw=67200,wz=25100
                G1321|高铁|上海|上海虹桥|杭州|杭州东|08:05|09:04|0|159|rz_2=7300,rz_1=11700
                """;
        for (String[] f : rows(table)) {
            Train t = new Train(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], Integer.parseInt(f[8]), Integer.parseInt(f[9]));
            for (String p : f[10].split(",")) {
                String[] kv = p.split("=");
                t.prices.put(kv[0], Long.parseLong(kv[1]));
            }
            TRAINS.add(t);
        }
    }

    static String seatKey(String nameOrKey) {
        for (String[] s : SEATS) if (s[0].equals(nameOrKey) || s[1].equals(nameOrKey)) return s[0];
        return null;
    }

    /** Tickets on sale per train, seat type and day. */
    static final int SEATS_PER_DAY = 20;
}

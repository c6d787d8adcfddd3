// Stand-in for the app's backend (loopback test server): air and train tickets — flight and
// train look-up from the shipped timetables with seats left per day, and ticket orders that
// check the prices the app computed and hold the seats.
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Access;

final class TicketOps {
    private TicketOps() {
    }

    static void register(StandInServer s) {
        s.register("yumei.jipiao.get", Access.PUBLIC, TicketOps::flights);
        s.register("yumei.jipiao.order.create", Access.SESSION, TicketOps::flightOrder);
        s.register("yumei.train.schedule.get", Access.PUBLIC, TicketOps::trains);
        s.register("yumei.train.order.create", Access.SESSION, TicketOps::trainOrder);
    }

    private static String date(String s) throws Gw.Fail {
        String d = s.trim().length() >= 10 ? s.trim().substring(0, 10) : s.trim();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.format(f.parse(d));
        } catch (ParseException e) {
            throw new Gw.Fail(Gw.BAD_PARAM, "日期格式错误");
        }
    }

    private static String plusDays(String date, int days) {
        return LocalDate.parse(date).plusDays(days).toString();
    }

    private static int seatsLeft(Model.State st, String key, int initial) {
        return st.seats.getOrDefault(key, initial);
    }

    private static long fare(Data.Flight f, String[] cabin) {
        long v = f.fullFare * Integer.parseInt(cabin[2]) / 100;
        return (v + 500) / 1000 * 1000;
    }

    private static String[] cabin(String code) {
        for (String[] c : Data.CABINS) if (c[0].equals(code)) return c;
        return null;
    }

    static Map<String, Object> flights(Gw c) throws Gw.Fail {
        String from = c.req("departure").toUpperCase(), to = c.req("arrival").toUpperCase();
        String day = date(c.req("departure_date"));
        String airline = c.p("airline").trim().toUpperCase(), level = c.p("level").trim().toUpperCase();
        List<Object> l = new ArrayList<>();
        for (Data.Flight f : Data.FLIGHTS) {
            if (!f.from.equals(from) || !f.to.equals(to) || !airline.isEmpty() && !f.airline.equals(airline)) continue;
            List<Object> cabins = new ArrayList<>();
            for (String[] cb : Data.CABINS) {
                if (!level.isEmpty() && !cb[0].equals(level)) continue;
                int left = seatsLeft(c.st, "F|" + f.flightNo + "|" + day + "|" + cb[0], Integer.parseInt(cb[3]));
                if (left <= 0) continue;
                long fare = fare(f, cb);
                cabins.add(Json.obj("airportFee", Gw.yuan(Data.AIRPORT_FEE), "cabinInfo", String.valueOf(left),
                        "cabinName", cb[0], "cost", Gw.yuan(fare), "discountRate", cb[2], "fare", Gw.yuan(fare),
                        "oilFee", Gw.yuan(Data.FUEL_FEE), "points", "0"));
            }
            if (cabins.isEmpty()) continue;
            l.add(Json.obj("airline", f.airline, "airportTax", Gw.yuan(Data.AIRPORT_FEE), "arrival", f.to,
                    "arrivalTime", plusDays(day, f.dayOffset) + " " + f.arr, "cabinInfos", cabins,
                    "costFare", Gw.yuan(f.fullFare), "departure", f.from, "departureTime", day + " " + f.dep,
                    "flightNo", f.flightNo, "fuelTax", Gw.yuan(Data.FUEL_FEE), "planeType", f.plane,
                    "priceFare", Gw.yuan(f.fullFare), "stopNo", "0", "isFood", "0"));
        }
        Map<String, Object> r = Gw.ok();
        r.put("flightInfos", l);
        return r;
    }

    /** Cents from the app's float text ("1100.0"), rounded to the cent. */
    private static long floatCents(String s) throws Gw.Fail {
        try {
            return Math.round(Double.parseDouble(s.trim()) * 100);
        } catch (NumberFormatException e) {
            throw new Gw.Fail(Gw.BAD_PARAM, "金额格式错误");
        }
    }

    static Map<String, Object> flightOrder(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        String linkName = c.req("link_name"), linkTel = c.req("link_tel");
        Gw.checkMobile(linkTel);
        List<Object> people = Json.parseArray(c.req("passengers"));
        List<Object> segs = Json.parseArray(c.req("segments"));
        if (people == null || people.isEmpty()) throw new Gw.Fail(Gw.MISSING, "请添加乘机人");
        if (segs == null || segs.isEmpty()) throw new Gw.Fail(Gw.MISSING, "请选择航班");
        for (Object o : people) {
            Map<String, Object> p = Json.asObject(o);
            if (Json.s(p, "name").trim().isEmpty() || Json.s(p, "cardNo").trim().isEmpty()) {
                throw new Gw.Fail(Gw.MISSING, "乘机人姓名和证件号不能为空");
            }
        }
        int n = people.size();
        long fares = 0, total = 0;
        List<String> holds = new ArrayList<>();
        String lastArrival = null;
        for (Object o : segs) {
            Map<String, Object> s = Json.asObject(o);
            // a return leg cannot leave before the outbound leg has landed
            String leaves = Json.s(s, "departureTime").trim();
            if (lastArrival != null && leaves.compareTo(lastArrival) < 0) throw new Gw.Fail(Gw.BAD_PARAM, "返程日期不能早于去程日期");
            lastArrival = Json.s(s, "arriveTime").trim();
            Data.Flight f = null;
            for (Data.Flight x : Data.FLIGHTS) if (x.flightNo.equals(Json.s(s, "flightNo"))) f = x;
            if (f == null || !f.from.equals(Json.s(s, "departure")) || !f.to.equals(Json.s(s, "arrive"))) {
                throw new Gw.Fail(Gw.NOT_FOUND, "航班不存在");
            }
            String[] cb = cabin(Json.s(s, "cabin"));
            if (cb == null) throw new Gw.Fail(Gw.NOT_FOUND, "舱位不存在");
            String day = date(Json.s(s, "departureTime"));
            String key = "F|" + f.flightNo + "|" + day + "|" + cb[0];
            if (seatsLeft(c.st, key, Integer.parseInt(cb[3])) < n) throw new Gw.Fail(Gw.STATE, f.flightNo + "舱位余票不足");
            holds.add(key + "|" + cb[3]);
            fares += fare(f, cb);
            total += fare(f, cb) + Data.AIRPORT_FEE + Data.FUEL_FEE;
        }
        total *= n;
        if (Math.abs(floatCents(c.req("fares")) - fares) > 1) throw new Gw.Fail(Gw.STATE, "票价已变动,请重新查询");
        long price = floatCents(c.req("price"));
        if (Math.abs(price - total) > n) throw new Gw.Fail(Gw.BAD_PARAM, "订单金额有误");
        for (String h : holds) {
            int i = h.lastIndexOf('|');
            String key = h.substring(0, i);
            c.st.seats.put(key, seatsLeft(c.st, key, Integer.parseInt(h.substring(i + 1))) - n);
        }
        Model.Order o = OrderOps.purchase(c, m, "0007", total, "机票-" + linkName,
                Json.obj("link_name", linkName, "link_tel", linkTel, "passengers", people, "segments", segs,
                        "team_type", c.p("team_type")), null);
        Map<String, Object> r = Gw.ok();
        r.put("trade_no", o.tradeNo);
        return r;
    }

    private static boolean place(String asked, String city, String station) {
        String a = asked.trim();
        return !a.isEmpty() && (a.equals(city) || a.equals(station) || station.startsWith(a) || a.startsWith(city));
    }

    private static String seatField(String key, boolean count) {
        switch (key) {
            case "yw": return count ? "yw_count" : "yw_x_price";
            case "rw": return count ? "rw_s_count" : "rw_x_price";
            case "gw": return count ? "gw_count" : "gw_x_price";
            case "wz": return count ? "wz_Count" : "wz_price";
            default: return key + (count ? "_count" : "_price");
        }
    }

    static Map<String, Object> trains(Gw c) throws Gw.Fail {
        String from = c.req("departure"), to = c.req("arrival");
        String day = date(c.req("departure_date"));
        List<Object> l = new ArrayList<>();
        for (Data.Train t : Data.TRAINS) {
            if (!place(from, t.fromCity, t.from) || !place(to, t.toCity, t.to)) continue;
            int mins = minutes(t.arr) + t.dayOffset * 24 * 60 - minutes(t.dep);
            Map<String, Object> row = Json.obj("can_be_reserve", Boolean.TRUE, "cost_hour", String.valueOf(mins / 60),
                    "cost_minute", String.valueOf(mins % 60), "distance", String.valueOf(t.distance), "departure", t.from,
                    "departure_time", day + " " + t.dep + ":00", "arrival", t.to,
                    "arrival_time", plusDays(day, t.dayOffset) + " " + t.arr + ":00", "train_code", t.code,
                    "train_type", t.code.substring(0, 1)); // the class letter (G, D, C, T, K ...) the app filters on
            for (Map.Entry<String, Long> e : t.prices.entrySet()) {
                int left = seatsLeft(c.st, "T|" + t.code + "|" + day + "|" + e.getKey(), Data.SEATS_PER_DAY);
                row.put(seatField(e.getKey(), true), String.valueOf(left));
                row.put(seatField(e.getKey(), false), Gw.yuan(e.getValue()));
            }
            l.add(row);
        }
        Map<String, Object> r = Gw.ok();
        r.put("schedules", l);
        return r;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static final long TRAIN_SERVICE_FEE = 500;

    static Map<String, Object> trainOrder(Gw c) throws Gw.Fail {
        Model.Member m = c.me();
        Data.Train t = null;
        for (Data.Train x : Data.TRAINS) if (x.code.equals(c.req("train_code"))) t = x;
        if (t == null || !place(c.req("departure"), t.fromCity, t.from) || !place(c.req("arrival"), t.toCity, t.to)) {
            throw new Gw.Fail(Gw.NOT_FOUND, "车次不存在");
        }
        String day = date(c.req("departure_date"));
        List<Object> people = Json.parseArray(c.req("passengers"));
        if (people == null || people.isEmpty()) throw new Gw.Fail(Gw.MISSING, "请添加乘车人");
        int n = people.size();
        if (c.intParam("ticket_count", -1) != n) throw new Gw.Fail(Gw.BAD_PARAM, "购票张数与乘车人不符");
        String seat = null;
        for (Object o : people) {
            Map<String, Object> p = Json.asObject(o);
            if (Json.s(p, "name").trim().isEmpty() || Json.s(p, "idCard").trim().isEmpty()) {
                throw new Gw.Fail(Gw.MISSING, "乘车人姓名和证件号不能为空");
            }
            String k = Data.seatKey(Json.s(p, "seatType"));
            if (k == null || seat != null && !seat.equals(k)) throw new Gw.Fail(Gw.BAD_PARAM, "席别无效");
            seat = k;
        }
        Long price = t.prices.get(seat);
        if (price == null) throw new Gw.Fail(Gw.NOT_FOUND, "该车次无此席别");
        String key = "T|" + t.code + "|" + day + "|" + seat;
        int left = seatsLeft(c.st, key, Data.SEATS_PER_DAY);
        if (left < n) throw new Gw.Fail(Gw.STATE, "余票不足");
        long fee = TRAIN_SERVICE_FEE * n, total = (price + TRAIN_SERVICE_FEE) * n;
        if (floatCents(c.req("fee")) != fee) throw new Gw.Fail(Gw.BAD_PARAM, "手续费有误");
        if (Math.abs(floatCents(c.req("amount")) - total) > 1) throw new Gw.Fail(Gw.BAD_PARAM, "订单金额有误");
        c.st.seats.put(key, left - n);
        Model.Order o = OrderOps.purchase(c, m, "0008", total, "火车票-" + t.code,
                Json.obj("train_code", t.code, "date", day, "seat", seat, "passengers", people), null);
        Map<String, Object> r = Gw.ok();
        r.put("trade_no", o.tradeNo);
        return r;
    }
}

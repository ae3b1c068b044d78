// Stand-in for the app's backend (stubs/server): bet orders (cart/pay and repay from the balance), order lists, detail, delete and collections.
package com.jalvirex.stubserver;

import static com.jalvirex.stubserver.Api.fail;
import static com.jalvirex.stubserver.Api.l;
import static com.jalvirex.stubserver.Api.m;
import static com.jalvirex.stubserver.Api.money;
import static com.jalvirex.stubserver.Api.need;
import static com.jalvirex.stubserver.Api.ok;
import static com.jalvirex.stubserver.Api.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Orders {
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        String[] n = {"206", "竞彩足球 混合过关", "204", "竞彩足球 总进球", "205", "竞彩足球 半全场", "203", "竞彩足球 比分", "210", "竞彩足球 混合投注",
                "208", "猜冠军", "301", "北京单场 胜平负", "401", "竞彩篮球 混合过关", "402", "竞彩篮球 胜分差", "403", "竞彩篮球 大小分", "404", "竞彩篮球 混合投注"};
        for (int i = 0; i < n.length; i += 2) NAMES.put(n[i], n[i + 1]);
    }

    private final Data d;
    private final Store st;

    Orders(Data d, Store st) {
        this.d = d;
        this.st = st;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/v1.0/cart/pay", this::cart);
        r.put("/v1.0/cart/repay", q -> pay(q, own(q), true));
        r.put("/cart/checkBalance", q -> {
            Map<String, Object> res = pay(q, own(q), false);
            res.put("data", ((List<?>) res.get("data")).get(0));
            return res;
        });
        r.put("/v1.0/order/list", this::list);
        r.put("/order/delete", q -> {
            Store.Order o = own(q);
            if (o.status != 0) throw fail("已支付的订单不能删除");
            st.orders.remove(o.id);
            return Api.res(0, "订单已删除", l());
        });
        r.put("/order/multi_delete", q -> {
            String uid = need(q).uid;
            st.orders.values().removeIf(o -> o.uid.equals(uid) && o.status == 0);
            return Api.res(0, "未支付订单已删除", l());
        });
        r.put("/order/detail_buttons", this::buttons);
        r.put("/order/stake_detail_v2", q -> ok(l(stake(order(q.s("order_id"))))));
        r.put("/v1.0/collection/add", q -> collect(q, true));
        r.put("/v1.0/collection/delete", q -> collect(q, false));
        r.put("/v1.0/collection/list", this::collections);
        r.put("/group/order_list_v2", this::group);
    }

    static boolean bought(Store st, String uid, String mid) {
        for (Store.Order o : st.orders.values()) {
            if (o.uid.equals(uid) && events(o.bet).has(mid)) return true;
        }
        return false;
    }

    /** The stake detail's event map (event id to picks); empty when the detail has none. */
    static JsonObject events(JsonObject bet) {
        return bet.has("event") && bet.get("event").isJsonObject() ? bet.getAsJsonObject("event") : new JsonObject();
    }

    private Store.Order order(String id) {
        Store.Order o = st.orders.get(id);
        if (o == null) throw fail("订单不存在: " + id);
        return o;
    }

    private Store.Order own(Api.Req q) {
        Store.User u = need(q);
        Store.Order o = order(q.s("order_id"));
        if (!o.uid.equals(u.uid)) throw fail("不是你的订单");
        return o;
    }

    /** Stores the order with its stake detail as sent; the detail is read through the app's protocol encoding. */
    private Object cart(Api.Req q) {
        Store.User u = need(q);
        String sent = q.s("lottery_stake_detail");
        JsonObject bet;
        try {
            String plain = sent.startsWith("{") ? sent : Api.des(sent, false);
            bet = JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail("投注内容无法识别");
        }
        double amount = bet.has("amount") ? bet.get("amount").getAsDouble() : 0;
        if (amount <= 0) throw fail("投注内容不完整");
        for (String id : events(bet).keySet()) {
            Data.Match m = d.byId.get(id);
            if (m != null && m.close() <= Api.now()) throw fail("场次" + m.eventNo() + "已截止销售");
        }
        Store.Order o = new Store.Order();
        o.id = str(100000 + st.next());
        o.uid = u.uid;
        o.detail = sent;
        o.bet = bet;
        o.amount = amount;
        o.subType = text(bet, "lottery_sub_type");
        o.type = text(bet, "lottery_type");
        o.multiple = text(bet, "lottery_multiple");
        o.method = text(bet, "method");
        o.created = Api.now();
        st.orders.put(o.id, o);
        Map<String, Object> res = pay(q, o, false);
        if ((int) res.get("code") == 0) res.put("message", "下单成功，请确认支付");
        return res;
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Pays an unpaid order from the balance (when pay is set), or answers 601 with the amount short. */
    private Map<String, Object> pay(Api.Req q, Store.Order o, boolean pay) {
        Store.User u = need(q);
        if (o.status != 0) throw fail("订单已支付");
        double shortBy = o.amount - u.master - u.slave;
        if (shortBy > 1e-9) {
            return Api.res(601, "余额不足，还需充值" + money(shortBy) + "元",
                    l(m("order_id", o.id, "user_balance", money(u.master + u.slave), "recharge_amount", money(shortBy))));
        }
        if (pay) {
            st.pay(u, o.amount, "购彩");
            st.addPoints(u, "购彩送积分", (int) o.amount);
            o.status = 3;
            o.paid = Api.now();
        }
        return Api.res(0, pay ? "支付成功" : "", l(m("order_id", o.id, "user_balance", money(u.master + u.slave), "recharge_amount", "0.00")));
    }

    private String description(Store.Order o) {
        String name = NAMES.getOrDefault(o.subType, "竞彩");
        return name + " " + events(o.bet).size() + "场 " + o.multiple + "倍";
    }

    private long lastKick(Store.Order o) {
        long t = o.created;
        for (String id : events(o.bet).keySet()) {
            Data.Match m = d.byId.get(id);
            if (m != null) t = Math.max(t, m.kick);
        }
        return t;
    }

    Map<String, Object> info(Store.Order o) {
        String paid = o.paid == 0 ? "" : str(o.paid);
        return m("order_id", o.id, "uid", o.uid, "lottery_status", "0", "lottery_sub_type", o.subType, "lottery_type", o.type,
                "lottery_period", Instant.ofEpochSecond(o.created).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.BASIC_ISO_DATE),
                "lottery_predict_bonus", "", "lottery_total_stake", str(Math.round(o.amount / 2 / Math.max(1, parse(o.multiple)))),
                "lottery_multiple", o.multiple, "lottery_total_pre_bonus", "", "lottery_total_bonus", "0.00", "status", str(o.status),
                "payment_status", o.status == 0 ? "0" : "1", "amount", money(o.amount), "payment_method", o.status == 0 ? "" : "balance",
                "create_time", str(o.created), "completed_time", paid, "open_award_time", "", "payment_amount", o.status == 0 ? "0.00" : money(o.amount),
                "description", description(o), "payment_time", paid, "award_time", "", "predict_open_award_time", str(lastKick(o) + 2 * 3600),
                "show_status", o.status == 0 ? "待支付" : "待开奖", "combination_list", o.method, "lottery_stake_list", "", "max_bonus", "",
                "won_bonus", "0.00");
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private Object list(Api.Req q) {
        Store.User u = need(q);
        List<Object> rows = new ArrayList<>();
        for (Store.Order o : st.orders.values()) {
            if (o.uid.equals(u.uid) && (q.s("status").isEmpty() || q.s("status").equals(str(o.status)))
                    && (q.s("lottery_status").isEmpty() || q.s("lottery_status").equals("0"))) {
                rows.add(0, info(o));
            }
        }
        int size = Math.max(1, q.i("page_size", 20)), page = Math.max(1, q.i("page", 1));
        int pages = (rows.size() + size - 1) / size;
        List<Object> part = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
        return ok(m("page_index", page, "page_count", pages, "rows_page_size", size, "row_count", rows.size(), "page_number", page,
                "rows", new ArrayList<>(part)));
    }

    /** The order page's buttons; any paid order may be followed (跟单), one's own too (bet again). */
    private Object buttons(Api.Req q) {
        Store.Order o = order(q.s("order_id"));
        String uid = q.user != null ? q.user.uid : q.s("uid");
        boolean mine = o.uid.equals(uid);
        boolean collected = st.collects.getOrDefault(uid, new HashMap<>()).containsKey(o.id);
        return ok(l(m("allow_pay", asked(q, "pay") && mine && o.status == 0 ? 1 : 0, "allow_follow", asked(q, "follow") && o.status != 0,
                "allow_collect", asked(q, "collect") && !uid.isEmpty() ? 1 : 0, "collect_status", collected ? 1 : 0,
                "allow_reward", asked(q, "reward") && !mine && o.status != 0 ? 1 : 0, "allow_delete", asked(q, "delete") && mine && o.status == 0 ? 1 : 0,
                "share_url", q.base() + "/v1.0/order/detail?order_id=" + o.id)));
    }

    /** A button is offered only when the page asked for it (need_x=1). */
    private static boolean asked(Api.Req q, String button) {
        return q.i("need_" + button, 0) == 1;
    }

    private Map<String, Object> stake(Store.Order o) {
        JsonObject b = o.bet;
        List<Object> events = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : events(b).entrySet()) {
            events.add(m("id", e.getKey(), "bet", e.getValue()));
        }
        return m("chuan", b.has("chuan") && b.get("chuan").isJsonArray() ? b.get("chuan") : l(text(b, "chuan")), "amount", (int) o.amount,
                "lottery_type", o.type, "lottery_sub_type", o.subType, "lottery_multiple", o.multiple, "method", o.method,
                "platform", text(b, "platform"), "selected_tab", text(b, "selected_tab"), "event", events);
    }

    private Object collect(Api.Req q, boolean add) {
        Store.User u = need(q);
        Store.Order o = order(q.s("order_id"));
        Map<String, Long> mine = st.collects.computeIfAbsent(u.uid, k -> new java.util.LinkedHashMap<>());
        if (add) mine.put(o.id, Api.now());
        else mine.remove(o.id);
        return m("data", m(), "code", 0, "message", add ? "收藏成功" : "已取消收藏");
    }

    private Object collections(Api.Req q) {
        Store.User u = need(q);
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Long> e : st.collects.getOrDefault(u.uid, new HashMap<>()).entrySet()) {
            Store.Order o = st.orders.get(e.getKey());
            if (o == null) continue;
            Map<String, Object> i = info(o);
            items.add(0, m("id", o.id, "create_time", str(e.getValue()), "note", "", "order", m("id", o.id, "create_time", i.get("create_time"),
                    "status", i.get("status"), "lottery_status", i.get("lottery_status"), "lottery_total_bonus", i.get("lottery_total_bonus"),
                    "amount", i.get("amount"), "description", i.get("description"), "show_status", i.get("show_status"))));
        }
        int size = Math.max(1, q.i("page_size", 20)), page = Math.max(1, q.i("page", 1));
        return ok(m("items", new ArrayList<>(items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size)))));
    }

    /** A user's paid orders, newest first, paged by last_id. */
    private Object group(Api.Req q) {
        String uid = q.s("uid").isEmpty() ? need(q).uid : q.s("uid");
        long last = q.s("last_id").isEmpty() ? Long.MAX_VALUE : (long) parse(q.s("last_id"));
        List<Object> out = new ArrayList<>();
        List<Store.Order> all = new ArrayList<>(st.orders.values());
        for (int i = all.size() - 1; i >= 0 && out.size() < q.i("page_size", 20); i--) {
            Store.Order o = all.get(i);
            if (o.uid.equals(uid) && o.status != 0 && Long.parseLong(o.id) < last) out.add(info(o));
        }
        return ok(out);
    }
}

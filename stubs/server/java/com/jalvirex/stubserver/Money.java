// Stand-in for the app's backend (stubs/server): balances, transactions, points, withdrawals, rewards and the payment gateways (always unpaid).
package com.jalvirex.stubserver;

import static com.jalvirex.stubserver.Api.fail;
import static com.jalvirex.stubserver.Api.l;
import static com.jalvirex.stubserver.Api.m;
import static com.jalvirex.stubserver.Api.money;
import static com.jalvirex.stubserver.Api.need;
import static com.jalvirex.stubserver.Api.ok;
import static com.jalvirex.stubserver.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Money {
    private final Data d;
    private final Store st;

    Money(Data d, Store st) {
        this.d = d;
        this.st = st;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/balance/history", this::history);
        r.put("/balance/delete_history", this::clearHistory);
        r.put("/v1.0/balance/withdrawal", this::withdraw);
        r.put("/score/history", this::points);
        r.put("/reward/pay", this::reward);
        r.put("/payment/gateway", q -> ok(gateways()));
        r.put("/lang/payment", q -> ok(m("description", d.misc.get("payment_description").getAsString())));
        r.put("/v1.0/payment/union_pay", q -> {
            Store.Trade t = trade(q, "UnionPayMobileWap");
            String tn = t.tradeNo.substring(0, 14) + String.format("%07d", st.randomInt(10000000)); // the gateway's number (tn) for the trade
            return ok(l(m("payment_method", t.gateway, "out_trade_no", tn, "trade_no", t.tradeNo, "payment_time", "")));
        });
        r.put("/payment/wft_ali_order", q -> pay(trade(q, "WftAliPayApp"), q));
        r.put("/payment/wft_qq_order", q -> pay(trade(q, "WftQQPayApp"), q));
        r.put("/payment/wft_weixin_order", q -> pay(trade(q, "WftWeiXinPayApp"), q));
        r.put("/v1.0/payment/alipay_mobile", this::alipay);
        r.put("/v1.0/payment/status", this::status);
    }

    private List<Object> gateways() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : d.misc.getAsJsonArray("gateways")) {
            JsonArray g = e.getAsJsonArray();
            out.add(m("method", g.get(0).getAsString(), "name", g.get(1).getAsString(), "description", g.get(2).getAsString(),
                    "version", g.get(3).getAsInt()));
        }
        return out;
    }

    private Object history(Api.Req q) {
        Store.User u = need(q);
        int last = q.i("last_id", 0) > 0 ? q.i("last_id", 0) : Integer.MAX_VALUE; // "0": the first page
        List<Object> out = new ArrayList<>();
        for (int i = st.txns.size() - 1; i >= 0 && out.size() < 20; i--) {
            Object[] t = st.txns.get(i);
            if (t[1].equals(u.uid) && (int) t[0] < last && !st.hiddenTxns.contains(str(t[0]))) {
                out.add(m("id", str(t[0]), "change", money((double) t[3]), "type", t[2], "master_balance", money((double) t[4]),
                        "slave_balance", money((double) t[5]), "create_time", Api.dateText(t[6])));
            }
        }
        return ok(out);
    }

    private Object clearHistory(Api.Req q) {
        Store.User u = need(q);
        for (Object[] t : st.txns) {
            if (t[1].equals(u.uid)) st.hiddenTxns.add(str(t[0]));
        }
        return Api.res(0, "已清空交易记录", null);
    }

    private Object withdraw(Api.Req q) {
        Store.User u = need(q);
        double amount = q.d("amount");
        if (u.identity == null) throw fail("请先完善身份信息后再提现");
        if (amount < d.misc.get("min_withdrawal").getAsDouble()) throw fail("提现金额不能少于" + d.misc.get("min_withdrawal").getAsInt() + "元");
        if (amount > u.master + 1e-9) throw fail("可提现余额不足，当前可提现" + money(u.master) + "元");
        u.master -= amount;
        st.txn(u, "提现", -amount);
        return Api.res(0, "提现申请已提交，将转入尾号" + tail(u.identity.get("bank_card_no")) + "的银行卡", null);
    }

    private static String tail(String card) {
        return card.length() > 4 ? card.substring(card.length() - 4) : card;
    }

    private Object points(Api.Req q) {
        Store.User u = need(q);
        int last = q.i("last_id", 0) > 0 ? q.i("last_id", 0) : Integer.MAX_VALUE; // "0": the first page
        List<Object> out = new ArrayList<>();
        for (int i = st.points.size() - 1; i >= 0 && out.size() < 20; i--) {
            Object[] p = st.points.get(i);
            if (p[1].equals(u.uid) && (int) p[0] < last) {
                out.add(m("id", str(p[0]), "description", p[2], "increment", "+" + p[3], "create_time", Api.dateText(p[4])));
            }
        }
        return ok(out.isEmpty() ? l() : l(out)); // no more points: an empty list, which ends the app's paging
    }

    /** Tips the author of an analysis, or the owner of an order (out_id), else the uid given, from the payer's balance. */
    private Object reward(Api.Req q) {
        Store.User u = need(q);
        double amount = q.d("amount");
        Store.Note n = st.notes.stream().filter(x -> x.id.equals(q.s("out_id"))).findFirst().orElse(null);
        Store.Order o = st.orders.get(q.s("out_id"));
        Store.User to = st.users.get(n != null ? n.uid : o != null ? o.uid : q.s("uid"));
        if (to == null) throw fail("打赏对象不存在");
        if (amount <= 0) throw fail("打赏金额不正确");
        if (to == u) throw fail("不能打赏自己");
        if (!st.pay(u, amount, "打赏")) throw fail("余额不足，还需充值" + money(amount - u.master - u.slave) + "元");
        to.master += amount;
        st.txn(to, "收到打赏", amount);
        if (n != null) n.reward += amount;
        return Api.res(0, "打赏成功", l());
    }

    // ---- gateways: a trade is opened and never completes ----

    private Store.Trade trade(Api.Req q, String gateway) {
        Store.User u = need(q);
        Store.Trade t = new Store.Trade();
        t.uid = u.uid;
        t.orderId = q.s("order_id");
        t.amount = q.d("amount");
        Store.Order o = st.orders.get(t.orderId);
        if (o != null && o.uid.equals(u.uid) && t.amount <= 0) t.amount = Math.max(0.01, o.amount - u.master - u.slave);
        if (t.amount <= 0) throw fail("充值金额不正确");
        t.gateway = q.s("gateway").isEmpty() ? gateway : q.s("gateway");
        t.tradeNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + st.next();
        t.time = Api.now();
        st.trades.put(t.tradeNo, t);
        return t;
    }

    private Object pay(Store.Trade t, Api.Req q) {
        String page = q.base() + "/v1.0/payment/status?trade_no=" + t.tradeNo;
        return ok(m("services", t.gateway, "trade_no", t.tradeNo, "token_id", st.randomHex(16), "pay_info", page, "code_img_url", "",
                "code_url", page));
    }

    private Object alipay(Api.Req q) {
        Store.Trade t = trade(q, "AlipayMobileWap");
        String info = Api.GSON.toJson(m("partner", "stub-partner", "seller_email", "pay@stub.invalid", "trade_no", t.tradeNo,
                "payment_amount", money(t.amount), "notify_url", q.base() + "/v1.0/payment/status", "subject", "账户充值"));
        return ok(Api.des(info, true));
    }

    private Object status(Api.Req q) {
        Store.Trade t = st.trades.get(q.s("trade_no"));
        if (t == null) throw fail("交易不存在: " + q.s("trade_no"));
        throw fail("支付未完成（交易号" + t.tradeNo + "，" + money(t.amount) + "元）");
    }
}

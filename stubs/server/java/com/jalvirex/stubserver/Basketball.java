// Stand-in for the app's backend (stubs/server): basketball bet lists (401/402/403), live scores, match pages and odds.
package com.jalvirex.stubserver;

import static com.jalvirex.stubserver.Api.fail;
import static com.jalvirex.stubserver.Api.l;
import static com.jalvirex.stubserver.Api.m;
import static com.jalvirex.stubserver.Api.odd;
import static com.jalvirex.stubserver.Api.ok;
import static com.jalvirex.stubserver.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Basketball {
    private static final int[][] BANDS = {{1, 5}, {6, 10}, {11, 15}, {16, 20}, {21, 25}, {26, 99}};
    private static final String[] TYPES = {"euro", "asia", "over_under"};
    private final Data d;
    private final Store st;
    private final Football football;

    Basketball(Data d, Store st, Football football) {
        this.d = d;
        this.st = st;
        this.football = football;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/basketball/event", q -> ok(list()));
        r.put("/api/basketball/schedule", this::schedule);
        r.put("/api/basketball/schedule/detail", q -> ok(detail(bm(q))));
        r.put("/api/basketball/data", q -> ok(data(bm(q))));
        r.put("/api/basketball/situation", q -> ok(situation(bm(q))));
        r.put("/api/basketball/odds", q -> ok(odds(bm(q))));
        r.put("/api/basketball/odds/company", q -> ok(m("items", Football.companies(d, key(type(q))))));
        r.put("/api/basketball/odds/detail", q -> ok(m("items", history(bm(q), type(q), q.s("company_id")))));
    }

    private Data.BM bm(Api.Req q) {
        Data.Match m = d.byId.get(q.mid());
        if (!(m instanceof Data.BM)) throw fail("比赛不存在: " + q.mid());
        return (Data.BM) m;
    }

    private static int type(Api.Req q) {
        String t = q.s("type");
        return t.equals("asia") ? 1 : t.equals("over_under") ? 2 : 0;
    }

    private static String key(int kind) {
        return kind == 0 ? "basketball_euro" : TYPES[kind];
    }

    private static double margin(Data.BM b) {
        return b.h.rating - b.a.rating + 3;
    }

    // ---- the buy tab ----

    private List<Object> list() {
        List<Object> out = new ArrayList<>();
        for (Data.BM b : d.basketball) {
            if (b.close() > Api.now() && b.has('j')) out.add(game(b));
        }
        return out;
    }

    private Map<String, Object> game(Data.BM b) {
        double mu = margin(b), line = Data.basketLine(b.h, b.a), total = Math.round(b.h.rating + b.a.rating) + 0.5;
        double pHome = Data.phi(mu / 12), pCover = Data.phi((mu + line) / 12), pOver = 1 - Data.phi((total - b.h.rating - b.a.rating) / 16);
        String single = b.has('s') ? "1" : "0";
        List<Object> sfc = new ArrayList<>();
        for (int side = 0; side < 2; side++) {
            for (int[] band : BANDS) {
                double lo = side == 0 ? band[0] - 0.5 : -band[1] - 0.5, hi = side == 0 ? band[1] + 0.5 : -band[0] + 0.5;
                sfc.add(odd(0.7 / Math.max(0.002, Data.phi((hi - mu) / 12) - Data.phi((lo - mu) / 12))));
            }
        }
        sfc.add(single);
        return m("league_priority", b.lg.priority, "league_short_name", b.lg.shortName, "league_name", b.lg.name, "league_no", b.lg.id,
                "event_id", b.id, "mid", b.id, "is_neutral", 0, "home_team_id", b.h.id, "guest_team_id", b.a.id, "home_name", b.h.name,
                "home_team", b.h.name, "away_name", b.a.name, "guest_team", b.a.name, "home_team_ranking", str(d.rank(b.h)),
                "guest_team_ranking", str(d.rank(b.a)), "event_detail", b.lg.shortName + " " + b.h.name + "VS" + b.a.name,
                "description", "", "tip", "", "date", b.date(), "week", b.week(), "start_sale_date", b.date(), "start_sale_week", b.week(),
                "no", b.no, "start_sale_week_no", b.eventNo(), "sort", b.date().replace("-", "") + String.format("%03d", b.no),
                "close_sale_time", str(b.close()), "match_time", str(b.kick),
                "sf", Data.join(odd(0.88 / pHome), odd(0.88 / (1 - pHome)), single),
                "rfsf", Data.join(odd(0.88 / pCover), odd(0.88 / (1 - pCover)), Football.line(line), single),
                "sfc", Data.join(sfc.toArray()), "dxf", Data.join(odd(0.88 / pOver), odd(0.88 / (1 - pOver)), Football.line(total), single),
                "spf", "", "rqspf", "", "goals", "", "half_aud", "", "score", "");
    }

    // ---- results tab ----

    private Object schedule(Api.Req q) {
        LocalDate day = Football.parseDate(q.s("date"));
        String uid = football.who(q);
        List<Object> list = new ArrayList<>();
        for (Data.BM b : d.basketball) {
            if (b.date().equals(day.toString())) list.add(schedule(b, uid));
        }
        String date = q.s("date").isEmpty() ? day.toString() : q.s("date");
        return Api.res(0, list.isEmpty() ? "该日暂无比赛" : "", m("date", date, "message", "", "matches", list));
    }

    private Map<String, Object> schedule(Data.BM b, String uid) {
        Map<String, Object> m = m("event_no", b.eventNo(), "id", b.id, "explain", "", "rf", Football.line(Data.basketLine(b.h, b.a)),
                "status", str(b.status()), "remain_time", b.remain(), "league_name", b.lg.shortName, "league_id", b.lg.id,
                "league_priority", str(b.lg.priority), "match_time", str(b.kick), "home_name", b.h.name, "home_pic", "",
                "away_name", b.a.name, "away_pic", "", "home_score", str(b.score(0)), "away_score", str(b.score(1)));
        String[] names = {"1st", "2nd", "3rd", "4th", "ot"};
        for (int p = 0; p < 5; p++) {
            boolean shown = b.played(p) > 0;
            m.put("home_" + names[p], shown ? str(b.points(0, p)) : "");
            m.put("away_" + names[p], shown ? str(b.points(1, p)) : "");
        }
        m.putAll(m("follow_status", football.followed(uid, b.id) ? "1" : "0", "buy_status", Orders.bought(st, uid, b.id) ? "1" : "0",
                "single", b.has('s') ? 1 : 0, "is_home", false, "is_away", false, "needHight", false, "justFinish", false, "hightTime", 0));
        return m;
    }

    // ---- match pages ----

    private Map<String, Object> detail(Data.BM b) {
        List<Object> tabs = new ArrayList<>();
        for (String t : new String[] {"data", "odds", "situation"}) {
            tabs.add(m("type", t, "acitve", t.equals(b.status() == 0 ? "data" : "situation") ? 1 : 0));
        }
        return m("event_no", b.eventNo(), "status", b.status(), "match_time", str(b.kick), "remain_time", b.remain(), "id", b.id,
                "home_id", b.h.id, "home_name", b.h.name, "home_pic", "", "home_score", str(b.score(0)),
                "away_id", b.a.id, "away_name", b.a.name, "away_pic", "", "away_score", str(b.score(1)), "tabs", tabs);
    }

    private static List<String> row(Data.Res x) {
        double v = x.hs + x.line - x.as;
        return l(x.id, str(x.time), x.lg.shortName, x.h.id, x.h.name, x.a.id, x.a.name, str(x.hs), str(x.as), Football.line(x.line),
                v > 0 ? "赢" : v == 0 ? "走" : "输");
    }

    private List<Object> teamRows(Data.Team t, long before) {
        Object[] row = null;
        List<Object[]> table = d.table(t.lg);
        for (Object[] r : table) if (r[0] == t) row = r;
        int p = (int) row[1], w = (int) row[2];
        List<Object> out = l(l("总", str(p), str(w), str(row[4]), avg((int) row[5], p), avg((int) row[6], p),
                avg((int) row[5] - (int) row[6], p), str(table.indexOf(row) + 1), pct(w, p)));
        int n = 0, won = 0, pf = 0, pa = 0;
        for (Data.Res x : d.recent(t, before, 10)) {
            int got = x.h == t ? x.hs : x.as, lost = x.h == t ? x.as : x.hs;
            n++;
            won += got > lost ? 1 : 0;
            pf += got;
            pa += lost;
        }
        out.add(l("近10场", str(n), str(won), str(n - won), avg(pf, n), avg(pa, n), avg(pf - pa, n), str(table.indexOf(row) + 1), pct(won, n)));
        return out;
    }

    private static String avg(int v, int n) {
        return n == 0 ? "0" : String.format("%.1f", (double) v / n);
    }

    private static String pct(int v, int n) {
        return (n == 0 ? 0 : Math.round(100.0 * v / n)) + "%";
    }

    /** Against-the-spread rows (all, home, away games of the last 10) and the last six results as 12 fields. */
    private List<String> panlu(Data.Team t, long before) {
        List<Data.Res> games = d.recent(t, before, 10);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            int n = 0, cover = 0, pf = 0, pa = 0;
            for (Data.Res x : games) {
                boolean home = x.h == t;
                if (k == 1 && !home || k == 2 && home) continue;
                double v = (x.hs + x.line - x.as) * (home ? 1 : -1);
                n++;
                cover += v > 0 ? 1 : 0;
                pf += home ? x.hs : x.as;
                pa += home ? x.as : x.hs;
            }
            out.add(Data.join(n, cover, n - cover, pf, pa, pf - pa, d.rank(t), pct(cover, n)));
        }
        List<Object> last = new ArrayList<>();
        for (Data.Res x : games.subList(0, 6)) {
            double v = (x.hs + x.line - x.as) * (x.h == t ? 1 : -1);
            last.add(v > 0 ? "赢" : "输");
            last.add(x.hs + x.as > x.h.rating + x.a.rating ? "大" : "小");
        }
        out.add(Data.join(last.toArray()));
        return out;
    }

    private List<Object> future(Data.Team t, Data.BM from) {
        List<Object> out = new ArrayList<>();
        for (Data.BM b : d.basketball) {
            if ((b.h == t || b.a == t) && b.kick > from.kick && out.size() < 3) {
                out.add(l(b.id, str(b.kick), b.lg.shortName, b.h.id, b.h.name, b.a.id, b.a.name, (b.kick - from.kick) / 86400 + "天"));
            }
        }
        return out;
    }

    private Map<String, Object> data(Data.BM b) {
        List<Object> fights = new ArrayList<>(), home = new ArrayList<>(), away = new ArrayList<>();
        for (Data.Res x : d.meetings(b.h, b.a, b.kick)) fights.add(row(x));
        for (Data.Res x : d.recent(b.h, b.kick, 6)) home.add(row(x));
        for (Data.Res x : d.recent(b.a, b.kick, 6)) away.add(row(x));
        return m("match_history", l(home, away), "fight_history", fights, "future_match", l(future(b.h, b), future(b.a, b)),
                "league_score", l(teamRows(b.h, b.kick), teamRows(b.a, b.kick)), "panlu", l(panlu(b.h, b.kick), panlu(b.a, b.kick)));
    }

    private Map<String, Object> situation(Data.BM b) {
        List<String> q = new ArrayList<>(), h = new ArrayList<>(), a = new ArrayList<>();
        for (int p = 0; p < 5; p++) {
            q.add(p == 4 ? "加时" : "第" + (p + 1) + "节");
            boolean shown = b.played(p) > 0;
            h.add(shown ? str(b.points(0, p)) : "");
            a.add(shown ? str(b.points(1, p)) : "");
        }
        List<Object> rows = new ArrayList<>();
        if (b.status() != 0) {
            Random r = new Random(Long.parseLong(b.id));
            int hs = b.score(0), as = b.score(1);
            String[] types = {"投篮", "三分", "罚球", "篮板", "助攻", "抢断", "盖帽", "失误", "犯规"};
            double share = Math.min(1, b.minutes() / 95);
            for (String type : types) {
                String[] v = new String[2];
                for (int side = 0; side < 2; side++) {
                    int pts = side == 0 ? hs : as;
                    int base = 8 + r.nextInt(8);
                    v[side] = type.equals("投篮") ? (pts * 2 / 5) + "/" + Math.max(pts * 2 / 5, pts * 5 / 6)
                            : type.equals("三分") ? (pts / 9) + "/" + (pts / 3) : type.equals("罚球") ? (pts / 6) + "/" + (pts / 5)
                            : str(Math.round(base * (type.equals("篮板") ? 3 : 1) * share));
                }
                rows.add(l(v[1], type, v[0]));
            }
        }
        return m("score", l(Data.join(q.toArray()), Data.join(h.toArray()), Data.join(a.toArray())), "data", rows);
    }

    // ---- odds ----

    private static double[] price(Data.BM b, int kind, String cid, double t) {
        Random r = new Random(Long.parseLong(b.id) * 1013 + cid.hashCode() * 11L + kind);
        double mu = margin(b), v0, v1 = 0, v2;
        if (kind == 0) {
            double p = Data.phi(mu / 12);
            v0 = 0.94 / p;
            v2 = 0.94 / (1 - p);
        } else {
            v1 = kind == 1 ? Data.basketLine(b.h, b.a) : Math.round(b.h.rating + b.a.rating) + 0.5;
            double p = kind == 1 ? Data.phi((mu + v1) / 12) : 1 - Data.phi((v1 - b.h.rating - b.a.rating) / 16);
            v0 = 0.95 / p - 1;
            v2 = 0.95 / (1 - p) - 1;
        }
        double s0 = r.nextGaussian() * 0.02, d0 = r.nextGaussian() * 0.03, s2 = r.nextGaussian() * 0.02, d2 = r.nextGaussian() * 0.03;
        return new double[] {v0 * (1 + s0 + d0 * t), v1, v2 * (1 + s2 + d2 * t)};
    }

    private Map<String, Object> odds(Data.BM b) {
        Map<String, Object> out = m("request", Football.request(b));
        long first = b.kick - 2 * 86400, last = Math.min(Api.now(), b.kick);
        for (int kind = 0; kind < 3; kind++) {
            List<Object> rows = new ArrayList<>();
            for (JsonElement e : d.misc.getAsJsonObject("companies").getAsJsonArray(key(kind))) {
                JsonArray c = e.getAsJsonArray();
                double[] x = price(b, kind, c.get(0).getAsString(), 0), y = price(b, kind, c.get(0).getAsString(), 1);
                rows.add(kind == 0 ? l(c.get(0).getAsString(), c.get(1).getAsString(), odd(x[0]), odd(x[2]), str(first), odd(y[0]), odd(y[2]), str(last))
                        : l(c.get(0).getAsString(), c.get(1).getAsString(), Api.hk(x[0]), Football.line(x[1]), Api.hk(x[2]), str(first),
                        Api.hk(y[0]), Football.line(y[1]), Api.hk(y[2]), str(last)));
            }
            out.put(TYPES[kind], rows);
        }
        return out;
    }

    private List<Object> history(Data.BM b, int kind, String cid) {
        if (cid.isEmpty()) throw fail("请选择公司");
        List<Object> out = new ArrayList<>();
        long first = b.kick - 2 * 86400, last = Math.min(Api.now(), b.kick);
        for (int k = 5; k >= 0; k--) {
            double[] v = price(b, kind, cid, k / 5.0);
            String time = str(first + (last - first) * k / 5);
            out.add(kind == 0 ? l(odd(v[0]), odd(v[2]), time) : l(Api.hk(v[0]), Football.line(v[1]), Api.hk(v[2]), time));
        }
        return out;
    }
}

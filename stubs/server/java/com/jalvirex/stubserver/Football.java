// Stand-in for the app's backend (stubs/server): football bet lists, live scores, match pages, odds, tables and follows.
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
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Football {
    private static final String[] ODDS = {"euro", "asia", "overUnder"};
    private static final int[][] SCORES = {{1, 0}, {2, 0}, {2, 1}, {3, 0}, {3, 1}, {3, 2}, {4, 0}, {4, 1}, {4, 2}, {5, 0}, {5, 1}, {5, 2}};
    private final Data d;
    private final Store st;

    Football(Data d, Store st) {
        this.d = d;
        this.st = st;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/v1.0/football/event_with_single", q -> ok(list(false)));
        r.put("/football/beidan", q -> ok(list(true)));
        r.put("/v1.0/football/rank", q -> ok(guessWin()));
        r.put("/match/getMatchScheduleV2", this::schedule);
        for (String v : new String[] {"/api/match_v2/", "/api/match_lib_v2/"}) {
            r.put(v + "detail", q -> ok(detail(fm(q))));
            r.put(v + "data", q -> ok(data(fm(q))));
            r.put(v + "odd", q -> ok(odds(fm(q))));
            r.put(v + "situation", q -> ok(situation(fm(q))));
            r.put(v + "news", q -> ok(m("news", news(d, fm(q).h, fm(q).a), "request", request(fm(q)))));
            for (int k = 0; k < 3; k++) {
                int kind = k;
                r.put(v + ODDS[k] + "OddDetail", q -> ok(oddDetail(fm(q), kind, q.s("company_id"))));
            }
        }
        for (int k = 0; k < 3; k++) {
            String key = k == 2 ? "over_under" : ODDS[k];
            r.put("/api/match_v2/" + ODDS[k] + "OddCompanyList", q -> ok(companies(d, key)));
        }
        r.put("/api/event/score", this::eventScore);
        r.put("/follow/add", q -> follow(q, true));
        r.put("/follow/delete", q -> follow(q, false));
        r.put("/api/follow/list", this::followList);
        r.put("/follow/matches", this::followed);
    }

    private Data.FM fm(Api.Req q) {
        Data.Match m = d.byId.get(q.mid());
        if (!(m instanceof Data.FM)) {
            throw fail("比赛不存在: " + q.mid());
        }
        return (Data.FM) m;
    }

    // ---- the buy tab (206/204/205/203 and beidan 301) ----

    private List<Object> list(boolean beidan) {
        List<Object> out = new ArrayList<>();
        for (Data.FM f : d.football) {
            if (f.close() > Api.now() && f.has(beidan ? 'b' : 'j')) {
                out.add(game(f, beidan));
            }
        }
        return out;
    }

    private Map<String, Object> game(Data.FM f, boolean beidan) {
        double[][] p = Data.scores(f.lh, f.la);
        String single = f.has('s') ? "1" : "0";
        int g = Data.handicap(f.lh, f.la);
        Map<String, Object> m = m("league_priority", f.lg.priority, "league_short_name", f.lg.shortName, "league_name", f.lg.name,
                "league_no", f.lg.id, "event_id", f.id, "mid", f.id, "is_neutral", 0, "home_team_id", f.h.id, "guest_team_id", f.a.id,
                "home_name", f.h.name, "home_team", f.h.name, "away_name", f.a.name, "guest_team", f.a.name,
                "home_team_ranking", str(d.rank(f.h)), "guest_team_ranking", str(d.rank(f.a)),
                "event_detail", f.lg.shortName + " " + f.h.name + "VS" + f.a.name, "description", "", "tip", "",
                "date", f.date(), "week", f.week(), "start_sale_date", f.date(), "start_sale_week", f.week(),
                "no", beidan ? f.bdNo : f.no, "start_sale_week_no", beidan ? String.format("%03d", f.bdNo) : f.eventNo(),
                "sort", f.date().replace("-", "") + String.format("%03d", beidan ? f.bdNo : f.no),
                "close_sale_time", str(f.close()), "match_time", str(f.kick), "sf", "", "rfsf", "", "sfc", "", "dxf", "");
        if (beidan) {
            int bg = Math.abs(f.lh - f.la) < 0.35 ? 0 : g;
            double[] x = hda(p, bg);
            m.put("spf", Data.join(odd(0.65 / x[0]), odd(0.65 / x[1]), odd(0.65 / x[2]), bg));
            m.put("goals", ""); // no rqspf: beidan has none, and the app reads a missing play as null
            m.put("half_aud", "");
            m.put("score", "");
            return m;
        }
        m.put("spf", threeWay(hda(p, 0), "", single));
        m.put("rqspf", threeWay(hda(p, g), g + ",", single));
        List<Object> goals = new ArrayList<>();
        double rest = 1;
        for (int t = 0; t < 7; t++) {
            double pt = 0;
            for (int i = 0; i <= t; i++) pt += p[i][t - i];
            goals.add(odd(0.72 / pt));
            rest -= pt;
        }
        goals.add(odd(0.72 / rest));
        goals.add("1");
        m.put("goals", Data.join(goals.toArray()));
        m.put("half_aud", halfFull(f));
        m.put("score", scoreOdds(p));
        return m;
    }

    /** Home win, draw and away win probabilities with the home side given handicap g. */
    static double[] hda(double[][] p, int g) {
        double[] x = new double[3];
        for (int i = 0; i < p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                x[i + g > j ? 0 : i + g == j ? 1 : 2] += p[i][j];
            }
        }
        return x;
    }

    /** odd, support %, odd, support %, odd, support %, [handicap,] single flag. */
    private static String threeWay(double[] x, String handicap, String single) {
        StringBuilder sb = new StringBuilder();
        for (double v : x) {
            sb.append(odd(0.89 / v)).append(',').append(Math.round(v * 100)).append(',');
        }
        return sb.append(handicap).append(single).toString();
    }

    private static String halfFull(Data.FM f) {
        double[] x = new double[9];
        for (int i1 = 0; i1 < 7; i1++)
            for (int j1 = 0; j1 < 7; j1++)
                for (int i2 = 0; i2 < 7; i2++)
                    for (int j2 = 0; j2 < 7; j2++) {
                        double pr = Data.pois(f.lh * .45, i1) * Data.pois(f.la * .45, j1) * Data.pois(f.lh * .55, i2) * Data.pois(f.la * .55, j2);
                        int ht = i1 > j1 ? 0 : i1 == j1 ? 1 : 2;
                        int ft = i1 + i2 > j1 + j2 ? 0 : i1 + i2 == j1 + j2 ? 1 : 2;
                        x[ht * 3 + ft] += pr;
                    }
        List<Object> out = new ArrayList<>();
        for (double v : x) out.add(odd(0.7 / v));
        out.add("1");
        return Data.join(out.toArray());
    }

    /** 13 home-win scores, 5 draws, 13 away-win scores (the last of each "other"), then the single flag. */
    private static String scoreOdds(double[][] p) {
        List<Object> out = new ArrayList<>();
        side(out, p, true);
        double draws = 0, listed = 0;
        for (int i = 0; i < p.length; i++) draws += p[i][i];
        for (int k = 0; k < 4; k++) {
            out.add(odd(0.7 / p[k][k]));
            listed += p[k][k];
        }
        out.add(odd(0.7 / Math.max(0.001, draws - listed)));
        side(out, p, false);
        out.add("1");
        return Data.join(out.toArray());
    }

    private static void side(List<Object> out, double[][] p, boolean home) {
        double listed = 0, all = 0;
        for (int[] s : SCORES) {
            double v = home ? p[s[0]][s[1]] : p[s[1]][s[0]];
            listed += v;
            out.add(odd(0.7 / v));
        }
        for (int i = 0; i < p.length; i++)
            for (int j = 0; j < p.length; j++) all += (home ? i > j : i < j) ? p[i][j] : 0;
        out.add(odd(0.7 / Math.max(0.001, all - listed)));
    }

    private List<Object> guessWin() {
        com.google.gson.JsonObject gw = d.misc.getAsJsonObject("guess_win");
        double sum = 0;
        for (JsonElement e : gw.getAsJsonArray("teams")) sum += 1 / e.getAsJsonArray().get(2).getAsDouble();
        List<Object> items = new ArrayList<>();
        int no = 0;
        for (JsonElement e : gw.getAsJsonArray("teams")) {
            JsonArray t = e.getAsJsonArray();
            double o = t.get(2).getAsDouble();
            items.add(m("support_rate", String.format("%.1f%%", 100 / o / sum), "team_id", t.get(0).getAsString(), "team_logo", "",
                    "team_name", t.get(1).getAsString(), "rate", odd(o), "no", String.format("%02d", ++no), "event_id", t.get(0).getAsString(),
                    "event_detail", gw.get("title").getAsString(), "period_id", gw.get("period_id").getAsString(),
                    "sale_status", t.get(3).getAsString(), "bonus", odd(o)));
        }
        return l(m("title", gw.get("title").getAsString(), "data", items));
    }

    // ---- results tab ----

    static LocalDate parseDate(String s) {
        s = s.trim();
        try {
            if (s.isEmpty()) return LocalDate.now();
            if (s.matches("\\d{9,13}")) {
                long v = Long.parseLong(s);
                return java.time.Instant.ofEpochSecond(v > 99999999999L ? v / 1000 : v).atZone(ZoneId.systemDefault()).toLocalDate();
            }
            String digits = s.replaceAll("[^0-9]", "");
            return LocalDate.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)), Integer.parseInt(digits.substring(6, 8)));
        } catch (RuntimeException e) {
            throw fail("日期格式不正确: " + s);
        }
    }

    /** The user a web-server request speaks for: its uid parameter, else the session. */
    String who(Api.Req q) {
        return st.users.containsKey(q.s("uid")) ? q.s("uid") : q.user != null ? q.user.uid : "";
    }

    private Object schedule(Api.Req q) {
        LocalDate day = parseDate(q.s("date"));
        String uid = who(q);
        List<Object> list = new ArrayList<>();
        for (Data.FM f : d.football) {
            boolean type = q.i("jingcai", 0) == 1 ? f.has('j') : q.i("beidan", 0) != 1 || f.has('b');
            if (type && f.date().equals(day.toString())) {
                list.add(schedule(f, uid, q.i("beidan", 0) == 1));
            }
        }
        String date = q.s("date").isEmpty() ? day.toString() : q.s("date");
        return Api.res(0, list.isEmpty() ? "该日暂无比赛" : "", m("date", date, "message", "", "data", list));
    }

    Map<String, Object> schedule(Data.FM f, String uid, boolean beidan) {
        return m("id", f.id, "mid", f.id, "md", f.date(), "mt", str(f.kick), "start_time", str(f.halfStart()), "state", str(f.state()),
                "hn", f.h.name, "vn", f.a.name, "h_league_ranking", str(d.rank(f.h)), "v_league_ranking", str(d.rank(f.a)),
                "league_short_name", f.lg.shortName, "hflag", "", "vflag", "",
                "hg", str(f.count(0, 1, 90)), "vg", str(f.count(1, 1, 90)), "hhg", str(f.count(0, 1, 45)), "hvg", str(f.count(1, 1, 45)),
                "t1RedCard", str(f.count(0, 2, 90)), "t2RedCard", str(f.count(1, 2, 90)),
                "t1YellowCard", str(f.count(0, 3, 90)), "t2YellowCard", str(f.count(1, 3, 90)),
                "event_no", f.has('j') && !beidan ? f.eventNo() : String.format("%03d", f.bdNo), "rangqiu_str", str(Data.handicap(f.lh, f.la)),
                "follow_status", followed(uid, f.id) ? "1" : "0", "buy_status", Orders.bought(st, uid, f.id) ? "1" : "0",
                "start_time_str", LocalTime.ofSecondOfDay(Math.floorMod(f.kick + Data.OFFSET, 86400L)).toString(),
                "league_priority", f.lg.priority, "single", f.has('s') ? 1 : 0, "is_home", false, "is_away", false,
                "needHight", false, "justFinish", false, "hightTime", 0, "is_jingcai", f.has('j') ? 1 : 0, "is_beidan", f.has('b') ? 1 : 0,
                "is_neutral", 0, "note_status", Analyses.count(st, f.id) > 0 ? 1 : 0);
    }

    // ---- match pages ----

    static Map<String, Object> request(Data.Match f) {
        return m("event_id", f.id, "company_id", "", "mid", f.id);
    }

    private Map<String, Object> detail(Data.FM f) {
        Map<String, Object> match = m("mid", f.id, "start_time", str(f.halfStart()), "league_short_name", f.lg.shortName,
                "jc_event_no", f.has('j') ? f.eventNo() : "", "bd_event_no", f.has('b') ? String.format("%03d", f.bdNo) : "",
                "mt", str(f.kick), "hid", f.h.id, "vid", f.a.id, "hflag", "", "vflag", "", "hg", str(f.count(0, 1, 90)),
                "vg", str(f.count(1, 1, 90)), "state", str(f.state()), "is_neutral", 0, "hn", f.h.name, "vn", f.a.name);
        List<Object> tabs = new ArrayList<>();
        for (String t : new String[] {"data", "analyse", "odds", "situation", "news"}) {
            tabs.add(m("type", t, "acitve", t.equals(f.state() == 4 ? "data" : "situation") ? 1 : 0));
        }
        return m("match", match, "request", request(f), "tabs", tabs);
    }

    private static Map<String, Object> history(Data.Res x) {
        int v = x.hs + (int) x.line - x.as;
        return m("win_match_id", x.id, "match_time", str(x.time), "league_match_name", x.lg.shortName, "home_team_id", x.h.id,
                "home_team_name", x.h.name, "visit_team_id", x.a.id, "visit_team_name", x.a.name, "match_score", x.hs + "-" + x.as,
                "half_match_score", x.hhs + "-" + x.has, "rangqiu", str((int) x.line), "rangqiu_spf", v > 0 ? "赢" : v == 0 ? "走" : "输");
    }

    private List<Object> leagueRows(Data.Team t, long before) {
        Object[] row = null;
        List<Object[]> table = d.table(t.lg);
        for (Object[] r : table) if (r[0] == t) row = r;
        int rank = table.indexOf(row) + 1;
        int[] form = new int[6];
        for (Data.Res x : d.recent(t, before, 6)) {
            int got = x.h == t ? x.hs : x.as, lost = x.h == t ? x.as : x.hs;
            form[got > lost ? 1 : got == lost ? 2 : 3]++;
            form[0]++;
            form[4] += got;
            form[5] += lost;
        }
        return l(leagueRow("总", (int) row[1], (int) row[2], (int) row[3], (int) row[4], (int) row[5], (int) row[6], (int) row[7], rank),
                leagueRow("近6场", form[0], form[1], form[2], form[3], form[4], form[5], form[1] * 3 + form[2], rank));
    }

    private static Map<String, Object> leagueRow(String type, int p, int w, int dr, int lo, int gf, int ga, int pts, int rank) {
        return m("type", type, "match_all", str(p), "match_win", str(w), "match_draw", str(dr), "match_lose", str(lo), "score_get", str(gf),
                "score_lose", str(ga), "score_difference", str(gf - ga), "league_score", str(pts), "league_ranking", str(rank),
                "win_rate", (p == 0 ? 0 : Math.round(100.0 * w / p)) + "%");
    }

    private List<Object> future(Data.Team t, Data.Match from) {
        List<Object> out = new ArrayList<>();
        for (Data.FM f : d.football) {
            if ((f.h == t || f.a == t) && f.kick > from.kick && out.size() < 3) {
                out.add(m("win_match_id", f.id, "match_time", str(f.kick), "league_match_name", f.lg.shortName, "home_team_id", f.h.id,
                        "home_team_name", f.h.name, "visit_team_id", f.a.id, "visit_team_name", f.a.name,
                        "interval", (f.kick - from.kick) / 86400 + "天"));
            }
        }
        return out;
    }

    private Map<String, Object> data(Data.FM f) {
        List<Object> fights = new ArrayList<>(), home = new ArrayList<>(), away = new ArrayList<>();
        for (Data.Res x : d.meetings(f.h, f.a, f.kick)) fights.add(history(x));
        for (Data.Res x : d.recent(f.h, f.kick, 6)) home.add(history(x));
        for (Data.Res x : d.recent(f.a, f.kick, 6)) away.add(history(x));
        return m("league_score", l(leagueRows(f.h, f.kick), leagueRows(f.a, f.kick)), "league_score_more", 1, "cup_ranking", l(),
                "fight_history", fights, "match_history", l(home, away), "future_three_match", l(future(f.h, f), future(f.a, f)),
                "request", request(f));
    }

    // ---- odds: each company prices from the same probabilities with its own margin noise, drifting to kick-off ----

    static List<Object> companies(Data d, String key) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : d.misc.getAsJsonObject("companies").getAsJsonArray(key)) {
            JsonArray c = e.getAsJsonArray();
            out.add(m("id", c.get(0).getAsString(), "name", c.get(1).getAsString(), "is_company", c.get(2).getAsString(),
                    "is_exchange", c.get(3).getAsString()));
        }
        return out;
    }

    static double quarter(double x) {
        return Math.round(x * 4) / 4.0;
    }

    static String line(double x) {
        return x == Math.rint(x) ? str((long) x) : str(x);
    }

    /** Chance that the home side covers line (kind 1) or the total goes over it (kind 2), pushes left out. */
    private static double cover(double[][] p, double line, boolean total) {
        double frac = Math.abs(line - Math.floor(line));
        if (frac == 0.25 || frac == 0.75) {
            return (cover(p, line - 0.25, total) + cover(p, line + 0.25, total)) / 2;
        }
        double win = 0, push = 0;
        for (int i = 0; i < p.length; i++)
            for (int j = 0; j < p.length; j++) {
                double v = (total ? i + j : i - j) - line;
                if (v > 0) win += p[i][j];
                else if (v == 0) push += p[i][j];
            }
        return win / (1 - push);
    }

    /** {first, middle (draw or line), last} for odds kind 0 euro, 1 asia, 2 over/under at share t of the way to the latest price. */
    static double[] price(Data.FM f, int kind, String cid, double t) {
        double[][] p = Data.scores(f.lh, f.la);
        Random r = new Random(Long.parseLong(f.id) * 1009 + cid.hashCode() * 13L + kind);
        double[] v;
        if (kind == 0) {
            double[] x = hda(p, 0);
            v = new double[] {0.93 / x[0], 0.93 / x[1], 0.93 / x[2]};
        } else {
            double l = kind == 1 ? quarter(f.lh - f.la) : quarter(f.lh + f.la);
            double c = cover(p, l, kind == 2);
            v = new double[] {0.95 / c - 1, l, 0.95 / (1 - c) - 1};
        }
        for (int i = 0; i < 3; i++) {
            double start = r.nextGaussian() * 0.02, drift = r.nextGaussian() * 0.03;
            if (kind == 0 || i != 1) v[i] *= 1 + start + drift * t;
        }
        return v;
    }

    private static String fmt(double[] v, int kind, int i) {
        return kind == 0 ? odd(v[i]) : i == 1 ? line(v[1]) : Api.hk(v[i]);
    }

    private static long latest(Data.Match f) {
        return Math.min(Api.now(), f.kick);
    }

    private Map<String, Object> odds(Data.FM f) {
        Map<String, Object> out = m("euro", rows(f, 0, "euro"), "aisa", rows(f, 1, "asia"), "over_under", rows(f, 2, "over_under"));
        out.put("request", request(f));
        return out;
    }

    private List<Object> rows(Data.FM f, int kind, String key) {
        List<Object> out = new ArrayList<>();
        long first = f.kick - 3 * 86400;
        for (JsonElement e : d.misc.getAsJsonObject("companies").getAsJsonArray(key)) {
            String cid = e.getAsJsonArray().get(0).getAsString();
            double[] a = price(f, kind, cid, 0), b = price(f, kind, cid, 1);
            out.add(l(cid, e.getAsJsonArray().get(1).getAsString(), fmt(a, kind, 0), fmt(a, kind, 1), fmt(a, kind, 2), str(first),
                    fmt(b, kind, 0), fmt(b, kind, 1), fmt(b, kind, 2), str(latest(f))));
        }
        return out;
    }

    private Map<String, Object> oddDetail(Data.FM f, int kind, String cid) {
        if (cid.isEmpty()) throw fail("请选择公司");
        List<Object> out = new ArrayList<>();
        long first = f.kick - 3 * 86400, last = latest(f);
        for (int k = 5; k >= 0; k--) {
            double[] v = price(f, kind, cid, k / 5.0);
            String a = fmt(v, kind, 0), b = fmt(v, kind, 1), c = fmt(v, kind, 2);
            out.add(m("publish_time", str(first + (last - first) * k / 5), "rangqiu", kind == 1 ? b : "", "total_score", kind == 2 ? b : "",
                    "home_team_win_odd", kind < 2 ? a : "", "draw_odd", kind == 0 ? b : "", "home_team_lose_odd", kind < 2 ? c : "",
                    "over_odd", kind == 2 ? a : "", "under_odd", kind == 2 ? c : ""));
        }
        Map<String, Object> req = request(f);
        req.put("company_id", cid);
        return m("request", req, "detail", out);
    }

    // ---- line-ups, events and statistics ----

    /** 11 starters then 5 substitutes: {number, name, position}, names from the data's pools, fixed per team. */
    static List<String[]> squad(Data d, Data.Team t) {
        JsonArray sur = d.misc.getAsJsonObject("names").getAsJsonArray("surnames"), giv = d.misc.getAsJsonObject("names").getAsJsonArray("given");
        JsonArray pos = d.misc.getAsJsonObject("names").getAsJsonArray("positions");
        Random r = new Random(Long.parseLong(t.id));
        Set<String> used = new HashSet<>();
        List<String[]> out = new ArrayList<>();
        while (out.size() < 16) {
            String name = sur.get(r.nextInt(sur.size())).getAsString() + giv.get(r.nextInt(giv.size())).getAsString();
            if (used.add(name)) {
                int i = out.size();
                out.add(new String[] {str(i < 11 ? i + 1 : i + 5), name, pos.get(i < 11 ? i : 5 + i % 6).getAsString()});
            }
        }
        return out;
    }

    private Map<String, Object> situation(Data.FM f) {
        List<Object> events = new ArrayList<>(), lineup = new ArrayList<>(), tech = new ArrayList<>();
        List<String[]> hs = squad(d, f.h), as = squad(d, f.a);
        int[] subs = new int[2];
        Random r = new Random(Long.parseLong(f.id));
        for (int[] ev : f.events) {
            List<String[]> sq = ev[1] == 0 ? hs : as;
            String p1 = sq.get(1 + r.nextInt(10))[1], p2 = "";
            if (ev[2] == 4) {
                p2 = sq.get(5 + subs[ev[1]] * 2)[1];
                p1 = sq.get(11 + subs[ev[1]]++)[1];
            }
            if (f.state() != 4 && ev[0] <= f.minute()) {
                events.add(m("type", ev[2], "is_home", ev[1] == 0 ? 1 : 0, "happen_time", ev[0] + "'", "player_name_1", p1, "player_name_2", p2));
            }
        }
        if (f.minutes() > -60) {
            for (int side = 0; side < 2; side++) {
                List<String[]> sq = side == 0 ? hs : as;
                for (int i = 0; i < sq.size(); i++) {
                    lineup.add(m("type", i < 11 ? 1 : 2, "is_home", side == 0 ? 1 : 0, "player_no", sq.get(i)[0], "player_name", sq.get(i)[1],
                            "position", sq.get(i)[2]));
                }
            }
        }
        if (f.state() != 4) {
            double share = f.minute() / 90.0;
            long hp = Math.round(50 + (f.lh - f.la) * 8);
            long hShots = Math.round((4 + 6 * f.lh) * share), aShots = Math.round((4 + 6 * f.la) * share);
            String[][] rows = {{"射门", str(hShots), str(aShots)},
                    {"射正", str(Math.max(f.count(0, 1, 90), hShots * 2 / 5)), str(Math.max(f.count(1, 1, 90), aShots * 2 / 5))},
                    {"角球", str(Math.round((2 + 3 * f.lh) * share)), str(Math.round((2 + 3 * f.la) * share))},
                    {"控球率", hp + "%", (100 - hp) + "%"}, {"犯规", str(Math.round(12 * share)), str(Math.round(13 * share))},
                    {"黄牌", str(f.count(0, 3, 90)), str(f.count(1, 3, 90))}, {"红牌", str(f.count(0, 2, 90)), str(f.count(1, 2, 90))}};
            for (String[] row : rows) tech.add(m("type", row[0], "home", row[1], "away", row[2]));
        }
        return m("event", events, "lineup", lineup, "tech", tech, "request", request(f));
    }

    /** News items about either team, or about no team in particular, newest first. */
    static List<Object> news(Data d, Data.Team h, Data.Team a) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : d.misc.getAsJsonArray("news")) {
            JsonArray n = e.getAsJsonArray();
            String team = n.get(3).getAsString();
            if (h == null || team.isEmpty() || team.equals(h.id) || team.equals(a.id)) {
                out.add(m("create_time", str(d.loaded - n.get(0).getAsInt() * 3600L), "news_title", n.get(4).getAsString(),
                        "is_video", n.get(2).getAsInt(), "news_id", n.get(1).getAsString(), "type", n.get(2).getAsInt() == 1 ? "视频" : "资讯",
                        "news_description", n.get(5).getAsString(), "image", ""));
            }
        }
        return out;
    }

    private Object eventScore(Api.Req q) {
        Data.Match f = d.byId.get(q.mid());
        if (f == null) throw fail("比赛不存在: " + q.mid());
        List<Object> rows = new ArrayList<>();
        int rank = 0;
        for (Object[] r : d.table(f.lg)) {
            Data.Team t = (Data.Team) r[0];
            rows.add(l(t.id, t.name, "", str(++rank), str(r[1]), str(r[2]), str(r[3]), str(r[4]), str(r[5]), str(r[6]), str(r[7])));
        }
        return ok(m("is_group", 0, "items", l(m("name", f.lg.name, "ranking", rows))));
    }

    // ---- follows (football and basketball ids alike) ----

    boolean followed(String uid, String mid) {
        return !uid.isEmpty() && st.set(st.follows, uid).contains(mid);
    }

    private Object follow(Api.Req q, boolean add) {
        Store.User u = Api.need(q);
        String mid = q.mid();
        if (!d.byId.containsKey(mid)) throw fail("比赛不存在: " + mid);
        if (add) st.set(st.follows, u.uid).add(mid);
        else st.set(st.follows, u.uid).remove(mid);
        Map<String, Object> res = Api.res(0, add ? "关注成功" : "已取消关注", l(l(m("follow_status", add ? "1" : "0", "mid", mid))));
        return res;
    }

    private Object followList(Api.Req q) {
        String uid = who(q);
        List<Object> out = new ArrayList<>();
        for (String mid : uid.isEmpty() ? new HashSet<String>() : st.set(st.follows, uid)) {
            boolean basket = d.byId.get(mid) instanceof Data.BM;
            if (q.i("type", 1) == (basket ? 2 : 1)) out.add(m("mid", mid, "follow_status", "1"));
        }
        return ok(out);
    }

    private Object followed(Api.Req q) {
        Store.User u = Api.need(q);
        List<Object> items = new ArrayList<>();
        for (String mid : st.set(st.follows, u.uid)) {
            Data.Match x = d.byId.get(mid);
            boolean basket = x instanceof Data.BM;
            Data.BM b = basket ? (Data.BM) x : null;
            Data.FM f = basket ? null : (Data.FM) x;
            items.add(m("id", mid, "event_no", basket ? x.eventNo() : f.has('j') ? f.eventNo() : str(f.bdNo),
                    "status", str(basket ? b.status() : f.state()), "home_name", x.h.name, "away_name", x.a.name,
                    "home_score", str(basket ? b.score(0) : f.count(0, 1, 90)), "away_score", str(basket ? b.score(1) : f.count(1, 1, 90)),
                    "is_home", false, "is_away", false, "match_time", str(x.kick), "remain_time", basket ? b.remain() : str(f.minute()),
                    "type", basket ? 2 : 1, "needHight", false, "isTop", false, "hightTime", 0, "justFinish", false, "duration", 5000,
                    "start_time", str(basket ? x.kick : f.halfStart())));
        }
        return ok(m("items", items));
    }
}

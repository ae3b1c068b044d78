// Stand-in for the app's backend (stubs/server): the data files, with real dates, live scores and prices computed from them.
package com.jalvirex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Data {
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static final class League {
        String id, name, shortName;
        int priority;
        boolean basket;
        final List<Team> teams = new ArrayList<>();
    }

    static final class Team {
        String id, name;
        double rating;
        int[] base;
        League lg;
    }

    /** A result for history lists: a finished match from the data, or a computed earlier meeting (id "0"). */
    static final class Res {
        String id = "0";
        long time;
        League lg;
        Team h, a;
        int hs, as, hhs, has;
        double line;
    }

    static class Match {
        String id, flags;
        League lg;
        Team h, a;
        int day, no, bdNo;
        long kick;
        Random rnd;

        boolean has(char c) {
            return flags.indexOf(c) >= 0;
        }

        long close() {
            return kick - 600;
        }

        String date() {
            return LocalDate.ofEpochDay(Math.floorDiv(kick + OFFSET, 86400L)).toString();
        }

        String week() {
            return WEEK[LocalDate.ofEpochDay(Math.floorDiv(kick + OFFSET, 86400L)).getDayOfWeek().getValue() - 1];
        }

        String eventNo() {
            return week() + String.format("%03d", no);
        }

        double minutes() {
            return (Api.now() - kick) / 60.0;
        }
    }

    /** Football: goals and cards drawn once from the match seed; what shows depends on the clock. */
    static final class FM extends Match {
        double lh, la;
        final List<int[]> events = new ArrayList<>(); // {minute, side 0 home / 1 away, type 1 goal 2 red 3 yellow 4 sub}

        int state() {
            double e = minutes();
            return e < 0 ? 4 : e < 47 ? 5 : e < 62 ? 7 : e < 110 ? 6 : 1;
        }

        /** The state as the words a user reads. */
        String stateText() {
            return new String[] {"", "完场", "", "", "未开赛", "上半场", "下半场", "中场"}[state()];
        }

        int minute() {
            double e = minutes();
            int s = state();
            return s == 4 ? 0 : s == 5 ? (int) Math.min(45, e + 1) : s == 7 ? 45 : s == 6 ? (int) Math.min(90, e - 62 + 46) : 90;
        }

        long halfStart() {
            return state() == 6 ? kick + 62 * 60 : kick;
        }

        int count(int side, int type, int upTo) {
            int n = 0;
            int limit = Math.min(upTo, minute());
            for (int[] ev : events) {
                if (ev[1] == side && ev[2] == type && ev[0] <= limit) {
                    n++;
                }
            }
            return n;
        }

        boolean finished() {
            return state() == 1;
        }
    }

    /** Basketball: quarter scores drawn from the seed; 20 real minutes a quarter, 15 at half time. */
    static final class BM extends Match {
        int[][] q = new int[2][5];
        boolean ot;

        int status() {
            double e = minutes();
            if (e < 0) return 0;
            if (e < 20) return 1;
            if (e < 40) return 2;
            if (e < 55) return 50;
            if (e < 75) return 3;
            if (e < 95) return 4;
            if (ot && e < 105) return 5;
            return -1;
        }

        /** Share of each period played so far (0..1), periods 0-3 quarters and 4 overtime. */
        double played(int period) {
            double e = minutes();
            double[] start = {0, 20, 55, 75, 95};
            double len = period == 4 ? 10 : 20;
            if (period == 4 && !ot) return 0;
            return Math.max(0, Math.min(1, (e - start[period]) / len));
        }

        int points(int side, int period) {
            return (int) Math.round(q[side][period] * played(period));
        }

        int score(int side) {
            int s = 0;
            for (int p = 0; p < 5; p++) {
                s += points(side, p);
            }
            return s;
        }

        String remain() {
            int st = status();
            if (st < 1 || st > 5) return "";
            int period = st == 5 ? 4 : st - 1;
            int secs = (int) Math.round((period == 4 ? 300 : 720) * (1 - played(period)));
            return String.format("%02d:%02d", secs / 60, secs % 60);
        }
    }

    static final long OFFSET = ZoneId.systemDefault().getRules().getOffset(java.time.Instant.now()).getTotalSeconds();

    final JsonObject misc, rooms;
    final JsonObject weibo;
    final Map<String, League> leagues = new LinkedHashMap<>();
    final Map<String, Team> teams = new HashMap<>();
    final List<FM> football = new ArrayList<>();
    final List<BM> basketball = new ArrayList<>();
    final Map<String, Match> byId = new HashMap<>();
    final long today, loaded = Api.now();

    Data(File dir) throws Exception {
        today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        misc = read(dir, "misc.json");
        rooms = read(dir, "rooms.json");
        weibo = read(dir, "weibo.json");
        load(read(dir, "football.json"), false);
        load(read(dir, "basketball.json"), true);
    }

    private static JsonObject read(File dir, String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void load(JsonObject o, boolean basket) {
        for (JsonElement le : o.getAsJsonArray("leagues")) {
            JsonObject lo = le.getAsJsonObject();
            League lg = new League();
            lg.id = lo.get("id").getAsString();
            lg.name = lo.get("name").getAsString();
            lg.shortName = lo.get("short").getAsString();
            lg.priority = lo.get("priority").getAsInt();
            lg.basket = basket;
            leagues.put((basket ? "b" : "f") + lg.id, lg);
            for (JsonElement te : lo.getAsJsonArray("teams")) {
                JsonArray ta = te.getAsJsonArray();
                Team t = new Team();
                t.id = ta.get(0).getAsString();
                t.name = ta.get(1).getAsString();
                t.rating = ta.get(2).getAsDouble();
                t.base = new int[ta.size() - 3];
                for (int i = 3; i < ta.size(); i++) {
                    t.base[i - 3] = ta.get(i).getAsInt();
                }
                t.lg = lg;
                lg.teams.add(t);
                teams.put(t.id, t);
            }
        }
        for (JsonElement me : o.getAsJsonArray("matches")) {
            JsonArray ma = me.getAsJsonArray();
            Match m = basket ? new BM() : new FM();
            m.id = ma.get(0).getAsString();
            m.lg = leagues.get((basket ? "b" : "f") + ma.get(1).getAsString());
            m.day = ma.get(2).getAsInt();
            String[] hm = ma.get(3).getAsString().split(":");
            m.kick = today + m.day * 86400L + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
            m.h = teams.get(ma.get(4).getAsString());
            m.a = teams.get(ma.get(5).getAsString());
            m.flags = ma.get(6).getAsString();
            m.rnd = new Random(Long.parseLong(m.id) * 7919L);
            if (basket) {
                drawBasketball((BM) m);
                basketball.add((BM) m);
            } else {
                drawFootball((FM) m);
                football.add((FM) m);
            }
            byId.put(m.id, m);
        }
        List<? extends Match> all = basket ? basketball : football;
        all.sort(Comparator.comparingLong(x -> x.kick));
        Map<String, Integer> perDay = new HashMap<>();
        for (Match m : all) {
            m.no = m.has('j') ? perDay.merge(m.day + "j", 1, Integer::sum) : 0;
            m.bdNo = m.has('b') ? perDay.merge(m.day + "b", 1, Integer::sum) : 0;
        }
    }

    static double[] expectedGoals(Team h, Team a) {
        return new double[] {1.45 * h.rating / a.rating * 0.95, 1.10 * a.rating / h.rating * 0.95};
    }

    static int poisson(Random r, double lambda) {
        double l = Math.exp(-lambda), p = 1;
        int k = 0;
        do {
            k++;
            p *= r.nextDouble();
        } while (p > l);
        return k - 1;
    }

    private void drawFootball(FM m) {
        double[] x = expectedGoals(m.h, m.a);
        m.lh = x[0];
        m.la = x[1];
        for (int side = 0; side < 2; side++) {
            int goals = poisson(m.rnd, side == 0 ? m.lh : m.la);
            for (int i = 0; i < goals; i++) {
                m.events.add(new int[] {1 + m.rnd.nextInt(90), side, 1});
            }
            for (int i = poisson(m.rnd, 1.8); i > 0; i--) {
                m.events.add(new int[] {1 + m.rnd.nextInt(90), side, 3});
            }
            if (m.rnd.nextDouble() < 0.1) {
                m.events.add(new int[] {30 + m.rnd.nextInt(60), side, 2});
            }
            for (int i = 0; i < 3; i++) {
                m.events.add(new int[] {50 + m.rnd.nextInt(40), side, 4});
            }
        }
        m.events.sort(Comparator.comparingInt(e -> e[0]));
    }

    private void drawBasketball(BM m) {
        for (int side = 0; side < 2; side++) {
            double rating = side == 0 ? m.h.rating + 1.5 : m.a.rating - 1.5;
            for (int p = 0; p < 4; p++) {
                m.q[side][p] = (int) Math.round(rating / 4 + m.rnd.nextGaussian() * 4);
            }
        }
        while (m.q[0][0] + m.q[0][1] + m.q[0][2] + m.q[0][3] + m.q[0][4] == m.q[1][0] + m.q[1][1] + m.q[1][2] + m.q[1][3] + m.q[1][4]) {
            m.ot = true;
            m.q[0][4] += 4 + m.rnd.nextInt(9);
            m.q[1][4] += 4 + m.rnd.nextInt(9);
        }
    }

    // ---- history and tables, computed from the finished matches and each team's base record ----

    List<Res> finished(boolean basket) {
        List<Res> out = new ArrayList<>();
        for (Match m : basket ? new ArrayList<Match>(basketball) : new ArrayList<Match>(football)) {
            boolean done = basket ? ((BM) m).status() == -1 : ((FM) m).finished();
            if (done) {
                out.add(result(m));
            }
        }
        return out;
    }

    Res result(Match m) {
        Res r = new Res();
        r.id = m.id;
        r.time = m.kick;
        r.lg = m.lg;
        r.h = m.h;
        r.a = m.a;
        if (m instanceof FM) {
            FM f = (FM) m;
            r.hs = f.count(0, 1, 90);
            r.as = f.count(1, 1, 90);
            r.hhs = f.count(0, 1, 45);
            r.has = f.count(1, 1, 45);
            r.line = handicap(f.lh, f.la);
        } else {
            BM b = (BM) m;
            r.hs = b.score(0);
            r.as = b.score(1);
            r.hhs = b.points(0, 0) + b.points(0, 1);
            r.has = b.points(1, 0) + b.points(1, 1);
            r.line = basketLine(b.h, b.a);
        }
        return r;
    }

    /** An earlier game computed from the two ratings: k counts back from the given time. */
    Res earlier(Team h, Team a, long before, int k) {
        Random r = new Random(Long.parseLong(h.id) * 31 + Long.parseLong(a.id) * 17 + k);
        Res x = new Res();
        x.time = before - (k * 9L + r.nextInt(5)) * 86400L;
        x.lg = h.lg;
        x.h = h;
        x.a = a;
        if (h.lg.basket) {
            x.hs = (int) Math.round(h.rating + 2 + r.nextGaussian() * 10);
            x.as = (int) Math.round(a.rating - 2 + r.nextGaussian() * 10);
            if (x.hs == x.as) x.hs++;
            x.hhs = x.hs / 2;
            x.has = x.as / 2;
            x.line = basketLine(h, a);
        } else {
            double[] g = expectedGoals(h, a);
            x.hhs = poisson(r, g[0] * 0.45);
            x.has = poisson(r, g[1] * 0.45);
            x.hs = x.hhs + poisson(r, g[0] * 0.55);
            x.as = x.has + poisson(r, g[1] * 0.55);
            x.line = handicap(g[0], g[1]);
        }
        return x;
    }

    /** A team's last n games before a time: finished data matches first, then computed ones. */
    List<Res> recent(Team t, long before, int n) {
        List<Res> out = new ArrayList<>();
        for (Res r : finished(t.lg.basket)) {
            if ((r.h == t || r.a == t) && r.time < before) out.add(r);
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        List<Team> others = new ArrayList<>(t.lg.teams);
        others.remove(t);
        for (int k = 1; out.size() < n; k++) {
            Team o = others.get((k + t.lg.teams.indexOf(t)) % others.size());
            out.add(k % 2 == 0 ? earlier(t, o, before, k) : earlier(o, t, before, k));
        }
        return out.subList(0, n);
    }

    List<Res> meetings(Team h, Team a, long before) {
        List<Res> out = new ArrayList<>();
        for (Res r : finished(h.lg.basket)) {
            if (((r.h == h && r.a == a) || (r.h == a && r.a == h)) && r.time < before) out.add(r);
        }
        for (int k = 1; k <= 4; k++) {
            out.add(k % 2 == 0 ? earlier(a, h, before, 12 * k) : earlier(h, a, before, 12 * k));
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    /** Standings rows {team, played, won, drawn, lost, for, against, points}, best first. */
    List<Object[]> table(League lg) {
        Map<Team, int[]> rec = new LinkedHashMap<>();
        for (Team t : lg.teams) {
            int[] b = t.base;
            rec.put(t, lg.basket ? new int[] {b[0], b[1], 0, b[2], (int) t.rating * b[0], (int) (t.rating - 2) * b[0]}
                    : new int[] {b[0], b[1], b[2], b[3], b[4], b[5]});
        }
        for (Res r : finished(lg.basket)) {
            if (r.lg != lg) continue;
            add(rec.get(r.h), r.hs, r.as);
            add(rec.get(r.a), r.as, r.hs);
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<Team, int[]> e : rec.entrySet()) {
            int[] v = e.getValue();
            rows.add(new Object[] {e.getKey(), v[0], v[1], v[2], v[3], v[4], v[5], lg.basket ? v[1] * 2 + v[3] : v[1] * 3 + v[2]});
        }
        rows.sort((x, y) -> (int) y[7] != (int) x[7] ? (int) y[7] - (int) x[7]
                : ((int) y[5] - (int) y[6]) - ((int) x[5] - (int) x[6]));
        return rows;
    }

    private static void add(int[] v, int got, int lost) {
        v[0]++;
        v[got > lost ? 1 : got == lost ? 2 : 3]++;
        v[4] += got;
        v[5] += lost;
    }

    int rank(Team t) {
        List<Object[]> rows = table(t.lg);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == t) return i + 1;
        }
        return 0;
    }

    // ---- prices ----

    /** Probability of each score (home i, away j), independent Poisson goals. */
    static double[][] scores(double lh, double la) {
        double[][] p = new double[11][11];
        for (int i = 0; i <= 10; i++) {
            for (int j = 0; j <= 10; j++) {
                p[i][j] = pois(lh, i) * pois(la, j);
            }
        }
        return p;
    }

    static double pois(double l, int k) {
        double v = Math.exp(-l);
        for (int i = 1; i <= k; i++) v *= l / i;
        return v;
    }

    /** The integer jingcai handicap for the home side: never 0. */
    static int handicap(double lh, double la) {
        int g = (int) -Math.round(lh - la);
        return g != 0 ? Math.max(-3, Math.min(3, g)) : lh >= la ? -1 : 1;
    }

    static double basketLine(Team h, Team a) {
        return -(Math.round(h.rating - a.rating + 3)) - 0.5;
    }

    static double phi(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = 0.3989423 * Math.exp(-x * x / 2);
        double p = d * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
        return x > 0 ? 1 - p : p;
    }

    static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}

// Stand-in for the app's backend (stubs/server): the state the server keeps while it runs (users, sessions, money, orders, chat).
package com.jalvirex.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final class User {
        String uid, phone, pass, nick, avatar = "", email = "", gender = "", birthday = "";
        double master, slave;
        int score, level = 1;
        Map<String, String> identity;
        final List<Map<String, Object>> binds = new ArrayList<>();
    }

    static final class Order {
        String id, uid, detail, subType = "", type = "", multiple = "1", method = "";
        com.google.gson.JsonObject bet;
        double amount;
        int status;
        long created, paid;
    }

    static final class Msg {
        int id;
        String rid, from, to, body, topic, uniqueId;
        int type;
        long time;
    }

    static final class Note {
        String id, mid, uid, category, teamId, content;
        long time;
        double reward;
        final Set<String> up = new HashSet<>(), down = new HashSet<>();
    }

    static final class Envelope {
        String id, uid, title;
        double money;
        double[] parts;
        long created, done;
        final List<Object[]> grabs = new ArrayList<>();
    }

    static final class Trade {
        String tradeNo, uid, orderId, gateway;
        double amount;
        long time;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> phones = new HashMap<>(), sessions = new HashMap<>(), tokens = new HashMap<>(), sms = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Object[]> txns = new ArrayList<>(), points = new ArrayList<>(), feedback = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Envelope> envelopes = new LinkedHashMap<>();
    final Map<String, Trade> trades = new HashMap<>();
    final Map<String, Set<String>> follows = new HashMap<>(), members = new HashMap<>();
    final Map<String, Map<String, Long>> collects = new HashMap<>();
    final Map<String, Object[]> uploads = new HashMap<>();
    final Map<String, String> roomUid = new HashMap<>();
    /** Weibo invitations: inviting account, invited account, the inviter's uid, the uid of the invited user who named it ("" until then). */
    final List<String[]> invites = new ArrayList<>();
    /** Weibo's side: the account paired with each uid, tokens to accounts, the statuses posted. */
    final Map<String, String> weiboOf = new HashMap<>(), weiboTokens = new HashMap<>();
    final List<Map<String, Object>> statuses = new ArrayList<>();
    final Set<String> hiddenTxns = new HashSet<>();
    String lastUid;
    private int seq = 100;
    private final SecureRandom random = new SecureRandom();

    synchronized int next() {
        return ++seq;
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    String startSession(User u) {
        String sid = randomHex(16);
        sessions.put(sid, u.uid);
        return sid;
    }

    Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /** Records a balance change with the balances after it (id, uid, type, change, master, slave, time). */
    void txn(User u, String type, double change) {
        txns.add(new Object[] {next(), u.uid, type, change, u.master, u.slave, Api.now()});
    }

    void addPoints(User u, String description, int increment) {
        u.score += increment;
        points.add(new Object[] {next(), u.uid, description, increment, Api.now()});
    }

    /** Pays from the red-packet balance first, then the main balance; false when the two fall short. */
    boolean pay(User u, double amount, String type) {
        if (u.master + u.slave + 1e-9 < amount) {
            return false;
        }
        double fromSlave = Math.min(u.slave, amount);
        u.slave -= fromSlave;
        u.master -= amount - fromSlave;
        txn(u, type, -amount);
        return true;
    }
}

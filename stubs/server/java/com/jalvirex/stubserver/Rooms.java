// Stand-in for the app's backend (stubs/server): chat rooms, members, history, uploads, envelopes, shared orders and the broker subscription.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

final class Rooms implements MqttCallbackExtended {
    static final String[] TOPICS = {"groupchat", "custom_service", "join_room", "leave_room"};
    private final Data d;
    private final Store st;
    private final Orders orders;
    private final Map<String, JsonArray> rooms = new LinkedHashMap<>();
    private final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stub-server-mqtt");
        t.setDaemon(true);
        return t;
    });
    private volatile MqttClient client;
    private volatile boolean running = true;

    Rooms(Data d, Store st, Orders orders) {
        this.d = d;
        this.st = st;
        this.orders = orders;
        for (JsonElement e : d.rooms.getAsJsonArray("rooms")) {
            JsonArray a = e.getAsJsonArray();
            rooms.put(a.get(0).getAsString(), a);
            st.set(st.members, a.get(0).getAsString()).add(a.get(3).getAsString());
            for (JsonElement mgr : a.get(4).getAsJsonArray()) st.set(st.members, a.get(0).getAsString()).add(mgr.getAsString());
        }
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/chat/server", q -> ok(l(StubServer.broker())));
        r.put("/chat/roomlist", q -> ok(roomList(q)));
        r.put("/chat/room_info", q -> ok(info(room(q.s("rid")), q, false)));
        r.put("/chat/room_info_v2", q -> ok(info(room(q.s("rid")), q, true)));
        r.put("/chat/room_members", this::members);
        r.put("/chat/room_message", q -> ok(history(q, room(q.s("rid")).get(0).getAsString(), null)));
        r.put("/chat/custom_message", q -> ok(history(q, null, need(q).uid)));
        r.put("/chat/upload", this::upload);
        r.put("/authorize/chat", this::quota);
        r.put("/v1.0/chat/share_order_list", this::sharedOrders);
        r.put("/envelope/create", this::createEnvelope);
        r.put("/envelope/info", q -> {
            Store.User u = need(q);
            return ok(envelopeInfo(envelope(q.s("id")), u));
        });
        r.put("/envelope/grab", this::grab);
        r.put("/envelope/result", this::result);
    }

    private JsonArray room(String rid) {
        JsonArray a = rooms.get(rid);
        if (a == null) throw fail("聊天室不存在: " + rid);
        return a;
    }

    private Map<String, Object> member(String uid) {
        Store.User u = st.users.get(uid);
        return m("nick_name", u.nick, "uid", u.uid, "avatar", u.avatar, "level", u.level);
    }

    private List<Store.Msg> shared(String rid) {
        List<Store.Msg> out = new ArrayList<>();
        for (Store.Msg x : st.msgs) if (rid.equals(x.rid) && x.type == 2) out.add(x);
        return out;
    }

    private Map<String, Object> stats(String rid, Api.Req q) {
        double amount = 0;
        for (Store.Msg x : shared(rid)) amount += orderOf(x) == null ? 0 : orderOf(x).amount;
        boolean joined = q.user != null && st.set(st.members, rid).contains(q.user.uid);
        return m("total", str(st.set(st.members, rid).size()), "order", str(shared(rid).size()), "has_joined", joined ? "1" : "0",
                "bonus", "0", "order_money", str(Math.round(amount)), "bonus_money", "0");
    }

    private Store.Order orderOf(Store.Msg x) {
        try {
            return st.orders.get(JsonParser.parseString(x.body).getAsJsonObject().get("order_id").getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Map<String, Object> ext(JsonArray room) {
        Data.Match match = d.byId.get(room.get(6).getAsString());
        if (!(match instanceof Data.FM)) {
            return m("vg", "", "hg", "", "state", "", "hflag", "", "vflag", "", "vid", "", "vn", "", "hn", "", "hid", "", "mt", "", "league_short_name", "");
        }
        Data.FM f = (Data.FM) match;
        return m("vg", str(f.count(1, 1, 90)), "hg", str(f.count(0, 1, 90)), "state", f.stateText(), "hflag", "", "vflag", "",
                "vid", f.a.id, "vn", f.a.name, "hn", f.h.name, "hid", f.h.id, "mt", str(f.kick), "league_short_name", f.lg.shortName);
    }

    private List<Object> roomList(Api.Req q) {
        List<Object> list = new ArrayList<>();
        for (JsonArray a : rooms.values()) {
            Data.Match match = d.byId.get(a.get(6).getAsString());
            Map<String, Object> m = m("rid", a.get(0).getAsString(), "name", a.get(1).getAsString(), "pic", "", "uid", a.get(3).getAsString(),
                    "description", a.get(5).getAsString(), "type", a.get(2).getAsInt(), "start_time", match == null ? "" : str(match.kick));
            m.putAll(stats(a.get(0).getAsString(), q));
            m.put("ext", ext(a));
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> info(JsonArray a, Api.Req q, boolean v2) {
        String rid = a.get(0).getAsString();
        List<Object> members = new ArrayList<>(), managers = new ArrayList<>();
        for (String uid : st.set(st.members, rid)) members.add(member(uid));
        for (JsonElement e : a.get(4).getAsJsonArray()) managers.add(member(e.getAsString()));
        Map<String, Object> m = m("rid", rid, "uid", a.get(3).getAsString(), "name", a.get(1).getAsString(), "description", a.get(5).getAsString(),
                "members", members);
        m.putAll(stats(rid, q));
        if (v2) {
            m.put("managers", managers);
            return m;
        }
        Map<String, Object> owner = member(a.get(3).getAsString());
        owner.remove("level");
        Data.Match match = d.byId.get(a.get(6).getAsString());
        m.putAll(m("owner", owner, "type", str(a.get(2).getAsInt()), "create_time", str(d.today), "start_time", match == null ? "" : str(match.kick),
                "title", a.get(1).getAsString()));
        return m;
    }

    private Object members(Api.Req q) {
        List<String> all = new ArrayList<>(st.set(st.members, room(q.s("rid")).get(0).getAsString()));
        // member ids count from 1: the app asks for the first page with last_id "0"
        int from = q.i("last_id", 0), size = Math.max(1, q.i("page_size", 20));
        List<Object> page = new ArrayList<>();
        for (int i = from; i < all.size() && page.size() < size; i++) {
            Map<String, Object> m = member(all.get(i));
            m.put("id", str(i + 1));
            page.add(m);
        }
        return ok(page);
    }

    /** Newest first, 20 older than start_id: a room's messages, or a user's customer-service conversation. */
    private List<Object> history(Api.Req q, String rid, String uid) {
        int before = q.s("start_id").isEmpty() ? Integer.MAX_VALUE : q.i("start_id", Integer.MAX_VALUE);
        List<Object> page = new ArrayList<>();
        for (int i = st.msgs.size() - 1; i >= 0 && page.size() < 20; i--) {
            Store.Msg x = st.msgs.get(i);
            boolean mine = rid != null ? rid.equals(x.rid) && "groupchat".equals(x.topic)
                    : "custom_service".equals(x.topic) && (uid.equals(x.from) || uid.equals(x.to));
            if (mine && x.id < before) page.add(message(x));
        }
        return page;
    }

    private static Map<String, Object> message(Store.Msg x) {
        return m("id", str(x.id), "from", x.from, "to", x.to, "body", x.body, "type", x.type, "send_time", x.time, "show_time", x.time,
                "topic", x.topic, "unique_id", x.uniqueId);
    }

    // ---- uploads: kept in memory and served back under /uploads/ ----

    /** Stores bytes for the session user; returns {url, content type}. */
    static String[] save(Store st, Api.Req q, byte[] bytes, String fallback) {
        String ext = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 ? "png" : bytes.length > 2 && (bytes[0] & 0xff) == 0xff ? "jpg"
                : bytes.length > 5 && new String(bytes, 0, 5, StandardCharsets.ISO_8859_1).equals("#!AMR") ? "amr" : fallback;
        String type = ext.equals("amr") ? "audio/amr" : ext.equals("jpg") ? "image/jpeg" : ext.equals("png") ? "image/png" : "application/octet-stream";
        String name = st.randomHex(8) + "." + ext;
        st.uploads.put(name, new Object[] {bytes, type, q.user == null ? "" : q.user.uid, Api.now(), ext});
        return new String[] {q.base() + "/uploads/" + name, type};
    }

    static Object serve(Store st, String path) {
        Object[] f = st.uploads.get(path.substring("/uploads/".length()));
        if (f == null) throw fail("文件不存在: " + path);
        return new Api.Raw((String) f[1], (byte[]) f[0]);
    }

    private Object upload(Api.Req q) {
        Store.User u = need(q);
        byte[] file = q.files.get("file");
        if (file == null || file.length == 0) throw fail("没有收到文件");
        int type = q.i("type", 2);
        if (quotaLeft(u, type == 1 ? "amr" : "img") <= 0) throw fail("今天的发送次数已用完");
        String[] saved = save(st, q, file, type == 1 ? "amr" : "png");
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
            if (img != null) {
                double scale = Math.min(1, 200.0 / Math.max(img.getWidth(), img.getHeight()));
                w = (int) Math.round(img.getWidth() * scale);
                h = (int) Math.round(img.getHeight() * scale);
            }
        } catch (Exception ignored) {
            // not an image: no thumbnail size
        }
        return ok(m("type", str(type), "url", saved[0], "thumb_url", saved[0], "thumb_height", h, "thumb_width", w));
    }

    private int quotaLeft(Store.User u, String kind) {
        int used = 0;
        for (Object[] f : st.uploads.values()) {
            boolean voice = "amr".equals(f[4]);
            if (u.uid.equals(f[2]) && (long) f[3] >= d.today && voice == kind.equals("amr")) used++;
        }
        return d.misc.getAsJsonObject("chat_limits").get(kind.equals("amr") ? "voice" : "pic").getAsInt() - used;
    }

    private Object quota(Api.Req q) {
        Store.User u = need(q);
        int pic = quotaLeft(u, "img"), voice = quotaLeft(u, "amr");
        return ok(m("pic", m("num", Math.max(0, pic), "enable", pic > 0 ? 1 : 0), "voice", m("num", Math.max(0, voice), "enable", voice > 0 ? 1 : 0)));
    }

    private Object sharedOrders(Api.Req q) {
        String rid = room(q.s("room_id")).get(0).getAsString();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Msg x : shared(rid)) {
            Store.Order o = orderOf(x);
            if (o == null) continue;
            Map<String, Object> i = orders.info(o);
            Store.User u = st.users.get(o.uid);
            rows.add(m("id", str(x.id), "room_id", rid, "uid", o.uid, "order_id", o.id, "lottery_status", "0", "order_status", i.get("show_status"),
                    "sync_status", "1", "amount", i.get("amount"), "rate", "0.00", "order_description", i.get("description"), "bonus", "0.00",
                    "create_time", str(x.time), "nick_name", u.nick, "avatar", u.avatar, "is_shown", "1"));
        }
        String by = q.s("order_by");
        rows.sort(Comparator.comparingDouble((Map<String, Object> x) -> by.matches("amount|bonus|rate") ? Double.parseDouble(str(x.get(by)))
                : Double.parseDouble(str(x.get("id")))).reversed());
        int from = 0;
        for (int i = 0; i < rows.size(); i++) if (str(rows.get(i).get("id")).equals(q.s("last_id"))) from = i + 1;
        return ok(new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + 20))));
    }

    // ---- envelopes: paid from the balance, split when created, one grab per user ----

    private Store.Envelope envelope(String id) {
        Store.Envelope e = st.envelopes.get(id);
        if (e == null) throw fail("红包不存在: " + id);
        return e;
    }

    private Object createEnvelope(Api.Req q) {
        Store.User u = need(q);
        double money = q.d("money");
        int num = q.i("num", 0);
        if (num <= 0 || money < 0.01 * num) throw new Api.Fail(2, "每个红包至少0.01元");
        if (!st.pay(u, money, "发红包")) throw new Api.Fail(2, "余额不足，请先充值");
        Store.Envelope e = new Store.Envelope();
        e.id = str(st.next());
        e.uid = u.uid;
        e.title = q.s("title").isEmpty() ? "恭喜发财，大吉大利" : q.s("title");
        e.money = money;
        e.created = Api.now();
        e.parts = split(money, num, new Random(Long.parseLong(e.id)));
        st.envelopes.put(e.id, e);
        return ok(m("id", e.id, "title", e.title));
    }

    private static double[] split(double money, int num, Random r) {
        long cents = Math.round(money * 100), left = cents - num;
        double[] parts = new double[num];
        for (int i = 0; i < num; i++) {
            long extra = i == num - 1 ? left : (long) (r.nextDouble() * 2 * left / (num - i));
            left -= extra;
            parts[i] = (1 + extra) / 100.0;
        }
        return parts;
    }

    private int status(Store.Envelope e) {
        return e.grabs.size() == e.parts.length ? 2 : Api.now() - e.created > 86400 ? 3 : 1;
    }

    private Map<String, Object> user(String uid) {
        Store.User u = st.users.get(uid);
        return m("id", u.uid, "nick_name", u.nick, "avatar", u.avatar, "level", u.level);
    }

    private Map<String, Object> envelopeInfo(Store.Envelope e, Store.User u) {
        boolean grabbed = e.grabs.stream().anyMatch(g -> g[0].equals(u.uid));
        return m("id", e.id, "title", e.title, "user", user(e.uid), "status", status(e), "grabbed", grabbed ? 1 : 0);
    }

    private Object grab(Api.Req q) {
        Store.User u = need(q);
        Store.Envelope e = envelope(q.s("id"));
        if (e.grabs.stream().anyMatch(g -> g[0].equals(u.uid))) throw new Api.Fail(2, "你已经抢过这个红包了");
        if (status(e) == 3) throw new Api.Fail(2, "该红包已经超过24小时。");
        if (status(e) == 2) throw new Api.Fail(2, "手慢了，红包派完了");
        double part = e.parts[e.grabs.size()];
        e.grabs.add(new Object[] {u.uid, part, Api.now()});
        if (e.grabs.size() == e.parts.length) e.done = Api.now();
        u.master += part;
        st.txn(u, "抢红包", part);
        return ok(m("money", money(part)));
    }

    private Object result(Api.Req q) {
        Store.User u = need(q);
        Store.Envelope e = envelope(q.s("id"));
        double grabbed = 0, won = 0, most = -1;
        for (Object[] g : e.grabs) {
            grabbed += (double) g[1];
            won += g[0].equals(u.uid) ? (double) g[1] : 0;
            most = Math.max(most, (double) g[1]);
        }
        List<Object> splits = new ArrayList<>();
        int size = Math.max(1, q.i("page_size", 20)), from = (Math.max(1, q.i("page", 1)) - 1) * size;
        for (int i = from; i < e.grabs.size() && i < from + size; i++) {
            Object[] g = e.grabs.get(i);
            splits.add(m("winner", user((String) g[0]), "id", str(i + 1), "money", money((double) g[1]), "win_time", str(g[2]),
                    "is_most", status(e) == 2 && (double) g[1] == most ? 1 : 0));
        }
        Map<String, Object> detail = m("id", e.id, "title", e.title, "user", user(e.uid), "money", money(e.money), "num", str(e.parts.length),
                "start_time", str(e.created), "end_time", str(e.done == 0 ? Api.now() : e.done), "grabbed_money", money(grabbed),
                "grabbed_num", str(e.grabs.size()), "status", status(e));
        return ok(m("detail", detail, "won", money(won), "splits", splits));
    }

    // ---- the broker: history and membership follow what the app publishes ----

    void connect(String broker) {
        Thread t = new Thread(() -> {
            while (running && client == null) {
                try {
                    MqttClient c = new MqttClient("tcp://" + broker, "stub-server-" + st.randomHex(4), new MemoryPersistence());
                    MqttConnectOptions o = new MqttConnectOptions();
                    o.setAutomaticReconnect(true);
                    o.setCleanSession(true);
                    c.setCallback(this);
                    c.connect(o);
                    client = c;
                    subscribe();
                } catch (Exception e) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "stub-server-mqtt-connect");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        running = false;
        out.shutdownNow();
        try {
            if (client != null) {
                client.disconnectForcibly(500);
                client.close();
            }
        } catch (Exception ignored) {
            // shutting down
        }
    }

    private void subscribe() {
        try {
            client.subscribe(TOPICS, new int[] {1, 1, 1, 1});
        } catch (Exception e) {
            System.out.println("[stub-server] broker subscribe failed: " + e);
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if (reconnect) out.execute(this::subscribe);
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8).trim();
        synchronized (st) {
            if (topic.equals("join_room") || topic.equals("leave_room")) {
                membership(topic, payload);
            } else if (payload.startsWith("{")) {
                chat(topic, JsonParser.parseString(payload).getAsJsonObject());
            }
        }
    }

    /** The sender: named in the message, else the user whose session last spoke about this room, else the last active one. */
    private String sender(JsonObject o, String rid) {
        String from = o != null && o.has("from") && !o.get("from").isJsonNull() ? o.get("from").getAsString() : "";
        if (st.users.containsKey(from)) return from;
        return st.roomUid.getOrDefault(rid, st.lastUid);
    }

    private void chat(String topic, JsonObject o) {
        if (o.has("unique_id") && !o.get("unique_id").isJsonNull() && !o.get("unique_id").getAsString().isEmpty()) return;
        Store.Msg x = new Store.Msg();
        x.id = st.next();
        x.to = o.has("to") && !o.get("to").isJsonNull() ? o.get("to").getAsString() : "0";
        x.rid = topic.equals("groupchat") ? x.to : "0";
        x.from = sender(o, x.rid);
        if (x.from == null) {
            System.out.println("[stub-server] chat message with no known sender dropped: " + o);
            return;
        }
        x.body = o.has("body") && !o.get("body").isJsonNull() ? o.get("body").getAsString() : "";
        x.type = o.has("type") ? o.get("type").getAsInt() : 1;
        x.topic = topic;
        x.uniqueId = "m" + x.id;
        x.time = Api.now();
        st.msgs.add(x);
        if (topic.equals("groupchat")) publish(topic, Api.GSON.toJson(message(x))); // the room sees it with its sender and id
    }

    private void membership(String topic, String payload) {
        if (payload.startsWith("{") || !rooms.containsKey(payload)) return;
        String uid = sender(null, payload);
        if (uid == null) return;
        boolean join = topic.equals("join_room");
        if (join) st.set(st.members, payload).add(uid);
        else st.set(st.members, payload).remove(uid);
        publish(topic, Api.GSON.toJson(m("code", 0, "message", join ? "已加入聊天室" : "已退出聊天室", "rid", payload, "uid", uid,
                "total", str(st.set(st.members, payload).size()))));
    }

    private void publish(String topic, String text) {
        out.execute(() -> {
            try {
                client.publish(topic, text.getBytes(StandardCharsets.UTF_8), 1, false);
            } catch (Exception e) {
                System.out.println("[stub-server] broker publish failed: " + e);
            }
        });
    }
}

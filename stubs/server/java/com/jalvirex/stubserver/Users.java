// Stand-in for the app's backend (stubs/server): accounts (SMS code, register, login, profile, identity, tokens), Weibo binds and invitations.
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
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Users {
    private static final String[] IDENTITY = {"user_real_name", "id_card_no", "bank_name", "bank_card_no", "bank_branch", "bank_province", "bank_city"};
    private final Data d;
    private final Store st;

    Users(Data d, Store st) {
        this.d = d;
        this.st = st;
        for (JsonElement e : d.rooms.getAsJsonArray("users")) {
            JsonArray a = e.getAsJsonArray();
            Store.User u = new Store.User();
            u.uid = a.get(0).getAsString();
            u.nick = a.get(1).getAsString();
            u.level = a.get(2).getAsInt();
            st.users.put(u.uid, u);
        }
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/v1.0/mobile_v2/send_code", this::sendCode);
        r.put("/v1.0/user/register", this::register);
        r.put("/v1.0/user/login", this::login);
        r.put("/v1.0/user/info", q -> ok(l(info(need(q), true))));
        r.put("/v1.0/oauth/users", q -> ok(l(info(user(q.s("uid")), false))));
        r.put("/v1.0/user/modify_nickname", this::nickname);
        r.put("/avatar/upload", this::avatar);
        r.put("/v1.0/oauth/access_token", this::token);
        r.put("/v1.0/user/logout", this::logout);
        r.put("/v1.0/user/withdrawal_info", this::identity);
        r.put("/v1.0/user/save_withdrawal_info", this::saveIdentity);
        r.put("/v1.0/bank/bank", q -> ok(l(m("info", banks().get("banks")))));
        r.put("/v1.0/bank/province", q -> ok(l(m("info", new ArrayList<>(banks().getAsJsonObject("provinces").keySet())))));
        r.put("/v1.0/bank/city", q -> ok(l(m("info", cities(q.s("province"))))));
        // Unlike real bank data, the branches are made up: every city and bank pair gets the same
        // three names, built from the city and bank given.
        r.put("/v1.0/bank/bank_branch", q -> ok(l(m("info", l(q.s("city") + q.s("bank") + "营业部", q.s("city") + q.s("bank") + "城东支行",
                q.s("city") + q.s("bank") + "城西支行")))));
        r.put("/v1.0/bind/list", q -> ok(need(q).binds));
        r.put("/v1.0/bind/bind_by_mobile", this::bind);
        r.put("/v1.0/bind/unbind", this::unbind);
        r.put("/v1.0/act/get_friends", this::friends);
        r.put("/v1.0/act/submit_invite", this::invite);
        r.put("/v1.0/act/get_invited_friends", this::invited);
        r.put("/v1.0/act/finish", this::finish);
    }

    Store.User user(String uid) {
        Store.User u = st.users.get(uid);
        if (u == null) throw fail("用户不存在: " + uid);
        return u;
    }

    /** UserInfo as the app reads it; balances, phone and e-mail only for the user's own record. */
    Map<String, Object> info(Store.User u, boolean own) {
        List<Object> roles = new ArrayList<>();
        for (JsonElement e : d.rooms.getAsJsonArray("rooms")) {
            JsonArray room = e.getAsJsonArray();
            if (room.get(3).getAsString().equals(u.uid) || room.get(4).toString().contains("\"" + u.uid + "\"")) {
                roles.add(m("role", room.get(3).getAsString().equals(u.uid) ? 2 : 1, "rid", room.get(0).getAsString()));
            }
        }
        return m("uid", u.uid, "nick_name", u.nick, "avatar", u.avatar, "email", own ? u.email : "", "phone", own && u.phone != null ? u.phone : "",
                "birthday", u.birthday, "gender", u.gender, "master_balance", own ? money(u.master) : "", "slave_balance", own ? money(u.slave) : "",
                "available_score", own ? str(u.score) : "", "is_verified", u.identity != null ? "1" : "0", "roles", roles, "level", u.level,
                "lastTime", 0);
    }

    private Object sendCode(Api.Req q) {
        String phone = q.s("phone");
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        if (st.phones.containsKey(phone)) throw fail("该手机号已注册");
        // Unlike a real SMS service, no message is sent: the six-digit code is only kept in the
        // store and printed to the server's console, so a tester must read it from the log to
        // register.
        String code = String.format("%06d", st.randomInt(1000000));
        st.sms.put(phone, code);
        System.out.println("[stub-server] sms phone=" + phone + " code=" + code);
        return Api.res(0, "验证码已发送", null);
    }

    private Object register(Api.Req q) {
        String phone = q.s("phone");
        if (st.phones.containsKey(phone)) throw fail("该手机号已注册");
        if (!q.s("code").equals(st.sms.get(phone))) throw fail("验证码错误");
        if (q.s("nick_name").isEmpty() || q.s("password").isEmpty()) throw fail("请填写昵称和密码");
        Store.User u = new Store.User();
        u.uid = str(20000 + st.next());
        u.phone = phone;
        u.pass = q.s("password").replaceAll("\\s", "");
        u.nick = q.s("nick_name");
        st.users.put(u.uid, u);
        st.phones.put(phone, u.uid);
        st.sms.remove(phone);
        double gift = d.misc.get("register_gift").getAsDouble();
        if (gift > 0) {
            u.slave += gift;
            st.txn(u, "注册红包", gift);
        }
        q.newSid = st.startSession(u);
        return Api.res(0, "注册成功", l(info(u, true)));
    }

    private Object login(Api.Req q) {
        Store.User u = st.users.get(st.phones.get(q.s("account")));
        if (u == null || !u.pass.equals(q.s("password").replaceAll("\\s", ""))) throw fail("账号或密码错误");
        q.newSid = st.startSession(u);
        return Api.res(0, "登录成功", l(info(u, true)));
    }

    private Object nickname(Api.Req q) {
        Store.User u = need(q);
        if (q.s("nick_name").isEmpty()) throw fail("昵称不能为空");
        u.nick = q.s("nick_name");
        return Api.res(0, "修改成功", null);
    }

    private Object avatar(Api.Req q) {
        Store.User u = need(q);
        if (q.files.isEmpty()) throw fail("没有收到头像文件");
        u.avatar = Rooms.save(st, q, q.files.values().iterator().next(), "png")[0];
        return Api.res(0, "上传成功", u.avatar);
    }

    private Object token(Api.Req q) {
        Store.User u = need(q);
        String token = st.randomHex(16);
        st.tokens.values().remove(u.uid);
        st.tokens.put(token, u.uid);
        return ok(l(m("access_token", token)));
    }

    private Object logout(Api.Req q) {
        if (q.sid != null) {
            st.sessions.remove(q.sid);
            q.newSid = "";
        }
        if (q.user != null) st.tokens.values().remove(q.user.uid);
        return Api.res(0, "已退出登录", null);
    }

    private Map<String, Object> identityInfo(Store.User u) {
        Map<String, Object> m = info(u, true);
        m.keySet().retainAll(l("nick_name", "uid", "phone", "email", "avatar", "gender", "birthday", "is_verified", "master_balance", "slave_balance"));
        m.put("tip_message", u.identity == null ? "请先完善身份信息后再提现" : "");
        m.put("withdrawal_info", u.identity);
        return m;
    }

    private Object identity(Api.Req q) {
        Store.User u = need(q);
        return Api.res(0, u.identity == null ? "请先完善身份信息后再提现" : "", l(identityInfo(u)));
    }

    private Object saveIdentity(Api.Req q) {
        Store.User u = need(q);
        for (String k : IDENTITY) {
            if (q.s(k).isEmpty()) throw fail("请填写完整的身份和银行卡信息");
        }
        if (!q.s("id_card_no").matches("\\d{15}|\\d{17}[0-9Xx]")) throw fail("身份证号码格式不正确");
        if (u.pass == null || !u.pass.equals(q.s("password").replaceAll("\\s", ""))) throw fail("登录密码不正确");
        u.identity = new java.util.LinkedHashMap<>();
        for (String k : IDENTITY) u.identity.put(k, q.s(k));
        if (!q.s("phone").isEmpty()) u.phone = q.s("phone");
        return Api.res(0, "保存成功", l(identityInfo(u)));
    }

    private JsonObject banks() {
        return d.misc.getAsJsonObject("banks");
    }

    private Object cities(String province) {
        JsonElement c = banks().getAsJsonObject("provinces").get(province);
        if (c == null) throw fail("没有该省份: " + province);
        return c;
    }

    private Object bind(Api.Req q) {
        Store.User u = need(q);
        if (q.s("auth_type").isEmpty() || q.s("bind_auth_id").isEmpty()) throw fail("绑定信息不完整");
        // The Weibo token is checked against the stub's own Weibo side (weiboTokens), not against
        // Weibo's real OAuth service.
        if (!q.s("bind_auth_id").equals(st.weiboTokens.get(q.s("token")))) throw fail("微博授权无效，请重新授权");
        u.binds.removeIf(b -> q.s("auth_type").equals(b.get("auth_type")));
        String now = str(Api.now());
        u.binds.add(m("id", str(st.next()), "uid", u.uid, "token", q.s("token"), "auth_login_time", now, "expired_time", q.s("expired_time"),
                "bind_time", now, "auth_type", q.s("auth_type"), "bind_auth_id", q.s("bind_auth_id"), "avatar", q.s("avatar"),
                "nick_name", q.s("nick_name")));
        return Api.res(0, "绑定成功", null);
    }

    private Object unbind(Api.Req q) {
        Store.User u = need(q);
        boolean removed = u.binds.removeIf(b -> q.s("auth_type").isEmpty() || q.s("auth_type").equals(b.get("auth_type")));
        if (!removed) throw fail("尚未绑定");
        return Api.res(0, "已解除绑定", null);
    }

    private Map<String, Object> bindOf(String authId) {
        for (Store.User u : st.users.values()) {
            for (Map<String, Object> b : u.binds) {
                if (authId.equals(b.get("bind_auth_id"))) return b;
            }
        }
        return null;
    }

    /** The invitation from one Weibo account to another, or null. */
    private String[] invitation(String from, String to) {
        for (String[] i : st.invites) {
            if (i[0].equals(from) && i[1].equals(to)) return i;
        }
        return null;
    }

    /** Whether the Weibo account has named who invited it. */
    private boolean named(String authId) {
        return st.invites.stream().anyMatch(i -> i[1].equals(authId) && !i[3].isEmpty());
    }

    /** The Weibo friends of the account (weibo.json; its token must be valid), each bound here or not, invited by it or not. */
    private Object friends(Api.Req q) {
        String authId = q.s("auth_id");
        // Friends come from the bundled weibo.json through Weibo.account rather than from Weibo's
        // API, so only the accounts listed there can be seen, bound or invited.
        JsonArray me = Weibo.account(d, authId);
        if (me == null || !authId.equals(st.weiboTokens.get(q.s("token")))) throw fail("微博授权已失效，请重新绑定微博");
        List<Object> out = new ArrayList<>();
        for (JsonElement f : me.get(2).getAsJsonArray()) {
            JsonArray a = Weibo.account(d, f.getAsString());
            String id = a.get(0).getAsString();
            boolean bound = bindOf(id) != null, invited = invitation(authId, id) != null;
            out.add(m("auth_id", id, "auth_name", a.get(1).getAsString(), "auth_screen_name", a.get(1).getAsString(), "auth_avatar", "",
                    "is_bind", bound ? "1" : "0", "is_send_invite", invited ? "1" : "0", "comment_status", "0", "status_id", "",
                    "message", bound ? "已加入" : invited ? "已邀请" : ""));
        }
        return ok(out);
    }

    /** The user invites Weibo friends (fid: their ids, comma-separated) from the account bound to them. */
    private Object invite(Api.Req q) {
        Store.User u = need(q);
        String authId = q.s("auth_id");
        if (authId.isEmpty() || q.s("fid").isEmpty()) throw fail("邀请信息不完整");
        Map<String, Object> b = bindOf(authId);
        if (b == null || !u.uid.equals(b.get("uid"))) throw fail("请先绑定微博");
        String[] fids = q.s("fid").split(",");
        JsonArray friends = Weibo.account(d, authId).get(2).getAsJsonArray();
        for (String fid : fids) {
            if (!friends.contains(new JsonPrimitive(fid))) throw fail("不是你的微博好友: " + fid);
        }
        for (String fid : fids) {
            if (invitation(authId, fid) == null) st.invites.add(new String[] {authId, fid, u.uid, ""});
        }
        return Api.res(0, "邀请已发送", null);
    }

    /** Who invited this Weibo account, until it has named one of them. */
    private Object invited(Api.Req q) {
        List<Object> out = new ArrayList<>();
        for (String[] i : st.invites) {
            if (i[1].equals(q.s("auth_id")) && !named(i[1])) {
                out.add(m("auth_id", i[0], "auth_screen_name", Weibo.account(d, i[0]).get(1).getAsString(), "auth_avatar", "", "uid", i[2]));
            }
        }
        return ok(out);
    }

    /** The invited user, bound to auth_id, names who invited them (invite_auth_id, whose user is invite_uid): once. */
    private Object finish(Api.Req q) {
        String authId = q.s("auth_id");
        String[] i = invitation(q.s("invite_auth_id"), authId);
        if (i == null || !i[2].equals(q.s("invite_uid"))) throw fail("没有这条邀请");
        Map<String, Object> b = bindOf(authId);
        if (b == null || !q.s("uid").equals(b.get("uid"))) throw fail("请先绑定微博");
        if (named(authId)) throw fail("已确认过邀请人");
        i[3] = q.s("uid");
        return Api.res(0, "邀请已完成", null);
    }
}

// Stand-in for Weibo's API (stubs/server), reached through caipiao.server by the Weibo SDK stand-in (sign-in, upload)
// and by the app's own users/show request: the accounts of data/weibo.json, each paired with one app user, their
// tokens, users/show and the statuses posted. A sign-in with no app session gets an account no app user holds, paired
// with no one; its token serves users/show and statuses/upload as any other. Errors answer as Weibo's do: HTTP 400 with {request, error_code, error}.
package com.jalvirex.stubserver;

import static com.jalvirex.stubserver.Api.m;
import static com.jalvirex.stubserver.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class Weibo {
    private final Data d;
    private final Store st;

    Weibo(Data d, Store st) {
        this.d = d;
        this.st = st;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/oauth2/access_token", this::token);
        r.put("/2/users/show.json", this::show);
        r.put("/2/statuses/upload.json", this::upload);
    }

    /** The account [id, screen name, friend ids] of weibo.json, or null. */
    static JsonArray account(Data d, String id) {
        for (JsonElement e : d.weibo.getAsJsonArray("accounts")) {
            if (e.getAsJsonArray().get(0).getAsString().equals(id)) return e.getAsJsonArray();
        }
        return null;
    }

    private static Api.Raw error(Api.Req q, int code, String error) {
        Api.Raw raw = new Api.Raw("application/json; charset=utf-8",
                Api.GSON.toJson(m("request", q.path, "error_code", str(code), "error", error)).getBytes(StandardCharsets.UTF_8));
        raw.status = 400;
        return raw;
    }

    /**
     * Signs in the app user whose session the request carries, as the account paired with that user (the first free one at
     * first); without a session, signs in the first account no app user holds, paired with no one.
     */
    private Object token(Api.Req q) {
        String id = q.user == null ? null : st.weiboOf.get(q.user.uid);
        for (JsonElement e : d.weibo.getAsJsonArray("accounts")) {
            String free = e.getAsJsonArray().get(0).getAsString();
            if (id == null && !st.weiboOf.containsValue(free)) id = free;
        }
        if (id == null) return error(q, 21302, "没有可登录的微博账号");
        if (q.user != null) st.weiboOf.put(q.user.uid, id);
        String token = "2.00" + st.randomHex(16);
        st.weiboTokens.put(token, id);
        return m("access_token", token, "expires_in", "2592000", "uid", id);
    }

    private Object show(Api.Req q) {
        if (!st.weiboTokens.containsKey(q.s("access_token"))) return error(q, 21332, "access_token 无效");
        JsonArray a = account(d, q.s("uid"));
        if (a == null) return error(q, 20003, "用户不存在");
        return m("id", a.get(0).getAsLong(), "idstr", a.get(0).getAsString(), "screen_name", a.get(1).getAsString(), "name",
                a.get(1).getAsString(), "profile_image_url", "");
    }

    /** Keeps a status with its picture; the same text twice from one account is refused, as Weibo does. */
    private Object upload(Api.Req q) {
        String id = st.weiboTokens.get(q.s("access_token"));
        if (id == null) return error(q, 21332, "access_token 无效");
        byte[] pic = q.files.get("pic");
        if (q.s("status").isEmpty() || pic == null || pic.length == 0) return error(q, 10016, "缺少文字或图片");
        for (Map<String, Object> s : st.statuses) {
            if (q.s("status").equals(s.get("text")) && id.equals(((Map<?, ?>) s.get("user")).get("idstr"))) {
                return error(q, 20019, "相同内容请勿重复发布");
            }
        }
        JsonArray a = account(d, id);
        Map<String, Object> status = m("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()),
                "id", st.next(), "text", q.s("status"), "original_pic", Rooms.save(st, q, pic, "png")[0],
                "user", m("idstr", id, "screen_name", a.get(1).getAsString()));
        st.statuses.add(status);
        return status;
    }
}

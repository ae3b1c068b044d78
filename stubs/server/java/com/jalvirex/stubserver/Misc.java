// Stand-in for the app's backend (stubs/server): play-type menu, square news feed, update check and package, feedback and the "more" options.
package com.jalvirex.stubserver;

import static com.jalvirex.stubserver.Api.fail;
import static com.jalvirex.stubserver.Api.l;
import static com.jalvirex.stubserver.Api.m;
import static com.jalvirex.stubserver.Api.ok;
import static com.jalvirex.stubserver.Api.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Misc {
    private final Data d;
    private final Store st;

    Misc(Data d, Store st) {
        this.d = d;
        this.st = st;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/v1.0/home/menu", q -> ok(l(m("jc_football", family("2", "竞彩足球", 'j', false, "206", "混合过关", "204", "总进球", "205", "半全场",
                "203", "比分", "208", "猜冠军"), "bd_football", family("3", "北京单场", 'b', false, "301", "胜平负"),
                "jc_basketball", family("4", "竞彩篮球", 'j', true, "401", "混合过关", "402", "胜分差", "403", "大小分")))));
        r.put("/api/squere", this::square);
        r.put("/v1.0/about/update", this::update);
        r.put("/download/caipiao.apk", q -> new Api.Raw("application/vnd.android.package-archive", apk()));
        r.put("/v1.0/about/feedback", this::feedback);
        r.put("/v1.0/config/more_options", q -> ok(d.misc.get("more_options")));
    }

    /** A lottery family and its play types; a type is hidden while nothing of it is on sale. */
    private Map<String, Object> family(String type, String name, char flag, boolean basket, String... subs) {
        boolean onSale = false;
        for (Data.Match x : basket ? new ArrayList<Data.Match>(d.basketball) : new ArrayList<Data.Match>(d.football)) {
            onSale |= x.has(flag) && x.close() > Api.now();
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < subs.length; i += 2) {
            boolean shown = subs[i].equals("208") || onSale;
            list.add(m("lottery_sub_type", subs[i], "lottery_sub_name", subs[i + 1], "lottery_sub_sort", str(i / 2 + 1), "hidden", shown ? "0" : "1"));
        }
        return m("lottery_type", type, "lottery_name", name, "lottery_sort", type, "lottery_sub_list", list);
    }

    private Object square(Api.Req q) {
        List<Object> all = Football.news(d, null, null);
        int from = 0;
        for (int i = 0; i < all.size(); i++) {
            if (str(((Map<?, ?>) all.get(i)).get("news_id")).equals(q.s("last_id"))) from = i + 1;
        }
        int size = Math.max(1, q.i("page_size", 10));
        return ok(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size))));
    }

    /** Offers the published version when it is newer than the app's (the version parameter, else the data's app_version). */
    private Object update(Api.Req q) {
        JsonObject u = d.misc.getAsJsonObject("update");
        String current = q.s("version").isEmpty() ? u.get("app_version").getAsString() : q.s("version");
        JsonElement v = u.get("version");
        String latest = v == null || v.isJsonNull() ? current : v.getAsString();
        if (compare(latest, current) <= 0) return Api.res(0, "已是最新版本", l());
        String url = u.get("url").getAsString();
        return ok(l(m("url", url.startsWith("/") ? q.base() + url : url, "version", latest, "force_update", u.get("force_update").getAsString(),
                "detail", u.get("detail").getAsString(), "wifi_silent_install", "0")));
    }

    /** The published package: a zip, as an APK is, whose one entry names the published version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version"));
            zip.write(str(d.misc.getAsJsonObject("update").get("version")).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, r = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    private Object feedback(Api.Req q) {
        String content = q.s("content");
        if (content.isEmpty()) throw fail("请填写反馈内容");
        if (content.length() > 200) throw fail("反馈内容不能超过200字");
        st.feedback.add(new Object[] {q.user == null ? "" : q.user.uid, content, Api.now()});
        return Api.res(0, "感谢您的反馈", null);
    }
}

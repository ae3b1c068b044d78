// Stand-in for the app's backend (stubs/server): match analyses and notes (add, list, point up and down).
package com.jalvirex.stubserver;

import static com.jalvirex.stubserver.Api.fail;
import static com.jalvirex.stubserver.Api.l;
import static com.jalvirex.stubserver.Api.m;
import static com.jalvirex.stubserver.Api.need;
import static com.jalvirex.stubserver.Api.ok;
import static com.jalvirex.stubserver.Api.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Analyses {
    private final Data d;
    private final Store st;

    Analyses(Data d, Store st) {
        this.d = d;
        this.st = st;
    }

    void register(Map<String, Api.Handler> r) {
        r.put("/analysis_v2", q -> list(q, true));
        r.put("/analysis_v2/lib", q -> list(q, false));
        r.put("/analysis_v2/add", q -> add(q, false));
        r.put("/analysis_v2/addnote", q -> add(q, true));
        r.put("/analysis_v2/point_up", q -> point(q, true));
        r.put("/analysis_v2/point_down", q -> point(q, false));
    }

    static int count(Store st, String mid) {
        int n = 0;
        for (Store.Note x : st.notes) n += x.mid.equals(mid) ? 1 : 0;
        return n;
    }

    static Store.Note find(Store st, String id) {
        for (Store.Note x : st.notes) {
            if (x.id.equals(id)) return x;
        }
        throw fail("分析不存在: " + id);
    }

    private Map<String, Object> item(Store.Note x, String uid) {
        Store.User u = st.users.get(x.uid);
        return m("id", x.id, "mid", x.mid, "category", x.category, "team_id", x.teamId, "content", x.content, "create_time", str(x.time),
                "point_up_num", str(x.up.size()), "point_down_num", str(x.down.size()), "has_pointed_up", x.up.contains(uid) ? "1" : "0",
                "has_pointed_down", x.down.contains(uid) ? "1" : "0", "reward_amount", str(Math.round(x.reward)),
                "user", m("uid", u.uid, "nick_name", u.nick, "avatar", u.avatar, "level", u.level));
    }

    /** Always one element, as the screen reads it even on an error code. */
    private Object list(Api.Req q, boolean live) {
        Data.Match match = d.byId.get(q.mid());
        String uid = q.user == null ? "" : q.user.uid;
        List<Object> data = new ArrayList<>(), notes = new ArrayList<>();
        for (int i = st.notes.size() - 1; i >= 0; i--) {
            Store.Note x = st.notes.get(i);
            if (x.mid.equals(q.mid())) (x.category.equals("note") ? notes : data).add(item(x, uid));
        }
        Map<String, Object> body = m("analysis_data", data, "analysis_note", notes, "show_add_button", live && match != null ? 1 : 0);
        if (match == null) return Api.res(1, "比赛不存在: " + q.mid(), l(body));
        return Api.res(0, data.isEmpty() && notes.isEmpty() ? "暂无分析" : "", l(body));
    }

    private Object add(Api.Req q, boolean note) {
        Store.User u = need(q);
        Data.Match match = d.byId.get(q.mid());
        if (match == null) throw fail("比赛不存在: " + q.mid());
        if (q.s("content").isEmpty()) throw fail("内容不能为空");
        String category = note ? "note" : q.s("category");
        if (!note && !category.matches("[1234]")) throw fail("分析类别不正确");
        String team = note ? "" : q.s("team_id");
        if (!note && !team.equals(match.h.id) && !team.equals(match.a.id)) throw fail("请选择球队");
        Store.Note x = new Store.Note();
        x.id = str(st.next());
        x.mid = match.id;
        x.uid = u.uid;
        x.category = category;
        x.teamId = team;
        x.content = q.s("content");
        x.time = Api.now();
        st.notes.add(x);
        return Api.res(0, note ? "笔记已保存" : "分析已发布", l(m("id", x.id)));
    }

    private Object point(Api.Req q, boolean up) {
        Store.User u = need(q);
        Store.Note x = find(st, q.s("id"));
        if ((up ? x.up : x.down).contains(u.uid)) throw fail("你已经评价过了");
        (up ? x.up : x.down).add(u.uid);
        return Api.res(0, up ? "已赞" : "已踩", l(item(x, u.uid)));
    }
}

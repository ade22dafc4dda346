/*
 * Part of the server stand-in (see StubServer): the personal pages. A user's summary and details
 * (the fields of "users"; the school and the place come from the user's class and the "areas" of
 * the place code, as the register routes keep them), the visitors of a page, the message board,
 * the user's own dynamics, feedback, and the friend groups.
 *
 * Tables:
 * - "visits": owner (whose page), visitor and time; one record a visitor, renewed on each visit,
 *   so the newest record is the latest visit.
 * - "boardmessages": a message on owner's board by puid to uid (the owner, or for a reply the
 *   poster of the message replied to), with content, ctime, status (1 a reply) and spid (the
 *   message replied to, 0 for none); its id is the stid.
 * - "dynamics" (see DynamicsRoutes): a user's own are listed here, and a new signature is
 *   recorded there.
 * - "feedback": userid, opid (0 a bug, 1 a suggestion), content, opinfo (the device), time.
 * - "friendgroups": userid and name; a group's gid is its number among the user's groups, from 1.
 *   Filing a friend sets groupid on the user's "friends" record (see FriendsRoutes).
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MainRoutes {

    /** Rows a page of the message board, as LeaveMessageActivity pages it. */
    private static final int MESSAGE_PAGE = 10;
    /** Rows a page of the visitors and of the dynamics, as their screens page them. */
    private static final int PAGE = 15;

    private MainRoutes() {
    }

    static void register() {
        // The summary of user uid; the viewer that the page sends (userid), when another user,
        // is recorded as the page's latest visitor (the friends' request screen sends none).
        StubServer.route("/mcenter/info_t-gif.qxa", req -> {
            Store.Rec user = Store.get("users", req.p("uid"));
            Xml xml = new Xml("userinfo");
            if (user == null) {
                return xml.toString();
            }
            Store.Rec viewer = Store.get("users", req.p("userid"));
            if (viewer != null && !viewer.id().equals(user.id())) {
                synchronized (Store.class) {
                    for (Store.Rec v : Store.all("visits", "owner", user.id())) {
                        if (v.s("visitor").equals(viewer.id())) {
                            Store.remove("visits", v.id());
                        }
                    }
                    Store.add("visits", new Store.Rec().with("owner", user.id())
                            .with("visitor", viewer.id()).with("time", now()));
                }
            }
            return xml.el("uid", user.id()).el("name", user.s("truename")).el("pic", pic(user))
                    .el("cid", user.s("classid")).el("memo", user.s("signature"))
                    .el("title", school(user)).toString();
        });
        // The details of user userid.
        StubServer.route("/mcenter/info_t-eif.qxa", req -> {
            Store.Rec user = Store.get("users", req.p("userid"));
            Xml xml = new Xml("userinfo");
            if (user == null) {
                return xml.toString();
            }
            String[] place = RegisterRoutes.place(user).split(",");
            return xml.el("loginname", user.s("username")).el("name", user.s("truename"))
                    .el("sex", user.s("sex")).el("pic", pic(user)).el("cid", user.s("classid"))
                    .el("title", school(user)).el("qm", user.s("signature"))
                    .el("p", RegisterRoutes.areaName(place, 0))
                    .el("c", RegisterRoutes.areaName(place, 1))
                    .el("d", RegisterRoutes.areaName(place, 2))
                    .el("qq", user.s("qq")).el("email", user.s("email"))
                    .el("birthday", user.s("birthday")).toString();
        });
        // Saves the details sent (jjie the signature, Email, QQ, birthday yyyyMMdd) for userid:
        // the number of fields saved, 0 when none.
        StubServer.route("/mcenter/info_t-ugr.qxa", req -> {
            Store.Rec user = Store.get("users", req.p("userid"));
            if (user == null) {
                return "0";
            }
            int saved = 0;
            String[][] fields = { { "jjie", "signature" }, { "Email", "email" }, { "QQ", "qq" },
                    { "birthday", "birthday" } };
            for (String[] f : fields) {
                if (req.params.containsKey(f[0])) {
                    if (f[0].equals("birthday") && !req.p(f[0]).matches("\\d{8}")) {
                        continue;
                    }
                    user.put(f[1], req.p(f[0]));
                    saved++;
                }
            }
            if (req.params.containsKey("jjie") && !req.p("jjie").isEmpty()) {
                DynamicsRoutes.record(user, "post", "4", req.p("jjie"));
            }
            return String.valueOf(saved);
        });
        // One page (cpg, from 1) of the visitors of user's page, latest first, as seen by userid
        // (isf: whether the visitor is userid's friend); LoopRowValueCounter is the rows on it.
        StubServer.route("/mcenter/info_t-fwz.qxa", req -> {
            List<Store.Rec> visits = newestFirst(Store.all("visits", "owner", req.p("user")));
            List<Store.Rec> shown = page(visits, req.p("cpg"), PAGE);
            Xml xml = new Xml("visitors").el("LoopRowValueCounter", shown.size())
                    .open("LoopRowValue");
            for (Store.Rec v : shown) {
                Store.Rec u = Store.get("users", v.s("visitor"));
                xml.open("RowValue").el("buid", u.id()).el("name", u.s("truename"))
                        .el("sex", u.s("sex").isEmpty() ? "0" : u.s("sex")).el("pic", pic(u))
                        .el("time", v.s("time"))
                        .el("isf", DynamicsRoutes.isFriend(req.p("userid"), u.id()) ? "1" : "0")
                        .el("online", Store.sessions.containsValue(u.id()) ? "1" : "0").close();
            }
            return xml.toString();
        });
        // One page (cpg, from 1) of user userid's own dynamics, newest first.
        StubServer.route("/mcenter/info_t-vdt.qxa", req -> {
            List<Store.Rec> own = newestFirst(Store.all("dynamics", "userid", req.p("userid")));
            Xml xml = new Xml("dynamics");
            for (Store.Rec d : page(own, req.p("cpg"), PAGE)) {
                xml.open("RowValue").el("oid", d.id()).fields(d, "optype", "opcontent", "optime",
                        "uname", "uid", "pic", "opcid").close();
            }
            return xml.toString();
        });
        // One page (cpg, from 1) of the board of user userid, newest first.
        StubServer.route("/mcenter/info_t-vly.qxa", req -> {
            List<Store.Rec> board = newestFirst(Store.all("boardmessages", "owner", req.p("userid")));
            Xml xml = new Xml("messages");
            for (Store.Rec m : page(board, req.p("cpg"), MESSAGE_PAGE)) {
                Store.Rec to = Store.get("users", m.s("uid"));
                Store.Rec by = Store.get("users", m.s("puid"));
                xml.open("RowValue").el("stid", m.id()).el("spid", m.s("spid"))
                        .el("uid", to.id()).el("uname", to.s("truename")).el("upic", pic(to))
                        .el("puid", by.id()).el("pname", by.s("truename")).el("ppic", pic(by))
                        .el("ctime", m.s("ctime")).el("content", m.s("content"))
                        .el("status", m.s("status")).close();
            }
            return xml.toString();
        });
        // Leaves a message by zyid to userid, or with stid other than 0 a reply to that message
        // on its board: "1" done, "0" refused (an empty text, an unknown user or message).
        StubServer.route("/mcenter/info_t-ly.qxa", req -> {
            Store.Rec by = Store.get("users", req.p("zyid"));
            Store.Rec to = Store.get("users", req.p("userid"));
            String stid = req.p("stid").isEmpty() ? "0" : req.p("stid");
            Store.Rec replied = Store.get("boardmessages", stid);
            if (by == null || to == null || req.p("content").isEmpty()
                    || !stid.equals("0") && replied == null) {
                return "0";
            }
            Store.add("boardmessages", new Store.Rec()
                    .with("owner", replied == null ? to.id() : replied.s("owner"))
                    .with("uid", to.id()).with("puid", by.id()).with("content", req.p("content"))
                    .with("ctime", now()).with("status", replied == null ? "0" : "1")
                    .with("spid", stid));
            return "1";
        });
        // Deletes message stid with its replies, for the board's owner or the message's poster
        // (userid): "3" deleted, "0" refused.
        StubServer.route("/mcenter/info_t-dt.qxa", req -> {
            Store.Rec m = Store.get("boardmessages", req.p("stid"));
            String me = req.p("userid");
            if (m == null || !m.s("owner").equals(me) && !m.s("puid").equals(me)) {
                return "0";
            }
            synchronized (Store.class) {
                for (Store.Rec reply : Store.all("boardmessages", "spid", m.id())) {
                    Store.remove("boardmessages", reply.id());
                }
                Store.remove("boardmessages", m.id());
            }
            return "3";
        });
        // Feedback of type opid (0 a bug, 1 a suggestion): "1" kept, "0" refused (an empty text).
        StubServer.route("/mcenter/rgs_t-fback.qxa", req -> {
            if (req.p("content").isEmpty() || !req.p("opid").matches("[01]")) {
                return "0";
            }
            Store.add("feedback", new Store.Rec().with("userid", req.p("userid"))
                    .with("opid", req.p("opid")).with("content", req.p("content"))
                    .with("opinfo", req.p("opinfo")).with("time", now()));
            return "1";
        });
        // The friend groups of user userid; a user without any is given the group 我的好友 first.
        StubServer.route("/mcenter/frd_t-fg.qxa", req -> {
            Store.Rec user = Store.get("users", req.p("userid"));
            Xml xml = new Xml("groups");
            if (user == null) {
                return xml.toString();
            }
            List<Store.Rec> groups = groups(user.id());
            if (groups.isEmpty()) {
                groups.add(Store.add("friendgroups", new Store.Rec().with("userid", user.id())
                        .with("name", "我的好友")));
            }
            for (int i = 0; i < groups.size(); i++) {
                xml.open("RowValue").el("group_id", groups.get(i).id()).el("gid", i + 1)
                        .el("group_name", groups.get(i).s("name")).close();
            }
            return xml.toString();
        });
        // Files friend contact_id of user userid into the user's group group_id, or with group_id
        // 0 into a new group called name (numbered gid): "1" done, "0" refused.
        StubServer.route("/mcenter/frd_t-isg.qxa", req -> {
            String me = req.p("userid");
            Store.Rec friend = FriendsRoutes.friend(me, req.p("contact_id"));
            Store.Rec group = Store.get("friendgroups", req.p("group_id"));
            if (friend == null) {
                return "0";
            }
            if (req.p("group_id").equals("0")) {
                if (req.p("name").isEmpty()) {
                    return "0";
                }
                group = Store.add("friendgroups", new Store.Rec().with("userid", me)
                        .with("name", req.p("name")));
            } else if (group == null || !group.s("userid").equals(me)) {
                return "0";
            }
            friend.put("groupid", group.id());
            // Filed from the notice that the friend agreed (id; see FriendsRoutes), it is done.
            Store.Rec notice = Store.get("requests", req.p("id"));
            if (notice != null && notice.s("userid").equals(me) && notice.s("taskid").equals("10")) {
                Store.remove("requests", notice.id());
            }
            return "1";
        });
    }

    /** The user's friend groups in the order they were made. */
    private static List<Store.Rec> groups(String userId) {
        return Store.all("friendgroups", "userid", userId);
    }

    /** The name of the school of the user's class, or "" when the user has none. */
    private static String school(Store.Rec user) {
        Store.Rec cls = Store.get("classes", user.s("classid"));
        Store.Rec school = cls == null ? null : Store.get("schools", cls.s("schoolid"));
        return school == null ? "" : school.s("name");
    }

    /** The user's picture value; "0" when the user has none. */
    private static String pic(Store.Rec user) {
        return user.s("pic").isEmpty() ? "0" : user.s("pic");
    }

    /** The records, latest added first. */
    private static List<Store.Rec> newestFirst(List<Store.Rec> recs) {
        List<Store.Rec> out = new ArrayList<Store.Rec>(recs);
        out.sort((a, b) -> Integer.parseInt(b.id()) - Integer.parseInt(a.id()));
        return out;
    }

    /** The page (from 1; 1 when unset or not a number) of the records, size records a page. */
    private static List<Store.Rec> page(List<Store.Rec> recs, String page, int size) {
        int p = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
        int from = Math.min(recs.size(), (p - 1) * size);
        return recs.subList(from, Math.min(recs.size(), from + size));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

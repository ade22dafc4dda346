/*
 * Part of the server stand-in (see StubServer): the dynamics, table "dynamics", one record per
 * thing a user did (a post, a friendship, a picture, a class logo), which the routes of those
 * sections add through record(). A record holds what DynamicXmlHandler reads (optype, opcontent,
 * optime, uname, uid, pic, opcid; its id is the oid) and the user's id (userid) and the kind of
 * thing done (kind, the section's own word: "post", "friend", "draw", "class").
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DynamicsRoutes {

    /** Entries a page: the lists take a full page to mean that more may follow. */
    static final int PAGE = 15;

    private DynamicsRoutes() {
    }

    static void register() {
        // The hub's lists by vtype: 1 all (the user's own, friends' and classmates' entries),
        // 2 friends' entries, 3 the user's own records; cp is the page, from 1.
        StubServer.route("/mcenter/info_t-hydts.qxa", req -> {
            Store.Rec user = req.user();
            List<Store.Rec> out = new ArrayList<Store.Rec>();
            for (Store.Rec d : newestFirst()) {
                String uid = d.s("userid");
                boolean own = user != null && uid.equals(user.id());
                boolean friend = user != null && isFriend(user.id(), uid);
                Store.Rec by = Store.get("users", uid);
                boolean classmate = user != null && by != null
                        && Store.get("classes", user.s("classid")) != null
                        && user.s("classid").equals(by.s("classid"));
                String vtype = req.p("vtype");
                if ("1".equals(vtype) && (own || friend || classmate) || "2".equals(vtype) && friend
                        || "3".equals(vtype) && own) {
                    out.add(d);
                }
            }
            return page(out, req.p("cp"));
        });
        // A class's dynamics: the entries of its members; pz is the page, from 1.
        StubServer.route("/mcenter/info_t-hydt.qxa", req -> {
            List<Store.Rec> out = new ArrayList<Store.Rec>();
            for (Store.Rec d : newestFirst()) {
                Store.Rec by = Store.get("users", d.s("userid"));
                if (by != null && by.s("classid").equals(req.p("cid"))) {
                    out.add(d);
                }
            }
            return page(out, req.p("pz"));
        });
    }

    /**
     * Records what the user did, now: kind is the section's word for it, optype the app's type,
     * which picks the list's icon (1 a picture, 4 a post, 5 a friendship, whose content is then
     * the friend's name, 50 news of a class), content the text.
     */
    public static Store.Rec record(Store.Rec user, String kind, String optype, String content) {
        return Store.add("dynamics", new Store.Rec().with("userid", user.id()).with("kind", kind)
                .with("optype", optype).with("opcontent", content)
                .with("optime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .with("uname", user.s("truename")).with("uid", user.id()).with("pic", user.s("pic"))
                .with("opcid", "0"));
    }

    /** Whether the second user is among the first one's friends (table "friends"). */
    static boolean isFriend(String userId, String otherId) {
        return FriendsRoutes.friend(userId, otherId) != null;
    }

    private static List<Store.Rec> newestFirst() {
        List<Store.Rec> all;
        synchronized (Store.class) {
            all = new ArrayList<Store.Rec>(Store.table("dynamics"));
        }
        all.sort((a, b) -> Integer.parseInt(b.id()) - Integer.parseInt(a.id()));
        return all;
    }

    /** The page (from 1; 1 when unset) of the entries, as DynamicXmlHandler reads them. */
    private static String page(List<Store.Rec> entries, String page) {
        int p = page.isEmpty() ? 1 : Integer.parseInt(page);
        Xml xml = new Xml("dynamics");
        for (int i = (p - 1) * PAGE; i < Math.min(entries.size(), p * PAGE); i++) {
            Store.Rec d = entries.get(i);
            xml.open("RowValue").el("oid", d.id())
                    .fields(d, "optype", "opcontent", "optime", "uname", "uid", "pic", "opcid").close();
        }
        return xml.toString();
    }
}

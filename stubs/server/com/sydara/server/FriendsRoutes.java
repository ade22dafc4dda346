/*
 * Part of the server stand-in (see StubServer): friends and friend requests.
 *
 * Tables, read by other areas too:
 * - "friends": one record per direction, userid (whose friend list) and friendid (the friend),
 *   with groupid, the userid's "friendgroups" record the friend is filed in ("" not filed yet).
 *   Accepting a request adds both directions.
 * - "requests": the rows of a user's request list, userid (whose list) and friendid (the other
 *   user), with content (the note), taskid (0 asks to be friends, 3 the userid's request was
 *   refused, 10 it was accepted and the friend waits to be filed into a group) and time. Answering
 *   a request (frd_t-ima/imi/imr/imf) removes its row. A friendship made is recorded in both
 *   users' dynamics (DynamicsRoutes.record).
 * - "refusals": userid refuses requests from friendid for ever.
 * Friend groups ("friendgroups": id, userid, name) belong to the friend group routes.
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class FriendsRoutes {

    /** Rows a page of the request list, as FriendsRequestActivity pages them. */
    private static final int PAGE = 15;

    private FriendsRoutes() {
    }

    static void register() {
        // The number of requests waiting for the user's answer, as plain text.
        StubServer.route("/mcenter/frd_t-qqs.qxa", req -> {
            int count = 0;
            for (Store.Rec r : Store.all("requests", "userid", req.p("userid"))) {
                if (r.s("taskid").equals("0")) {
                    count++;
                }
            }
            return String.valueOf(count);
        });
        // One page (cp, from 1) of the user's request list, newest first; LoopRowValueCounter is
        // the number of rows on the page.
        StubServer.route("/mcenter/frd_t-nf.qxa", req -> {
            List<Store.Rec> rows = Store.all("requests", "userid", req.p("userid"));
            Collections.reverse(rows);
            int page = Math.max(1, toInt(req.p("cp")));
            List<Store.Rec> shown = rows.subList(Math.min(rows.size(), (page - 1) * PAGE),
                    Math.min(rows.size(), page * PAGE));
            Xml xml = new Xml("friends").el("LoopRowValueCounter", shown.size()).open("LoopRowValue");
            for (Store.Rec r : shown) {
                Store.Rec contact = Store.get("users", r.s("friendid"));
                xml.open("RowValue").el("id", r.id()).el("contact_id", contact.id())
                        .el("contact_name", contact.s("truename")).el("pic", pic(contact))
                        .el("sex", contact.s("sex")).el("content", r.s("content"))
                        .el("task_id", r.s("taskid")).el("create_time", r.s("time")).close();
            }
            return xml.toString();
        });
        // The user's friends by group: each of the user's groups, then those not filed yet.
        StubServer.route("/mcenter/frd_t-vf.qxa", req -> {
            String me = req.p("userid");
            List<Store.Rec> friends = Store.all("friends", "userid", me);
            Xml xml = new Xml("friends");
            for (Store.Rec g : Store.all("friendgroups", "userid", me)) {
                List<Store.Rec> in = new ArrayList<Store.Rec>();
                for (Store.Rec f : friends) {
                    if (f.s("groupid").equals(g.id())) {
                        in.add(f);
                    }
                }
                friends.removeAll(in);
                group(xml, me, g.id(), g.s("name"), in);
            }
            if (!friends.isEmpty()) {
                group(xml, me, "0", "未分组", friends);
            }
            return xml.toString();
        });
        // Sends a request with a note (content) from userid to touser: "1" sent, "0" refused
        // (no such user, oneself, already friends, or refused for ever by touser).
        StubServer.route("/mcenter/frd_t-ifm.qxa", req -> {
            String me = req.p("userid");
            String to = req.p("touser");
            if (Store.get("users", me) == null || Store.get("users", to) == null || me.equals(to)
                    || friend(me, to) != null || pair("refusals", to, me) != null) {
                return "0";
            }
            Store.add("requests", new Store.Rec().with("userid", to).with("friendid", me)
                    .with("content", req.p("content")).with("taskid", "0").with("time", now()));
            return "1";
        });
        // Accepts request id from contact_id and files the new friend into the user's group
        // group_id, or into a new group called name when group_id is 0: "1" done, "0" refused.
        StubServer.route("/mcenter/frd_t-ima.qxa", req -> {
            String me = req.p("userid");
            String contact = req.p("contact_id");
            Store.Rec request = request(req);
            Store.Rec group = Store.get("friendgroups", req.p("group_id"));
            if (request == null) {
                return "0";
            }
            if (req.p("group_id").equals("0") && req.p("name").length() > 0) {
                group = Store.add("friendgroups", new Store.Rec().with("userid", me)
                        .with("name", req.p("name")));
            } else if (group == null || !group.s("userid").equals(me)) {
                return "0";
            }
            Store.remove("requests", request.id());
            if (friend(me, contact) == null) {
                Store.add("friends", new Store.Rec().with("userid", me).with("friendid", contact)
                        .with("groupid", group.id()));
            }
            if (friend(contact, me) == null) {
                Store.add("friends", new Store.Rec().with("userid", contact).with("friendid", me)
                        .with("groupid", ""));
            }
            notice(contact, me, "10");
            // Each one's dynamics tell of the new friend (type 5, the friend's name).
            Store.Rec user = Store.get("users", me);
            Store.Rec other = Store.get("users", contact);
            DynamicsRoutes.record(user, "friend", "5", other.s("truename"));
            DynamicsRoutes.record(other, "friend", "5", user.s("truename"));
            return "1";
        });
        // Ignores, refuses (the sender is told), or refuses for ever request id: "1" done, "0"
        // no such request for the user.
        StubServer.route("/mcenter/frd_t-imi.qxa", req -> answer(req, false, false));
        StubServer.route("/mcenter/frd_t-imr.qxa", req -> answer(req, true, false));
        StubServer.route("/mcenter/frd_t-imf.qxa", req -> answer(req, true, true));
        // Breaks off the friendship of userid and contact_id, both directions: "1" done, "0"
        // they were not friends.
        StubServer.route("/mcenter/frd_t-dhy.qxa", req -> {
            Store.Rec mine = friend(req.p("userid"), req.p("contact_id"));
            Store.Rec theirs = friend(req.p("contact_id"), req.p("userid"));
            if (mine == null) {
                return "0";
            }
            Store.table("friends").remove(mine);
            Store.table("friends").remove(theirs);
            return "1";
        });
    }

    /** One group of the friend list: its row, then the friends in it (Detail). */
    private static void group(Xml xml, String me, String id, String name, List<Store.Rec> friends) {
        int online = 0;
        for (Store.Rec f : friends) {
            if (Store.sessions.containsValue(f.s("friendid"))) {
                online++;
            }
        }
        xml.open("LoopRowValue").open("RowValue").el("userid", me).el("groupid", id)
                .el("groupname", name).el("fnum", friends.size()).el("online", online).close()
                .open("Detail");
        for (Store.Rec f : friends) {
            Store.Rec u = Store.get("users", f.s("friendid"));
            xml.open("DRowValue").el("duserid", u.id()).el("pic", pic(u)).el("dname", u.s("truename"))
                    .el("donline", Store.sessions.containsValue(u.id()) ? "1" : "0")
                    .el("dtitle", school(u)).close();
        }
        xml.close().close();
    }

    private static String answer(Request req, boolean tell, boolean forever) {
        Store.Rec request = request(req);
        if (request == null) {
            return "0";
        }
        Store.remove("requests", request.id());
        if (tell) {
            notice(request.s("friendid"), request.s("userid"), "3");
        }
        if (forever && pair("refusals", request.s("userid"), request.s("friendid")) == null) {
            Store.add("refusals", new Store.Rec().with("userid", request.s("userid"))
                    .with("friendid", request.s("friendid")));
        }
        return "1";
    }

    /** The waiting request id in userid's list from contact_id, or null. */
    private static Store.Rec request(Request req) {
        Store.Rec r = Store.get("requests", req.p("id"));
        if (r == null || !r.s("userid").equals(req.p("userid"))
                || !r.s("friendid").equals(req.p("contact_id")) || !r.s("taskid").equals("0")) {
            return null;
        }
        return r;
    }

    /** Tells the user, in the request list, what the friend did with the user's request. */
    private static void notice(String userid, String friendid, String taskid) {
        Store.add("requests", new Store.Rec().with("userid", userid).with("friendid", friendid)
                .with("content", "").with("taskid", taskid).with("time", now()));
    }

    static Store.Rec friend(String userid, String friendid) {
        return pair("friends", userid, friendid);
    }

    private static Store.Rec pair(String table, String userid, String friendid) {
        for (Store.Rec r : Store.all(table, "userid", userid)) {
            if (r.s("friendid").equals(friendid)) {
                return r;
            }
        }
        return null;
    }

    /** The name of the school of the user's class ("classes", "schools"), or "0" for none. */
    private static String school(Store.Rec user) {
        Store.Rec cls = Store.get("classes", user.s("classid"));
        Store.Rec school = cls == null ? null : Store.get("schools", cls.s("schoolid"));
        return school == null ? "0" : school.s("name");
    }

    /** The user's picture value; "0" when the user has none. */
    private static String pic(Store.Rec user) {
        return user.s("pic").length() == 0 ? "0" : user.s("pic");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

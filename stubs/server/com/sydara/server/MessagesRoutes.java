/*
 * Part of the server stand-in (see StubServer): the messages section, private messages, notices
 * and friends' birthdays.
 *
 * Tables:
 * - "privatemsgs": id, rootid (the id of the message that began the conversation: a new message
 *   begins one, a reply joins the one it answers), fromid, toid, content, time; "del" + a user's id
 *   set once that user has deleted the message, which then no longer shows to that user.
 * - "notices": id, userid (to whom), opmode, taskid, taskname (the notice's type), taskpic,
 *   content, time.
 * Friendships are read from "friends" (userid, friendid), birthdays from users' "birthday"
 * (yyyyMMdd).
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessagesRoutes {

    /** Conversations a page, as MsgPrivateMsgActivity pages them. */
    private static final int PAGE = 15;
    /** Birthdays within this many days from today are listed. */
    private static final int BIRTH_DAYS = 7;

    private MessagesRoutes() {
    }

    static void register() {
        // The user's friends to write to.
        StubServer.route("/mcenter/frd_t-vaf.qxa", req -> {
            Xml xml = new Xml("friends");
            for (Store.Rec f : Store.all("friends", "userid", req.p("userid"))) {
                Store.Rec u = Store.get("users", f.s("friendid"));
                if (u != null) {
                    Store.Rec c = Store.get("classes", u.s("classid"));
                    xml.open("RowValue").el("id", u.id()).el("name", u.s("truename"))
                            .el("pic", pic(u)).el("pcd", u.s("pcd"))
                            .el("class", c == null ? "" : c.s("name")).close();
                }
            }
            return xml.toString();
        });
        // A new private message from userid to touser: "1" sent, "0" refused (empty text, no
        // such receiver, or oneself).
        StubServer.route("/mcenter/frd_t-sms.qxa", req -> {
            Store.Rec me = req.user();
            Store.Rec to = Store.get("users", req.p("touser"));
            if (me == null || to == null || me == to || req.p("msgtxt").isEmpty()) {
                return "0";
            }
            send(me, to, req.p("msgtxt"), null);
            return "1";
        });
        // A reply in conversation rootid to its other party touser: "1" sent, "0" refused.
        StubServer.route("/mcenter/frd_t-rsms.qxa", req -> {
            Store.Rec me = req.user();
            Store.Rec root = Store.get("privatemsgs", req.p("rootid"));
            Store.Rec to = Store.get("users", req.p("touser"));
            if (me == null || root == null || to == null || req.p("msgtxt").isEmpty()
                    || !party(root, me.id()) || !party(root, to.id()) || me == to) {
                return "0";
            }
            send(me, to, req.p("msgtxt"), root.id());
            return "1";
        });
        // One page (cp, from 1) of the user's conversations, the latest first, each with its
        // last message and the number of messages that the user still has.
        StubServer.route("/mcenter/frd_t-vsms.qxa", req -> {
            String me = req.p("userid");
            Map<String, List<Store.Rec>> threads = new LinkedHashMap<String, List<Store.Rec>>();
            for (Store.Rec m : visible(me)) {
                if (!threads.containsKey(m.s("rootid"))) {
                    threads.put(m.s("rootid"), new ArrayList<Store.Rec>());
                }
                threads.get(m.s("rootid")).add(m);
            }
            List<List<Store.Rec>> list = new ArrayList<List<Store.Rec>>(threads.values());
            Collections.sort(list, (a, b) -> num(last(b).id()) - num(last(a).id()));
            int page = Math.max(1, num(req.p("cp")));
            Xml xml = new Xml("privatemsgs");
            for (List<Store.Rec> t : list.subList(Math.min(list.size(), (page - 1) * PAGE),
                    Math.min(list.size(), page * PAGE))) {
                Store.Rec m = last(t);
                Store.Rec from = Store.get("users", m.s("fromid"));
                Store.Rec to = Store.get("users", m.s("toid"));
                xml.open("RowValue").el("rootid", m.s("rootid")).el("from_uid", from.id())
                        .el("to_uid", to.id()).el("content", m.s("content"))
                        .el("create_time", m.s("time")).el("fname", from.s("truename"))
                        .el("fpic", pic(from)).el("tname", to.s("truename")).el("tpic", pic(to))
                        .el("mcount", t.size()).close();
            }
            return xml.toString();
        });
        // The messages of conversation rootid that the user still has, oldest first.
        StubServer.route("/mcenter/frd_t-vlsms.qxa", req -> {
            Xml xml = new Xml("privatemsgs");
            for (Store.Rec m : visible(req.p("userid"))) {
                if (m.s("rootid").equals(req.p("rootid"))) {
                    Store.Rec from = Store.get("users", m.s("fromid"));
                    Store.Rec to = Store.get("users", m.s("toid"));
                    xml.open("RowValue").el("id", m.id()).el("rootid", m.s("rootid"))
                            .el("content", m.s("content")).el("create_time", m.s("time"))
                            .el("fuserid", from.id()).el("fname", from.s("truename"))
                            .el("fpic", pic(from)).el("tuserid", to.id())
                            .el("tname", to.s("truename")).el("tpic", pic(to)).close();
                }
            }
            return xml.toString();
        });
        // Deletes for the user message msgid of conversation rootid, or without msgid the whole
        // conversation; answers the number of messages deleted.
        StubServer.route("/mcenter/frd_t-dsms.qxa", req -> {
            String me = req.p("userid");
            int count = 0;
            for (Store.Rec m : visible(me)) {
                if (m.s("rootid").equals(req.p("rootid"))
                        && (req.p("msgid").isEmpty() || m.id().equals(req.p("msgid")))) {
                    m.put("del" + me, "1");
                    count++;
                }
            }
            return String.valueOf(count);
        });
        // The user's notices, the newest first.
        StubServer.route("/mcenter/info_t-vtz.qxa", req -> {
            List<Store.Rec> notices = Store.all("notices", "userid", req.p("userid"));
            Collections.reverse(notices);
            Xml xml = new Xml("notices");
            for (Store.Rec n : notices) {
                xml.open("RowValue").el("id", n.id()).el("to_uid", n.s("userid"))
                        .el("op_mode", n.s("opmode")).el("create_time", n.s("time"))
                        .el("task_id", n.s("taskid")).el("content", n.s("content"))
                        .el("task_name", n.s("taskname")).el("task_pic", n.s("taskpic")).close();
            }
            return xml.toString();
        });
        // Deletes the user's notice nid: "1" deleted, "0" no such notice of the user's.
        StubServer.route("/mcenter/info_t-dtz.qxa", req -> {
            Store.Rec n = Store.get("notices", req.p("nid"));
            if (n == null || !n.s("userid").equals(req.p("userid"))) {
                return "0";
            }
            Store.remove("notices", n.id());
            return "1";
        });
        // The user's friends whose birthday comes within BIRTH_DAYS days, the nearest first; dd is
        // the number of days to go.
        StubServer.route("/mcenter/info_t-birth.qxa", req -> {
            List<Store.Rec> coming = new ArrayList<Store.Rec>();
            for (Store.Rec f : Store.all("friends", "userid", req.p("userid"))) {
                Store.Rec u = Store.get("users", f.s("friendid"));
                if (u != null && u.s("birthday").matches("\\d{8}") && daysTo(u) <= BIRTH_DAYS) {
                    coming.add(u);
                }
            }
            Collections.sort(coming, (a, b) -> (int) (daysTo(a) - daysTo(b)));
            Xml xml = new Xml("births");
            for (Store.Rec u : coming) {
                xml.open("RowValue").el("contact_id", u.id()).el("contact_name", u.s("truename"))
                        .el("birthday", u.s("birthday")).el("pic", pic(u)).el("dd", daysTo(u))
                        .close();
            }
            return xml.toString();
        });
    }

    /** The days from today to the user's next birthday (yyyyMMdd), 0 when it is today. */
    private static long daysTo(Store.Rec user) {
        LocalDate today = LocalDate.now();
        MonthDay day = MonthDay.of(num(user.s("birthday").substring(4, 6)),
                num(user.s("birthday").substring(6)));
        LocalDate next = day.atYear(today.getYear());
        if (next.isBefore(today)) {
            next = day.atYear(today.getYear() + 1);
        }
        return ChronoUnit.DAYS.between(today, next);
    }

    /** Stores a private message; rootid null begins a new conversation. Returns the message. */
    public static Store.Rec send(Store.Rec from, Store.Rec to, String text, String rootid) {
        String id = Store.newId("privatemsgs");
        return Store.add("privatemsgs", new Store.Rec().with("id", id)
                .with("rootid", rootid == null ? id : rootid).with("fromid", from.id())
                .with("toid", to.id()).with("content", text)
                .with("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    /** The private messages to or from the user that the user has not deleted, oldest first. */
    private static List<Store.Rec> visible(String user) {
        List<Store.Rec> out = new ArrayList<Store.Rec>();
        for (Store.Rec m : Store.table("privatemsgs")) {
            if ((m.s("fromid").equals(user) || m.s("toid").equals(user))
                    && m.s("del" + user).isEmpty()) {
                out.add(m);
            }
        }
        return out;
    }

    private static boolean party(Store.Rec m, String user) {
        return m.s("fromid").equals(user) || m.s("toid").equals(user);
    }

    private static Store.Rec last(List<Store.Rec> thread) {
        return thread.get(thread.size() - 1);
    }

    /** The user's picture path, "0" when the user has none. */
    private static String pic(Store.Rec user) {
        return user.s("pic").isEmpty() ? "0" : user.s("pic");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Part of the server stand-in (see StubServer): a new user's set-up after registering: the schools
 * of a place (table "schools", pcd: the province, city and district codes of table "areas") and
 * their classes (table "classes": name, schoolid, grade id), found, searched and added; joining a
 * class or teaching outside a school, the subjects, the photo (users' "pic"), and the suggested
 * friends, who get friend requests (table "requests", as the friends area keeps them: userid
 * receives, friendid asks, taskid 0). Each step moves the user's status on, the login reply's
 * attstatus: 1 a student in a class, 11 a teacher in a school, 12 a teacher outside one.
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RegisterRoutes {

    private RegisterRoutes() {
    }

    static void register() {
        // qtype 2 finds a class by its number, qtype 1 schools by a part of their name, else the
        // schools of the place (pcd); schools of the gradetype only, if one is sent.
        StubServer.route("/mcenter/rgs_t-qxx.qxa", req -> {
            Xml xml = new Xml("schools");
            if ("2".equals(req.p("qtype"))) {
                Store.Rec c = Store.get("classes", req.p("classid"));
                if (c != null) {
                    String[] pcd = pcd(c).split(",");
                    xml.open("RowValue").el("class_id", c.id()).el("title", c.s("name"))
                            .el("city_name", areaName(pcd, 1)).el("province_name", areaName(pcd, 0))
                            .el("pcd", pcd(c)).close();
                }
                return xml.toString();
            }
            String name = req.p("shname");
            for (Store.Rec s : Store.table("schools")) {
                boolean match = "1".equals(req.p("qtype"))
                        ? !name.isEmpty() && s.s("name").contains(name)
                        : s.s("pcd").equals(req.p("pcd"));
                if (match && (req.p("gradetype").isEmpty()
                        || s.s("gradetype").equals(req.p("gradetype")))) {
                    xml.open("RowValue").el("schoolid", s.id()).el("schoolname", s.s("name"))
                            .el("pcd", s.s("pcd")).close();
                }
            }
            return xml.toString();
        });
        // A new school of the place: statu 1 with its id; 0 for no name or one the place has.
        StubServer.route("/mcenter/rgs_t-ads.qxa", req -> {
            String name = req.p("sname");
            boolean taken = false;
            for (Store.Rec s : Store.all("schools", "name", name)) {
                taken |= s.s("pcd").equals(req.p("pcd")) && s.s("gradetype").equals(req.p("gtype"));
            }
            if (name.isEmpty() || req.p("pcd").isEmpty() || taken) {
                return result("0", "sid", "");
            }
            Store.Rec school = Store.add("schools", new Store.Rec().with("name", name)
                    .with("place", areaName(req.p("pcd").split(","), 2)).with("pcd", req.p("pcd"))
                    .with("gradetype", req.p("gtype")));
            return result("1", "sid", school.id());
        });
        // The classes of a school (sid) in a grade (gid), with their member counts.
        StubServer.route("/mcenter/rgs_t-qcl.qxa", req -> {
            Xml xml = new Xml("classes").open("WDLoopQueryItem");
            for (Store.Rec c : classes(req.p("sid"), req.p("gid"))) {
                xml.open("WDRowValue").el("cid", c.id()).el("ctitle", c.s("name"))
                        .el("ccount", MyClassRoutes.members(c).size()).el("logo", c.s("logo"))
                        .close();
            }
            return xml.toString();
        });
        // A new class of a school in a grade (gtail): statu 1 with its id; 0 for no name, no
        // such school or a name the grade has.
        StubServer.route("/mcenter/rgs_t-adc.qxa", req -> {
            String name = req.p("cname");
            boolean taken = false;
            for (Store.Rec c : classes(req.p("sid"), req.p("gtail"))) {
                taken |= c.s("name").equals(name);
            }
            Store.Rec school = Store.get("schools", req.p("sid"));
            if (name.isEmpty() || school == null || taken) {
                return result("0", "cid", "");
            }
            Store.Rec c = Store.add("classes", new Store.Rec().with("name", name)
                    .with("schoolid", school.id()).with("grade", req.p("gtail")).with("logo", "0")
                    .with("ctime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            return result("1", "cid", c.id());
        });
        // The user's place in the school system (isornozx): -1 a student joins the class, 0 a
        // teacher teaches the class (its teacher, if it has none), 1 a teacher teaches the grade
        // teachertp outside a school; teachers' subjects (arts) are kept. 1 done, 0 refused.
        StubServer.route("/mcenter/rgs_t-ssf.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec c = Store.get("classes", req.p("classid"));
            String kind = req.p("isornozx");
            if (user == null || !kind.matches("-1|0|1") || c == null && !kind.equals("1")) {
                return "0";
            }
            if (c != null) {
                user.put("classid", c.id());
                if (kind.equals("0") && c.s("teacher").isEmpty()) {
                    c.put("teacher", user.id());
                }
            }
            user.put("pcd", req.p("pcd").isEmpty() && c != null ? pcd(c) : req.p("pcd"));
            user.put("teachertp", req.p("teachertp"));
            user.put("subjects", req.p("arts"));
            user.put("status", kind.equals("-1") ? "1" : kind.equals("0") ? "11" : "12");
            return "1";
        });
        // The subjects a teacher chooses from, as two lists of the same order.
        StubServer.route("/mcenter/rgs_t-gkm.qxa", req -> {
            List<String> ids = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (Store.Rec s : Store.table("subjects")) {
                ids.add(s.id());
                names.add(s.s("name"));
            }
            return new Xml("subjects").el("subjectid", String.join(",", ids))
                    .el("subjectname", String.join(",", names)).toString();
        });
        // The user's photo (the file "source"), kept where the app looks for a face: under the
        // folder in the user's pic (the day's date, eight characters), by the user's id. 1 saved,
        // 0 refused.
        StubServer.route("/mcenter/rgs_t-stx.qxa", req -> {
            Store.Rec user = req.user();
            byte[] photo = req.files.get("source");
            if (user == null || photo == null || photo.length == 0) {
                return "0";
            }
            String folder = new SimpleDateFormat("yyyyMMdd").format(new Date());
            Store.putPicture("/uploadfiles/face/" + folder + "/" + user.id() + ".jpg", photo);
            user.put("pic", folder);
            return "1";
        });
        // Up to pz suggested friends: classmates first, then schoolmates, then others of the
        // place; not the user, friends, nor those the user has asked already.
        StubServer.route("/mcenter/rgs_t-ghy.qxa", req -> {
            Store.Rec user = req.user();
            Xml xml = new Xml("friends");
            if (user == null) {
                return xml.toString();
            }
            int size = req.p("pz").matches("\\d+") ? Integer.parseInt(req.p("pz")) : 10;
            List<Store.Rec> found = new ArrayList<Store.Rec>();
            for (int level = 0; level < 3; level++) {
                for (Store.Rec u : Store.table("users")) {
                    if (found.size() < size && !found.contains(u) && u != user
                            && !known(user, u) && near(user, u, level)) {
                        found.add(u);
                    }
                }
            }
            for (Store.Rec u : found) {
                Store.Rec school = school(Store.get("classes", u.s("classid")));
                String[] pcd = place(u).split(",");
                xml.open("RowValue").el("contact_id", u.id()).el("contact_name", u.s("truename"))
                        .el("pic", u.s("pic").isEmpty() ? "0" : u.s("pic"))
                        .el("title", school == null ? "" : school.s("name"))
                        .el("province", areaName(pcd, 0)).el("city", areaName(pcd, 1))
                        .el("district", areaName(pcd, 2)).close();
            }
            return xml.toString();
        });
        // Friend requests from the user to each of the comma-separated users hyids, but not to
        // friends, those asked already or those refusing the user for ever: 1 sent, 0 none.
        StubServer.route("/mcenter/rgs_t-shy.qxa", req -> {
            Store.Rec user = req.user();
            int sent = 0;
            for (String id : req.p("hyids").split(",")) {
                Store.Rec friend = Store.get("users", id.trim());
                if (user != null && friend != null && friend != user && !known(user, friend)
                        && !has("refusals", friend, user)) {
                    Store.add("requests", new Store.Rec().with("userid", friend.id())
                            .with("friendid", user.id()).with("content", "").with("taskid", "0")
                            .with("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
                    sent++;
                }
            }
            return sent > 0 ? "1" : "0";
        });
    }

    /** The reply of adding a school or a class: its status and new id as attributes. */
    private static String result(String statu, String idName, String id) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><R_MBC statu=\"" + statu + "\" "
                + idName + "=\"" + id + "\"/>";
    }

    private static List<Store.Rec> classes(String schoolId, String gradeId) {
        List<Store.Rec> out = new ArrayList<Store.Rec>();
        for (Store.Rec c : Store.all("classes", "schoolid", schoolId)) {
            if (c.s("grade").equals(gradeId)) {
                out.add(c);
            }
        }
        return out;
    }

    private static Store.Rec school(Store.Rec c) {
        return c == null ? null : Store.get("schools", c.s("schoolid"));
    }

    /** The place code of the class: its school's. */
    private static String pcd(Store.Rec c) {
        Store.Rec school = school(c);
        return school == null ? "" : school.s("pcd");
    }

    /** The name of the place code at the level (0 province, 1 city, 2 district), or "". */
    static String areaName(String[] pcd, int level) {
        Store.Rec area = level < pcd.length ? Store.get("areas", pcd[level]) : null;
        return area == null ? "" : area.s("name");
    }

    /** The user's place code: the one the user gave, else the class's. */
    static String place(Store.Rec user) {
        String pcd = user.s("pcd");
        return pcd.isEmpty() ? pcd(Store.get("classes", user.s("classid"))) : pcd;
    }

    /** Whether the user shares a class (level 0), a school (1) or a place (2) with the other. */
    private static boolean near(Store.Rec user, Store.Rec other, int level) {
        Store.Rec c = Store.get("classes", user.s("classid"));
        Store.Rec d = Store.get("classes", other.s("classid"));
        if (level == 0) {
            return c != null && c == d;
        }
        if (level == 1) {
            return school(c) != null && school(c) == school(d);
        }
        return !place(user).isEmpty() && place(user).equals(place(other));
    }

    /** Whether the other is the user's friend or has the user's request waiting. */
    private static boolean known(Store.Rec user, Store.Rec other) {
        for (Store.Rec r : Store.all("requests", "userid", other.id())) {
            if (r.s("friendid").equals(user.id()) && r.s("taskid").equals("0")) {
                return true;
            }
        }
        return has("friends", user, other);
    }

    /** Whether the table has a record of userid the first and friendid the second. */
    private static boolean has(String table, Store.Rec user, Store.Rec other) {
        for (Store.Rec r : Store.all(table, "userid", user.id())) {
            if (r.s("friendid").equals(other.id())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Part of the server stand-in (see StubServer): the classes (table "classes", in schools of table
 * "schools"), their members (the users whose classid is the class), details and logo. A member's
 * mode in the class: 3 its teacher (the class's field teacher), 2 its manager (field manager),
 * 1 any other member; 0 for a user outside it.
 */
package com.sydara.server;

import java.util.ArrayList;
import java.util.List;

final class MyClassRoutes {

    private MyClassRoutes() {
    }

    static void register() {
        StubServer.route("/mcenter/cls_t-hd1.qxa", req -> {
            Store.Rec cls = Store.get("classes", req.p("cid"));
            Xml xml = new Xml("class");
            return cls == null ? xml.toString() : xml.el("ctitle", title(cls)).toString();
        });
        // The user's classes (WD rows), then the other classes of the same schools (QT rows).
        StubServer.route("/mcenter/cls_t-mcl.qxa", req -> {
            Store.Rec user = req.user();
            List<Store.Rec> mine = new ArrayList<Store.Rec>();
            List<String> schools = new ArrayList<String>();
            for (Store.Rec cls : Store.table("classes")) {
                if (mode(user, cls) > 0) {
                    mine.add(cls);
                    schools.add(cls.s("schoolid"));
                }
            }
            Xml xml = new Xml("classes").open("WDLoopQueryItem");
            for (Store.Rec cls : mine) {
                listRow(xml, "WDRowValue", cls);
            }
            xml.close().open("QTLoopQueryItem");
            for (Store.Rec cls : Store.table("classes")) {
                if (!mine.contains(cls) && schools.contains(cls.s("schoolid"))) {
                    listRow(xml, "QTRowValue", cls);
                }
            }
            return xml.toString();
        });
        StubServer.route("/mcenter/cls_t-hd.qxa", req -> {
            Store.Rec cls = Store.get("classes", req.p("cid"));
            Xml xml = new Xml("class");
            if (cls == null) {
                return xml.toString();
            }
            int mode = mode(req.user(), cls);
            xml.el("modetype", mode).el("isclass", mode > 0 ? 1 : 0);
            for (Store.Rec m : members(cls)) {
                if (mode(m, cls) > 1) {
                    xml.el("contactname", m.s("truename"));
                }
            }
            return xml.el("cid", cls.id()).el("ctitle", title(cls)).el("count", members(cls).size())
                    .el("ctime", cls.s("ctime")).el("logo", cls.s("logo"))
                    .el("content", cls.s("content")).toString();
        });
        // isFriends: 1 the member is the asking user's friend, 0 not, 2 the user's own row.
        StubServer.route("/mcenter/cls_t-qu.qxa", req -> {
            Store.Rec cls = Store.get("classes", req.p("cid"));
            Store.Rec user = req.user();
            Xml xml = new Xml("menbers");
            if (cls == null) {
                return xml.toString();
            }
            for (Store.Rec m : members(cls)) {
                String friend = user == null ? "0" : user.id().equals(m.id()) ? "2"
                        : DynamicsRoutes.isFriend(user.id(), m.id()) ? "1" : "0";
                xml.open("RowValue").el("contact_id", m.id()).el("contact_name", m.s("truename"))
                        .el("pic", m.s("pic").isEmpty() ? "0" : m.s("pic")).el("modetype", mode(m, cls))
                        .el("isFriends", friend).close();
            }
            return xml.toString();
        });
        // A new logo (file clogo) for a manager or teacher of the class: the reply is 1, else 0.
        // The logo field numbers the versions; the app asks /uploadfiles/class/<logo>/c_<cid>.jpg.
        StubServer.route("/mcenter/cls_t-sctx.qxa", req -> {
            Store.Rec cls = Store.get("classes", req.p("cid"));
            Store.Rec user = req.user();
            byte[] file = req.files.get("clogo");
            if (cls == null || mode(user, cls) < 2 || file == null || file.length == 0) {
                return "0";
            }
            String logo = String.valueOf(Integer.parseInt(cls.s("logo").isEmpty() ? "0" : cls.s("logo")) + 1);
            Store.putPicture("/uploadfiles/class/" + logo + "/c_" + cls.id() + ".jpg", file);
            cls.put("logo", logo);
            DynamicsRoutes.record(user, "class", "50", "更换了" + title(cls) + "的班徽");
            return "1";
        });
    }

    static int mode(Store.Rec user, Store.Rec cls) {
        if (user == null || !cls.id().equals(user.s("classid"))) {
            return 0;
        }
        return user.id().equals(cls.s("teacher")) ? 3 : user.id().equals(cls.s("manager")) ? 2 : 1;
    }

    static List<Store.Rec> members(Store.Rec cls) {
        return Store.all("users", "classid", cls.id());
    }

    /** The class's title: its school's name and its own. */
    static String title(Store.Rec cls) {
        Store.Rec school = Store.get("schools", cls.s("schoolid"));
        return (school == null ? "" : school.s("name")) + cls.s("name");
    }

    /** A row of the class list; its ctitle is place, school and class, apart by spaces. */
    private static void listRow(Xml xml, String tag, Store.Rec cls) {
        Store.Rec school = Store.get("schools", cls.s("schoolid"));
        String place = school == null ? "" : school.s("place");
        String name = school == null ? "" : school.s("name");
        xml.open(tag).el("cid", cls.id()).el("ctitle", place + " " + name + " " + cls.s("name"))
                .el("ccount", members(cls).size()).el("logo", cls.s("logo")).close();
    }
}

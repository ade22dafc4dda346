/*
 * Part of the server stand-in (see StubServer): the drawing section, avatars that users draw of
 * themselves or of classmates, their comments, the side-by-side votes and the boards.
 *
 * Tables:
 * - "drawpics": id, creatorid (who drew it), userid (who it portrays), name (the portrayed one's
 *   name), sex ("0" a boy, "1" a girl), picinfo (the parts: "part,type,position,0,0" joined with
 *   "<br>", hair, face, brow, eyes, nose, mouth, skin, glasses, background, cloth), pic (its path
 *   on the picture host), grade and schoolid (of the portrayed one's class, when drawn), score
 *   (votes: a win 2, a draw 1 to each), time.
 * - "drawcomments": id, picid, userid, content, time.
 * - "drawvotes": id, userid, id1, id2, p (1 the first won, 2 the second, 3 a draw).
 * - "drawstars" (seed): id (the star picture's number), name, sex, picinfo as a picture's.
 * Classmates are the users of the same "classes" record; a class has its schoolid and grade
 * (1-6 primary, 7-9 junior, 10-12 senior school), a school (table "schools") its name.
 * A saved picture is also an entry of the user's dynamics (DynamicsRoutes.record, kind "draw",
 * optype 1, a new picture).
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class DrawRoutes {

    /** The picture host, where the pictures that users save are kept. */
    static final String PIC_HOST = "http://res.learnsite.example";
    /** The pictures that a board shows at most. */
    private static final int BOARD = 9;
    /** The stars a picture is likened to. */
    private static final int STARS = 3;
    /** The parts that make a likeness, in picinfo's order. */
    private static final String[] PARTS = {"发型", "脸型", "眉毛", "眼睛", "鼻子", "嘴巴"};

    private DrawRoutes() {
    }

    static void register() {
        // The user's classmates to draw: id, name, photo and sex.
        StubServer.route("/mcenter/headpic_t-drawtx.qxa", req -> {
            Store.Rec me = req.user();
            List<Store.Rec> mates = new ArrayList<Store.Rec>();
            if (me != null && !me.s("classid").isEmpty()) {
                for (Store.Rec u : Store.all("users", "classid", me.s("classid"))) {
                    if (u != me) {
                        mates.add(u);
                    }
                }
            }
            Xml xml = new Xml("mates").el("LoopRowValueCounter", mates.size());
            for (Store.Rec u : mates) {
                xml.open("RowValue").el("id", u.id()).el("tx_name", u.s("truename"))
                        .el("tx_picpath", photo(u)).el("sex", u.s("sex")).close();
            }
            return xml.toString();
        });
        // Saves a drawing (file pic) of touser, with its name, sex and parts: "1" saved, "0"
        // refused (no picture, or no such user).
        StubServer.route("/mcenter/headpic_t-uppic.qxa", req -> {
            Store.Rec me = req.user();
            Store.Rec of = Store.get("users", req.p("touser"));
            byte[] pic = req.files.get("pic");
            if (me == null || of == null || pic == null || pic.length == 0) {
                return "0";
            }
            save(me, of, req.p("name"), req.p("sex"), req.p("picinfo"),
                    Store.savePicture("uploadfiles/headpic", pic));
            return "1";
        });
        // A page (cp, from 1, of pz) of all pictures, the newest first.
        StubServer.route("/mcenter/headpic_t-allpic.qxa", req ->
                page(newestFirst(), req, false));
        // A page of the user's pictures, those the user drew or that portray the user, the newest
        // first; each is named by its author.
        StubServer.route("/mcenter/headpic_t-mypic.qxa", req -> {
            Store.Rec me = req.user();
            List<Store.Rec> mine = new ArrayList<Store.Rec>();
            for (Store.Rec p : newestFirst()) {
                if (me != null && (p.s("creatorid").equals(me.id())
                        || p.s("userid").equals(me.id()))) {
                    mine.add(p);
                }
            }
            return page(mine, req, true);
        });
        // One picture's data (the picture is its own thumbnail), with the stars it is most like
        // ("number,likeness in tenths of a percent,the parts alike,name", joined with "#");
        // nothing when there is no such picture.
        StubServer.route("/mcenter/headpic_t-viewinfo.qxa", req -> {
            Store.Rec p = Store.get("drawpics", req.p("picid"));
            Xml xml = new Xml("pic");
            if (p != null) {
                Store.Rec by = Store.get("users", p.s("creatorid"));
                xml.open("RowValue").el("picid", p.id()).el("gdetail_id", p.s("grade"))
                        .el("tx_name", p.s("name")).el("tx_picpath", PIC_HOST + p.s("pic"))
                        .el("tx_picpath_s", PIC_HOST + p.s("pic"))
                        .el("create_name", by == null ? "" : by.s("truename"))
                        .el("replycount", comments(p).size()).el("memo", stars(p))
                        .el("tx_sex", p.s("sex")).close();
            }
            return xml.toString();
        });
        // A picture's comments, the newest first.
        StubServer.route("/mcenter/headpic_t-lrp.qxa", req -> {
            Store.Rec p = Store.get("drawpics", req.p("picid"));
            Xml xml = new Xml("comments");
            if (p != null) {
                List<Store.Rec> list = comments(p);
                Collections.reverse(list);
                for (Store.Rec c : list) {
                    Store.Rec u = Store.get("users", c.s("userid"));
                    xml.open("RowValue").el("tid", c.id()).el("picid", p.id())
                            .el("user_id", c.s("userid"))
                            .el("name", u == null ? "" : u.s("truename"))
                            .el("user_pic", u == null ? "" : photo(u))
                            .el("content", c.s("content")).el("createtime", c.s("time")).close();
                }
            }
            return xml.toString();
        });
        // A comment on picture picid: "1" added, "0" refused (no such picture, or no text).
        StubServer.route("/mcenter/headpic_t-addrp.qxa", req -> {
            Store.Rec me = req.user();
            Store.Rec p = Store.get("drawpics", req.p("picid"));
            if (me == null || p == null || req.p("content").isEmpty()) {
                return "0";
            }
            Store.add("drawcomments", new Store.Rec().with("picid", p.id()).with("userid", me.id())
                    .with("content", req.p("content")).with("time", now()));
            return "1";
        });
        // Deletes the user's comment tid of picture picid: "1" deleted, "0" refused.
        StubServer.route("/mcenter/headpic_t-delrp.qxa", req -> {
            Store.Rec me = req.user();
            Store.Rec c = Store.get("drawcomments", req.p("tid"));
            if (me == null || c == null || !c.s("picid").equals(req.p("picid"))
                    || !c.s("userid").equals(me.id())) {
                return "0";
            }
            Store.remove("drawcomments", c.id());
            return "1";
        });
        // The pictures to compare. With picid 0, two pictures of the sex: the pair that the user
        // has voted on least. With a picture's id, one picture of its sex to set beside it, the
        // one the user has compared with it least. LoopRowValueCounter is how many come (0: none).
        StubServer.route("/mcenter/headpic_t-compare.qxa", req -> {
            Store.Rec me = req.user();
            List<Store.Rec> out = new ArrayList<Store.Rec>();
            Store.Rec given = Store.get("drawpics", req.p("picid"));
            if (given != null) {
                Store.Rec best = null;
                for (Store.Rec p : ofSex(given.s("sex"))) {
                    if (p != given && (best == null || votes(me, given, p) < votes(me, given, best))) {
                        best = p;
                    }
                }
                if (best != null) {
                    out.add(best);
                }
            } else if ("0".equals(req.p("picid"))) {
                List<Store.Rec> pics = ofSex(req.p("sex"));
                for (int i = 0; i < pics.size(); i++) {
                    for (int j = i + 1; j < pics.size(); j++) {
                        if (out.isEmpty() || votes(me, pics.get(i), pics.get(j))
                                < votes(me, out.get(0), out.get(1))) {
                            out.clear();
                            out.add(pics.get(i));
                            out.add(pics.get(j));
                        }
                    }
                }
            }
            Xml xml = new Xml("pics").el("LoopRowValueCounter", out.size());
            for (Store.Rec p : out) {
                xml.open("RowValue").el("id", p.id()).el("tx_name", p.s("name"))
                        .el("tx_picpath", PIC_HOST + p.s("pic")).el("sex", p.s("sex")).close();
            }
            return xml.toString();
        });
        // A vote between pictures id1 and id2 (p: 1 the first, 2 the second, 3 a draw): "1"
        // counted, "0" refused (no such pictures, one picture twice, or another p).
        StubServer.route("/mcenter/headpic_t-vote.qxa", req -> {
            Store.Rec me = req.user();
            Store.Rec a = Store.get("drawpics", req.p("id1"));
            Store.Rec b = Store.get("drawpics", req.p("id2"));
            String p = req.p("p");
            if (me == null || a == null || b == null || a == b || !p.matches("[123]")) {
                return "0";
            }
            Store.add("drawvotes", new Store.Rec().with("userid", me.id()).with("id1", a.id())
                    .with("id2", b.id()).with("p", p));
            if (!"2".equals(p)) {
                a.put("score", String.valueOf(num(a.s("score")) + ("1".equals(p) ? 2 : 1)));
            }
            if (!"1".equals(p)) {
                b.put("score", String.valueOf(num(b.s("score")) + ("2".equals(p) ? 2 : 1)));
            }
            return "1";
        });
        // The board of a sex (the highest score first): ranktype 0 the pictures of school stage g
        // (1 primary, 2 junior, 3 senior), ranktype 1 those of the user's school.
        StubServer.route("/mcenter/headpic_t-rank.qxa", req -> {
            Store.Rec me = req.user();
            String school = me == null ? "" : schoolOf(me);
            List<Store.Rec> board = new ArrayList<Store.Rec>();
            for (Store.Rec p : ofSex(req.p("sex"))) {
                if ("0".equals(req.p("ranktype")) && stage(p.s("grade")).equals(req.p("g"))
                        || "1".equals(req.p("ranktype")) && !school.isEmpty()
                                && school.equals(p.s("schoolid"))) {
                    board.add(p);
                }
            }
            Collections.sort(board, (x, y) -> num(y.s("score")) - num(x.s("score")));
            board = board.subList(0, Math.min(BOARD, board.size()));
            Xml xml = new Xml("pics").el("LoopRowValueCounter", board.size());
            for (Store.Rec p : board) {
                Store.Rec s = Store.get("schools", p.s("schoolid"));
                xml.open("RowValue").el("id", p.id()).el("tx_name", p.s("name"))
                        .el("tx_picpath", PIC_HOST + p.s("pic"))
                        .el("school_name", s == null ? "" : s.s("name")).el("sex", p.s("sex"))
                        .close();
            }
            return xml.toString();
        });
    }

    /**
     * Stores a picture that the user drew of another user (or of the user) under the path on the
     * picture host, with its entry in the user's dynamics; returns the picture.
     */
    public static Store.Rec save(Store.Rec by, Store.Rec of, String name, String sex,
            String picinfo, String path) {
        Store.Rec cls = Store.get("classes", of.s("classid"));
        Store.Rec p = Store.add("drawpics", new Store.Rec().with("creatorid", by.id())
                .with("userid", of.id()).with("name", name).with("sex", sex)
                .with("picinfo", picinfo).with("pic", path)
                .with("grade", cls == null ? "" : cls.s("grade"))
                .with("schoolid", cls == null ? "" : cls.s("schoolid")).with("score", "0")
                .with("time", now()));
        DynamicsRoutes.record(by, "draw", "1", "给" + name + "画了一幅头像");
        return p;
    }

    /** The page (cp, from 1, of pz) of the pictures, with the number on it; mine names authors. */
    private static String page(List<Store.Rec> pics, Request req, boolean mine) {
        int size = Math.max(1, num(req.p("pz")));
        int from = Math.min(pics.size(), (Math.max(1, num(req.p("cp"))) - 1) * size);
        List<Store.Rec> page = pics.subList(from, Math.min(pics.size(), from + size));
        Xml xml = new Xml("pics").el("LoopRowValueCounter", page.size());
        for (Store.Rec p : page) {
            Store.Rec by = Store.get("users", p.s("creatorid"));
            xml.open("RowValue").el("id", p.id())
                    .el("tx_name", mine ? (by == null ? "" : by.s("truename")) : p.s("name"))
                    .el("tx_picpath", PIC_HOST + p.s("pic"))
                    .el("replycount", comments(p).size()).el("sex", p.s("sex")).close();
        }
        return xml.toString();
    }

    /**
     * The STARS stars of the picture's sex that it is most like: each part of the same type and
     * picture counts whole, of the same type only half.
     */
    private static String stars(Store.Rec pic) {
        String[] mine = pic.s("picinfo").split("<br>");
        List<String[]> likes = new ArrayList<String[]>();
        for (Store.Rec star : Store.all("drawstars", "sex", pic.s("sex"))) {
            String[] theirs = star.s("picinfo").split("<br>");
            int halves = 0;
            StringBuilder alike = new StringBuilder();
            for (int i = 0; i < PARTS.length && i < mine.length && i < theirs.length; i++) {
                String[] m = mine[i].split(",");
                String[] t = theirs[i].split(",");
                if (m.length > 2 && t.length > 2 && m[1].equals(t[1])) {
                    halves++;
                    if (m[2].equals(t[2])) {
                        halves++;
                        alike.append(alike.length() == 0 ? "" : "、").append(PARTS[i]);
                    }
                }
            }
            likes.add(new String[] {star.id(), String.valueOf(halves * 1000 / (2 * PARTS.length)),
                alike.length() == 0 ? "无" : alike.toString(), star.s("name")});
        }
        Collections.sort(likes, (a, b) -> num(b[1]) - num(a[1]));
        StringBuilder out = new StringBuilder();
        for (String[] like : likes.subList(0, Math.min(STARS, likes.size()))) {
            out.append(out.length() == 0 ? "" : "#").append(String.join(",", like));
        }
        return out.toString();
    }

    /** The votes the user gave between the two pictures. */
    private static int votes(Store.Rec user, Store.Rec a, Store.Rec b) {
        int n = 0;
        for (Store.Rec v : Store.all("drawvotes", "userid", user == null ? "" : user.id())) {
            if (v.s("id1").equals(a.id()) && v.s("id2").equals(b.id())
                    || v.s("id1").equals(b.id()) && v.s("id2").equals(a.id())) {
                n++;
            }
        }
        return n;
    }

    /** The pictures of the sex, the oldest first. */
    private static List<Store.Rec> ofSex(String sex) {
        return Store.all("drawpics", "sex", sex);
    }

    private static List<Store.Rec> newestFirst() {
        List<Store.Rec> all;
        synchronized (Store.class) {
            all = new ArrayList<Store.Rec>(Store.table("drawpics"));
        }
        Collections.reverse(all);
        return all;
    }

    private static List<Store.Rec> comments(Store.Rec pic) {
        return Store.all("drawcomments", "picid", pic.id());
    }

    /** The school stage of a grade id: "1" primary (1-6), "2" junior (7-9), "3" senior. */
    private static String stage(String grade) {
        int g = num(grade);
        return g < 1 ? "" : g <= 6 ? "1" : g <= 9 ? "2" : "3";
    }

    private static String schoolOf(Store.Rec user) {
        Store.Rec cls = Store.get("classes", user.s("classid"));
        return cls == null ? "" : cls.s("schoolid");
    }

    /** The user's photo on the picture host ("0" is the photo of one who has set none). */
    private static String photo(Store.Rec user) {
        return PIC_HOST + "/uploadfiles/face/" + (user.s("pic").isEmpty() ? "0" : user.s("pic"))
                + "/" + user.id() + ".jpg";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Part of the server stand-in (see StubServer): classic texts, the user's favourites among them,
 * and their exercises.
 *
 * Tables (seed.xml):
 * - "canonsubjects": id, name.
 * - "canons": id, bid (the week's issue), subject, title, recmdate, qids (the exercise questions'
 *   ids, comma-separated, in order), content.
 * - "canonquestions": id, question, a, b, c (the options), answer (the right option's letter).
 * - "canonfavs": userid, canonid; one row a favourite, the latest last.
 * The user is the request's session user (these paths send no user id).
 */
package com.sydara.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CanonRoutes {

    private CanonRoutes() {
    }

    static void register() {
        // The texts of the latest week's issue.
        StubServer.route("/mcenter/bible_t-qlsbd.qxa", req -> {
            int latest = 0;
            for (Store.Rec c : Store.table("canons")) {
                latest = Math.max(latest, num(c.s("bid")));
            }
            List<Store.Rec> week = Store.all("canons", "bid", String.valueOf(latest));
            return rows(req.user(), week);
        });
        // One text by its id (a shared link opens it so).
        StubServer.route("/mcenter/bible_t-viewbd.qxa", req -> {
            Store.Rec c = Store.get("canons", req.p("id"));
            List<Store.Rec> one = new ArrayList<Store.Rec>();
            if (c != null) {
                one.add(c);
            }
            return rows(req.user(), one);
        });
        // A page (cp from 1, pz a page) of the user's favourites of the subject (all when the
        // subjectid is empty), the latest first.
        StubServer.route("/mcenter/bible_t-qfavbys.qxa", req -> {
            List<Store.Rec> favs = new ArrayList<Store.Rec>();
            for (Store.Rec c : favourites(req.user())) {
                if (req.p("subjectid").isEmpty() || req.p("subjectid").equals(c.s("subject"))) {
                    favs.add(c);
                }
            }
            int size = Math.max(1, num(req.p("pz")));
            int from = Math.min(favs.size(), (Math.max(1, num(req.p("cp"))) - 1) * size);
            return rows(req.user(), favs.subList(from, Math.min(favs.size(), from + size)));
        });
        // Every subject with the number of the user's favourites in it, as parallel lists.
        StubServer.route("/mcenter/bible_t-qfavbd.qxa", req -> {
            List<Store.Rec> favs = favourites(req.user());
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            StringBuilder counts = new StringBuilder();
            for (Store.Rec s : Store.table("canonsubjects")) {
                int n = 0;
                for (Store.Rec c : favs) {
                    n += c.s("subject").equals(s.id()) ? 1 : 0;
                }
                String sep = ids.length() == 0 ? "" : ",";
                ids.append(sep).append(s.id());
                names.append(sep).append(s.s("name"));
                counts.append(sep).append(n);
            }
            return new Xml("subjects").el("subjectid", ids).el("subjectname", names)
                    .el("favcount", counts).toString();
        });
        // Adds the text to the user's favourites: "1" done, "0" refused (no such text, not
        // logged in, or a favourite already).
        StubServer.route("/mcenter/bible_t-addfav.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec c = Store.get("canons", req.p("id"));
            if (user == null || c == null || favourite(user, c.id()) != null) {
                return "0";
            }
            Store.add("canonfavs", new Store.Rec().with("userid", user.id())
                    .with("canonid", c.id()));
            return "1";
        });
        // Removes the text from the user's favourites: "1" done, "0" when it was none.
        StubServer.route("/mcenter/bible_t-delfav.qxa", req -> {
            Store.Rec fav = favourite(req.user(), req.p("id"));
            return fav != null && Store.remove("canonfavs", fav.id()) ? "1" : "0";
        });
        // The text's page; empty when there is no such text.
        StubServer.route("/mcenter/bible_t-viewinfo.qx", req -> {
            Store.Rec c = Store.get("canons", req.p("id"));
            return c == null ? "" : "<html><body><h3>" + c.s("title") + "</h3><p>"
                    + c.s("content") + "</p></body></html>";
        });
        // Question qnow (from 1) of the questions qids. Each option's link calls the screen's
        // script interface with the right answer and the option chosen; empty when there is no
        // such question.
        StubServer.route("/mcenter/bible_t-exercise.qx", req -> {
            String[] qids = req.p("qids").split(",");
            int now = num(req.p("qnow"));
            Store.Rec q = now >= 1 && now <= qids.length ? Store.get("canonquestions",
                    qids[now - 1]) : null;
            if (q == null) {
                return "";
            }
            StringBuilder html = new StringBuilder("<html><body><p>第" + now + "题（共"
                    + qids.length + "题）</p><p>" + q.s("question") + "</p>");
            String right = q.s("answer").toUpperCase();
            for (String option : new String[] {"a", "b", "c"}) {
                String letter = option.toUpperCase();
                html.append("<p><a href=\"#\" onclick=\"window.demo.clickOnAndroid('").append(right)
                        .append("','").append(letter).append("')\">").append(letter).append(". ")
                        .append(q.s(option)).append("</a></p>");
            }
            return html.append("</body></html>").toString();
        });
    }

    /** The texts as the list handler reads them, each with whether the user keeps it. */
    private static String rows(Store.Rec user, List<Store.Rec> canons) {
        Xml xml = new Xml("canons");
        for (Store.Rec c : canons) {
            String qids = c.s("qids");
            xml.open("RowValue").el("id", c.id()).el("title", c.s("title"))
                    .el("recmdate", c.s("recmdate")).el("bid", c.s("bid")).el("qids", qids)
                    .el("qidcounts", qids.isEmpty() ? 0 : qids.split(",").length)
                    .el("subject_id", c.s("subject"))
                    .el("isatte", favourite(user, c.id()) == null ? "0" : "1").close();
        }
        return xml.toString();
    }

    /** The user's favourite texts, the latest first. */
    private static List<Store.Rec> favourites(Store.Rec user) {
        List<Store.Rec> out = new ArrayList<Store.Rec>();
        if (user != null) {
            for (Store.Rec f : Store.all("canonfavs", "userid", user.id())) {
                Store.Rec c = Store.get("canons", f.s("canonid"));
                if (c != null) {
                    out.add(c);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static Store.Rec favourite(Store.Rec user, String canonId) {
        if (user == null) {
            return null;
        }
        for (Store.Rec f : Store.all("canonfavs", "userid", user.id())) {
            if (f.s("canonid").equals(canonId)) {
                return f;
            }
        }
        return null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

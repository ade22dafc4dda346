/*
 * Part of the server stand-in (see StubServer): famous sayings (today's list, a saying's page and
 * data, collecting, recreations written or recorded) and the recital game (state, a level's
 * article, scoring, reset). Sayings and levels come from seed.xml's tables "sentences" and
 * "famous_levels"; what users do is kept in "sentence_favs", "sentence_recreates" and
 * "famous_game".
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class FamousRoutes {

    /** Where the app loads pictures and recordings from. */
    private static final String PIC_HOST = "http://res.learnsite.example";
    private static final int PAGE_SIZE = 10;
    /** Levels per grade, as the game's screens count them. */
    private static final int LEVELS_PER_GRADE = 12;
    private static final int TOP_GRADE = 3;

    private FamousRoutes() {
    }

    static void register() {
        // The ids of all sayings, today's first (one a day in turn), then the next ones.
        StubServer.route("/mcenter/sentencenl_t-todayword.qxa", req -> {
            List<Store.Rec> all = Store.table("sentences");
            int start = all.isEmpty() ? 0 : (int) (LocalDate.now().toEpochDay() % all.size());
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < all.size(); i++) {
                ids.append(i == 0 ? "" : ",").append(all.get((start + i) % all.size()).id());
            }
            return new Xml("sentence").el("idlist", ids).toString();
        });
        // The saying's page (HTML), also shown above the recreation screens.
        StubServer.route("/mcenter/sentencenl_t-in.qx", req -> {
            Store.Rec s = Store.get("sentences", req.p("id"));
            return s == null ? "" : page(s.s("title"), s.s("content"));
        });
        StubServer.route("/mcenter/sentencenl_t-ind.qxa", req -> {
            Xml xml = new Xml("sentence");
            Store.Rec s = Store.get("sentences", req.p("id"));
            if (s != null) {
                Store.Rec user = req.user();
                xml.open("RowValue").el("id", s.id()).el("title", s.s("title"))
                        .el("pic", PIC_HOST + s.s("pic")).el("content", s.s("content"))
                        .el("isfav", user != null && fav(user, s.id()) != null ? "1" : "0")
                        .el("fcount", Store.all("sentence_favs", "sid", s.id()).size())
                        .el("wcount", Store.all("sentence_recreates", "sid", s.id()).size());
            }
            return xml.toString();
        });
        // Collecting and uncollecting: the saying's new count of collectors, or -1.
        StubServer.route("/mcenter/sentence_t-fav.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec s = Store.get("sentences", req.p("id"));
            if (user == null || s == null || fav(user, s.id()) != null) {
                return status("-1");
            }
            Store.add("sentence_favs", new Store.Rec().with("userid", user.id())
                    .with("sid", s.id()).with("favtime", now()));
            return status(String.valueOf(Store.all("sentence_favs", "sid", s.id()).size()));
        });
        StubServer.route("/mcenter/sentence_t-dfav.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec fav = user == null ? null : fav(user, req.p("id"));
            if (fav == null) {
                return status("-1");
            }
            Store.remove("sentence_favs", fav.id());
            return status(String.valueOf(Store.all("sentence_favs", "sid", req.p("id")).size()));
        });
        // The user's collected sayings, latest first, a page (cp) at a time; or those whose text
        // holds the typed words.
        StubServer.route("/mcenter/sentence_t-favlist.qxa", req ->
                favs(page(favsOf(req.user()), req.p("cp"))));
        StubServer.route("/mcenter/sentence_t-checkfav.qxa", req -> {
            List<Store.Rec> found = new ArrayList<Store.Rec>();
            for (Store.Rec f : favsOf(req.user())) {
                if (Store.get("sentences", f.s("sid")).s("title").contains(req.p("content"))) {
                    found.add(f);
                }
            }
            return favs(found);
        });
        // A saying's recreations, latest first, a page (cp) at a time.
        StubServer.route("/mcenter/sentence_t-fwlist.qxa", req -> {
            List<Store.Rec> all = new ArrayList<Store.Rec>(
                    Store.all("sentence_recreates", "sid", req.p("id")));
            Collections.reverse(all);
            Xml xml = new Xml("sentence");
            for (Store.Rec r : page(all, req.p("cp"))) {
                Store.Rec user = Store.get("users", r.s("userid"));
                xml.open("RowValue").el("id", r.id()).el("sid", r.s("sid"))
                        .el("user_id", r.s("userid")).el("title", r.s("title"))
                        .el("cwtime", r.s("cwtime"));
                if (!r.s("sound").isEmpty()) {
                    xml.el("sound", PIC_HOST + r.s("sound")).el("soundTime", r.s("soundTime"));
                }
                xml.el("name", user.s("truename"))
                        .el("upic", user.s("pic").isEmpty() ? "0" : PIC_HOST + "/uploadfiles/face/"
                                + user.s("pic") + "/" + user.id() + ".jpg").close();
            }
            return xml.toString();
        });
        // A written recreation: 1 stored, 0 refused (no text, no such saying, not logged in).
        StubServer.route("/mcenter/sentence_t-fw.qxa", req -> {
            Store.Rec user = req.user();
            if (user == null || Store.get("sentences", req.p("id")) == null
                    || req.p("content").isEmpty()) {
                return status("0");
            }
            Store.add("sentence_recreates", new Store.Rec().with("sid", req.p("id"))
                    .with("userid", user.id()).with("title", req.p("content"))
                    .with("cwtime", now()));
            return status("1");
        });
        // A recorded recreation (multipart: sound, id, soundTime): 1 stored, 0 refused.
        StubServer.route("/mcenter/sentence_t-fws.qxa", req -> {
            Store.Rec user = req.user();
            byte[] sound = req.files.get("sound");
            if (user == null || Store.get("sentences", req.p("id")) == null || sound == null
                    || sound.length == 0) {
                return "0";
            }
            String path = "/sentence/sound/" + Store.newId("sound") + ".amr";
            Store.putPicture(path, sound);
            Store.add("sentence_recreates", new Store.Rec().with("sid", req.p("id"))
                    .with("userid", user.id()).with("sound", path)
                    .with("soundTime", req.p("soundTime")).with("cwtime", now()));
            return "1";
        });
        // The game: the user's grade and highest open level (pass), counted over all grades.
        StubServer.route("/mcenter/sentence_t-rsd.qxa", req -> {
            Store.Rec game = game(req.user());
            return new Xml("game").el("grade", game.s("grade")).el("pass", game.s("pass"))
                    .toString();
        });
        // A level's article, when the level is open: isformer 1 the whole text, 0 its start.
        StubServer.route("/mcenter/sentence_t-rsdetail.qx", req -> {
            Store.Rec level = Store.get("famous_levels", req.p("pass"));
            if (level == null || number(req.p("pass")) > number(game(req.user()).s("pass"))) {
                return "";
            }
            String text = level.s("text");
            return page(level.s("title"), "1".equals(req.p("isformer")) ? text
                    : text.substring(0, text.indexOf('，') + 1) + "……");
        });
        // Scores a recital of the level against its text; reciting the highest open level
        // without a fault opens the next one (and the next grade after every twelfth).
        StubServer.route("/mcenter/sentence_t-ccompare.qxa", req -> {
            Store.Rec level = Store.get("famous_levels", req.p("pass"));
            int rate = level == null ? 0 : rate(level.s("text"), req.p("content"));
            Store.Rec game = game(req.user());
            int pass = number(req.p("pass"));
            if (rate == 100 && pass == number(game.s("pass"))) {
                setLevel(game, pass + 1);
            }
            return status(rate + "%");
        });
        // Starts the game again from the first level: 1 done.
        StubServer.route("/mcenter/sentence_t-rsboss.qxa", req -> {
            Store.Rec game = game(req.user());
            setLevel(game, 1);
            return status("1");
        });
    }

    /** The reply of a change: the R_MSENT element with its status. */
    private static String status(String statu) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sentence><R_MSENT statu=\"" + statu
                + "\"/></sentence>";
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"/></head><body><h3>" + Xml.esc(title)
                + "</h3><p>" + Xml.esc(text) + "</p></body></html>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page (cp, from 1) of the list. */
    private static List<Store.Rec> page(List<Store.Rec> all, String cp) {
        int from = Math.max(0, (number(cp) - 1) * PAGE_SIZE);
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
    }

    private static Store.Rec fav(Store.Rec user, String sid) {
        for (Store.Rec f : Store.all("sentence_favs", "userid", user.id())) {
            if (f.s("sid").equals(sid)) {
                return f;
            }
        }
        return null;
    }

    /** The user's collected sayings, latest first. */
    private static List<Store.Rec> favsOf(Store.Rec user) {
        List<Store.Rec> favs = user == null ? new ArrayList<Store.Rec>()
                : Store.all("sentence_favs", "userid", user.id());
        Collections.reverse(favs);
        return favs;
    }

    private static String favs(List<Store.Rec> favs) {
        Xml xml = new Xml("sentence");
        for (Store.Rec f : favs) {
            String sid = f.s("sid");
            xml.open("RowValue").el("id", sid).el("title", Store.get("sentences", sid).s("title"))
                    .el("wcount", Store.all("sentence_recreates", "sid", sid).size())
                    .el("favtime", f.s("favtime")).close();
        }
        return xml.toString();
    }

    /** The user's game record, made at the first level when the user has none. */
    private static Store.Rec game(Store.Rec user) {
        String id = user == null ? "" : user.id();
        Store.Rec game = Store.find("famous_game", "userid", id);
        if (game == null) {
            game = new Store.Rec().with("userid", id).with("pass", "1").with("grade", "0");
            if (user != null) {
                Store.add("famous_game", game);
            }
        }
        return game;
    }

    /** Opens levels up to the given one; the grade is the one that level belongs to. */
    private static void setLevel(Store.Rec game, int pass) {
        game.put("pass", String.valueOf(pass));
        game.put("grade", String.valueOf(Math.min(TOP_GRADE, (pass - 1) / LEVELS_PER_GRADE)));
    }

    /** The share of the text's letters recited in their place, in percent; punctuation aside. */
    private static int rate(String text, String recital) {
        String a = text.replaceAll("[^\\p{L}\\p{N}]", "");
        String b = recital.replaceAll("[^\\p{L}\\p{N}]", "");
        int longest = Math.max(a.length(), b.length());
        if (longest == 0) {
            return 0;
        }
        int same = 0;
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
            if (a.charAt(i) == b.charAt(i)) {
                same++;
            }
        }
        return same * 100 / longest;
    }
}

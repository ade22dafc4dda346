/*
 * Part of the server stand-in (see StubServer): questions and answers. Questions (table "faqs")
 * with their subjects, follows and comments; the teachers' answers, which are given on the web
 * site (table "faqanswers", or answer() below); the fruits a common question needs; emergency
 * questions, bought in packages from the site balance behind a payment password or through
 * Alipay, whose notice of a paid order comes to the notify address given with the partner
 * settings. A user's emergency count, balance and payment password are the user's fields
 * "jjtimes", "money" and "paypass", none of them set until paid or set.
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FaqRoutes {

    /** Questions and comments a page. */
    private static final int PAGE = 15;
    /** A picture that a question or comment carries, as the app puts it into the text. */
    private static final Pattern IMG = Pattern.compile("<img src=\"([^\"]*)\">");
    /** Where Alipay sends its notice of a paid order (the partner settings' notify_url). */
    static final String NOTIFY = "/mcenter/money_t-zfbnotify.qxa";

    private FaqRoutes() {
    }

    static void register() {
        // Subjects as parallel lists of ids and names.
        StubServer.route("/mcenter/weibo_t-subfaq.qxa", req -> {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (Store.Rec s : Store.table("faqsubjects")) {
                ids.append(ids.length() == 0 ? "" : ",").append(s.id());
                names.append(names.length() == 0 ? "" : ",").append(s.s("name"));
            }
            return new Xml("subject").el("subjectid", ids).el("subjectname", names).toString();
        });
        StubServer.route("/mcenter/weibo_t-vfaq.qxa", FaqRoutes::list);
        // 1 asked (an emergency question adds <QX> and 1 in the teachers' hours, else 0); 0 refused.
        StubServer.route("/mcenter/weibo_t-ffaq.qxa", req -> {
            Store.Rec user = req.user();
            String qtype = "1".equals(req.p("qtype")) ? "1" : "0";
            if (user == null || req.p("title").isEmpty() || req.p("content").isEmpty()
                    || Store.get("faqsubjects", req.p("subject_id")) == null
                    || "1".equals(qtype) && !useEmergency(user)) {
                return "0";
            }
            Store.Rec q = question(user, req.p("subject_id"), req.p("title"), req.p("content"));
            q.put("qtype", qtype);
            q.put("showname", "0".equals(req.p("showName")) ? "0" : "1");
            if ("0".equals(qtype)) {
                return "1";
            }
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return "1<QX>" + (hour >= 8 && hour < 22 ? "1" : "0");
        });
        StubServer.route("/mcenter/weibo_t-detfaq.qx", req -> {
            Store.Rec q = Store.get("faqs", req.p("qid"));
            if (q == null) {
                return "";
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            html.append("<h3>[").append(Xml.esc(subjectName(q))).append("]")
                    .append(Xml.esc(q.s("title"))).append("</h3><p>")
                    .append(Xml.esc(askerName(q, req.user()))).append(" ").append(q.s("createtime"))
                    .append("</p><div>").append(text(q.s("content"))).append("</div><h4>老师解答</h4>");
            List<Store.Rec> answers = Store.all("faqanswers", "qid", q.id());
            for (Store.Rec a : answers) {
                html.append("<div><p>").append(Xml.esc(name(a.s("userid")))).append(" ")
                        .append(a.s("createtime")).append("</p><p>").append(text(a.s("content")))
                        .append("</p></div>");
            }
            if (answers.isEmpty()) {
                html.append("<p>暂无解答</p>");
            }
            return html.append("</body></html>").toString();
        });
        // 10 deleted; 0 refused: not the asker's, or answered or asked again.
        StubServer.route("/mcenter/weibo_t-dfaq.qxa", req -> {
            Store.Rec q = Store.get("faqs", req.p("qid"));
            Store.Rec user = sessionUser(req);
            if (q == null || user == null || !q.s("userid").equals(user.id())
                    || "2".equals(q.s("status")) || !q.s("aqid").isEmpty()) {
                return "0";
            }
            Store.remove("faqs", q.id());
            return "10";
        });
        // Following (g 1) or no longer (g 0); answers the question's follow count.
        StubServer.route("/mcenter/weibo_t-gzfaq.qxa", req -> {
            Store.Rec q = Store.get("faqs", req.p("qid"));
            Store.Rec user = req.user();
            if (q == null || user == null) {
                return "";
            }
            Store.Rec follow = follow(q, user);
            if ("1".equals(req.p("g")) && follow == null) {
                Store.add("faqfollows", new Store.Rec().with("qid", q.id()).with("userid", user.id()));
            } else if ("0".equals(req.p("g")) && follow != null) {
                Store.remove("faqfollows", follow.id());
            }
            return String.valueOf(Store.all("faqfollows", "qid", q.id()).size());
        });
        // The asker reports the teacher's answer (id: 1 advertising, 2 wrong, 3 other): the
        // report's id, or 0 refused.
        StubServer.route("/mcenter/weibo_t-jbfaq.qxa", req -> {
            Store.Rec q = askersAnswered(req);
            if (q == null || !q.s("type").isEmpty() || req.p("content").isEmpty()) {
                return "0";
            }
            q.put("type", "1");
            return Store.add("faqreports", new Store.Rec().with("qid", q.id())
                    .with("kind", req.p("id")).with("content", req.p("content"))).id();
        });
        // The asker rates the answer, 1 to 5: 1 rated, 0 refused.
        StubServer.route("/mcenter/weibo_t-pjfaq.qxa", req -> {
            Store.Rec q = askersAnswered(req);
            int score = number(req.p("score"));
            if (q == null || number(q.s("score")) > 0 || score < 1 || score > 5) {
                return "0";
            }
            q.put("score", String.valueOf(score));
            Store.add("faqrates", new Store.Rec().with("qid", q.id()).with("tuid", q.s("tuid"))
                    .with("score", q.s("score")).with("content", req.p("content")));
            return "1";
        });
        // Asking an answered or expired question again, as an emergency (cp 1) or common question:
        // the new question's id, or 0 refused.
        StubServer.route("/mcenter/weibo_t-ctfaq.qxa", req -> {
            Store.Rec q = Store.get("faqs", req.p("qid"));
            Store.Rec user = req.user();
            if (q == null || user == null || !q.s("userid").equals(user.id())
                    || "1".equals(q.s("status")) || !q.s("aqid").isEmpty()
                    || "1".equals(req.p("cp")) && !useEmergency(user)) {
                return "0";
            }
            Store.Rec again = question(user, q.s("subject"), q.s("title"), q.s("content"));
            again.put("qtype", "1".equals(req.p("cp")) ? "1" : "0");
            again.put("showname", q.s("showname"));
            q.put("aqid", again.id());
            return again.id();
        });
        StubServer.route("/mcenter/weibo_t-lplist.qxa", req -> {
            List<Store.Rec> comments = new ArrayList<Store.Rec>(Store.all("faqcomments", "qid", req.p("qid")));
            Collections.reverse(comments);
            Xml xml = new Xml("list");
            for (Store.Rec c : page(comments, req.p("cp"))) {
                // The list shows the text; a picture in it is marked and sent apart.
                Matcher pic = IMG.matcher(c.s("content"));
                String picUrl = pic.find() ? pic.group(1) : "";
                Store.Rec poster = Store.get("users", c.s("userid"));
                xml.open("RowValue").el("tid", c.id()).el("postuserid", c.s("userid"))
                        .el("yescount", c.s("yes")).el("nocount", c.s("no"))
                        .el("name", poster == null ? "" : poster.s("truename"))
                        .el("pic", poster == null ? "" : poster.s("pic"))
                        .el("createtime", c.s("createtime")).el("haspic", picUrl.isEmpty() ? "0" : "1")
                        .el("content", pic.replaceAll("")).el("picurl", picUrl)
                        .close();
            }
            return xml.toString();
        });
        // 1 commented, 0 refused.
        StubServer.route("/mcenter/weibo_t-addlp.qxa", req -> {
            Store.Rec user = req.user();
            if (user == null || Store.get("faqs", req.p("qid")) == null || req.p("content").isEmpty()) {
                return "0";
            }
            comment(Store.get("faqs", req.p("qid")), user, req.p("content"));
            return "1";
        });
        StubServer.route("/mcenter/weibo_t-vlpfaq.qx", req -> {
            Store.Rec c = Store.get("faqcomments", req.p("tid"));
            if (c == null) {
                return "";
            }
            return "<html><head><meta charset=\"utf-8\"></head><body><p>" + Xml.esc(name(c.s("userid")))
                    + " " + c.s("createtime") + "</p><div>" + text(c.s("content")) + "</div></body></html>";
        });
        // A like (op 0) or dislike (op 1), one a user: 10 counted, 1 already given.
        StubServer.route("/mcenter/weibo_t-zangfaq.qxa", req -> {
            Store.Rec c = Store.get("faqcomments", req.p("tid"));
            Store.Rec user = req.user();
            if (c == null || user == null) {
                return "0";
            }
            for (Store.Rec v : Store.all("faqvotes", "tid", c.id())) {
                if (v.s("userid").equals(user.id())) {
                    return "1";
                }
            }
            Store.add("faqvotes", new Store.Rec().with("tid", c.id()).with("userid", user.id()));
            String field = "1".equals(req.p("op")) ? "no" : "yes";
            c.put(field, String.valueOf(number(c.s(field)) + 1));
            return "10";
        });
        // 1 deleted, 0 refused: not the poster's.
        StubServer.route("/mcenter/weibo_t-drpfaq.qxa", req -> {
            Store.Rec c = Store.get("faqcomments", req.p("tid"));
            Store.Rec user = sessionUser(req);
            if (c == null || user == null || !c.s("userid").equals(user.id())) {
                return "0";
            }
            Store.remove("faqcomments", c.id());
            return "1";
        });
        StubServer.route("/mcenter/info_t-tianguo.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec fruits = user == null ? null : Store.find("tianguo", "userid", user.id());
            return fruits == null ? "0" : fruits.s("count");
        });
        StubServer.route("/mcenter/weibo_t-jjtimes.qxa", req -> String.valueOf(emergency(req.user())));
        // The packages: name<Q>price<Q>count<Q>bonus<Q>period, joined by <QX>.
        StubServer.route("/mcenter/weibo_t-buytype.qxa", req -> {
            StringBuilder out = new StringBuilder();
            for (Store.Rec p : Store.table("faqpackages")) {
                out.append(out.length() == 0 ? "" : "<QX>").append(p.s("name")).append("<Q>")
                        .append(p.s("money")).append("<Q>").append(p.s("count")).append("<Q>")
                        .append(p.s("bonus")).append("<Q>").append(p.s("stage"));
            }
            return out.toString();
        });
        // 1 when the user has a payment password.
        StubServer.route("/mcenter/info_t-hpd.qxa", req -> {
            Store.Rec user = req.user();
            return user != null && !user.s("paypass").isEmpty() ? "1" : "0";
        });
        StubServer.route("/mcenter/money_t-checkmoney.qxa", req -> String.valueOf(money(req.user())));
        // Buying the package of count b from the balance with the payment password p: the balance
        // left; -3 no payment password, -5 a wrong one, -8 too little money, -1 no such package.
        StubServer.route("/mcenter/money_t-buyyue.qxa", req -> {
            Store.Rec user = req.user();
            if (user == null || user.s("paypass").isEmpty()) {
                return "-3";
            }
            if (!user.s("paypass").equals(req.p("p"))) {
                return "-5";
            }
            Store.Rec pack = Store.find("faqpackages", "count", req.p("b"));
            if (pack == null) {
                return "-1";
            }
            int left = money(user) - number(pack.s("money"));
            if (left < 0) {
                return "-8";
            }
            user.put("money", String.valueOf(left));
            grant(user, pack);
            return String.valueOf(left);
        });
        // The Alipay partner settings that ZfbManager reads into PartnerConfig.
        StubServer.route("/mcenter/money_t-abpkey.qxa", req -> {
            Store.Rec p = Store.get("zfbpartner", "1");
            return new Xml("zfb").el("partner", p.s("partner")).el("seller", p.s("seller"))
                    .el("notify_url", p.s("notify_url")).el("rsaprivate", p.s("rsaprivate"))
                    .el("rsaalipaypublic", p.s("rsaalipaypublic")).toString();
        });
        // Alipay's notice of a paid order: out_trade_no is "userid_time", body the package's count
        // and total_fee its price. Each order is granted once.
        StubServer.route(NOTIFY, req -> {
            String trade = req.p("out_trade_no");
            Store.Rec user = Store.get("users", trade.split("_")[0]);
            Store.Rec pack = Store.find("faqpackages", "count", req.p("body"));
            if (!"TRADE_SUCCESS".equals(req.p("trade_status")) || user == null || pack == null
                    || !pack.s("money").equals(req.p("total_fee"))) {
                return "fail";
            }
            if (Store.find("zfbtrades", "trade", trade) == null) {
                Store.add("zfbtrades", new Store.Rec().with("trade", trade).with("userid", user.id()));
                grant(user, pack);
            }
            return "success";
        });
    }

    /**
     * A page of questions: qtab 1 the user's own, 2 others', 3 those the user follows, 4 those
     * most followed and discussed; subj a subject and qstatus a state (0 all of them); cp the page.
     */
    private static String list(Request req) {
        Store.Rec user = req.user();
        String me = user == null ? "" : user.id();
        String tab = req.p("qtab");
        List<Store.Rec> found = new ArrayList<Store.Rec>();
        for (Store.Rec q : Store.table("faqs")) {
            boolean mine = q.s("userid").equals(me);
            boolean shown = "1".equals(tab) ? mine
                    : "2".equals(tab) ? !mine
                    : "3".equals(tab) ? follow(q, user) != null
                    : "4".equals(tab) && heat(q) > 0;
            if (shown && (req.p("subj").isEmpty() || "0".equals(req.p("subj")) || req.p("subj").equals(q.s("subject")))
                    && (req.p("qstatus").isEmpty() || "0".equals(req.p("qstatus")) || req.p("qstatus").equals(q.s("status")))) {
                found.add(q);
            }
        }
        Collections.reverse(found);
        if ("4".equals(tab)) {
            Collections.sort(found, (a, b) -> heat(b) - heat(a));
        }
        Xml xml = new Xml("list");
        for (Store.Rec q : page(found, req.p("cp"))) {
            xml.open("RowValue").el("tid", q.id()).el("user_id", q.s("userid"))
                    .el("name", askerName(q, user)).el("pic", q.s("showname").equals("0") ? "" : photo(q))
                    .el("title", q.s("title")).el("subject_name", subjectName(q)).el("status", q.s("status"))
                    .el("haveimg", IMG.matcher(q.s("content")).find() ? "1" : "0")
                    .el("showname", q.s("showname")).el("createtime", q.s("createtime"))
                    .el("isa_count", Store.all("faqfollows", "qid", q.id()).size())
                    .el("isa", follow(q, user) == null ? "0" : "1").el("qtype", q.s("qtype"))
                    .el("tuid", q.s("tuid")).el("type", q.s("type")).el("aqid", q.s("aqid"))
                    .el("score", q.s("score")).el("tops", Store.all("faqcomments", "qid", q.id()).size())
                    .close();
        }
        return xml.toString();
    }

    /** A new unsolved common question of the user's, as the app asks one. */
    public static Store.Rec question(Store.Rec asker, String subject, String title, String content) {
        return Store.add("faqs", new Store.Rec().with("userid", asker.id()).with("subject", subject)
                .with("title", title).with("content", content).with("qtype", "0").with("showname", "1")
                .with("status", "1").with("createtime", now()));
    }

    /** The user's comment on the question, as the app posts one. */
    public static Store.Rec comment(Store.Rec question, Store.Rec user, String content) {
        return Store.add("faqcomments", new Store.Rec().with("qid", question.id()).with("userid", user.id())
                .with("content", content).with("createtime", now()).with("yes", "0").with("no", "0"));
    }

    /** A teacher's answer to the question, as given on the web site: the question is solved. */
    public static void answer(Store.Rec question, Store.Rec teacher, String text) {
        Store.add("faqanswers", new Store.Rec().with("qid", question.id()).with("userid", teacher.id())
                .with("content", text).with("createtime", now()));
        question.put("status", "2");
        question.put("tuid", teacher.id());
    }

    /** The user's emergency questions left. */
    public static int emergency(Store.Rec user) {
        return user == null ? 0 : number(user.s("jjtimes"));
    }

    /** The user's site balance. */
    public static int money(Store.Rec user) {
        return user == null ? 0 : number(user.s("money"));
    }

    /** Uses one of the user's emergency questions; false when none is left. */
    private static synchronized boolean useEmergency(Store.Rec user) {
        int left = emergency(user);
        if (left <= 0) {
            return false;
        }
        user.put("jjtimes", String.valueOf(left - 1));
        return true;
    }

    /** Gives the user the package's emergency questions and its bonus ones. */
    private static synchronized void grant(Store.Rec user, Store.Rec pack) {
        user.put("jjtimes", String.valueOf(emergency(user) + number(pack.s("count")) + number(pack.s("bonus"))));
    }

    /** The asker's own answered question of the request (qid), or null. */
    private static Store.Rec askersAnswered(Request req) {
        Store.Rec q = Store.get("faqs", req.p("qid"));
        Store.Rec user = req.user();
        return q != null && user != null && q.s("userid").equals(user.id()) && "2".equals(q.s("status")) ? q : null;
    }

    private static Store.Rec follow(Store.Rec q, Store.Rec user) {
        for (Store.Rec f : Store.all("faqfollows", "qid", q.id())) {
            if (user != null && f.s("userid").equals(user.id())) {
                return f;
            }
        }
        return null;
    }

    /** How much a question is followed and discussed. */
    private static int heat(Store.Rec q) {
        return Store.all("faqfollows", "qid", q.id()).size() + Store.all("faqcomments", "qid", q.id()).size();
    }

    /** The user logged in on the request's session, whatever user id it names. */
    private static Store.Rec sessionUser(Request req) {
        return req.session == null ? null : Store.get("users", Store.sessions.get(req.session));
    }

    /** The asker's name; the asker of an anonymous question is shown only to the asker. */
    private static String askerName(Store.Rec q, Store.Rec viewer) {
        if ("0".equals(q.s("showname")) && (viewer == null || !viewer.id().equals(q.s("userid")))) {
            return "匿名";
        }
        return name(q.s("userid"));
    }

    private static String name(String userId) {
        Store.Rec u = Store.get("users", userId);
        return u == null ? "" : u.s("truename");
    }

    private static String photo(Store.Rec q) {
        Store.Rec u = Store.get("users", q.s("userid"));
        return u == null ? "" : u.s("pic");
    }

    private static String subjectName(Store.Rec q) {
        Store.Rec s = Store.get("faqsubjects", q.s("subject"));
        return s == null ? "" : s.s("name");
    }

    /** The posted text for the page: escaped, but for the pictures the app put into it. */
    private static String text(String posted) {
        return Xml.esc(posted).replaceAll("&lt;img src=\"([^\"]*)\"&gt;", "<img src=\"$1\">");
    }

    private static <T> List<T> page(List<T> all, String cp) {
        int from = (Math.max(1, number(cp)) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

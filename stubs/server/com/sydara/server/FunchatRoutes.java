/*
 * Part of the server stand-in (see StubServer): fun chat. Posts in table "funchats" (userid,
 * content, time, tid the topic, type_data/smallpic/minipic the picture's names under
 * /uploadfiles/weibo/, fid the post forwarded and kid the original it quotes), comments in
 * "funchat_comments" (weiboid, userid, content, time, replyid, replyuid), the topics in "topics"
 * (seed). Each post or forward also adds an entry to the dynamics (DynamicsRoutes.record).
 */
package com.sydara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class FunchatRoutes {

    /** Posts a page: the feed takes a full page to mean that more may follow. */
    static final int PAGE = 10;

    static final String PIC_HOST = "http://res.media.example/uploadfiles/weibo/";

    private FunchatRoutes() {
    }

    static void register() {
        // The feeds by vtype: 2 the whole site, 1 the user's own and followed users' posts
        // (table "friends"), 3 the posts of topic id; cp is the page, from 1. Newest first.
        StubServer.route("/mcenter/weibo_t-vweibo.qxa", req -> {
            Store.Rec user = req.user();
            String vtype = req.p("vtype");
            List<Store.Rec> out = new ArrayList<Store.Rec>();
            for (Store.Rec post : newestFirst("funchats")) {
                String by = post.s("userid");
                boolean followed = user != null
                        && (by.equals(user.id()) || DynamicsRoutes.isFriend(user.id(), by));
                if ("2".equals(vtype) || "1".equals(vtype) && followed
                        || "3".equals(vtype) && post.s("tid").equals(req.p("id"))) {
                    out.add(post);
                }
            }
            int page = req.p("cp").isEmpty() ? 1 : Integer.parseInt(req.p("cp"));
            Xml xml = new Xml("weibo");
            for (int i = (page - 1) * PAGE; i < Math.min(out.size(), page * PAGE); i++) {
                row(xml, out.get(i));
            }
            return xml.toString();
        });
        // A new post with its topic and picture: 1 stored, 0 refused.
        StubServer.route("/mcenter/weibo_t-fweibo.qxa", req -> {
            Store.Rec user = req.user();
            if (user == null || req.p("content").isEmpty()) {
                return "0";
            }
            post(user, req.p("content")).with("tid", req.p("tid")).with("type_data", req.p("type_data"))
                    .with("smallpic", req.p("smallpic")).with("minipic", req.p("smallpic"));
            return "1";
        });
        // A forward of post fid, quoting its original (the post itself, or the one it quotes).
        StubServer.route("/mcenter/weibo_t-zweibo.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec forwarded = Store.get("funchats", req.p("fid"));
            if (user == null || forwarded == null || req.p("content").isEmpty()) {
                return "0";
            }
            String original = forwarded.s("kid").isEmpty() ? forwarded.id() : forwarded.s("kid");
            post(user, req.p("content")).with("fid", forwarded.id()).with("kid", original);
            return "1";
        });
        // A comment on post fid; commentid other than 0 answers that comment, whose writer is touser.
        StubServer.route("/mcenter/weibo_t-pweibo.qxa", req -> {
            Store.Rec user = req.user();
            if (user == null || Store.get("funchats", req.p("fid")) == null || req.p("content").isEmpty()) {
                return "0";
            }
            Store.add("funchat_comments", new Store.Rec().with("weiboid", req.p("fid"))
                    .with("userid", user.id()).with("content", req.p("content")).with("time", now())
                    .with("replyid", req.p("commentid")).with("replyuid", req.p("touser")));
            return "1";
        });
        // The comments on post fid, newest first.
        StubServer.route("/mcenter/weibo_t-vplweibo.qxa", req -> {
            Xml xml = new Xml("comments");
            for (Store.Rec c : newestFirst("funchat_comments")) {
                if (c.s("weiboid").equals(req.p("fid"))) {
                    Store.Rec by = Store.get("users", c.s("userid"));
                    xml.open("RowValue").el("comment_id", c.id()).el("user_id", c.s("userid"))
                            .el("name", by == null ? "" : by.s("truename"))
                            .el("reply_comment_id", c.s("replyid")).el("reply_uid", c.s("replyuid"))
                            .el("weibo_id", c.s("weiboid")).el("content", c.s("content"))
                            .el("ctime", c.s("time")).el("isdel", "0").close();
                }
            }
            return xml.toString();
        });
        // Deletes post fid for its author (the session's user): 1 deleted, 0 refused.
        StubServer.route("/mcenter/weibo_t-dweibo.qxa", req -> {
            Store.Rec user = req.user();
            Store.Rec post = Store.get("funchats", req.p("fid"));
            if (user == null || post == null || !post.s("userid").equals(user.id())) {
                return "0";
            }
            Store.remove("funchats", post.id());
            return "1";
        });
        // The topics (seed), each with the number of its posts.
        StubServer.route("/mcenter/weibo_t-vht.qxa", req -> {
            Xml xml = new Xml("topics");
            for (Store.Rec t : Store.table("topics")) {
                xml.open("RowValue").fields(t, "id", "title", "smalltitle", "recommend", "ctime")
                        .el("tcount", Store.all("funchats", "tid", t.id()).size()).close();
            }
            return xml.toString();
        });
        // An uploaded picture (file "pic"), kept under /uploadfiles/weibo/; its names there.
        StubServer.route("/mcenter/weibo_t-upimg.qxa", req -> {
            byte[] pic = req.files.get("pic");
            if (pic == null || pic.length == 0) {
                return null;
            }
            String folder = "uploadfiles/weibo/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
            String name = Store.savePicture(folder, pic).substring("/uploadfiles/weibo/".length());
            return new Xml("pic").el("sname", name).el("smallname", name).el("srcs", PIC_HOST).toString();
        });
    }

    /** Stores the user's new post, and its entry in the dynamics; returns the post. */
    private static Store.Rec post(Store.Rec user, String content) {
        DynamicsRoutes.record(user, "post", "59", content);
        return Store.add("funchats", new Store.Rec().with("userid", user.id()).with("content", content)
                .with("time", now()));
    }

    /** One post as GetFunchatListXmlHandler reads it, with the original it quotes (k_...). */
    private static void row(Xml xml, Store.Rec post) {
        Store.Rec by = Store.get("users", post.s("userid"));
        xml.open("RowValue").el("oid", post.id()).el("opcontent", post.s("content"))
                .el("op_time", post.s("time")).el("contact_id", post.s("userid"))
                .el("contact_name", by == null ? "" : by.s("truename"))
                .el("pic", by == null ? "" : by.s("pic"))
                .el("wcomment", Store.all("funchat_comments", "weiboid", post.id()).size())
                .el("transpond", Store.all("funchats", "fid", post.id()).size())
                .fields(post, "type_data", "smallpic", "minipic");
        if (!post.s("kid").isEmpty()) {
            Store.Rec k = Store.get("funchats", post.s("kid"));
            xml.el("k_oid", post.s("kid")).el("k_isdel", k == null ? "1" : "0");
            if (k != null) {
                Store.Rec kBy = Store.get("users", k.s("userid"));
                xml.el("k_userid", k.s("userid")).el("k_content", k.s("content"))
                        .el("k_conpic", k.s("type_data")).el("k_consmallpic", k.s("smallpic"))
                        .el("k_conminipic", k.s("minipic"))
                        .el("k_yname", kBy == null ? "" : kBy.s("truename"))
                        .el("k_ypic", kBy == null ? "" : kBy.s("pic")).el("k_ytime", k.s("time"))
                        .el("k_wcomment", Store.all("funchat_comments", "weiboid", k.id()).size())
                        .el("k_transpond", Store.all("funchats", "fid", k.id()).size());
            }
        }
        xml.close();
    }

    private static List<Store.Rec> newestFirst(String table) {
        List<Store.Rec> all;
        synchronized (Store.class) {
            all = new ArrayList<Store.Rec>(Store.table(table));
        }
        all.sort((a, b) -> Integer.parseInt(b.id()) - Integer.parseInt(a.id()));
        return all;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

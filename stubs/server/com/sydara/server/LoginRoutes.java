/*
 * Part of the server stand-in (see StubServer): registering, logging in (by account or by a bound
 * QQ open id), binding QQ, finding a password, logging out, and the update check.
 */
package com.sydara.server;

final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register() {
        // statu: 0 no such account, 1 wrong password, 10 logged in; attstatus: the user's set-up
        // step (0 grade, 10 identity, 1 student done, 11/12 teacher in or out of school).
        StubServer.route("/mcenter/login.qx", req -> {
            Store.Rec user = Store.find("users", "username", req.p("username"));
            return loginReply(req, user, req.p("password"));
        });
        // 1 the account exists, 2 refused, 10 registered; a student starts at the grade step (0),
        // a teacher at the identity step (10).
        StubServer.route("/mregister/reg.qxa", req -> {
            String account = req.p("useremail");
            if (Store.find("users", "username", account) != null) {
                return "1";
            }
            if (account.isEmpty() || req.p("upassword").isEmpty() || req.p("truename").isEmpty()) {
                return "2";
            }
            Store.add("users", new Store.Rec().with("username", account)
                    .with("password", req.p("upassword")).with("truename", req.p("truename"))
                    .with("usertype", req.p("usertype")).with("sex", "0")
                    .with("status", "10".equals(req.p("usertype")) ? "10" : "0"));
            return "10";
        });
        StubServer.route("/mcenter/lgout.qx", req -> {
            Store.sessions.remove(req.session);
            return "1";
        });
        // The user id bound to the open id, or 0.
        StubServer.route("/mcenter/qqlg.qxa", req -> {
            Store.Rec user = Store.find("users", "openid", req.p("OpenID"));
            return user == null ? "0" : user.id();
        });
        StubServer.route("/mcenter/qlg.qx", req -> loginReply(req,
                Store.find("users", "openid", req.p("OpenID")), null));
        // 10 bound, 0 no such account or a wrong password.
        StubServer.route("/mcenter/lead_t-b.qxa", req -> {
            Store.Rec user = Store.find("users", "username", req.p("userName"));
            if (user == null || !user.s("password").equals(req.p("passWord"))) {
                return "0";
            }
            user.put("openid", req.p("OpenID"));
            return "10";
        });
        // 10 created and bound, 1 the account exists; the QQ user starts at the identity step.
        StubServer.route("/mcenter/lead_t-c.qxa", req -> {
            if (req.p("userName").isEmpty() || req.p("passWord").isEmpty()) {
                return "2";
            }
            if (Store.find("users", "username", req.p("userName")) != null) {
                return "1";
            }
            Store.add("users", new Store.Rec().with("username", req.p("userName"))
                    .with("password", req.p("passWord")).with("truename", req.p("authnickname"))
                    .with("pic", req.p("authfigureurl")).with("openid", req.p("OpenID"))
                    .with("sex", "0").with("status", "0"));
            return "10";
        });
        // Finding a password by the account's e-mail: 2 it exists (else 1); then 1 when the mail
        // with a new password is sent (kept in the table "mails").
        StubServer.route("/reg/check_t-vl.qxa", req ->
                Store.find("users", "email", req.p("loginname")) == null ? "1" : "2");
        StubServer.route("/reg/getp.qxa", req -> {
            Store.Rec user = Store.find("users", "email", req.p("loginname"));
            if (user == null) {
                return "0";
            }
            Store.add("mails", new Store.Rec().with("to", user.s("email"))
                    .with("userid", user.id()));
            return "1";
        });
        StubServer.route("/download/android_update.xml", req -> {
            Store.Rec v = Store.get("version", "1");
            return new Xml("update").open("android").el("version", v.s("version"))
                    .el("versionName", v.s("versionName")).el("downurl", v.s("downurl"))
                    .el("content", v.s("content")).toString();
        });
    }

    /** The login reply: statu 0 no account, 1 wrong password, 10 logged in with the user's data. */
    private static String loginReply(Request req, Store.Rec user, String password) {
        Xml xml = new Xml("login");
        if (user == null) {
            return xml.el("statu", "0").toString();
        }
        if (password != null && !user.s("password").equals(password)) {
            return xml.el("statu", "1").toString();
        }
        req.login(user);
        return xml.el("statu", "10").el("userid", user.id()).el("classid", user.s("classid"))
                .el("attstatus", user.s("status")).el("username", user.s("username"))
                .el("truename", user.s("truename")).el("sex", user.s("sex")).toString();
    }
}

/*
 * Part of the server stand-in (see StubServer): logging in and out, and the update check.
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
            Xml xml = new Xml("login");
            if (user == null) {
                return xml.el("statu", "0").toString();
            }
            if (!user.s("password").equals(req.p("password"))) {
                return xml.el("statu", "1").toString();
            }
            req.login(user);
            return xml.el("statu", "10").el("userid", user.id()).el("classid", user.s("classid"))
                    .el("attstatus", user.s("status")).el("username", user.s("username"))
                    .el("truename", user.s("truename")).el("sex", user.s("sex")).toString();
        });
        StubServer.route("/download/android_update.xml", req -> {
            Store.Rec v = Store.get("version", "1");
            return new Xml("update").open("android").el("version", v.s("version"))
                    .el("versionName", v.s("versionName")).el("downurl", v.s("downurl"))
                    .el("content", v.s("content")).toString();
        });
    }
}

/*
 * Part of the server stand-in (see StubServer): one request's path, form values, uploaded files
 * and session.
 */
package com.sydara.server;

import java.util.HashMap;
import java.util.Map;

public final class Request {
    public String path;
    public String host;
    /** The session id the client sent, or null. */
    public String session;
    /** The new session id that the reply sets as its cookie (after a login), or null. */
    public String cookie;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** The form value, or "" when it was not sent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The user the request is made for: its userid value, else its session's user; or null. */
    public Store.Rec user() {
        Store.Rec u = Store.get("users", p("userid"));
        if (u == null && session != null) {
            u = Store.get("users", Store.sessions.get(session));
        }
        return u;
    }

    /** Starts a session for the user; the reply sets its cookie. */
    public void login(Store.Rec user) {
        cookie = Store.newId("session");
        Store.sessions.put(cookie, user.id());
    }
}

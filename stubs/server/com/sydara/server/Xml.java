/*
 * Part of the server stand-in (see StubServer): builds the XML replies.
 */
package com.sydara.server;

public final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    private final java.util.ArrayDeque<String> open = new java.util.ArrayDeque<String>();

    public Xml(String root) {
        open(root);
    }

    public Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        open.push(tag);
        return this;
    }

    public Xml close() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    /** One element holding the text. */
    public Xml el(String tag, Object text) {
        sb.append('<').append(tag).append('>').append(esc(String.valueOf(text == null ? "" : text)))
                .append("</").append(tag).append('>');
        return this;
    }

    /** Elements named like the fields, with the record's values. */
    public Xml fields(Store.Rec rec, String... fields) {
        for (String f : fields) {
            el(f, rec.s(f));
        }
        return this;
    }

    @Override
    public String toString() {
        while (!open.isEmpty()) {
            close();
        }
        return sb.toString();
    }

    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

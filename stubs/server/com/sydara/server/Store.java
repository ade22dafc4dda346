/*
 * Part of the server stand-in (see StubServer): the in-memory store. Named tables of records
 * (string fields, each with an "id"), loaded first from the seed data file seed.xml and then
 * changed by what the app posts; uploaded pictures by path.
 */
package com.sydara.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public final class Store {

    /** One record: field name to value. */
    public static final class Rec extends LinkedHashMap<String, String> {
        public String id() {
            return get("id");
        }

        /** The field's value, or "" when unset. */
        public String s(String field) {
            String v = get(field);
            return v == null ? "" : v;
        }

        public Rec with(String field, String value) {
            put(field, value);
            return this;
        }
    }

    private static final Map<String, List<Rec>> TABLES = new HashMap<String, List<Rec>>();
    private static final Map<String, Integer> IDS = new HashMap<String, Integer>();
    private static final Map<String, byte[]> PICTURES = new HashMap<String, byte[]>();
    static final Map<String, String> sessions =
            java.util.Collections.synchronizedMap(new HashMap<String, String>());

    static {
        try {
            InputStream in = Store.class.getResourceAsStream("/seed.xml");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement();
            NodeList tables = root.getElementsByTagName("table");
            for (int t = 0; t < tables.getLength(); t++) {
                Element table = (Element) tables.item(t);
                NodeList rows = table.getElementsByTagName("row");
                for (int r = 0; r < rows.getLength(); r++) {
                    Rec rec = new Rec();
                    NamedNodeMap attrs = rows.item(r).getAttributes();
                    for (int a = 0; a < attrs.getLength(); a++) {
                        rec.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
                    }
                    add(table.getAttribute("name"), rec);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.xml", e);
        }
    }

    private Store() {
    }

    public static synchronized List<Rec> table(String name) {
        List<Rec> t = TABLES.get(name);
        if (t == null) {
            t = new ArrayList<Rec>();
            TABLES.put(name, t);
        }
        return t;
    }

    /** A new id for the table, above every id it holds. */
    public static synchronized String newId(String table) {
        Integer last = IDS.get(table);
        int next = last == null ? 1 : last + 1;
        IDS.put(table, next);
        return String.valueOf(next);
    }

    /** Adds the record, giving it a new id when it has none; returns it. */
    public static synchronized Rec add(String table, Rec rec) {
        if (rec.id() == null) {
            rec.put("id", newId(table));
        } else {
            try {
                int id = Integer.parseInt(rec.id());
                Integer last = IDS.get(table);
                if (last == null || last < id) {
                    IDS.put(table, id);
                }
            } catch (NumberFormatException e) {
                // ids that are not numbers don't move the counter
            }
        }
        table(table).add(rec);
        return rec;
    }

    public static synchronized Rec get(String table, String id) {
        return find(table, "id", id);
    }

    /** The first record whose field has the value, or null. */
    public static synchronized Rec find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (Rec r : table(table)) {
            if (value.equals(r.get(field))) {
                return r;
            }
        }
        return null;
    }

    /** The records whose field has the value, in the table's order. */
    public static synchronized List<Rec> all(String table, String field, String value) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : table(table)) {
            if (value != null && value.equals(r.get(field))) {
                out.add(r);
            }
        }
        return out;
    }

    public static synchronized boolean remove(String table, String id) {
        return table(table).remove(get(table, id));
    }

    /** Stores an uploaded picture under a new path on the picture host and returns the path. */
    public static synchronized String savePicture(String folder, byte[] bytes) {
        String path = "/" + folder + "/" + newId("picture") + ".jpg";
        PICTURES.put(path, bytes);
        return path;
    }

    /** Stores an uploaded picture under the path on the picture host that the app asks for. */
    public static synchronized void putPicture(String path, byte[] bytes) {
        PICTURES.put(path, bytes);
    }

    /**
     * The picture at the path: an uploaded one, or for any other picture path a plain placeholder,
     * one solid colour worked out from the path, so that pictures can be told apart.
     */
    static synchronized byte[] picture(String path) throws IOException {
        byte[] bytes = PICTURES.get(path);
        if (bytes != null || !path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            return bytes;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // Hue, saturation and brightness from the whole hash: the parts of one drawing differ.
        int hash = path.hashCode();
        int rgb = Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.4f + ((hash >>> 16) & 0xff) / 512f,
                0.5f + ((hash >>> 24) & 0xff) / 512f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

/* Part of the hotel server stand-in: the endpoints of hotel information: profile, gallery, facilities, contacts, nearby places, events, promos, comments. */
package com.jalvotra.hotel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class InfoApi {

    static void register(final HotelServer server) {
        server.endpoint("getdetailhotel", r -> HotelServer.success(server.data().getJSONObject("hotel_profile").toString()));
        server.endpoint("getgallery", r -> HotelServer.success(withImages(server, server.data().getJSONArray("gallery"), "gbr_gallery")));
        server.endpoint("inhotelgetfasilitashotel", r -> HotelServer.success(withImages(server, server.data().getJSONArray("facilities"), "gbr_fasilitas")));
        server.endpoint("inhotelgetkontak", r -> HotelServer.success(server.data().getJSONArray("contacts")));
        server.endpoint("inhotelgetevent", r -> HotelServer.success(withImages(server, server.data().getJSONArray("events"), "gbr_event")));
        server.endpoint("inhotelgetrecommendedarea", r -> {
            // one array per kind of place, in the order the kinds first appear
            Map<String, JSONArray> kinds = new LinkedHashMap<String, JSONArray>();
            JSONArray places = withImages(server, server.data().getJSONArray("nearby_places"), "gbr_lokasi");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String kind = place.getString("jenis_lokasi");
                if (!kinds.containsKey(kind)) kinds.put(kind, new JSONArray());
                kinds.get(kind).put(place);
            }
            JSONArray msg = new JSONArray();
            for (JSONArray kind : kinds.values()) msg.put(kind);
            return HotelServer.success(msg);
        });

        // getpromo: every promo; getpromo/<kind>: the promos of that kind (fnb, meeting, room)
        HotelServer.Endpoint promos = r -> {
            String kind = r.path().endsWith("/getpromo") ? null : r.pathTail();
            JSONArray all = withImages(server, server.data().getJSONArray("promos"), "gbr_promo");
            JSONArray msg = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (kind == null || kind.equals(all.getJSONObject(i).getString("jenis_promo"))) msg.put(all.get(i));
            }
            return HotelServer.success(msg);
        };
        server.endpoint("getpromo", promos);
        server.endpoint("getpromo/*", promos);
        server.endpoint("getpopuppromo", r -> {
            JSONArray all = withImages(server, server.data().getJSONArray("promos"), "gbr_promo");
            JSONArray msg = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optBoolean("popup")) msg.put(all.get(i));
            }
            return HotelServer.success(msg);
        });

        server.endpoint("getcomment", r -> {
            int limit = Integer.parseInt(r.param("limit"));
            int offset = Integer.parseInt(r.param("offset"));
            JSONArray comments = server.table("comments");
            JSONArray msg = new JSONArray();
            synchronized (comments) {
                // newest first
                for (int i = comments.length() - 1 - offset; i >= 0 && msg.length() < limit; i--) {
                    JSONObject comment = comments.getJSONObject(i);
                    JSONObject member = member(server, "id_member", comment.getString("id_member"));
                    String foto = member == null ? "" : member.optString("foto_member");
                    msg.put(new JSONObject()
                            .put("nama_member", member == null ? "" : member.getString("nama_member"))
                            .put("tgl_komentar", comment.getString("tgl_komentar"))
                            .put("isi_komentar", comment.getString("isi_komentar"))
                            .put("foto_member", foto.isEmpty() ? "" : image(server, foto)));
                }
            }
            return HotelServer.success(msg);
        });
        server.endpoint("postcomment", r -> {
            if (member(server, "id_member", r.param("idm")) == null) return HotelServer.failed("Please log in before writing a comment");
            JSONArray comments = server.table("comments");
            synchronized (comments) {
                comments.put(new JSONObject()
                        .put("id_komentar", String.valueOf(comments.length() + 1))
                        .put("id_member", r.param("idm"))
                        .put("tgl_komentar", new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()))
                        .put("isi_komentar", r.param("komentar"))
                        .put("platform", r.param("platform")));
            }
            return HotelServer.success("Thank you, your comment has been posted");
        });

        // the comment screen's own login and registration: "time" = Base64 of email:password[:name]
        server.endpoint("mlg", r -> {
            String[] parts = new String(Base64.getUrlDecoder().decode(r.param("time")), "UTF-8").split(":", 2);
            JSONObject member = member(server, "email_member", parts[0]);
            if (member == null || parts.length < 2 || !member.getString("password").equals(parts[1])) {
                return HotelServer.failed("Wrong e-mail or password");
            }
            return HotelServer.success(signedIn(member));
        });
        server.endpoint("mrg", r -> {
            String[] parts = new String(Base64.getUrlDecoder().decode(r.param("time")), "UTF-8").split(":", 3);
            if (parts.length < 3) return HotelServer.failed("Registration data is incomplete");
            JSONArray members = server.table("members");
            JSONObject member;
            synchronized (members) {
                if (member(server, "email_member", parts[0]) != null) return HotelServer.failed("E-mail is already registered");
                int id = 0;
                for (int i = 0; i < members.length(); i++) id = Math.max(id, members.getJSONObject(i).getInt("id_member"));
                member = new JSONObject().put("id_member", String.valueOf(id + 1)).put("nama_member", parts[2])
                        .put("email_member", parts[0]).put("password", parts[1]).put("notelp_member", "")
                        .put("gender_member", "").put("kota_member", "").put("poin_member", "0").put("level_member", "member")
                        .put("no_anggota", "").put("no_kartu", "").put("foto_member", "").put("account", "email");
                members.put(member);
            }
            return HotelServer.success(signedIn(member));
        });

        // the review page: the hotel's name and its guests' comments, as HTML
        server.endpoint("webviewreview/*", r -> {
            StringBuilder html = new StringBuilder("<html><body><h2>")
                    .append(escape(server.data().getJSONObject("hotel_profile").getString("nama_hotel"))).append("</h2>");
            JSONArray comments = server.table("comments");
            synchronized (comments) {
                for (int i = comments.length() - 1; i >= 0; i--) {
                    JSONObject comment = comments.getJSONObject(i);
                    JSONObject member = member(server, "id_member", comment.getString("id_member"));
                    html.append("<p><b>").append(escape(member == null ? "" : member.getString("nama_member"))).append("</b> ")
                            .append(escape(comment.getString("tgl_komentar"))).append("<br>")
                            .append(escape(comment.getString("isi_komentar"))).append("</p>");
                }
            }
            return HotelServer.success(html.append("</body></html>").toString());
        });
    }

    private static JSONObject signedIn(JSONObject member) throws Exception {
        return new JSONObject().put("id_member", member.getString("id_member"))
                .put("nama_member", member.getString("nama_member")).put("email_member", member.getString("email_member"));
    }

    private static JSONObject member(HotelServer server, String field, String value) throws Exception {
        JSONArray members = server.table("members");
        synchronized (members) {
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).optString(field).equalsIgnoreCase(String.valueOf(value))) return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** A copy of the rows with the image field turned into the server's URL of that image. */
    private static JSONArray withImages(HotelServer server, JSONArray rows, String field) throws Exception {
        JSONArray copy = new JSONArray(rows.toString());
        for (int i = 0; i < copy.length(); i++) {
            copy.getJSONObject(i).put(field, image(server, copy.getJSONObject(i).getString(field)));
        }
        return copy;
    }

    private static String image(HotelServer server, String name) {
        return server.baseUrl() + HotelServer.IMAGE_PATH + name;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

/* Part of the hotel server stand-in: the endpoints of members, login, registration, profile and loyalty card. */
package com.jalvotra.hotel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;

final class MemberApi {

    static void register(final HotelServer server) {
        // login with e-mail and password, or with a Facebook/Google account (found, or made on first use)
        server.endpoint("mblg", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject in = request.data();
                if (in.has("account")) return social(server, request, in);
                JSONObject member = find(server, "email_member", in.optString("username"));
                if (member == null) return HotelServer.failed("E-mail is not registered");
                if (!password(member, in.optString("password"))) return HotelServer.failed("Wrong password");
                return HotelServer.success(request.encrypt(reply(server, member, "login")));
            }
        });
        // registration with the form, or with a Facebook/Google account
        server.endpoint("mbreg", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject in = request.data();
                if (in.has("account")) return social(server, request, in);
                if (find(server, "email_member", in.optString("email")) != null) return HotelServer.failed("E-mail is already registered");
                JSONObject member = create(server, in.optString("nama"), in.optString("email"), "email");
                member.put("notelp_member", in.optString("notelp"));
                member.put("gender_member", in.optString("gender"));
                member.put("kota_member", in.optString("kota"));
                member.put("tgl_lahir", in.optString("tgl_lahir"));
                member.put("password", in.optString("pass"));
                return HotelServer.success(request.encrypt(reply(server, member, "new")));
            }
        });
        server.endpoint("forgotpass", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String email = request.data().optString("email");
                if (find(server, "email_member", email) == null) return HotelServer.failed("E-mail is not registered");
                return HotelServer.success("A link to reset your password has been sent to " + email);
            }
        });
        server.endpoint("updateprofile", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject in = request.data();
                JSONObject member = find(server, "id_member", in.optString("id_member"));
                if (member == null) return HotelServer.failed("Member not found");
                if (!password(member, in.optString("oldpass"))) return HotelServer.failed("Wrong password");
                JSONObject holder = find(server, "email_member", in.optString("email"));
                if (holder != null && holder != member) return HotelServer.failed("E-mail is already registered");
                String newpass = in.optString("newpass");
                if (!newpass.isEmpty() && !newpass.equals(in.optString("confpass"))) return HotelServer.failed("New password does not match");
                String pict = in.optString("pict");
                if (!pict.isEmpty()) {
                    if (!pict.matches("data:image/\\w+;base64,[-_A-Za-z0-9+/=]+")) return HotelServer.failed("The photo is not a picture");
                    byte[] image = Base64.getDecoder().decode(pict.substring(pict.indexOf(',') + 1).replace('-', '+').replace('_', '/'));
                    String ext = pict.substring(11, pict.indexOf(';'));
                    member.put("foto_member", "member/" + member.getString("id_member") + "-" + image.length + "." + ext);
                    server.upload(HotelServer.IMAGE_PATH + member.getString("foto_member"), image);
                }
                if (!newpass.isEmpty()) member.put("password", newpass);
                member.put("nama_member", in.optString("nama"));
                member.put("email_member", in.optString("email"));
                member.put("notelp_member", in.optString("notelp"));
                member.put("kota_member", in.optString("kota"));
                member.put("gender_member", in.optString("gender"));
                JSONObject out = reply(server, member, "old");
                out.put("no_anggota", member.getString("no_anggota"));
                out.put("info", newpass.isEmpty() ? "Your profile has been updated" : "Your profile and password have been updated");
                return HotelServer.success(request.encrypt(out));
            }
        });
        // the loyalty card's login: card number, member number or e-mail, with the password, in plain form fields
        server.endpoint("domemberlogin", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String uname = request.param("uname");
                JSONObject member = find(server, "no_kartu", uname);
                if (member == null) member = find(server, "no_anggota", uname);
                if (member == null) member = find(server, "email_member", uname);
                if (member == null || !password(member, request.param("upass"))) {
                    return HotelServer.failed("Wrong card number or password");
                }
                JSONObject card = new JSONObject();
                for (String key : new String[]{"no_kartu", "no_anggota", "nama_member", "poin_member", "level_member"}) {
                    card.put(key, member.getString(key));
                }
                return HotelServer.success(card.toString());
            }
        });
    }

    private static Object social(HotelServer server, Request request, JSONObject in) throws Exception {
        String email = in.optString("email");
        if (email.isEmpty()) return HotelServer.failed("The account has no e-mail");
        JSONObject member = find(server, "email_member", email);
        String status = "old";
        if (member == null) {
            member = create(server, in.optString("nama"), email, in.optString("account"));
            // the server gives a new social member a password and mails it; having no mail, it prints the mail
            member.put("password", UUID.randomUUID().toString().substring(0, 8));
            System.out.println("Mail to " + email + ": you are a member now; your password is " + member.getString("password"));
            status = "new";
        }
        return HotelServer.success(request.encrypt(reply(server, member, status)));
    }

    /** Whether the given password is the member's; an empty or missing one never is. */
    private static boolean password(JSONObject member, String given) throws Exception {
        return given != null && !given.isEmpty() && member.getString("password").equals(given);
    }

    static JSONObject find(HotelServer server, String field, String value) throws Exception {
        if (value == null) return null;
        JSONArray members = server.table("members");
        synchronized (members) {
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (member.optString(field).equalsIgnoreCase(value.trim())) return member;
            }
        }
        return null;
    }

    private static JSONObject create(HotelServer server, String nama, String email, String account) throws Exception {
        JSONArray members = server.table("members");
        synchronized (members) {
            int id = 0;
            for (int i = 0; i < members.length(); i++) id = Math.max(id, members.getJSONObject(i).getInt("id_member"));
            id++;
            JSONObject member = new JSONObject();
            member.put("id_member", String.valueOf(id));
            member.put("nama_member", nama);
            member.put("email_member", email);
            member.put("password", "");
            member.put("notelp_member", "");
            member.put("gender_member", "");
            member.put("kota_member", "");
            member.put("poin_member", "0");
            member.put("level_member", "member");
            member.put("no_anggota", String.format("JLV%04d", id));
            member.put("no_kartu", String.format("5001%012d", id));
            member.put("foto_member", "");
            member.put("account", account);
            members.put(member);
            return member;
        }
    }

    /** The member as the app takes it in; the photo as a full address of the server's images. */
    private static JSONObject reply(HotelServer server, JSONObject member, String status) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id_member", "nama_member", "email_member", "notelp_member", "gender_member",
                "kota_member", "poin_member", "level_member", "no_kartu"}) {
            out.put(key, member.getString(key));
        }
        String foto = member.getString("foto_member");
        out.put("foto_member", foto.isEmpty() ? "" : server.baseUrl() + HotelServer.IMAGE_PATH + foto);
        out.put("status", status);
        return out;
    }
}

/* Part of the hotel server stand-in: the endpoints of home, check-in codes, inbox and chat. */
package com.jalvotra.hotel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class InHotelApi {

    static void register(final HotelServer server) {
        server.endpoint("inhotelgetinfo", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                return HotelServer.success(withImages(server, server.table("info_inhotel"), "gbr_info"));
            }
        });
        server.endpoint("getinbox", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String member = request.data().optString("id_member");
                JSONArray list = new JSONArray();
                for (JSONObject row : rows(server.table("inbox"), "id_member", member)) {
                    JSONObject item = new JSONObject();
                    for (String field : new String[]{"id_inbox", "subjek_inbox", "tgl_inbox", "status_inbox"}) {
                        item.put(field, row.get(field));
                    }
                    list.put(item);
                }
                return HotelServer.success(request.encrypt(list));
            }
        });
        server.endpoint("getinboxdetail", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject data = request.data();
                for (JSONObject row : rows(server.table("inbox"), "id_member", data.optString("id_member"))) {
                    if (row.getString("id_inbox").equals(data.optString("id_inbox"))) {
                        row.put("status_inbox", "sudah dibaca");
                        return HotelServer.success(request.encrypt(new JSONObject().put("isi_pesan", row.getString("isi_pesan"))));
                    }
                }
                return HotelServer.failed("Pesan tidak ditemukan");
            }
        });
        server.endpoint("validcheckincode", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject data = request.data();
                JSONObject code = checkinCode(server, data);
                if (code == null) return refusal(server, data);
                if (!data.optString("device_token").isEmpty()) code.put("device_token", data.getString("device_token"));
                JSONObject member = rows(server.table("members"), "id_member", data.getString("id_member")).get(0);
                return HotelServer.success(request.encrypt(new JSONObject()
                        .put("code", code.getString("checkin_code"))
                        .put("status_code", code.getString("status_code"))
                        .put("nama_member", member.getString("nama_member"))
                        .put("no_kamar", code.getString("no_kamar"))));
            }
        });
        server.endpoint("chatget", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject data = request.data();
                JSONObject code = checkinCode(server, data);
                if (code == null) return refusal(server, data);
                List<JSONObject> thread = rows(server.table("chats"), "checkin_code", code.getString("checkin_code"));
                int limit = data.optInt("limit", thread.size());
                JSONArray list = new JSONArray();
                for (JSONObject row : thread.subList(Math.max(0, thread.size() - limit), thread.size())) list.put(row);
                return HotelServer.success(request.encrypt(list));
            }
        });
        server.endpoint("chatsend", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject data = request.data();
                JSONObject code = checkinCode(server, data);
                if (code == null) return refusal(server, data);
                JSONArray chats = server.table("chats");
                JSONObject member = rows(server.table("members"), "id_member", data.getString("id_member")).get(0);
                String id;
                synchronized (server) {
                    id = String.valueOf(chats.length() + 1);
                    chats.put(new JSONObject().put("id_chat", id).put("checkin_code", code.getString("checkin_code"))
                            .put("message", data.getString("message")).put("chat_date", data.getString("timestamp"))
                            .put("sender_type", "member").put("sender_name", member.getString("nama_member")));
                }
                return HotelServer.success(new JSONObject().put("id_chat", id));
            }
        });
    }

    /** The member's check-in code named in the request, if the member is staying on it. */
    private static JSONObject checkinCode(HotelServer server, JSONObject data) throws Exception {
        for (JSONObject row : rows(server.table("checkin_codes"), "checkin_code", data.optString("checkin_code"))) {
            if (row.getString("id_member").equals(data.optString("id_member")) && row.getString("status_code").equals("in used")) return row;
        }
        return null;
    }

    private static JSONObject refusal(HotelServer server, JSONObject data) throws Exception {
        for (JSONObject row : rows(server.table("checkin_codes"), "checkin_code", data.optString("checkin_code"))) {
            if (row.getString("id_member").equals(data.optString("id_member"))) return HotelServer.failed("Kode check in sudah tidak berlaku");
        }
        return HotelServer.failed("Kode check in tidak valid");
    }

    private static List<JSONObject> rows(JSONArray table, String field, String value) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).optString(field).equals(value)) rows.add(table.getJSONObject(i));
        }
        return rows;
    }

    /** The rows with their image names made into URLs of the server's images. */
    private static JSONArray withImages(HotelServer server, JSONArray rows, String field) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            row.put(field, server.baseUrl() + HotelServer.IMAGE_PATH + row.getString(field));
            list.put(row);
        }
        return list;
    }
}

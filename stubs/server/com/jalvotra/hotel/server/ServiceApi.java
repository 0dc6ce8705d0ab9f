/* Part of the hotel server stand-in: the endpoints of in-room services and breakfast vouchers. */
package com.jalvotra.hotel.server;

import com.jalvotra.hotel.util.DataEncryption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

final class ServiceApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final HotelServer server) {
        // the services in stock; the member's request comes encrypted in "token"
        server.endpoint("cekservice", r -> {
            String plain = DataEncryption.parseData(r.param("token"), server.keyid(), Request.keyBase64(server.keyid()));
            if (plain == null || !new JSONObject(plain).has("datetime")) return HotelServer.failed("Invalid token");
            JSONArray services = server.data().getJSONArray("services");
            JSONArray msg = new JSONArray();
            for (int i = 0; i < services.length(); i++) {
                JSONObject s = services.getJSONObject(i);
                if (s.getInt("stock") < 1) continue;
                JSONArray images = new JSONArray();
                for (int j = 0; j < s.getJSONArray("gbr_service").length(); j++) {
                    images.put(server.baseUrl() + HotelServer.IMAGE_PATH + s.getJSONArray("gbr_service").getString(j));
                }
                msg.put(new JSONObject().put("id_service", s.getString("id_service")).put("nama_service", s.getString("nama_service"))
                        .put("desk_jenis", s.getString("desk_jenis")).put("harga_service", s.getString("harga_service"))
                        .put("satuan_service", s.getString("satuan_service")).put("max_qty", String.valueOf(s.getInt("stock")))
                        .put("gbr_service", images));
            }
            return HotelServer.success(msg);
        });
        server.endpoint("getbreakfastkuota", r -> {
            JSONObject kuota = kuota(server, r.data());
            if (kuota == null) return HotelServer.failed("Kode check in tidak valid");
            return HotelServer.success(r.encrypt(new JSONObject().put("jml_breakfast", String.valueOf(kuota.getInt("jml_breakfast")))));
        });
        // a token for some of the remaining breakfasts; its one-time code goes to the restaurant (kept in the store)
        server.endpoint("gettokenbreakfast", r -> {
            JSONObject data = r.data();
            JSONObject kuota = kuota(server, data);
            if (kuota == null) return HotelServer.failed("Kode check in tidak valid");
            int jml;
            try {
                jml = Integer.parseInt(data.optString("jml_req_breakfast"));
            } catch (NumberFormatException e) {
                jml = 0;
            }
            if (jml < 1 || jml > kuota.getInt("jml_breakfast")) return HotelServer.failed("Kuota breakfast tidak cukup");
            String token = UUID.randomUUID().toString();
            synchronized (server) {
                server.table("breakfast_tokens").put(new JSONObject().put("breakfast_token", token)
                        .put("id_member", kuota.getString("id_member")).put("checkin_code", kuota.getString("checkin_code"))
                        .put("jml_breakfast", jml).put("otp", String.format("%06d", RANDOM.nextInt(1000000))).put("used", false));
            }
            return HotelServer.success(r.encrypt(new JSONObject().put("breakfast_token", token)));
        });
        server.endpoint("postbreakfast", r -> {
            JSONObject data = r.data();
            JSONObject kuota = kuota(server, data);
            if (kuota == null) return HotelServer.failed("Kode check in tidak valid");
            synchronized (server) {
                JSONArray tokens = server.table("breakfast_tokens");
                for (int i = 0; i < tokens.length(); i++) {
                    JSONObject t = tokens.getJSONObject(i);
                    if (!t.getString("breakfast_token").equals(data.optString("breakfast_token"))
                            || !t.getString("checkin_code").equals(kuota.getString("checkin_code"))) continue;
                    if (!t.getString("otp").equals(data.optString("otp"))) return HotelServer.failed("Kode OTP salah");
                    if (t.getBoolean("used")) return HotelServer.failed("Kode OTP sudah digunakan");
                    int jml = t.getInt("jml_breakfast");
                    if (jml > kuota.getInt("jml_breakfast")) return HotelServer.failed("Kuota breakfast tidak cukup");
                    t.put("used", true);
                    kuota.put("jml_breakfast", kuota.getInt("jml_breakfast") - jml);
                    return HotelServer.success(r.encrypt(new JSONObject().put("info", jml + " breakfast voucher(s) for room "
                            + kuota.getString("no_kamar") + " redeemed. Enjoy your meal!")));
                }
            }
            return HotelServer.failed("Token breakfast tidak valid");
        });
    }

    /** The breakfast quota of the member's check-in named in the request. */
    private static JSONObject kuota(HotelServer server, JSONObject data) throws Exception {
        JSONArray table = server.table("breakfast_kuota");
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.getString("id_member").equals(data.optString("id_member"))
                    && row.getString("checkin_code").equals(data.optString("checkin_code"))) return row;
        }
        return null;
    }
}

/* Part of the hotel server stand-in: the endpoints of rooms, availability, vouchers and bookings. */
package com.jalvotra.hotel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

final class BookingApi {
    static final DateTimeFormatter TGL = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(final HotelServer server) {
        // getroom/room|slideall (room types), getroom/meeting, getroom/fnb; "tersedia" = rooms free tonight
        server.endpoint("getroom/*", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String kind = request.pathTail();
                String kategori = kind.equals("slideall") ? "room" : kind;
                LocalDate today = LocalDate.now();
                JSONArray list = new JSONArray();
                JSONArray rooms = server.data().getJSONArray("jenis_kamar");
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject room = rooms.getJSONObject(i);
                    if (!room.getString("kategori").equals(kategori)) continue;
                    list.put(new JSONObject().put("kode_jenis", room.getString("kode_jenis"))
                            .put("nama_jenis", room.getString("nama_jenis"))
                            .put("gbr_utama", room.getString("gbr_utama"))
                            .put("deskripsi_jenis", room.getString("deskripsi_jenis"))
                            .put("today_disc", String.valueOf(room.getInt("diskon")))
                            .put("today_after", hargaMalam(room, today))
                            .put("tersedia", String.valueOf(sisa(server, room, today, today.plusDays(1)))));
                }
                if (list.length() == 0 && !kategori.matches("room|meeting|fnb")) return HotelServer.failed("Unknown category " + kind);
                return HotelServer.success(list);
            }
        });

        server.endpoint("getdetailroom", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject room = room(server, request.param("kodejenis"));
                if (room == null) return HotelServer.failed("Room type not found");
                JSONArray gambar = new JSONArray();
                for (int i = 0; i < room.getJSONArray("gambar").length(); i++) {
                    gambar.put(server.baseUrl() + HotelServer.IMAGE_PATH + "kamar/" + room.getJSONArray("gambar").getString(i));
                }
                JSONObject detail = new JSONObject().put("kode_jenis", room.getString("kode_jenis"))
                        .put("nama_jenis", room.getString("nama_jenis")).put("deskripsi_jenis", room.getString("deskripsi_jenis"));
                return HotelServer.success(new JSONObject().put("detail", detail)
                        .put("fasilitas", room.getJSONArray("fasilitas")).put("listgambar", gambar));
            }
        });

        // the room types free for the whole stay and the guests (or only the given type), with the price of each night
        server.endpoint("cekroom", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String kodejenis = request.param("kodejenis") == null ? "" : request.param("kodejenis");
                String salah = cekTanggal(request.param("tglcekin"), request.param("tglcekout"));
                if (salah != null) return HotelServer.failed(salah);
                LocalDate cekin = LocalDate.parse(request.param("tglcekin"), TGL);
                LocalDate cekout = LocalDate.parse(request.param("tglcekout"), TGL);
                String jmlperson = request.param("jmlperson");
                int tamu = jmlperson == null || jmlperson.isEmpty() ? 0 : Integer.parseInt(jmlperson);
                JSONArray list = new JSONArray();
                JSONArray rooms = server.data().getJSONArray("jenis_kamar");
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject room = rooms.getJSONObject(i);
                    if (!room.getString("kategori").equals("room")) continue;
                    if (!kodejenis.isEmpty() && !room.getString("kode_jenis").equals(kodejenis)) continue;
                    int sisa = sisa(server, room, cekin, cekout);
                    if (sisa == 0 || sisa * room.getInt("max_person") < tamu) continue;
                    list.put(new JSONObject().put("kode_jenis", room.getString("kode_jenis"))
                            .put("nama_jenis", room.getString("nama_jenis")).put("gbr_utama", room.getString("gbr_utama"))
                            .put("sisa_kamar", String.valueOf(sisa)).put("listharga", listHarga(room, cekin, cekout)));
                }
                if (list.length() == 0) {
                    JSONObject room = room(server, kodejenis);
                    return HotelServer.failed((room == null ? "No room is" : room.getString("nama_jenis") + " is not") + " available for "
                            + request.param("tglcekin") + " - " + request.param("tglcekout") + " and " + tamu + " guest(s)");
                }
                return HotelServer.success(list);
            }
        });

        // a voucher (valid on the check-in date), a member's card (the member's own booking) or a member's referral code (someone else's)
        server.endpoint("cekvoucher", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String kode = request.param("kodevoucher");
                JSONObject reply = new JSONObject().put("isvalid", "false");
                JSONArray vouchers = server.data().getJSONArray("voucher_diskon");
                for (int i = 0; i < vouchers.length(); i++) {
                    JSONObject v = vouchers.getJSONObject(i);
                    if (!v.getString("kode_voucher").equalsIgnoreCase(kode)) continue;
                    LocalDate cekin = LocalDate.parse(request.param("tglcekin"), TGL);
                    if (!cekin.isBefore(LocalDate.parse(v.getString("berlaku_mulai"), TGL))
                            && !cekin.isAfter(LocalDate.parse(v.getString("berlaku_sampai"), TGL))) {
                        reply.put("isvalid", "true").put("jenis", "voucher").put("data", new JSONObject()
                                .put("kode_voucher", v.getString("kode_voucher")).put("jml_diskon", v.getString("jml_diskon")));
                    }
                }
                JSONArray members = server.table("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject m = members.getJSONObject(i);
                    boolean sendiri = m.getString("email_member").equalsIgnoreCase(request.param("email_pemesan"));
                    if (sendiri && kode.equals(m.optString("no_kartu"))) {
                        reply.put("isvalid", "true").put("jenis", "member").put("data", new JSONObject()
                                .put("kodemember", kode).put("diskonmember", server.data().getString("diskon_member")));
                    } else if (!sendiri && kode.equalsIgnoreCase(m.optString("no_anggota"))) {
                        reply.put("isvalid", "true").put("jenis", "referral").put("data",
                                new JSONObject(server.data().getJSONObject("referral").toString()).put("kode_referral", m.getString("no_anggota")));
                    }
                }
                return HotelServer.success(reply);
            }
        });
    }

    /** Why the stay's dates can't be booked, or null. */
    static String cekTanggal(String tglcekin, String tglcekout) {
        LocalDate cekin, cekout;
        try {
            cekin = LocalDate.parse(tglcekin, TGL);
            cekout = LocalDate.parse(tglcekout, TGL);
        } catch (Exception e) {
            return "Dates must be given as dd/MM/yyyy";
        }
        if (cekin.isBefore(LocalDate.now())) return "Check-in can't be before today";
        if (!cekout.isAfter(cekin)) return "Check-out must be after check-in";
        return null;
    }

    static JSONObject room(HotelServer server, String kodejenis) throws Exception {
        JSONArray rooms = server.data().getJSONArray("jenis_kamar");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("kode_jenis").equals(kodejenis)) return rooms.getJSONObject(i);
        }
        return null;
    }

    /** Rooms of the type free on every night of the stay, counting the stored bookings that aren't cancelled. */
    static int sisa(HotelServer server, JSONObject room, LocalDate cekin, LocalDate cekout) throws Exception {
        int sisa = room.getInt("jml_kamar");
        JSONArray bookings = server.table("bookings");
        for (LocalDate malam = cekin; malam.isBefore(cekout); malam = malam.plusDays(1)) {
            int terpakai = 0;
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject b = bookings.getJSONObject(i);
                if (!b.getString("kode_jenis").equals(room.getString("kode_jenis")) || b.getString("status").equals("dibatalkan")) continue;
                if (!malam.isBefore(LocalDate.parse(b.getString("tgl_checkin"), TGL)) && malam.isBefore(LocalDate.parse(b.getString("tgl_checkout"), TGL))) {
                    terpakai += Integer.parseInt(b.getString("jml_room"));
                }
            }
            sisa = Math.min(sisa, room.getInt("jml_kamar") - terpakai);
        }
        return Math.max(sisa, 0);
    }

    /** A night's price after the type's discount; Friday and Saturday nights take the weekend rate. */
    static String hargaMalam(JSONObject room, LocalDate malam) throws Exception {
        boolean weekend = malam.getDayOfWeek() == DayOfWeek.FRIDAY || malam.getDayOfWeek() == DayOfWeek.SATURDAY;
        int harga = room.getInt(weekend ? "harga_weekend" : "harga");
        return String.valueOf(harga * (100 - room.getInt("diskon")) / 100);
    }

    static JSONArray listHarga(JSONObject room, LocalDate cekin, LocalDate cekout) throws Exception {
        JSONArray list = new JSONArray();
        for (LocalDate malam = cekin; malam.isBefore(cekout); malam = malam.plusDays(1)) {
            list.put(new JSONObject().put("tglcek", malam.format(TGL)).put("after", hargaMalam(room, malam)));
        }
        return list;
    }
}

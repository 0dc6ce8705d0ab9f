/* Part of the hotel server stand-in: the endpoints of payments: bank transfer, BNI virtual account, GoPay, card (with its 3-D Secure pages). */
package com.jalvotra.hotel.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class PaymentApi {
    /** Billing answers unpaid; only a test sets this to have the card payment go through. */
    public static volatile boolean PAID = false;

    static final DateTimeFormatter WAKTU = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(final HotelServer server) {
        server.endpoint("getvacode", bayar(server, "banktransfer", "688", new Jawab() {
            public Object jawab(Request request, JSONObject row) throws Exception {
                return HotelServer.success(new JSONObject().put(kunci(request), row.getString(kunci(request)))
                        .put("va_code", row.getString("va_code")).put("va_exp_date", row.getString("va_exp_date")));
            }
        }));
        server.endpoint("getbnivacode", bayar(server, "bniva", "9881", new Jawab() {
            public Object jawab(Request request, JSONObject row) throws Exception {
                return HotelServer.success(new JSONObject().put(kunci(request), row.getString(kunci(request)))
                        .put("va_code", row.getString("va_code")).put("va_exp_date", row.getString("va_exp_date")));
            }
        }));
        server.endpoint("getgopaylink", bayar(server, "gopay", null, new Jawab() {
            public Object jawab(Request request, JSONObject row) throws Exception {
                String kode = row.getString(kunci(request));
                return HotelServer.success(new JSONObject().put("kode_booking", kode).put("gopay_exp_date", row.getString("va_exp_date"))
                        .put("gopay_deeplink_url", "gopay://pay?order=" + kode + "&amount=" + row.getString("grandtotal")));
            }
        }));
        server.endpoint("getrequestkey", bayar(server, null, null, new Jawab() {
            public Object jawab(Request request, JSONObject row) throws Exception {
                JSONObject keys = new JSONObject(server.data().getJSONObject("merchant").toString());
                return HotelServer.success(keys.put(kunci(request), row.getString(kunci(request))));
            }
        }));

        // url_payment: charges the card token for the order; paid only when a test has set PAID
        server.endpoint("payment", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject order = new JSONObject(request.param("data_order"));
                JSONObject row = cari(server, order.getString("order_id"));
                if (row == null) return HotelServer.reply("failed", "Order " + order.getString("order_id") + " not found");
                String token = URLDecoder.decode(request.param("token_id"), "UTF-8");
                if (!terisi(server.table("threeds"), token)) return HotelServer.reply("deny", "3-D Secure authentication was not completed");
                if (!PAID) return HotelServer.reply("deny", "The card payment was declined by the bank");
                row.put("status", "sudah dibayar");
                return HotelServer.reply("authorize", new JSONObject().put("order_id", order.getString("order_id"))
                        .put("gross_amount", request.param("price")).toString());
            }
        });

        // the 3-D Secure pages under payment_api_url: /redirect/3ds/<token> links to /callback/<token>, which marks the token authenticated
        server.endpoint("paymentapi", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String base = server.baseUrl() + HotelServer.PAYMENT_API_PATH;
                String token = request.pathTail();
                if (request.path().startsWith(HotelServer.PAYMENT_API_PATH + "/redirect/3ds/")) {
                    return "<html><body><h3>3-D Secure</h3><p>Confirm the payment with card " + token.substring(0, 6)
                            + "******" + token.substring(7, 11) + "</p><a id=\"authenticate\" href=\"" + base + "/callback/" + token
                            + "\">Authenticate</a></body></html>";
                }
                synchronized (server) {
                    server.table("threeds").put(token);
                }
                return "<html><body><p>3-D Secure authentication complete.</p></body></html>";
            }
        });

        server.endpoint("getbookingstatusfromlist", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONArray list = new JSONArray(request.param("list") == null || request.param("list").isEmpty() ? "[]" : request.param("list"));
                JSONArray reply = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject row = cari(server, list.getString(i));
                    if (row == null) continue;
                    reply.put(new JSONObject().put("kode_booking", list.getString(i))
                            .put("status_booking", row.getString("status")).put("tgl_booking", row.getString("tgl_booking")));
                }
                return HotelServer.success(reply);
            }
        });

        server.endpoint("getdetailbooking", new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                JSONObject row = cari(server, request.param("kodebooking"));
                if (row == null) return HotelServer.failed("Booking " + request.param("kodebooking") + " not found");
                return HotelServer.success(new JSONObject(row.toString()).put("kode_booking", request.param("kodebooking"))
                        .put("status_booking", row.getString("status")));
            }
        });
    }

    private interface Jawab {
        Object jawab(Request request, JSONObject row) throws Exception;
    }

    /** An endpoint that stores the order paid by the method (null: the card kind the order names) and answers with its row. */
    private static HotelServer.Endpoint bayar(final HotelServer server, final String metode, final String prefixVa, final Jawab jawab) {
        return new HotelServer.Endpoint() {
            public Object handle(Request request) throws Exception {
                String cara = metode != null ? metode
                        : new JSONObject(request.param("dataorder")).optString("metode_bayar").equalsIgnoreCase("BNI Debit Online") ? "bnidebit" : "creditcard";
                try {
                    return jawab.jawab(request, pesan(server, request, cara, prefixVa));
                } catch (Gagal e) {
                    return HotelServer.failed(e.getMessage());
                }
            }
        };
    }

    private static final class Gagal extends Exception {
        Gagal(String msg) {
            super(msg);
        }
    }

    private static String kunci(Request request) {
        return "true".equals(request.param("service_order")) ? "kode_order" : "kode_booking";
    }

    /**
     * Stores the room booking ("bookings") or service order ("orders") of the request's dataorder, awaiting payment,
     * with a virtual-account code (prefix + the code's digits, none without a prefix) valid for two hours (GoPay: 15 minutes).
     */
    private static JSONObject pesan(HotelServer server, Request request, String metode, String prefixVa) throws Exception {
        JSONObject order = new JSONObject(request.param("dataorder"));
        boolean layanan = "true".equals(request.param("service_order"));
        LocalDateTime now = LocalDateTime.now();
        synchronized (server) {
            JSONArray table = server.table(layanan ? "orders" : "bookings");
            String kode = (layanan ? "ORD" : "BK") + now.format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%03d", table.length() + 1);
            JSONObject row = new JSONObject().put(kunci(request), kode).put("status", "menunggu pembayaran")
                    .put("tgl_booking", now.format(WAKTU)).put("metode_pembayaran", metode)
                    .put("nama_pemesan", order.optString("nama_pemesan")).put("email_pemesan", order.optString("email_pemesan"))
                    .put("notelp_pemesan", order.optString("notelp_pemesan")).put("grandtotal", order.optString("grandtotal"))
                    .put("va_code", prefixVa == null ? "" : prefixVa + kode.replaceAll("\\D", ""))
                    .put("va_exp_date", metode.equals("gopay") ? now.plusMinutes(15).format(WAKTU) : prefixVa == null ? "" : now.plusHours(2).format(WAKTU))
                    .put("kode_referral", "").put("diskon_referral", "0").put("kode_voucher", "").put("diskon_voucher", "0")
                    .put("no_kartu", "").put("diskon_member", "0");
            if (layanan) {
                row.put("listitem", order.getJSONArray("listitem")).put("nama_jenis", "Service Order").put("jml_room", "1")
                        .put("harga_jenis", order.optString("grandtotal")).put("wkt_checkin", row.getString("tgl_booking"))
                        .put("wkt_checkout", row.getString("tgl_booking"));
            } else {
                String salah = BookingApi.cekTanggal(order.optString("tgl_checkin"), order.optString("tgl_checkout"));
                if (salah != null) throw new Gagal(salah);
                JSONObject room = BookingApi.room(server, order.optString("kode_jenis"));
                if (room == null) throw new Gagal("Room type not found");
                LocalDate cekin = LocalDate.parse(order.getString("tgl_checkin"), BookingApi.TGL);
                LocalDate cekout = LocalDate.parse(order.getString("tgl_checkout"), BookingApi.TGL);
                int jmlroom = Integer.parseInt(order.getString("jml_room"));
                if (BookingApi.sisa(server, room, cekin, cekout) < jmlroom) {
                    throw new Gagal(room.getString("nama_jenis") + " is no longer available for these dates");
                }
                JSONArray harga = BookingApi.listHarga(room, cekin, cekout);
                int hargaJenis = 0;
                for (int i = 0; i < harga.length(); i++) hargaJenis += Integer.parseInt(harga.getJSONObject(i).getString("after"));
                String diskon = String.valueOf(hargaJenis * jmlroom - Integer.parseInt(order.getString("grandtotal")));
                row.put("kode_jenis", room.getString("kode_jenis")).put("nama_jenis", room.getString("nama_jenis"))
                        .put("jml_room", order.getString("jml_room")).put("jml_person", order.optString("jml_person"))
                        .put("tgl_checkin", order.getString("tgl_checkin")).put("tgl_checkout", order.getString("tgl_checkout"))
                        .put("wkt_checkin", cekin + " 14:00:00").put("wkt_checkout", cekout + " 12:00:00")
                        .put("listharga", harga).put("harga_jenis", String.valueOf(hargaJenis));
                String jenis = order.optString("jenisvoucher");
                if (jenis.equals("voucher")) row.put("kode_voucher", order.getString("kodevoucher")).put("diskon_voucher", diskon);
                if (jenis.equals("referral")) row.put("kode_referral", order.getString("kodevoucher")).put("diskon_referral", diskon);
                if (jenis.equals("member")) row.put("no_kartu", order.getString("kodevoucher")).put("diskon_member", order.getString("jmldiskvoucher"));
            }
            table.put(row);
            return row;
        }
    }

    private static JSONObject cari(HotelServer server, String kode) throws Exception {
        for (String name : new String[]{"bookings", "orders"}) {
            JSONArray table = server.table(name);
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                if (kode.equals(row.optString("kode_booking", row.optString("kode_order")))) return row;
            }
        }
        return null;
    }

    private static boolean terisi(JSONArray table, String value) throws Exception {
        for (int i = 0; i < table.length(); i++) if (table.getString(i).equals(value)) return true;
        return false;
    }
}

/* Part of the hotel server stand-in: one request's path and form fields, with the encrypted "data" field opened. */
package com.jalvotra.hotel.server;

import com.jalvotra.hotel.util.DataEncryption;

import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;

public class Request {
    private final HotelServer server;
    private final String path;
    private final Map<String, String> form;

    Request(HotelServer server, String path, Map<String, String> form) {
        this.server = server;
        this.path = path;
        this.form = form;
    }

    public String path() {
        return path;
    }

    /** The part of the path after the endpoint's name, as in getroom/<kind>. */
    public String pathTail() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String param(String name) {
        return form.get(name);
    }

    /** The "data" field, decrypted with the hotel's key. */
    public JSONObject data() throws Exception {
        String plain = DataEncryption.parseData(param("data"), server.keyid(), keyBase64(server.keyid()));
        if (plain == null) throw new IllegalArgumentException("data is not encrypted with the hotel's key");
        return new JSONObject(plain);
    }

    /** A value encrypted for the app, as the "msg" of an encrypted reply. */
    public String encrypt(Object value) {
        return DataEncryption.hashData(value.toString(), server.keyid(), keyBase64(server.keyid()));
    }

    static String keyBase64(String keyid) {
        try {
            return Base64.getUrlEncoder().encodeToString(keyid.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

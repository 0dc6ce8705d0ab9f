/*
 * Joins the parameters into a URL-encoded form body and sends it with the given HTTP method. Reads
 * the whole answer as a UTF-8 string, taking the error stream for status 400 and above so that
 * error bodies reach the caller too. Any exception is logged and returned as null. The connection
 * is disconnected in every case.
 */
package com.jalvotra.hotel.util;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/* Sends a form request to the hotel server and returns the answer's body, or null when it can't be reached. */
public class MyWebService {
    private static final String DEBUG_TAG = "MyWebService";

    public static String callHttpRequestGeneral(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair param : params) {
                // Pairs are joined with '&', so name "a b" and id "7" give name=a+b&id=7; a null
                // value is sent as an empty string.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting may take up to 15 s, and each read may wait up to 30 s; a timeout lands
            // in the catch and gives null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // From status 400 up, getInputStream would throw, so the error body is read instead;
            // if there is no error body, the null stream fails in the read and the result is null.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies chunks of up to 4096 bytes until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) result.write(buffer, 0, n);
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            Log.d(DEBUG_TAG, "cannot reach " + url + " : " + e);
            return null;
        } finally {
            // Runs after the return as well, so the connection is released on both success and
            // failure.
            if (connection != null) connection.disconnect();
        }
    }
}

/*
 * Sends one JSON body by HTTP POST and returns the whole reply as text, blocking the calling
 * thread until it ends. There is one static method and no shared state.
 */
package com.landario.champ;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking JSON POST for the password dialogs' tasks (run it off the main thread). */
class JsonPost {

    /**
     * POSTs jsonParam to urlst and returns the reply, each line ending in "\n"; null on any
     * failure.
     */
    static String post(String urlst, JsonObject jsonParam) {
        HttpURLConnection conn;
        String json = null;
        Log.i("url", urlst);
        try {
            URL url = new URL(urlst);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // The body is encoded as UTF-8. The writer is flushed but never closed, so the flush
            // is what pushes the bytes out.
            BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonParam.toString());
            writer.flush();

            // getOutputStream has already opened the connection, so this call has no further
            // effect.
            conn.connect();

            // For an HTTP error status this throws, and the catch below turns that into null.
            InputStream iStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // A reply of "a\r\nb" becomes "a\nb\n".
                sb.append(line + "\n");
            }
            iStream.close();

            json = sb.toString();
        } catch (Exception e) {
            // Any failure, including a malformed URL or a network error, gives null rather than an
            // exception.
            return null;
        }
        return json;
    }
}

package com.dradavio.library;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads JSON documents from the backend.
 */
public class JSONUtils {

    /**
     * GETs urlString and parses the whole body as one JSON object. Blocks on network I/O, so it
     * must run off the UI thread. An https URL gives an HttpsURLConnection, which is an
     * HttpURLConnection too.
     *
     * @throws IOException   when the connection fails or the answer is not a 2xx status
     * @throws JSONException when the body is not a JSON object
     */
    public static JSONObject getJSONObjectFromURL(String urlString) throws IOException, JSONException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);

            int status = urlConnection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("GET " + urlString + " answered HTTP " + status);
            }

            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            try {
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, read);
                }
            } finally {
                reader.close();
            }

            return new JSONObject(body.toString());
        } finally {
            urlConnection.disconnect();
        }
    }
}

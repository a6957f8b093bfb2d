package com.dradavio.library;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads JSON documents from the backend and posts JSON bodies to it.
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

            return readJSONObject(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * POSTs json to urlString as a UTF-8 body and returns the connection, whose response code and
     * answer the caller reads. Blocks on network I/O, so it must run off the UI thread.
     */
    public static HttpURLConnection postJSONToURL(String urlString, JSONObject json) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        urlConnection.setRequestMethod("POST");
        // Needed before writing a request body.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");

        Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
        writer.write(json.toString());
        writer.close();
        return urlConnection;
    }

    /**
     * Reads a successful answer's whole body as one JSON object.
     */
    public static JSONObject readJSONObject(HttpURLConnection urlConnection) throws IOException, JSONException {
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
    }
}

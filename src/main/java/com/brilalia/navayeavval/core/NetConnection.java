/*
 * Sends HTTP GET and form POST requests and returns the reply text with its status code. Both
 * public calls open a connection with fixed timeouts and send the request. readReply then picks a
 * stream by status and readAll drains it as UTF-8. The connection is disconnected in finally,
 * whether reading succeeded or threw. expectedStatus only adds a debug log line on mismatch, so
 * the caller must check the returned status itself.
 */
package com.brilalia.navayeavval.core;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for AppService. Both calls block until the whole reply is read and return it as
 * (body, HTTP status). A failure to connect or read throws IOException.
 */
public class NetConnection {
    /**
     * Milliseconds: 15 s to connect and 30 s to wait on a read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Posts an application/x-www-form-urlencoded body.
     */
    public Pair<String, Integer> postRequest(byte[] body, String url, int expectedStatus) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body's length is sent as Content-Length and the body is streamed unbuffered, so
            // this length must match the bytes written.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // Closing ends the request body before the response code is asked for.
            out.close();
            return readReply(connection, expectedStatus);
        } finally {
            connection.disconnect();
        }
    }

    public Pair<String, Integer> getRequest(String url, int expectedStatus) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("GET");
            return readReply(connection, expectedStatus);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    /**
     * A 2xx reply is read from the input stream, any other from the error stream (which may be
     * absent, giving "").
     */
    private Pair<String, Integer> readReply(HttpURLConnection connection, int expectedStatus) throws IOException {
        int status = connection.getResponseCode();
        // A mismatch is only logged: if 200 is expected and 404 arrives, the 404 error body is
        // still returned with 404.
        if (status != expectedStatus)
            Log.d("NetConnection", connection.getURL() + " answered " + status + " instead of " + expectedStatus);
        InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
        return new Pair<>(readAll(in), status);
    }

    public static String readAll(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        try {
            while ((count = in.read(chunk)) != -1)
                buffer.write(chunk, 0, count);
        } finally {
            in.close();
        }
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // 8192-byte chunks is still read whole.
        return buffer.toString("UTF-8");
    }
}

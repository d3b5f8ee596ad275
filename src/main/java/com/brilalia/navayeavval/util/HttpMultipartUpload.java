/*
 * Sends a file and text fields to the configured server URL in one multipart/form-data POST and
 * returns the reply text. Each param becomes a text part, then the file is streamed as the part
 * "image", then the closing boundary is written. The connection is disconnected in a finally
 * block, so this happens on failure too.
 */
package com.brilalia.navayeavval.util;

import com.brilalia.navayeavval.core.Config;
import com.brilalia.navayeavval.core.NetConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a file to the app server as multipart/form-data: the params as text parts, then the
 * file as the part "image".
 */
public class HttpMultipartUpload {

    /**
     * Returns the reply body (the error body for a non-2xx status).
     */
    public static String doFileUpload(File file, HashMap<String, String> params) throws IOException {
        // Every part line and the closing line reuse this boundary, so it must match the one in
        // the Content-Type header below.
        String boundary = "----Boundary" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.getServerUrl()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Request headers must be set before getOutputStream opens the connection; setting
            // them afterwards throws.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = connection.getOutputStream();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Each part opens with "--" plus the boundary, and a blank line separates its
                // headers from its body.
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
                write(out, param.getValue() + "\r\n");
            }
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"\r\n");
            write(out, "Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] chunk = new byte[8192];
            int count;
            try {
                // Copies in 8 KB chunks so the whole file never sits in memory; count limits the
                // last, partial chunk.
                while ((count = in.read(chunk)) != -1)
                    out.write(chunk, 0, count);
            } finally {
                in.close();
            }
            // The CRLF ends the file data, and the trailing "--" marks the final boundary.
            write(out, "\r\n--" + boundary + "--\r\n");
            out.close();

            int status = connection.getResponseCode();
            // For a status of 400 or above, getInputStream throws, so those replies are read from
            // the error stream.
            return NetConnection.readAll(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
        } finally {
            connection.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        // UTF-8 keeps non-ASCII names and values as multi-byte text.
        out.write(text.getBytes("UTF-8"));
    }
}

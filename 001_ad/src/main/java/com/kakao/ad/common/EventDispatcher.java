/*
 * send serializes the JSON body to UTF-8 on the caller's thread, then queues a task that opens a
 * new HttpURLConnection, POSTs the bytes and reads the status code. getInstance lazily creates one
 * shared dispatcher under a lock, so every caller feeds the same queue.
 */
package com.kakao.ad.common;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON bodies to the collector one after another on a background thread, since callers may
 * be on the main thread, where Android forbids network. A failed post is logged and dropped.
 */
public final class EventDispatcher {

    private static EventDispatcher instance;

    /**
     * One worker thread runs tasks in the order send queued them, so two reports reach the
     * collector in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventDispatcher() {
    }

    public static synchronized EventDispatcher getInstance(final Context context) {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void send(final String url, final JSONObject body) {
        // The body is serialized here, so later changes to the JSONObject do not reach the queued
        // post.
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception, from a bad URL to a refused connection, is caught below, so the
                // task ends quietly and the worker moves on to the next queued post.
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    final OutputStream out = connection.getOutputStream();
                    out.write(bytes);
                    out.close();
                    // Reading the response code waits for the reply. A 204 passes the check below,
                    // while 404 or 500 gives status / 100 of 4 or 5 and is logged.
                    final int status = connection.getResponseCode();
                    connection.disconnect();
                    if (status / 100 != 2) {
                        Logger.logError("Sending to " + url + " failed: HTTP " + status);
                    }
                } catch (final Exception e) {
                    Logger.logError("Sending to " + url + " failed: " + e);
                }
            }
        });
    }
}

/*
 * Stand-in for the beacon cloud server: a small HTTP server on loopback that takes the uploads that
 * NetUtils sends and keeps the beacon records it got.
 */
package com.midarel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CloudServer implements HttpHandler {
    private final HttpServer server;
    private final List<JSONObject> records = new ArrayList<JSONObject>();

    /** Listens on a free port of this machine's loopback. */
    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/beacons", this);
        server.start();
    }

    /** The address to upload to. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/beacons";
    }

    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<JSONObject>(records);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONArray beacons = new JSONObject(body).getJSONArray("beacons");
            synchronized (this) {
                for (int i = 0; i < beacons.length(); i++) {
                    records.add(beacons.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}

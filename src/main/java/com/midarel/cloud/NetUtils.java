/*
 * Posts beacon records as one JSON body to the cloud address and, once the server answers 200,
 * marks them uploaded. uploadBeacons starts a new thread for each batch, which runs toJson, then
 * post, then writes a shared upload time back through the DAO. An IO or JSON failure leaves the
 * records' upload times as they were.
 */
package com.midarel.cloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Uploads beacon records to the cloud server over HTTP, off the main thread.
 */
class NetUtils {
    private final static String TAG = NetUtils.class.getSimpleName();

    /** The setting that holds the cloud address; unset, it is this machine. */
    public static final String CLOUD_URL_PROPERTY = "midarel.cloud.url";
    /**
     * Used when the midarel.cloud.url system property is unset.
     */
    private static final String DEFAULT_CLOUD_URL = "http://127.0.0.1:8086/beacons";

    private final String appId;
    private final String appSecret;

    public NetUtils(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Sends the records on a thread of their own. On success their upload time is stored through
     * the DAO, so they are not picked again within 24 h; on failure they stay for the next period.
     */
    public void uploadBeacons(final BeaconDBDao beaconDao, final ArrayList<BeaconRecord> beacons) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken once, before the post, so every record in the batch gets the same upload
                // time.
                long uploadTime = System.currentTimeMillis();
                try {
                    post(toJson(beacons));
                    for (BeaconRecord bc : beacons) {
                        bc.setUploadTime(uploadTime);
                    }
                    // Written only after post has returned, in one transaction for the whole list.
                    beaconDao.updateInTx(beacons);
                    Logger.debug(TAG, "uploaded " + beacons.size() + " beacons");
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "upload failed, records stay for the next period: " + e);
                }
            }
        }).start();
    }

    /**
     * Builds {"appId":…,"appSecret":…,"beacons":[…]}, without the upload time. A null field, such
     * as lat without a position, is left out, since JSONObject.put adds no key for a null value.
     */
    private String toJson(ArrayList<BeaconRecord> beacons) throws JSONException {
        JSONArray records = new JSONArray();
        for (BeaconRecord bc : beacons) {
            records.put(new JSONObject()
                    .put("sn", bc.getSn())
                    .put("foundTime", bc.getFoundTime())
                    .put("updateTime", bc.getUpdateTime())
                    .put("power", bc.getPower())
                    .put("light", bc.getLight())
                    .put("temperature", bc.getTemperature())
                    .put("accelerometer", bc.getAccelerometer())
                    .put("firmwareVersion", bc.getFirmwareVersion())
                    .put("workMode", bc.getWorkMode())
                    .put("transmitPower", bc.getTransmitPower())
                    .put("antennaType", bc.getAntennaType())
                    .put("advertisingInterval", bc.getAdvertisingInterval())
                    .put("hasPassword", bc.getHasPassword())
                    .put("isEncrypt", bc.getIsEncrypt())
                    .put("lat", bc.getLat())
                    .put("lon", bc.getLon())
                    .put("UMM", bc.getUMM()));
        }
        return new JSONObject().put("appId", appId).put("appSecret", appSecret).put("beacons", records).toString();
    }

    private void post(String body) throws IOException {
        // Read on every post, so a changed property takes effect from the next upload.
        URL url = new URL(System.getProperty(CLOUD_URL_PROPERTY, DEFAULT_CLOUD_URL));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Ten-second connect and read timeouts bound how long a failing upload holds its
            // thread.
            connection.setConnectTimeout(1000 * 10);
            connection.setReadTimeout(1000 * 10);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            // Closing the stream completes the body before the response code is read.
            out.close();
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other code, even another 2xx, raises IOException, so
            // the records stay pending.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("cloud server answered " + code);
            }
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}

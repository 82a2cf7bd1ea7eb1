/*
 * Stand-in for the push SDK's manager (a push service commands other machines and is not rebuilt
 * here): it keeps what it is told, for a test or run to see.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Class<?> pushIntentService;
    private String lastFeedback;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the push SDK; nothing to start here. */
    public void initialize(Context context) {
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        pushIntentService = service;
    }

    public Class<?> getPushIntentService() {
        return pushIntentService;
    }

    /** Acknowledges a message; kept as "taskId/messageId/actionId". */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        lastFeedback = taskId + "/" + messageId + "/" + actionId;
        return true;
    }

    public String getLastFeedback() {
        return lastFeedback;
    }
}

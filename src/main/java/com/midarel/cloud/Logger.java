package com.midarel.cloud;

import android.util.Log;

/**
 * Debug logging of the cloud module.
 */
class Logger {

    /**
     * Every debug line of the module passes here, under the caller's tag.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}

/*
 * Holds the name string of the custom push-service permission tied to this app's package.
 */
package com.calvilor.onessc;

public final class Manifest {
    public static final class permission {
        public static final String onessc="getui.permission.GetuiService.com.calvilor.onessc";
    }
}

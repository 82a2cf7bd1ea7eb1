/*
 * Holds the broadcast action names used by the date picker and push service, plus a mutable client
 * id that the push service fills in.
 */
package com.calvilor;

public class Constant {

    public static final String BROADCAST_CALLBACK = "callback";
    public static final String BROADCAST_GETUI = "getui";
    public static final String JSMETHOD_FRONT = "Native.callFront";
    public static String CLIENT_ID = "";

}

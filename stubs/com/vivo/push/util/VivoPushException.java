// Stand-in for the Vivo push SDK's com.vivo.push.util.VivoPushException (push not rebuilt).
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}

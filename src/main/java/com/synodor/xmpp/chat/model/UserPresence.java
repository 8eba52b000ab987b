/*
 * Pairs a presence status code with an optional device kind. Status is a plain int, so the
 * constructors accept any value, not only the four constants, and the one-argument constructor
 * leaves device null.
 */
package com.synodor.xmpp.chat.model;

/**
 * Model class to get/set user presence
 */

public class UserPresence {
    /** User's current presence state **/
    public static final int OFFLINE = 1;
    public static final int IDLE = 2;
    public static final int BUSY = 3;
    public static final int ONLINE = 4;

    public enum Device {
        mobile,
        web
    }

    public int status;

    public Device device;

    /** Constructors **/
    public UserPresence(int status) {
        this.status = status;
    }

    public UserPresence(int status, Device device) {
        this.status = status;
        this.device = device;
    }
}

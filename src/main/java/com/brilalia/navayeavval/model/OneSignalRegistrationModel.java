package com.brilalia.navayeavval.model;

/**
 * Reply of the push service's device registration: the player id it gave the device.
 */
public class OneSignalRegistrationModel {
    boolean success;
    String id;

    public String getId() {
        return id;
    }
}

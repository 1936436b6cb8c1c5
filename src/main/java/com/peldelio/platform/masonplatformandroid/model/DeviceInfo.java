/*
 * Holds four identity strings fixed at construction and never checked, so any of them may be null.
 * This is not the spirometer SDK's DeviceInfo, which DeviceManager builds from an address and a
 * name.
 */
package com.peldelio.platform.masonplatformandroid.model;

/**
 * The device's identity as the platform core service reports it.
 */
public class DeviceInfo {
    private final String customer;
    private final String deviceId;
    private final String imei;
    private final String serial;

    public DeviceInfo(String customer, String deviceId, String imei, String serial) {
        this.customer = customer;
        this.deviceId = deviceId;
        this.imei = imei;
        this.serial = serial;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImei() {
        return imei;
    }

    public String getSerial() {
        return serial;
    }
}

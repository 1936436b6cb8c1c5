package com.zalsaren.spirobanksmartsdk;

/**
 * DeviceManager events: discovery and its refusals, and the connection's state.
 */
public interface DeviceManagerCallback {

    void accessCoarseLocationPermissionRequired();

    void bluetoothIsPoweredOFF();

    void bluetoothLowEnergieIsNotSupported();

    void deviceConnected(Device device);

    void deviceConnectionFailed(DeviceInfo deviceInfo);

    void deviceDisconnected(Device device);

    void deviceDiscovered(DeviceInfo deviceInfo);
}

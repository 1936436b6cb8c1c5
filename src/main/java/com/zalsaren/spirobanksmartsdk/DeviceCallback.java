/*
 * Receives the events a Device relays: flow samples, test start, restart and stop, final results
 * of either test type, and software update progress.
 */
package com.zalsaren.spirobanksmartsdk;

public interface DeviceCallback {

    void flowUpdated(Device device, float flow, int volumeStep, boolean firstPackage);

    void testStarted(Device device);

    void testRestarted(Device device);

    void testStopped(Device device);

    void resultsUpdated(ResultsPefFev1 results);

    void resultsUpdated(ResultsFvc results);

    void softwareUpdateProgress(float newProgress, Device.UpdateStatus status, String message);

}

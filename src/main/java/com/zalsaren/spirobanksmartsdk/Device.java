/*
 * Represents one connected spirometer and relays its events to the application. Commands such as
 * start, stop, battery read and software update go out through the DeviceManager singleton. Parsed
 * device packets come back into the protected methods, and each one forwards to the registered
 * DeviceCallback. Those methods call the callback without a null check, so setDeviceCallback must
 * run before any event arrives. The test type and the first-sample and first-test flags are shared
 * state set by startTest and changed by the event methods.
 */
package com.zalsaren.spirobanksmartsdk;

import android.content.Context;

public class Device {

    /**
     * Set by startTest; it chooses which start command is sent and whether later start events are
     * reported as starts or restarts.
     */
    public enum TestType {
        PefFev1, Fvc
    }

    public enum TurbineType
    {
        reusable, disposable;

        /**
         * Byte passed as the last argument of the start commands: disposable gives 1, reusable
         * gives 0.
         */
        public byte getValue()
        {
            byte value;
            switch (this) {
                case disposable:
                    value = 1;
                    break;
                case reusable:
                default:
                    value = 0;
                    break;
            }
            return value;
        }
    }

    /**
     * Passed unchanged to DeviceCallback.softwareUpdateProgress.
     */
    public enum UpdateStatus {
        UpdateOFF,
        UpdateInProgress,
        UpdateError,
        UpdateComplete
    }

    protected TestType currentTestType() {
        return currentTestType;
    }

    private DeviceCallback _deviceCallback;

    private DeviceInfo _deviceInfo;
    private String _softwareVersion;
    private int _volumeStep;

    private String _bluetoothVersion;

    /**
     * Volatile, so the polling loop in getBatteryLevel sees a value written by setBatteryLevel
     * from whichever thread calls it.
     */
    private volatile int _batteryLevel;

    /**
     * True until the first flow sample after a start, restart or stop has been passed on, so the
     * callback can tell where a new curve begins.
     */
    private boolean isFirstPackage;
    /**
     * Reset by every startTest; in PefFev1 mode the first start event is reported as testStarted
     * and each later one as testRestarted.
     */
    private boolean isFirstTest;
    private TestType currentTestType;

    protected Device(DeviceInfo deviceInfo, int volumeStep, String softwareVersion, String bluetoothVersion) {
        _deviceInfo = deviceInfo;
        _volumeStep = volumeStep;
        _softwareVersion = softwareVersion;
        _bluetoothVersion = bluetoothVersion;

        isFirstPackage = true;
        isFirstTest = true;
    }

    public DeviceInfo getDeviceInfo() {
        return _deviceInfo;
    }

    /**
     * When no level is stored yet (0), requests a read and then blocks the caller, polling up to
     * 11 times at 50 ms (about 550 ms). The value arrives through setBatteryLevel. It can still be
     * 0 on return. An interrupt ends the polling and stays set on the thread.
     */
    public int getBatteryLevel(Context context) {

        if (_batteryLevel == 0)
        {
            DeviceManager.getInstance(context).readBatteryCharacteristic();
            int count = 0;
            do {
                count++;
                if (_batteryLevel > 0) {
                    break;
                }
                try
                {
                    synchronized (this)
                    {
                        this.wait(50);
                    }
                }
                catch (InterruptedException ex)
                {
                    Thread.currentThread().interrupt();
                    break;
                }

            } while (count <= 10);
        }

        return _batteryLevel;
    }

    public void startSoftwareUpdateProcedure(Context context, byte[] data)
    {
        DeviceManager.getInstance(context).startSoftwareUpdateProcedure(data);
    }

    protected void setBatteryLevel(int value) {
        _batteryLevel = value;
    }

    public void setDeviceCallback(DeviceCallback callback) {
        _deviceCallback = callback;
    }

    public int getVolumeStep() {
        return _volumeStep;
    }

    public String getSoftwareVersion() {
        return _softwareVersion;
    }

    public String getBluetoothVersion() {
        return _bluetoothVersion;
    }

    /**
     * Hands over the current flag and then clears it, so only the first sample of a run carries
     * true.
     */
    protected void flowUpdated(float flow) {
        _deviceCallback.flowUpdated(this, flow, _volumeStep, isFirstPackage);
        isFirstPackage = false;
    }

    protected void resultsUpdated(ResultsPefFev1 results) {
        _deviceCallback.resultsUpdated(results);
    }

    protected void resultsUpdated(ResultsFvc results) {
        _deviceCallback.resultsUpdated(results);
    }

    /**
     * The version string is parsed as a float, so a non-numeric version throws
     * NumberFormatException. A restart is forwarded only for firmware below 2.8 in PefFev1 mode.
     * For example, "2.7" is forwarded after about 100 ms, and "2.8" is ignored.
     */
    protected void testRestarted() {
        float version = Float.parseFloat(getSoftwareVersion());
        if ((version < 2.8f) && (currentTestType == TestType.PefFev1))
        {
            isFirstPackage = true;
            try
            {
                synchronized (this)
                {
                    // The wait releases the monitor for up to 100 ms. Any exception, including an
                    // interrupt, is ignored and the callback still runs.
                    this.wait(100);
                }
            }
            catch (Exception e)
            {
            }
            _deviceCallback.testRestarted(this);
        }
    }

    /**
     * Fvc starts are always reported as testStarted. In PefFev1 mode, only the first start after
     * startTest is reported that way, and later ones become testRestarted.
     */
    protected void testStarted() {
        isFirstPackage = true;
        if (currentTestType == TestType.PefFev1) {
            if (isFirstTest) {
                isFirstTest = false;
                _deviceCallback.testStarted(this);
            }
            else
                _deviceCallback.testRestarted(this);
        }
        else
            _deviceCallback.testStarted(this);
    }

    protected void testStopped() {
        isFirstPackage = true;
        _deviceCallback.testStopped(this);
    }

    protected void sofwareUpdateProgress(float newProgress, UpdateStatus status, String message)
    {
        _deviceCallback.softwareUpdateProgress(newProgress, status, message);
    }

    public void startTest(Context context, TestType testType) {
        startTest(context, testType, (byte)0);
    }

    public void startTest(Context context, TestType testType, byte code) { startTest(context, testType, code, TurbineType.reusable); }

    /**
     * Records the test type and sends the start command with the caller's code and the turbine
     * byte. For firmware below 2.8, it then reports testStarted itself after about 100 ms instead
     * of waiting for a device event.
     */
    public void startTest(Context context, TestType testType, byte code, TurbineType turbineType) {
        isFirstTest = true;

        switch (testType) {
            case PefFev1:
                currentTestType = TestType.PefFev1;

                DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_PefFev1, code, turbineType.getValue());
                break;
            case Fvc:
                currentTestType = TestType.Fvc;

                DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.COD_START_Fvc, code, turbineType.getValue());
                break;
        }
        float version = Float.parseFloat(getSoftwareVersion());
        if (version < 2.8f)
        {
            try
            {
                synchronized (this)
                {
                    this.wait(100);
                }
            }
            catch (Exception e)
            {
            }
            _deviceCallback.testStarted(this);
        }
    }

    public void stopTest(Context context) {
        // No callback is made here; testStopped fires only when parsed data reports a stop.
        DeviceManager.getInstance(context).sendCommand(DeviceManager.Command.cod_STOP_TEST, (byte)0, (byte)0);
    }
}

/*
 * Robolectric tests that drive DeviceManager against the simulated Spirometer, with the test class
 * acting as both DeviceManagerCallback and DeviceCallback. Each callback appends a word to log, so
 * a test checks a whole sequence of events by comparing one string. setUp makes BLE supported and
 * on, grants coarse location and registers the callback; tearDown disconnects. The connect helper
 * runs discovery and connection and then restores log, so tests see only the events that follow
 * it.
 */
package com.zalsaren.spirobanksmartsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest implements DeviceManagerCallback, DeviceCallback {
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager dm = DeviceManager.getInstance(app);
    /**
     * One space-terminated word per callback, in the order the callbacks ran.
     */
    private String log = "";
    private Spirometer spiro;
    private DeviceInfo info;
    private Device device;
    private Patient patient;
    private float actual, predicted;

    @Before
    public void setUp() {
        ble(true, true);
        shadowOf(app).grantPermissions(LOCATION);
        dm.setDeviceManagerCallback(this);
    }

    @After
    public void tearDown() {
        dm.disconnect();
    }

    private void ble(boolean supported, boolean on) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, supported);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private Spirometer spirometer(String name, String address, String firmware) {
        // Bluetooth version 1.2, volume step 10 and battery 87 come back unchanged through Device
        // getters in the tests below.
        return spiro = new Spirometer(name, "00:11:22:33:44:" + address, firmware, "1.2", 10, 87);
    }

    /** Discovers and connects a spirometer, leaving the log as it was. */
    private Device connect(String firmware) {
        // Saves log so the found and connected words of this setup are hidden from the test.
        String kept = log;
        spirometer("SM-005 123456", "55", firmware);
        dm.startDiscovery();
        spiro.advertise();
        // Discovery is stopped before connecting; info was set by deviceDiscovered when the
        // spirometer advertised.
        dm.stopDiscovery();
        dm.connect(info);
        // deviceConnected runs only after the main looper is idled, and it sets device.
        idle();
        log = kept;
        return device;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void discoveryRefusesThreeWaysThenReportsEachSpirometerOnce() {
        ble(false, true);
        dm.startDiscovery();
        ble(true, false);
        dm.startDiscovery();
        ble(true, true);
        shadowOf(app).denyPermissions(LOCATION);
        dm.startDiscovery();
        shadowOf(app).grantPermissions(LOCATION);
        dm.startDiscovery();
        spirometer("SM-005 123456", "55", "2.8").advertise();
        spiro.advertise();
        spirometer("Headset", "66", "2.8").advertise();
        dm.stopDiscovery();
        spirometer("SM-002 000042", "77", "2.8").advertise();
        assertEquals("noBLE off location found 00:11:22:33:44:55 ", log);
    }

    @Test
    public void connectReadsTheDeviceThenDisconnectLossAndFailureAreReported() {
        Device d = connect("2.8");
        // The serial 123456 is the part of the advertised name after the space, and the software
        // version is the firmware 2.8.
        assertEquals("123456 2.8 1.2 10", d.getDeviceInfo().getSerialNumber() + " " + d.getSoftwareVersion()
                + " " + d.getBluetoothVersion() + " " + d.getVolumeStep());
        dm.disconnect();
        dm.connect(info);
        idle();
        spiro.dropConnection();
        spiro.inRange = false;
        dm.connect(info);
        idle();
        // Disconnect, reconnect, a dropped link, then a connect with the spirometer out of range,
        // in that order; the failure reports the serial.
        assertEquals("disconnected connected disconnected failed 123456 ", log);
    }

    @Test
    public void pefFev1AndFvcTestsRunEndToEnd() {
        patient = new Patient(new Date(0), 180, 80, Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        // A first sample of flow 100 at volume step 10 gives 0 percent.
        assertEquals(0, patient.actualPercentageOfTargetWithFlow(100, 10, true), 0);
        Device d = connect("2.8");
        d.startTest(app, Device.TestType.PefFev1);
        // Flows are logged in groups of six padded with 0, so seven flows give twelve entries;
        // 0x2040 is logged as 8256.
        spiro.blow(new int[] {120, 480, 300, 90, 20, 5, 1}, 520, 12, 310, 0x2040, 80);
        assertTrue(actual != 0 && predicted != 0);
        d.stopTest(app);
        assertEquals(0, spiro.mode);
        actual = 0;
        d.startTest(app, Device.TestType.Fvc);
        spiro.blow(new int[] {200, 600}, 610, 450, 3200, 0x8000, 380, 90);
        assertTrue(actual != 0);
        assertEquals("started 120* 480 300 90 20 5 1 0 0 0 0 0 stopped pef 520 12 310 8256 80 "
                + "started 200* 600 0 0 0 0 stopped fvc 610 450 3200 32768 380 90 ", log);
    }

    @Test
    public void batteryLevelIsReadFromTheDevice() {
        assertEquals(87, connect("2.8").getBatteryLevel(app));
    }

    @Test
    public void softwareUpdateReportsProgressToCompletionOrErrorOnARefusedChunk() {
        byte[] image = new byte[50];
        // A seeded Random makes the 50-byte image the same on every run.
        new java.util.Random(1).nextBytes(image);
        connect("2.8").startSoftwareUpdateProcedure(app, image);
        assertArrayEquals(image, spiro.image.toByteArray());
        dm.disconnect();
        Device d = connect("2.8");
        // Reported progress 0.4, 0.8 and 1.0 matches 20, 40 and 50 of the 50 bytes; with a chunk
        // refused, the run ends in UpdateError still at 0.4.
        spiro.refuseChunk = 1;
        d.startSoftwareUpdateProcedure(app, image);
        assertEquals("UpdateInProgress 0.4 UpdateInProgress 0.8 UpdateInProgress 1.0 UpdateComplete 1.0 "
                + "disconnected UpdateInProgress 0.4 UpdateError 0.4 ", log);
    }

    @Test
    public void parserDropsBadChecksumsStopsOnFfFfAndReadsSignedFlows() {
        connect("2.8").startTest(app, Device.TestType.PefFev1);
        byte[] bad = Spirometer.frame(9, 0, 100);
        // Altering byte 17 makes the frame fail its check, so its flow 100 never reaches the log.
        bad[17]++;
        spiro.send(bad);
        // Flows are read as signed 16-bit values, so -1, -32768 and 32767 come through unchanged.
        spiro.send(Spirometer.frame(9, 0xFF00, -1, -32768, 32767));
        // This frame ends the test with stopped, and its flow 100 is not logged.
        spiro.send(Spirometer.frame(9, 0xFFFF, 100));
        assertEquals("started -1* -32768 32767 0 0 0 stopped ", log);
    }

    @Test
    public void deviceRestartsOnlyInPefFev1ModeAndStartsItselfBelowFirmware28() {
        for (String firmware : new String[] {"2.8", "2.7"}) {
            Device d = connect(firmware);
            d.startTest(app, Device.TestType.PefFev1);
            spiro.restart();
            d.startTest(app, Device.TestType.Fvc);
            spiro.restart();
            dm.disconnect();
        }
        assertEquals("started restarted started started disconnected started restarted started disconnected ", log);
    }

    @Test
    public void deviceInfoTakesProtocolAndSerialFromTheName() {
        String s = "";
        for (String name : new String[] {"SM-001 000001", "SM-002 000002", "SM-005 000005", "SM*005 000006", "SM-004 000004"}) {
            DeviceInfo i = new DeviceInfo("A", name);
            s += i.getName() + "/" + i.getProtocol() + "/" + i.getSerialNumber() + " ";
        }
        assertEquals("Spirobank Smart/1/000001 Spirobank Smart/2/000002 Spirobank Smart/5/000005 "
                + "Spirobank*Smart/5/000006 null/null/null ", s);
        // equal, and hashed, by address alone, whatever the serial or name
        DeviceInfo unknown = new DeviceInfo("B", "Headset");
        // Two DeviceInfos with address A count once in a set though their names differ, so the set
        // holds 2.
        assertEquals(2, new HashSet<>(Arrays.asList(new DeviceInfo("A", "SM-001 000001"),
                new DeviceInfo("A", "SM-002 A00002"), unknown)).size());
        assertFalse(unknown.equals(new DeviceInfo("A", "SM-001 000001")));
    }

    public void accessCoarseLocationPermissionRequired() { log += "location "; }

    public void bluetoothIsPoweredOFF() { log += "off "; }

    public void bluetoothLowEnergieIsNotSupported() { log += "noBLE "; }

    public void deviceConnected(Device d) {
        device = d;
        // Registering this test as the DeviceCallback is what routes flow, test and update events
        // into log.
        d.setDeviceCallback(this);
        log += "connected ";
    }

    public void deviceConnectionFailed(DeviceInfo i) { log += "failed " + i.getSerialNumber() + " "; }

    public void deviceDisconnected(Device d) { log += "disconnected "; }

    public void deviceDiscovered(DeviceInfo i) {
        info = i;
        log += "found " + i.getAddress() + " ";
    }

    public void flowUpdated(Device d, float flow, int volumeStep, boolean first) {
        // Flow is truncated to int and the first sample is marked with an asterisk.
        log += (int) flow + (first ? "* " : " ");
        if (patient != null) {
            actual = patient.actualPercentageOfTargetWithFlow(flow, volumeStep, first);
            predicted = patient.predictedPercentageOfTargetWithFlow(flow, volumeStep, first);
        }
    }

    public void testStarted(Device d) { log += "started "; }

    public void testRestarted(Device d) { log += "restarted "; }

    public void testStopped(Device d) { log += "stopped "; }

    public void resultsUpdated(ResultsPefFev1 r) {
        log += "pef " + r.getPef_cLs() + " " + r.geteVol_mL() + " " + r.getFev1_cL() + " " + r.getQualityCode()
                + " " + r.getPefTime_msec() + " ";
    }

    public void resultsUpdated(ResultsFvc r) {
        log += "fvc " + r.getPif_cLs() + " " + r.getFvc_cL() + " " + r.getFet_msec() + " " + r.getQualityCode()
                + " " + r.getFev1_cL() + " " + r.geteVol_mL() + " ";
    }

    public void softwareUpdateProgress(float p, Device.UpdateStatus s, String m) { log += s + " " + p + " "; }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalsaren.spirobanksmartsdk.Device;
import com.zalsaren.spirobanksmartsdk.DeviceCallback;
import com.zalsaren.spirobanksmartsdk.DeviceInfo;
import com.zalsaren.spirobanksmartsdk.DeviceManager;
import com.zalsaren.spirobanksmartsdk.DeviceManagerCallback;
import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.ResultsFvc;
import com.zalsaren.spirobanksmartsdk.ResultsPefFev1;
import com.zalsaren.spirobanksmartsdk.Spirometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

/**
 * The host app's part, once through each SDK, printing what comes back. Robolectric is the Android
 * host here; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        platform();
        framework();
        patient();
        spirobank();
        peers();
    }

    private void platform() throws Exception {
    }

    private void framework() throws Exception {
    }

    private void patient() {
    }

    private void spirobank() throws Exception {
        // The phone: Bluetooth LE, switched on, location permission granted. The spirometer stand-in.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Spirometer spirometer = new Spirometer("SM-005 123456", "00:11:22:33:44:55", "2.8", "1.2", 10, 87);

        Patient patient = new Patient(new GregorianCalendar(1980, 0, 1).getTime(), 180, 80,
                Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        String[] messages = {"Don't hesitate", "Blow out faster", "Blow out longer", "Abrupt end",
                "Good blow", "Don't start too early", "Avoid coughing"};
        DeviceInfo[] found = new DeviceInfo[1];
        Device[] connected = new Device[1];
        DeviceManager manager = DeviceManager.getInstance(app);
        manager.setDeviceManagerCallback(new DeviceManagerCallback() {
            public void accessCoarseLocationPermissionRequired() { System.out.println("Location permission required"); }
            public void bluetoothIsPoweredOFF() { System.out.println("Bluetooth is off"); }
            public void bluetoothLowEnergieIsNotSupported() { System.out.println("No Bluetooth LE"); }
            public void deviceDiscovered(DeviceInfo info) {
                System.out.println("Discovered: " + info + " (" + info.getAddress() + ")");
                found[0] = info;
            }
            public void deviceConnected(Device device) {
                System.out.println("Connected: software " + device.getSoftwareVersion() + ", Bluetooth "
                        + device.getBluetoothVersion() + ", volume step " + device.getVolumeStep());
                connected[0] = device;
            }
            public void deviceConnectionFailed(DeviceInfo info) { System.out.println("Connection failed: " + info); }
            public void deviceDisconnected(Device device) { System.out.println("Disconnected"); }
        });
        manager.startDiscovery();
        spirometer.advertise();
        manager.stopDiscovery();
        manager.connect(found[0]);
        shadowOf(Looper.getMainLooper()).idle();

        Device device = connected[0];
        device.setDeviceCallback(new DeviceCallback() {
            public void flowUpdated(Device d, float flow, int volumeStep, boolean firstPackage) {
                System.out.println("Flow " + flow + " cL/s, actual " + patient.actualPercentageOfTargetWithFlow(flow, volumeStep, firstPackage)
                        + "% and predicted " + patient.predictedPercentageOfTargetWithFlow(flow, volumeStep, firstPackage) + "% of target");
            }
            public void testStarted(Device d) { System.out.println("Test started"); }
            public void testRestarted(Device d) { System.out.println("Test restarted"); }
            public void testStopped(Device d) { System.out.println("Test stopped"); }
            public void resultsUpdated(ResultsPefFev1 r) {
                System.out.println("PEF " + r.getPef_cLs() + " cL/s, FEV1 " + r.getFev1_cL() + " cL, extrapolated volume "
                        + r.geteVol_mL() + " mL, PEF time " + r.getPefTime_msec() + " ms, quality code " + r.getQualityCode());
                System.out.println("Quality message: " + messages[patient.getQualityMessage(r)]);
            }
            public void resultsUpdated(ResultsFvc r) { }
            public void softwareUpdateProgress(float progress, Device.UpdateStatus status, String message) { }
        });
        device.startTest(app, Device.TestType.PefFev1);
        spirometer.blow(new int[] {120, 480, 300, 90, 20, 5}, 520, 12, 310, 0x2020, 80);
        device.stopTest(app);
        System.out.println("Battery level: " + device.getBatteryLevel(app) + "%");
        manager.disconnect();
    }

    private void peers() {
    }
}

/*
 * Runs each SDK once inside a Robolectric test and prints what it reports. run goes through the
 * platform, framework, patient and spirometer steps, then hands the spirometer Device it got back
 * to peers, so that last step depends on the connection made before it. Asynchronous platform
 * calls become plain return values through await, which idles the main looper until the Callback
 * fills its slot. The one Application field is the context every step passes to the SDKs.
 * DeviceManager's singleton is shared by the spirometer step and peers, and each of them replaces
 * its callback.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.peldelio.platform.api.MasonApiServer;
import com.peldelio.platform.core.services.MessengerService;
import com.peldelio.platform.masonplatformandroid.Callback;
import com.peldelio.platform.masonplatformandroid.MasonPlatform;
import com.peldelio.platform.masonplatformandroid.OnConnectListener;
import com.peldelio.platform.masonplatformandroid.model.VaultCollection;
import com.peldelio.platform.masonplatformandroid.model.VaultCollections;
import com.peldelio.platform.masonplatformandroid.model.VaultObject;
import com.torlelin.masonframeworkwrapper.MasonFrameworkWrapper;
import com.zalsaren.spirobanksmartsdk.Device;
import com.zalsaren.spirobanksmartsdk.DeviceCallback;
import com.zalsaren.spirobanksmartsdk.DeviceInfo;
import com.zalsaren.spirobanksmartsdk.DeviceManager;
import com.zalsaren.spirobanksmartsdk.DeviceManagerCallback;
import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.ResultsFvc;
import com.zalsaren.spirobanksmartsdk.ResultsPefFev1;
import com.zalsaren.spirobanksmartsdk.Spirometer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

import masonamerica.platform.ConfigurationManager;
import masonamerica.platform.ConnectivityManagerPrivileged;
import masonamerica.platform.MasonFramework;
import masonamerica.platform.SettingsPrivileged;
import masonamerica.platform.configurations.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, once through each SDK, printing what comes back. Robolectric is the Android
 * host here; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Robolectric's application for this test; the SDK singletons it is passed to, such as
     * DeviceManager, keep its application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        platform();
        framework();
        patient();
        // peers needs the Device that spirobank connected, so spirobank has to run first and
        // succeed; a null Device there would fail at setDeviceCallback.
        peers(spirobank());
    }

    private void platform() throws Exception {
        MasonApiServer server = new MasonApiServer();
        // The local server's address from start() is published as the mason.api.url system
        // property before the messenger service is installed and the platform is constructed.
        System.setProperty("mason.api.url", server.start());
        MessengerService.install(app, "acme", "dev-7", "3569", "SN-42");
        MasonPlatform platform = new MasonPlatform(app, new OnConnectListener() {
            public void onConnected() {
                System.out.println("platform: connected");
            }

            public void onDisconnected() {
                System.out.println("platform: disconnected");
            }
        });
        // Idling runs whatever the binding posted to the main thread, so onConnected, if it was
        // posted, has printed before isConnected is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("platform: isConnected " + platform.isConnected());
        // Fully qualified because the imported Device is the spirometer SDK's class.
        com.peldelio.platform.masonplatformandroid.model.Device device = await(c -> platform.updateDeviceMetadata(c, "Kiosk", new String[] {"ward-3"}));
        System.out.println("platform: metadata set, name " + device.getName());
        device = await(platform::getDevice);
        System.out.println("platform: device " + device.getId() + " " + device.getName() + " " + Arrays.toString(device.getTags()));
        JsonObject data = new JsonObject();
        data.addProperty("fev1", 3.1);
        // The id in the returned object, not one chosen here, is what the get, update and delete
        // below address.
        VaultObject object = await(c -> platform.createObject(c, "results", data));
        System.out.println("platform: created " + object.getId() + " " + object.getData());
        String id = object.getId();
        object = await(c -> platform.getObject(c, "results", id));
        System.out.println("platform: got " + object.getId() + " " + object.getData());
        // The same JsonObject is changed in place, so the update sends fev1 3.4 where the create
        // sent 3.1.
        data.addProperty("fev1", 3.4);
        object = await(c -> platform.updateObject(c, "results", id, data));
        System.out.println("platform: updated " + object.getId() + " " + object.getData());
        VaultCollections collections = await(platform::getCollections);
        for (VaultCollection collection : collections.getCollections()) {
            System.out.println("platform: collection " + collection.getName() + ", " + collection.getObjects().size() + " object(s)");
        }
        // Delete reports through Callback<Boolean>, and await returns that Boolean as it is.
        Boolean deleted = await(c -> platform.deleteObject(c, "results", id));
        System.out.println("platform: deleted " + deleted);
        // The platform is destroyed before the server stops, with the same application it was
        // built with.
        platform.destroy(app);
        server.stop();
    }

    /** Starts a platform job and idles the main looper until its callback fires (10 s at most). */
    private static <T> T await(Consumer<Callback<T>> job) throws InterruptedException {
        // One slot shared with the anonymous Callback: it stays null until onResult stores the
        // result or onError stores the Throwable.
        Object[] out = new Object[1];
        job.accept(new Callback<T>() {
            public void onResult(T result) {
                out[0] = result;
            }

            public void onError(Throwable error) {
                out[0] = error;
            }
        });
        // 1000 rounds of idling plus a 10 ms sleep give the 10 s. The loop ends at the first check
        // after the slot is filled, and the sleep gives work off the main thread time to post its
        // answer.
        for (int i = 0; i < 1000 && out[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout and an error both end here, and on a timeout the cause is null. A job that
        // succeeds with a null result cannot be told apart from a timeout.
        if (out[0] == null || out[0] instanceof Throwable) {
            throw new IllegalStateException("platform job failed", (Throwable) out[0]);
        }
        // Unchecked because T is erased; the slot holds a T once the Throwable case is ruled out.
        @SuppressWarnings("unchecked")
        T result = (T) out[0];
        return result;
    }

    private void framework() throws Exception {
        MasonFrameworkWrapper wrapper = new MasonFrameworkWrapper();
        // Three settings go through the wrapper; the lines below read them back from the
        // privileged managers that MasonFramework.get returns for each class.
        wrapper.setAirplaneMode(app, true);
        wrapper.setDefaultKeyboard(app, "com.example.keyboard/.Ime");
        wrapper.setLocale(app, "en", "US");
        ConnectivityManagerPrivileged connectivity = (ConnectivityManagerPrivileged)
                MasonFramework.get(app, ConnectivityManagerPrivileged.class);
        SettingsPrivileged settings =
                (SettingsPrivileged) MasonFramework.get(app, SettingsPrivileged.class);
        System.out.println("framework: airplane mode " + connectivity.airplaneMode + ", keyboard "
                + settings.defaultKeyboard + ", locale " + settings.locale);
        // The device's configuration, as the OS would hold it.
        String pkg = app.getPackageName();
        ((ConfigurationManager) MasonFramework.get(app, ConfigurationManager.class))
                .put(new Configuration(pkg, "site", "Oslo"));
        // The wrapper's lookup by package and key finds the configuration that was put directly
        // into ConfigurationManager just above.
        Configuration site = wrapper.getConfiguration(app, pkg, "site");
        System.out.println("framework: " + wrapper.getOsName(app) + " (SDK "
                + wrapper.getOsVersion(app) + "), configured " + wrapper.isConfigured(app) + ", "
                + site.key + " = " + site.value);
    }

    private void patient() {
        // The birth date is exactly 40 years before now, matching the 40 y in the printed label.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        Patient p = new Patient(born.getTime(), 175, 75, Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        // %% prints a literal percent sign; predicted PEF is printed both in L/s and in L/min.
        System.out.println(String.format("patient: 40 y, 175 cm, male, Caucasian: FVC %.2f L, FEV1 %.2f L, FEV6 %.2f L,"
                + " FEV1/FVC %.1f %%, FEF25-75 %.2f L/s, PEF %.2f L/s = %.0f L/min", p.getFvcPredicted_L(),
                p.getFev1Predicted_L(), p.getFev6Predicted_L(), p.getFev1_FvcPredicted_perc(),
                p.getFef2575Predicted_Ls(), p.getPefPredicted_Ls(), p.getPefPredicted_Lm()));
    }

    /** Returns the connected device, for the peers. */
    private Device spirobank() throws Exception {
        // The phone: Bluetooth LE, switched on, location permission granted. The spirometer stand-in.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // These three settings pass the checks in DeviceManager.startDiscovery in its order (LE
        // feature, adapter enabled, coarse location). With any of them missing, it reports that
        // case through the callback and never scans, leaving found[0] null.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Spirometer spirometer = new Spirometer("SM-005 123456", "00:11:22:33:44:55", "2.8", "1.2", 10, 87);

        Patient patient = new Patient(new GregorianCalendar(1980, 0, 1).getTime(), 180, 80,
                Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        // Indexed by patient.getQualityMessage, so the order of these seven entries has to match
        // the indices it returns, 0 to 6.
        String[] messages = {"Don't hesitate", "Blow out faster", "Blow out longer", "Abrupt end",
                "Good blow", "Don't start too early", "Avoid coughing"};
        // One-slot arrays let the anonymous callback hand back the discovered info and the
        // connected Device.
        DeviceInfo[] found = new DeviceInfo[1];
        Device[] connected = new Device[1];
        // The singleton manager: the callback set here replaces any earlier one, and peers
        // replaces it again later.
        DeviceManager manager = DeviceManager.getInstance(app);
        manager.setDeviceManagerCallback(new DeviceManagerCallback() {
            public void accessCoarseLocationPermissionRequired() { System.out.println("spirobank: Location permission required"); }
            public void bluetoothIsPoweredOFF() { System.out.println("spirobank: Bluetooth is off"); }
            public void bluetoothLowEnergieIsNotSupported() { System.out.println("spirobank: No Bluetooth LE"); }
            public void deviceDiscovered(DeviceInfo info) {
                System.out.println("spirobank: Discovered: " + info + " (" + info.getAddress() + ")");
                found[0] = info;
            }
            public void deviceConnected(Device device) {
                System.out.println("spirobank: Connected: software " + device.getSoftwareVersion() + ", Bluetooth "
                        + device.getBluetoothVersion() + ", volume step " + device.getVolumeStep());
                connected[0] = device;
            }
            public void deviceConnectionFailed(DeviceInfo info) { System.out.println("spirobank: Connection failed: " + info); }
            public void deviceDisconnected(Device device) { System.out.println("spirobank: Disconnected"); }
        });
        // connect uses found[0] straight after this, so the spirometer's advertisement must have
        // reached deviceDiscovered while the scan ran; otherwise connect is given null.
        manager.startDiscovery();
        spirometer.advertise();
        manager.stopDiscovery();
        manager.connect(found[0]);
        // connected[0] is set only by deviceConnected, which DeviceManager reports at the end of
        // its chain: service discovery, three reads and the notification descriptor write. Idling
        // lets that chain finish before the Device is used.
        shadowOf(Looper.getMainLooper()).idle();

        Device device = connected[0];
        device.setDeviceCallback(new DeviceCallback() {
            public void flowUpdated(Device d, float flow, int volumeStep, boolean firstPackage) {
                // flow arrives in cL/s; the patient turns it, with the device's volume step and
                // first-package flag, into percentages of its target.
                System.out.println("spirobank: Flow " + flow + " cL/s, actual " + patient.actualPercentageOfTargetWithFlow(flow, volumeStep, firstPackage)
                        + "% and predicted " + patient.predictedPercentageOfTargetWithFlow(flow, volumeStep, firstPackage) + "% of target");
            }
            public void testStarted(Device d) { System.out.println("spirobank: Test started"); }
            public void testRestarted(Device d) { System.out.println("spirobank: Test restarted"); }
            public void testStopped(Device d) { System.out.println("spirobank: Test stopped"); }
            public void resultsUpdated(ResultsPefFev1 r) {
                System.out.println("spirobank: PEF " + r.getPef_cLs() + " cL/s, FEV1 " + r.getFev1_cL() + " cL, extrapolated volume "
                        + r.geteVol_mL() + " mL, PEF time " + r.getPefTime_msec() + " ms, quality code " + r.getQualityCode());
                // The result of getQualityMessage picks the printed text from messages.
                System.out.println("spirobank: Quality message: " + messages[patient.getQualityMessage(r)]);
            }
            // Left empty because only a PefFev1 test is started here.
            public void resultsUpdated(ResultsFvc r) { }
            public void softwareUpdateProgress(float progress, Device.UpdateStatus status, String message) { }
        });
        device.startTest(app, Device.TestType.PefFev1);
        spirometer.blow(new int[] {120, 480, 300, 90, 20, 5}, 520, 12, 310, 0x2020, 80);
        device.stopTest(app);
        System.out.println("spirobank: Battery level: " + device.getBatteryLevel(app) + "%");
        return device;
    }

    /**
     * Hands each Xamarin peer to the type it implements. The app's managed code is not loaded here,
     * so each event that a peer forwards ends in UnsatisfiedLinkError naming its n_* method.
     */
    private void peers(Device device) {
        // A second platform with a jalvoria listener. Idling gives that listener the chance to
        // receive a connection event, and forwarded prints whether one reached the peer.
        MasonPlatform platform = new MasonPlatform(app, new jalvoria.OnConnectListener());
        forwarded(() -> shadowOf(Looper.getMainLooper()).idle());
        // The next idle is what lets the device info answer reach jalvoria.MasonCallback_1.
        platform.getDeviceInfo(new jalvoria.MasonCallback_1());
        forwarded(() -> shadowOf(Looper.getMainLooper()).idle());
        platform.destroy(app);
        GestureDetector detector = new GestureDetector(app, new jalvoria.GestureListener());
        long now = SystemClock.uptimeMillis();
        // GestureDetector calls onDown synchronously for an ACTION_DOWN, so this single event at
        // (1, 1) reaches the listener inside forwarded.
        forwarded(() -> detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // The connected Device from spirobank now reports to obmevio.DeviceCallback, so starting
        // an FVC test sends its events there.
        device.setDeviceCallback(new obmevio.DeviceCallback());
        forwarded(() -> device.startTest(app, Device.TestType.Fvc));
        DeviceManager manager = DeviceManager.getInstance(app);
        manager.setDeviceManagerCallback(new obmevio.DeviceManagerCallback());
        forwarded(() -> {
            // Disconnecting makes DeviceManager clear its Device and call deviceDisconnected on
            // the obmevio callback just set; idling lets that state change arrive.
            manager.disconnect();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    private static void forwarded(Runnable event) {
        // A normal return prints nothing forwarded. Only UnsatisfiedLinkError is caught, so any
        // other error still fails the test.
        try {
            event.run();
            System.out.println("peers: nothing forwarded");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("peers: forwarded to " + e.getMessage());
        }
    }
}

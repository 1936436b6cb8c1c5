package jalvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peldelio.platform.core.services.MessengerService;
import com.peldelio.platform.masonplatformandroid.MasonPlatform;
import com.zalsaren.spirobanksmartsdk.Device;
import com.zalsaren.spirobanksmartsdk.DeviceInfo;
import com.zalsaren.spirobanksmartsdk.DeviceManager;
import com.zalsaren.spirobanksmartsdk.Parser;
import com.zalsaren.spirobanksmartsdk.Spirometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mono.android.Runtime;
import mono.android.TypeManager;

/**
 * Each peer registers and activates with the runtime, and the SDK's event reaches its forwarding
 * n_* method, unbound here as no managed code is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Element 0 of both stored arrays is the managed type; for a peer that was never recorded, get
     * returns null and the indexing throws NullPointerException.
     */
    private static void assertPeer(Object peer, String managedType) {
        assertEquals(managedType, Runtime.registrations.get(peer.getClass())[0]);
        assertEquals(managedType, TypeManager.activations.get(peer)[0]);
    }

    /**
     * An event that returns normally fails the test; fail's AssertionError is not an
     * UnsatisfiedLinkError, so the catch lets it through, and the message check ties the error to
     * this method rather than to another unbound one.
     */
    private static void assertForwards(String nativeMethod, Runnable event) {
        try {
            event.run();
            fail("the event did not reach " + nativeMethod);
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains(nativeMethod));
        }
    }

    @Test
    public void platformPeersGetTheirEvents() {
        OnConnectListener listener = new OnConnectListener();
        assertPeer(listener, "YPrime.eCOA.Droid.Helpers.OnConnectListener, YPrime.eCOA.Droid");
        MessengerService.install(app, "acme", "dev-7", "3569", "SN-42");
        MasonPlatform platform = new MasonPlatform(app, listener);
        // Robolectric delivers the bind's connection on the main looper, so only idling it lets
        // onConnected run.
        assertForwards("n_onConnected", () -> shadowOf(Looper.getMainLooper()).idle());

        MasonCallback_1 callback = new MasonCallback_1();
        assertPeer(callback, "YPrime.eCOA.Droid.Helpers.MasonCallback`1, YPrime.eCOA.Droid");
        platform.getDeviceInfo(callback);
        assertForwards("n_onResult", () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void gestureListenerGetsTheDetectorsEvents() {
        GestureListener listener = new GestureListener();
        assertPeer(listener, "YPrime.eCOA.Droid.Helpers.GestureListener, YPrime.eCOA.Droid");
        GestureDetector detector = new GestureDetector(app, listener);
        long now = SystemClock.uptimeMillis();
        // A down event at (1, 1) with no meta state, which GestureDetector passes to its
        // listener's onDown.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertForwards("n_onDown", () -> detector.onTouchEvent(down));
    }

    @Test
    public void spirobankPeersGetTheirEvents() {
        obmevio.DeviceManagerCallback managerCallback = new obmevio.DeviceManagerCallback();
        assertPeer(managerCallback, "YPrime.eCOA.Droid.Sdk.DeviceManagerCallback, YPrime.eCOA.Droid");
        DeviceManager manager = DeviceManager.getInstance(app);
        manager.setDeviceManagerCallback(managerCallback);
        // With the BLE feature cleared, the test expects startDiscovery to report this to the
        // manager's callback.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertForwards("n_bluetoothLowEnergieIsNotSupported", manager::startDiscovery);

        obmevio.DeviceCallback deviceCallback = new obmevio.DeviceCallback("a", "b", "c");
        assertPeer(deviceCallback, "YPrime.eCOA.Droid.Sdk.DeviceCallback, YPrime.eCOA.Droid");
        Device device = new Device(new DeviceInfo("00:11", "SM", "5", "1", "SM-005 1"), 10, "2.8", "1.2") { };
        device.setDeviceCallback(deviceCallback);
        // frame(27, 0) is 18 bytes that are zero except byte 1 and the checksum byte 17, both 27,
        // since bytes 0-16 sum to 27; the test expects Parser to read it as the stopped event.
        assertForwards("n_testStopped", () -> Parser.parseData(device, Spirometer.frame(27, 0)));
    }
}

/*
 * Robolectric tests that run a local MasonApiServer, point mason.api.url at it, install a
 * MessengerService with fixed device details and build a MasonPlatform bound to it. Each
 * asynchronous call goes through run, which passes a Callback that records the result or the error
 * and idles the main looper until one of them fires. The tests cover binding and unbinding, device
 * info and metadata, vault objects, and how server and client failures reach onError.
 */
package com.peldelio.platform.masonplatformandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.peldelio.platform.api.MasonApiServer;
import com.peldelio.platform.core.services.MessengerService;
import com.peldelio.platform.masonplatformandroid.model.Device;
import com.peldelio.platform.masonplatformandroid.model.DeviceInfo;
import com.peldelio.platform.masonplatformandroid.model.VaultCollection;
import com.peldelio.platform.masonplatformandroid.model.VaultCollections;
import com.peldelio.platform.masonplatformandroid.model.VaultObject;

import java.io.IOException;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasonPlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MasonApiServer server = new MasonApiServer();
    private MasonPlatform platform;
    /**
     * Set only by the listener's onConnected, so it stays false unless binding completes.
     */
    private boolean connected;

    @Before
    public void setUp() throws Exception {
        // The property is set before connect, so the platform is created while it names this
        // test's server.
        System.setProperty("mason.api.url", server.start());
        platform = connect("dev-7");
    }

    /** A platform bound to a core service that reports this device id. */
    private MasonPlatform connect(String deviceId) {
        MessengerService.install(app, "acme", deviceId, "3569", "SN-42");
        MasonPlatform p = new MasonPlatform(app, new OnConnectListener() {
            public void onConnected() {
                connected = true;
            }

            public void onDisconnected() {
            }
        });
        // Idling the main looper runs the posted binding work, so onConnected has fired by the
        // time connect returns.
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a job and idles the main looper until its callback fires; returns {result, error}. */
    private <T> Object[] run(Consumer<Callback<T>> job) throws InterruptedException {
        // Slot 0 takes the result, slot 1 the error, and slot 2 a flag that either callback ran;
        // the separate flag lets a null result still count as fired.
        Object[] out = new Object[3];
        job.accept(new Callback<T>() {
            public void onResult(T result) {
                out[0] = result;
                out[2] = true;
            }

            public void onError(Throwable error) {
                out[1] = error;
                out[2] = true;
            }
        });
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, give work on other
        // threads time to post its callback to the main looper.
        for (int i = 0; i < 500 && out[2] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callback fired", out[2] != null);
        return out;
    }

    @SuppressWarnings("unchecked")
    private <T> T result(Consumer<Callback<T>> job) throws InterruptedException {
        Object[] out = run(job);
        assertNull(out[1]);
        return (T) out[0];
    }

    private <T> Throwable error(Consumer<Callback<T>> job) throws InterruptedException {
        return (Throwable) run(job)[1];
    }

    private static JsonObject json(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("n", n);
        return o;
    }

    @Test
    public void connectsAndDestroyUnbinds() {
        assertTrue(connected);
        assertTrue(platform.isConnected());
        platform.destroy(app);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Destroy leaves no bound connection and exactly one unbound one.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void getDeviceInfoGivesServiceValues() throws Exception {
        DeviceInfo info = result(platform::getDeviceInfo);
        assertEquals("acme", info.getCustomer());
        assertEquals("dev-7", info.getDeviceId());
        assertEquals("3569", info.getImei());
        assertEquals("SN-42", info.getSerial());
    }

    @Test
    public void updateDeviceMetadataThenGetDevice() throws Exception {
        String[] tags = {"ward-3", "spiro"};
        Device updated = result(c -> platform.updateDeviceMetadata(c, "Kiosk", tags));
        Device device = result(platform::getDevice);
        // Both the update's own return and a later fetch must show the new name and tags.
        for (Device d : new Device[] {updated, device}) {
            assertEquals("dev-7", d.getId());
            assertEquals("Kiosk", d.getName());
            assertArrayEquals(tags, d.getTags());
        }
    }

    @Test
    public void vaultObjectLife() throws Exception {
        // With an explicit id the object keeps it; without one, as on the next line, the server
        // picks another.
        assertEquals("a", this.<VaultObject>result(c -> platform.createObject(c, "notes", "a", json(1))).getId());
        VaultObject made = result(c -> platform.createObject(c, "notes", json(2)));
        assertNotEquals("a", made.getId());
        assertEquals(json(1), this.<VaultObject>result(c -> platform.getObject(c, "notes", "a")).getData());
        assertEquals(json(3), this.<VaultObject>result(c -> platform.updateObject(c, "notes", "a", json(3))).getData());
        // Notes is the only collection this test creates, so it must be first in the listing.
        VaultCollection listed = this.<VaultCollections>result(platform::getCollections).getCollections().get(0);
        VaultCollection notes = result(c -> platform.getCollection(c, "notes"));
        for (VaultCollection v : new VaultCollection[] {listed, notes}) {
            assertEquals("notes", v.getName());
            // Objects come back in creation order, and object a shows the updated data json(3).
            assertEquals(json(3), v.getObjects().get(0).getData());
            assertEquals(made.getId(), v.getObjects().get(1).getId());
        }
        assertTrue(this.<Boolean>result(c -> platform.deleteObject(c, "notes", "a")));
        // A second delete of the same id finds nothing and gives false rather than an error.
        assertFalse(this.<Boolean>result(c -> platform.deleteObject(c, "notes", "a")));
    }

    @Test
    public void errorsReachOnError() throws Exception {
        // what the server doesn't hold, or an update that updates no device, is no result
        assertTrue(this.<Device>error(platform::getDevice).getMessage().contains("code=404"));
        assertTrue(this.<VaultCollection>error(c -> platform.getCollection(c, "none")).getMessage().contains("code=404"));
        // A second platform whose service reports a null device id; its update fails with
        // ArrayIndexOutOfBoundsException, not an HTTP status.
        MasonPlatform noId = connect(null);
        assertTrue(this.<Device>error(c -> noId.updateDeviceMetadata(c, "Kiosk", new String[0]))
                instanceof ArrayIndexOutOfBoundsException);
        // A missing object reports just Not Found, unlike the code=404 text of the calls above.
        assertEquals("Not Found", this.<VaultObject>error(c -> platform.getObject(c, "notes", "gone")).getMessage());
        server.stop();
        // With the server stopped the request cannot connect, so the error is an IOException.
        assertTrue(this.<VaultObject>error(c -> platform.getObject(c, "notes", "a")) instanceof IOException);
    }
}

package example;

import android.app.Application;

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
    }

    private void peers() {
    }
}

package jalvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mono.android.Runtime;
import mono.android.TypeManager;

@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    @Test
    public void gestureListenerRegistersActivatesAndForwardsOnDown() {
        GestureListener listener = new GestureListener();
        assertEquals("YPrime.eCOA.Droid.Helpers.GestureListener, YPrime.eCOA.Droid",
                Runtime.registrations.get(GestureListener.class)[0]);
        assertEquals("YPrime.eCOA.Droid.Helpers.GestureListener, YPrime.eCOA.Droid",
                TypeManager.activations.get(listener)[0]);

        GestureDetector detector = new GestureDetector(RuntimeEnvironment.getApplication(), listener);
        long now = SystemClock.uptimeMillis();
        try {
            detector.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            fail("the event did not reach the peer");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("n_onDown"));
        }
    }
}

// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It keeps the XRay services started; a connection is a pipe
// whose far end it keeps for the service.
package masonamerica.platform;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XRayManager {
    public final Set<String> started = new HashSet<>();
    /** Service → the write end of its last connection, the service's side. */
    public final Map<String, ParcelFileDescriptor> serviceEnds = new HashMap<>();

    /** Whether the service was not started before. */
    public boolean startService(String service) {
        return started.add(service);
    }

    /** Whether the service was started before. */
    public boolean stopService(String service) {
        return started.remove(service);
    }

    /** The read end of a new pipe from a started service; null for one that isn't started. */
    public ParcelFileDescriptor connect(String service) {
        if (!started.contains(service)) {
            return null;
        }
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            serviceEnds.put(service, pipe[1]);
            return pipe[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

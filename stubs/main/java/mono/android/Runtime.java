// Stand-in for the Xamarin.Android runtime's mono.android.Runtime, the host program that loads the
// Java peers. It is not rebuilt: it only keeps each registration (the managed type and the method
// table) so the peers load. Their native n_* methods stay unbound, as no managed code is loaded.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
    /** Java peer class → { managed type, method table }. */
    public static final Map<Class<?>, String[]> registrations = new ConcurrentHashMap<>();

    private Runtime() {
    }

    public static void register(String managedType, Class<?> javaType, String methods) {
        registrations.put(javaType, new String[] { managedType, methods });
    }
}

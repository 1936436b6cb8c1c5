// Stand-in for the Xamarin.Android runtime's mono.android.TypeManager, which would create the
// managed peer of each Java peer. It is not rebuilt: it only keeps each activation with its
// arguments.
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager {
    /** Java peer → { managed type, constructor signature, constructor arguments }. */
    public static final Map<Object, Object[]> activations = Collections.synchronizedMap(new WeakHashMap<>());

    private TypeManager() {
    }

    public static void Activate(String managedType, String signature, Object instance, Object[] args) {
        activations.put(instance, new Object[] { managedType, signature, args });
    }
}

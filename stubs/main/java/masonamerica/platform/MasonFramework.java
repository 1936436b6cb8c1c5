// Stand-in for the Mason device OS's privileged framework (masonamerica.platform), part of the
// device's OS and not rebuilt here. It hands out one manager per type and Context, made on first
// use.
package masonamerica.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class MasonFramework {
    private static final Map<Context, Map<Class<?>, Object>> managers = new WeakHashMap<>();

    private MasonFramework() {
    }

    /** That type's manager for that Context: the same one on every call. */
    public static synchronized Object get(Context context, Class<?> type) {
        return managers.computeIfAbsent(context, c -> new HashMap<>()).computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(t.getName(), e);
            }
        });
    }
}

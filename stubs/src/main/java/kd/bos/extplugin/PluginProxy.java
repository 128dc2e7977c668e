// Stand-in of the host platform (kd.bos): runs the default implementation of an extension point, then any extension registered for it.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> REGISTERED = new HashMap<>();
    private final List<T> plugins = new ArrayList<>();

    /** Deploys an extension for that point (as installing an extension plug-in would). */
    public static synchronized void register(String extPointKey, Object plugin) {
        REGISTERED.computeIfAbsent(extPointKey, k -> new ArrayList<>()).add(plugin);
    }

    /** Removes every deployed extension. */
    public static synchronized void clear() {
        REGISTERED.clear();
    }

    public static synchronized <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointKey, Object filter) {
        PluginProxy<T> proxy = new PluginProxy<>();
        proxy.plugins.add(defaultImpl);
        for (Object p : REGISTERED.getOrDefault(extPointKey, new ArrayList<>())) {
            proxy.plugins.add(type.cast(p));
        }
        return proxy;
    }

    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T p : plugins) {
            results.add(call.apply(p));
        }
        return results;
    }
}

// Stand-in for the streaming SDK's service registry (part of the vendor plugin SDK, not rebuilt):
// one implementation per contract type, registered once and looked up by type.
package protocol;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {

    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T service) {
        if (type == null || service == null) {
            return;
        }
        SERVICES.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }

    public static <T> T find(Class<T> type) {
        return get(type);
    }

    public static <T> T load(Class<T> type) {
        return get(type);
    }
}

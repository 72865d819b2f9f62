// Stand-in for the plugin engine's event dispatcher (the vendor's plugin loader is not rebuilt):
// hands each event to the one listener the host set.
package event;

public final class EventDispatcher {

    private static volatile EventListener listener;

    private EventDispatcher() {
    }

    public static void setListener(EventListener listener) {
        EventDispatcher.listener = listener;
    }

    public static void dispatch(EventMessage message) {
        EventListener l = listener;
        if (l != null && message != null) {
            l.onEvent(message);
        }
    }
}

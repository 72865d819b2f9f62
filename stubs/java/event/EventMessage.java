// Stand-in for the plugin engine's event (the vendor's plugin loader is not rebuilt): a plugin name,
// an event type and its payload.
package event;

public final class EventMessage {

    public final String pluginName;

    public final int type;

    public final Object data;

    private EventMessage(String pluginName, int type, Object data) {
        this.pluginName = pluginName;
        this.type = type;
        this.data = data;
    }

    public static EventMessage create(String pluginName, int type, Object data) {
        return new EventMessage(pluginName, type, data);
    }
}

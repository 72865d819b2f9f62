// Stand-in for the plugin engine's event listener (the vendor's plugin loader is not rebuilt).
package event;

public interface EventListener {

    void onEvent(EventMessage message);
}

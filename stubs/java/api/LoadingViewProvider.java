// Stand-in for the plugin engine's loading-view hook (the vendor's plugin loader is not rebuilt):
// the host may hand one in; the proxy activity of the engine, not rebuilt, would ask it for a view.
package api;

public interface LoadingViewProvider {
}

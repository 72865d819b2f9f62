// Stand-in for the streaming SDK's automatic update contract (vendor plugin SDK, not rebuilt): the
// update check the game service runs by itself after a successful install; app.net.PluginUpdateCheck
// implements it.
package protocol;

public interface AutoUpdateProtocol extends PluginUpdateProtocol {
}

/*
 * Deprecated callback receiving the list of plugin version entries.
 */
package download;

import com.sytarix.gamesdk.entity.PluginVersionBean;

import java.util.List;

@Deprecated
public interface PluginVersionCallback {

    void onPluginVersions(List<PluginVersionBean> versionBeans);
}

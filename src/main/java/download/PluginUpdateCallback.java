/*
 * Callback reporting a plugin update check as a result code, a patch update, a plugin update and a
 * message.
 */
package download;

import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;

/**
 * 插件更新回调
 */
public interface PluginUpdateCallback {

    void onUpdateResult2(int resultCode,
                         WLPatchPluginUpdate patchUpd,
                         WLPluginUpdate pluginUpd,
                         String msg);
}

/*
 * Plugin update listener extended with callbacks for a patch applying or failing, each receiving
 * patch info.
 */
package download;

import com.sytarix.gamesdk.entity.WLApplyPatchInfo;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;

/**
 * 插件更新监听
 */
public interface PatchUpdateListener extends WLPluginUpdateListener {

    void onPatchApplied(WLApplyPatchInfo info);

    void onPatchFailed(WLApplyPatchInfo info);
}

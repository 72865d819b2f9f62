// Stand-in for the plugin engine's asset manager builder (the vendor's plugin loader is not
// rebuilt): an AssetManager over the host APK and the plugin APK, through the framework's
// addAssetPath (reflection).
package util;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

public final class PayEvent {

    private PayEvent() {
    }

    public static AssetManager createAssetManager(Resources hostResources, String apkPath) {
        try {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            addAssetPath.invoke(assets, apkPath);
            return assets;
        } catch (Exception e) {
            return hostResources.getAssets();
        }
    }
}

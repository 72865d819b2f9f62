// Stand-in for the plugin engine's version record (the vendor's plugin loader is not rebuilt): the
// installed and the downloaded ("upgrade") version of each plugin, kept in one small file each; a
// downloaded version is taken as the installed one the next time the version is read.
package path;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public final class PluginVersionStore {

    private PluginVersionStore() {
    }

    public static File getVersionFile(Context context, String pluginName) {
        return new File(PathManager.internal(context).getPluginDir(pluginName), "version");
    }

    private static File getUpgradeFile(Context context, String pluginName) {
        return new File(PathManager.internal(context).getPluginDir(pluginName), "upgrade_version");
    }

    /** A downloaded version waiting in the upgrade record becomes the installed one here. */
    public static String getVersion(Context context, String pluginName) {
        File upgrade = getUpgradeFile(context, pluginName);
        String pending = read(upgrade);
        if (pending != null && write(getVersionFile(context, pluginName), pending)) {
            upgrade.delete();
        }
        return read(getVersionFile(context, pluginName));
    }

    public static boolean setVersion(Context context, String pluginName, String version) {
        return write(getVersionFile(context, pluginName), version);
    }

    public static boolean setPluginVersion(Context context, String pluginName, String version) {
        return setVersion(context, pluginName, version);
    }

    public static boolean setUpgradeVersion(Context context, String pluginName, String version) {
        return write(getUpgradeFile(context, pluginName), version);
    }

    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            return n <= 0 ? null : new String(bytes, 0, n, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean write(File file, String value) {
        if (value == null) {
            return file.delete() || !file.exists();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

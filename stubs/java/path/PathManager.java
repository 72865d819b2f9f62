// Stand-in for the plugin engine's directory layout (the vendor's plugin loader is not rebuilt):
// every plugin keeps its files under one root, internal (app files) or external (app external
// files); each version gets its own folder, which holds its APK, dex and native libraries.
package path;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class PathManager {

    public static final String TAG = "AgilePlugin.PathManager";

    private final String root;

    private PathManager(File base) {
        this.root = new File(base, "agile_plugin").getAbsolutePath();
    }

    public static PathManager internal(Context context) {
        return new PathManager(context.getFilesDir());
    }

    public static PathManager external(Context context) {
        File dir = context.getExternalFilesDir(null);
        return new PathManager(dir != null ? dir : context.getFilesDir());
    }

    public static PathManager getInstance(Context context) {
        return internal(context);
    }

    public static PathManager of(Context context) {
        return internal(context);
    }

    /** Folder a debug build reads side-loaded plugin APKs from. */
    public static String getBaseDir() {
        return new File(Environment.getExternalStorageDirectory(), "agile_plugin").getAbsolutePath();
    }

    public static void setFilePermission(File file) {
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) sb.append(File.separator);
            sb.append(part);
        }
        return sb.toString();
    }

    public String getRootDir() {
        return root;
    }

    public String getPluginsDir() {
        return join(root, "plugins");
    }

    public String getCacheDir() {
        return join(root, "cache");
    }

    public String getLibDir() {
        return join(root, "lib");
    }

    public String getMappingDir() {
        String dir = join(root, "mapping");
        new File(dir).mkdirs();
        return dir;
    }

    public String getPluginDir(String pluginName) {
        return join(getPluginsDir(), pluginName);
    }

    public String getPluginDataDir(String pluginName) {
        return join(root, "data", pluginName);
    }

    public String getPluginOptDir(String pluginName) {
        return join(root, "opt", pluginName);
    }

    public String getPrivateExecutePath(String pluginName) {
        return getPluginDir(pluginName);
    }

    public String getPrivateDataPath(String pluginName) {
        return getPluginDataDir(pluginName);
    }

    public String getCheckCodePath(String pluginName) {
        return join(getPluginDir(pluginName), "check_code");
    }

    public String getSignaturePath(String pluginName) {
        return join(getPluginDir(pluginName), "signature");
    }

    public String getExecutePath(String pluginName, String version) {
        String dir = join(getPluginDir(pluginName), String.valueOf(version));
        new File(dir).mkdirs();
        return dir;
    }

    public String getDexOptPath(String pluginName, String version) {
        return join(getExecutePath(pluginName, version), "dex");
    }

    /** The download of a version lands here too (download folder + "plugin.apk"). */
    public String getApkPath(String pluginName, String version) {
        return join(getExecutePath(pluginName, version), "plugin.apk");
    }

    public String getPluginPath(String pluginName, String version) {
        return getApkPath(pluginName, version);
    }

    public String getPluginFilePath(String pluginName, String version) {
        return getApkPath(pluginName, version);
    }

    public String getDownloadPath(String pluginName, String version) {
        return getExecutePath(pluginName, version);
    }

    @Override
    public String toString() {
        return "PathManager{root='" + root + "'}";
    }
}

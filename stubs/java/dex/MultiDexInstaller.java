// Stand-in for the plugin engine's multi-dex installer (the vendor's plugin loader is not
// rebuilt): extracts classes2.dex, classes3.dex ... of an APK into the optimized-dex folder and adds
// each to the plugin class loader (BaseDexClassLoader.addDexPath, reflection).
package dex;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class MultiDexInstaller {

    private MultiDexInstaller() {
    }

    public static void install(Context context, String apkPath, String dexOptDir, ClassLoader loader, String pluginName) throws Exception {
        File outDir = new File(dexOptDir);
        outDir.mkdirs();
        Method addDexPath = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredMethod("addDexPath", String.class);
        addDexPath.setAccessible(true);
        try (ZipFile apk = new ZipFile(apkPath)) {
            for (int i = 2; ; i++) {
                ZipEntry entry = apk.getEntry("classes" + i + ".dex");
                if (entry == null) {
                    break;
                }
                File out = new File(outDir, pluginName + "-classes" + i + ".zip");
                try (InputStream in = apk.getInputStream(entry);
                     ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
                    zip.putNextEntry(new ZipEntry("classes.dex"));
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zip.write(buf, 0, n);
                    }
                    zip.closeEntry();
                }
                out.setReadOnly();
                addDexPath.invoke(loader, out.getAbsolutePath());
            }
        }
    }
}

/*
 * Creates a file in the system temp directory and deletes it on close, so it fits
 * try-with-resources; deleteOnExit covers instances that are never closed.
 */
package app.plugin.support;

import android.util.Log;

import java.io.Closeable;
import java.io.File;

public final class TempFile implements Closeable {
    public static final String logTag = PluginLogTag.buildTag("TempFile");
    public final File tempFile;
    public TempFile(String name, String extension) {
        try {
            // createTempFile needs a prefix of at least three characters, so name must be at least
            // two characters long; the file is named name_<random>_extension.
            tempFile = File.createTempFile(name + "_", "_" + extension);
            if (!tempFile.exists()) {
                Log.v(logTag, tempFile.getName() + " retry createNewFile:" + tempFile.createNewFile());
            }
            tempFile.deleteOnExit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void close() {
        Log.v(logTag, tempFile.getName() + " delete:" + tempFile.delete());
    }

    // 不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}

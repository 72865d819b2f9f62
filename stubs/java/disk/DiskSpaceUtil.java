// Stand-in for the plugin engine's disk space check (the vendor's plugin loader is not rebuilt):
// fails with an IOException when the volume of a path has less free space than asked for.
package disk;

import java.io.File;
import java.io.IOException;

public final class DiskSpaceUtil {

    private DiskSpaceUtil() {
    }

    public static void reserve(long bytes, String path) throws IOException {
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir != null && dir.getUsableSpace() < bytes) {
            throw new IOException("not enough space for " + bytes + " bytes at " + path);
        }
    }

    public static boolean ensureSpace(long bytes, String path) {
        try {
            reserve(bytes, path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

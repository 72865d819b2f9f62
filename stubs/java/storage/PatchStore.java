// Stand-in for the hot-fix engine's patch store: installed patch files in one folder, the current
// one named in a small state file.
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import patch.PatchInfo;

public class PatchStore {
    private final File dir;
    private final File current;

    private PatchStore(File dir) {
        this.dir = dir;
        this.current = new File(dir, "current");
        dir.mkdirs();
    }

    public static PatchStore create(Context context, StorageConfig config) {
        return new PatchStore(config.dir);
    }

    public File patchFile(String id) {
        return new File(dir, id + ".patch");
    }

    public PatchInfo current() {
        if (!current.isFile()) return null;
        String id = new String(read(current)).trim();
        File file = patchFile(id);
        return file.isFile() ? new PatchInfo(id, file) : null;
    }

    public void save(String id, File source) throws IOException {
        copy(source, patchFile(id));
        try (OutputStream out = new FileOutputStream(current)) {
            out.write(id.getBytes());
        }
    }

    public boolean remove(String id) {
        PatchInfo info = current();
        if (info != null && info.id.equals(id)) current.delete();
        return patchFile(id).delete();
    }

    private static byte[] read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
        }
    }
}

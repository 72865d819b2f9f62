// Stand-in for the hot-fix engine's patch manager: installs patch files into the store, and
// uninstalls or degrades (drops after a crash in patched code) the current one. Loading patch code
// into the running app is the engine's and is not rebuilt here.
package patch;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import storage.PatchStore;

public class PatchManager {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_FILE = 1;
    public static final int RESULT_IO_ERROR = 2;

    private final PatchStore store;
    private PatchActionListener listener;

    public PatchManager(PatchStore store) {
        this.store = store;
    }

    public void setPatchActionListener(PatchActionListener listener) {
        this.listener = listener;
    }

    public void init(Context context, PatchSupervisor supervisor) {
    }

    public PatchInfo getCurrentPatch() {
        return store.current();
    }

    public int installPatch(Context context, File patchFile, PatchSupervisor supervisor) {
        int result;
        if (patchFile == null || !patchFile.isFile()) {
            result = RESULT_NO_FILE;
        } else {
            try {
                store.save(md5(patchFile), patchFile);
                result = RESULT_OK;
            } catch (Exception e) {
                result = RESULT_IO_ERROR;
            }
        }
        if (listener != null) listener.onInstallResult(result);
        return result;
    }

    public void degradeInstalledPatch() {
        PatchInfo current = store.current();
        if (current != null && store.remove(current.id) && listener != null) listener.onDegradeUninstall();
    }

    public void uninstallCurrentPatch() {
        PatchInfo current = store.current();
        if (current != null) uninstallPatch(current.id);
    }

    public boolean uninstallPatch(String patchId) {
        boolean removed = store.remove(patchId);
        if (removed && listener != null) listener.onUninstall();
        return removed;
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) digest.update(buf, 0, r);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public interface PatchActionListener {
        void onInstallResult(int errorCode);

        void onDegradeUninstall();

        void onUninstall();
    }
}

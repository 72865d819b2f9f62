// Stand-in for the hot-fix engine's host contract: where patches are kept and who fetches them.
package patch;

import java.io.File;

import storage.StorageConfig;

public interface PatchSupervisor {
    StorageConfig getStorageConfig();

    /** Fetches the patch meant for this app, if any, and hands its file to the installer. */
    void delegateInstall(PatchInstaller installer);

    interface PatchInstaller {
        int install(File patchFile);
    }
}

// Stand-in for the hot-fix engine's patch host, which asks the patch server for this app's patch.
// No patch server runs here: the host installs the file its download would leave, inbox/<appId>.patch
// under the patch folder, and does nothing when there is none.
package selronex.host;

import android.content.Context;

import com.landaren.hotfix.runtime.event.SelronexEvent;

import java.io.File;

import selronex.core.PatchHost;
import storage.StorageConfig;

public class PatchHostConfig extends PatchHost {
    private final StorageConfig storageConfig;
    private final File inbox;

    public PatchHostConfig(Context context, String env, int appId, String channel, String deviceId, String appVersion) {
        File dir = new File(context.getFilesDir(), "selronex/" + appId);
        storageConfig = new StorageConfig(dir);
        inbox = new File(dir, "inbox/" + appId + ".patch");
    }

    @Override
    public StorageConfig getStorageConfig() {
        return storageConfig;
    }

    @Override
    public void delegateInstall(PatchInstaller installer) {
        if (inbox.isFile() && installer.install(inbox) == 0) {
            inbox.delete();
        }
    }

    @Override
    public void onEvent(SelronexEvent event, String detail) {
    }
}

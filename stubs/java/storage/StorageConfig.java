// Stand-in for the hot-fix engine's storage settings: the folder that holds the patches of one app id.
package storage;

import java.io.File;

public class StorageConfig {
    public final File dir;

    public StorageConfig(File dir) {
        this.dir = dir;
    }
}

// Stand-in for the hot-fix engine's record of an installed patch.
package patch;

import java.io.File;

public class PatchInfo {
    public final String id;
    public final File file;

    public PatchInfo(String id, File file) {
        this.id = id;
        this.file = file;
    }
}

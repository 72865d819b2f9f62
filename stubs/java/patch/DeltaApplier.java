// Stand-in for the patch SDK's delta applier contract (vendor patch SDK, not rebuilt): old file plus
// patch file gives the new file.
package patch;

import java.io.File;

public interface DeltaApplier {

    void applyPatch(File oldFile, File patchFile, File newFile);
}

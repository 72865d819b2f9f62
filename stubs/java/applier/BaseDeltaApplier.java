// Stand-in for the patch SDK's stream-based delta applier base (vendor patch SDK, not rebuilt):
// opens the patch and the new file and hands them to applyDelta.
package applier;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import patch.DeltaApplier;
import patch.PatchException;

public abstract class BaseDeltaApplier implements DeltaApplier {

    /** Set by subclasses that mark themselves as retired. */
    protected boolean enabled = true;

    public abstract void applyDelta(File oldFile, InputStream patchIn, OutputStream newOut) throws IOException;

    @Override
    public void applyPatch(File oldFile, File patchFile, File newFile) {
        try (InputStream in = new FileInputStream(patchFile);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile))) {
            applyDelta(oldFile, in, out);
        } catch (IOException e) {
            throw new PatchException("applyPatch fail: " + e, e);
        }
    }
}

// Stand-in for the patch SDK's zip-deflater archive patch applier (vendor patch SDK, not rebuilt):
// applies the patch to the whole old file with HPatch.
package deflate;

import com.sytarix.gamesdk.patch.HPatch;
import com.sytarix.gamesdk.update.PatchTypes;

import java.io.File;

import patch.PatchException;

public final class ZDeflaterPatchApplier implements PatchTypes.PatchApplyCallback {

    @Override
    public void onPatchApplied(File oldFile, File patchFile, File newFile) {
        if (newFile.exists()) {
            newFile.delete();
        }
        int code = HPatch.patch(oldFile.getAbsolutePath(), patchFile.getAbsolutePath(), newFile.getAbsolutePath(), 1024 * 512);
        if (code != 0) {
            throw new PatchException("apply zip deflater patch fail,code=" + code);
        }
    }
}

/*
 * Handles the patch callback by handing the old, patch and output files to a DeltaApplier, which
 * is a DiffApplierAdapter unless replaced.
 */
package app.patch2;

import com.sytarix.gamesdk.update.PatchTypes;

import patch.DeltaApplier;

import java.io.File;

@Deprecated
public final class PatchDelegate implements PatchTypes.PatchApplyCallback {

    /**
     * Public and non-final, so callers may swap the applier before callbacks arrive.
     */
    public DeltaApplier delegate = new DiffApplierAdapter();
    /**
     * @param dexFile    旧的dex文件路径
     * @param patchFile  需diff的新版本的增量更新包路径
     * @param newDexFile 应用后的新文件的存放路径
     */
    @Override
    public void onPatchApplied(File dexFile, File patchFile, File newDexFile) {
        delegate.applyPatch(dexFile, patchFile, newDexFile);
    }
}

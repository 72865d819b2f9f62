/*
 * Rebuilds a file from an old file and a patch file already on disk by calling HPatch.patch
 * directly on their paths, so no temporary copies or streams are involved. Failures are logged and
 * rethrown as PatchException.
 */
package app.patch2;

import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

import com.sytarix.gamesdk.patch.HPatch;
import com.sytarix.gamesdk.update.PatchTypes;

import patch.PatchException;

import java.io.File;
import java.io.IOException;

public final class HPatchApplier implements PatchTypes.PatchApplyCallback {
    public static final String TAG = PluginLogTag.buildTag("HPatchPluginCreator");

    public HPatchApplier() {
        Log.d(TAG, "create!");
    }

    @Override
    public void onPatchApplied(File dexFile, File patchFile, File newDexFile) {
        try {
            String oldIn = dexFile.getAbsolutePath();
            String dexDiff = patchFile.getAbsolutePath();
            String newDex = newDexFile.getAbsolutePath();

            Logger.debug(TAG, "oldFile:" + oldIn + "\npatchFile:" + dexDiff + "\nnewGenFile:" + newDex);

            Log.d(TAG, "start patch");
            // Removes a file left at the output path, so the result holds only this patch's
            // output.
            if (newDexFile.exists()) {
                Log.d(TAG, "newGenFile exist delete first");
                newDexFile.delete();
            }
            // Passes 1024 * 512 = 524288 as the last argument; any code other than 0 is a failure.
            int code = HPatch.patch(oldIn, dexDiff, newDex, 1024 * 512);
            Log.d(TAG, "end patch:" + code);
            if (code != 0) {
                throw new IOException("apply new file fail,code=" + code);
            }
            Log.d(TAG, "save 2file success");
        } catch (Exception ex) {
            Log.e(TAG, DeviceUtils2.getStackTrace(ex));
            throw new PatchException("applyDelta has exception:" + DeviceUtils2.getStackTrace(ex));
        } finally {
            Log.d(TAG, "nothing need close");
        }
    }
}

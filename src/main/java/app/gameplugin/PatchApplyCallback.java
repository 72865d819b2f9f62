/*
 * Receives PluginUpdater's callbacks for one update started by updatePluginReal and hands the
 * finished result to UpdateResultRunnable on the main thread. onPatchApplied and onPatchFailed
 * copy patch details into the info object created by the manager. onUpdateResult clears the
 * manager's updating flag and adds duration, channel and base version. For patch updates it also
 * attaches that info and moves codes 210 and 220 to 260 and 270.
 */
package app.gameplugin;

import com.sytarix.gamesdk.entity.WLApplyPatchInfo;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;
import com.sytarix.gamesdk.entity.WLUpdateBase;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.update.UpdateContracts;

import download.PatchUpdateListener;
import download.WholeUpdateFallback;

import protocol.ServiceLocator;

import app.plugin.support.ReportUtils;

public final class PatchApplyCallback implements PatchUpdateListener {
    public final GamePluginManager manager;
    public final WLApplyPatchInfo info;
    public final long startTime;
    public final WLUpdateBase base;
    public final WholeUpdateFallback fallback;
    public final WLPluginUpdateListener listener;

    public PatchApplyCallback(GamePluginManager gamePluginManager, WLApplyPatchInfo info, long startTime, WLUpdateBase update, WholeUpdateFallback fail, WLPluginUpdateListener pluginUpdateListener) {
        this.manager = gamePluginManager;
        this.info = info;
        this.startTime = startTime;
        this.base = update;
        this.fallback = fail;
        this.listener = pluginUpdateListener;
    }

    @Override
    public void onUpdateResult(WLPluginUpdateResult updateResult) {
        ServiceLocator.load(UpdateContracts.GameLifecycle.class);
        // Cleared before the runnable is posted, so a whole-package fallback started from
        // UpdateResultRunnable passes the updating check in updatePluginReal.
        GamePluginManager.clearUpdating(manager);
        // Elapsed milliseconds since updatePluginReal started; a start at 1000 and a finish at
        // 4500 give 3500.
        updateResult.updateTime = System.currentTimeMillis() - this.startTime;
        updateResult.channel = base.getTenantKey();
        updateResult.baseVersionCode = String.valueOf(GamePluginManager.getBaseVersionCodeStatic(manager));

        if (base instanceof WLPluginUpdate) {
            updateResult.pluginPath = ((WLPluginUpdate) base).getPluginPath();
        } else if (base instanceof WLPatchPluginUpdate) {
            updateResult.applyPatchInfo = info;
            // Patch results get their own codes so UpdateDecisionCallback and UpdateResultRunnable
            // can tell them apart from whole updates, which keep 210 and 220.
            if (updateResult.updateResultCode == 210) {
                updateResult.updateResultCode = 260;
            } else if (updateResult.updateResultCode == 220) {
                updateResult.updateResultCode = 270;
            }
        }
        ReportUtils.runOnMainThread(new UpdateResultRunnable(this, updateResult));
    }

    @Override
    public void onPatchApplied(WLApplyPatchInfo patchInfo) {
        info.setApplyTime(patchInfo.getApplyTime());
        info.setNewPluginMD5(patchInfo.getNewPluginMD5());
        info.setMessage(patchInfo.getMessage());
    }

    @Override
    public void onPatchFailed(WLApplyPatchInfo patchInfo) {
        info.setPatchPath(patchInfo.getPatchPath());
        info.setOldPluginMD5(patchInfo.getOldPluginMD5());
        info.setPatchMD5(patchInfo.getPatchMD5());
    }
}

/*
 * Delivers one update result on the main thread, working on the value from cloneOne. Without a
 * fallback it reports the result and calls the listener. With a fallback, a patch failure whose
 * error code is listed in CacheConfig.PATCH_FAIL_ERROR_CODES and whose fallback starts becomes
 * code 271 with a patch-failure action, and the listener is not called. Any other result goes only
 * to the listener.
 */
package app.gameplugin;

import android.util.Log;

import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;
import com.sytarix.gamesdk.entity._enum.PluginActionStateEnum;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;

import protocol.PluginUpdateActionProtocol;
import protocol.ServiceLocator;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.ReportUtils;

import config.CacheConfig;

import java.util.Arrays;

public final class UpdateResultRunnable implements Runnable {
    public final WLPluginUpdateResult source;
    public final PatchApplyCallback owner;

    public UpdateResultRunnable(PatchApplyCallback owner, WLPluginUpdateResult pluginUpdateResult) {
        this.owner = owner;
        this.source = pluginUpdateResult;
    }

    @Override
    public void run() {
        WLPluginUpdateResult updateResult = source.cloneOne();
        Log.v(GamePluginManager.getUpdateTag(), "updatePluginReal:" + DeviceUtils2.toJsonSafe(updateResult));
        // Only here does the runnable report the raw result itself; when a fallback is given, that
        // is left to the listener or to the 271 report below.
        if (owner.fallback == null) {
            ReportUtils.reportPluginUpdateResult(GamePluginManager.getHostApplication(owner.manager), updateResult.updateResultCode, updateResult);
            if (owner.listener != null) {
                owner.listener.onUpdateResult(updateResult);
            }
            return;
        }
        // a failed patch with one of the listed error codes falls back to a whole-package update
        boolean patchFailed = updateResult.updateResultCode == 270;
        boolean errorMayEndPoint = patchFailed
                && Arrays.asList(CacheConfig.PATCH_FAIL_ERROR_CODES).contains(Integer.valueOf(updateResult.errorCode));
        if (patchFailed && errorMayEndPoint && owner.fallback.runFallback()) {
            // For example, a patch failure 270 with a listed error code whose fallback returns
            // true is reported as 271, with a suffix added to extraMsg, while the whole update
            // runs.
            updateResult.updateResultCode = 271;
            updateResult.extraMsg = updateResult.extraMsg + "，尝试进行整包更新";
            ReportUtils.reportPluginUpdateResult(GamePluginManager.getHostApplication(owner.manager), updateResult.updateResultCode, updateResult);

            PluginUpdateActionProtocol actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);
            if (actionProtocol != null) {
                PluginUpdateAction pluginUpdateAction = actionProtocol.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
                pluginUpdateAction.setMsg(updateResult.errorCode + "," + updateResult.extraMsg);
                pluginUpdateAction.setType(PluginUpdateTypeEnum.PATCH_UPDATE.value);
                pluginUpdateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                ReportUtils.reportPluginUpdateAction(GamePluginManager.getHostApplication(owner.manager), pluginUpdateAction);
            }else{
                Log.e(GamePluginManager.getGamePluginTag(),"when report patchUpdate fail,GetPluginUpdateActionProtocol is null" );
            }
        } else if (owner.listener != null) {
            owner.listener.onUpdateResult(updateResult);
        }
    }
}

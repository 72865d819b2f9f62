/*
 * Starts whatever update an update check decided on and reports how it ends. Result 2 resets the
 * plugin to its base version. Result 0 runs the patch when one is given, with the whole package as
 * fallback, or else the whole package alone. Any other value is only logged. Each update gets its
 * own listener, which builds a PluginUpdateAction for its type, sets a success or failure state
 * from the result code and reports both the action and the raw result.
 */
package app.gameplugin;

import android.util.Log;

import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;
import com.sytarix.gamesdk.entity.WLUpdateBase;
import com.sytarix.gamesdk.entity._enum.PluginActionStateEnum;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;

import download.DisabledState;
import download.PluginUpdateCallback;
import download.WholeUpdateFallback;

import protocol.PluginUpdateActionProtocol;
import protocol.ServiceLocator;

import app.plugin.support.ReportUtils;

/**
 * 监听补丁更新，当升级到包时触发全量更新
 */
public final class UpdateDecisionCallback implements PluginUpdateCallback {
    public final GamePluginManager manager;

    public UpdateDecisionCallback(GamePluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdateResult2(final int result, final WLPatchPluginUpdate patch, final WLPluginUpdate wholeUpdate, String msg) {
        // When the protocol is registered it is told the message and two versions: the installed
        // one, and as target the base version for a reset, otherwise the patch's version, else the
        // whole package's, else -1. For example, result 0 with a version 20 patch on version 18
        // gives 18 and 20.
        PluginUpdateActionProtocol actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);
        if (actionProtocol != null) {
            int verBefore = manager.getPluginVersionCode();
            int verAfter;
            if (result == 2) {
                verAfter = manager.getBaseVersionCode();
            } else {
                verAfter = -1;
                if (patch != null) {
                    verAfter = (int) patch.getVersionCode();
                } else if (wholeUpdate != null) {
                    verAfter = (int) wholeUpdate.getVersionCode();
                }
            }
            actionProtocol.updateTask(msg, verBefore, verAfter);
        }else{
            Log.e(GamePluginManager.getUpdateTag(),"when setPluginActionInfo ,GetPluginUpdateActionProtocol is null");
        }

        if (result == 2) {
            GamePluginManager.reportPluginNeedUpdate(manager, PluginUpdateTypeEnum.RESET2BASEVERSION);
            Log.v(GamePluginManager.getUpdateTag(), "reset to baseVersion!");
            // The reset is expressed as a whole-plugin update of type 2 for the current plugin.
            // The listener below does the reporting, because UpdateResultRunnable reports directly
            // only when no fallback is given.
            WLUpdateBase resetBaseUpdate = new WLPluginUpdate();
            resetBaseUpdate.setPluginName(GamePluginManager.getAgilePlugin(manager).getPluginName());
            resetBaseUpdate.setUpdateType(2);
            manager.updatePlugin(resetBaseUpdate, new WLPluginUpdateListener() {
                @Override
                public void onUpdateResult(WLPluginUpdateResult pluginUpdateResult) {
                    PluginUpdateActionProtocol actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);

                    if (actionProtocol != null) {
                        PluginUpdateAction pluginUpdateAction = actionProtocol.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
                        pluginUpdateAction.setMsg(pluginUpdateResult.errorCode + "," + pluginUpdateResult.extraMsg);
                        pluginUpdateAction.setType(PluginUpdateTypeEnum.RESET2BASEVERSION.value);

                        // Reset results use 233 for success and 234 for failure and set the back
                        // state rather than the install state; other codes are only logged.
                        switch (pluginUpdateResult.updateResultCode) {
                            case 233:
                                pluginUpdateAction.setBackState(PluginActionStateEnum.SUCCESS.value);
                                break;
                            case 234:
                                pluginUpdateAction.setBackState(PluginActionStateEnum.FAIL.value);
                                break;

                            default:
                                Log.e(GamePluginManager.getGamePluginTag(), "回滚不会走到这，走到这说明出错了!!!code=" + pluginUpdateResult.updateResultCode);
                                break;
                        }
                        ReportUtils.reportPluginUpdateAction(GamePluginManager.getHostApplication(manager), pluginUpdateAction);
                    }else {
                        Log.e(GamePluginManager.getGamePluginTag(), "when report reset2BaseVersion,GetPluginUpdateActionProtocol is null" );
                    }
                    // The raw result is reported whether or not an action could be built.
                    ReportUtils.reportPluginUpdateResult(GamePluginManager.getHostApplication(manager), pluginUpdateResult.updateResultCode, pluginUpdateResult);
                }
            }, new DisabledState());
        } else if (result == 0) {
            // A patch is preferred when both are given; the whole package then serves only as the
            // fallback.
            if (patch != null) {
                GamePluginManager.reportPluginNeedUpdate(manager, PluginUpdateTypeEnum.PATCH_UPDATE);
                manager.updatePlugin(patch, new WLPluginUpdateListener() {
                    @Override
                    public void onUpdateResult(WLPluginUpdateResult pluginUpdateResult) {
                        PluginUpdateActionProtocol actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);
                        if (actionProtocol != null) {
                            PluginUpdateAction pluginUpdateAction = actionProtocol.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
                            pluginUpdateAction.setMsg(pluginUpdateResult.errorCode + "," + pluginUpdateResult.extraMsg);
                            pluginUpdateAction.setType(PluginUpdateTypeEnum.PATCH_UPDATE.value);

                            // 260 and 270 are the codes PatchApplyCallback gives patch results in
                            // place of 210 and 220.
                            switch (pluginUpdateResult.updateResultCode) {
                                case 260:
                                    pluginUpdateAction.setInstallState(PluginActionStateEnum.SUCCESS.value);
                                    break;
                                case 270:
                                    pluginUpdateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                                    break;

                                default:
                                    Log.e(GamePluginManager.getGamePluginTag(), "补丁更新不会走到这，走到这说明出错了!!!code=" + pluginUpdateResult.updateResultCode);
                                    break;
                            }
                            ReportUtils.reportPluginUpdateAction(GamePluginManager.getHostApplication(manager), pluginUpdateAction);
                        }else {
                            Log.e(GamePluginManager.getGamePluginTag(), "when report patchUpdate,GetPluginUpdateActionProtocol is null" );
                        }
                        ReportUtils.reportPluginUpdateResult(GamePluginManager.getHostApplication(manager), pluginUpdateResult.updateResultCode, pluginUpdateResult);
                    }
                }, new WholeUpdateFallback() {
                    // UpdateResultRunnable calls this only for a failed patch (270) whose error
                    // code is listed in CacheConfig.PATCH_FAIL_ERROR_CODES. Returning false sends
                    // that 270 result to the patch listener above. Returning true makes the
                    // runnable report it as 271 and skip that listener.
                    @Override
                    public boolean runFallback() {
                        Log.v(GamePluginManager.getUpdateTag(), "补丁包更新失败...");
                        if (wholeUpdate == null) {
                            Log.v(GamePluginManager.getUpdateTag(), "未获取到整包信息，返回更新失败");
                            return false;
                        }
                        // reportPluginNeedUpdate returns early for this type, so no action is sent
                        // for it there.
                        GamePluginManager.reportPluginNeedUpdate(manager, PluginUpdateTypeEnum.WHOLE_UPDATE2);
                        //尝试进行全量更新
                        Log.v(GamePluginManager.getUpdateTag(), "准备进行整包更新...");
                        // This runs on the main thread after PatchApplyCallback cleared the
                        // updating flag, so the second update is not blocked by the first; it
                        // still passes through checkUpdateEnv and checkGamePlugin in updatePlugin.
                        manager.updatePlugin(wholeUpdate, new WLPluginUpdateListener() {
                            @Override
                            public void onUpdateResult(WLPluginUpdateResult pluginUpdateResult) {
                                // Whole-package results reached through the fallback move to 272
                                // and 273, which keeps them distinct from a direct whole update's
                                // 210 and 220; the switch below relies on this.
                                if (pluginUpdateResult.updateResultCode == 210) {
                                    pluginUpdateResult.updateResultCode = 272;
                                } else if (pluginUpdateResult.updateResultCode == 220) {
                                    pluginUpdateResult.updateResultCode = 273;
                                }
                                PluginUpdateActionProtocol actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);
                                if (actionProtocol != null) {
                                    PluginUpdateAction pluginUpdateAction = actionProtocol.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
                                    pluginUpdateAction.setMsg(pluginUpdateResult.errorCode + "," + pluginUpdateResult.extraMsg);
                                    pluginUpdateAction.setType(PluginUpdateTypeEnum.WHOLE_UPDATE2.value);
                                    switch (pluginUpdateResult.updateResultCode) {
                                        case 272:
                                            pluginUpdateAction.setInstallState(PluginActionStateEnum.SUCCESS.value);
                                            break;
                                        case 273:
                                            pluginUpdateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                                            break;

                                        default:
                                            Log.e(GamePluginManager.getGamePluginTag(), "补丁更新失败走整包更新不会走到这，走到这说明出错了!!!code=" + pluginUpdateResult.updateResultCode);
                                            break;
                                    }
                                    ReportUtils.reportPluginUpdateAction(GamePluginManager.getHostApplication(manager), pluginUpdateAction);
                                }else {
                                    Log.e(GamePluginManager.getGamePluginTag(), "when report [patchUpdate fail try wholeUpdate],GetPluginUpdateActionProtocol is null" );
                                }
                                ReportUtils.reportPluginUpdateResult(GamePluginManager.getHostApplication(manager), pluginUpdateResult.updateResultCode, pluginUpdateResult);
                            }
                        }, new DisabledState());
                        // true tells UpdateResultRunnable that a whole update was started; its
                        // outcome arrives later in the listener above.
                        return true;
                    }
                });
            } else if (wholeUpdate != null) {
                // A whole update with no patch keeps codes 210 and 220, since PatchApplyCallback
                // remaps only patch updates.
                GamePluginManager.reportPluginNeedUpdate(manager, PluginUpdateTypeEnum.WHOLE_UPDATE);
                manager.updatePlugin(wholeUpdate, new WLPluginUpdateListener() {
                    @Override
                    public void onUpdateResult(WLPluginUpdateResult pluginUpdateResult) {
                        PluginUpdateActionProtocol actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);
                        if (actionProtocol != null) {
                            PluginUpdateAction pluginUpdateAction = actionProtocol.buildUpdateAction(WLCGGameService.getInstance().getHostApplication());
                            pluginUpdateAction.setMsg(pluginUpdateResult.errorCode + "," + pluginUpdateResult.extraMsg);
                            pluginUpdateAction.setType(PluginUpdateTypeEnum.WHOLE_UPDATE.value);

                            switch (pluginUpdateResult.updateResultCode) {
                                case 210:
                                    pluginUpdateAction.setInstallState(PluginActionStateEnum.SUCCESS.value);
                                    break;
                                case 220:
                                    pluginUpdateAction.setInstallState(PluginActionStateEnum.FAIL.value);
                                    break;

                                default:
                                    Log.e(GamePluginManager.getGamePluginTag(), "整包更新不会走到这，走到这说明出错了!!!code=" + pluginUpdateResult.updateResultCode);
                                    break;
                            }
                            ReportUtils.reportPluginUpdateAction(GamePluginManager.getHostApplication(manager), pluginUpdateAction);
                        }else {
                            Log.e(GamePluginManager.getGamePluginTag(), "when report wholeUpdate,GetPluginUpdateActionProtocol is null" );
                        }
                        ReportUtils.reportPluginUpdateResult(GamePluginManager.getHostApplication(manager), pluginUpdateResult.updateResultCode, pluginUpdateResult);
                    }
                }, new DisabledState());
            } else {
                Log.v(GamePluginManager.getUpdateTag(), "no patch or whole update!");
            }
        } else {
            // Any result other than 0 or 2 starts nothing; only the version report above may have
            // happened.
            Log.e(GamePluginManager.getUpdateTag(), "has error !!!");
        }
    }

}

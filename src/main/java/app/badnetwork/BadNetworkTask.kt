/*
 * Handles the bad-network outcome of dispatch as one step of a launch chain. When the dispatch
 * result code is BAD_NETWORK, it tracks a start-game failure and a speed-test event, then shows a
 * BadNetworkDialog. If area division is enabled and a different area is recommended, the dialog
 * also offers to switch area. Every dialog button tracks a re-speed event with the node id, then
 * either calls retry(info) or fails with BAD_NETWORK without retry. Other result codes pass
 * straight through succeed.
 */
package app.badnetwork

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.region.ui.RegionPicker
import app.track2.TrackUtils
import com.landaren.zennorio.bean.DispatchNetworkInfo
import com.landaren.zennorio.bean.DispatchResultCode
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackLauncherError
import com.landaren.zennorio.track.TrackReSpeed
import com.landaren.zennorio.track.TrackSpeedTestUnsuccess
import launch.chain.LaunchTask

class BadNetworkTask : LaunchTask() {
    override fun doAction(context: Context, info: LaunchInfo) {
        // A null dispatch, or a BAD_NETWORK result without network_info, ends in DISPATCH_FAIL.
        // Any other result code is not handled here, and the info passes on through succeed.
        info.dispatch?.let { dispatch ->
            if (DispatchResultCode.BAD_NETWORK.name == dispatch.result_code) {
                // 网络不好
                dispatch.network_info?.let { networkInfo ->
                    TrackUtils.trackWithBody(
                        ActionType.PLAYER_START_GAME_FAILED,
                        TrackLauncherError(
                            Launcher.LauncherError.BAD_NETWORK.ordinal,
                            info.transNo
                        )
                    )
                    // 测速不通过埋点
                    val body = TrackSpeedTestUnsuccess(
                        info.transNo,
                        networkInfo.node_info.bandwidth_KBps,
                        networkInfo.node_info.ping_result,
                        networkInfo.node_id,
                        info.nodeString,
                        WalletDataCenter.platformType,
                        networkInfo.min_requirement.bandwidth_KBps,
                        networkInfo.min_requirement.ping_result,
                        networkInfo.recommend_requirement.bandwidth_KBps,
                        networkInfo.recommend_requirement.ping_result,
                        2
                    )

                    // The launcher error is tracked before the speed-test body, so a bad-network
                    // start records both events, in that order, before any dialog appears.
                    TrackUtils.trackWithBody(ActionType.PLAYER_SPEED_TEST, body)
                    // With area division off there is no area to suggest, so only the retest
                    // dialog is offered.
                    if (!CloudConfig.shouldShowDividingArea(context)) {
                        showRetestDialog(context, info, networkInfo)
                    } else {
                        // The first callback receives the recommended area's game id and i18n key.
                        // The second callback, like a matching game id, falls back to the retest
                        // dialog.
                        RegionPicker.fetchRecommendedArea(
                            context,
                            { gameId, i18nKey ->
                                if (WalletDataCenter
                                        .returnUrl != gameId
                                ) {
                                    // A switch is only suggested when the recommended game id
                                    // differs from WalletDataCenter.returnUrl. For example,
                                    // returnUrl "a" with gameId "b" reaches here, while both being
                                    // "a" shows the retest dialog instead.
                                    showSwitchAreaDialog(
                                        context,
                                        info,
                                        networkInfo,
                                        gameId,
                                        i18nKey
                                    )
                                } else {
                                    showRetestDialog(context, info, networkInfo)
                                }
                            },
                            {
                                showRetestDialog(context, info, networkInfo)
                            }
                        )
                    }
                } ?: failure(Launcher.LauncherError.DISPATCH_FAIL.ordinal)

            } else {
                succeed(info)
            }
        } ?: failure(Launcher.LauncherError.DISPATCH_FAIL.ordinal)

    }

    /**
     * Offers retest (tracked as 1) or close (tracked as 2). The cast requires context to be an
     * AppCompatActivity; any other Context throws ClassCastException.
     */
    private fun showRetestDialog(
        context: Context,
        info: LaunchInfo,
        networkInfo: DispatchNetworkInfo
    ) {
        val dialog = BadNetworkDialog(
            context as AppCompatActivity,
            networkInfo,
            {
                // re-speed action: 1 retest, 2 close, 3 switch area
                TrackUtils.trackWithBody(
                    ActionType.RE_SPEED_TEST,
                    TrackReSpeed(
                        1,
                        networkInfo.node_id
                    )
                )
                retry(info)
            },
            {
                // retry = false (no failure report) because the user has just closed this dialog themselves. The
                // close action is still tracked after the failure.
                failure(Launcher.LauncherError.BAD_NETWORK.ordinal, retry = false)
                TrackUtils.trackWithBody(
                    ActionType.RE_SPEED_TEST,
                    TrackReSpeed(
                        2,
                        networkInfo.node_id
                    )
                )
            }
        )
        dialog.cancelText = LocaleManager.getText("cancel")
        dialog.confirmText = LocaleManager.getText("zennorio_bad_network_retest")
        // This dialog is built without a switch callback, so the switch-area option stays hidden.
        dialog.showSwitchArea = false
        dialog.show()
    }

    /**
     * The three callbacks are told apart by their tracking codes: switch area (3), retest (1) and
     * close (2). Like the retest dialog, it needs an AppCompatActivity context.
     */
    private fun showSwitchAreaDialog(
        context: Context,
        info: LaunchInfo,
        networkInfo: DispatchNetworkInfo,
        recommendedAreaGameId: String,
        recommendedAreaI18nKey: String
    ) {
        val dialog = BadNetworkDialog(
            context as AppCompatActivity,
            networkInfo,
            {
                // The recommended area is saved before the main activity is restarted and retry
                // runs. Its game id is stored as the previous area and its i18n key as the current
                // one.
                RegionPicker.savePreviousArea(recommendedAreaGameId)
                RegionPicker.saveCurrentArea(recommendedAreaI18nKey)
                TrackUtils.trackWithBody(
                    ActionType.RE_SPEED_TEST,
                    TrackReSpeed(
                        3,
                        networkInfo.node_id
                    )
                )
                with(Intent(context, MiHoYoCloudMainActivity::class.java)) {
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance
                    // of the main activity in the task, bringing it back to the top before
                    // retry(info) is called.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(this)
                }
                retry(info)
            },
            {
                TrackUtils.trackWithBody(
                    ActionType.RE_SPEED_TEST,
                    TrackReSpeed(
                        1, networkInfo.node_id
                    )
                )
                retry(info)
            },
            {
                failure(Launcher.LauncherError.BAD_NETWORK.ordinal, retry = false)
                TrackUtils.trackWithBody(
                    ActionType.RE_SPEED_TEST, TrackReSpeed(
                        2, networkInfo.node_id
                    )
                )
            }
        )
        // Here retest takes the cancel label and switching takes the confirm label, whereas in the
        // retest dialog retest is the confirm label.
        dialog.cancelText = LocaleManager.getText("zennorio_bad_network_retest", "")
        dialog.confirmText = LocaleManager.getText(
                "zennorio_bad_network_switch_area", ""
            )
        dialog.showSwitchArea = true
        // The hint is formatted with two arguments: the localized name of the recommended area and
        // an empty string, spread as varargs.
        dialog.suggestion = LocaleManager.format(
                "zennorio_bad_network_switch_area_hint",
                *arrayOf<Any?>(LocaleManager.getText(recommendedAreaI18nKey, ""), "")
            )
        dialog.show()
    }


    /**
     * Fixed name identifying this step of the launch chain.
     */
    override fun getTaskName(): String {
        return "BadNetworkTask"
    }

}

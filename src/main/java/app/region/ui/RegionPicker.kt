/*
 * Resolves which game area to use by fetching the area list from AreaApi, then either taking an
 * area automatically or letting the user pick one in a SelectAreaDialog. Every path ends in
 * savePreviousArea and saveCurrentArea, which write the chosen gameId and i18nKey into shared
 * WalletDataCenter fields. The gameId is also kept in shared preferences, so selectRegion can
 * reuse it on a later run. Callers get the outcome through callbacks run from the Rx subscription,
 * and onConfirmed receives the WalletDataCenter.returnUrl value read before saving, then the value
 * after it. Popup switching is turned off while a selection dialog is up and turned back on when
 * that dialog is confirmed or closed.
 */
package app.region.ui

import app.util4.putString
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.cloud.AreaApi
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.area.ListAreaRequestBody
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerAreaInit
import com.landaren.zennorio.track.TrackPlayerRegionChoiceEnd
import app.dialog2.LoadingDialog
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroyByContext
import network.RetrofitClient
import app.popup.PopupManager
import utils.applySchedulers
import app.track2.TrackUtils
import app.h5log.WalletDataCenter

object RegionPicker {
    /**
     * Resolves the area for a flow identified by transno and nodeId, which are only forwarded as
     * trace_id and stage_id in tracking events. Unlike confirmRegionChoice, it can reuse a stored
     * previous area, and its dialog cannot be closed.
     */
    fun selectRegion(
        context: Context,
        transno: String = "",
        nodeId: String = "",
        beforePopDialog: () -> Unit = {},
        onConfirmed: (returnUrl: String, callbackUrl: String) -> Unit = { _, _ -> },
        onError: (Throwable) -> Unit = {}
    ) {
        // 该构建下此条件恒成立，不请求分区列表
        if ("obrevo" == "obrevo") {
            // Clears both in-memory values and confirms with two empty strings; the persisted
            // previous id is left untouched because savePreviousArea skips null.
            savePreviousArea(null)
            saveCurrentArea(null)
            onConfirmed("", "")
            return
        }
        // The first lambda handles the area list response and the second handles any request
        // failure.
        val d = RetrofitClient.getOrCreate(AreaApi::class.java).listArea(ListAreaRequestBody("hk4e_cn")).applySchedulers().subscribe({
            val areas = it.data.areas
            if (areas.size > 1) {
                // The stable sort moves recommended areas ahead and keeps server order within each
                // group, so areas.first() below prefers a recommended area; lists of 0 or 1 are
                // left as they are.
                areas.sortWith { o1, o2 ->
                    // 选择推荐分区在前
                    return@sortWith o2.isRecommend().compareTo(o1.isRecommend())
                }
            }
            // 上次记录的分区
            val previousGameId = SPUtils.getSharedPreferences().getString("key_previous_area_game_id", "") ?: ""
            // Matches the id stored by an earlier savePreviousArea against the fresh list; an id
            // the server no longer returns gives null and falls through to the dialog.
            val previousArea = areas.firstOrNull { area -> area.gameId == previousGameId }
            when {
                // Branch order matters: the previous-area branch and the dialog branch are reached
                // only with two or more areas and only when CloudConfig asks for area division.
                areas.isEmpty() -> {
                    savePreviousArea(null)
                    saveCurrentArea(null)
                    TrackUtils.trackWithBody(
                        actionType = ActionType.PLAYER_AREA_INIT,
                        body = TrackPlayerAreaInit(
                            trace_id = transno,
                            stage_id = nodeId,
                            is_final = 0
                        )
                    )
                    // is_final = 0 records that no area was settled before the error is reported.
                    onError(Exception("area list is empty"))
                }

                areas.size == 1 || !CloudConfig.shouldShowDividingArea(context) -> {
                    // 仅有一个分区，或不强制分区时，直接使用第一个
                    // 记录当前分区
                    val first = areas.first()
                    val returnUrl = first.gameId
                    // This is read before savePreviousArea overwrites it, so it holds the prior
                    // gameId; for example, prior "a" and first.gameId "b" give onConfirmed("a",
                    // "b").
                    val callbackUrl = WalletDataCenter.returnUrl
                    savePreviousArea(returnUrl)
                    saveCurrentArea(first.i18nKey)
                    TrackUtils.trackWithBody(
                        actionType = ActionType.PLAYER_AREA_INIT,
                        body = TrackPlayerAreaInit(
                            trace_id = transno,
                            stage_id = nodeId,
                            is_final = 1
                        )
                    )
                    onConfirmed(callbackUrl, WalletDataCenter.returnUrl)
                }

                previousArea != null -> {
                    // 上次有记录分区，直接使用
                    savePreviousArea(previousGameId)
                    saveCurrentArea(previousArea.i18nKey)
                    TrackUtils.trackWithBody(
                        actionType = ActionType.PLAYER_AREA_INIT,
                        body = TrackPlayerAreaInit(
                            trace_id = transno,
                            stage_id = nodeId,
                            is_final = 1
                        )
                    )
                    // Both arguments are the stored id, since that id is written back unchanged.
                    onConfirmed(previousGameId, previousGameId)
                }

                else -> {
                    // 上次没有记录分区，展示弹窗
                    PopupManager.postSwitch(false)
                    beforePopDialog()
                    // The cast throws unless context is an AppCompatActivity.
                    val dialog = SelectAreaDialog(
                        context as AppCompatActivity,
                        areas,
                        onAreaConfirmed = { area ->
                            val returnUrl = area.gameId
                            val callbackUrl = WalletDataCenter.returnUrl
                            savePreviousArea(returnUrl)
                            saveCurrentArea(area.i18nKey)
                            TrackUtils.trackWithBody(
                                actionType = ActionType.PLAYER_REGION_CHOICE_END,
                                body = TrackPlayerRegionChoiceEnd(
                                    trace_id = transno,
                                    stage_id = nodeId,
                                    old_region = callbackUrl,
                                    new_region = WalletDataCenter.returnUrl
                                )
                            )
                            TrackUtils.trackWithBody(
                                actionType = ActionType.PLAYER_AREA_INIT,
                                body = TrackPlayerAreaInit(
                                    trace_id = transno,
                                    stage_id = nodeId,
                                    is_final = 1
                                )
                            )
                            onConfirmed(callbackUrl, WalletDataCenter.returnUrl)
                            PopupManager.postSwitch(true)
                        }
                    )
                    dialog.compact = true
                    // With no close button and no onClose handler, confirming is the only way out
                    // of the dialog and the only place where popups are switched back on.
                    dialog.closeVisible = false
                    dialog.confirmText = LocaleManager.getText("zennorio_enter_game_specify", "")
                    dialog.show()
                }
            }
        }, {
            // On request failure, both values are cleared and a non-final init event is tracked
            // before onError receives the throwable.
            savePreviousArea(null)
            saveCurrentArea(null)
            TrackUtils.trackWithBody(
                actionType = ActionType.PLAYER_AREA_INIT,
                body = TrackPlayerAreaInit(
                    trace_id = transno,
                    stage_id = nodeId,
                    is_final = 0
                )
            )
            onError.invoke(it)
        })
        d.disposeOnDestroyByContext(context)
    }

    /**
     * 确定分区
     */
    fun confirmRegionChoice(
        context: Context,
        transno: String = "",
        nodeId: String = "",
        beforePopDialog: () -> Unit = {},
        onConfirmed: (returnUrl: String, callbackUrl: String) -> Unit = { _, _ -> },
        onClosed: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {
        // Uses the same fetch and sort as selectRegion, but tracks no init events and ignores any
        // stored previous area, so with several areas and division enabled the user always picks.
        val d = RetrofitClient.getOrCreate(AreaApi::class.java).listArea(ListAreaRequestBody("hk4e_cn")).applySchedulers().subscribe({
            val areas = it.data.areas
            if (areas.size > 1) {
                areas.sortWith { o1, o2 ->
                    // 选择推荐分区在前
                    o2.isRecommend().compareTo(o1.isRecommend())
                }
            }
            when {
                areas.isEmpty() -> {
                    savePreviousArea(null)
                    saveCurrentArea(null)
                    onError(Exception("area list is empty"))
                }
                // Applies the first area after sorting; onConfirmed gets the old and new returnUrl
                // values, as in selectRegion.
                areas.size == 1 || !CloudConfig.shouldShowDividingArea(context) -> {
                    // 仅有一个分区，或不强制分区时，直接使用第一个
                    val first = areas.first()
                    val returnUrl = first.gameId
                    val callbackUrl = WalletDataCenter.returnUrl


                    savePreviousArea(returnUrl)
                    saveCurrentArea(first.i18nKey)
                    onConfirmed(callbackUrl, WalletDataCenter.returnUrl)
                }

                else -> {

                    // Popups stay off until either onAreaConfirmed or onClose switches them back
                    // on.
                    PopupManager.postSwitch(false)
                    beforePopDialog.invoke()
                    // 展示分区选择弹窗
                    val dialog = SelectAreaDialog(
                        context as AppCompatActivity,
                        areas,
                        onAreaConfirmed = { area ->
                            val returnUrl = area.gameId
                            val callbackUrl = WalletDataCenter.returnUrl
                            savePreviousArea(returnUrl)
                            saveCurrentArea(area.i18nKey)
                            TrackUtils.trackWithBody(
                                actionType = ActionType.PLAYER_REGION_CHOICE_END,
                                body = TrackPlayerRegionChoiceEnd(
                                    trace_id = transno,
                                    stage_id = nodeId,
                                    old_region = callbackUrl,
                                    new_region = WalletDataCenter.returnUrl
                                )
                            )
                            onConfirmed(callbackUrl, WalletDataCenter.returnUrl)
                            PopupManager.postSwitch(true)
                        },
                        onClose = {
                            // 弹窗关闭
                            onClosed.invoke()
                            PopupManager.postSwitch(true)
                        },
                    )
                    dialog.compact = true
                    dialog.show()
                }
            }
        }, {
            // A failure clears both values without tracking, then forwards the throwable.
            savePreviousArea(null)
            saveCurrentArea(null)
            onError.invoke(it)
        })
        d.disposeOnDestroyByContext(context)
    }

    /**
     * 拉取分区列表后返回第一个推荐分区
     */
    fun fetchRecommendedArea(
        context: Context,
        onFinished: (gameId: String, i18nKey: String) -> Unit = { _, _ -> },
        onError: (Throwable) -> Unit = {}
    ) {
        // Reads the list in server order, with no sorting or saving, and reports the first
        // recommended area's gameId and i18nKey.
        val d = RetrofitClient.getOrCreate(AreaApi::class.java).listArea(ListAreaRequestBody("hk4e_cn")).applySchedulers().subscribe({
            if (it.data.areas.isEmpty()) {
                onError(Exception("area list is empty"))
            } else {
                it.data.areas.firstOrNull { i -> i.isRecommend() }?.let { firstArea ->
                    onFinished(firstArea.gameId, firstArea.i18nKey)
                } ?: run {
                    // A non-empty list with no recommended area is reported as a separate error.
                    onError(Exception("no recommended area"))
                }
            }
        }, {
            onError(it)
        })
        d.disposeOnDestroyByContext(context)
    }

    /**
     * 加载分区列表后展示分区选择弹窗
     */
    fun showRegionLoading(
        context: Context,
        beforePopDialog: () -> Unit = {},
        onConfirmed: (returnUrl: String, callbackUrl: String) -> Unit = { _, _ -> },
        onClosed: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ) {

        // 加载中，展示弹窗
        val loadingDialog = LoadingDialog(context)
        // The loading dialog is dismissed on every outcome. On the error paths, onError runs
        // first; on success, the dialog is dismissed after beforePopDialog and just before the
        // selection dialog appears.
        loadingDialog.show()
        val d = RetrofitClient.getOrCreate(AreaApi::class.java).listArea(ListAreaRequestBody("hk4e_cn")).applySchedulers().subscribe({
            if (it.data.areas.isEmpty()) {
                onError(Exception("area list is empty"))
                loadingDialog.dismiss()
            } else {
                // Shows the dialog for any non-empty list, even a single area, without sorting or
                // checking CloudConfig.
                PopupManager.postSwitch(false)
                beforePopDialog.invoke()
                loadingDialog.dismiss()
                // 展示分区选择弹窗
                val dialog = SelectAreaDialog(
                    context as AppCompatActivity, it.data.areas,
                    onAreaConfirmed = { area ->
                        val returnUrl = area.gameId
                        val callbackUrl = WalletDataCenter.returnUrl

                        savePreviousArea(returnUrl)
                        saveCurrentArea(area.i18nKey)
                        TrackUtils.trackWithBody(
                            actionType = ActionType.PLAYER_REGION_CHOICE_END,
                            body = TrackPlayerRegionChoiceEnd(
                                trace_id = "",
                                stage_id = "",
                                old_region = callbackUrl,
                                new_region = WalletDataCenter.returnUrl
                            )
                        )
                        onConfirmed(callbackUrl, WalletDataCenter.returnUrl)
                        PopupManager.postSwitch(true)
                    },
                    onClose = {
                        // 弹窗关闭
                        onClosed.invoke()
                        PopupManager.postSwitch(true)
                    },
                )
                // This flow has no transno or nodeId, so its choice event carries empty trace and
                // stage ids.
                dialog.show()
            }
        }, {
            onError(it)
            loadingDialog.dismiss()
        })
        d.disposeOnDestroyByContext(context)
    }

    /**
     * Persists only a non-blank gameId but always overwrites WalletDataCenter.returnUrl. For
     * example, null sets returnUrl to an empty string and leaves the stored previous id in place,
     * so a later selectRegion can still find the old area.
     */
    fun savePreviousArea(gameId: String?) {
        gameId?.takeIf { it.isNotBlank() }?.let {
            SPUtils.getSharedPreferences().putString("key_previous_area_game_id", it)
        }
        WalletDataCenter.returnUrl = gameId.orEmpty()
    }

    fun saveCurrentArea(i18nKey: String?) {
        // Null maps to an empty string, so clearing never stores null.
        WalletDataCenter.callbackUrl = i18nKey.orEmpty()
    }
}

/*
 * Sets up the debug panel: it adds three panel pages, binds the DebugTrackInfo greenDAO table to
 * panel storage, names the exception and network monitors to open automatically, and then hands
 * the finished config to the panel host. After that, each point Tracker reports to the listener is
 * copied into a DebugTrackInfo and stored, and queryAllTrackInfos reads the records back sorted by
 * time. Both entry points and both callbacks first check their runtime director, and on a redirect
 * they dispatch there instead of running their body.
 */
package app.debug.dialog

import android.app.Application
import app.config.Tracker
import app.log.Logger
import app.monitor4.WolfStorage2
import app.panel.DaoBinding
import app.panel.PanelConfig
import app.panel.PanelItem
import app.util4.AppUtils
import app.util4.AppUtils.isDebugPanelEnabled
import app.ralbeto.RalbeToHolder
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.debug.MiHoYoDebugPage
import com.landaren.zennorio.debug.greendao.DaoMaster
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sora.tracker.entities.TrackPointInfo
import org.greenrobot.greendao.AbstractDao
import tracklog.DebugTrackInfo
import tracklog.TrackLogPage
import wolf.monitor.MonitorHost

object DebugTools {
    /**
     * Shared by initialize (index 0) and queryAllTrackInfos (index 1) under one key.
     */
    var runtimeDirector: RuntimeDirector? = null
    /**
     * Consulted inside the query result callback, which dispatches with a null receiver and the
     * loaded list.
     */
    private var trackInfosRuntimeDirector: RuntimeDirector? = null
    /**
     * Consulted for each track point the listener receives.
     */
    var trackPointRuntimeDirector: RuntimeDirector? = null

    const val DB_NAME = "mihoyo_db_debug"
    fun initialize(application: Application, checkDebugEnv: Boolean = false) {
        if (runtimeDirector != null && (runtimeDirector?.isRedirect("-2cbce6ce", 0) == true)) {
            runtimeDirector?.invocationDispatch(
                "-2cbce6ce",
                0,
                this,
                application,
                checkDebugEnv
            )
            return
        }
        // 仅在debug包或者用户可选开关开启的情况下，才开启调试面板与监听模块
        if (!(isDebugPanelEnabled() || checkDebugEnv || RalbeToHolder.host.isSupported(application))) {
            return
        }
        // Items, storage bindings, monitors and the log flag are all filled in before the config
        // goes to initApplication below.
        val panelConfig = PanelConfig()
        val debugItems = panelConfig.uiConfig.items
        // Pages keep insertion order (business, settings, track log), and the first two share the
        // business icon.
        val debugPage = mutableListOf<PanelItem>().apply {
            val strBusiness =
                AppUtils.getApplication().resources.getString(R.string.wolf_work_title)
            add(PanelItem(strBusiness, R.drawable.wolf_icon_business, MiHoYoDebugPage::class.java))
            val strSetting =
                AppUtils.getApplication().resources.getString(R.string.wolf_setting_title)
            add(PanelItem(strSetting, R.drawable.wolf_icon_business, DebugSettingsView::class.java))
            val strTrackLog =
                AppUtils.getApplication().resources.getString(R.string.wolf_track_log_title)
            add(PanelItem(strTrackLog, R.drawable.icon_wolf_track, TrackLogPage::class.java))
        }
        debugItems.addAll(debugPage)

        // The writable database is opened here, and its session supplies the DAO for the storage
        // binding.
        val helper = DebugDatabaseHelper(application, DB_NAME)
        val db = helper.writableDb
        val daoMaster = DaoMaster(db)
        val daoSession = daoMaster.newSession()

        //bindings
        val bindings = panelConfig.storageConfig.bindings
        val debugStorage = mutableListOf<DaoBinding>().apply {
            add(
                DaoBinding(
                    DebugTrackInfo::class.java as Class<Any>,
                    daoSession.debugTrackInfoDao as AbstractDao<Any, Long>
                )
            )
        }
        bindings.addAll(debugStorage)

        // features
        val featureNames = panelConfig.monitorConfig.autoOpenMonitors
        val features = MonitorHost
        val needCallbacks = setOf(
            features.exceptionFeature.name,
            features.netFeature.name
        )
        featureNames.addAll(needCallbacks)

        // features log config
        panelConfig.enableLog =
            SPUtils.getSharedPreferences().getBoolean("is_wolf_log_open_key", isDebugPanelEnabled())
        RalbeToHolder.host.initApplication(application, panelConfig)

        // track log start
        Tracker.setTrackListener(object : Tracker.TrackListener {
            override fun onTrackPoint(info: TrackPointInfo) {
                if (trackPointRuntimeDirector != null && (trackPointRuntimeDirector?.isRedirect(
                        "-379baaf",
                        0
                    ) == true)
                ) {
                    trackPointRuntimeDirector?.invocationDispatch(
                        "-379baaf",
                        0,
                        this,
                        info
                    )
                    return
                }
                Logger.debug("debug-tools", "save track point ")
                // copyFromTrack returns the filled record, which is then handed to insertAsync.
                DebugTrackInfo()
                    .copyFromTrack(info)
                    .also {
                        WolfStorage2.insertAsync(it)
                    }
            }
        })
    }

    /**
     * Results come back through resCallback rather than a return value, and on a redirect the
     * callback is not called here.
     */
    fun queryAllTrackInfos(resCallback: (List<DebugTrackInfo>) -> Unit) {
        if (runtimeDirector != null && (runtimeDirector?.isRedirect(
                "-2cbce6ce",
                1
            ) == true)
        ) {
            runtimeDirector?.invocationDispatch(
                "-2cbce6ce",
                1,
                this,
                resCallback
            )
            return
        }
        Logger.debug("debug-tools", "getAllTrackInfosDescByTime")
        // Sorted on the time field with orderDesc set, so the largest time comes first.
        WolfStorage2.queryList(DebugTrackInfo::class.java, sortField = "time", orderDesc = true) {
            if (trackInfosRuntimeDirector != null && (trackInfosRuntimeDirector?.isRedirect(
                    "-75742467",
                    0
                ) == true)
            ) {
                // On this redirect resCallback is skipped and the list goes to the dispatcher
                // instead.
                trackInfosRuntimeDirector?.invocationDispatch(
                    "-75742467",
                    0,
                    null,
                    it
                )
                return@queryList
            }
            Logger.debug("debug-tools", "current track point size : ${it.size}")
            resCallback.invoke(it)
        }
    }
}

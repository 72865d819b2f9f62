/*
 * Exposes event reporting as a combo module under the dispatch path "report": init prepares the
 * event store and the workers, setEnvironment turns reporting on, and set_info and report_event
 * hand their string payloads to the ReportHandler singleton. The nested Dispatcher maps a function
 * name to those two calls and answers any other name with code -10, through a callback only when
 * callbackId is non-negative. Every method first reads its own object's m__m director and, when
 * the director reports that method's index as redirected, passes its arguments to
 * invocationDispatch and returns instead of running the body.
 */
package com.torvinor.framework.module.report

import android.app.Application
import com.torvinor.framework.module.report.db.ReportEventDao
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import com.landaren.hotfix.runtime.patch.EmptyArgs

@ComboModule(dispatchPath = "report", moduleName = "ReportModule")
object ReportModule : IComboModuleInterfaceRoot {

    // 热修复运行时的重定向入口
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * ReportEventDao gets the context before either worker is initialised; ReportWorker later
     * queries and deletes stored events through this DAO.
     */
    override fun init(context: Application) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, arrayOf<Any?>(context))
            return
        }
        ReportEventDao.init(context)
        PersistenceWorker.init()
        ReportWorker.init()
    }

    /**
     * The environment value is not used outside a redirect: any call, whatever the number, enables
     * reporting on the ReportHandler singleton.
     */
    override fun setEnvironment(environment: Int) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, arrayOf<Any?>(environment))
            return
        }
        ReportHandler.getInstance().setReportEnable()
    }

    override fun setLanguage(lang: String) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, arrayOf<Any?>(lang))
            return
        }
    }

    /**
     * A redirected result is cast to String, so a replacement must return one or the cast throws.
     */
    fun getModuleVersion(): String {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, EmptyArgs.EMPTY) as String
        }
        return "1.0.0"
    }

    @ComboInvoke(funcName = "set_info")
    fun setInfo(params: String?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, arrayOf<Any?>(params))
            return
        }
        ReportHandler.getInstance().setInfo(params)
    }

    @ComboInvoke(funcName = "report_event")
    fun reportEvents(events: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, arrayOf<Any?>(events))
            return
        }
        ReportHandler.getInstance().reportEvent(events)
    }

    @ComboDispatcher(dispatchPath = "report", moduleName = "ReportModule")
    object Dispatcher : IComboDispatcher {

        // 热修复运行时的重定向入口
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * A null params becomes an empty string here, so set_info and report_event never receive
         * null through this route; callbackId is only used for unknown names.
         */
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, arrayOf<Any?>(functionName, params, callbackId))
                return
            }

            val finalParam = params ?: ""
            try {
                val jsonObject = JSONObject(finalParam)
            } catch (e: Exception) {
                val jsonObject = JSONObject()
            }
            when (functionName) {
                "set_info" -> {
                    setInfo(finalParam)
                }
                "report_event" -> {
                    reportEvents(finalParam)
                }
                else -> {
                    // For example invoke("foo", null, 3) calls back on id 3 with -10 and "no such
                    // method: foo found in combo.", while a callbackId of -1 gets no reply at all.
                    if (callbackId >= 0) {
                        val callback = DefaultInvokeCallback(callbackId, "")
                        callback.callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }

        }

        /**
         * No name is matched here, set_info and report_event included: every call returns the -10
         * JSON naming this dispatcher's class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                return director.invocationDispatch(1, this, arrayOf<Any?>(functionName, params)) as String
            }

            val finalParam = params ?: ""
            try {
                val jsonObject = JSONObject(finalParam)
            } catch (e: Exception) {
                val jsonObject = JSONObject()
            }
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }
    }
}

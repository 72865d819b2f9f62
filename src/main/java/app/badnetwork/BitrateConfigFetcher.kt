/*
 * Launch-chain step that asks the server for a speed-limit bitrate config keyed by screen width,
 * stores the result in ZennoRioConfig and then lets the chain continue. doAction starts the
 * request only when the context is an AppCompatActivity. The success consumer and the failure
 * handler each dismiss the launch loading view and call succeed, so the chain advances whether or
 * not the request works. Without an activity, the step dismisses loading and succeeds at once,
 * leaving the stored config as it was.
 */
package app.badnetwork

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.error.ApiExceptionHandler
import app.page.lifecycle.disposeOnDestroy
import app.util4.ScreenUtils2
import utils.applySchedulers
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.gamecloud.playcenter.entity.BitrateConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import network.RetrofitClient
import zennorio.launch.ZennoRioConfig
import launch.chain.LaunchTask
import com.landaren.hotfix.runtime.patch.EmptyArgs
import playcenter.BitrateApi
import io.reactivex.functions.Consumer

class BitrateConfigFetcher : LaunchTask() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun doAction(context: Context, info: LaunchInfo) {
        val director = m__m
        if (director != null && director.isRedirect("68d64eec", 1)) {
            director.invocationDispatch("68d64eec", 1, this, context, info)
            return
        }
        // disposeOnDestroy needs an AppCompatActivity, so any other context skips the request
        // entirely.
        val activity = context as? AppCompatActivity
        if (activity != null) {
            val bitrateApi = RetrofitClient.getOrCreate(BitrateApi::class.java)
            // The width is sent as a decimal string; for example, a screen 1080 pixels wide gives
            // "1080".
            val screenWidth = ScreenUtils2.getScreenWidth(activity).toString()
            // Results arrive through applySchedulers, and the subscription is tied to the activity
            // through disposeOnDestroy.
            bitrateApi.getSpeedLimitConfig(screenWidth)
                .applySchedulers()
                .subscribe(
                    BitrateConfigConsumer(this, info),
                    ApiExceptionHandler(
                        mBlock = BitrateConfigFailedAction(this, info),
                    ),
                )
                .disposeOnDestroy(activity)
            // Returning here leaves dismissal and succeed to the callbacks. Falling through would
            // continue the chain before the response arrives.
            return
        }
        info.loading?.dismiss()
        succeed(info)
    }

    /**
     * This is the name the launch chain gets for this step, unless a director redirect returns its
     * own string.
     */
    override fun getTaskName(): String {
        val director = m__m
        if (director != null && director.isRedirect("68d64eec", 0)) {
            return director.invocationDispatch("68d64eec", 0, this, *EmptyArgs.EMPTY) as String
        }
        return "FetchBitrateConfig"
    }

    /** Stores the fetched bitrate config and continues the launch chain. */
    private class BitrateConfigConsumer(
        val fetcher: BitrateConfigFetcher,
        val info: LaunchInfo,
    ) : Consumer<BaseEntity<BitrateConfig>> {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun accept(entity: BaseEntity<BitrateConfig>) {
            val director = m__m
            if (director != null && director.isRedirect("553a0ba6", 0)) {
                director.invocationDispatch("553a0ba6", 0, this, entity)
                return
            }
            info.loading?.dismiss()
            // The config is stored before succeed, so later launch steps read the newly fetched
            // value.
            ZennoRioConfig.setBitrateConfig(entity.data)
            fetcher.succeed(info)
        }
    }

    /** Clears the bitrate config on failure and continues the launch chain. */
    private class BitrateConfigFailedAction(
        val fetcher: BitrateConfigFetcher,
        val info: LaunchInfo,
    ) : (Int, String) -> Unit {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke(code: Int, msg: String) {
            val director = m__m
            if (director != null && director.isRedirect("553a0ba7", 0)) {
                director.invocationDispatch("553a0ba7", 0, this, code, msg)
                return
            }
            info.loading?.dismiss()
            // A failure clears any config stored earlier and still calls succeed, so a failed
            // fetch does not stop the launch.
            ZennoRioConfig.setBitrateConfig(null)
            fetcher.succeed(info)
        }
    }
}

/*
 * Collects the GPU renderer, vendor, version and extension strings by attaching a GLSurfaceView
 * whose renderer reads them once its surface is created. initGlSurfaceView stores the callback and
 * sets up the view if no data has been read yet. Then onSurfaceCreated calls setGpuData, which
 * fills the fields, sets ready and invokes the stored callback. Each method first checks its
 * RuntimeDirector and hands the call to invocationDispatch when redirected.
 */
package app.util4

import android.opengl.GLSurfaceView
import android.view.ViewGroup
import app.log.Logger
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

object GpuInfo {
    var runtimeDirector: RuntimeDirector? = null
    var renderer: String = ""
    var vendor: String = ""
    var version: String = ""
    var extensions: String = ""
    /**
     * Set only by setGpuData; while it is true, initGlSurfaceView adds no further views.
     */
    var ready: Boolean = false
    var callback: () -> Unit = EmptyCallback

    object EmptyCallback : () -> Unit {
        var runtimeDirector: RuntimeDirector? = null
        override fun invoke() {

            runtimeDirector?.takeIf {
                it.isRedirect("-55dda35", 0)
            }?.run {
                invocationDispatch("-55dda35", 0, this@EmptyCallback, *emptyArray<Any>())
            }
        }
    }

    fun initGlSurfaceView(container: ViewGroup?, glSurfaceView: GLSurfaceView, initGpuInfoCallback: () -> Unit) {

        runtimeDirector?.takeIf {
            it.isRedirect("-115a9b12", 13)
        }?.run {
            invocationDispatch("-115a9b12", 13, this@GpuInfo, *arrayOf<Any?>(container, glSurfaceView, initGpuInfoCallback))
            return
        }
        // The callback is replaced even when ready is already true, and in that case this call
        // does not invoke it again.
        GpuInfo.callback = initGpuInfoCallback
        if (!ready && container != null) {
            try {
                // The client version and config chooser must be set before setRenderer. The
                // chooser asks for 8-bit red, green, blue and alpha with no depth or stencil
                // buffer.
                glSurfaceView.setEGLContextClientVersion(1)
                glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0)
                glSurfaceView.setRenderer(GlRenderer())
                container.addView(glSurfaceView)
                Logger.debug("glSurfaceView init success")
            } catch (e: Exception) {
                // Setup failures are only logged, which leaves ready false and the callback
                // uninvoked.
                Logger.debug("glSurfaceView init exception: e = ${e.message}")
            }
        }
    }

    private fun setGpuData(gl: GL10?) {

        runtimeDirector?.takeIf {
            it.isRedirect("-115a9b12", 12)
        }?.run {
            invocationDispatch("-115a9b12", 12, this@GpuInfo, *arrayOf<Any?>(gl))
            return
        }
        // A null gl gives empty strings, yet ready is still set to true below.
        renderer = gl?.glGetString(GL10.GL_RENDERER) ?: ""
        vendor = gl?.glGetString(GL10.GL_VENDOR) ?: ""
        version = gl?.glGetString(GL10.GL_VERSION) ?: ""
        extensions = gl?.glGetString(GL10.GL_EXTENSIONS) ?: ""
        ready = true
        // Runs on the GL render thread, not on the thread that called initGlSurfaceView.
        callback.invoke()
        Logger.debug("setGpuData: gl_renderer = $renderer, gl_vendor = $vendor, gl_version = $version, gl_extensions = $extensions")
    }

    class GlRenderer : GLSurfaceView.Renderer {
        companion object {
            var runtimeDirector: RuntimeDirector? = null
        }

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {

            runtimeDirector?.takeIf {
                it.isRedirect("436c577b", 0)
            }?.run {
                invocationDispatch("436c577b", 0, this@GlRenderer, *arrayOf<Any?>(gl, config))
                return
            }
            setGpuData(gl)
        }

        override fun onDrawFrame(gl: GL10?) {

            runtimeDirector?.takeIf {
                it.isRedirect("436c577b", 2)
            }?.run {
                invocationDispatch("436c577b", 2, this@GlRenderer, *arrayOf<Any?>(gl))
                return
            }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {

            runtimeDirector?.takeIf {
                it.isRedirect("436c577b", 1)
            }?.run {
                invocationDispatch("436c577b", 1, this@GlRenderer, *arrayOf<Any?>(gl, width, height))
                return
            }
        }
    }
}

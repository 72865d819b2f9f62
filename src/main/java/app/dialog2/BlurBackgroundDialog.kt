/*
 * Shows dialog content in a full-screen transparent window whose background is a blurred image of
 * the host activity. Each setContentView overload makes the window transparent and full size.
 * onAttachedToWindow then paints the decor view with either a cached snapshot or a fresh blur that
 * fades in, and adds a texture and a tinted mask to the content view. Blurring happens only when
 * the customize config turns on dialog blur. Every method first asks the shared m__m whether to
 * hand the call to invocationDispatch, and skips its own body when it does.
 */
package app.dialog2

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import app.R
import com.zennorio.scaffold.customize.CustomizeHolder
import app.log.Logger
import jp.wasabeef.blurry.Blurry
import app.snapshot.SnapshotCache
import app.ui2.BaseActivity2
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 透明度的背景
 */
open class BlurBackgroundDialog(private val activity:Activity):
    AppCompatDialog(activity, if(activity is AppCompatActivity) 0 else R.style.Theme_AppCompat_Light_Dialog) {


    // 创建蒙层
    private fun createMask() = when(m__m?.isRedirect("-48706157", 4)) {
        true  -> m__m?.invocationDispatch("-48706157", 4, this)  as GradientDrawable
        else  -> GradientDrawable().apply {
            setColor(Color.parseColor("#0D000000"))
        }
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        if(m__m?.isRedirect("-48706157", 0) == true) {
            m__m!!.invocationDispatch("-48706157", 0, this, layoutResID)  ; return 
        }
        // The transparent background and MATCH_PARENT size are set after super, so the window
        // fills the screen and the decor background set in onAttachedToWindow shows across all of
        // it; the other two overloads repeat this step.
        super.setContentView(layoutResID)
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun setContentView(view: View){
        if(m__m?.isRedirect("-48706157", 1) == true) {
            m__m!!.invocationDispatch("-48706157", 1, this, view)  ; return 
        }
        super.setContentView(view)
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?){
        if(m__m?.isRedirect("-48706157", 2) == true) {
            m__m!!.invocationDispatch("-48706157", 2, this, view, params)  ; return 
        }
        super.setContentView(view, params)
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onAttachedToWindow() {
        if(m__m?.isRedirect("-48706157", 3) == true) {
            m__m!!.invocationDispatch("-48706157", 3, this)  ; return 
        }
        super.onAttachedToWindow()

        // Looked up before the branch so the blur callback can put the texture and mask on it; the
        // result may be null, hence the safe calls.
        val contentView = findViewById<View>(android.R.id.content)


        // An activity that is not a BaseActivity2 gets an empty name, which never equals
        // MainActivity, so it can still be blurred.
        val baseName = (activity as? BaseActivity2)?.getActivityName() ?: ""
        Logger.debug("ContainerDialog onAttachedToWindow: "+baseName)
        val config = CustomizeHolder.getConfig()
        // A null config or a null dialog section counts as disabled.
        val isEnable = config?.dialog?.blur == true

        if(isEnable && baseName != "MainActivity")
        {
            // A cached snapshot takes priority: it is used as is, with no fade, texture or mask,
            // and the return skips the blur.
            SnapshotCache.getSnapshot(activity)?.let {
                window?.decorView?.apply {
                    background = it
                }
                return
            }

            // Blurs the activity's own decor view, which is the content behind the dialog.
            // Blurry's async callback type is not visible outside its package, so the blur is
            // taken synchronously and handed to the same callback body.
            val blurred: Bitmap? = Blurry.with(activity).radius(16).sampling(4)
                .capture(activity.window.decorView)
                .get()
            object {
                    fun done(blurBitmap: Bitmap?) {
                        if(m__m?.isRedirect("2efa9437", 0) == true) {
                            m__m!!.invocationDispatch("2efa9437", 0, this, blurBitmap)  ; return 
                        }

                        // This returns only from done; with no bitmap the window simply stays
                        // transparent.
                        if (blurBitmap == null) return

                        val resource = activity.resources

                        val bitmap = BitmapDrawable(resource,blurBitmap)

                        // Only one activity class, matched by its exact full name, stores its
                        // blur, so later dialogs over that activity reuse the snapshot.
                        if(activity::class.java.name == "com.landaren.zennorio.main.MiHoYoCloudMainActivity") {
                            SnapshotCache.putSnapshot(activity,bitmap)
                        }

                        // Animates from 0 to 255, the full BitmapDrawable alpha range, over 200
                        // ms. Each update sets the alpha and sets the same drawable again as the
                        // decor background, so the blur fades in from invisible to opaque.
                        ObjectAnimator.ofInt(0,255).apply {
                            duration = 200
                            addUpdateListener {
                                if(m__m?.isRedirect("5aa66704", 0) == true) {
                                    m__m!!.invocationDispatch("5aa66704", 0, this, it)  ; return@addUpdateListener
                                }
                                val value = it.animatedValue as Int
                                bitmap.alpha= value
                                window?.decorView?.apply {
                                    background = bitmap
                                }
                            }
                            start()
                        }
                        // The texture goes on the content view, while the blur stays on the decor
                        // view behind it.
                        contentView?.apply {
                            background = ContextCompat.getDrawable(this@BlurBackgroundDialog.context,R.drawable.img_mask_texture)
                        }
                        // The View foreground setter exists only from API 23, so older devices get
                        // the texture but no mask.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            contentView?.apply {
                                foreground = createMask()
                            }
                        }
                    }
            }.done(blurred)
        }
    }

    /**
     * Shared by all instances; while it is null, every method runs its own body.
     */
    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null    }
}

/*
 * Builds a landscape notice popup: a dimmed full-screen layer with a centred picture loaded by
 * Glide and a close button pinned to the picture's top-right corner. init must run before
 * createContentView, because building the picture reads url immediately and its click handler
 * reads uniwebview. Tapping the background or the close button, or tapping the picture when its
 * link starts with gamegoto, calls closeListener and dismisses the dialog. A finished load calls
 * onLoadResult, and loads and clicks are also reported through NoticeH5Log.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.Glide
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.framework.InvokeNotify

class NoticePicLandscapeView(val activity: Activity, private val dialog: Dialog) : RelativeLayout(activity), INoticePicView {

    /**
     * Assigned by createContentView, so imageView() throws if called before it.
     */
    private var noticeImageView: ImageView? = null

    /**
     * Kept so the posted resize can rescale the button once the picture has loaded.
     */
    private var closeImage: ImageView? = null
    private lateinit var url: String
    private lateinit var uniwebview: String
    private var id: Int? = null
    private var mode: Int? = null
    /**
     * Called with true once a drawable is set, and with false when Glide fails.
     */
    private var onLoadResult: ((Boolean) -> Unit)? = null
    /**
     * Receives true from background and close-button taps, and false when a gamegoto link closes
     * the popup.
     */
    private var closeListener: ((Boolean) -> Unit)? = null

    companion object {
        /**
         * Set as the picture's id so the close button's ALIGN_END and ALIGN_TOP rules can anchor
         * to it.
         */
        const val ID_CONTENT = 1
    }

    override fun init(url: String, uniwebview: String, id: Int, mode: Int, pos: Int, onLoadResult: (Boolean) -> Unit, closeListener: (Boolean) -> Unit) {
        this.url = url
        this.uniwebview = uniwebview
        this.id = id
        this.mode = mode
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun imageView(): ImageView {
        return noticeImageView!!
    }

    override fun createContentView(): View {
        val content = RelativeLayout(activity.applicationContext)
        val contentParams = ViewGroup.LayoutParams(-1, -1)
        content.layoutParams = contentParams
        // Black with alpha 0xb2, about 70% opaque.
        content.setBackgroundColor(0xb2000000.toInt())
        // Taps that land outside the picture and the close button dismiss the popup.
        content.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        // The picture is added first, so the close button, added after it, draws on top.
        noticeImageView = createImageView()
        content.addView(noticeImageView)
        //添加关闭按钮
        content.addView(createCloseView())
        return content
    }

    private fun createCloseView(): ImageView {
        val closeImage = ImageView(activity)
        this.closeImage = closeImage
        val layoutParams = LayoutParams(getPx(60), getPx(60))
        layoutParams.addRule(ALIGN_END, ID_CONTENT)
        layoutParams.addRule(ALIGN_TOP, ID_CONTENT)
        layoutParams.setMargins(0, getPx(5), getPx(5), 0)
        closeImage.layoutParams = layoutParams
        closeImage.scaleType = ImageView.ScaleType.FIT_XY
        closeImage.setImageDrawable(
                DrawableUtils.getDrawable(
                        closeImage.context,
                        "sdk/img/popimage_close_default.png",
                        getPx(60),
                        getPx(60)
                )
        )
        closeImage.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        return closeImage
    }


    private fun createImageView(): ImageView {
        val imageView = ImageView(activity)
        imageView.id = ID_CONTENT
        // The design size is 1200 by 562, roughly 2.13:1, which is the ratio the shrink step
        // keeps.
        val contentParams = RelativeLayout.LayoutParams(getPx(1200), getPx(562))
        contentParams.addRule(CENTER_IN_PARENT)
        imageView.layoutParams = contentParams
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val requestManager = Glide.with(activity.applicationContext)
        // Resizing and reporting happen only on a successful load. A failed load calls
        // onLoadResult with false.
        requestManager.load(url).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                ComboLog.d("onResourceReady:${resource?.intrinsicWidth}" + "|" + "${resource?.intrinsicHeight}")
                // -1 loops the GIF forever; this custom target does not start animation on its
                // own, so start() is needed.
                if (resource is GifDrawable) {
                    resource.setLoopCount(-1)
                    resource.start()
                }
                resource?.let {
                    // Posted to the view's queue, so the drawable is set and onLoadResult is
                    // called before this resize runs.
                    imageView.post(object : Runnable {
                        override fun run() {
                            val layoutParams = imageView.layoutParams

                            //超出屏幕宽度89.84%，则缩放
                            if (layoutParams.width > 0.8984f * ScreenUtils.getScreenWidth(activity.applicationContext)) {
                                layoutParams.width = (0.8984f * ScreenUtils.getScreenWidth(activity.applicationContext)).toInt()
                                //当前图片高度
                                layoutParams.height = (contentParams.width * 0.4700f).toInt()

                                //仍然超出屏幕高度75%，高度则再缩放
                                if (layoutParams.height > 0.75f * ScreenUtils.getScreenHeight(activity.applicationContext)) {
                                    layoutParams.height = (0.75f * ScreenUtils.getScreenHeight(activity.applicationContext)).toInt()
                                    layoutParams.width = (1.0f * layoutParams.height * 2.13f).toInt()
                                }

                                imageView.layoutParams = layoutParams
                                imageView.requestLayout()

                                closeImage?.let {
                                    if (it.layoutParams != null) {
                                        // The button stays square at 5% of the new picture width,
                                        // with margins of 0.42% of that width; a width of 1597
                                        // gives a 79 px button and 6 px margins.
                                        closeImage?.layoutParams?.width = (0.0500f * layoutParams.width).toInt()
                                        closeImage?.layoutParams?.height = closeImage?.layoutParams!!.width
                                        val closeParams = closeImage?.layoutParams as LayoutParams
                                        closeParams.setMargins(0, (layoutParams.width * 0.0042f).toInt(), (layoutParams.width * 0.0042f).toInt(), 0)
                                        closeImage?.requestLayout()
                                    }
                                }

                            }

                        }

                    })
                }
                imageView.setImageDrawable(resource)
                // Success is reported before the posted resize runs.
                onLoadResult?.invoke(true)
                // The download report is only sent when init supplied a callback.
                onLoadResult?.run {
                    val params: MutableMap<String, String> = HashMap()
                    params["pic_dialog_id"] = id.toString()
                    params["pic_dialog_mode"] = mode.toString()
                    params["pic_dialog_image_url"] = url
                    params["pic_dialog_uni"] = uniwebview
                    NoticeH5Log.h5Report("notice_pic_download_finished", params)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                onLoadResult?.invoke(false)
            }
        })

        imageView.setOnClickListener {
            // Every tap forwards the raw link; only gamegoto links also close the popup.
            InvokeNotify.notify("uniwebview", uniwebview)
            if (uniwebview.startsWith("uniwebview://gamegoto")) {
                closeListener?.invoke(false)
                // A close notice goes out before dismissing, and the click report below is still
                // sent afterwards.
                InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
                dialog.dismiss()
            }

            val params: MutableMap<String, String> = HashMap()
            params["pic_dialog_id"] = id.toString()
            params["pic_dialog_mode"] = mode.toString()
            params["pic_dialog_image_url"] = url
            params["pic_dialog_uni"] = uniwebview
            NoticeH5Log.h5Report("notice_pic_click", params)
        }

        return imageView
    }

    private fun getPx(design: Int): Int {
        return ScreenUtils.getDesignPx(activity, design) * 1
    }

    override fun onBackPressed(): Boolean {
        // Always returns true, whatever the dialog's state.
        return true
    }

    override fun showSafeInsetHeight(insetHeight: Int) {
    }

}

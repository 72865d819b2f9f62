/*
 * Loads an image into an ImageView with Glide, applying center crop with rounded corners. The
 * default -1 values switch the rounding off. One radius rounds all four corners equally, and four
 * separate values round each corner on its own. Other model types are ignored.
 */
package app.util4

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 封装圆角 Glide 加载逻辑，支持统一圆角和四角自定义
 */
object RoundedImageLoader {

    @JvmField
    var runtimeDirector: RuntimeDirector? = null


    /**
     * 使用 Glide 加载图片，可自定义四角圆角大小。
     *
     * @param imageView         目标 ImageView
     * @param model             图片数据源，支持 String URL 或 @DrawableRes
     * @param radius            统一圆角半径，小于 0 时不设置
     * @param topLeftDp         左上角圆角半径
     * @param topRightDp        右上角圆角半径
     * @param bottomRightDp     右下角圆角半径
     * @param bottomLeftDp      左下角圆角半径
     */
    fun load(
        imageView: ImageView,
        model: Any?,
        // 全部圆角
        radius : Int = -1,
        // 自定义圆角
        topLeftDp: Float = -1f,
        topRightDp: Float = -1f,
        bottomRightDp: Float = -1f,
        bottomLeftDp: Float = -1f
    ) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("29b5cd6", 0)) {
            director.invocationDispatch(
                "29b5cd6",
                0,
                this,
                imageView,
                model,
                radius,
                topLeftDp,
                topRightDp,
                bottomRightDp,
                bottomLeftDp
            )
            return
        }

        // 类型检查，只有String或DrawableRes才加载
        if (model !is String && model !is Int) return

        var requestOptions = RequestOptions()

        // 单独的圆角
        if (radius >= 0) {
            // Runs for any radius of 0 or more; 0 gives center crop with square corners.
            requestOptions = requestOptions.transform(CenterCrop(), RoundedCorners(radius))
        }

        // 多角圆角逻辑
        if (topLeftDp >= 0 && topRightDp >= 0 && bottomRightDp >= 0 && bottomLeftDp >= 0) {
            // 构建圆角变换
            val transformation = GranularRoundedCorners(
                topLeftDp,
                topRightDp,
                bottomRightDp,
                bottomLeftDp
            )
            // When radius is also set, this call replaces the uniform transformation above, so the
            // per-corner values win.
            requestOptions = requestOptions.transform(CenterCrop(), transformation)
        }


        // Glide.with(imageView) ties the request to the view's lifecycle, and into clears any
        // earlier request on the same view.
        Glide.with(imageView)
            .load(model)
            .apply(requestOptions)
            .into(imageView)
    }
}

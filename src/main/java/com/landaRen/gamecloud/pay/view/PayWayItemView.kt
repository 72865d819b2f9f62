/*
 * Shows one payment-method card. It reads an icon, a localization key and an initial selected flag
 * from XML attributes, inflates a 106×120 dp card layout and adds it, centred, inside this
 * RelativeLayout. The inner view is kept in a field for two reasons: setRecommendTip can toggle
 * the platform tag and recommend label, and setSelected mirrors selection onto the inner layout.
 */
package com.landaren.gamecloud.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.language.LocaleManager
import res.R
import app.util4.ScreenUtils2
import app.util4.AppUtils.setGone
import app.util4.AppUtils.setVisibleOrGone
import app.util4.AppUtils.show

/**
* <h1>支付方式选项卡片</h1>
* **/
class PayWayItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init; the setSelected override reads it, so it must be set before any selection
     * change.
     */
    lateinit var view: View

    init {
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.PayWayItemView)
        // Falls back to pay_channel_alipay when the imageCode attribute is absent.
        var imageId = typedArray.getResourceId(
            R.styleable.PayWayItemView_imageCode, R.drawable.pay_channel_alipay
        ) // 获取 自定义属性imageId的值
        var name = typedArray.getString(R.styleable.PayWayItemView_name) //获取 自定义属性name的值
        var selected = typedArray.getBoolean(R.styleable.PayWayItemView_is_selected, false)

        // All attributes are read before this point; the TypedArray must not be used after
        // recycling.
        typedArray.recycle() //回收

        view = LayoutInflater.from(context).inflate(R.layout.pay_way_item_layout, null, false)
        // Must follow the view assignment: this calls the setSelected override, which would throw
        // UninitializedPropertyAccessException if view were unset.
        isSelected = selected
        view.apply {
            // Explicit size is needed because inflating without a parent discards the root's XML
            // dimensions.
            layoutParams = ViewGroup.LayoutParams(
                ScreenUtils2.dpToPx(context, 106f), ScreenUtils2.dpToPx(context, 120f))
        }.let { this@PayWayItemView.gravity = Gravity.CENTER }

        view.findViewById<ImageView>(R.id.iv_pay_icon).setImageResource(imageId)

        // The attribute holds a localization key; without it, the layout's own label text stays.
        if(name != null){
            view.findViewById<TextView>(R.id.tv_pay_name).text = LocaleManager.format(name)
        }

        addView(view)
    }

    /**
     * 设置标签提醒
     * **/
    fun setRecommendTip(tip: String, isPlatForm: Boolean) {
        view.findViewById<TextView>(R.id.tv_pay_plat_tip)
            .let { setVisibleOrGone(it, isPlatForm) }

        // Empty or whitespace-only tips hide the recommend label; any other tip shows it with that
        // text.
        if (tip.isBlank()) {
            view.findViewById<TextView>(R.id.tv_pay_way_recommend).let { setGone(it) }
        } else {
            view.findViewById<TextView>(R.id.tv_pay_way_recommend).let { show(it) }
            view.findViewById<TextView>(R.id.tv_pay_way_recommend).text = tip
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        view.isSelected = selected
    }
}

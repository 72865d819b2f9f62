/*
 * Shows one payment option row: an icon, a title, an optional description line and a selection
 * marker. The initializer inflates the row once and configures it from XML attributes. After that,
 * setSelected keeps the marker in step with the view's own selected state, and findChildView
 * offers cached child lookups.
 */
package com.landaren.gamecloud.pay.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaren.gamecloud.pay.R

class PayFullItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attributeSet, defStyleAttr) {

    /**
     * Root of the inflated item layout; the initializer and setSelected find their children
     * through it.
     */
    lateinit var view: View

    /**
     * Created on first lookup; it maps a view id to the child found for it until clearCache
     * empties it.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        view = LayoutInflater.from(context).inflate(R.layout.pay_full_way_item_layout, null, false)

        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        view.layoutParams = layoutParams
        addView(view)
        // Attributes come from the PayWayItemView styleable; without an image_id attribute the
        // default drawable is used, and selection starts false.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PayWayItemView)
        val image = typedArray.getResourceId(R.styleable.PayWayItemView_image_id, R.drawable.ic_payment_alipay)
        val name = typedArray.getString(R.styleable.PayWayItemView_name)
        val isSelect = typedArray.getBoolean(R.styleable.PayWayItemView_is_selected, false)
        val descStr = typedArray.getString(R.styleable.PayWayItemView_desc_show)
        typedArray.recycle()
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(image)
        view.findViewById<TextView>(R.id.tv_pay_title).text = name
        view.findViewById<ImageView>(R.id.iv_select).isSelected = isSelect
        // The description line is made visible only when text is given; otherwise it keeps the
        // visibility the layout declares.
        if (!TextUtils.isEmpty(descStr)) {
            view.findViewById<TextView>(R.id.tv_pay_send).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_pay_send).text = descStr
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        view.findViewById<ImageView>(R.id.iv_select).isSelected = selected
    }

    fun findChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var child = viewCache?.get(id)
        if (child == null) {
            child = findViewById<View>(id)
            viewCache?.put(id, child)
        }
        return child
    }

    fun clearCache() {
        viewCache?.clear()
    }
}

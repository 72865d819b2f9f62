/*
 * Lists payment choices in a RecyclerView that is either one horizontal row or a grid. The
 * initializer reads the layout mode and column count from XML attributes. The adapter and layout
 * manager are attached only in a posted task, so a caller must assign payViewModel before that
 * task runs. updateData then pushes new items into that adapter, and findChildView caches child
 * lookups by id.
 */
package com.landaren.gamecloud.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.landaren.gamecloud.pay.entity.PayItemBean
import com.landaren.gamecloud.pay.R
import com.landaren.gamecloud.pay.adapter.PaySelectAdapter
import com.landaren.gamecloud.pay.viewmodel.PayViewModel

class PaySelectView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attributeSet, defStyleAttr) {

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Read from is_horizontal in the initializer; changing it through setHorizontal matters only
     * before the posted setup runs.
     */
    private var horizontal:kotlin.Boolean = false

    var payViewModel : PayViewModel? = null

    var itemWidth:Int = 0
    var itemHeight:Int = 0
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.pay_select_layout, null, false)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        addView(view)
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PaySelectView)
        // Column count for grid mode, defaulting to 4; with 4 columns, 10 items fill rows of 4, 4
        // and 2.
        val horizontalNum = typedArray.getInt(R.styleable.PaySelectView_horizontal_num, 4)
        horizontal = typedArray.getBoolean(R.styleable.PaySelectView_is_horizontal, horizontal)
        typedArray.recycle()

        // Runs after the constructor returns, which gives the owner time to set payViewModel; if
        // it is still null then, no adapter or layout manager is installed.
        this.post {
            payViewModel?.apply {
                view.findViewById<RecyclerView>(R.id.rl_pay_item)
                        .adapter = PaySelectAdapter(this, emptyList())
                if (isHorizontal()) {
                    view.findViewById<RecyclerView>(R.id.rl_pay_item).layoutManager =
                            androidx.recyclerview.widget.LinearLayoutManager(view.context)
                                    .apply {
                                        orientation = androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
                            }
                } else {
                    view.findViewById<RecyclerView>(R.id.rl_pay_item).layoutManager =
                            androidx.recyclerview.widget.GridLayoutManager(
                                    view.context,
                                    horizontalNum
                            )
                }

            }
        }
    }

    fun updateData(datas: List<PayItemBean>) {
        // Calls made before the posted setup has installed an adapter are dropped, not queued.
        if ((findChildView(R.id.rl_pay_item) as RecyclerView).adapter != null) {
            ((findChildView(R.id.rl_pay_item) as RecyclerView).adapter as PaySelectAdapter)
                    .setData(datas)
            (findChildView(R.id.rl_pay_item) as RecyclerView).adapter?.notifyDataSetChanged()
        }

    }

    fun isHorizontal():Boolean{
        return horizontal
    }

    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
    }

    fun findChildView(id:Int):View?{
        if (viewCache == null){
            viewCache = HashMap()
        }
        var child = viewCache?.get(id)
        if (child == null){
            child = findViewById(id)
            viewCache?.put(id, child)
        }
        return child
    }

    fun clearCache(){
        viewCache?.clear()
    }

    companion object
}

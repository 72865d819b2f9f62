/*
 * Shows a full-screen, non-cancelable dialog for picking one AreaInfo from a list and reports the
 * choice through callbacks. onCreate sorts recommended areas first and preselects the area whose
 * gameId equals WalletDataCenter.returnUrl, or else the first area. It then gives the list to the
 * inner AreaAdapter, whose rows are AreaInfoItemView, and wires the close and confirm buttons.
 * `compact`, `closeVisible` and `confirmText` are read only in onCreate, so they take effect only
 * if set before the dialog is created. The `selected` flags on the shared AreaInfo objects carry
 * the choice: rows write them and confirm reads them.
 */
package app.region.ui

import adapters.QueueNewsAdapter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ItemConsumer
import app.dialog2.ImmersiveContainer
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.util4.AppUtils
import app.util4.FontUtil
import app.util4.ScreenUtils2
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.main.area.AreaInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.zennorio.scaffold.customize.CustomizeHolder
import com.landaren.hotfix.runtime.patch.EmptyArgs
import kotlinx.android.synthetic.main.dialog_select_area.*

class SelectAreaDialog(
    activity: AppCompatActivity,
    private val areaInfoList: List<AreaInfo>,
    private val onAreaConfirmed: (AreaInfo) -> Unit = NoOpConfirm,
    private val onClose: () -> Unit = NoOpClose,
) : ImmersiveContainer(activity) {

    // Default confirm callback: its body is empty, so nothing happens unless a RuntimeDirector
    // redirects the call.
    object NoOpConfirm : (AreaInfo) -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(areaInfo: AreaInfo) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-138beaa7", 0)) {
                runtimeDirector.invocationDispatch(
                    "-138beaa7",
                    0,
                    this,
                    areaInfo,
                )
                return
            }

        }
    }

    // Default close callback, empty in the same way as NoOpConfirm.
    object NoOpClose : () -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-138beaa6", 0)) {
                runtimeDirector.invocationDispatch(
                    "-138beaa6",
                    0,
                    this,
                    EmptyArgs.EMPTY,
                )
                return
            }

        }
    }
    private val hostActivity = activity
    // When true, onCreate adds the hint text as a list header and gives the list a smaller top
    // margin.
    var compact: Boolean = false
        get() {
            // Each accessor here hands off to invocationDispatch under its own index when
            // redirected. A redirected setter leaves the backing field unchanged.
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6b99d3cc", 0)) {
                return runtimeDirector.invocationDispatch("6b99d3cc", 0, this, EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6b99d3cc", 1)) {
                runtimeDirector.invocationDispatch("6b99d3cc", 1, this, value)
                return
            }
            field = value
        }
    private val areaAdapter = AreaAdapter()
    // When false, the close button is hidden and gets no listener. Since the dialog is
    // non-cancelable, confirm is then the only path in this class that dismisses it.
    var closeVisible: Boolean = true
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6b99d3cc", 2)) {
                return runtimeDirector.invocationDispatch("6b99d3cc", 2, this, EmptyArgs.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6b99d3cc", 3)) {
                runtimeDirector.invocationDispatch("6b99d3cc", 3, this, value)
                return
            }
            field = value
        }
    // Starts as the localized "ensure" text, looked up once at construction. onCreate copies it
    // onto the confirm button.
    var confirmText: String = LocaleManager.getText("ensure", "")
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6b99d3cc", 4)) {
                return runtimeDirector.invocationDispatch("6b99d3cc", 4, this, EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6b99d3cc", 5)) {
                runtimeDirector.invocationDispatch("6b99d3cc", 5, this, value)
                return
            }
            field = value
        }
    // Built once with the dialog but shown only in compact mode, as a header above the area rows.
    private val hintView: TextView = TextView(context).apply {
        text = LocaleManager.getText("area_select_hint", "")
        textSize = 12f
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        setTextColor(ContextCompat.getColor(this.context, R.color.gray_gray04))
        setPadding(0, 0, 0, AppUtils.dp2px(12))
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        FontUtil.applyCustomFont(this)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    // Orders recommended areas ahead of the rest. compareValues ranks false below true, so passing
    // o2 before o1 reverses that order. For example, with o1 recommended and o2 not,
    // compareValues(false, true) is negative and o1 sorts first. sortWith is stable, so each group
    // keeps its incoming order.
    class RecommendFirstComparator<T> : Comparator<AreaInfo> {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun compare(o1: AreaInfo, o2: AreaInfo): Int {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    "7116b4a6",
                    0
                )
            ) {
                return runtimeDirector.invocationDispatch(
                    "7116b4a6", 0, this,
                    o1,
                    o2
                ) as Int
            }

            return compareValues(o2.isRecommend, o1.isRecommend)
        }
    }

    override fun onAttachedToWindow() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(
                "6b99d3cc",
                7
            )
        ) {
            runtimeDirector.invocationDispatch(
                "6b99d3cc",
                7,
                this,
                EmptyArgs.EMPTY
            )
            return
        }

        super.onAttachedToWindow()
        // Caps the list at the screen height minus 230 dp left for the title, buttons and margins.
        // On a 2000 px screen at density 3, 230 dp is 690 px, which gives 1310 px.
        // coerceAtLeast(0) keeps the cap from going negative on very short screens.
        val screenH = ScreenUtils2.getScreenHeight(hostActivity)
        val rvH = screenH - AppUtils.dp2px(230)
        rvAreaList.setMMaxHeight(rvH.coerceAtLeast(0))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(
                "6b99d3cc",
                6
            )
        ) {
            runtimeDirector.invocationDispatch(
                "6b99d3cc",
                6,
                this,
                savedInstanceState
            )
            return
        }

        super.onCreate(savedInstanceState)
        // A transparent, full-size, centered window lets the dialog layout draw its own card over
        // a see-through backdrop.
        window?.run {
            setBackgroundDrawableResource(R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
        // Back presses and outside touches do not dismiss the dialog. Only the button handlers
        // below call dismiss.
        setCancelable(false)
        setContentView(R.layout.dialog_select_area)
        // An optional configured background replaces the layout's own. `solid` goes through
        // Color.parseColor, which throws on a malformed color. `radius` must hold at least four dp
        // values, one per corner, each used for both the x and y radius.
        CustomizeHolder.getConfig()?.dialog?.background?.let {
            val drawable = GradientDrawable().apply {
                setColor(Color.parseColor(it.solid))
                cornerRadii = floatArrayOf(
                    AppUtils.dp2px(it.radius[0]).toFloat(),
                    AppUtils.dp2px(it.radius[0]).toFloat(),//左上
                    AppUtils.dp2px(it.radius[1]).toFloat(),
                    AppUtils.dp2px(it.radius[1]).toFloat(),//右上
                    AppUtils.dp2px(it.radius[2]).toFloat(),
                    AppUtils.dp2px(it.radius[2]).toFloat(),//右下
                    AppUtils.dp2px(it.radius[3]).toFloat(),
                    AppUtils.dp2px(it.radius[3]).toFloat()//左下
                )
            }
            rootLayout.background = drawable
        }

        rvAreaList.apply {
            layoutManager = LinearLayoutManager(this@SelectAreaDialog.context, RecyclerView.VERTICAL, false)
            adapter = areaAdapter
        }
        // The caller's list is reordered in place, so after onCreate the caller sees recommended
        // areas first.
        if (areaInfoList.size > 1) {
            (areaInfoList as MutableList<AreaInfo>).sortWith(RecommendFirstComparator<AreaInfo>())
        }
        // Preselects the area matching WalletDataCenter.returnUrl and otherwise falls back to
        // index 0. The list must therefore not be empty when onCreate runs.
        areaInfoList.firstOrNull {
            it.gameId == WalletDataCenter.returnUrl
        }?.let {
            it.selected = true
        } ?: run {
            areaInfoList[0].selected = true
        }
        areaAdapter.setDataList(areaInfoList)
        areaAdapter.notifyDataSetChanged()
        tvSelectAreaTitle.text = LocaleManager.getText("area_select_title", "")
        btnConfirmSelectArea.text = confirmText
        // The list's layout params are built in code: it spans the parent with 16 dp side margins
        // and sits below the title, with a top margin chosen by `compact`.
        val rvLayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        rvLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        rvLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        rvLayoutParams.topToBottom = R.id.tvSelectAreaTitle
        rvLayoutParams.marginEnd = AppUtils.dp2px(16)
        rvLayoutParams.marginStart = AppUtils.dp2px(16)
        // Compact mode adds the hint header and uses a 6 dp top margin. Otherwise the header is
        // removed and the margin is 12 dp.
        if (compact) {
            areaAdapter.addHeaderView(hintView)
            rvLayoutParams.topMargin = AppUtils.dp2px(6)
        } else {
            areaAdapter.removeHeaderView(hintView)
            rvLayoutParams.topMargin = AppUtils.dp2px(12)
        }
        rvAreaList.layoutParams = rvLayoutParams
        if (closeVisible) {
            AppUtils.setSafeClickListener(
                btnCloseSelectAreaDialog,
            ) {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect(
                        "1968b163",
                        0
                    )
                ) {
                    runtimeDirector.invocationDispatch(
                        "1968b163",
                        0,
                        this,
                        EmptyArgs.EMPTY
                    )
                    return@setSafeClickListener
                }

                // onClose runs before dismiss, while the dialog is still showing.
                onClose()
                dismiss()
            }
            AppUtils.show(btnCloseSelectAreaDialog)
        } else {
            AppUtils.setGone(btnCloseSelectAreaDialog)
        }
        AppUtils.setSafeClickListener(
            btnConfirmSelectArea,
        ) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    "1968b164",
                    0
                )
            ) {
                runtimeDirector.invocationDispatch(
                    "1968b164",
                    0,
                    this,
                    EmptyArgs.EMPTY
                )
                return@setSafeClickListener
            }

            // Takes the first item whose flag is set, falling back to the first item if none is.
            // It passes that item to onAreaConfirmed and then closes the dialog.
            val selected =
                areaAdapter.getDataList().firstOrNull { it.selected } ?: areaAdapter.getDataList()[0]
            onAreaConfirmed(selected)
            dismiss()
        }
    }

    // An inner class, so createItem can reach hostActivity. Each row receives this adapter so its
    // click handler can clear the selection across the whole list.
    inner class AreaAdapter : QueueNewsAdapter<AreaInfo>() {

        override fun createItem(viewType: Int): ItemConsumer<*> {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    "15559207",
                    1
                )
            ) {
                return runtimeDirector.invocationDispatch(
                    "15559207", 1, this,
                    viewType
                ) as ItemConsumer<*>
            }

            // Each row is built on the host activity as its context and gets the custom font
            // applied.
            return AreaInfoItemView(this@SelectAreaDialog.hostActivity, this).also { view ->
                FontUtil.applyCustomFont(view)
            }
        }

        override fun getItemType(item: AreaInfo): Int {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(
                    "15559207",
                    0
                )
            ) {
                return runtimeDirector.invocationDispatch("15559207", 0, this, item) as Int
            }

            // Every item reports view type 0, so all rows come from the same createItem path.
            return 0
        }
    }

}

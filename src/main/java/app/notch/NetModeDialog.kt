/*
 * Runs a full-screen, non-cancelable dialog where the player customizes the floating network-state
 * overlay. A NetStateView preview can be dragged to a new side and position, and five checkboxes
 * choose which metrics it shows. One NetStateViewRecord, loaded lazily from shared preferences, is
 * the shared state: drag callbacks and checkbox listeners change it and re-apply it to the
 * preview, and only the confirm button writes it back as JSON. While the dialog is open it posts 3
 * to the view model's countLiveData. Both confirm and close post back the net mode read at
 * creation before dismissing.
 */
package app.notch

import app.util4.putString
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.zennorio.scaffold.customize.CustomizeHolder
import app.dialog.SdkHolderLocator
import app.language.LocaleManager
import app.sdk.R
import app.track2.trackWithBody
import app.log.Logger
import app.util4.FontUtil
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.getColor2
import app.util4.getInt
import app.util4.getString
import app.util4.gson
import app.util4.putBoolean
import app.util4.AppUtils.setGone
import app.util4.AppUtils.setSafeClickListener
import app.util4.AppUtils.show
import app.util4.AppUtils.showToast
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackNetTypeCustomize
import com.landaren.gamecloud.playcenter.view.ListenDispatchEventConstraintLayout
import com.landaren.gamecloud.playcenter.view.NetStateView
import com.landaren.gamecloud.playcenter.view.NetStateView.NetStateViewRecord
import com.landaren.gamecloud.playcenter.view.NetStateView.PositionListener

/**
 * selectedInfoBefore and settingno are only passed into the tracking events, and viewModel carries
 * the net-mode and pair signals out of the dialog.
 */
class NetModeDialog(
    activity: AppCompatActivity,
    private val viewModel: WalletViewModel,
    private val selectedInfoBefore: String,
    private val settingno: String
) : AppCompatDialog(activity) {

    companion object {
        /**
         * Shared-preferences flag that becomes true the first time the drag guide is shown, so the
         * guide appears at most once while that preference is kept.
         */
        const val KEY_DRAG_GUIDE = "key_drag_guide"
    }

    /**
     * Drag-mask bitmap built on the first bounds change and reused for the rest of the dialog's
     * life; it is null until then.
     */
    private var cachedBitmap: Bitmap? = null
    /**
     * Net mode restored into countLiveData when the dialog closes. It is read from the context
     * preferences at the end of onCreate and defaults to 1.
     */
    private var lastSelectNetMode = 0
    /**
     * Loaded on first access: an empty stored string falls back to the default record, otherwise
     * the saved JSON is parsed. Edits stay in memory until confirm persists them, so closing the
     * dialog discards them.
     */
    private val netStateRecord: NetStateViewRecord by lazy {
        getString(SPUtils.getSharedPreferences(), "key_net_state_record").let {
            if (it.isNotEmpty())
                gson.fromJson(it, NetStateViewRecord::class.java)
            else
                NetStateViewRecord.createDefault()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_detail_mode)

        // Runs only when the customize config supplies a dialog background. radius must hold at
        // least four entries, used in order for the top-left, top-right, bottom-right and
        // bottom-left corners. Each value appears twice because cornerRadii takes an x and a y
        // radius per corner.
        CustomizeHolder.getConfig()?.dialog?.background?.run {
            val shape = GradientDrawable()
            shape.setColor(getColor2(context, R.color.white_alpha_90))
            shape.cornerRadii = floatArrayOf(
                dp2px(radius[0]).toFloat(),
                dp2px(radius[0]).toFloat(),
                dp2px(radius[1]).toFloat(),
                dp2px(radius[1]).toFloat(),
                dp2px(radius[2]).toFloat(),
                dp2px(radius[2]).toFloat(),
                dp2px(radius[3]).toFloat(),
                dp2px(radius[3]).toFloat()
            )
            findViewById<ConstraintLayout>(R.id.dragDialogContainer)!!.background = shape
        }

        FontUtil.applyCustomFont(findViewById<ListenDispatchEventConstraintLayout>(R.id.rootLayout)!!)

        // Makes the window a transparent, undimmed, full-screen overlay, so the preview can be
        // dragged across the whole display.
        window?.run {
            setBackgroundDrawableResource(R.color.transparent)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setDimAmount(0f)

            decorView.run {
                Logger.debug(
                    "hideSystemUI flags : ${View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN}"
                )
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                // Re-apply the immersive flags whenever the system bars come back
                setOnSystemUiVisibilityChangeListener {
                    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
            // From Lollipop on, the window draws its own bar backgrounds and sets them
            // transparent; older devices only get a translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
            } else {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // On Pie and later, the layout extends into the display cutout. Each cutout bounding
            // rectangle is handed to the preview in turn through setNotchRect, and the insets are
            // returned unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.let { lp ->
                    lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    attributes = lp
                }
                decorView.setOnApplyWindowInsetsListener { _, insets ->
                    insets.displayCutout?.apply {
                        if (boundingRects.isNotEmpty()) {
                            boundingRects.forEach {
                                this@NetModeDialog.findViewById<NetStateView>(R.id.mFakeNetStateView)?.apply {
                                    setNotchRect(it)
                                }
                            }
                        }
                    }
                    insets
                }
            }
        }
        // Back presses and outside touches do not dismiss the dialog; only the confirm and close
        // buttons end it.
        setCancelable(false)

        // While the preview is dragged, the guide is hidden, the mask view shows the edge areas
        // and the dialog card shrinks to 95% over 400 ms. Finishing the drag restores the scale
        // and clears the mask.
        findViewById<NetStateView>(R.id.mFakeNetStateView)!!.enableDrag(
            object : PositionListener {
                override fun onDragStarted() {
                    // Nothing to do when a drag starts
                }

                override fun onBoundsChanged(
                    hTop: Rect,
                    hBottom: Rect,
                    vLeft: Rect,
                    vRight: Rect
                ) {
                    hideDragGuide()
                    "$hTop, $hBottom, $vLeft, $vRight, ${findViewById<View>(R.id.mDragMaskView)!!.width}, ${findViewById<View>(R.id.mDragMaskView)!!.height}".apply {
                        Logger.debug(
                            this
                        )
                    }
                    // The mask is drawn once and reused for later drags
                    val bitmap = cachedBitmap ?: Bitmap.createBitmap(
                        findViewById<View>(R.id.mDragMaskView)!!.width,
                        findViewById<View>(R.id.mDragMaskView)!!.height,
                        Bitmap.Config.ARGB_8888
                    ).apply {
                        // The four edge rectangles are joined into one path and filled with nearly
                        // transparent white. Bitmap.createBitmap above throws if the mask view has
                        // zero width or height, so the mask view must already be laid out when the
                        // first drag starts.
                        val path = Path().apply {
                            addRect(RectF(hTop), Path.Direction.CCW)
                            addRect(RectF(hBottom), Path.Direction.CCW)
                            addRect(RectF(vLeft), Path.Direction.CCW)
                            addRect(RectF(vRight), Path.Direction.CCW)

                        }
                        val canvas = Canvas(this)
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            color = Color.parseColor("#0FFFFFFF")
                        }
                        canvas.drawPath(path, paint)
                        // The border outlines the inner area the four rectangles enclose. Example:
                        // if vLeft.right is 40, hTop.bottom is 30, vRight.left is 760 and
                        // hBottom.top is 330, the stroke runs from (40,30) to (760,330).
                        val borderRect = Rect(
                            vLeft.right,
                            hTop.bottom,
                            vRight.left,
                            hBottom.top
                        )
                        paint.color = Color.parseColor("#1AFFFFFF")
                        paint.style = Paint.Style.STROKE
                        canvas.drawRect(borderRect, paint)
                        // Stored inside apply, so only the first call reaches this block; later
                        // calls take the cached bitmap from the elvis branch, and the rectangles
                        // passed to them are not drawn.
                        cachedBitmap = this
                    }
                    findViewById<View>(R.id.mDragMaskView)!!.background =
                        BitmapDrawable(context.resources, bitmap)
                    ViewCompat.animate(findViewById<ConstraintLayout>(R.id.dragDialogContainer)!!)
                        .scaleX(0.95f).scaleY(0.95f).setDuration(400)
                        .start()
                }

                override fun onDragFinished() {
                    ViewCompat.animate(findViewById<ConstraintLayout>(R.id.dragDialogContainer)!!)
                        .scaleX(1f).scaleY(1f).setDuration(400)
                        .start()
                    // A transparent drawable hides the mask, but cachedBitmap stays for the next
                    // drag.
                    findViewById<View>(R.id.mDragMaskView)!!.background = ColorDrawable(Color.TRANSPARENT)
                }
            }
        )

        // Only records the new side and percent; nothing is saved until confirm.
        findViewById<NetStateView>(R.id.mFakeNetStateView)!!.onPositionChanged = { side, percent ->
            netStateRecord.side = side
            netStateRecord.percent = percent
        }

        // Builds one checkbox per metric. The array order fixes which index of
        // netStateRecord.flags each box controls, so flags needs at least five entries.
        arrayOf(
            LocaleManager.getText("checkbox_network_type"),
            LocaleManager.getText("checkbox_latency"),
            LocaleManager.getText("checkbox_loss"),
            LocaleManager.getText("checkbox_bandwidth"),
            LocaleManager.getText("checkbox_fps")
        ).forEachIndexed { index, text ->
            FlagCheckBox(
                context
            ) {
                // Runs only when a checked box is about to be unchecked. If at most one flag is
                // still true, it shows the toast and returns true to block the toggle. Example:
                // flags [true,false,false,false,false] counts 1, so the last metric cannot be
                // turned off; with two true flags the uncheck goes through.
                netStateRecord.flags.apply {
                    if (filter { it }.count() <= 1) {
                        showToast(LocaleManager.getText("customize_dialog_at_least_one"))
                        return@FlagCheckBox true
                    }
                }
                return@FlagCheckBox false
            }.apply {
                setText(text)
                setTypeface(FontUtil.getTypeface(), Typeface.NORMAL)
                // Set before the listener is attached, so the initial state neither writes the
                // record nor re-applies it.
                isChecked = netStateRecord.flags[index]
                setButtonDrawable(R.drawable.check_customize_dialog)
                setPadding(dp2px(7), 0, 0, 0)
                background = null
                // Each change updates the matching flag and refreshes the preview at once.
                setOnCheckedChangeListener { _, isChecked ->
                    netStateRecord.flags[index] = isChecked
                    this@NetModeDialog.findViewById<NetStateView>(R.id.mFakeNetStateView)!!
                        .applyRecord(netStateRecord)
                }
                // Measured with unspecified specs to get the label's natural width before it is
                // placed in the grid.
                measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // The dialog width is taken as a fixed 372dp, not measured. Example: with 16dp
                // padding on each side the usable width is 340dp, so a label wider than 170dp
                // spans both columns and a narrower one spans one.
                val dialogWidth = dp2px(372)
                // Wide labels take both grid columns
                this@NetModeDialog.findViewById<GridLayout>(R.id.checkboxContainer)!!.let {
                    dialogWidth - it.paddingLeft - it.paddingRight
                }.let {
                    if (measuredWidth > it / 2) {
                        2
                    } else {
                        1
                    }
                }.let {
                    // Row and column specs both have weight 1, so the boxes share the grid space.
                    // The span from above sets the column size, and each box gets a 13dp top
                    // margin.
                    GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, 1, 1F),
                        GridLayout.spec(GridLayout.UNDEFINED, it, 1F)
                    ).apply {
                        setMargins(0, dp2px(13), 0, 0)
                    }
                }.run {
                    this@NetModeDialog.findViewById<GridLayout>(R.id.checkboxContainer)!!.addView(this@apply, this)
                }
            }
        }

        // Posted so the saved record is applied after the current setup finishes, once the preview
        // is in the view hierarchy.
        findViewById<NetStateView>(R.id.mFakeNetStateView)!!.post {
            findViewById<NetStateView>(R.id.mFakeNetStateView)!!.applyRecord(netStateRecord)
        }

        // Checking every box through isChecked skips FlagCheckBox.toggle, so the at-least-one rule
        // is not consulted. Boxes whose state changes fire their listeners, which write true flags
        // and call applyRecord while the preview is locked.
        findViewById<TextView>(R.id.btnReset)!!.setSafeClickListener {
            findViewById<NetStateView>(R.id.mFakeNetStateView)!!.locked = true
            findViewById<GridLayout>(R.id.checkboxContainer)!!.let {
                for (child in it.children) {
                    (child as? CompoundButton)?.isChecked = true
                }
            }
            findViewById<NetStateView>(R.id.mFakeNetStateView)!!.locked = false
            // Reset runs after the listeners have written their flags, so the reset values are
            // final. The single applyRecord after unlocking shows them.
            netStateRecord.reset()
            findViewById<NetStateView>(R.id.mFakeNetStateView)!!.applyRecord(netStateRecord)
        }

        // Persists the record as JSON and reports it with action code 1, with the new settings
        // next to selectedInfoBefore.
        findViewById<TextView>(R.id.btnConfirm)!!.setSafeClickListener {
            val str = gson.toJson(netStateRecord)
            SPUtils.getSharedPreferences().putString("key_net_state_record", str)
            trackWithBody(
                ActionType.PLAYER_NET_TYPE_CUSTOMIZE,
                TrackNetTypeCustomize(settingno, 1, selectedInfoBefore, str)
            )
            viewModel.countLiveData.postValue(lastSelectNetMode)
            dismiss()
        }

        // Closing reports code 2 with selectedInfoBefore as both the old and the new value; the
        // in-memory record is dropped without saving.
        findViewById<ImageView>(R.id.btnCloseCustomDialog)!!.setSafeClickListener {
            trackWithBody(
                ActionType.PLAYER_NET_TYPE_CUSTOMIZE,
                TrackNetTypeCustomize(settingno, 2, selectedInfoBefore, selectedInfoBefore)
            )
            viewModel.countLiveData.postValue(lastSelectNetMode)
            dismiss()
        }

        // Read here; the button handlers above use it only after onCreate has returned.
        lastSelectNetMode = context.getInt("mihoyo_app_last_select_net_mode", 1)
        // 3 stays posted while the dialog is open, and confirm or close replace it with
        // lastSelectNetMode.
        viewModel.countLiveData.postValue(3)
        showDragGuideIfNeeded()
    }

    /**
     * The flag is written as soon as the guide is shown, so the guide appears only on the first
     * opening even if the user never drags.
     */
    private fun showDragGuideIfNeeded() {
        if (!SPUtils.getSharedPreferences().getBoolean(KEY_DRAG_GUIDE, false)) {
            show(findViewById<Group>(R.id.groupDragGuide)!!)
            SPUtils.getSharedPreferences().putBoolean(KEY_DRAG_GUIDE, true)
        } else {
            setGone(findViewById<Group>(R.id.groupDragGuide)!!)
        }
    }

    /**
     * Called on every bounds change during a drag.
     */
    private fun hideDragGuide() {
        setGone(findViewById<Group>(R.id.groupDragGuide)!!)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Installed once the dialog is attached, after onCreate has set the layout. Each
        // intercepted event calls simulateTap on the SDK service if one is registered and sets
        // pairLiveData to (false, 0) synchronously, which LiveData allows only on the main thread.
        // The listener returns false.
        findViewById<ListenDispatchEventConstraintLayout>(R.id.rootLayout)?.mInterceptListener = {
            SdkHolderLocator.service?.simulateTap()
            viewModel.pairLiveData.value = Pair(false, 0)
            false
        }
    }

    /**
     * A click reaches toggle through performClick, while setting isChecked directly skips it. So
     * the interceptor guards only unchecks made by the user, and checking a box is never blocked.
     */
    class FlagCheckBox(context: Context, val interceptor: () -> Boolean) :
        AppCompatCheckBox(context) {
        // Unchecking is blocked when the interceptor returns true
        override fun toggle() {
            if (isChecked) {
                if (!interceptor()) {
                    super.toggle()
                }
            } else {
                super.toggle()
            }
        }
    }
}

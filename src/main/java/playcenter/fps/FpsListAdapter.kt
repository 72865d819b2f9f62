/*
 * Shows fps options as a list of centred text rows built in code and turns a tap into the active
 * frame rate. Each bean's selected flag is the shared state. The click handler rewrites the flags
 * in place and calls notifyDataSetChanged, and the rebind of the selected row then pushes its fps
 * to GameSessionInfo, the SDK holder service and preferences. selectedFps is written on click and
 * used only for tracking. Every accessor and override first offers its call to the hotfix
 * RuntimeDirector.
 */
package playcenter.fps

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tools.DisplayUtils
import app.tools.PreferenceUtils
import app.tools.TextStyleUtils
import colors.ColorResolver
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.commonlib.utils.spToPx
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGameSettingState
import com.landaren.gamecloud.playcenter.entity.FloatFpsRecyclerViewBean
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import core.GameSessionInfo
import com.landaren.hotfix.runtime.patch.EmptyArgs
import i18n.LanguageManager
import playcenter.R
import sdk.SdkHolderProvider
import tracking.GameSettingTracker

/**
 * Single-selection list of fps options. A click changes the bean flags and selectedFps, and the
 * following rebind applies the choice.
 */
class FpsListAdapter(
    private val viewModel: MainViewModel,
    datas: List<FloatFpsRecyclerViewBean>
) : RecyclerView.Adapter<FpsListAdapter.FpsViewHolder>() {

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }


    /**
     * The TextView is the whole item view; its getter can be redirected by the holder's own
     * director.
     */
    class FpsViewHolder(mTextView: TextView) : RecyclerView.ViewHolder(mTextView) {

        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        val textView: TextView = mTextView
            get() {
                val runtimeDirector = FpsViewHolder.runtimeDirector
                if (runtimeDirector?.isRedirect("-73327b81", 0) == true) {
                    return runtimeDirector.invocationDispatch("-73327b81", 0, this, *EmptyArgs.EMPTY) as TextView
                }
                return field
            }
    }

    /**
     * Replacing the list does not notify the adapter, so a caller must refresh the list itself.
     */
    var beans: List<FloatFpsRecyclerViewBean> = datas
        get() {
            val runtimeDirector = FpsListAdapter.runtimeDirector
            if (runtimeDirector?.isRedirect("-1497ee4a", 0) == true) {
                return runtimeDirector.invocationDispatch(
                    "-1497ee4a",
                    0,
                    this,
                    *EmptyArgs.EMPTY
                ) as List<FloatFpsRecyclerViewBean>
            }
            return field
        }
        set(value) {
            val runtimeDirector = FpsListAdapter.runtimeDirector
            if (runtimeDirector?.isRedirect("-1497ee4a", 1) == true) {
                runtimeDirector.invocationDispatch("-1497ee4a", 1, this, value)
                return
            }
            field = value
        }

    override fun getItemCount(): Int {
        val runtimeDirector = FpsListAdapter.runtimeDirector
        return if (runtimeDirector?.isRedirect("-1497ee4a", 5) == true) {
            runtimeDirector.invocationDispatch("-1497ee4a", 5, this, *EmptyArgs.EMPTY) as Int
        } else {
            beans.size
        }
    }

    /**
     * Empty until the first click that changes the selection, then the decimal string of the
     * chosen fps; for example, 60 becomes "60".
     */
    var selectedFps: String = ""
        get() {
            val runtimeDirector = FpsListAdapter.runtimeDirector
            if (runtimeDirector?.isRedirect("-1497ee4a", 2) == true) {
                return runtimeDirector.invocationDispatch("-1497ee4a", 2, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val runtimeDirector = FpsListAdapter.runtimeDirector
            if (runtimeDirector?.isRedirect("-1497ee4a", 3) == true) {
                runtimeDirector.invocationDispatch("-1497ee4a", 3, this, value)
                return
            }
            field = value
        }

    override fun onBindViewHolder(holder: FpsViewHolder, position: Int) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("-1497ee4a", 6) == true) {
            runtimeDirector.invocationDispatch("-1497ee4a", 6, this, holder, position)
            return
        }
        val fpsOption = beans[position]
        // The fps value is passed as the single format argument for the localized label.
        holder.textView.text = LanguageManager.getString("float_panel_fps_format", arrayOf<Any>(fpsOption.fps))
        holder.textView.isSelected = fpsOption.selected
        // Runs on every bind of a selected row, not only after a click, so scrolling or a full
        // refresh applies the same fps again to the session, the SDK and the saved preference.
        if(fpsOption.selected){
            GameSessionInfo.cloudRenderFps(fpsOption.fps)
            SdkHolderProvider.getSdkHolderService()?.setFps(fpsOption.fps)
            PreferenceUtils.putInt(viewModel.getContext(), "mihoyo_app_last_select_fps", fpsOption.fps)
        }
        // isSelected was just copied from the bean, so the colour follows the bean's flag.
        if (holder.textView.isSelected) {
            holder.textView.setTextColor(ColorResolver.getColor(R.color.control_filter_checked))
        } else {
            holder.textView.setTextColor(ColorResolver.getColor(R.color.control_filter_unchecked))
        }
        holder.textView.setDebouncedClick {
            // Tapping the row that is already selected does nothing: no tracking and no rebind.
            if (holder.textView.isSelected) {
                return@setDebouncedClick
            } else {
                // Clearing every flag before setting this one leaves exactly one selected bean
                // after the click.
                beans.forEach {
                    if (it.selected) {
                        it.selected = false
                    }
                }
                fpsOption.selected = true
                selectedFps = fpsOption.fps.toString()
                // The tracked state uses selectedFps as just assigned from the chosen bean.
                GameSettingTracker.trackAction(
                    ActionType.GAME_BALL_SETTING,
                    TrackGameSettingState(selectedFps = selectedFps)
                )
                // The full refresh rebinds every row, which is where the new fps is applied and
                // the previous row loses its checked style.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * viewType is unused, so every row gets the same TextView built in code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FpsViewHolder {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect("-1497ee4a", 4) == true) {
            return runtimeDirector.invocationDispatch(
                "-1497ee4a",
                4,
                this,
                parent,
                viewType
            ) as FpsViewHolder
        }
        // The view is built from the application context, not from the parent's context.
        val fpsTextView = TextView(viewModel.getContext().applicationContext)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // text.
        val layoutParams = ViewGroup.LayoutParams(-1, -2)
        // spToPx has already converted 14sp to pixels, so the size is set in PX units to avoid
        // scaling twice.
        fpsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spToPx(14))
        fpsTextView.maxLines = 1
        fpsTextView.ellipsize = TextUtils.TruncateAt.END
        fpsTextView.layoutParams = layoutParams
        // 7dp of vertical padding, converted to pixels, is applied to both top and bottom.
        DisplayUtils.dpToPx(fpsTextView.context, 7f).let { fpsTextView.setPadding(0, it, 0, it) }
        fpsTextView.setBackgroundResource(R.drawable.selectd_bg_comm_select_bg_round18)
        fpsTextView.gravity = Gravity.CENTER
        TextStyleUtils.applyStyle(fpsTextView)
        return FpsViewHolder(fpsTextView)
    }
}

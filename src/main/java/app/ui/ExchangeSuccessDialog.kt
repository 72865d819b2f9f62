package app.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.base.BaseDialog
import app.config.CustomizeConfigHolder
import app.databinding.DialogExchangeSuccessBinding
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Shows a non-cancelable dialog whose only button dismisses it. When the customize config supplies
 * a dialog background, that background replaces the layout's own. onCreate and the click handler
 * each check their class's m__m director first and hand the call to invocationDispatch when it
 * reports a redirect.
 */
class ExchangeSuccessDialog(
    val activity: AppCompatActivity
) : BaseDialog(activity) {
    private lateinit var binding: DialogExchangeSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("70aba61d", 0)) {
            runtimeDirector.invocationDispatch("70aba61d", 0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        val from = DialogExchangeSuccessBinding.inflate(layoutInflater, window?.decorView as? ViewGroup, false)
        binding = from
        setContentView(from.root)
        // If getConfig, dialog or background is null, nothing is replaced and the inflated layout
        // keeps its own background.
        CustomizeConfigHolder.getConfig()?.dialog?.background?.let {
            binding.container.background = GradientDrawable().apply {
                // Color.parseColor throws IllegalArgumentException if solid is not a recognised
                // colour string.
                setColor(Color.parseColor(it.solid))
                // GradientDrawable needs eight values: x/y pairs for top-left, top-right,
                // bottom-right and bottom-left. Each radius entry fills both values of its pair,
                // so radius needs at least four entries. For example, [8, 8, 0, 0] rounds only the
                // top corners, each by 8 dp converted to pixels.
                cornerRadii = floatArrayOf(
                    it.radius[0].dpToPx(), it.radius[0].dpToPx(), it.radius[1].dpToPx(), it.radius[1].dpToPx(),
                    it.radius[2].dpToPx(), it.radius[2].dpToPx(), it.radius[3].dpToPx(), it.radius[3].dpToPx(),
                )
            }
        }
        // Back press and outside taps are ignored, so the confirm button is the only way to close
        // the dialog.
        setCancelable(false)
        binding.exchangeSuccessConfirm.setDebouncedClick(DismissClick(this))
    }

    companion object {
        // Hotfix patch dispatcher
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    private class DismissClick(
        val dialog: ExchangeSuccessDialog
    ) : () -> Unit {
        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("1894f270", 0)) {
                runtimeDirector.invocationDispatch("1894f270", 0, this, *EmptyArgs.EMPTY)
            } else {
                dialog.dismiss()
            }
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }
}

/*
 * Stores the caller's payment-result callback on a serializable object and opens a PayDialog2,
 * passing this object so the dialog can reach that callback. show2 is the entry point: it sets the
 * callback first, then showDialog builds and shows the dialog. Contexts that are not an
 * AppCompatActivity get a RuntimeException instead of a dialog.
 */
package pay2

import android.content.Context
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import app.pay.PayViewModel
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.track.TrackPlayerRecharge.Source
import payview.PayDialog2
import java.io.Serializable

class PayDialog : Serializable {
    /**
     * Holds a no-op until show2 replaces it with the caller's callback.
     */
    var callback: (PayResult) -> Unit = EmptyPayResultCallback

    fun show2(context: Context, payViewModel: PayViewModel, callback: (PayResult) -> Unit = DefaultPayResultCallback, dialogOnTouch: (MotionEvent) -> Unit = DefaultTouchCallback, dialogOnDismiss: () -> Unit, costMethod: Int = 0, source: Source) {
        // Set before showDialog, so the PayDialog2 that receives this already sees the caller's
        // callback.
        this.callback = callback
        showDialog(context, payViewModel, dialogOnTouch, dialogOnDismiss, costMethod, source)
    }

    private fun showDialog(context: Context, payViewModel: PayViewModel, dialogOnTouch: (MotionEvent) -> Unit, dialogDismiss: () -> Unit, costMethod: Int =0, source: Source) {
        if (context is AppCompatActivity){
            PayDialog2(context, payViewModel, this, dialogOnTouch, dialogDismiss, costMethod, source).show()
        }else{
            throw RuntimeException("非全屏幕的支付界面需要一个AppCompatActivity")
        }
    }

    /**
     * Named singleton no-ops that serve as default values for the function-typed callback
     * parameters and field.
     */
    object EmptyPayResultCallback : (PayResult) -> Unit {
        override operator fun invoke(result: PayResult) {
        }
    }

    object DefaultPayResultCallback : (PayResult) -> Unit {
        override operator fun invoke(ret: PayResult) {
        }
    }

    object DefaultTouchCallback : (MotionEvent) -> Unit {
        override operator fun invoke(mode: MotionEvent) {
        }
    }

    companion object {
        /**
         * A fixed id keeps the Java serialization version of this class stable.
         */
        const val serialVersionUID = 7247714666080613254L

        const val HOLDER_KEY = "holder_key"
    }
}

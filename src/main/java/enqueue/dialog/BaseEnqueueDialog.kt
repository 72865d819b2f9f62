package enqueue.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.bean.DispatchQueueInfo

/**
 * The queue dialog's frame: the subclass sets a layout with titleTv, clQueueInfo, cancelTv and
 * clConfirmTv (holding confirmTv) before onCreate; this binds the title, the two buttons and their
 * actions. The confirm button (speed up / pay guide) shows only while payGuideVisible.
 */
open class BaseEnqueueDialog(
    val activity: Activity,
    private val initialQueueInfo: DispatchQueueInfo?,
    transNo: String,
) : Dialog(activity) {

    var titleText: String = ""

    var confirmText: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.confirmTv)?.text = value
        }

    var cancelText: String = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.cancelTv)?.text = value
        }

    /** While true and no queue info has been given, the queue info block stays hidden. */
    var loading: Boolean = false

    /** With false, the buttons only run their actions and the caller closes the dialog. */
    var dismissOnAction: Boolean = true

    var payGuideVisible: Boolean = false

    var confirmAction: () -> Unit = {}

    var cancelAction: () -> Unit = {}

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<TextView>(R.id.titleTv)?.text = titleText
        findViewById<View>(R.id.cancelTv)?.setOnClickListener {
            cancelAction()
            if (dismissOnAction) dismiss()
        }
        findViewById<View>(R.id.clConfirmTv)?.setOnClickListener {
            confirmAction()
            if (dismissOnAction) dismiss()
        }
        if (loading && initialQueueInfo == null) {
            findViewById<View>(R.id.clQueueInfo)?.visibility = View.GONE
        }
        refreshButtonLayout()
    }

    fun setQueueTitle(title: String) {
        titleText = title
        findViewById<TextView>(R.id.titleTv)?.text = title
    }

    /** Puts the button texts in place and shows the confirm button only with the pay guide. */
    fun refreshButtonLayout() {
        findViewById<TextView>(R.id.cancelTv)?.text = cancelText
        findViewById<TextView>(R.id.confirmTv)?.text = confirmText
        findViewById<View>(R.id.clConfirmTv)?.visibility = if (payGuideVisible) View.VISIBLE else View.GONE
    }
}

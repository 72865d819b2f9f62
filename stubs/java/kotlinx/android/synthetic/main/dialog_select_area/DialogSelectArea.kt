// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout dialog_select_area.
package kotlinx.android.synthetic.main.dialog_select_area

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.view.MaxHeightRecyclerView

val Dialog.rootLayout: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.rootLayout)!!
val Dialog.rvAreaList: MaxHeightRecyclerView get() = findViewById<MaxHeightRecyclerView>(R.id.rvAreaList)!!
val Dialog.tvSelectAreaTitle: TextView get() = findViewById<TextView>(R.id.tvSelectAreaTitle)!!
val Dialog.btnConfirmSelectArea: TextView get() = findViewById<TextView>(R.id.btnConfirmSelectArea)!!
val Dialog.btnCloseSelectAreaDialog: ImageView get() = findViewById<ImageView>(R.id.btnCloseSelectAreaDialog)!!

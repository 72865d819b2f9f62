package view.events

import android.view.View
import androidx.annotation.CheckResult
import pe.z_2

/**
 * Create an observable which will emit [Unit] for each layout pass
 * which occurs on the view tree.
 */
@CheckResult
fun View.globalLayouts(): z_2<Unit> = ViewGlobalLayoutObservable(this)

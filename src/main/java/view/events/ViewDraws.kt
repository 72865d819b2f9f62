package view.events

import android.os.Build.VERSION_CODES
import android.view.View
import androidx.annotation.CheckResult
import androidx.annotation.RequiresApi
import pe.z_2

/**
 * Create an observable which will emit [Unit] for each draw pass
 * which occurs on the view tree.
 */
@CheckResult
@RequiresApi(VERSION_CODES.JELLY_BEAN)
fun View.draws(): z_2<Unit> = ViewDrawObservable(this)

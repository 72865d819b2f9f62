/*
 * Emits Unit on each draw pass of the view's tree, using a draw listener added to the view's tree
 * observer. The listener's a() override removes it from that observer again.
 */
package view.events

import android.os.Build.VERSION_CODES
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.RequiresApi
import pe.g0_2
import pe.z_2

@RequiresApi(VERSION_CODES.JELLY_BEAN)
internal class ViewDrawObservable(
    private val view: View
) : z_2<Unit>() {

  override fun H5(observer: g0_2<in Unit>) {
    if (!u3.b_2.a(observer)) return
    val listener = ViewDrawListener(view, observer)
    // The observer receives the listener before it is attached, so it is set up before any onDraw
    // calls onNext.
    observer.onSubscribe(listener)
    view.viewTreeObserver.addOnDrawListener(listener)
  }

  private class ViewDrawListener(
      private val view: View,
      private val observer: g0_2<in Unit>
  ) : qe.a_2(), ViewTreeObserver.OnDrawListener {
    override fun a() {
      view.viewTreeObserver.removeOnDrawListener(this)
    }

    override fun onDraw() {
      // Draws that still arrive after disposal emit nothing.
      if (isDisposed) return
      observer.onNext(Unit)
    }
  }
}

/*
 * Emits Unit on each global layout pass of the view's tree, using a layout listener added to the
 * view's tree observer. The listener's a() override removes it from that observer again.
 */
package view.events

import android.view.View
import android.view.ViewTreeObserver
import pe.g0_2
import pe.z_2

internal class ViewGlobalLayoutObservable(
    private val view: View
) : z_2<Unit>() {

  override fun H5(observer: g0_2<in Unit>) {
    if (!u3.b_2.a(observer)) return
    val listener = ViewGlobalLayoutListener(view, observer)
    observer.onSubscribe(listener)
    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
  }

  private class ViewGlobalLayoutListener(
      private val view: View,
      private val observer: g0_2<in Unit>
  ) : qe.a_2(), ViewTreeObserver.OnGlobalLayoutListener {
    override fun a() {
      // This is the older removal method, which is available on every API level, so no API
      // requirement is needed here.
      view.viewTreeObserver.removeGlobalOnLayoutListener(this)
    }

    override fun onGlobalLayout() {
      // Layouts that still arrive after disposal emit nothing.
      if (isDisposed) return
      observer.onNext(Unit)
    }
  }
}

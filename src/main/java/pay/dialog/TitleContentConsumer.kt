/*
 * Wraps a String, CharSequence, Int callback and forwards each call's three arguments unchanged
 * and in order.
 */
package pay.dialog

class TitleContentConsumer(private val action: (String, CharSequence, Int) -> Unit) : (String, CharSequence, Int) -> Unit {
    override operator fun invoke(p1: String, p2: CharSequence, p3: Int) {
        action.invoke(p1, p2, p3)
    }
}

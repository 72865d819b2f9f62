/*
 * Wraps one StickyLiveData of ProfileState, exposed as states for callers to share.
 */
package app.notch

import app.util4.StickyLiveData

class StateHolder {
    val states = StickyLiveData<ProfileState>()
}

package com.landaren.zennorio.app

import app.ui2.BaseActivity2

/**
 * Base of the screens that stay tied to the account SDK session; each says what it does when the
 * account logs out.
 */
abstract class SdkReconstructActivity : BaseActivity2() {

    abstract fun onLogout()
}

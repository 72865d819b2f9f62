package com.torvinor.support.base

import android.app.Activity

/** The base of the SDK's own pages. */
open class BaseLifeCyleActivity : Activity()

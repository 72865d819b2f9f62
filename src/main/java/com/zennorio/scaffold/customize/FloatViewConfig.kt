package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the in-game floating button; no part of it is read yet.
 */
@Keep
class FloatViewConfig

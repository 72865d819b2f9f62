package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the hint bubbles; no part of it is read yet.
 */
@Keep
class HintBubble

package com.zennorio.scaffold.customize

import androidx.annotation.Keep

/**
 * Customized look of the queue news row; no part of it is read yet.
 */
@Keep
class QueueNews

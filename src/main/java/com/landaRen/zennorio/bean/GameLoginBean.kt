package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** Answer of /gamer/api/login; the app reads only whether the call succeeded. */
@Keep
class GameLoginBean

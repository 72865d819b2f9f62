package com.landaren.zennorio.main.area

import androidx.annotation.Keep

/** Body of AreaApi.listArea: the game whose areas are listed. */
@Keep
data class ListAreaRequestBody(val game_biz: String)

package com.landaren.zennorio.bean

import androidx.annotation.Keep

/**
 * The optional hint of a paas dispatch request (PassDispatchRequestBody.hint). No caller fills
 * one in, so it has no fields of its own and is sent as null.
 */
@Keep
class PassDispatchHint

package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** Body of CloudApi.reportDotMessage; nothing in the app builds one yet, so it carries no fields. */
@Keep
class DotMessageData

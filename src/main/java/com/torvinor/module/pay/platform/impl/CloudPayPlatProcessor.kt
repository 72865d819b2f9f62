package com.torvinor.module.pay.platform.impl

import com.torvinor.module.pay.platform.impl.processor.AbstractPayPlatProcessor
import com.landaren.sdk.payplatform.enum_.PayFromType

/** Payments the cloud client asks for. */
class CloudPayPlatProcessor : AbstractPayPlatProcessor(PayFromType.CLOUD.value)

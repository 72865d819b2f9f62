package com.torvinor.module.pay.platform.impl

import com.torvinor.module.pay.platform.impl.processor.AbstractPayPlatProcessor
import com.landaren.sdk.payplatform.enum_.PayFromType

/** Payments the game asks for. */
class GamePayPlatProcessor : AbstractPayPlatProcessor(PayFromType.GAME.value)

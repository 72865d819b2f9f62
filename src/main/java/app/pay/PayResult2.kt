package app.pay

/** The pay flow's result under the name its callers use. */
typealias PayResult2 = PayResultBean

package pay.dialog

/** The pay dialog under the name its callbacks and views use. */
typealias PaymentDialog = PayDialog

package com.landaRen.sdk.platform.entity

/** The result of a passed man-machine test, sent with the request it guarded. */
class MMTEntity {
    var key: String = ""
    var geetestChallenge: String = ""
    var geetestValidate: String = ""
    var geetestSeccode: String = ""
    var aliData: String = ""

    /** No test result yet: every field is blank. */
    val isEmpty: Boolean
        get() = key.isEmpty() && geetestChallenge.isEmpty() && geetestValidate.isEmpty() && geetestSeccode.isEmpty() && aliData.isEmpty()
}

package com.landaRen.sdk.platform.entity

/** The result of a passed man-machine test, sent with the request it guarded. */
class MMTEntity {
    var key: String = ""
    var geetestChallenge: String = ""
    var geetestValidate: String = ""
    var geetestSeccode: String = ""
    var aliData: String = ""
}

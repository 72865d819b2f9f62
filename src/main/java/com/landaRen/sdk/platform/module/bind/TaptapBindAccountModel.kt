package com.landaRen.sdk.platform.module.bind

/** The TapTap account bind's requests (account login, ticket, bind) are the TapTap phone bind's. */
typealias TaptapBindAccountModel = TaptapBindPhoneModel

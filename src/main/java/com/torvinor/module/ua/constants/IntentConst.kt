/*
 * Names intent extras; WebActivity reads AGREEMENT_TYPE and, for type 3, MARKETING_AGREEMENT_URL.
 */
package com.torvinor.module.ua.constants

object IntentConst {
    const val DATA_TOKEN = "token"
    const val DATA_UID = "uid"
    const val AGREEMENT_TYPE = "agreement_type"
    const val MARKETING_AGREEMENT_URL = "marketing_agreement_url"
    const val DATA_USER_AGREEMENT = "data_user_agreement"
    const val DATA_MARKETING_AGREEMENT = "data_marketing_agreement"
}

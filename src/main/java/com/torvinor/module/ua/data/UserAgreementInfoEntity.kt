package com.torvinor.module.ua.data

class UserAgreementInfoEntity {
    var modified = false
        private set
    /**
     * Starts as an empty UserAgreementEntity, so major and minimum read 0 until parsed.
     */
    val userAgreement: UserAgreementEntity =  UserAgreementEntity()
}

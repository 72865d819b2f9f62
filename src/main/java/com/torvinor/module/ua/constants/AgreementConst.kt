/*
 * Integer codes for whether an agreement is shown and which kind it is, plus function-name strings
 * built on one shared prefix.
 */
package com.torvinor.module.ua.constants

object AgreementConst {
    object NeedShowStatus{
        const val NEED_SHOW = 1
        /**
         * The hidden state is negative one, not zero.
         */
        const val NOT_NEED_SHOW = -1
    }
    object AgreementType{
        const val USER_AGREEMENT = 1
        const val PRIVATE_AGREEMENT = 2
        const val AD_AGREEMENT = 3
        const val MINORS_AGREEMENT = 4
    }
    object FuncName {
        const val MODULE_NAME = "user_agreement_"

       /**
        * "user_agreement_set_language".
        */
       const val SET_LANGUAGE = MODULE_NAME + "set_language"
    }
}

/*
 * String constants naming A/B experiments, passable as experimentName to ABTestManager.
 */
package com.torvinor.framework.experimental

object ExperimentName {

    /**
     * 海外passport web新版
     */
    const val PASSPORT_WEB_V2 = "passportWebV2"
}

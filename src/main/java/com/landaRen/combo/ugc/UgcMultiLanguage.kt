/*
 * Defines the keys used to look up localized text for the UGC agreement screens; each value is the
 * lowercase form of its constant name, so the keys stay unique as long as the names do.
 */
package com.landaren.combo.ugc

object UgcMultiLanguage {
    const val ACCEPT = "accept"
    const val RE_READ = "re_read"
    const val REQUEST_FAIL = "request_fail"
    const val BACK = "back"
    const val EXIT = "exit"
    const val REFUSE = "refuse"

    /**
     * The MYS and HYL suffixes select between parallel variants of the same text.
     */
    const val UGC_BBS_AGREEMENT_GAMEPAD_TIP_UA_MYS = "ugc_bbs_agreement_gamepad_tip_ua_mys"
    const val UGC_BBS_AGREEMENT_GAMEPAD_TIP_UA_HYL = "ugc_bbs_agreement_gamepad_tip_ua_hyl"
    const val UGC_BBS_AGREEMENT_GAMEPAD_TIP_PRIVACY_MYS = "ugc_bbs_agreement_gamepad_tip_privacy_mys"
    const val UGC_BBS_AGREEMENT_REFUSE_TIP = "ugc_bbs_agreement_refuse_tip"
    const val UGC_BBS_AGREEMENT_CONTENT_MYS_BOLD = "ugc_bbs_agreement_content_mys_bold"
    const val UGC_BBS_AGREEMENT_CONTENT_MYS = "ugc_bbs_agreement_content_mys"
    const val UGC_BBS_AGREEMENT_CONTENT_HYL = "ugc_bbs_agreement_content_hyl"
    const val UGC_BBS_AGREEMENT_TITLE = "ugc_bbs_agreement_title"
    const val UGC_BBS_AGREEMENT_UA_MYS = "ugc_bbs_agreement_ua_mys"
    const val UGC_BBS_AGREEMENT_UA_HYL = "ugc_bbs_agreement_ua_hyl"
    const val UGC_BBS_AGREEMENT_PRIVACY_MYS = "ugc_bbs_agreement_privacy_mys"
}

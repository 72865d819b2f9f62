/*
 * Text keys for the agreement screens: titles, required and optional labels, content, notice links
 * and button words. Each value is its constant's name in lower case, except
 * USER_AGREEMENT_NOTICE_CONTENT_WITH_THIRD, whose value also ends in _privacy.
 */
package com.torvinor.module.ua.constants

internal object UAi18n {

    const val USER_AGREEMENT_TITLE = "user_agreement_title"

    const val USER_AGREEMENT_REQUIRED = "user_agreement_required"
    const val USER_AGREEMENT_OPTIONAL = "user_agreement_optional"

    /**
     * Two update titles: one general and one for the marketing agreement.
     */
    const val USER_AGREEMENT_UPDATE_TITLE = "user_agreement_update_title"
    const val USER_AGREEMENT_MARKETING_UPDATE_TITLE = "user_agreement_marketing_update_title"

    const val USER_AGREEMENT_UPDATE_CONTENT = "user_agreement_update_content"

    const val USER_AGREEMENT_CONTENT = "user_agreement_content"

    const val USER_AGREEMENT_MARKETING_CONTENT = "user_agreement_marketing_content"

    // 接入第三方隐私协议：隐私保护指引（会引用第三方隐私协议）
    const val USER_AGREEMENT_NOTICE_CONTENT_WITH_THIRD = "user_agreement_notice_content_with_third_privacy"

    /**
     * The plain notice text, next to the variant above that also cites the third-party privacy
     * agreement.
     */
    const val USER_AGREEMENT_NOTICE_CONTENT = "user_agreement_notice_content"

    /**
     * One notice link key for each of the four agreement pages UADomain builds: user, privacy,
     * minors and third-party privacy.
     */
    const val USER_AGREEMENT_NOTICE_UA = "user_agreement_notice_ua"
    const val USER_AGREEMENT_NOTICE_PRIVACY = "user_agreement_notice_privacy"
    const val USER_AGREEMENT_NOTICE_MINORS = "user_agreement_notice_minors"
    const val USER_AGREEMENT_NOTICE_THIRD_PRIVACY = "user_agreement_notice_third_privacy"

    /**
     * A single control that agrees to every agreement at once.
     */
    const val USER_AGREEMENT_ALL_AGREE = "user_agreement_all_agree"

    // 非必须、必须权限都同意了
    const val USER_AGREEMENT_AGREE_TIPS = "user_agreement_agree_tips"

    const val USER_AGREEMENT_REFUSE_TIPS = "user_agreement_refuse_tips"

    const val USER_AGREEMENT_LINK_CLICK_DESC = "user_agreement_link_click_desc"

    /**
     * Button labels, from agree and refuse through re-read, refresh and cancel.
     */
    const val AGREE = "agree"

    const val REFUSE = "refuse"

    const val RE_READ = "re_read"

    const val REFRESH = "refresh"

    const val CANCEL = "cancel"

    // 接受并继续
    const val ACCEPT = "accept"

    // 网络不佳，请检查网络
    const val CHECK_NETWORK = "check_network"

    // 网络连接超时
    const val NETWORK_TIME_OUT = "network_time_out"

    // 退出应用
    const val EXIT = "exit"

}

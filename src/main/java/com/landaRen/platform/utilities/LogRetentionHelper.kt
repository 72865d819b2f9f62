/*
 * Holds the current lrsag state, which is DEFAULT until changed, and adds it to URLs as a query
 * parameter or a cookie. It also defines a header name and separate report cache sizes for the
 * DEFAULT and MINOR cases.
 */
package com.landaren.platform.utilities

object LogRetentionHelper {
  

    var lrsag = Lrsag.DEFAULT

    const val LRSAG = "lrsag"

    const val LRSAG_HEADER = "x-rpc-${LRSAG}"

    const val H5LOG_TOPIC_COMBO_MINOR = "plat_explog_sdk_v2_minor"

    const val REPORT_MEM_CACHE_SIZE_DEFAULT = 30

    const val REPORT_DISK_CACHE_SIZE_DEFAULT = 2000

    const val REPORT_MEM_CACHE_SIZE_MINOR = 100

    const val REPORT_DISK_CACHE_SIZE_MINOR = 0

    /**
     * Only the MINOR state changes the URL, so the added value is always "1"; in any other state
     * the url comes back unchanged.
     */
    fun addLrsagQueryIfMinor(url: String): String {
        return if (isMinor()) {
            URLUtils.addURLQuery(url, LRSAG, lrsag.code.toString())
        } else {
            url
        }
    }

    fun isMinor(): Boolean {
        return lrsag == Lrsag.MINOR
    }

    fun resetLrsag() {
        lrsag = Lrsag.DEFAULT
    }

    fun setLrsagCookie(url: String) {
        URLUtils.setCookieOnSecondDomain(mapOf(LRSAG to lrsag.code.toString()), url)
    }

    enum class Lrsag(val code: Int) {
        DEFAULT(0),
        MINOR(1);

        companion object {
            /**
             * Only the exact string "1" maps to MINOR; null, "0" or any other text gives DEFAULT.
             */
            fun fromString(code: String?): Lrsag =
                if (code == "1") MINOR else DEFAULT
        }
    }
}
